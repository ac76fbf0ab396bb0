/*
 * Stand-in for the ticket shop's HTTP API server (not available here): the Account endpoints (see ShopServer).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the shop server stand-in: accounts. The users are the {@code users} list of the data
 * (id, email, password, name, surname, phone, newsletter, favourites, tickets).
 *
 * Sign-in and registration take two steps: "auth/token" hands out a sign-in token, which
 * "auth/login" and "auth/register" then send with the user's data. A sign-in token stays valid
 * until a sign-in or registration succeeds with it (the app keeps it for a retry); an unknown one
 * is error 8. Both answer the access token and user id beside the user's profile (never the
 * password). Sign-in: an unknown email is error 2, a wrong password 6. Registration: an email in
 * use (case ignored) is error 3; a missing field is HTTP 400.
 *
 * The rest needs the access token (error 8 without a valid one): "user" saves the given profile
 * fields, "user/password" changes the password (old one wrong: 6), "user/delete" deletes the
 * account when the password is right (else 6), "user/favourites/{id}/remove" drops a favourite
 * (one the user doesn't have: 5), "auth/logout" ends the access token. "user/password/reset" sets a
 * new random password and puts a mail with it in the {@code mails} list (unknown email: 2).
 */
public class AccountRoutes implements ShopServer.Routes {

    private final Set<String> signInTokens = new HashSet<>();

    @Override
    public void register(ShopServer server) {
        server.route("POST", "auth/token", call -> signInToken());
        server.route("POST", "auth/login", call -> login(server, call));
        server.route("POST", "auth/register", call -> register(server, call));
        server.route("POST", "auth/logout", call -> logout(server, call));
        server.route("POST", "user", call -> update(call));
        server.route("POST", "user/password", call -> changePassword(call));
        server.route("POST", "user/password/reset", call -> resetPassword(server, call));
        server.route("POST", "user/delete", call -> delete(server, call));
        server.route("POST", "user/favourites/{id}/remove", call -> removeFavourite(call, call.longParam("id")));
    }

    private JsonObject signInToken() {
        String token = UUID.randomUUID().toString();
        signInTokens.add(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        return answer;
    }

    private void checkSignInToken(ShopServer.Call call) {
        if (!signInTokens.contains(call.string("token", ""))) {
            throw new ShopServer.ApiError(ShopServer.ERR_EXPIRED, "Unknown sign-in token");
        }
    }

    private JsonObject login(ShopServer server, ShopServer.Call call) {
        checkSignInToken(call);
        JsonObject user = findByEmail(server, required(call, "email"));
        if (user == null) {
            throw new ShopServer.ApiError(ShopServer.ERR_USER_NOT_FOUND, "No user with this email");
        }
        checkPassword(user, call.string("password", ""));
        signInTokens.remove(call.string("token", ""));
        return signedIn(server, user);
    }

    private JsonObject register(ShopServer server, ShopServer.Call call) {
        checkSignInToken(call);
        String email = required(call, "email").trim();
        String password = required(call, "password");
        String name = required(call, "name");
        String surname = required(call, "surname");
        if (findByEmail(server, email) != null) {
            throw new ShopServer.ApiError(ShopServer.ERR_EMAIL_EXISTS, "Email already in use");
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", server.nextId("users"));
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("name", name);
        user.addProperty("surname", surname);
        user.addProperty("newsletter", call.bool("newsletter", false));
        user.add("favourites", new JsonArray());
        user.add("tickets", new JsonArray());
        server.list("users").add(user);
        signInTokens.remove(call.string("token", ""));
        return signedIn(server, user);
    }

    private static JsonObject logout(ShopServer server, ShopServer.Call call) {
        call.requireUser();
        server.revokeToken(call.accessToken());
        return new JsonObject();
    }

    private static JsonObject update(ShopServer.Call call) {
        JsonObject user = call.requireUser();
        for (String field : new String[]{"name", "surname", "phone"}) {
            String value = call.string(field, null);
            if (value != null) {
                user.addProperty(field, value);
            }
        }
        Boolean newsletter = call.bool("newsletter", null);
        if (newsletter != null) {
            user.addProperty("newsletter", newsletter);
        }
        return profile(user);
    }

    private static JsonObject changePassword(ShopServer.Call call) {
        JsonObject user = call.requireUser();
        checkPassword(user, call.string("oldPassword", ""));
        user.addProperty("password", required(call, "newPassword"));
        return new JsonObject();
    }

    private static JsonObject resetPassword(ShopServer server, ShopServer.Call call) {
        String email = required(call, "email");
        JsonObject user = findByEmail(server, email);
        if (user == null) {
            throw new ShopServer.ApiError(ShopServer.ERR_USER_NOT_FOUND, "No user with this email");
        }
        String password = UUID.randomUUID().toString().substring(0, 8);
        user.addProperty("password", password);
        JsonObject mail = new JsonObject();
        mail.addProperty("to", user.get("email").getAsString());
        mail.addProperty("text", "Your new password: " + password);
        server.list("mails").add(mail);
        return new JsonObject();
    }

    private static JsonObject delete(ShopServer server, ShopServer.Call call) {
        JsonObject user = call.requireUser();
        checkPassword(user, call.string("password", ""));
        server.list("users").remove(user);
        server.revokeToken(call.accessToken());
        return new JsonObject();
    }

    private static JsonObject removeFavourite(ShopServer.Call call, long id) {
        JsonObject user = call.requireUser();
        JsonArray favourites = user.has("favourites") ? user.getAsJsonArray("favourites") : new JsonArray();
        for (Iterator<JsonElement> it = favourites.iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("id").getAsLong() == id) {
                it.remove();
                JsonObject answer = new JsonObject();
                answer.addProperty("id", id);
                return answer;
            }
        }
        throw new ShopServer.ApiError(ShopServer.ERR_NOT_FOUND, "No favourite " + id);
    }

    // ---- helpers ----

    private static JsonObject signedIn(ShopServer server, JsonObject user) {
        JsonObject answer = profile(user);
        answer.addProperty("token", server.issueToken(user.get("id").getAsLong()));
        answer.addProperty("userId", user.get("id").getAsLong());
        return answer;
    }

    /** The user as the app reads it: everything but the password. */
    private static JsonObject profile(JsonObject user) {
        JsonObject answer = ShopServer.copy(user);
        answer.remove("password");
        return answer;
    }

    private static JsonObject findByEmail(ShopServer server, String email) {
        for (JsonElement e : server.list("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.has("email") && user.get("email").getAsString().equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    private static void checkPassword(JsonObject user, String password) {
        if (!user.has("password") || !user.get("password").getAsString().equals(password)) {
            throw new ShopServer.ApiError(ShopServer.ERR_WRONG_PASSWORD, "Wrong password");
        }
    }

    /** A body text that must be there and not empty (else HTTP 400). */
    private static String required(ShopServer.Call call, String name) {
        String value = call.string(name, "");
        if (value.isEmpty()) {
            throw new ShopServer.HttpError(400, "Missing " + name);
        }
        return value;
    }
}
