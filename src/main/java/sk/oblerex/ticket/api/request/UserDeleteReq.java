/*
 * Builds a POST to "user/delete" whose only field is the password, with the answer read as a plain
 * ApiResponse.
 */
package sk.oblerex.ticket.api.request;

import request.ApiRequest;
import response.ApiResponse;

/**
 * Deletes the signed-in user's account, confirmed by the password.
 */
public class UserDeleteReq extends ApiRequest<ApiResponse> {

    private final String password;

    public UserDeleteReq(String password) {
        super("POST", "user/delete", ApiResponse.class);
        this.password = password;
    }
}
