/*
 * Holds reserved tickets as a plain ArrayList, with lookups by ticket id, performance seat and
 * price category. Tickets leave it by id, by expiry, or all at once when a purchase exists. Every
 * search returns the first match in list order.
 */
package app.cart;

import java.util.ArrayList;
import java.util.Date;

import app.ticket.PriceCategory;
import app.ticket.Ticket;
import app.ticket.Voucher;
import sk.oblerex.ticket.common.utils.DateUtils;

/**
 * The reserved tickets waiting to be ordered.
 */
public class TicketCart extends ArrayList<Ticket> {

    public Ticket findTicket(long ticketId) {
        for (Ticket ticket : this) {
            if (ticket.getId() == ticketId) {
                return ticket;
            }
        }
        return null;
    }

    /**
     * Returns the index the ticket had, or -1 when no ticket of that id is in the cart.
     */
    public int removeTicket(long ticketId) {
        // The index-based loop is what lets the removed position be returned. Only the first
        // ticket with that id is removed.
        for (int i = 0; i < size(); i++) {
            if (get(i).getId() == ticketId) {
                remove(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Drops the tickets whose reservation has run out; a ticket without a readable expiry stays.
     */
    public boolean removeExpired() {
        final Date now = new Date();
        // removeIf returns true only when at least one ticket went. An expiry equal to now counts
        // as run out, since only a strictly later time keeps the ticket.
        return removeIf(ticket -> {
            Date expires = DateUtils.parseSql(ticket.getExpired());
            return expires != null && !expires.after(now);
        });
    }

    /**
     * The reserved tickets now belong to a created purchase, so they leave the cart.
     */
    public void markPurchased() {
        clear();
    }

    /**
     * The voucher already given to a cart ticket of the same price category, or null.
     */
    public Voucher findVoucher(PriceCategory priceCategory) {
        if (priceCategory == null) {
            return null;
        }
        for (Ticket ticket : this) {
            // Price categories are matched by id, not by object, so a category taken from another
            // response still finds the voucher.
            if (ticket.getVoucher() != null && ticket.getEffectivePriceCategory() != null
                    && ticket.getEffectivePriceCategory().getId() == priceCategory.getId()) {
                return ticket.getVoucher();
            }
        }
        return null;
    }

    /**
     * True when a ticket of the performance holds the seat (written "performanceId,section,seat").
     */
    public boolean isInCart(long performanceId, String seat) {
        for (Ticket ticket : this) {
            // The seat string is compared with equals against the seat of each ticket whose
            // performance id matches.
            if (ticket.getPerformance() != null && ticket.getPerformance().getId() == performanceId
                    && seat.equals(ticket.getSeat())) {
                return true;
            }
        }
        return false;
    }
}
