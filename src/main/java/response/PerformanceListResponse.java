/*
 * A page answer whose items key is read as a list of Performance objects.
 */
package response;

import java.util.List;

import app.ticket.Performance;

/**
 * One page of the performance list.
 */
public class PerformanceListResponse extends ApiResponse {

    /**
     * Null when the answer has no items key.
     */
    private List<Performance> items;

    public List<Performance> getItems() {
        return items;
    }
}
