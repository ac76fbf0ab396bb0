/*
 * Registers a new user with the token from the first auth step, account data and a newsletter
 * choice.
 */
package sk.oblerex.ticket.api.request;

import model.AuthResponse;
import request.ApiRequest;

/**
 * Registers a new user and signs them in; the answer holds the access token and the user's id.
 */
public class RegisterReq extends ApiRequest<AuthResponse> {

    private final String token;
    private final String email;
    private final String password;
    private final String device;
    private final String name;
    private final String surname;
    /**
     * A primitive field, so false is sent explicitly rather than left out.
     */
    private final boolean newsletter;

    /**
     * The token is read from auth at once, so auth must not be null. Every field becomes a body
     * key.
     */
    public RegisterReq(AuthResponse auth, String email, String password, String device, String name,
                       String surname, boolean newsletter) {
        super("POST", "auth/register", AuthResponse.class);
        this.token = auth.getToken();
        this.email = email;
        this.password = password;
        this.device = device;
        this.name = name;
        this.surname = surname;
        this.newsletter = newsletter;
    }
}
