/*
 * Sends JSON requests over HttpURLConnection and reports each result to an ApiCallback on the main
 * thread. execute checks connectivity through AppSettings, then runs the request on an AsyncTask
 * that builds the URL, sets headers, writes the request as JSON and parses the typed response.
 * Each result goes through a post method, which queues a Runnable on a main-looper Handler, to the
 * matching protected dispatch hook, which calls the callback. The Handler and AppSettings are
 * fixed at construction and shared by all calls.
 */
package api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import json.JsonMapper;
import request.ApiRequest;
import response.ApiResponse;
import app.settings.AppSettings;

public class ApiClient {

    /**
     * Bound to the main looper, so callbacks run on the UI thread whatever thread posts them, in
     * the order they were posted.
     */
    private final Handler handler;

    private final AppSettings config;

    public ApiClient(Context context) {
        this(new AppSettings(context));
    }

    public ApiClient(AppSettings config) {
        this.config = config;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Each post method has this shape: a null callback queues nothing; otherwise the matching
     * dispatch hook runs later on the main thread, keeping callback code off the worker thread.
     */
    private void postError(final ApiCallback<?> callback, final int code, final String message) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatchError(callback, code, message);
            }
        });
    }

    private <RESP extends ApiResponse> void postSuccess(final ApiCallback<RESP> callback, final RESP response) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatchSuccess(callback, response);
            }
        });
    }

    private void postException(final ApiCallback<?> callback, final Exception e) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatchException(callback, e);
            }
        });
    }

    private void postLoading(final ApiCallback<?> callback, final boolean isLoading) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatchLoading(callback, isLoading);
            }
        });
    }

    private void postServerError(final ApiCallback<?> callback, final int responseCode, final String responseMessage) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatchServerError(callback, responseCode, responseMessage);
            }
        });
    }

    private void postNoNetwork(final ApiCallback<?> callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatchNoNetwork(callback);
            }
        });
    }

    /**
     * The access token header is set only when the settings return a non-null token; being
     * protected, this may be overridden per request.
     */
    protected void addAuthHeader(HttpURLConnection connection, ApiRequest<?> request) {
        String token = config.getAccessToken();
        if (token != null) {
            connection.setRequestProperty("X-Ticket-AccessToken", token);
        }
    }

    protected AppSettings getConfig() {
        return config;
    }

    /**
     * The dispatch hooks check null again, so a direct call with null does nothing; a subclass can
     * override one to intercept that event on the main thread.
     */
    protected void dispatchError(ApiCallback<?> callback, int code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    protected <RESP extends ApiResponse> void dispatchSuccess(ApiCallback<RESP> callback, RESP response) {
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    protected void dispatchException(ApiCallback<?> callback, Exception e) {
        if (callback != null) {
            callback.onException(e);
        }
    }

    protected void dispatchLoading(ApiCallback<?> callback, boolean isLoading) {
        if (callback != null) {
            callback.onLoading(isLoading);
        }
    }

    protected void dispatchServerError(ApiCallback<?> callback, int responseCode, String responseMessage) {
        if (callback != null) {
            callback.onServerError(responseCode, responseMessage);
        }
    }

    protected void dispatchNoNetwork(ApiCallback<?> callback) {
        if (callback != null) {
            callback.onNoNetwork();
        }
    }

    /**
     * Each call yields one outcome event: success, error, server error, exception, or no network.
     * Then onLoading(false) follows. Both go through the same handler, so they arrive in that order.
     */
    public <T extends ApiResponse> void execute(final ApiRequest<T> request,
                                                 final ApiCallback<T> callback) {
        Log.d("Api", request.getPath());
        // When offline no task starts: the no-network event and onLoading(false) are queued
        // straight from the calling thread, in that order.
        if (!config.isOnline()) {
            postNoNetwork(callback);
            postLoading(callback, false);
            return;
        }
        // The network work runs on a background thread; execute itself returns at once.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                HttpURLConnection connection = null;
                // Declared outside the try so the catch can log it; it stays null if building the
                // URL throws.
                URL url = null;
                try {
                    // Plain concatenation adds no separator, so a base ending in / and a path
                    // starting with / give a double slash.
                    url = new URL(config.getBaseUrl() + request.getPath());
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod(request.getMethod());
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    connection.setRequestProperty("X-Ticket-ChannelToken", config.getChannelToken());
                    // Runs after the fixed headers, so an override can add headers or replace
                    // them.
                    addAuthHeader(connection, request);

                    JsonMapper mapper = new JsonMapper();

                    Writer writer = new OutputStreamWriter(connection.getOutputStream());
                    mapper.toJson(request, writer);
                    writer.flush();

                    int responseCode = connection.getResponseCode();
                    String responseMessage = connection.getResponseMessage();

                    // Only 200 goes on to parsing; any other status, 201 or 404 alike, becomes a
                    // server error and the body is not read.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        Log.e("Api", "Error response for request " + url + ", code = " + responseCode + ", message = " + responseMessage);
                        postServerError(callback, responseCode, responseMessage);
                        return null;
                    }
                    // Parsed into the class the request names, so the callback receives the type T
                    // it was declared with.
                    T response = mapper.fromJson(new InputStreamReader(connection.getInputStream()), request.getResponseClass());
                    if (response == null) {
                        Log.e("Api", "Empty response for request " + url);
                        // Thrown inside the try, so it is caught below and reaches the callback as
                        // onException, not onError.
                        throw new EmptyResponseException("Empty response");
                    }
                    // The code is boxed: null and 0 both count as success, while 5 posts
                    // onError(5, message).
                    if (response.getErrorCode() != null && response.getErrorCode() != 0) {
                        Log.e("Api", "Error api response for request " + url + ", code = " + response.getErrorCode() + ", message = " + response.getErrorMessage());
                        postError(callback, response.getErrorCode(), response.getErrorMessage());
                        return null;
                    }

                    postSuccess(callback, response);

                } catch (Exception e) {
                    // Any failure here, whether a bad URL, I/O, JSON mapping or the empty-response
                    // check, becomes one onException.
                    Log.e("Api", "Error requesting " + url, e);
                    postException(callback, e);
                } finally {
                    // Runs after every outcome post, early returns included, so onLoading(false)
                    // is queued last; the connection is then released.
                    postLoading(callback, false);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * ApiClient invokes these on the main thread: one outcome method per call, then onLoading.
     */
    public interface ApiCallback<RESP extends ApiResponse> {

        void onSuccess(RESP response);

        void onError(int errorCode, String errorMessage);

        void onException(Exception e);

        void onLoading(boolean isLoading);

        void onServerError(int responseCode, String responseMessage);

        void onNoNetwork();
    }
}
