/*
 * An API answer that carries the address of the payment gateway page.
 */
package response;

/**
 * Where the payment gateway page of a purchase is.
 */
public class PaymentAuthResponse extends ApiResponse {

    /**
     * Null when the key is absent.
     */
    private String redirectUrl;

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
