/*
 * Shows one purchase's details and tickets and drives its payment. onCreate reads the purchase id
 * extra and loads the purchase through the purchase storage. bindPurchase fills in prices, dates,
 * pickup terms and the ticket list, and hides the payment parts once the purchase is paid. Paying
 * asks the API for a payment authorization and opens PaymentActivity on its redirect URL with
 * request code 1. On RESULT_OK the purchase is reloaded, a purchase analytics event is logged and
 * RESULT_OK is passed on to this activity's caller. The purchase field stays null until the first
 * load succeeds, and most methods read it.
 */
package sk.oblerex.ticket.ui.purchase;

import app.ui.BaseActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.AnalyticsTextUtils;
import app.util.PriceFormatter;
import app.util.PurchaseUtils;

import api.ToastApiCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import api.ApiClient;
import adapter.TicketListAdapter;
import response.PaymentAuthResponse;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.api.request.PaymentAuthReq;
import sk.oblerex.ticket.api.request.PurchasePaymentReq;
import sk.oblerex.ticket.common.utils.DateUtils;
import sk.oblerex.ticket.ui.ticket.TicketDetailActivity;
import sk.oblerex.ticket.utils.PurchaseStorage;

import app.ticket.Performance;
import app.ticket.Purchase;
import app.ticket.Ticket;

