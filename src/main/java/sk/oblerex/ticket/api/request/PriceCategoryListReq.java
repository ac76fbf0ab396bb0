/*
 * Fetches the price categories of one seating arrangement.
 */
package sk.oblerex.ticket.api.request;

import request.ApiRequest;
import response.PriceCategoriesResponse;

/**
 * The price categories of a seating arrangement.
 */
public class PriceCategoryListReq extends ApiRequest<PriceCategoriesResponse> {

    public PriceCategoryListReq(long seatingArrangementId) {
        // For example, seating 3 gives seatings/3/priceCategories.
        super("POST", "seatings/" + seatingArrangementId + "/priceCategories", PriceCategoriesResponse.class);
    }
}
