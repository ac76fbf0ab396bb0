/*
 * The first auth step, which sends no body fields of its own.
 */
package sk.oblerex.ticket.api.request;

import model.AuthResponse;
import request.ApiRequest;

/**
 * First step of sign-in and registration: asks for a one-time token that LoginReq and
 * RegisterReq then send with the user's data.
 */
public class GoogleAuthReq extends ApiRequest<AuthResponse> {

    /**
     * Its answer's token must be obtained before LoginReq or RegisterReq can be built.
     */
    public GoogleAuthReq() {
        super("POST", "auth/token", AuthResponse.class);
    }
}
