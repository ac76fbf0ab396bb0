/*
 * Stand-in for the ticket shop's HTTP API server (not available here): the Purchase endpoints (see ShopServer).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Part of the shop server stand-in: the signed-in user's purchases and their payment
 * (PurchaseListReq, PurchaseDetailReq, PaymentAuthReq, PurchasePaymentReq), plus the card payment
 * gateway page, itself a stand-in that takes no payments.
 *
 * A stored purchase (list "purchases"): id, userId, status ("reserved" until paid, then "paid"),
 * created, expired, paid (dates as text), ticketIds (stored tickets), ticketsMoney (else the sum of
 * the ticket prices), transactionMoney (paid so far), createApp, paymentType. A stored ticket may
 * carry price, gateId, extraFieldsData, discountId and packageTicketIds (the tickets of a
 * "package" performance ticket). In answers a ticket's status is "purchased" ("purchased_package"
 * for a package's ticket) when its purchase is paid and it is not "returned", else "reserved"; a
 * paid ticket of a printable performance has its QR code text.
 *
 * Only {@link ShopServer#markPaid} (a test's own call) makes a purchase paid: the gateway page and
 * the test payment both leave it unpaid.
 */
public class PurchaseRoutes implements ShopServer.Routes {

    /** The host the app's payment screen treats as "back from the gateway". */
    static final String RETURN_URL = "https://shop.example/payment/return";

