/*
 * Changes the signed-in user's password.
 */
package sk.oblerex.ticket.api.request;

import request.ApiRequest;
import response.ApiResponse;

/**
 * Changes the signed-in user's password.
 */
public class PasswordChangeReq extends ApiRequest<ApiResponse> {

    private final String oldPassword;
    private final String newPassword;

    /**
     * Both passwords are sent as given, under the keys oldPassword and newPassword.
     */
    public PasswordChangeReq(String oldPassword, String newPassword) {
        super("POST", "user/password", ApiResponse.class);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