public class PurchaseDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Runs after a successful load, once the purchase has been bound.
     */
    interface Callback {
        void onDone();
    }

    /**
     * Read from the intent in onCreate, where zero is rejected.
     */
    private long purchaseId;

    /**
     * Null until the first download succeeds; startPayment, the analytics helpers and onItemClick
     * all read it.
     */
    private Purchase purchase;

    private TicketListAdapter ticketsAdapter;

    private View paymentInfoView;
    private View termsView;
    private View datesView;
    private View extraTicketsGroup;

    private TextView expiresText;
    private TextView createdText;
    private TextView priceText;
    private TextView ticketsCountText;
    private TextView paidWithCashText;
    private TextView extraTicketsTitleText;
    private TextView extraTicketsPriceText;
    private TextView toPayText;
    private TextView termsText;

    private Button payButton;

    /**
     * Builds one analytics item per ticket. The name joins the event title and performance info,
     * truncated by AnalyticsTextUtils to 100.
     */
    private static Bundle createItemBundle(final Ticket ticket) {
        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, AnalyticsTextUtils.truncate(ticket.getEventTitle() + " - " + ticket.getPerformance().getInfo(), 100));
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Ticket");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ticket-" + ticket.getId());
        return bundle;
    }

    private static Bundle[] createBundleArray(final int size) {
        return new Bundle[size];
    }

    /**
     * Handlers for the debug-only choice offered in onBtnPayClick.
     */
    private void onTestPayChosen(final DialogInterface dialog, final int which) {
        purchaseTestTickets();
    }

    private void onCardPayChosen(final DialogInterface dialog, final int which) {
        startPayment();
    }

    /**
     * Runs after the first load. Example: if the intent was stamped at 10000 ms and onCreate ran
     * at 11500 ms, the 1500 ms gap is under 3000, so payment starts at once. Without the extra the
     * stamp is 0 and the gap is far too large. A saved state means the activity was recreated, and
     * then payment is never started again.
     */
    private void checkOpenTimestamp(final Bundle savedInstanceState, final long timestamp) {
        // Start the payment right away when the activity was opened only a moment ago
        long openTimestamp = getIntent()
                .getLongExtra("sk.oblerex.ticket.PurchaseDetailActivity.EXTRA_PURCHASE_OPEN_TIMESTAMP", 0L);
        if ((savedInstanceState == null) && ((timestamp - openTimestamp) < 3000L)) {
            startPayment();
        }
    }

    /**
     * A ticket counts toward the total only when it is not an extra ticket and its status is not
     * "returned".
     */
    private static boolean isUnpaidTicket(final Ticket ticket) {
        return !(ticket.getPerformance().getMiscFields() != null && ticket.getPerformance().getMiscFields().isExtraTicket())
                && !"returned".equals(ticket.getStatus());
    }

    /**
     * This helper and the next test the same flag; one feeds the extra-ticket price sum and the
     * other the extra-ticket title.
     */
    private static boolean isExtraTicket(final Ticket ticket) {
        return ticket.getPerformance().getMiscFields() != null && ticket.getPerformance().getMiscFields().isExtraTicket();
    }

    private static boolean hasExtraTicketInfo(final Ticket ticket) {
        return ticket.getPerformance().getMiscFields() != null && ticket.getPerformance().getMiscFields().isExtraTicket();
    }

    private void logBeginCheckout() {
        logAnalyticsEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT);
    }

    private void logPurchase() {
        logAnalyticsEvent(FirebaseAnalytics.Event.PURCHASE);
    }

    /**
     * Requires a loaded purchase with a ticket list. Sends the purchase's total ticket money in
     * EUR, with one item bundle per ticket.
     */
    private void logAnalyticsEvent(final String event) {
        final Bundle[] bundles = purchase.getTickets()
                .stream().map(ticket -> createItemBundle(ticket)).toArray(size -> createBundleArray(size));
        final Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, purchase.getTicketsMoney());
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "EUR");
        bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, bundles);
        FirebaseAnalytics.getInstance(this).logEvent(event, bundle);
    }

    private void startPayment() {
        final ApiClient apiClient = new ApiClient(this);
        // The API returns a redirect URL for the payment gateway. PaymentActivity is opened on it
        // with request code 1, which onActivityResult handles.
        apiClient.execute(new PaymentAuthReq(purchase.getId()), new ToastApiCallback<PaymentAuthResponse>(this) {
            @Override
            public void onError(final int status, final String errorText) {
                // Status 5 gets its own snackbar; every other error falls back to
                // ToastApiCallback's handling.
                if (status == 5) {
                    Snackbar.make(payButton, R.string.cart_purchase_not_found, Snackbar.LENGTH_LONG).show();
                } else {
                    super.onError(status, errorText);
                }
            }

            @Override
            public void onSuccess(final PaymentAuthResponse data) {
                final Intent intent = new Intent(PurchaseDetailActivity.this, PaymentActivity.class);
                intent.putExtra("sk.oblerex.ticket.ui.purchase.EXTRA_REDIRECT_URL", data.getRedirectUrl());
                startActivityForResult(intent, 1);
                // Begin-checkout is logged only once the gateway URL has been received.
                logBeginCheckout();
            }
        });
    }

    /**
     * Debug path: pays the full ticket money straight through the API without the gateway, then
     * reloads as if a card payment had succeeded.
     */
    private void purchaseTestTickets() {
        logBeginCheckout();
        showProgress();
        PurchasePaymentReq request = new PurchasePaymentReq(purchaseId, purchase.getTicketsMoney());
        new ApiClient(this).execute(request, new ToastApiCallback<Purchase>(this) {
            @Override
            public void onLoading(boolean isProgressed) {
                super.onLoading(isProgressed);
                hideProgress();
            }

            @Override
            public void onSuccess(Purchase purchase) {
                hideProgress();
                // Passing true makes the reload log the purchase event.
                loadPurchase(true, null);

                setResult(RESULT_OK);
            }
        });
    }

    /**
     * Downloads the purchase by purchaseId, then stores and binds it. When purchaseDone is true it
     * also logs the purchase event, and the callback runs last. On failure only a snackbar is
     * shown, and purchase keeps its previous value.
     */
    private void loadPurchase(final boolean purchaseDone, final Callback callback) {
        showProgress();
        App.from(this).getPurchaseStorage().downloadPurchase(purchaseId, new PurchaseStorage.ResultCallback<Purchase>() {
            @Override
            public void onSuccess(Purchase data) {
                purchase = data;
                bindPurchase(data);
                hideProgress();

                if (purchaseDone) {
                    logPurchase();
                }

                if (callback != null) {
                    callback.onDone();
                }
            }

            @Override
            public void onFailure() {
                hideProgress();
                Snackbar.make(payButton, R.string.general_error_load, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    private void bindPurchase(Purchase purchase) {
        setTitle(getString(R.string.fm_purchase_no_short, purchase.getId()));

        expiresText.setText(purchase.getExpiredDate() == null ? null : DateUtils.formatSqlAsDateTime(purchase.getExpiredDate()));
        createdText.setText(purchase.getCreated() == null ? null : DateUtils.formatSqlAsDateTime(purchase.getCreated()));
        priceText.setText(PriceFormatter.formatPrice(purchase.getTicketsMoney()));
        paidWithCashText.setText(PriceFormatter.formatPrice(purchase.getTransactionMoney()));
        // The amount due never goes below zero: ticket money 30 and transaction money 45 show 0,
        // while 30 and 10 show 20.
        toPayText.setText(PriceFormatter.formatPrice(Math.max(0, purchase.getTicketsMoney() - purchase.getTransactionMoney())));
        // Extra tickets and returned tickets are left out of this count.
        ticketsCountText.setText(String.valueOf(purchase.getTickets().stream().filter(ticket -> isUnpaidTicket(ticket)).count()));
        if (purchase.getExpiredDate() != null) {
            // An expiry more than one hour (3600000 ms) from now shows the enough-time pickup
            // text; an expiry within the hour shows the not-enough-time text.
            long expiredThreshold = System.currentTimeMillis() + 3600000L;
            if (DateUtils.parseSql(purchase.getExpiredDate()).after(new Date(expiredThreshold))) {
                termsText.setText(getString(R.string.purchase_ticketPickupInfoEnoughTime, DateUtils.formatSqlAsDateTime(purchase.getExpiredDate())));
            } else {
                termsText.setText(getString(R.string.purchase_ticketPickupInfoNotEnoughTime, DateUtils.formatSqlAsDateTime(purchase.getExpiredDate())));
            }
        } else {
            termsText.setText(null);
        }

        // Sums the VAT-inclusive prices of the extra tickets; below, the first extra-ticket
        // performance supplies the section title.
        final double price = purchase.getTickets().stream()
                .filter(ticket -> isExtraTicket(ticket))
                .mapToDouble(ticket -> ticket.getPriceWithVat()).sum();
        final Performance performance = purchase.getTickets().stream()
                .filter(ticket -> hasExtraTicketInfo(ticket))
                .map(Ticket::getPerformance)
                .findFirst().orElse(null);
        extraTicketsTitleText.setText(performance != null ? performance.getInfo() : null);
        extraTicketsPriceText.setText(PriceFormatter.formatPrice(price));
        // The extra-ticket section shows only when such a performance exists and the sum is above
        // zero.
        extraTicketsGroup.setVisibility((performance == null || price <= 0) ? View.GONE : View.VISIBLE);
        // A paid purchase hides everything about paying, and the ticket adapter also receives the
        // paid flag.
        payButton.setVisibility(purchase.isPaid() ? View.GONE : View.VISIBLE);
        termsView.setVisibility(purchase.isPaid() ? View.GONE : View.VISIBLE);
        datesView.setVisibility(purchase.isPaid() ? View.GONE : View.VISIBLE);

        paymentInfoView.setVisibility(purchase.isPaid() ? View.GONE : View.VISIBLE);
        ticketsAdapter.setTickets(purchase.getTicketsToShow(), purchase.isPaid());
        ticketsAdapter.notifyDataSetChanged();
    }

    /**
     * Returns 0 when the id is absent, so the ticket screen then opens at the first entry.
     */
    private int indexOfId(long[] ids, long id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Builds the ids the ticket detail screen can page through, in list order.
     */
    private long[] collectTicketIds() {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < ticketsAdapter.getCount(); ++i) {
            Ticket ticket = ticketsAdapter.getItem(i);
            // Extra tickets and tickets that are not purchased are left out
            if ((ticket.getPerformance().getMiscFields() != null && ticket.getPerformance().getMiscFields().isExtraTicket())
                    || !PurchaseUtils.isPurchased(ticket)) {
                continue;
            }

            ids.add(ticket.getId());
        }

        long[] out = new long[ids.size()];
        for (int i = 0; i < ids.size(); ++i) {
            out[i] = ids.get(i);
        }
        return out;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the payment started in startPayment.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The result is passed on so the purchase list reloads, and this reload logs the
                // purchase.
                setResult(RESULT_OK);
                loadPurchase(true, null);
                Snackbar.make(paymentInfoView, R.string.cart_purchase_success, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(payButton, R.string.cart_payment_canceled, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    public void onBtnPayClick(final View view) {
        // Debug builds can choose between a test payment and the card gateway.
        if (App.DEBUG) {
            new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                    .setTitle(R.string.test_pay_choose_type)
                    .setPositiveButton(R.string.test_pay_test, (dialog, which) -> onTestPayChosen(dialog, which))
                    .setNegativeButton(R.string.test_pay_card, (dialog, which) -> onCardPayChosen(dialog, which))
                    .show();
        } else {
            startPayment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_detail);

        paymentInfoView = findViewById(R.id.view_paymentInfo);
        termsView = findViewById(R.id.view_terms);
        datesView = findViewById(R.id.view_dates);
        extraTicketsGroup = findViewById(R.id.group_extraTickets);

        expiresText = findViewById(R.id.textView_expires);
        createdText = findViewById(R.id.textView_created);
        priceText = findViewById(R.id.textView_purchasePrice);
        ticketsCountText = findViewById(R.id.textView_ticketsCount);
        paidWithCashText = findViewById(R.id.textView_paidWithCash);
        extraTicketsTitleText = findViewById(R.id.textView_extraTicketsTitle);
        extraTicketsPriceText = findViewById(R.id.textView_extraTicketsPrice);

        toPayText = findViewById(R.id.textView_toPay);
        termsText = findViewById(R.id.textView_terms);

        payButton = findViewById(R.id.purchase_detail_pay);
        final ListView listView = findViewById(R.id.listView_tickets);
        listView.setAdapter(ticketsAdapter = new TicketListAdapter());
        listView.setOnItemClickListener(this);

        // 0 is the default when the extra is missing, so a missing id fails at once.
        purchaseId = getIntent().getLongExtra("sk.oblerex.ticket.PurchaseDetailActivity.EXTRA_PURCHASE_ID", 0L);
        if (purchaseId == 0) {
            throw new IllegalArgumentException("No purchase ID data defined in PurchaseDetailActivity extras.");
        }

        // Taken before loading, so the 3000 ms window in checkOpenTimestamp counts from creation,
        // not from when the load finishes.
        final long timestamp = System.currentTimeMillis();
        loadPurchase(false, () -> checkOpenTimestamp(savedInstanceState, timestamp));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final Ticket ticket = ticketsAdapter.getItem(i);

        // Only purchased tickets of a paid purchase open anything; clicks on other rows do
        // nothing.
        if (purchase.isPaid() && PurchaseUtils.isPurchased(ticket)) {
            // The clicked ticket's position in this filtered list is passed along; an id that is
            // not in the list falls back to position 0.
            long[] listIds = collectTicketIds();

            startActivity(
                    new Intent(PurchaseDetailActivity.this, TicketDetailActivity.class)
                            .putExtra("sk.oblerex.ticket.EXTRA_TICKET_IDS", listIds)
                            .putExtra("sk.oblerex.ticket.EXTRA_REQUESTED_POSITION", indexOfId(listIds, ticket.getId()))
            );
        }
    }
}
