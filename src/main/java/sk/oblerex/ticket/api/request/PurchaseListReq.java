/*
 * Fetches the user's purchases; the request has no body fields of its own.
 */
package sk.oblerex.ticket.api.request;

import request.ApiRequest;
import response.PurchaseListResponse;

/**
 * The signed-in user's purchases.
 */
public class PurchaseListReq extends ApiRequest<PurchaseListResponse> {

    public PurchaseListReq() {
        super("POST", "purchases", PurchaseListResponse.class);
    }
}
