/*
 * Reserves tickets in one of two ways: a list of ticket ids for seated tickets, or a count of
 * tickets from a section without seats. Each public constructor fills exactly one of the two, and
 * the other stays null and is left out of the body. Passwords for locked sections can be added as
 * well.
 */
package sk.oblerex.ticket.api.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ticket.Ticket;
import request.ApiRequest;
import response.ReserveResponse;

/**
 * Reserves chosen seated tickets (by id), or a count of tickets of a free section.
 */
public class TicketReserveReq extends ApiRequest<ReserveResponse> {

    /**
     * Set only by the list constructor; an empty list sends an empty array.
     */
    private List<Long> ticketIds;
    private SectionReserveData section;
    /** Section-lock passwords by ticket id. */
    private Map<Long, String> sectionLockPasswords;

    /**
     * Private so that callers have to pick one of the two modes.
     */
    private TicketReserveReq() {
        super("POST", "tickets/reserve", ReserveResponse.class);
    }

    public TicketReserveReq(List<Ticket> tickets) {
        this();
        ticketIds = new ArrayList<>();
        // Only the ids are taken from the tickets; the Ticket objects are not kept.
        for (Ticket ticket : tickets) {
            ticketIds.add(ticket.getId());
        }
    }

    public TicketReserveReq(SectionReserveData section) {
        this();
        this.section = section;
    }

    /**
     * A second password for the same ticket id replaces the first. Gson writes the Long keys as
     * JSON object names, so ticket 17 becomes the name "17".
     */
    public void addSectionLockPassword(long ticketId, String password) {
        if (sectionLockPasswords == null) {
            sectionLockPasswords = new HashMap<>();
        }
        sectionLockPasswords.put(ticketId, password);
    }

    /**
     * A count of tickets from a section without seats, with an optional voucher code.
     */
    public static class SectionReserveData {
        private final long performanceId;
        private final long sectionId;
        private final int count;
        private final String voucherCode;

        /**
         * count and both ids are primitives and are always sent; a null voucherCode is left out.
         */
        public SectionReserveData(long performanceId, long sectionId, int count, String voucherCode) {
            this.performanceId = performanceId;
            this.sectionId = sectionId;
            this.count = count;
            this.voucherCode = voucherCode;
        }
    }
}
