/*
 * Fetches a page of performances. Every filter is a boxed or list field that is null until its
 * setter is called, so only the filters that were set appear in the body.
 */
package sk.oblerex.ticket.api.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import request.ApiRequest;
import response.PerformanceListResponse;

/**
 * A page of performances, filtered by visibility, state, date range (SQL date texts) and text.
 */
public class PerformanceListReq extends ApiRequest<PerformanceListResponse> {

    private Integer page;
    /**
     * Boxed, so false is sent only after setVisible(false); an unset value sends no key.
     */
    private Boolean visible;
    private List<String> states;
    private String dateFrom;
    private String dateTo;
    private String query;

    public PerformanceListReq() {
        super("POST", "performances", PerformanceListResponse.class);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Repeated calls keep adding to the list, so addStates("A") followed by addStates("B") sends
     * both values. Duplicates are kept.
     */
    public void addStates(String... states) {
        if (this.states == null) {
            this.states = new ArrayList<>();
        }
        this.states.addAll(Arrays.asList(states));
    }

    /**
     * Sent exactly as given; the text is not checked here.
     */
    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
