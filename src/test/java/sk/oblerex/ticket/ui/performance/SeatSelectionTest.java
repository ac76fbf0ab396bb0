/*
 * Covers the seat screen for the Stalls section, 11, of performance 101: the price-category
 * legend, picking seats by tapping, reserving them into the shared cart, conflicts between screens
 * open at the same time, and reservations expiring on the server clock. openStalls waits until the
 * section name shows, so taps land on a plan that has loaded. Several SeatViewActivity instances
 * run side by side against one server and one cart from App.from, so the order of the reserve
 * calls decides which seats each screen gets. The last test binds PriceCategoryAdapter directly,
 * with no activity.
 */
package sk.oblerex.ticket.ui.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.cart.TicketCart;
import app.ticket.PriceCategory.PriceCategoryName;
import app.util.PriceFormatter;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.views.SeatView;
import sk.oblerex.ticket.views.Taps;
import sk.ticketmedia.app.android.R;
import stubs.server.PerformanceRoutes;
import stubs.server.ShopTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SeatSelectionTest extends ShopTestSupport {

    private static SeatViewActivity openStalls() {
        SeatViewActivity a = Robolectric.buildActivity(SeatViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SeatViewActivity.class)
                        .putExtra("sk.oblerex.ticket.ui.performance.EXTRA_PERFORMANCE_ID", 101L)
                        .putExtra("sk.oblerex.ticket.ui.performance.EXTRA_SECTION_ID", 11L)
                        .putExtra("sk.oblerex.ticket.ui.performance.EXTRA_EVENT_NAME", "Rock Night")).setup().get();
        // The section name appears only after the section has loaded, so the seat plan is ready
        // for taps once this returns.
        await(() -> "Stalls".equals(text(a, R.id.textView_sectionName)));
        return a;
    }

    /**
     * The coordinates are SeatView pixels. From the seats named in the tests, row A lies at y 80
     * and row B at y 110, with A1, A2 and A3 at x 80, 110 and 140.
     */
    private static void tap(Activity a, float x, float y) {
        Taps.tap((SeatView) a.findViewById(R.id.seatView_detail), x, y);
    }

    @Test
    public void seatsAreReservedIntoTheCartAndStayTakenUntilTheReservationExpires() throws Exception {
        SeatViewActivity a = openStalls();
        RecyclerView legend = a.findViewById(R.id.recyclerView_priceCategories);
        assertEquals(View.VISIBLE, legend.getVisibility());
        await(() -> legend.getChildCount() == 2);
        assertEquals(a.getString(R.string.fm_price_category_price, "Category II", PriceFormatter.formatPrice(30.0)),
                ((TextView) legend.getChildAt(0)).getText().toString());
        assertEquals(a.getString(R.string.fm_price_category_price, "Category I", PriceFormatter.formatPrice(40.0)),
                ((TextView) legend.getChildAt(1)).getText().toString());

        tap(a, 80, 80);  // A1, 40
        tap(a, 80, 110); // B1, 30
        assertEquals("2", text(a, R.id.textView_totalSelected));
        // A1 at 40 plus B1 at 30 gives the total of 70.
        assertEquals(PriceFormatter.formatPrice(70.0), text(a, R.id.textView_totalPrice));
        shadowOf(a).clickMenuItem(R.id.action_reserve);
        // The screen finishes only after the reservation succeeds, and RESULT_OK then tells the
        // caller to open the cart.
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        TicketCart cart = App.from(a).getCart();
        assertEquals(2, cart.size());
        // The seat string joins the section id, the row name and the seat label with commas.
        assertEquals("11,Row A,A1", cart.get(0).getSeat());
        assertEquals(101L, cart.get(0).getPerformance().getId());

        // A reserved seat can't be picked; a seat taken meanwhile leaves a partial reservation.
        SeatViewActivity b = openStalls();
        SeatViewActivity c = openStalls();
        tap(b, 80, 80);
        // A1 is already reserved in the cart, so the tap selects nothing and the count stays at 0.
        assertEquals("0", text(b, R.id.textView_totalSelected));
        tap(b, 110, 80); // A2
        tap(b, 140, 80); // A3
        // Screen c reserves A2 first. When b then asks for A2 and A3, it gets only A3, stays open
        // and shows the snackbar. The cart grows from 2 to 4, with A3 last.
        tap(c, 110, 80);
        shadowOf(c).clickMenuItem(R.id.action_reserve);
        await(c::isFinishing);
        shadowOf(b).clickMenuItem(R.id.action_reserve);
        awaitSnackbar(b.getWindow().getDecorView(), b.getString(R.string.cart_unable_reserve_all));
        assertFalse(b.isFinishing());
        assertEquals(4, cart.size());
        assertEquals("11,Row A,A3", cart.get(3).getSeat());

        // Moving the server clock one second past the reservation lifetime frees A1, so a fresh
        // screen can select it again.
        server.advanceClock(PerformanceRoutes.RESERVATION_MILLIS + 1000);
        SeatViewActivity d = openStalls();
        tap(d, 80, 80);
        assertEquals("1", text(d, R.id.textView_totalSelected));
    }

    @Test
    public void ticketWithoutPriceCategoryLeavesTheLegendRanges() {
        server.get("tickets", 12).addProperty("priceCategoryNameId", 99); // B6: no category of 101
        SeatViewActivity a = openStalls();
        RecyclerView legend = a.findViewById(R.id.recyclerView_priceCategories);
        await(() -> legend.getChildCount() == 2);
        assertEquals(a.getString(R.string.fm_price_category_price, "Category I", PriceFormatter.formatPrice(40.0)),
                ((TextView) legend.getChildAt(1)).getText().toString());
    }

    @Test
    public void legendShowsOnePriceOrTheRangeOfEachCategory() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The colors are hex strings without a leading hash. Only A and B get prices below.
        PriceCategoryName[] names = new Gson().fromJson(
                "[{id:1,name:'A',color:'FF0000'},{id:2,name:'B',color:'00FF00'},{id:3,name:'C',color:'0000FF'}]", PriceCategoryName[].class);
        names[0].setMinPrice(20);
        names[0].setMaxPrice(25);
        names[1].setMinPrice(30);
        names[1].setMaxPrice(30);
        PriceCategoryAdapter adapter = new PriceCategoryAdapter(ctx);
        adapter.setItems(Arrays.asList(names));
        String[] texts = new String[3];
        for (int i = 0; i < 3; i++) {
            // Each row gets its own holder with a throwaway FrameLayout as parent, and is bound by
            // index outside any RecyclerView.
            PriceCategoryAdapter.PriceCategoryViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(ctx), 0);
            adapter.onBindViewHolder(holder, i);
            texts[i] = ((TextView) holder.itemView).getText().toString();
        }
        assertEquals(ctx.getString(R.string.fm_price_category_price, "A", PriceFormatter.formatPriceRange(ctx, 20.0, 25.0)), texts[0]);
        assertEquals(ctx.getString(R.string.fm_price_category_price, "B", PriceFormatter.formatPrice(30.0)), texts[1]);
        // With neither bound set, the row text is empty rather than a zero price.
        assertEquals("", texts[2]); // no ticket of C widened its range
    }
}
