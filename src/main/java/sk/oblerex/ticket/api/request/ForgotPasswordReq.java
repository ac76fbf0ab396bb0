/*
 * Asks for a password reset for an email address.
 */
package sk.oblerex.ticket.api.request;

import request.ApiRequest;
import response.ApiResponse;

/**
 * Asks for a new password to be sent to the email.
 */
public class ForgotPasswordReq extends ApiRequest<ApiResponse> {

    /**
     * The email is the only body key of this request.
     */
    private final String email;

    public ForgotPasswordReq(String email) {
        super("POST", "user/password/reset", ApiResponse.class);
        this.email = email;
    }
}
