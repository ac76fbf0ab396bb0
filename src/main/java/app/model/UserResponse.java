/*
 * Holds the signed-in user's profile, tickets and favourite performers as an API response. parse
 * and serialize convert it to and from JSON text through JsonMapper. setTickets replaces the
 * ticket list in place.
 */
package app.model;

import java.util.List;

import entity.Performer;
import json.JsonMapper;
import response.ApiResponse;

/**
 * The signed-in user's profile. SessionManager stores it as its JSON text.
 */
public class UserResponse extends ApiResponse {

    private long id;
    private String email;
    private String name;
    private String surname;
    private String phone;
    private boolean newsletter;
    private List<UserTicket> tickets;
    private List<Performer> favourites;

    public static UserResponse parse(String json) {
        // A fresh mapper is created on every call, so no mapper state is shared between
        // conversions.
        return new JsonMapper().fromJson(json, UserResponse.class);
    }

    public String serialize() {
        return new JsonMapper().toJson(this);
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isNewsletter() {
        return newsletter;
    }

    public List<UserTicket> getTickets() {
        return tickets;
    }

    public List<Performer> getFavourites() {
        return favourites;
    }

    public void setTickets(List<UserTicket> tickets) {
        this.tickets = tickets;
    }
}
