/*
 * An auth endpoint answer that adds a token and a user id to the user profile fields.
 */
package model;

import app.model.UserResponse;

/**
 * A token from the auth endpoints: a one-time sign-in token from the first step, an access token
 * with the user's id after sign-in or registration, beside the user's profile fields.
 */
public class AuthResponse extends UserResponse {

    private String token;

    /**
     * A primitive field, so it reads 0 when the answer has no userId key, as in a token-only
     * answer.
     */
    private long userId;

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }
}
