/*
 * Fetches one purchase, with the id in the path.
 */
package sk.oblerex.ticket.api.request;

import app.ticket.Purchase;
import request.ApiRequest;

/**
 * One purchase of the signed-in user, by id.
 */
public class PurchaseDetailReq extends ApiRequest<Purchase> {

    public PurchaseDetailReq(long id) {
        // For example, id 21 gives purchases/21.
        super("POST", "purchases/" + id, Purchase.class);
    }
}
