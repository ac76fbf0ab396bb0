/*
 * Holds two string resource ids as constants for the toast messages; the class cannot be
 * instantiated.
 */
package app.settings;

import sk.ticketmedia.app.android.R;

/**
 * The two messages ToastApiCallback shows without a server text: serverUnavailableMessage when the server is
 * busy or down (503, 429), noInternetMessage when the device is offline.
 */
public final class ColorResources {

    public static final int serverUnavailableMessage = R.string.error_server_unavailable;

    public static final int noInternetMessage = R.string.no_internet;

    private ColorResources() {
    }
}
