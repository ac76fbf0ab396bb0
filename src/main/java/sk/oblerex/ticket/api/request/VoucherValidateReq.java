/*
 * Builds a POST to "vouchers/validate" carrying the code, the discount id and the ticket id, and
 * reads the answer as a Voucher. Both ids are primitive longs, so neither can be null.
 */
package sk.oblerex.ticket.api.request;

import app.ticket.Voucher;
import request.ApiRequest;

/**
 * Checks a voucher code for a discount of a ticket.
 */
public class VoucherValidateReq extends ApiRequest<Voucher> {

    private final String code;
    private final long discountId;
    private final long ticketId;

    public VoucherValidateReq(String code, long discountId, long ticketId) {
        super("POST", "vouchers/validate", Voucher.class);
        this.code = code;
        this.discountId = discountId;
        this.ticketId = ticketId;
    }
}
