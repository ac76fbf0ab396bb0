/*
 * Shared helpers for the account screen tests, built on ShopTestSupport. They provide a known
 * user's email and password, a way to cut the network, snackbar waits and typing into fields. They
 * also count server requests, find stored users, sign in through LoginActivity and follow started
 * intents. The server, request log and await come from ShopTestSupport; these helpers only read
 * them or change the base URL system property.
 */
package sk.oblerex.ticket.ui.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import app.settings.AppSettings;
import sk.oblerex.ticket.App;
import sk.ticketmedia.app.android.R;
import stubs.server.ShopTestSupport;

/** Test helper: the account user, reading snackbars, signing in through the screen. */
abstract class AccountTestBase extends ShopTestSupport {
    /**
     * The account that signIn and the tests expect the server to hold.
     */
    static final String EMAIL = "jane@example.com";
    static final String PASSWORD = "secret1";

    /** Points the app at a port nobody serves, so requests fail with an exception. */
    static void breakNetwork() {
        // The property stays set until a test sets it back, so every later request in the same
        // test fails as well.
        System.setProperty(AppSettings.BASE_URL_PROPERTY, "http://127.0.0.1:1/api/");
    }

    /** Waits until a snackbar of the activity shows this text, then lets it time out. */
    static void awaitSnackbar(Activity activity, int text) {
        // Looks the text up by resource id and searches the activity's whole window from its decor
        // view.
        awaitSnackbar(activity.getWindow().getDecorView(), activity.getString(text));
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** How many requests of this "METHOD path" the server has had. */
    long requests(String request) {
        // Log entries are exact "METHOD path" strings, so "POST user" does not count "POST
        // user/password".
        return server.getRequestLog().stream().filter(request::equals).count();
    }

    /** The server's stored user with this email, or null. */
    JsonObject serverUser(String email) {
        for (JsonElement e : server.list("users")) {
            // Email matching is exact and case-sensitive, and every stored user must have an email
            // member.
            if (email.equals(e.getAsJsonObject().get("email").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Signs in through the login screen; returns it (finished with OK). */
    LoginActivity signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editText_email, email);
        type(login, R.id.editText_password, password);
        // The button handler is called directly, with a null view.
        login.onBtnLoginClick(null);
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        return login;
    }

    /** Starts the activity a screen asked for with its intent. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent, so each started screen can be followed only
        // once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static App app(Activity activity) {
        return App.from(activity);
    }
}
