/*
 * Follows a signed-in user through the purchase screens: the list and its order, the detail with
 * its pay button and the round trip through the payment web view, the ticket pages with QR code,
 * sharing and map, the hot-tickets badge on the home screen, and offline reading of saved data.
 * setUp signs in before each test, because the screens load that user's purchases. Opening a
 * detail saves the purchase as <id>.json in the files directory. The badge test and the offline
 * test rely on those files. Server changes such as markPaid must come before the activity build
 * that is meant to see them.
 */
package sk.oblerex.ticket.ui.purchase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ticket.Purchase;
import sk.oblerex.ticket.ui.MainActivity;
import sk.oblerex.ticket.ui.performance.MapActivity;
import sk.oblerex.ticket.ui.ticket.TicketDetailActivity;
import sk.oblerex.ticket.utils.PurchaseStorage;
import sk.ticketmedia.app.android.R;
import stubs.server.ShopTestSupport;

/**
 * The purchase jobs through the app's screens against the shop server stand-in. User 1 holds the
 * unpaid purchases 501 (tickets 57, 58), 502 (59-61, the newest) and 503 (62); a test makes one
 * paid by its own call on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest extends ShopTestSupport {
    /**
     * This key is used by every detail intent built here, and the list's started intent is read
     * back with it.
     */
    private static final String EXTRA_ID = "sk.oblerex.ticket.PurchaseDetailActivity.EXTRA_PURCHASE_ID";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Sign-in comes before any screen is built, since every screen here asks for the user's
        // purchases.
        signIn();
    }

    @Test
    public void purchasesListUnpaidFirstThenNewestAndRowsFillIn() throws Exception {
        // Marking 502 paid before the build puts it behind the unpaid purchases.
        server.markPaid(502);
        PurchasesActivity activity = Robolectric.buildActivity(PurchasesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.purchases_listView);
        // Waiting for a row text as well as the count ensures the rows have their performance
        // details filled in.
        await(() -> list.getAdapter().getCount() == 3 && showsPart(list, "Hamlet - 2027-03-06"));

        long[] order = new long[3];
        for (int i = 0; i < 3; i++) {
            order[i] = ((Purchase) list.getAdapter().getItem(i)).getId();
        }
        // Unpaid purchases come first, 503 ahead of 501. The paid 502 comes last even though it is
        // the newest.
        assertArrayEquals(new long[]{503, 501, 502}, order);
        View first = list.getChildAt(0);
        assertEquals("Purchase no. 503", text(first, R.id.purchase_purchaseId));
        assertEquals("Not paid", text(first, R.id.purchase_status));
        assertEquals("1 ticket, €25.00", text(first, R.id.purchase_ticketsCount));
        // Each row's progress becomes INVISIBLE, not GONE, once that row's details arrive, and the
        // check asks for exactly INVISIBLE.
        await(() -> first.findViewById(R.id.purchase_progress).getVisibility() == View.INVISIBLE);
        assertEquals("Paid", text(list.getChildAt(2), R.id.purchase_status));

        // A tap opens the detail of that purchase.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(501L, shadowOf(activity).getNextStartedActivity().getLongExtra(EXTRA_ID, 0));
    }

    @Test
    public void detailShowsPurchaseAndPaymentEndsUnpaidAtTheGateway() throws Exception {
        PurchaseDetailActivity detail = openDetail(502, 0);
        assertEquals("Purchase no. 502", detail.getTitle().toString());
        assertEquals("3", text(detail, R.id.textView_ticketsCount));
        assertEquals("€75.00", text(detail, R.id.textView_purchasePrice));
        assertEquals("€75.00", text(detail, R.id.textView_toPay));
        assertEquals(3, ((ListView) detail.findViewById(R.id.listView_tickets)).getAdapter().getCount());
        assertTrue(text(detail, R.id.textView_terms).startsWith("Pay for the reserved tickets by"));
        // Opening the detail saved the purchase file that the offline test reads later.
        assertTrue(new File(context.getFilesDir(), "502.json").exists());
        // Opened from the list (no timestamp), the payment waits for the button.
        assertNull(shadowOf(detail).getNextStartedActivity());

        detail.findViewById(R.id.purchase_detail_pay).performClick();
        // The pay click reaches the gateway only after an asynchronous step. Peeking leaves the
        // intent queued for the read that follows.
        await(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toGateway = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), toGateway.intent.getComponent().getClassName());

        // The gateway page answers unpaid and sends the web view back to the shop.
        String url = toGateway.intent.getStringExtra("sk.oblerex.ticket.ui.purchase.EXTRA_REDIRECT_URL");
        String page;
        // The gateway page is fetched directly to pull out the address after url= that leads back
        // to the shop.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher back = Pattern.compile("url=([^\"]+)\"").matcher(page);
        assertTrue(back.find());
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, toGateway.intent).setup().get();
        WebView web = payment.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The payment web view must not use its cache.
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
        // Returning true stops the web view from loading the shop address. The activity finishes
        // instead, with RESULT_CANCELED because the gateway answered unpaid.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back.group(1)));
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());

        // The result is handed to the detail by hand, because Robolectric does not carry results
        // from one activity to another.
        shadowOf(detail).receiveResult(toGateway.intent, shadowOf(payment).getResultCode(), null);
        await(() -> showsPart(detail.getWindow().getDecorView(), "The payment was canceled."));
        // After the cancel, the server still holds the purchase as reserved.
        assertEquals("reserved", server.find("purchases", 502).get("status").getAsString());

        // Opened from the cart a moment ago, the detail starts the payment by itself.
        PurchaseDetailActivity fromCart = openDetail(503, System.currentTimeMillis());
        // Peeking leaves the intent in the queue, so getNextStartedActivity below still returns
        // it.
        await(() -> shadowOf(fromCart).peekNextStartedActivityForResult() != null);
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(fromCart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paymentResultDuringTheFirstLoadLeavesNoProgressShowing() {
        Intent intent = new Intent(context, PurchaseDetailActivity.class).putExtra(EXTRA_ID, 502L);
        // Only create runs, so the first load is still under way when the result arrives.
        PurchaseDetailActivity detail = Robolectric.buildActivity(PurchaseDetailActivity.class, intent).create().get();
        // A paid result comes in while the first load still runs: its load shows a second progress.
        detail.onActivityResult(1, Activity.RESULT_OK, null);
        await(() -> ((ListView) detail.findViewById(R.id.listView_tickets)).getAdapter().getCount() > 0);
        // Every dialog ever shown must be closed, so a progress dialog left open by either load
        // fails the test.
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void paidPurchaseTicketPagesShowTicketWithQrShareAndMap() throws Exception {
        server.markPaid(502);
        PurchaseDetailActivity detail = openDetail(502, 0);
        // A paid purchase has nothing to pay, so its pay button is gone.
        assertEquals(View.GONE, detail.findViewById(R.id.purchase_detail_pay).getVisibility());
        ListView ticketList = detail.findViewById(R.id.listView_tickets);
        // Clicking row 1 passes all three ticket ids, with the clicked ticket as the current page;
        // hence the subtitle 2 / 3.
        ticketList.performItemClick(ticketList.getChildAt(1), 1, 1);
        Intent toTickets = shadowOf(detail).getNextStartedActivity();
        assertArrayEquals(new long[]{59, 60, 61}, toTickets.getLongArrayExtra("sk.oblerex.ticket.EXTRA_TICKET_IDS"));

        TicketDetailActivity tickets = Robolectric.buildActivity(TicketDetailActivity.class, toTickets).setup().get();
        assertEquals("2 / 3", tickets.getSupportActionBar().getSubtitle().toString());
        // A screenBrightness of 1 is the window's maximum.
        assertEquals(1f, tickets.getWindow().getAttributes().screenBrightness, 0f);
        // Pages are found by their ticket id argument rather than by pager position.
        Fragment page = ticketPage(tickets, 60);
        View view = page.getView();
        await(() -> showsPart(view, "Ticket no. 60"));
        assertTrue(text(view, R.id.textView_performanceVenue).startsWith("Old Town Theatre, "));
        assertEquals("Hamlet - 2027-03-06\nOld Town Theatre", text(view, R.id.textView_performanceInfo));
        assertEquals("€25.00", text(view, R.id.textView_ticketPrice));
        assertEquals("Parterre", text(view, R.id.textView_ticketSeat));
        assertEquals("Main entrance", text(view, R.id.textView_gate));
        assertEquals(View.GONE, view.findViewById(R.id.group_stair).getVisibility());
        ImageView qr = view.findViewById(R.id.imageView_qrCode);
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);

        // The fragment's menu handler is called directly with a fake item, without going through a
        // toolbar.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        await(() -> shadowOf(tickets).peekNextStartedActivity() != null);
        // The started intent is a chooser, and the actual send intent is its EXTRA_INTENT.
        Intent share = shadowOf(tickets).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("content://sk.ticketmedia.app.android.fileprovider/images/image.png"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared picture is written to images/image.png in the cache directory, which the
        // provider URI above points at.
        assertTrue(new File(context.getCacheDir(), "images/image.png").length() > 0);

        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_location));
        Intent map = shadowOf(tickets).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getStringExtra("sk.oblerex.ticket.MapActivity.EXTRA_VENUE").contains("Old Town Theatre"));
    }

    @Test
    public void hotTicketsBadgeCountsPaidTicketsStartingSoon() throws Exception {
        // Server dates are GMT strings, so the formatter is pinned to GMT, with a US locale for
        // plain digits.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis();
        // 7,200,000 ms is two hours and 18,000,000 ms is five, so performance 105 runs from two
        // hours after now until five hours after.
        server.get("performances", 105).addProperty("dateFrom", gmt.format(new Date(now + 7_200_000L)));
        server.get("performances", 105).addProperty("dateTo", gmt.format(new Date(now + 18_000_000L)));
        // Purchase 501 holds tickets 57 and 58.
        server.markPaid(501);
        // Both purchases are downloaded; only the paid one's tickets count.
        openDetail(501, 0);
        openDetail(502, 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View hot = main.findViewById(R.id.hotTickets);
        // The badge counts from saved purchases, so both details were opened first. 2 is the count
        // of 501's tickets.
        assertEquals("2", text(hot, R.id.textView_badge));
        hot.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TicketDetailActivity.class.getName(), intent.getComponent().getClassName());
        long[] ids = intent.getLongArrayExtra("sk.oblerex.ticket.EXTRA_TICKET_IDS");
        // Sorting makes the check independent of the order in which hot tickets are listed.
        java.util.Arrays.sort(ids);
        assertArrayEquals(new long[]{57, 58}, ids);
    }

    @Test
    public void offlineTheSavedListAndPurchasesAreShown() throws Exception {
        PurchasesActivity online = Robolectric.buildActivity(PurchasesActivity.class).setup().get();
        ListView onlineList = online.findViewById(R.id.purchases_listView);
        await(() -> onlineList.getAdapter().getCount() == 3 && new File(context.getFilesDir(), "501.json").exists()
                && new File(context.getFilesDir(), "502.json").exists() && new File(context.getFilesDir(), "503.json").exists());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a null active network and a stopped server are needed to force the offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
        server.stop();
        PurchasesActivity offline = Robolectric.buildActivity(PurchasesActivity.class).setup().get();
        ListView list = offline.findViewById(R.id.purchases_listView);
        await(() -> list.getAdapter().getCount() == 3 && showsPart(list, "Hamlet - 2027-03-06"));

        // A fresh storage reads the saved files: the list, each saved purchase, nothing else.
        PurchaseStorage storage = new PurchaseStorage(context);
        List<Object> results = new ArrayList<>();
        storage.fetchPurchases(recorder(results));
        storage.downloadPurchase(502, recorder(results));
        storage.downloadPurchase(999, recorder(results));
        // The indexed checks below assume the three callbacks arrive in the order of the calls.
        await(() -> results.size() == 3);
        assertEquals(3, ((List<?>) results.get(0)).size());
        assertEquals(3, ((Purchase) results.get(1)).getTickets().size());
        // Purchase 999 was never saved, so offline its download can only fail.
        assertEquals("failure", results.get(2));
    }

    /**
     * Successes are stored as their result and failures as the string failure, all in one list, so
     * the order of outcomes can be checked.
     */
    private static <T> PurchaseStorage.ResultCallback<T> recorder(List<Object> results) {
        return new PurchaseStorage.ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                results.add(result);
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        };
    }

    /**
     * The open timestamp decides whether the detail starts payment by itself. The wait for a
     * filled ticket list means callers get a loaded screen.
     */
    private PurchaseDetailActivity openDetail(long id, long openTimestamp) {
        Intent intent = new Intent(context, PurchaseDetailActivity.class).putExtra(EXTRA_ID, id)
                .putExtra("sk.oblerex.ticket.PurchaseDetailActivity.EXTRA_PURCHASE_OPEN_TIMESTAMP", openTimestamp);
        PurchaseDetailActivity detail = Robolectric.buildActivity(PurchaseDetailActivity.class, intent).setup().get();
        await(() -> ((ListView) detail.findViewById(R.id.listView_tickets)).getAdapter().getCount() > 0);
        return detail;
    }

    private static Fragment ticketPage(TicketDetailActivity activity, long ticketId) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getLong("sk.oblerex.ticket.ui.ticket.TicketFragment.ARG_TICKET_ID") == ticketId) {
                return f;
            }
        }
        // A missing page fails with the ticket id in the message, instead of returning null.
        throw new AssertionError("no page for ticket " + ticketId);
    }

    /** True when a shown TextView below the view holds this text (or more). */
    private static boolean showsPart(View view, String text) {
        // Containment rather than equality, so a longer text that includes this one also matches.
        return anyText(view, true, t -> t.getText().toString().contains(text));
    }
}
