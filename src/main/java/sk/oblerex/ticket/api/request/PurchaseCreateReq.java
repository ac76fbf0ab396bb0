/*
 * Turns the reserved cart tickets into a purchase body. Each Ticket's id, reservation code, chosen
 * discounts, rule, voucher code and extra fields are captured in a TicketData when the request is
 * built. An optional extra ticket carries an explicit price.
 */
package sk.oblerex.ticket.api.request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.ticket.Purchase;
import app.ticket.Ticket;
import request.ApiRequest;

/**
 * Makes a purchase of the reserved tickets in the cart, with the discount, voucher and extra
 * fields chosen for each; optionally one extra ticket at a given price.
 */
public class PurchaseCreateReq extends ApiRequest<Purchase> {

    /**
     * Always present, so an empty cart still sends an empty tickets array.
     */
    private final List<TicketData> tickets = new ArrayList<>();
    private TicketData extraTicket;

    public PurchaseCreateReq(List<Ticket> cart) {
        super("POST", "purchases/create", Purchase.class);
        // Captured at construction in cart order, so changes made to a ticket afterwards are not
        // sent.
        for (Ticket ticket : cart) {
            tickets.add(new TicketData(ticket, null));
        }
    }

    /**
     * A later call replaces the earlier extra ticket; only one can be sent.
     */
    public void addExtraTicket(Ticket ticket, double price) {
        extraTicket = new TicketData(ticket, price);
    }

    /**
     * The JSON shape of one ticket in the body. Fields left null are left out.
     */
    private static class TicketData {
        private final long id;
        private final String reservationCode;
        private final Long discountId;
        private final Long childDiscountId;
        private final String selectedRuleIdentifier;
        private final String voucherCode;
        private final LinkedHashMap<String, String> extraFieldsData;
        /**
         * Null for cart tickets, so their body entries carry no price key.
         */
        private final Double price;

        TicketData(Ticket ticket, Double price) {
            id = ticket.getId();
            reservationCode = ticket.getReservationCode();
            // A missing discount, child discount or voucher becomes a null id or code instead of
            // throwing.
            discountId = ticket.getDiscount() != null ? ticket.getDiscount().getId() : null;
            childDiscountId = ticket.getChildDiscount() != null ? ticket.getChildDiscount().getId() : null;
            selectedRuleIdentifier = ticket.getSelectedRuleIdentifier();
            voucherCode = ticket.getVoucher() != null ? ticket.getVoucher().getCode() : null;
            extraFieldsData = ticket.getExtraFieldsData();
            this.price = price;
        }
    }
}
