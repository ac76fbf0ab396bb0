/*
 * A page answer whose items key is read as a list of Event.
 */
package response;

import java.util.List;

import app.ticket.Event;

/**
 * One page of the event list.
 */
public class EventGroupListResponse extends ApiResponse {

    /**
     * Null rather than an empty list when the answer has no items key.
     */
    private List<Event> items;

    public List<Event> getItems() {
        return items;
    }
}
