/*
 * Stand-in for the ticket shop's HTTP API server (not available here): the JSON views of the shop data the app's model classes read.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the shop server stand-in: the JSON shapes several areas answer with, built from the
 * stored data in the field names of the app's model classes (app.ticket.*, entity.*).
 *
 * Ticket availability: a stored ticket (list "tickets": id, performanceId, sectionId, seat,
 * priceCategoryNameId, status) is available when its status is "available", or "reserved" with a
 * "reservedUntil" (server clock millis) already past. A free section (type "free", "count"
 * places) has no stored tickets until reserved; its places left are count minus its tickets that
 * are not available.
 */
public final class ShopViews {

    private ShopViews() {
    }

    public static boolean isAvailable(ShopServer server, JsonObject ticket) {
        String status = str(ticket, "status");
        if ("available".equals(status)) {
            return true;
        }
        return "reserved".equals(status) && ticket.has("reservedUntil")
                && ticket.get("reservedUntil").getAsLong() <= server.now();
    }

    /** The price of a price category name at a performance, or null. */
    public static Double price(ShopServer server, long performanceId, long priceCategoryNameId) {
        for (JsonElement e : server.list("priceCategories")) {
            JsonObject pc = e.getAsJsonObject();
            if (pc.get("performanceId").getAsLong() == performanceId
                    && pc.get("priceCategoryNameId").getAsLong() == priceCategoryNameId) {
                return pc.get("price").getAsDouble();
            }
        }
        return null;
    }