    @Override
    public void register(ShopServer server) {
        server.route("POST", "purchases", call -> {
            long userId = call.requireUser().get("id").getAsLong();
            List<String> include = call.strings("include");
            JsonArray items = new JsonArray();
            for (JsonElement e : server.list("purchases")) {
                JsonObject stored = e.getAsJsonObject();
                if (stored.get("userId").getAsLong() == userId) {
                    items.add(purchase(server, stored, include));
                }
            }
            return ShopServer.items(items);
        });
        server.route("POST", "purchases/{id}", call ->
                purchase(server, own(call, call.longParam("id")), call.strings("include")));
        server.route("POST", "purchases/{id}/paymentAuth", call -> {
            JsonObject stored = own(call, call.longParam("id"));
            JsonObject answer = new JsonObject();
            answer.addProperty("redirectUrl", "http://127.0.0.1:" + server.getPort() + "/gateway/pay?purchaseId="
                    + stored.get("id").getAsLong());
            return answer;
        });
        server.route("POST", "purchases/{id}/testPayment", call -> {
            JsonObject stored = own(call, call.longParam("id"));
            // A test payment takes no money here: the purchase is answered as it stands, unpaid.
            return purchase(server, stored, call.strings("include"));
        });
        server.context("/gateway/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String purchaseId = query != null && query.startsWith("purchaseId=") ? query.substring("purchaseId=".length()) : "";
            String back = RETURN_URL + "?purchaseId=" + purchaseId + "&result=unpaid";
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta http-equiv=\"refresh\" content=\"2;url=" + back + "\"><title>Card payment</title></head>"
                    + "<body><h1>Card payment</h1><p>This payment gateway is a stand-in and takes no payments. "
                    + "Purchase " + purchaseId + " stays unpaid.</p><p><a href=\"" + back + "\">Back to the shop</a></p>"
                    + "</body></html>";
            ShopServer.send(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** A purchase of the signed-in user; another user's or a missing one is error 5. */
    private static JsonObject own(ShopServer.Call call, long id) {
        JsonObject user = call.requireUser();
        JsonObject stored = call.server().find("purchases", id);
        if (stored == null || stored.get("userId").getAsLong() != user.get("id").getAsLong()) {
            throw new ShopServer.ApiError(ShopServer.ERR_NOT_FOUND, "Purchase not found");
        }
        return stored;
    }

    private static JsonObject purchase(ShopServer server, JsonObject stored, List<String> include) {
        JsonObject p = ShopServer.copy(stored);
        p.remove("ticketIds");
        boolean paid = "paid".equals(ShopViews.str(stored, "status"));
        JsonArray tickets = new JsonArray();
        double money = 0;
        if (stored.has("ticketIds")) {
            for (JsonElement id : stored.getAsJsonArray("ticketIds")) {
                JsonObject t = server.find("tickets", id.getAsLong());
                if (t != null) {
                    JsonObject view = ticket(server, t, stored, paid, include, "tickets.", "purchased");
                    tickets.add(view);
                    money += view.has("priceWithVat") ? view.get("priceWithVat").getAsDouble() : 0;
                }
            }
        }
        if (!p.has("ticketsMoney")) {
            p.addProperty("ticketsMoney", money);
        }
        if (!p.has("transactionMoney")) {
            p.addProperty("transactionMoney", 0.0);
        }
        if (include.contains("ticketsCount")) {
            p.addProperty("ticketsCount", tickets.size());
        }
        if (include.contains("tickets")) {
            p.add("tickets", tickets);
        }
        return p;
    }

    private static JsonObject ticket(ShopServer server, JsonObject stored, JsonObject purchase, boolean paid,
                                     List<String> include, String prefix, String paidStatus) {
        JsonObject t = new JsonObject();
        t.addProperty("id", stored.get("id").getAsLong());
        t.addProperty("purchaseId", purchase.get("id").getAsLong());
        t.addProperty("sectionId", stored.get("sectionId").getAsLong());
        t.add("seat", stored.get("seat"));
        boolean returned = "returned".equals(ShopViews.str(stored, "status"));
        t.addProperty("status", returned ? "returned" : paid ? paidStatus : "reserved");

        JsonObject perf = server.find("performances", stored.get("performanceId").getAsLong());
        Double price = stored.has("price") ? Double.valueOf(stored.get("price").getAsDouble())
                : ShopViews.price(server, stored.get("performanceId").getAsLong(), stored.get("priceCategoryNameId").getAsLong());
        if (price != null) {
            t.addProperty("price", price);
            t.addProperty("priceWithVat", price);
        }
        if (include.contains(prefix + "performance") && perf != null) {
            JsonObject pv = ShopViews.performance(server, perf, include.contains(prefix + "performance.event"), false);
            if (!include.contains(prefix + "performance.venue")) {
                pv.remove("venue");
            }
            t.add("performance", pv);
        }
        if (include.contains(prefix + "qr") && paid && !returned && perf != null
                && perf.has("printableTicket") && perf.get("printableTicket").getAsBoolean()) {
            t.addProperty("qr", "TM-" + purchase.get("id").getAsLong() + "-" + stored.get("id").getAsLong());
        }
        JsonObject seating = perf == null ? null : server.find("seatingArrangements", perf.get("seatingArrangementId").getAsLong());
        if (seating != null && include.contains(prefix + "section")) {
            for (JsonElement s : seating.getAsJsonArray("sections")) {
                JsonObject section = s.getAsJsonObject();
                if (section.get("id").getAsLong() == stored.get("sectionId").getAsLong()) {
                    JsonObject sv = new JsonObject();
                    sv.add("id", section.get("id"));
                    sv.add("name", section.get("name"));
                    if (include.contains(prefix + "section.gate") && section.has("gateId") && !section.get("gateId").isJsonNull()) {
                        sv.add("gate", ShopViews.gate(seating, section.get("gateId").getAsLong()));
                    }
                    t.add("section", sv);
                }
            }
        }
        if (seating != null && include.contains(prefix + "gate") && stored.has("gateId")) {
            t.add("gate", ShopViews.gate(seating, stored.get("gateId").getAsLong()));
        }
        if (include.contains(prefix + "extraFieldsData") && stored.has("extraFieldsData")) {
            t.add("extraFieldsData", stored.get("extraFieldsData").deepCopy());
        }
        if (include.contains(prefix + "discount") && stored.has("discountId")) {
            t.add("discount", ShopServer.copy(server.find("discounts", stored.get("discountId").getAsLong())));
        }
        if (include.contains(prefix + "packageTickets") && stored.has("packageTicketIds")) {
            JsonArray children = new JsonArray();
            for (JsonElement id : stored.getAsJsonArray("packageTicketIds")) {
                JsonObject child = server.find("tickets", id.getAsLong());
                if (child != null) {
                    children.add(ticket(server, child, purchase, paid, include, prefix + "packageTickets.", "purchased_package"));
                }
            }
            t.add("packageTickets", children);
        }
        return t;
    }
}
