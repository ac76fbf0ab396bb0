/*
 * An answer whose items key holds the user's Purchase objects.
 */
package response;

import java.util.List;

import app.ticket.Purchase;

/**
 * The signed-in user's purchases.
 */
public class PurchaseListResponse extends ApiResponse {

    private List<Purchase> items;

    /**
     * The getter is named differently from the JSON key, which is still items.
     */
    public List<Purchase> getPurchases() {
        return items;
    }
}
