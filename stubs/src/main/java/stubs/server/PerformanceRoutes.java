/*
 * Stand-in for the ticket shop's HTTP API server (not available here): the Performance endpoints (see ShopServer).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the shop server stand-in: performance detail, a section's tickets, the price categories
 * of a seating arrangement, ticket reservation and section unlock.
 *
 * Reserving sets a ticket's status to "reserved" with "reservedUntil" RESERVATION_MILLIS ahead on
 * the server clock and a reservation code; once that time is past the ticket is available again
 * (ShopViews.isAvailable). A free section gets new tickets on reservation. Seats of a section that
 * an active section lock covers are reserved only with the lock's password (per ticket in
 * sectionLockPasswords, or voucherCode for a free section). Tickets that can't be reserved are
 * left out of the answer; asking for more than the performance's maxTickets, or for more places
 * than a free section has left, is error 10.
 *
 * A ticket's seat is written "sectionId,rowName,seatName", as the seat plan of the app matches it.
 * Price category colours are sent without the leading '#'.
 */
public class PerformanceRoutes implements ShopServer.Routes {

    public static final long RESERVATION_MILLIS = 15 * 60 * 1000L;

    @Override
    public void register(ShopServer server) {
        server.route("POST", "performances/{id}", call -> performanceDetail(server, call.longParam("id")));
        server.route("POST", "performances/{id}/sections/{sectionId}", call ->
                ShopServer.data(sectionTickets(server, call.longParam("id"), call.longParam("sectionId"), call.strings("statuses"))));
        server.route("POST", "seatings/{id}/priceCategories", call -> ShopServer.data(priceCategories(server, call.longParam("id"))));
        server.route("POST", "tickets/reserve", call -> ShopServer.data(reserve(server, call)));
        server.route("POST", "performances/{id}/unlock", call -> unlock(server, call.longParam("id"),
                call.longValue("sectionId", -1L), call.string("password", "")));
    }

    private static JsonObject performanceDetail(ShopServer server, long id) {
        JsonObject p = ShopViews.performance(server, server.get("performances", id), true, true);
        JsonObject seating = p.getAsJsonObject("seatingArrangement");
        if (seating != null) {
            // The app works this out itself from the stages, photo and section shapes.
            seating.remove("hasDrawingSection");
        }
        return p;
    }

    static JsonObject section(ShopServer server, JsonObject performance, long sectionId) {
        JsonObject seating = server.get("seatingArrangements", performance.get("seatingArrangementId").getAsLong());
        for (JsonElement e : seating.getAsJsonArray("sections")) {
            if (e.getAsJsonObject().get("id").getAsLong() == sectionId) {
                return e.getAsJsonObject();
            }
        }
        throw new ShopServer.ApiError(ShopServer.ERR_NOT_FOUND, "No section " + sectionId);
    }

