/*
 * Drives the real ApiClient against a local ShopServer that has two extra routes, and checks for
 * each outcome which callback fires and that onLoading(false) comes last. Each request goes
 * through send, which uses a fresh ApiClient and a Recorder. The Recorder logs every callback as a
 * short string, so a whole exchange is compared as one list such as "[server:404, loading:false]".
 * The failure callbacks also pass on to ToastApiCallback, and the tests then read its toasts.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import request.ApiRequest;
import response.ApiResponse;
import response.EventGroupListResponse;
import sk.oblerex.ticket.api.request.EventListReq;
import sk.ticketmedia.app.android.R;
import stubs.server.ShopServer;
import stubs.server.ShopTestSupport;

/**
 * The app's client against the shop server stand-in: each outcome reaches its callback and is
 * followed by onLoading.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest extends ShopTestSupport {

    private Context context;

    /**
     * Replaces the inherited server setup so the two test routes are registered before start. The
     * context is read afterwards for strings and system services.
     */
    @Before
    @Override
    public void startServer() throws IOException {
        server = new ShopServer();
        // Answers with the caller's email; requireUser is what makes an unsigned call fail with an
        // API error instead of an answer.
        server.route("POST", "test/me", call -> {
            JsonObject user = call.requireUser();
            JsonObject answer = new JsonObject();
            answer.add("email", user.get("email"));
            return answer;
        });
        server.route("POST", "test/busy", call -> {
            // Always answers HTTP 503, so the client's non-200 path can be reached on purpose.
            throw new ShopServer.HttpError(503, "busy");
        });
        start(server);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void apiErrorCodeReachesOnErrorAndTokenSignsIn() {
        Recorder<Me> anonymous = send(new MeReq());
        // A missing token ends in onError with code 8 rather than in onServerError, because
        // non-200 statuses are the ones that go to onServerError.
        assertEquals("[error:8, loading:false]", anonymous.events.toString());

        // signIn comes from ShopTestSupport. After it the same request is answered, and the email
        // is parsed into Me.
        signIn();
        Recorder<Me> signedIn = send(new MeReq());
        assertEquals("[success, loading:false]", signedIn.events.toString());
        assertEquals("jane@example.com", signedIn.response.email);
    }

    @Test
    public void non200ReachesOnServerError() {
        Recorder<ApiResponse> missing = send(new PathReq("no/such/path"));
        // An unknown path gets 404 from the server and is routed like any other non-200 status.
        assertEquals("[server:404, loading:false]", missing.events.toString());

        Recorder<ApiResponse> busy = send(new PathReq("test/busy"));
        assertEquals("[server:503, loading:false]", busy.events.toString());
        // The toast comes from ToastApiCallback.onServerError, reached through the Recorder's
        // super call.
        assertEquals(context.getString(R.string.error_server_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineReachesOnNoNetworkWithNothingSent() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the client reports onNoNetwork, and the empty request log shows
        // that no connection was made.
        shadowOf(cm).setActiveNetworkInfo(null);

        Recorder<EventGroupListResponse> offline = send(new EventListReq(0));
        assertEquals("[noNetwork, loading:false]", offline.events.toString());
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getRequestLog().isEmpty());
    }

    /** Sends through a new client and runs the main looper until onLoading arrives. */
    private <T extends ApiResponse> Recorder<T> send(ApiRequest<T> request) {
        Recorder<T> recorder = new Recorder<>(context);
        new ApiClient(context).execute(request, recorder);
        // done is polled as the wait condition, so send returns only after the closing onLoading.
        waitFor(recorder::done);
        return recorder;
    }

    /**
     * onSuccess and onLoading do not call super, so only the failure callbacks produce toasts.
     */
    private static class Recorder<T extends ApiResponse> extends ToastApiCallback<T> {
        final List<String> events = new ArrayList<>();
        T response;

        Recorder(Context context) {
            super(context);
        }

        boolean done() {
            // The expected lists contain no loading:true, so a trailing loading entry shows that
            // the outcome and the closing onLoading(false) have both arrived.
            return !events.isEmpty() && events.get(events.size() - 1).startsWith("loading");
        }

        @Override
        public void onSuccess(T response) {
            this.response = response;
            events.add("success");
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            events.add("error:" + errorCode);
            super.onError(errorCode, errorMessage);
        }

        @Override
        public void onException(Exception e) {
            events.add("exception:" + e);
            super.onException(e);
        }

        @Override
        public void onLoading(boolean isLoading) {
            events.add("loading:" + isLoading);
        }

        @Override
        public void onServerError(int responseCode, String responseMessage) {
            events.add("server:" + responseCode);
            super.onServerError(responseCode, responseMessage);
        }

        @Override
        public void onNoNetwork() {
            events.add("noNetwork");
            super.onNoNetwork();
        }
    }

    /** The signed-in user's email, from the test route "test/me". */
    public static class Me extends ApiResponse {
        /**
         * Filled from the "email" member that the test/me route returns.
         */
        String email;
    }

    private static class MeReq extends ApiRequest<Me> {
        MeReq() {
            super("POST", "test/me", Me.class);
        }
    }

    private static class PathReq extends ApiRequest<ApiResponse> {
        PathReq(String path) {
            // Sends a POST with no fields of its own to any path; the tests use it for the unknown
            // and busy routes.
            super("POST", path, ApiResponse.class);
        }
    }
}