    /** Places left in a section of a performance (seats available, or free places left). */
    public static int availableCount(ShopServer server, long performanceId, JsonObject section) {
        long sectionId = section.get("id").getAsLong();
        int available = 0;
        int taken = 0;
        for (JsonElement e : server.list("tickets")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("performanceId").getAsLong() == performanceId && t.get("sectionId").getAsLong() == sectionId) {
                if (isAvailable(server, t)) {
                    available++;
                } else {
                    taken++;
                }
            }
        }
        if ("free".equals(str(section, "type"))) {
            return Math.max(0, section.get("count").getAsInt() - taken);
        }
        return available;
    }

    /**
     * {"minAvailable", "maxAvailable"} over the prices of what is still on sale in a section
     * (sectionId) or the whole performance (null); empty when nothing is.
     */
    public static JsonObject priceRange(ShopServer server, JsonObject performance, Long sectionId) {
        long performanceId = performance.get("id").getAsLong();
        Double min = null;
        Double max = null;
        JsonObject seating = server.find("seatingArrangements", performance.get("seatingArrangementId").getAsLong());
        if (seating != null) {
            for (JsonElement s : seating.getAsJsonArray("sections")) {
                JsonObject section = s.getAsJsonObject();
                if (sectionId != null && section.get("id").getAsLong() != sectionId) {
                    continue;
                }
                for (Double p : sectionPrices(server, performanceId, section)) {
                    min = min == null ? p : Math.min(min, p);
                    max = max == null ? p : Math.max(max, p);
                }
            }
        }
        JsonObject range = new JsonObject();
        if (min != null) {
            range.addProperty("minAvailable", min);
            range.addProperty("maxAvailable", max);
        }
        return range;
    }

    private static java.util.List<Double> sectionPrices(ShopServer server, long performanceId, JsonObject section) {
        java.util.List<Double> prices = new java.util.ArrayList<>();
        if ("free".equals(str(section, "type"))) {
            if (availableCount(server, performanceId, section) > 0) {
                Double p = price(server, performanceId, section.get("priceCategoryNameId").getAsLong());
                if (p != null) {
                    prices.add(p);
                }
            }
            return prices;
        }
        long sectionId = section.get("id").getAsLong();
        for (JsonElement e : server.list("tickets")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("performanceId").getAsLong() == performanceId && t.get("sectionId").getAsLong() == sectionId
                    && isAvailable(server, t)) {
                Double p = price(server, performanceId, t.get("priceCategoryNameId").getAsLong());
                if (p != null) {
                    prices.add(p);
                }
            }
        }
        return prices;
    }

    public static JsonObject venue(ShopServer server, JsonObject performance) {
        return performance.has("venueId") ? ShopServer.copy(server.find("venues", performance.get("venueId").getAsLong())) : null;
    }

    /**
     * An event with its category, group, organizer, performer, date and price range of its
     * visible performances; with withPerformances, those performances too.
     */
    public static JsonObject event(ShopServer server, JsonObject stored, boolean withPerformances) {
        JsonObject ev = ShopServer.copy(stored);
        addRef(server, ev, "categoryId", "categories", "category");
        addRef(server, ev, "eventGroupId", "eventGroups", "eventGroup");
        addRef(server, ev, "organizerId", "organizers", "organizer");
        addRef(server, ev, "performerId", "performers", "performer");
        JsonArray performances = new JsonArray();
        Double min = null;
        Double max = null;
        String date = null;
        for (JsonElement e : server.list("performances")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("eventId").getAsLong() != stored.get("id").getAsLong() || !p.get("visible").getAsBoolean()) {
                continue;
            }
            if (date == null || str(p, "dateFrom").compareTo(date) < 0) {
                date = str(p, "dateFrom");
                ev.add("venue", venue(server, p));
            }
            JsonObject range = priceRange(server, p, null);
            if (range.has("minAvailable")) {
                double lo = range.get("minAvailable").getAsDouble();
                double hi = range.get("maxAvailable").getAsDouble();
                min = min == null ? lo : Math.min(min, lo);
                max = max == null ? hi : Math.max(max, hi);
            }
            if (withPerformances) {
                performances.add(performance(server, p, false, false));
            }
        }
        if (date != null) {
            ev.addProperty("date", date);
        }
        JsonObject prices = new JsonObject();
        if (min != null) {
            prices.addProperty("minAvailable", min);
            prices.addProperty("maxAvailable", max);
        }
        ev.add("prices", prices);
        if (withPerformances) {
            ev.add("performances", performances);
        }
        return ev;
    }

    /**
     * A performance with venue and price range; withEvent adds its event (without
     * performances); detailed adds the seating arrangement (sections with price ranges, counts,
     * gates and photos), the required discounts with their discounts and the section locks
     * (without passwords).
     */
    public static JsonObject performance(ShopServer server, JsonObject stored, boolean withEvent, boolean detailed) {
        JsonObject p = ShopServer.copy(stored);
        p.add("venue", venue(server, stored));
        p.add("prices", priceRange(server, stored, null));
        if (withEvent) {
            JsonObject ev = server.find("events", stored.get("eventId").getAsLong());
            if (ev != null) {
                p.add("event", event(server, ev, false));
            }
        }
        if (detailed) {
            p.add("seatingArrangement", seating(server, stored));
            JsonArray locks = new JsonArray();
            for (JsonElement e : server.list("sectionLocks")) {
                JsonObject lock = e.getAsJsonObject();
                if (lock.get("performanceId").getAsLong() == stored.get("id").getAsLong()) {
                    JsonObject copy = ShopServer.copy(lock);
                    copy.remove("password");
                    locks.add(copy);
                }
            }
            p.add("sectionLocks", locks);
        }
        return p;
    }

    /** The seating arrangement of a performance, sections carrying prices and places left. */
    public static JsonObject seating(ShopServer server, JsonObject performance) {
        JsonObject stored = server.find("seatingArrangements", performance.get("seatingArrangementId").getAsLong());
        if (stored == null) {
            return null;
        }
        JsonObject seating = ShopServer.copy(stored);
        seating.add("venue", venue(server, performance));
        for (JsonElement s : seating.getAsJsonArray("sections")) {
            JsonObject section = s.getAsJsonObject();
            section.add("prices", priceRange(server, performance, section.get("id").getAsLong()));
            section.addProperty("availableTicketsCount", availableCount(server, performance.get("id").getAsLong(), section));
            if (section.has("gateId")) {
                section.add("gate", gate(seating, section.get("gateId").getAsLong()));
            }
        }
        return seating;
    }

    /** A gate of a seating arrangement with its parent gate. */
    public static JsonObject gate(JsonObject seating, long gateId) {
        for (JsonElement g : seating.getAsJsonArray("gates")) {
            JsonObject gate = g.getAsJsonObject();
            if (gate.get("id").getAsLong() == gateId) {
                JsonObject copy = ShopServer.copy(gate);
                if (gate.has("parentGateId") && !gate.get("parentGateId").isJsonNull()) {
                    copy.add("parentGate", gate(seating, gate.get("parentGateId").getAsLong()));
                }
                return copy;
            }
        }
        return null;
    }

    private static void addRef(ShopServer server, JsonObject target, String idField, String list, String as) {
        if (target.has(idField) && !target.get(idField).isJsonNull()) {
            JsonObject ref = server.find(list, target.get(idField).getAsLong());
            if (ref != null) {
                target.add(as, ShopServer.copy(ref));
            }
        }
    }

    public static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
