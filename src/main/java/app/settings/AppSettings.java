/*
 * Supplies ApiClient's connection settings: the base URL, the channel token, the session's access
 * token and whether the device is online. Each getter reads its source again on every call, so a
 * changed property or session shows up on the next request.
 */
package app.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import sk.oblerex.ticket.App;
import sk.ticketmedia.app.android.R;

/**
 * Where and as whom ApiClient talks to the shop API. The base URL is the string resource
 * {@code api_base_url} (the shop server on this machine); the system property
 * {@code ticket.api.baseUrl} overrides it, e.g. for a server started on another port.
 */
public class AppSettings {

    public static final String BASE_URL_PROPERTY = "ticket.api.baseUrl";

    private final Context context;

    public AppSettings(Context context) {
        // Keeping the application context means holding this object does not hold an activity.
        this.context = context.getApplicationContext();
    }

    public String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        // Any non-null property value takes precedence over the resource.
        return url != null ? url : context.getString(R.string.api_base_url);
    }

    /**
     * The token of this sales channel, sent with every request.
     */
    public String getChannelToken() {
        return context.getString(R.string.api_channel_token);
    }

    /**
     * The access token of the signed-in session, or null when signed out.
     */
    public String getAccessToken() {
        return App.from(context).getSession().getToken();
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, no active network, or a network that isn't connected all count
        // as offline.
        return info != null && info.isConnected();
    }
}
