package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.settings.AppSettings;
import sk.oblerex.ticket.App;

/**
 * Test support: the shop server stand-in for each test of a subclass, waiting on the main looper
 * for the app's answers, and reading what the screens show.
 */
public abstract class ShopTestSupport {
    protected ShopServer server;

    @Before
    public void startServer() throws IOException {
        server = start(new ShopServer());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(AppSettings.BASE_URL_PROPERTY);
    }

    /** Starts the server on a free port and points the app at it. */
    public static ShopServer start(ShopServer server) throws IOException {
        server.start(0);
        System.setProperty(AppSettings.BASE_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    /** Signs user 1 (jane@example.com) in with a token of the server. */
    protected void signIn() {
        App.from(RuntimeEnvironment.getApplication()).getSession().saveCredentials(server.issueToken(1), 1);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (at most 10 s); whether it came to hold. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(20);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    /** Waits until the condition holds (failing if it never does), then lets the screens settle. */
    public static void await(BooleanSupplier condition) {
        if (!waitFor(condition)) {
            throw new AssertionError("condition not met in time");
        }
        idle(100);
    }

    /**
     * Waits until a snackbar below the view shows this text, then lets it time out: material holds
     * a queued snackbar only weakly, so one shown behind it could be lost to garbage collection.
     */
    public static void awaitSnackbar(View root, String text) {
        await(() -> anyText(root, false, t -> t.getId() == com.google.android.material.R.id.snackbar_text
                && text.equals(t.getText().toString())));
        idle(4000);
    }

    /** The text of the TextView of this id in a view, activity or dialog. */
    public static String text(Object root, int id) {
        View view = root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** True when a TextView below the view (only shown views if {@code shown}) passes the test. */
    public static boolean anyText(View view, boolean shown, Predicate<TextView> test) {
        if (view == null || shown && view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && test.test((TextView) view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (anyText(((ViewGroup) view).getChildAt(i), shown, test)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when a TextView below the view holds exactly this text. */
    public static boolean hasText(View view, String text) {
        return anyText(view, false, t -> text.equals(t.getText().toString()));
    }

    public static boolean hasText(Activity activity, String text) {
        return hasText(activity.getWindow().getDecorView(), text);
    }

    /** True when a shown TextView below the view holds exactly this text. */
    public static boolean showsText(View view, String text) {
        return anyText(view, true, t -> text.equals(t.getText().toString()));
    }

    /** A private field of an object (the items of an adapter). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
