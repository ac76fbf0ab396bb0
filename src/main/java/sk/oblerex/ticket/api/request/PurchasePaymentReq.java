/*
 * Sends a test payment of an amount for a purchase.
 */
package sk.oblerex.ticket.api.request;

import app.ticket.Purchase;
import request.ApiRequest;

/**
 * The test payment of a purchase for the given amount.
 */
public class PurchasePaymentReq extends ApiRequest<Purchase> {

    /**
     * A primitive field, so it is always sent, even when it is 0.
     */
    private final double amount;

    public PurchasePaymentReq(long purchaseId, double amount) {
        super("POST", "purchases/" + purchaseId + "/testPayment", Purchase.class);
        this.amount = amount;
    }
}
