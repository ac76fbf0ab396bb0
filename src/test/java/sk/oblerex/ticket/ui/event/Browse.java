package sk.oblerex.ticket.ui.event;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.settings.AppSettings;
import stubs.server.ShopServer;

/** Test support of the browse screens: the shop server stand-in and waiting for its answers. */
public final class Browse {
    private Browse() {
    }

    /** Starts the server on a free port and points the app at it. */
    public static ShopServer startServer() throws IOException {
        ShopServer server = new ShopServer();
        server.start(0);
        System.setProperty(AppSettings.BASE_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A private field of an adapter (the items it shows). */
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