    /** The section with its tickets whose status is one of statuses ("available" as the app reads it). */
    private static JsonObject sectionTickets(ShopServer server, long performanceId, long sectionId, List<String> statuses) {
        JsonObject performance = server.get("performances", performanceId);
        JsonObject section = ShopServer.copy(section(server, performance, sectionId));
        section.add("prices", ShopViews.priceRange(server, performance, sectionId));
        JsonArray tickets = new JsonArray();
        for (JsonElement e : server.list("tickets")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("performanceId").getAsLong() != performanceId || t.get("sectionId").getAsLong() != sectionId) {
                continue;
            }
            String status = ShopViews.isAvailable(server, t) ? "available" : ShopViews.str(t, "status");
            if (statuses.isEmpty() || statuses.contains(status)) {
                tickets.add(ticket(server, t, section));
            }
        }
        section.add("tickets", tickets);
        return section;
    }

    private static JsonArray priceCategories(ShopServer server, long seatingId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : server.list("priceCategoryNames")) {
            JsonObject name = e.getAsJsonObject();
            if (name.get("seatingArrangementId").getAsLong() == seatingId) {
                out.add(priceCategoryName(server, name));
            }
        }
        return out;
    }

    private static JsonObject priceCategoryName(ShopServer server, JsonObject stored) {
        JsonObject name = ShopServer.copy(stored);
        String color = ShopViews.str(stored, "color");
        if (color != null && color.startsWith("#")) {
            name.addProperty("color", color.substring(1));
        }
        JsonArray discounts = new JsonArray();
        if (stored.has("discountIds")) {
            for (JsonElement id : stored.getAsJsonArray("discountIds")) {
                JsonObject d = server.find("discounts", id.getAsLong());
                if (d != null) {
                    discounts.add(ShopServer.copy(d));
                }
            }
        }
        name.add("discounts", discounts);
        return name;
    }

    /** A stored ticket as the app's Ticket reads it. */
    static JsonObject ticket(ShopServer server, JsonObject stored, JsonObject section) {
        JsonObject t = ShopServer.copy(stored);
        long performanceId = stored.get("performanceId").getAsLong();
        long nameId = stored.get("priceCategoryNameId").getAsLong();
        String seat = ShopViews.str(stored, "seat");
        if (seat != null) {
            t.addProperty("seat", section.get("id").getAsLong() + "," + rowOf(section, seat) + "," + seat);
        }
        if (ShopViews.isAvailable(server, stored)) {
            t.addProperty("status", "available");
        }
        Double price = ShopViews.price(server, performanceId, nameId);
        t.addProperty("price", price);
        t.addProperty("priceWithVat", price);
        t.addProperty("vatPercentage", 20.0);
        JsonObject category = null;
        for (JsonElement e : server.list("priceCategories")) {
            JsonObject pc = e.getAsJsonObject();
            if (pc.get("performanceId").getAsLong() == performanceId && pc.get("priceCategoryNameId").getAsLong() == nameId) {
                category = ShopServer.copy(pc);
            }
        }
        if (category != null) {
            JsonObject name = server.find("priceCategoryNames", nameId);
            if (name != null) {
                category.add("priceCategoryName", priceCategoryName(server, name));
            }
            t.add("effectivePriceCategory", category);
        }
        if (stored.has("reservedUntil")) {
            t.addProperty("expired", ShopServer.formatDate(stored.get("reservedUntil").getAsLong()));
            t.remove("reservedUntil");
        }
        return t;
    }

    private static String rowOf(JsonObject section, String seatName) {
        if (section.has("seatsDefinition")) {
            for (JsonElement r : section.getAsJsonArray("seatsDefinition")) {
                for (JsonElement s : r.getAsJsonObject().getAsJsonArray("seats")) {
                    if (seatName.equals(ShopViews.str(s.getAsJsonObject(), "name"))) {
                        return ShopViews.str(r.getAsJsonObject(), "name");
                    }
                }
            }
        }
        return "";
    }

    /** The active lock of the performance that covers this section, or null when none does. */
    private static JsonObject lockOf(ShopServer server, long performanceId, long sectionId) {
        for (JsonElement e : server.list("sectionLocks")) {
            JsonObject lock = e.getAsJsonObject();
            if (lock.get("performanceId").getAsLong() == performanceId && lock.get("active").getAsBoolean()) {
                for (JsonElement id : lock.getAsJsonArray("sectionIds")) {
                    if (id.getAsLong() == sectionId) {
                        return lock;
                    }
                }
            }
        }
        return null;
    }

    private static boolean mayReserve(ShopServer server, long performanceId, long sectionId, String password) {
        JsonObject lock = lockOf(server, performanceId, sectionId);
        return lock == null || ShopViews.str(lock, "password").equals(password);
    }

    private static JsonArray reserve(ShopServer server, ShopServer.Call call) {
        JsonObject body = call.body();
        String code = "R" + server.nextId("tickets") + "-" + (server.now() % 100000);
        long until = server.now() + RESERVATION_MILLIS;
        List<JsonObject> reserved = new ArrayList<>();
        if (body.has("section") && body.get("section").isJsonObject()) {
            JsonObject req = body.getAsJsonObject("section");
            JsonObject performance = server.get("performances", req.get("performanceId").getAsLong());
            long performanceId = performance.get("id").getAsLong();
            JsonObject section = section(server, performance, req.get("sectionId").getAsLong());
            int count = req.get("count").getAsInt();
            checkMax(performance, count);
            String password = ShopViews.str(req, "voucherCode");
            if (!mayReserve(server, performanceId, section.get("id").getAsLong(), password)) {
                throw new ShopServer.ApiError(ShopServer.ERR_INVALID_SECTION_PASSWORD, "Invalid section password");
            }
            if (count > ShopViews.availableCount(server, performanceId, section)) {
                throw new ShopServer.ApiError(ShopServer.ERR_MAX_TICKETS, "Not so many places left");
            }
            for (int i = 0; i < count; i++) {
                JsonObject t = new JsonObject();
                t.addProperty("id", server.nextId("tickets"));
                t.addProperty("performanceId", performanceId);
                t.addProperty("sectionId", section.get("id").getAsLong());
                t.addProperty("priceCategoryNameId", section.get("priceCategoryNameId").getAsLong());
                server.list("tickets").add(t);
                reserved.add(t);
            }
        } else {
            JsonObject passwords = body.has("sectionLockPasswords") ? body.getAsJsonObject("sectionLockPasswords") : new JsonObject();
            List<JsonObject> asked = new ArrayList<>();
            if (body.has("ticketIds")) {
                for (JsonElement id : body.getAsJsonArray("ticketIds")) {
                    asked.add(server.get("tickets", id.getAsLong()));
                }
            }
            if (!asked.isEmpty()) {
                checkMax(server.get("performances", asked.get(0).get("performanceId").getAsLong()), asked.size());
            }
            for (JsonObject t : asked) {
                String password = passwords.has(t.get("id").getAsString()) ? passwords.get(t.get("id").getAsString()).getAsString() : null;
                if (ShopViews.isAvailable(server, t)
                        && mayReserve(server, t.get("performanceId").getAsLong(), t.get("sectionId").getAsLong(), password)) {
                    reserved.add(t);
                }
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject t : reserved) {
            t.addProperty("status", "reserved");
            t.addProperty("reservedUntil", until);
            t.addProperty("reservationCode", code);
            JsonObject performance = server.get("performances", t.get("performanceId").getAsLong());
            out.add(ticket(server, t, section(server, performance, t.get("sectionId").getAsLong())));
        }
        return out;
    }

    private static void checkMax(JsonObject performance, int count) {
        if (count > performance.get("maxTickets").getAsInt()) {
            throw new ShopServer.ApiError(ShopServer.ERR_MAX_TICKETS, "At most " + performance.get("maxTickets").getAsInt() + " tickets");
        }
    }

    private static JsonObject unlock(ShopServer server, long performanceId, long sectionId, String password) {
        server.get("performances", performanceId);
        JsonObject lock = lockOf(server, performanceId, sectionId);
        if (lock == null || !ShopViews.str(lock, "password").equals(password)) {
            throw new ShopServer.ApiError(ShopServer.ERR_INVALID_SECTION_PASSWORD, "Invalid section password");
        }
        JsonObject selection = ShopServer.copy(lock);
        selection.remove("password");
        return selection;
    }
}
