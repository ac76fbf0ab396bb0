/*
 * Starts a card payment for a purchase; the purchase id goes into the path.
 */
package sk.oblerex.ticket.api.request;

import request.ApiRequest;
import response.PaymentAuthResponse;

/**
 * Starts the card payment of a purchase; the answer is the gateway page to open.
 */
public class PaymentAuthReq extends ApiRequest<PaymentAuthResponse> {

    public PaymentAuthReq(long purchaseId) {
        // For example, purchase 15 gives the path purchases/15/paymentAuth.
        super("POST", "purchases/" + purchaseId + "/paymentAuth", PaymentAuthResponse.class);
    }
}
