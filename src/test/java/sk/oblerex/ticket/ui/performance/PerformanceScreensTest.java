/*
 * Drives the performance screen: header texts, the tabs, section rows with price range and lock
 * state, the venue map, taps on the seating plan, password-locked sections, unlock links and the
 * free-section count dialog. Each test first waits until the performance has loaded through open,
 * or until all three section rows exist through sections, because the views fill asynchronously.
 * lastStarted drains the shadow's queue of started intents and keeps the newest, so starts from an
 * earlier step never answer a later assertion. Unlocked sections and the cart live on App.from(a),
 * state that the screen's later taps and rows read.
 */
package sk.oblerex.ticket.ui.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.cart.TicketCart;
import app.util.PriceFormatter;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.ui.cart.CartActivity;
import sk.oblerex.ticket.views.FreeSectionDialog;
import sk.oblerex.ticket.views.StadiumView;
import sk.oblerex.ticket.views.Taps;
import sk.ticketmedia.app.android.R;
import stubs.server.ShopTestSupport;

@RunWith(RobolectricTestRunner.class)
public class PerformanceScreensTest extends ShopTestSupport {

    /**
     * getPerformance stays null until the server answer arrives, so waiting on it keeps the
     * assertions away from empty views.
     */
    private static PerformanceActivity open(long id) {
        PerformanceActivity a = Robolectric.buildActivity(PerformanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PerformanceActivity.class)
                        .putExtra(PerformanceActivity.EXTRA_PERFORMANCE_ID, id)).setup().get();
        await(() -> a.getPerformance() != null);
        return a;
    }

    /** The section rows, once the list shows all three. */
    private static RecyclerView sections(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView_sections);
        // Child count rather than adapter count means the rows are laid out, so getChildAt(0) to
        // getChildAt(2) return real rows.
        await(() -> list.getChildCount() == 3);
        return list;
    }

    private static Intent lastStarted(Activity a) {
        Intent last = null;
        // Each getNextStartedActivity call removes the intent it returns. Looping until null
        // therefore keeps the newest and empties the queue, and the method returns null when
        // nothing was started.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            last = i;
        }
        return last;
    }

    @Test
    public void performanceShowsItsPagesAndSectionsAndOpensTheVenueMap() throws Exception {
        PerformanceActivity a = open(101);
        View root = a.getWindow().getDecorView();
        assertEquals("Rock Night", text(root, R.id.textView_performanceInfo));
        assertEquals("Rock Night - 2027-07-10\nCity Arena", text(root, R.id.textView_performanceInfoSecond));
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        // The three titles are joined into one string, so a single failure message shows all of
        // them.
        assertEquals("Description|Sections|Seating plan", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText() + "|" + tabs.getTabAt(2).getText());
        // The seating plan tab, index 2, is the one selected when the screen opens.
        assertEquals(2, tabs.getSelectedTabPosition());
        RecyclerView list = sections(a);
        View stalls = list.getChildAt(0);
        assertEquals("Stalls", text(stalls, R.id.textView_section_name));
        // Stalls prices run from 30 to 40, so the row shows the formatted range rather than a
        // single price.
        assertEquals(PriceFormatter.formatPriceRange(a, 30.0, 40.0), text(stalls, R.id.textView_section_price));
        assertEquals(View.VISIBLE, stalls.findViewById(R.id.textView_showPhotos).getVisibility());
        assertEquals(View.GONE, stalls.findViewById(R.id.imageView_lock).getVisibility());
        assertEquals("Balcony", text(list.getChildAt(1), R.id.textView_section_name));
        // Balcony is password-locked, so its lock icon shows until it is unlocked.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.imageView_lock).getVisibility());
        assertEquals("Standing", text(list.getChildAt(2), R.id.textView_section_name));
        tabs.getTabAt(0).select();
        // The description WebView exists only after its tab has been selected, so the lookup is
        // awaited.
        await(() -> a.findViewById(R.id.webView_description) != null);
        assertEquals("Doors open one hour before the start.",
                shadowOf((WebView) a.findViewById(R.id.webView_description)).getLastLoadDataWithBaseURL().data);

        shadowOf(a).clickMenuItem(R.id.action_location);
        MapActivity mapScreen = Robolectric.buildActivity(MapActivity.class, lastStarted(a)).setup().get();
        assertEquals("City Arena", mapScreen.getTitle().toString());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.fragment_map)).getMapAsync(m -> map[0] = m);
        await(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        Marker marker = map[0].getMarkers().get(0);
        assertEquals("Rock Night|Main Street 1, Springfield", marker.getTitle() + "|" + marker.getSnippet());
        // The 1e-9 tolerance demands the venue's exact stored coordinates.
        assertEquals(48.1486, marker.getPosition().latitude, 1e-9);
        assertEquals(17.1077, marker.getPosition().longitude, 1e-9);
        assertTrue(marker.isInfoWindowShown());
        assertEquals(15f, map[0].getCameraPosition().zoom, 0f);
    }

    @Test
    public void unpublishedPerformanceShowsItsStateInsteadOfSections() throws Exception {
        // Performance 105 is sold out. The state text replaces the tabs, and the sections list is
        // never inflated, which the null lookup below shows.
        PerformanceActivity a = open(105);
        TextView state = a.findViewById(R.id.textView_performanceState);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(PriceFormatter.getEventStatusText(a.getResources(), "soldout"), state.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.tabLayout).getVisibility());
        assertEquals(null, a.findViewById(R.id.recyclerView_sections));
    }

    @Test
    public void tapOnThePlanOpensTheSeatsAndAFullReservationOpensTheCart() throws Exception {
        PerformanceActivity a = open(101);
        StadiumView plan = a.findViewById(R.id.stadiumView);
        // Taps.tap delivers a touch at these view coordinates, and the plan maps it to section 11.
        Taps.tap(plan, 200, 110); // inside the Stalls outline
        Intent seats = lastStarted(a);
        assertEquals(SeatViewActivity.class.getName(), seats.getComponent().getClassName());
        assertEquals(11L, seats.getLongExtra("sk.oblerex.ticket.ui.performance.EXTRA_SECTION_ID", 0));
        // RESULT_OK from the seat screen means seats were reserved, which sends the user on to the
        // cart.
        shadowOf(a).receiveResult(seats, Activity.RESULT_OK, null);
        assertEquals(CartActivity.class.getName(), lastStarted(a).getComponent().getClassName());
    }

    @Test
    public void lockedSectionOpensOnlyWithTheRightPassword() throws Exception {
        PerformanceActivity a = open(101);
        RecyclerView list = sections(a);
        // Row 1 is the locked Balcony, section 12. Clicking it opens the password dialog that
        // enterPassword fills.
        list.getChildAt(1).performClick();
        enterPassword("wrong");
        awaitSnackbar(a.getWindow().getDecorView(), a.getString(R.string.sectionLock_errorInvalidPassword));
        // A wrong password stores nothing and starts no screen, so lastStarted returns null.
        assertFalse(App.from(a).getUnlockedSections().containsId(12));
        assertEquals(null, lastStarted(a));

        list.getChildAt(1).performClick();
        enterPassword("fan-2027"); // dashes are dropped
        await(() -> App.from(a).getUnlockedSections().containsId(12));
        // The store keeps the normalized form without dashes, not the text as typed.
        assertEquals("fan2027", App.from(a).getUnlockedSections().findPasswordById(12));
        Intent seats = lastStarted(a);
        assertEquals(12L, seats.getLongExtra("sk.oblerex.ticket.ui.performance.EXTRA_SECTION_ID", 0));
        // Once the section is unlocked, its row is bound again with the lock icon hidden.
        await(() -> list.getChildAt(1).findViewById(R.id.imageView_lock).getVisibility() == View.GONE);
    }

    @Test
    public void unlockLinkRecordsTheSectionPasswordAndOpensThePerformance() throws Exception {
        // The unlock segment holds the performance id, the section id and then the password, which
        // loses its dashes here just as it does when typed.
        PerformanceActivity a = Robolectric.buildActivity(PerformanceActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://eventsite.example/performance/unlock/101-12-fan-2027"))).setup().get();
        await(() -> App.from(a).getUnlockedSections().containsId(12));
        assertEquals("fan2027", App.from(a).getUnlockedSections().findPasswordById(12));
        RecyclerView list = sections(a);
        await(() -> list.getChildAt(1).findViewById(R.id.imageView_lock).getVisibility() == View.GONE);

        // A link whose id or unlock part can't be read closes the screen.
        for (String link : new String[]{"performance/abc", "performance/unlock/101-12"}) {
            // A non-numeric id, or an unlock segment without a password, makes the screen finish
            // instead of staying open empty.
            assertTrue(Robolectric.buildActivity(PerformanceActivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://eventsite.example/" + link))).setup().get().isFinishing());
        }
    }

    private static void enterPassword(String password) {
        // This takes the most recently shown AlertDialog, so the password dialog must be the
        // latest one. Its custom view is the EditText.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void freeSectionReservesTheCountIntoTheCartUpToThePlacesLeft() throws Exception {
        PerformanceActivity a = open(101);
        RecyclerView list = sections(a);
        // Row 2 is Standing, a free section, so the click opens the count dialog instead of the
        // seat screen.
        list.getChildAt(2).performClick();
        Dialog dialog = freeSectionDialog(a);
        // One press of plus moves the count from 1 to 2. The label then shows the count 2 together
        // with the price 40.0, formatted.
        dialog.findViewById(R.id.btn_free_dialog_plus).performClick();
        assertEquals(a.getString(R.string.fm_selected_count, 2, PriceFormatter.formatPrice(40.0)),
                text(dialog.getWindow().getDecorView(), R.id.textView_count_selected));
        dialog.findViewById(R.id.btn_free_dialog_addToCart).performClick();
        TicketCart cart = App.from(a).getCart();
        await(() -> cart.size() == 2);
        // Both cart entries belong to section 13, in the order they were added.
        assertEquals(13L, cart.get(0).getSectionId());
        assertEquals("Standing", cart.get(1).getSectionName());
        assertEquals(CartActivity.class.getName(), lastStarted(a).getComponent().getClassName());

        // Only one place left: asking for two is refused with the max-count message.
        server.get("seatingArrangements", 1).getAsJsonArray("sections").get(2).getAsJsonObject().addProperty("count", 3);
        list.getChildAt(2).performClick();
        Dialog again = freeSectionDialog(a);
        again.findViewById(R.id.btn_free_dialog_plus).performClick();
        again.findViewById(R.id.btn_free_dialog_addToCart).performClick();
        awaitSnackbar(again.getWindow().getDecorView(), a.getString(R.string.dialog_max_count));
        // The refused request adds nothing, so the cart still holds the two earlier entries.
        assertEquals(2, cart.size());
    }

    private static Dialog freeSectionDialog(PerformanceActivity a) {
        // The dialog fragment is added asynchronously, so it is awaited by its tag before
        // getDialog is called.
        await(() -> a.getSupportFragmentManager().findFragmentByTag("FreeSectionDialog") != null);
        return ((FreeSectionDialog) a.getSupportFragmentManager().findFragmentByTag("FreeSectionDialog")).getDialog();
    }
}
