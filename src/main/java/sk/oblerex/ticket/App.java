/*
 * Application-wide state for the lifetime of the process. It holds the cart, the unlocked-section
 * tracker and the splash flag directly, and creates the session and purchase storage on first use.
 * It also keeps a list of RefreshListeners, which clearSession, and any caller of notifyListeners,
 * tells when the signed-in state changes. None of this in-memory state survives the death of the
 * process.
 */
package sk.oblerex.ticket;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import app.cart.TicketCart;
import app.util.AnalyticsTracker;
import app.util.SessionManager;
import listeners.RefreshListener;
import sk.oblerex.ticket.utils.PurchaseStorage;

public class App extends Application {
    public static final boolean DEBUG = false;

    private final TicketCart cart = new TicketCart();
    private final AnalyticsTracker unlockedSections = new AnalyticsTracker();
    private final List<RefreshListener> refreshListeners = new ArrayList<>();
    private SessionManager session;
    private PurchaseStorage purchaseStorage;
    private boolean splashShown;

    /**
     * Casts the application context. This works only while App is the application class; any other
     * class throws ClassCastException.
     */
    public static App from(Context context) {
        return (App) context.getApplicationContext();
    }

    /**
     * Joins the manufacturer and the model with one space.
     */
    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Marks the start screen as shown, so later starts of SplashActivity go straight on.
     */
    public void markSplashShown() {
        splashShown = true;
    }

    public boolean isSplashShown() {
        return splashShown;
    }

    public TicketCart getCart() {
        return cart;
    }

    /**
     * The sections unlocked by their password in this run.
     */
    public AnalyticsTracker getUnlockedSections() {
        return unlockedSections;
    }

    /**
     * Created on the first call and then reused; isLoggedIn and clearSession both go through this
     * getter.
     */
    public SessionManager getSession() {
        if (session == null)
            session = new SessionManager(this);
        return session;
    }

    public PurchaseStorage getPurchaseStorage() {
        if (purchaseStorage == null)
            purchaseStorage = new PurchaseStorage(this);
        return purchaseStorage;
    }

    /**
     * Signed in means only that the session holds a non-null token.
     */
    public boolean isLoggedIn() {
        return getSession().getToken() != null;
    }

    /**
     * The session is cleared before notifying, so listeners already see the signed-out state when
     * they refresh.
     */
    public void clearSession() {
        getSession().clear();
        notifyListeners();
    }

    /**
     * Listeners stay registered until removed. Adding the same one twice makes it run twice.
     */
    public void addRefreshListener(RefreshListener listener) {
        refreshListeners.add(listener);
    }

    public void removeRefreshListener(RefreshListener listener) {
        refreshListeners.remove(listener);
    }

    public void notifyListeners() {
        // Iterates a copy, so a listener may add or remove listeners inside onRefresh without a
        // ConcurrentModificationException.
        for (RefreshListener listener : new ArrayList<>(refreshListeners))
            listener.onRefresh();
    }
}
