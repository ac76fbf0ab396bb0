/*
 * Signs in with email and password, carrying the token from the first auth step.
 */
package sk.oblerex.ticket.api.request;

import model.AuthResponse;
import request.ApiRequest;

/**
 * Signs in with email and password; the answer holds the access token and the user's id.
 */
public class LoginReq extends ApiRequest<AuthResponse> {

    private final String token;
    private final String email;
    private final String password;
    private final String device;

    /**
     * The token is read from auth at once, so auth must not be null. All four fields become body
     * keys.
     */
    public LoginReq(AuthResponse auth, String email, String password, String device) {
        super("POST", "auth/login", AuthResponse.class);
        this.token = auth.getToken();
        this.email = email;
        this.password = password;
        this.device = device;
    }
}
