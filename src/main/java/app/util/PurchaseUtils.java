/*
 * Counts a ticket as purchased when its status is purchased or purchased_package.
 */
package app.util;

import app.ticket.Ticket;

public class PurchaseUtils {
    public static boolean isPurchased(Ticket ticket) {
        return "purchased".equals(ticket.getStatus()) || "purchased_package".equals(ticket.getStatus());
    }
}
