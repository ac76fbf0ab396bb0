package app.settings;

import sk.ticketmedia.app.android.R;

/**
 * The two messages ToastApiCallback shows without a server text: firstColor when the server is
 * busy or down (503, 429), secondColor when the device is offline.
 */
public final class ColorResources {

    public static final int firstColor = R.string.error_server_unavailable;

    public static final int secondColor = R.string.no_internet;

    private ColorResources() {
    }
}
