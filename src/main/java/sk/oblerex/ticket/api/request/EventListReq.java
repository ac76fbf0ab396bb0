/*
 * Fetches a page of events. Each filter is a boxed field that stays null, and is left out of the
 * body, until it is set.
 */
package sk.oblerex.ticket.api.request;

import request.ApiRequest;
import response.EventGroupListResponse;

/**
 * A page of events, optionally of one event group or matching a text.
 */
public class EventListReq extends ApiRequest<EventGroupListResponse> {

    private Integer page;
    private Long eventGroupId;
    private String query;

    /**
     * With this constructor no page key is sent.
     */
    public EventListReq() {
        super("POST", "events", EventGroupListResponse.class);
    }

    public EventListReq(int page) {
        this();
        this.page = page;
    }

    /**
     * Unlike setQuery, this returns nothing, so it cannot be chained.
     */
    public void setEventGroupId(long eventGroupId) {
        this.eventGroupId = eventGroupId;
    }

    /**
     * Returns this so the call can follow a constructor.
     */
    public EventListReq setQuery(String query) {
        this.query = query;
        return this;
    }
}
