/*
 * Stand-in for the ticket shop's HTTP API server (not available here): the Cart endpoints (see ShopServer).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the shop server stand-in: the cart's endpoints. Cancelling reservations (one or a
 * batch), validating a voucher code for a discount, and making a purchase of reserved tickets.
 *
 * Cancelling needs each ticket's reservation code. A seat goes back on sale; a free-section
 * ticket (one the reservation made) is dropped. Nothing changes unless every ticket in the batch
 * is still reserved under its code (error 5 otherwise).
 *
 * A voucher (list "vouchers": id, code, discountId, used) validates for its own discount only.
 * A used one is error 4, and an unknown code or another discount is error 5.
 *
 * A purchase needs a signed-in user. It is refused with error 8 when a reservation has run out or
 * is not the caller's code, with error 10 when it holds more tickets of a performance than the
 * performance's maxTickets, and with error 39 (within the purchase) or 40 (against tickets of
 * earlier purchases) when two tickets of a performance carry the same extra field values. A
 * voucher discount needs a valid, unused code (error 4/5). Each ticket costs its price category's
 * price less its child discount, or else its discount. The optional extra ticket (a reserved
 * ticket of an extra-ticket performance) costs the price the buyer chose. The purchase is stored
 * as PurchaseRoutes reads it (list "purchases": id, userId, status "reserved", created, expired
 * PURCHASE_MILLIS ahead, ticketIds, ticketsMoney, transactionMoney 0, createApp); its stored
 * tickets get status "ordered", purchaseId, the price paid in "price", discountId and
 * extraFieldsData, and its vouchers are marked used. The answer is the purchase with its tickets
 * as the app's Ticket (performance, section, discount, voucher).
 */
public class CartRoutes implements ShopServer.Routes {

    public static final long PURCHASE_MILLIS = 30 * 60 * 1000L;

    @Override
    public void register(ShopServer server) {
        server.route("POST", "tickets/cancel", call -> cancel(server, call.body()));
        server.route("POST", "vouchers/validate", call -> {
            JsonObject voucher = ShopServer.copy(voucher(server, call.string("code", ""), call.longValue("discountId", -1L)));
            voucher.remove("used");
            return voucher;
        });
        server.route("POST", "purchases/create", call -> createPurchase(server, call));
    }

    private static JsonObject cancel(ShopServer server, JsonObject body) {
        List<JsonObject> tickets = new ArrayList<>();
        for (JsonElement e : array(body, "tickets")) {
            JsonObject req = e.getAsJsonObject();
            tickets.add(reserved(server, req, ShopServer.ERR_NOT_FOUND, false));
        }
        for (JsonObject t : tickets) {
            if (t.has("seat")) {
                t.addProperty("status", "available");
                t.remove("reservedUntil");
                t.remove("reservationCode");
            } else {
                server.list("tickets").remove(t);
            }
        }
        return new JsonObject();
    }

    /** The stored ticket of {id, reservationCode}, reserved under that code (and not run out, when checked). */
    private static JsonObject reserved(ShopServer server, JsonObject req, int error, boolean inTime) {
        JsonObject t = server.find("tickets", req.get("id").getAsLong());
        if (t == null || !"reserved".equals(ShopViews.str(t, "status"))
                || !ShopViews.str(t, "reservationCode").equals(ShopViews.str(req, "reservationCode"))
                || (inTime && t.get("reservedUntil").getAsLong() <= server.now())) {
            throw new ShopServer.ApiError(error, "Ticket " + req.get("id") + " is not reserved");
        }
        return t;
    }

    private static JsonObject voucher(ShopServer server, String code, long discountId) {
        for (JsonElement e : server.list("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            if (code.equals(ShopViews.str(v, "code")) && v.get("discountId").getAsLong() == discountId) {
                if (v.has("used") && v.get("used").getAsBoolean()) {
                    throw new ShopServer.ApiError(ShopServer.ERR_VOUCHER_USED, "Voucher already used");
                }
                return v;
            }
        }
        throw new ShopServer.ApiError(ShopServer.ERR_NOT_FOUND, "Unknown voucher " + code);
    }

