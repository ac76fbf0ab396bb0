/*
 * Drives CartActivity end to end under Robolectric against the server from ShopTestSupport.
 * reserveSeats and reservePlaces reserve tickets through the app's own ApiClient. intoCart
 * attaches each ticket's performance and section and pushes it into the app's cart cache, which
 * must happen before openCart so the new screen lists it. Each test then acts on the screen
 * through row buttons, dialogs, onOrderButton and onClearButton. It checks both what the user sees
 * (snackbars, dialog text, started intents) and what the server stored, read back with server.find
 * and server.get.
 */
package sk.oblerex.ticket.ui.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.oblerex.ticket.ui.cart.CartTestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.ApiClient;
import api.ToastApiCallback;
import app.ticket.Performance;
import app.ticket.Section;
import app.ticket.Ticket;
import app.util.PriceFormatter;
import request.ApiRequest;
import response.ApiResponse;
import response.ReserveResponse;
import sk.oblerex.ticket.api.request.PerformanceDetailReq;
import sk.oblerex.ticket.api.request.TicketReserveCancelReq;
import sk.oblerex.ticket.api.request.TicketReserveReq;
import sk.oblerex.ticket.ui.account.LoginActivity;
import sk.oblerex.ticket.ui.purchase.PurchaseDetailActivity;
import sk.ticketmedia.app.android.R;
import stubs.server.ShopTestSupport;

