/*
 * An answer whose data key holds PriceCategory.PriceCategoryName entries for one seating.
 */
package response;

import java.util.List;

import app.ticket.PriceCategory;

/**
 * The price categories of a seating arrangement.
 */
public class PriceCategoriesResponse extends ApiResponse {

    /**
     * Null when the answer has no data key.
     */
    private List<PriceCategory.PriceCategoryName> data;

    public List<PriceCategory.PriceCategoryName> getData() {
        return data;
    }
}
