/*
 * Shows Toast messages for an API call's failure events and leaves onSuccess to subclasses. Error,
 * exception and server-busy messages appear unless isQuiet is overridden to return true; the
 * no-network message appears regardless of it.
 */
package api;

import android.content.Context;
import android.widget.Toast;

import java.net.HttpURLConnection;

import response.ApiResponse;
import app.settings.ColorResources;

public abstract class ToastApiCallback<RESP extends ApiResponse> implements ApiClient.ApiCallback<RESP> {

    private final Context context;

    public ToastApiCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (!isQuiet()) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onException(Exception e) {
        if (!isQuiet()) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoading(boolean isLoading) {

    }

    @Override
    public void onNoNetwork() {
        Toast.makeText(context, ColorResources.noInternetMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onServerError(int responseCode, String responseMessage) {
        if (isQuiet()) {
            return;
        }
        // Only 503 and 429 show a message, a fixed text from ColorResources; any other status
        // stays silent.
        if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE || responseCode == 429) {
            Toast.makeText(context, ColorResources.serverUnavailableMessage, Toast.LENGTH_LONG).show();
        }
    }

    public boolean isQuiet() {
        return false;
    }
}