    private static JsonObject createPurchase(ShopServer server, ShopServer.Call call) {
        JsonObject user = call.requireUser();
        JsonObject body = call.body();
        List<JsonObject> requests = new ArrayList<>();
        for (JsonElement e : array(body, "tickets")) {
            requests.add(e.getAsJsonObject());
        }
        JsonObject extra = body.has("extraTicket") && body.get("extraTicket").isJsonObject() ? body.getAsJsonObject("extraTicket") : null;
        List<JsonObject> all = new ArrayList<>(requests);
        if (extra != null) {
            all.add(extra);
        }
        if (requests.isEmpty()) {
            throw new ShopServer.ApiError(ShopServer.ERR_NOT_FOUND, "No tickets");
        }
        List<JsonObject> stored = new ArrayList<>();
        for (JsonObject req : all) {
            stored.add(reserved(server, req, ShopServer.ERR_EXPIRED, true));
        }

        Map<Long, Integer> perPerformance = new HashMap<>();
        for (int i = 0; i < requests.size(); i++) {
            long performanceId = stored.get(i).get("performanceId").getAsLong();
            int count = perPerformance.merge(performanceId, 1, Integer::sum);
            if (count > server.get("performances", performanceId).get("maxTickets").getAsInt()) {
                throw new ShopServer.ApiError(ShopServer.ERR_MAX_TICKETS, "Too many tickets of performance " + performanceId);
            }
        }
        for (int i = 0; i < requests.size(); i++) {
            JsonObject data = object(requests.get(i), "extraFieldsData");
            long performanceId = stored.get(i).get("performanceId").getAsLong();
            if (data == null || data.size() == 0) {
                continue;
            }
            for (int j = 0; j < i; j++) {
                if (data.equals(object(requests.get(j), "extraFieldsData")) && stored.get(j).get("performanceId").getAsLong() == performanceId) {
                    throw new ShopServer.ApiError(ShopServer.ERR_EXTRA_DATA_DUPLICATE, "The same ticket details twice");
                }
            }
            for (JsonElement e : server.list("tickets")) {
                JsonObject t = e.getAsJsonObject();
                if (t.has("purchaseId") && t.get("performanceId").getAsLong() == performanceId && data.equals(object(t, "extraFieldsData"))) {
                    throw new ShopServer.ApiError(ShopServer.ERR_EXTRA_DATA_DUPLICATE_SOLD, "The ticket details are already used");
                }
            }
        }

        long purchaseId = server.nextId("purchases");
        JsonArray tickets = new JsonArray();
        JsonArray ticketIds = new JsonArray();
        List<JsonObject> vouchers = new ArrayList<>();
        double money = 0;
        for (int i = 0; i < all.size(); i++) {
            JsonObject req = all.get(i);
            JsonObject t = stored.get(i);
            JsonObject performance = server.get("performances", t.get("performanceId").getAsLong());
            JsonObject view = PerformanceRoutes.ticket(server, t, PerformanceRoutes.section(server, performance, t.get("sectionId").getAsLong()));
            double price = view.get("priceWithVat").getAsDouble();
            if (req == extra) {
                price = req.get("price").getAsDouble();
                view.addProperty("priceWithVat", price);
            } else if (req.has("discountId") && !req.get("discountId").isJsonNull()) {
                JsonObject discount = ShopServer.copy(server.get("discounts", req.get("discountId").getAsLong()));
                view.add("discount", discount);
                if (discount.has("voucherType") && !discount.get("voucherType").isJsonNull()) {
                    JsonObject voucher = voucher(server, ShopViews.str(req, "voucherCode") == null ? "" : ShopViews.str(req, "voucherCode"),
                            discount.get("id").getAsLong());
                    vouchers.add(voucher);
                    view.add("voucher", ShopServer.copy(voucher));
                }
                JsonObject applied = discount;
                if (req.has("childDiscountId") && !req.get("childDiscountId").isJsonNull()) {
                    for (JsonElement c : array(discount, "children")) {
                        if (c.getAsJsonObject().get("id").getAsLong() == req.get("childDiscountId").getAsLong()) {
                            applied = c.getAsJsonObject();
                            view.add("childDiscount", applied);
                        }
                    }
                }
                price = "percentage".equals(ShopViews.str(applied, "type"))
                        ? price - price * applied.get("percentage").getAsDouble()
                        : price - (applied.has("price") ? applied.get("price").getAsDouble() : 0);
            }
            if (object(req, "extraFieldsData") != null) {
                view.add("extraFieldsData", object(req, "extraFieldsData"));
            }
            view.remove("expired");
            view.addProperty("status", "ordered");
            view.addProperty("purchaseId", purchaseId);
            view.addProperty("price", price);
            view.add("performance", ShopViews.performance(server, performance, true, false));
            JsonObject section = new JsonObject();
            section.add("id", t.get("sectionId"));
            section.add("name", PerformanceRoutes.section(server, performance, t.get("sectionId").getAsLong()).get("name"));
            view.add("section", section);
            tickets.add(view);
            ticketIds.add(t.get("id").getAsLong());
            money += price;
        }
        // Checked and priced: only now does anything change.
        for (int i = 0; i < all.size(); i++) {
            JsonObject t = stored.get(i);
            t.addProperty("status", "ordered");
            t.addProperty("purchaseId", purchaseId);
            t.remove("reservedUntil");
            t.add("price", tickets.get(i).getAsJsonObject().get("price"));
            if (tickets.get(i).getAsJsonObject().has("discount")) {
                t.add("discountId", tickets.get(i).getAsJsonObject().getAsJsonObject("discount").get("id"));
            }
            if (object(all.get(i), "extraFieldsData") != null) {
                t.add("extraFieldsData", object(all.get(i), "extraFieldsData"));
            }
        }
        for (JsonObject v : vouchers) {
            v.addProperty("used", true);
        }

        JsonObject purchase = new JsonObject();
        purchase.addProperty("id", purchaseId);
        purchase.addProperty("userId", user.get("id").getAsLong());
        purchase.addProperty("created", ShopServer.formatDate(server.now()));
        purchase.addProperty("expired", ShopServer.formatDate(server.now() + PURCHASE_MILLIS));
        purchase.addProperty("status", "reserved");
        purchase.add("ticketIds", ticketIds);
        purchase.addProperty("ticketsMoney", money);
        purchase.addProperty("transactionMoney", 0.0);
        purchase.addProperty("createApp", "android");
        server.list("purchases").add(purchase);
        JsonObject answer = ShopServer.copy(purchase);
        answer.remove("ticketIds");
        answer.add("tickets", tickets);
        answer.addProperty("ticketsCount", tickets.size());
        return answer;
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    private static JsonObject object(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonObject() ? o.getAsJsonObject(name) : null;
    }
}
