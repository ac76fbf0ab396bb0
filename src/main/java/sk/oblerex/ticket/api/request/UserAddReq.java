/*
 * Sends the signed-in user's profile fields; the answer is a UserResponse.
 */
package sk.oblerex.ticket.api.request;

import app.model.UserResponse;
import request.ApiRequest;

/**
 * Saves the signed-in user's profile; the answer is the saved profile.
 */
public class UserAddReq extends ApiRequest<UserResponse> {

    /**
     * Every field is null until its setter is called, and null fields are left out of the body, so
     * only the fields that were set are sent.
     */
    private String name;
    private String surname;
    private String phone;
    /**
     * Boxed, so false is sent only after setNewsletter(false).
     */
    private Boolean newsletter;

    public UserAddReq() {
        super("POST", "user", UserResponse.class);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setNewsletter(boolean newsletter) {
        this.newsletter = newsletter;
    }
}
