/*
 * Drives SearchResultActivity with ACTION_SEARCH intents against the ShopServer that
 * ShopTestSupport starts for each test, and reads the listed titles from the adapter's private
 * items field. The text search test checks the result order, the subtitle and that the query is
 * saved as a suggestion, then taps the first row. The date search test checks that only
 * performances are requested, then sends a second intent to the same activity to reach the
 * no-results state.
 */
package sk.oblerex.ticket.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listing.ListItem;
import sk.oblerex.ticket.ui.event.EventDetailActivity;
import sk.ticketmedia.app.android.R;
import stubs.server.ShopTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ShopTestSupport {
    /**
     * setUp registers the suggestion provider under this authority, and suggested() builds its
     * content URI from it.
     */
    private static final String AUTHORITY = "sk.ticketmedia.app.android.searchprovider";

    @Before
    public void setUp() {
        // Without this registration, resolver queries to AUTHORITY find no provider, so
        // suggested() could never turn true.
        Robolectric.setupContentProvider(SearchSuggestionProvider.class, AUTHORITY);
    }

    private static Intent search(String query) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Reads the adapter's whole list, so rows not yet laid out count too.
        for (ListItem item : ShopTestSupport.<List<ListItem>>field(list.getAdapter(), "items")) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private boolean suggested(SearchResultActivity activity, String query) {
        try (Cursor c = activity.getContentResolver().query(Uri.parse("content://" + AUTHORITY + "/suggestions"),
                null, "query = ?", new String[]{query}, null)) {
            // A count other than one, including a duplicated row for the same query, reads as not
            // suggested.
            return c != null && c.getCount() == 1;
        }
    }

    @Test
    public void textSearchListsPerformancesEventsAndGroupsSortedAndSavesTheQuery() {
        // setup() creates, starts and resumes the activity, but results arrive later from the
        // server, hence the wait for the list to show.
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, search("night")).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView_search);
        await(() -> list.getVisibility() == View.VISIBLE);

        // By position (Comedy Night 2, Rock Night 8, its group 9), then by title.
        assertEquals(Arrays.asList("Comedy Night", "Comedy Night - 2027-02-20", "Rock Night",
                "Rock Night - 2027-07-10", "Rock Night - 2027-07-11", "Summer Festival 2027"), titles(list));
        assertEquals("night", String.valueOf(activity.getSupportActionBar().getSubtitle()));
        assertEquals(View.GONE, activity.findViewById(R.id.textView_noResults).getVisibility());
        // Saving the query finishes asynchronously as well, so this is polled rather than asserted
        // once.
        await(() -> suggested(activity, "night"));

        // The first row, Comedy Night, is the one clicked. The expected extra of 9 is the event id
        // its click hands to EventDetailActivity.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the started intent without launching it, so the test can read its
        // target and extras.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9L, next.getLongExtra("sk.oblerex.ticket.EXTRA_EVENT_ID", -1));
    }

    @Test
    public void dateSearchListsThatDaysPerformancesAndNothingFoundShowsNoResults() {
        // A query in day.month.year form is taken as a date.
        ActivityController<SearchResultActivity> controller =
                Robolectric.buildActivity(SearchResultActivity.class, search("12.7.2027")).setup();
        SearchResultActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView_search);
        await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Jazz Evening - 2027-07-12"), titles(list));
        // A date query asks for performances only.
        assertFalse(server.getRequestLog().contains("POST events"));

        // newIntent delivers the search to the same activity, so list and noResults are still the
        // views found above.
        controller.newIntent(search("no such show"));
        View noResults = activity.findViewById(R.id.textView_noResults);
        await(() -> noResults.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        // The adapter is emptied as well, not only hidden.
        assertTrue(titles(list).isEmpty());
    }
}
