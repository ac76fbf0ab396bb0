/*
 * Stand-in for the ticket shop's HTTP API server (not available here): the Browse endpoints (see ShopServer).
 */
package stubs.server;

/**
 * Part of the shop server stand-in: the event detail (EventDetailReq, "events/{id}"): the event
 * with its category, group, organizer, price range and its visible performances (each with venue
 * and price range). An unknown id is error 5. The event list, the performance list and the text
 * and date searches over them are in EventRoutes; the pictures the data names are served by
 * ShopServer under /img/.
 */
public class BrowseRoutes implements ShopServer.Routes {

    @Override
    public void register(ShopServer server) {
        server.route("POST", "events/{id}", call -> ShopViews.event(server, server.get("events", call.longParam("id")), true));
    }
}
