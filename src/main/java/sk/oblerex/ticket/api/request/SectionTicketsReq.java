/*
 * Fetches one section of a performance with its tickets, optionally filtered by status.
 */
package sk.oblerex.ticket.api.request;

import java.util.ArrayList;
import java.util.List;

import request.ApiRequest;
import response.SectionResponse;

/**
 * One section of a performance with its tickets, optionally only those in the given statuses.
 */
public class SectionTicketsReq extends ApiRequest<SectionResponse> {

    /**
     * Null until addStatus is called, so by default the body has no statuses key.
     */
    private List<String> statuses;

    public SectionTicketsReq(long performanceId, long sectionId) {
        // For example, performance 5 and section 12 give performances/5/sections/12.
        super("POST", "performances/" + performanceId + "/sections/" + sectionId, SectionResponse.class);
    }

    public void addStatus(String status) {
        if (statuses == null) {
            statuses = new ArrayList<>();
        }
        // Values accumulate in call order, and duplicates are kept.
        statuses.add(status);
    }
}
