/*
 * Fetches one performance, with the id in the path.
 */
package sk.oblerex.ticket.api.request;

import app.ticket.Performance;
import request.ApiRequest;

/**
 * One performance by id.
 */
public class PerformanceDetailReq extends ApiRequest<Performance> {

    /**
     * For example, id 9 gives performances/9.
     */
    public PerformanceDetailReq(long id) {
        super("POST", "performances/" + id, Performance.class);
    }
}
