/*
 * An answer whose data key holds the Ticket objects that were reserved.
 */
package response;

import java.util.List;

import app.ticket.Ticket;

/**
 * The tickets just reserved, each with its reservation code.
 */
public class ReserveResponse extends ApiResponse {

    private List<Ticket> data;

    public List<Ticket> getData() {
        return data;
    }

    /**
     * Returns the same list as getData.
     */
    public List<Ticket> getTickets() {
        return data;
    }
}
