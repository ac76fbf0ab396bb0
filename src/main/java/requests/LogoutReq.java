/*
 * Ends the server session. The request has no body fields of its own, only include when set.
 */
package requests;

import request.ApiRequest;
import response.ApiResponse;

/**
 * Ends the signed-in session on the server; its access token stops working.
 */
public class LogoutReq extends ApiRequest<ApiResponse> {

    public LogoutReq() {
        super("POST", "auth/logout", ApiResponse.class);
    }
}
