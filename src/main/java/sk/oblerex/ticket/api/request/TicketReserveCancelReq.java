/*
 * Cancels reservations. Each reservation is added as a pair of ticket id and reservation code, and
 * they are sent together as one array.
 */
package sk.oblerex.ticket.api.request;

import java.util.ArrayList;
import java.util.List;

import request.ApiRequest;
import response.ApiResponse;

/**
 * Cancels reservations, each given by ticket id and reservation code.
 */
public class TicketReserveCancelReq extends ApiRequest<ApiResponse> {

    /**
     * Always present, so a request with no reservations added sends an empty tickets array.
     */
    private final List<Reservation> tickets = new ArrayList<>();

    /**
     * Meant for adding several reservations one by one through addReservation.
     */
    public TicketReserveCancelReq() {
        super("POST", "tickets/cancel", ApiResponse.class);
    }

    /**
     * A shortcut for cancelling a single reservation.
     */
    public TicketReserveCancelReq(long ticketId, String reservationCode) {
        this();
        addReservation(ticketId, reservationCode);
    }

    public void addReservation(long ticketId, String reservationCode) {
        tickets.add(new Reservation(ticketId, reservationCode));
    }

    /**
     * The JSON shape of one entry, with the keys id and reservationCode.
     */
    private static class Reservation {
        private final long id;
        private final String reservationCode;

        Reservation(long id, String reservationCode) {
            this.id = id;
            this.reservationCode = reservationCode;
        }
    }
}
