/*
 * Drives the event detail screen against the test shop server, once opened from a web link and
 * once from an explicit event id extra. Each test builds the activity, waits until the
 * asynchronous load has filled the views, and then checks texts, visibility and the intent the
 * next screen would be started with. shadowOf(detail).getNextStartedActivity() only sees intents
 * started before it is called, so every click comes before that read. The text helper reads a
 * TextView by id under whatever root it is given: the whole window or a single row.
 */
package sk.oblerex.ticket.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.PriceFormatter;
import sk.oblerex.ticket.ui.WebActivity;
import sk.oblerex.ticket.ui.performance.PerformanceActivity;
import sk.ticketmedia.app.android.R;
import stubs.server.ShopTestSupport;

@RunWith(RobolectricTestRunner.class)
public class EventDetailTest extends ShopTestSupport {
    /**
     * The cast is unchecked, so an id that is not a TextView fails the test with a
     * ClassCastException. Trimming keeps surrounding whitespace in the rendered text out of the
     * equality checks.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void linkOpensEventWithPhotosDescriptionAndPerformances() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://eventsite.example/event/3"));
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, link).setup().get();
        RecyclerView performances = detail.findViewById(R.id.recyclerView_performances);
        // Both counts are awaited because the adapter can report two items before the RecyclerView
        // has laid out their rows. findViewHolderForAdapterPosition below needs rows that are laid
        // out.
        await(() -> performances.getAdapter().getItemCount() == 2 && performances.getChildCount() == 2);

        assertEquals("HAMLET", text(detail.getWindow().getDecorView(), R.id.textView_performanceInfo));
        assertEquals("Hamlet: an evening to remember.", text(detail.getWindow().getDecorView(), R.id.textView_eventDescription));
        // This short description fits without cutting, so the full-description button stays gone;
        // the second test covers the opposite case.
        assertEquals(View.GONE, detail.findViewById(R.id.button_showFullDescription).getVisibility());
        // The cover picture and the gallery photo.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.viewPager_eventImages)).getAdapter().getCount());

        // A published performance with tickets on sale shows its price and opens the performance.
        View onSale = performances.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Hamlet - 2027-03-05", text(onSale, R.id.textView_performanceInfoSecond));
        assertEquals("Old Town Theatre", text(onSale, R.id.textView_venue));
        assertFalse(text(onSale, R.id.textView_performancePrice).isEmpty());
        onSale.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PerformanceActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default tells a missing extra apart from any real id.
        assertEquals(104L, next.getLongExtra(PerformanceActivity.EXTRA_PERFORMANCE_ID, -1));
        assertEquals("Hamlet", next.getStringExtra(PerformanceActivity.EXTRA_EVENT_NAME));

        // A sold out one shows its state and opens nothing.
        View soldOut = performances.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(PriceFormatter.getEventStatusText(detail.getResources(), "soldout"),
                text(soldOut, R.id.textView_performancePrice));
        // A sold out row has no click listener at all, rather than a listener that ignores the
        // click, and that absence is what the check relies on.
        assertFalse(soldOut.hasOnClickListeners());

        // A link whose id can't be read closes the screen.
        assertTrue(Robolectric.buildActivity(EventDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://eventsite.example/event/abc"))).setup().get().isFinishing());
    }

    @Test
    public void embeddedContentIsCutAndShownInFullAsHtmlPage() {
        // Event 6's description holds embedded markup, so the screen shows only the cut text and
        // makes the full-description button visible once the event has loaded.
        Intent intent = new Intent().putExtra("sk.oblerex.ticket.EXTRA_EVENT_ID", 6L);
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        View button = detail.findViewById(R.id.button_showFullDescription);
        await(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("Opera Gala: an evening to remember.", text(detail.getWindow().getDecorView(), R.id.textView_eventDescription));

        button.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        // The web screen is built from the captured intent. It receives the event name as its
        // title and a page that still holds both the table cell and the style rule left out of the
        // short text.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals("Opera Gala", web.getTitle().toString());
        String page = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<td>Overture</td>"));
        assertTrue(page.contains("body { color: #fff; }"));
    }
}