/** The cart's jobs through its screens against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CartFlowTest extends ShopTestSupport {

    @Test
    public void cartListsReservedTicketsAndCancelsThem() throws Exception {
        // Seat tickets 1 and 2 of performance 101 plus one place of free section 13 give the three
        // rows asserted below.
        reserveSeats(101, 1, 2);
        reservePlaces(101, 13, 1);
        CartActivity cart = openCart();
        assertEquals(3, ((RecyclerView) cart.findViewById(R.id.recyclerView_tickets)).getAdapter().getItemCount());
        assertEquals("3 tickets in the cart", text(cart, R.id.textView_cartItemsCount));
        assertEquals("Price: " + PriceFormatter.formatPrice(100.0), text(cart, R.id.textView_cartItemsPrice));
        // The subtitle counts down the reservation time, and the pattern accepts 14 or 15 minutes
        // because some time passes between reserving and opening the screen.
        assertTrue(cart.getSupportActionBar().getSubtitle().toString().matches("Reserved for 1[45]:\\d\\d"));
        View row = row(cart, 0);
        assertEquals("Rock Night - 2027-07-10", text(row, R.id.textView_performanceInfo));
        assertEquals("City Arena", text(row, R.id.textView_venueName));
        assertEquals("Stalls, Row A, seat A1", text(row, R.id.textView_seat));
        assertEquals(PriceFormatter.formatPrice(40.0), text(row, R.id.textView_price));

        // Removing the first row cancels its reservation on the server: ticket 1 turns available
        // again and the cache drops from three to two.
        click(row, R.id.button_remove);
        awaitSnackbar(cart.getWindow().getDecorView(), app().getString(R.string.cart_success_remove));
        assertEquals(2, cache().size());
        assertEquals("available", server.find("tickets", 1).get("status").getAsString());

        // A reservation the server no longer holds cannot be cancelled: the ticket stays.
        Ticket second = cache().get(0);
        // Cancelling with the request directly makes the server forget the reservation while the
        // cache still holds the ticket, so the row's remove button then fails.
        call(new TicketReserveCancelReq(second.getId(), second.getReservationCode()));
        click(row(cart, 0), R.id.button_remove);
        awaitSnackbar(cart.getWindow().getDecorView(), app().getString(R.string.cart_unable_remove));
        assertEquals(2, cache().size());

        // The stale ticket is dropped by hand so that clearing below works only on reservations
        // the server still holds; seat 3 is added to the tail of the cache.
        cache().remove(second);
        reserveSeats(101, 3);
        // The ticket at the head of the cache at this point is the free-section place reserved
        // above, since ticket 2 was just removed.
        long freeTicket = cache().get(0).getId();
        // onClearButton cancels every cached reservation; waitFor polls until the cache is empty
        // before the snackbar and empty-cart view are checked.
        cart.onClearButton(null);
        assertTrue(waitFor(() -> cache().isEmpty()));
        awaitSnackbar(cart.getWindow().getDecorView(), app().getString(R.string.cart_all_success_remove));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.textView_empty_cart).getVisibility());
        assertEquals("available", server.find("tickets", 3).get("status").getAsString());
        // After cancelling, the seat goes back to available while the place ticket's record is
        // gone from the server altogether.
        assertNull(server.find("tickets", freeTicket));
    }

    @Test
    public void voucherDiscountAsksTheServerForTheCode() throws Exception {
        reservePlaces(101, 13, 2);
        CartActivity cart = openCart();
        Ticket first = cache().get(0);
        // The discount button opens a list dialog: entry 0 is "no discount" and entry 1 is the
        // voucher discount, which opens the code dialog.
        click(row(cart, 0), R.id.button_discount);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, choices.getCount());
        assertEquals(app().getString(R.string.cart_discountNone), choices.getAdapter().getItem(0));
        chooseItem(1);
        // Refused codes leave the dialog open with a snackbar, so the next code is typed into the
        // same dialog.
        enterVoucher("SPENT5", R.string.voucher_already_used);
        enterVoucher("NOPE", R.string.voucher_cant_validate);
        enterVoucher("SUMMER5", 0);
        assertEquals("SUMMER5", first.getVoucher().getCode());
        // The discounted price of 15.0 is what the voucher brings, and it is shown in the row as
        // well.
        assertEquals(15.0, first.getDiscountedPrice(), 0.001);
        assertEquals(PriceFormatter.formatPrice(15.0), text(row(cart, 0), R.id.textView_price));

        // The same code on another ticket of the performance is refused.
        click(row(cart, 1), R.id.button_discount);
        chooseItem(1);
        enterVoucher("SUMMER5", R.string.voucher_already_in_cart);
        assertNull(cache().get(1).getVoucher());
    }

    /**
     * Walks the order checks in the order the cart applies them: terms first, then missing ticket
     * details, then sign-in, and only then the purchase itself.
     */
    @Test
    public void orderingChecksTermsFieldsAndSignInThenMakesThePurchase() throws Exception {
        // This is changed on the server before reserving, so the performance fetched by intoCart
        // already lacks these fields.
        server.get("performances", 101).remove("miscFields"); // optional: no extra ticket, no terms
        reserveSeats(101, 4);
        CartActivity cart = openCart();
        // Without the terms switch on, ordering stops at the agreement error dialog.
        cart.onOrderButton(null);
        assertEquals(app().getString(R.string.cart_agreement_error), dialogText());
        acceptTerms(cart);

        // With terms accepted, a ticket lacking its extra fields stops the order; OK in that
        // dialog starts ExtraFieldsActivity.
        cart.onOrderButton(null);
        assertTrue(dialogText().startsWith("Please fill in the ticket details"));
        pressOk();
        Intent fields = shadowOf(cart).getNextStartedActivity();
        assertEquals(ExtraFieldsActivity.class.getName(), fields.getComponent().getClassName());
        HashMap<String, String> values = new HashMap<>();
        values.put("holder", "Jane Doe");
        // The result is fed back as ExtraFieldsActivity would send it: the ticket id and the field
        // map under the same extra keys, after which the row shows the holder name.
        shadowOf(cart).receiveResult(fields, Activity.RESULT_OK, new Intent()
                .putExtra("sk.oblerex.ticket.EXTRA_TICKET_ID", 4L).putExtra("sk.oblerex.ticket.EXTRA_FIELDS_DATA", values));
        assertEquals("Jane Doe", text(row(cart, 0), R.id.textView_extraInfo));

        // Not signed in yet, so the order asks for sign-in and OK starts LoginActivity.
        cart.onOrderButton(null);
        assertEquals(app().getString(R.string.user_login_for_create_order), dialogText());
        pressOk();
        assertEquals(LoginActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        signIn();
        cart.onOrderButton(null);
        // The order is sent asynchronously; waitFor polls until the cart has started
        // PurchaseDetailActivity.
        assertTrue(waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null));
        Intent detail = shadowOf(cart).getNextStartedActivity();
        assertEquals(PurchaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        long purchaseId = detail.getLongExtra("sk.oblerex.ticket.PurchaseDetailActivity.EXTRA_PURCHASE_ID", 0);
        JsonObject purchase = server.get("purchases", purchaseId);
        // The purchase on the server holds the single seat's price and ticket 4, the ticket
        // carries the entered holder and is ordered, and the local cache is emptied.
        assertEquals(40.0, purchase.get("ticketsMoney").getAsDouble(), 0.001);
        assertEquals(4, purchase.getAsJsonArray("ticketIds").get(0).getAsLong());
        assertEquals("Jane Doe", server.find("tickets", 4).getAsJsonObject("extraFieldsData").get("holder").getAsString());
        assertEquals("ordered", server.find("tickets", 4).get("status").getAsString());
        assertTrue(cache().isEmpty());
        // Opening the detail screen with the very intent the cart sent shows that the purchase id
        // it carries loads a one-ticket purchase.
        PurchaseDetailActivity opened = Robolectric.buildActivity(PurchaseDetailActivity.class, detail).setup().get();
        await(() -> "1".equals(text(opened, R.id.textView_ticketsCount)));
    }

    @Test
    public void serverRefusalsOfTheOrderAreShown() throws Exception {
        signIn();
        // The purchase count is taken first so the end can prove that none of the three refused
        // orders created a purchase.
        int purchases = server.list("purchases").size();
        // Seven places of performance 102 are more than the server takes in one order, so it
        // answers with the maximum error.
        reservePlaces(102, 13, 4);
        reservePlaces(102, 13, 3);
        CartActivity cart = openCart();
        acceptTerms(cart);
        cart.onOrderButton(null);
        awaitSnackbar(cart.getWindow().getDecorView(), app().getString(R.string.cart_max));

        // Only the local cache is cleared; those seven reservations stay on the server.
        cache().clear();
        // Both new tickets get the same holder value, which the server refuses as duplicate extra
        // data.
        for (Ticket t : reservePlaces(101, 13, 2)) {
            t.putExtraField("holder", "Jane Doe");
        }
        cart.onOrderButton(null);
        awaitSnackbar(cart.getWindow().getDecorView(), app().getString(R.string.cart_errExtraDataDuplicty));

        // Moving the server clock 16 minutes forward takes the reservations past the window seen
        // in the subtitle (at most 15 minutes), so the order is refused as expired.
        server.advanceClock(16 * 60 * 1000L);
        cart.onOrderButton(null);
        awaitSnackbar(cart.getWindow().getDecorView(), app().getString(R.string.cart_expired));
        assertEquals(purchases, server.list("purchases").size());
    }

    @Test
    public void extraTicketIsOfferedAndReservedBeforeOrdering() throws Exception {
        signIn();
        reservePlaces(107, 13, 1);
        CartActivity cart = openCart();
        acceptTerms(cart);
        cart.onOrderButton(null);
        // Performance 107 offers an extra ticket, so ordering first shows DiscountPickerDialog,
        // which is looked up by its class-name tag once it is attached.
        assertTrue(waitFor(() -> cart.getSupportFragmentManager().findFragmentByTag(DiscountPickerDialog.class.getName()) != null));
        Dialog dialog = ((DialogFragment) cart.getSupportFragmentManager().findFragmentByTag(DiscountPickerDialog.class.getName())).getDialog();
        assertEquals("Support the Secret Gig", text(dialog, R.id.textView_extraTicketTitle));
        // The extra terms stay hidden until an extra-ticket option is chosen.
        assertEquals(View.GONE, dialog.findViewById(R.id.group_terms).getVisibility());
        dialog.findViewById(R.id.radioButton_extraTicketRound).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.group_terms).getVisibility());
        // The total of 21.0 is the reserved ticket plus the 1.0 extra ticket checked at the end.
        assertEquals("Total: " + PriceFormatter.formatPrice(21.0),
                text(dialog, R.id.textView_extraTicketPurchaseTotal));
        // Buying before the extra terms are switched on does nothing, so the dialog is still
        // showing after the pause.
        dialog.findViewById(R.id.button_extraTicketBuy).performClick();
        idle(100);
        assertTrue(dialog.isShowing());
        ((CompoundButton) dialog.findViewById(R.id.switch_extraTerms)).setChecked(true);
        dialog.findViewById(R.id.button_extraTicketBuy).performClick();

        assertTrue(waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null));
        long purchaseId = shadowOf(cart).getNextStartedActivity().getLongExtra("sk.oblerex.ticket.PurchaseDetailActivity.EXTRA_PURCHASE_ID", 0);
        JsonObject purchase = server.get("purchases", purchaseId);
        // The purchase carries both tickets; the second is the extra ticket on performance 116 at
        // 1.0, which makes up the 21.0 total.
        assertEquals(2, purchase.getAsJsonArray("ticketIds").size());
        assertEquals(21.0, purchase.get("ticketsMoney").getAsDouble(), 0.001);
        JsonObject extra = server.find("tickets", purchase.getAsJsonArray("ticketIds").get(1).getAsLong());
        assertEquals(116, extra.get("performanceId").getAsLong());
        assertEquals(1.0, extra.get("price").getAsDouble(), 0.001);
    }

    /** Enters a code in the voucher dialog: the snackbar it shows, or (0) the dialog closes. */
    private static void enterVoucher(String code, int answer) {
        // The code field is the first child of AlertDialog's custom panel, so this works only on
        // the dialog that the voucher entry opens.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(code);
        pressOk();
        View root = dialog.getWindow().getDecorView();
        if (answer == 0) {
            assertTrue(code, waitFor(() -> !dialog.isShowing()));
        } else {
            awaitSnackbar(root, app().getString(answer));
        }
        // The final check ties the two outcomes together: after a refusal the dialog is still
        // open, and after success it is closed.
        assertEquals(answer != 0, dialog.isShowing());
    }

    /** Seats by ticket id, as the seat screen reserves them, into the cart. */
    private static List<Ticket> reserveSeats(long performanceId, long... ticketIds) {
        // Tickets carrying only their ids are all the reserve request needs to pick the seats.
        List<Ticket> seats = new ArrayList<>();
        for (long id : ticketIds) {
            seats.add(json("{'id':" + id + "}", Ticket.class));
        }
        return intoCart(performanceId, call(new TicketReserveReq(seats)));
    }

    /** Places of a free section, as the free-section dialog reserves them, into the cart. */
    private static List<Ticket> reservePlaces(long performanceId, long sectionId, int count) {
        return intoCart(performanceId, call(new TicketReserveReq(new TicketReserveReq.SectionReserveData(performanceId, sectionId, count, null))));
    }

    /**
     * One PerformanceDetailReq is made per batch. Each reserved ticket gets that performance and
     * the section whose id matches its section id; a ticket with no matching section keeps none.
     * The same ticket objects go into the cache and back to the caller, so edits such as extra
     * fields reach the cart.
     */
    private static List<Ticket> intoCart(long performanceId, ReserveResponse reserved) {
        Performance performance = call(new PerformanceDetailReq(performanceId));
        for (Ticket t : reserved.getTickets()) {
            t.setPerformance(performance);
            for (Section s : performance.getSeatingArrangement().getSections()) {
                if (s.getId() == t.getSectionId()) {
                    t.setSection(s);
                }
            }
        }
        cache().addAll(reserved.getTickets());
        return reserved.getTickets();
    }

    /** Sends a request through the app's client; its answer, or null on an error. */
    private static <T extends ApiResponse> T call(ApiRequest<T> request) {
        // One-element arrays let the anonymous callback hand values back to this method. answer
        // stays null when onSuccess never runs, which is how an error comes back as null.
        Object[] answer = new Object[1];
        boolean[] done = new boolean[1];
        new ApiClient(app()).execute(request, new ToastApiCallback<T>(app()) {
            public void onSuccess(T response) { answer[0] = response; }
            // done is set on any onLoading call, and waitFor polls on it before the answer is
            // read.
            public void onLoading(boolean isLoading) { done[0] = true; }
        });
        assertTrue(waitFor(() -> done[0]));
        @SuppressWarnings("unchecked") T t = (T) answer[0];
        return t;
    }
}
