/*
 * Fetches one event; the id goes into the path.
 */
package sk.oblerex.ticket.api.request;

import app.ticket.Event;
import request.ApiRequest;

/**
 * One event by id.
 */
public class EventDetailReq extends ApiRequest<Event> {

    public EventDetailReq(long id) {
        // For example, id 42 gives the path events/42.
        super("POST", "events/" + id, Event.class);
    }
}
