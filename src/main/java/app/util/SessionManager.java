/*
 * Keeps the signed-in session in the default SharedPreferences. The user is stored as one
 * serialized string and parsed again by each getUser call, and tickets and favourites are read and
 * written through that stored user. Changes to a returned user reach storage only when saveUser
 * writes it back.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.model.UserResponse;
import app.model.UserTicket;
import entity.Performer;

public class SessionManager {
    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public List<UserTicket> getTickets() {
        UserResponse user = getUser();
        if (user != null) {
            return user.getTickets();
        }
        // Without a stored user the result is an empty, immutable list.
        return Collections.emptyList();
    }

    public UserResponse getUser() {
        String userData = prefs.getString("sk.oblerex.ticket.helpers.KEY_USER", null);
        if (userData == null)
            return null;
        return UserResponse.parse(userData);
    }

    public void clear() {
        // apply commits to the in-memory preferences at once and writes to disk in the background.
        // KEY_CODE is not among the removed keys.
        prefs.edit()
                .remove("sk.oblerex.ticket.helpers.KEY_USER")
                .remove("sk.oblerex.ticket.helpers.LAST_UPDATE_MILLIS")
                .remove("sk.oblerex.ticket.helpers.KEY_TICKETS")
                .remove("sk.oblerex.ticket.helpers.KEY_TOKEN")
                .remove("sk.oblerex.ticket.helpers.KEY_USER_ID")
                .apply();
    }

    public void setTickets(List<UserTicket> tickets) {
        // Requires a stored user; the whole user is read, changed and serialized again.
        UserResponse user = getUser();
        user.setTickets(tickets);
        saveUser(user);
    }

    public void saveCode(String code, UserResponse user) {
        // The code and the user are written in two separate edits.
        prefs.edit().putString("sk.oblerex.ticket.helpers.KEY_CODE", code).apply();
        saveUser(user);
    }

    public void saveCredentials(String token, long userId) {
        // Token and user id go in one edit, so both change together.
        prefs.edit().putString("sk.oblerex.ticket.helpers.KEY_TOKEN", token)
                .putLong("sk.oblerex.ticket.helpers.KEY_USER_ID", userId).apply();
    }

    /**
     * The access token of the signed-in session, or null when signed out.
     */
    public String getToken() {
        return prefs.getString("sk.oblerex.ticket.helpers.KEY_TOKEN", null);
    }

    public void saveUser(UserResponse user) {
        // Overwrites the whole stored user with the serialized form of user.
        prefs.edit().putString("sk.oblerex.ticket.helpers.KEY_USER", user.serialize()).apply();
    }

    /**
     * The stored user's favourite performers; an empty list when there is no user or none.
     */
    public List<Performer> getFavourites() {
        UserResponse user = getUser();
        if (user != null && user.getFavourites() != null) {
            return user.getFavourites();
        }
        return Collections.emptyList();
    }

    /**
     * Drops the favourite with this id from the stored user.
     */
    public void removeFavourite(long id) {
        UserResponse user = getUser();
        if (user == null || user.getFavourites() == null) {
            return;
        }
        // Iterator.remove lets every favourite with the id be dropped during the loop without a
        // ConcurrentModificationException; the user is saved even when none matched.
        for (Iterator<Performer> it = user.getFavourites().iterator(); it.hasNext(); ) {
            if (it.next().getId() == id) {
                it.remove();
            }
        }
        saveUser(user);
    }

}
