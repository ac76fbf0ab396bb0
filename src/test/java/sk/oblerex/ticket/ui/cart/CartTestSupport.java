package sk.oblerex.ticket.ui.cart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import app.ticket.Performance;
import app.ticket.Section;
import app.ticket.Ticket;
import json.JsonMapper;
import sk.oblerex.ticket.common.utils.DateUtils;
import sk.ticketmedia.app.android.R;

/** Cart models written as (lenient) JSON, and screen helpers for the cart tests. */
final class CartTestSupport {

    private CartTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static <T> T json(String json, Class<T> type) {
        return new JsonMapper().fromJson(json, type);
    }

    /** A performance with no required discounts; {@code extra} adds fields. */
    static Performance performance(long id, String extra) {
        return json("{'id':" + id + ",'info':'Show " + id + "','infoSecond':'Friday 20:00','venue':{'name':'Hall'},"
                + "'requiredDiscounts':[]" + (extra.isEmpty() ? "" : "," + extra) + "}", Performance.class);
    }

    /** A reserved ticket of the performance, its price category offering {@code discounts} (a JSON list). */
    static Ticket ticket(long id, double price, String discount, int expiresInSeconds, Performance p, String discounts) {
        Ticket t = json("{'id':" + id + ",'priceWithVat':" + price + ",'reservationCode':'R" + id + "','discount':" + discount
                + ",'seat':'" + p.getId() + ",A," + id + "','expired':'"
                + DateUtils.formatSql(new Date(System.currentTimeMillis() + expiresInSeconds * 1000L)) + "',"
                + "'effectivePriceCategory':{'id':1,'priceCategoryNameId':1,'priceCategoryName':{'id':1,'discounts':"
                + discounts + "}}}", Ticket.class);
        t.setPerformance(p);
        t.setSection(json("{'id':1,'name':'Stalls'}", Section.class));
        return t;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (server answers come on other threads). */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(10);
        }
        return condition.getAsBoolean();
    }

    static View row(Activity cart, int position) {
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

    static boolean hasText(Activity activity, String text) {
        return hasText(activity.getWindow().getDecorView(), text);
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
