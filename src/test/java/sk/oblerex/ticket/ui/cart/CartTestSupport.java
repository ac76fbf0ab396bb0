/*
 * Static helpers shared by the cart tests. app and cache reach the app's single TicketCart that
 * CartActivity shows. openCart builds and sets up a fresh activity on each call, so it always
 * reads the cache as it is at that moment. json turns JSON text into models through the app's
 * JsonMapper. performance and ticket build ready-made models. row, click, chooseItem and pressOk
 * drive views and dialogs, then idle so posted work runs before the caller checks the result.
 */
package sk.oblerex.ticket.ui.cart;

import static stubs.server.ShopTestSupport.idle;
import static stubs.server.ShopTestSupport.text;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import app.cart.TicketCart;
import app.ticket.Performance;
import app.ticket.Section;
import app.ticket.Ticket;
import json.JsonMapper;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.common.utils.DateUtils;
import sk.ticketmedia.app.android.R;

/** Cart models written as (lenient) JSON, and screen helpers for the cart tests. */
final class CartTestSupport {

    private CartTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static TicketCart cache() {
        return App.from(app()).getCart();
    }

    static CartActivity openCart() {
        return Robolectric.buildActivity(CartActivity.class).setup().get();
    }

    static void acceptTerms(CartActivity cart) {
        ((CompoundButton) cart.findViewById(R.id.switch_box_terms)).setChecked(true);
    }

    /** Presses OK in the latest dialog. */
    static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    static <T> T json(String json, Class<T> type) {
        return new JsonMapper().fromJson(json, type);
    }

    /** A performance with no required discounts; {@code extra} adds fields. */
    static Performance performance(long id, String extra) {
        // The required-discount list is given as empty, and extra is appended after a comma only
        // when it is not empty.
        return json("{'id':" + id + ",'info':'Show " + id + "','infoSecond':'Friday 20:00','venue':{'name':'Hall'},"
                + "'requiredDiscounts':[]" + (extra.isEmpty() ? "" : "," + extra) + "}", Performance.class);
    }

    /** A reserved ticket of the performance, its price category offering {@code discounts} (a JSON list). */
    static Ticket ticket(long id, double price, String discount, int expiresInSeconds, Performance p, String discounts) {
        // A null discount or discounts argument is concatenated as the text null, which the JSON
        // reads as null. The expiry is now plus the given seconds, so a negative count gives a
        // ticket that has already expired. The seat text is the performance id, A and the ticket
        // id.
        Ticket t = json("{'id':" + id + ",'priceWithVat':" + price + ",'reservationCode':'R" + id + "','discount':" + discount
                + ",'seat':'" + p.getId() + ",A," + id + "','expired':'"
                + DateUtils.formatSql(new Date(System.currentTimeMillis() + expiresInSeconds * 1000L)) + "',"
                + "'effectivePriceCategory':{'id':1,'priceCategoryNameId':1,'priceCategoryName':{'id':1,'discounts':"
                + discounts + "}}}", Ticket.class);
        // Performance and section are set on the parsed ticket, and every ticket gets the same
        // Stalls section with id 1.
        t.setPerformance(p);
        t.setSection(json("{'id':1,'name':'Stalls'}", Section.class));
        return t;
    }

    static View row(Activity cart, int position) {
        // Robolectric does not lay out the list by itself. Measuring and laying it out at a fixed
        // 480 by 4000 binds the view holders, and the tall height keeps every row of these small
        // carts bound, so the lookup below finds them.
        RecyclerView list = cart.findViewById(R.id.recyclerView_tickets);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(View row, int id) {
        row.findViewById(id).performClick();
        idle(0);
    }

    /** Picks an entry of the latest (list) dialog. */
    static void chooseItem(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idle(0);
    }

    /**
     * Reads the message text of the latest dialog, which is where the cart's blocking errors
     * appear.
     */
    static String dialogText() {
        return text(ShadowDialog.getLatestDialog(), android.R.id.message);
    }
}
