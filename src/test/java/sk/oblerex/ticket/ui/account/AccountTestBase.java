package sk.oblerex.ticket.ui.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.settings.AppSettings;
import sk.oblerex.ticket.App;
import sk.ticketmedia.app.android.R;
import stubs.server.ShopServer;

/** Test helper: the shop server stand-in per test, waiting for answers, reading snackbars. */
abstract class AccountTestBase {
    static final String EMAIL = "jane@example.com";
    static final String PASSWORD = "secret1";

    ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = new ShopServer();
        server.start(0);
        System.setProperty(AppSettings.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(AppSettings.BASE_URL_PROPERTY);
    }

    /** Points the app at a port nobody serves, so requests fail with an exception. */
    static void breakNetwork() {
        System.setProperty(AppSettings.BASE_URL_PROPERTY, "http://127.0.0.1:1/api/");
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits until a snackbar of the activity shows this text. */
    static void awaitSnackbar(Activity activity, int text) throws InterruptedException {
        String wanted = activity.getString(text);
        await(() -> hasSnackbar(activity.getWindow().getDecorView(), wanted));
    }

    private static boolean hasSnackbar(View view, String text) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text
                && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasSnackbar(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** How many requests of this "METHOD path" the server has had. */
    long requests(String request) {
        return server.getRequestLog().stream().filter(request::equals).count();
    }

    /** The server's stored user with this email, or null. */
    JsonObject serverUser(String email) {
        for (JsonElement e : server.list("users")) {
            if (email.equals(e.getAsJsonObject().get("email").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Signs in through the login screen; returns it (finished with OK). */
    LoginActivity signIn(String email, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editText_email, email);
        type(login, R.id.editText_password, password);
        login.onBtnLoginClick(null);
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        return login;
    }

    /** Starts the activity a screen asked for with its intent. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static App app(Activity activity) {
        return App.from(activity);
    }
}
