/*
 * Stand-in for the ticket shop's HTTP API server (not available here): the Event endpoints (see ShopServer).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Part of the shop server stand-in: the event list (EventListReq) and the performance list
 * (PerformanceListReq), with their filters and paging.
 */
public class EventRoutes implements ShopServer.Routes {

    /** Items per page of both lists. */
    public static final int PAGE_SIZE = 10;

    @Override
    public void register(ShopServer server) {
        // {page, eventGroupId, query}: published events, highest positionNo first.
        server.route("POST", "events", call -> {
            Long groupId = call.longValue("eventGroupId", null);
            String query = lower(call.string("query", null));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : server.list("events")) {
                JsonObject ev = e.getAsJsonObject();
                if (!"published".equals(ShopViews.str(ev, "state"))) {
                    continue;
                }
                if (groupId != null && (!ev.has("eventGroupId") || ev.get("eventGroupId").isJsonNull()
                        || ev.get("eventGroupId").getAsLong() != groupId)) {
                    continue;
                }
                if (query != null && !contains(ev, query, "name", "description")) {
                    continue;
                }
                found.add(ev);
            }
            found.sort(Comparator.comparingInt((JsonObject ev) -> -ev.get("positionNo").getAsInt())
                    .thenComparingLong(ev -> ev.get("id").getAsLong()));
            JsonArray items = new JsonArray();
            for (JsonObject ev : found) {
                items.add(ev);
            }
            JsonArray answer = new JsonArray();
            for (JsonElement ev : ShopServer.page(items, call.intValue("page", null), PAGE_SIZE)) {
                answer.add(ShopViews.event(server, ev.getAsJsonObject(), false));
            }
            return ShopServer.items(answer);
        });

        // {page, visible, states, dateFrom, dateTo, query}: performances by start date; the date
        // range includes dateFrom and excludes dateTo; query matches the event name or the info.
        server.route("POST", "performances", call -> {
            Boolean visible = call.bool("visible", null);
            List<String> states = call.strings("states");
            String from = call.string("dateFrom", null);
            String to = call.string("dateTo", null);
            String query = lower(call.string("query", null));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : server.list("performances")) {
                JsonObject p = e.getAsJsonObject();
                String date = ShopViews.str(p, "dateFrom");
                if (visible != null && p.get("visible").getAsBoolean() != visible) {
                    continue;
                }
                if (!states.isEmpty() && !states.contains(ShopViews.str(p, "state"))) {
                    continue;
                }
                if ((from != null && date.compareTo(from) < 0) || (to != null && date.compareTo(to) >= 0)) {
                    continue;
                }
                if (query != null) {
                    JsonObject ev = server.find("events", p.get("eventId").getAsLong());
                    if (!contains(p, query, "info") && (ev == null || !contains(ev, query, "name"))) {
                        continue;
                    }
                }
                found.add(p);
            }
            found.sort(Comparator.comparing((JsonObject p) -> ShopViews.str(p, "dateFrom"))
                    .thenComparingLong(p -> p.get("id").getAsLong()));
            JsonArray items = new JsonArray();
            for (JsonObject p : found) {
                items.add(p);
            }
            JsonArray answer = new JsonArray();
            for (JsonElement p : ShopServer.page(items, call.intValue("page", null), PAGE_SIZE)) {
                answer.add(ShopViews.performance(server, p.getAsJsonObject(), true, false));
            }
            return ShopServer.items(answer);
        });
    }

    private static String lower(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean contains(JsonObject o, String query, String... fields) {
        for (String f : fields) {
            String value = ShopViews.str(o, f);
            if (value != null && value.toLowerCase(Locale.ROOT).contains(query)) {
                return true;
            }
        }
        return false;
    }
}
