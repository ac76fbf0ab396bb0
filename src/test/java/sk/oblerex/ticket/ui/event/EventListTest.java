/*
 * Exercises the home event list, its category chip filter and its paging, plus the event group
 * screen. The tests read the adapter's private visibleEvents list through field, so tile types and
 * order are checked directly instead of through rendered views. The list mixes EventGroup, Event
 * and Performance items, all ListItem, ordered by server position. Server data is changed before
 * an activity is built, so the first load already sees the change. categoryOf resolves a
 * performance to its event's category, so a filtered list can be checked item by item.
 */
package sk.oblerex.ticket.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import app.ticket.Event;
import app.ticket.EventGroup;
import app.ticket.Performance;
import listing.ListItem;
import sk.oblerex.ticket.ui.MainActivity;
import sk.ticketmedia.app.android.R;
import stubs.server.ShopTestSupport;

@RunWith(RobolectricTestRunner.class)
public class EventListTest extends ShopTestSupport {
    /**
     * This reads the field by name through reflection, so every test here depends on the adapter
     * keeping a field called visibleEvents.
     */
    private static List<ListItem> tiles(RecyclerView view) {
        return field(view.getAdapter(), "visibleEvents");
    }

    private static long categoryOf(ListItem item) {
        // A performance is judged by its event's category. Any item that is neither a Performance
        // nor an Event, such as a group, fails the cast, so this is only called on lists that hold
        // no groups.
        Event event = item instanceof Performance ? ((Performance) item).getEvent() : (Event) item;
        return event.getCategory().getId();
    }

    @Test
    public void homeListsServerTilesByPositionWithCategoryChipsAndPaging() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView events = main.findViewById(R.id.recyclerView_events);
        // Twenty is the full first page: ten events counting the group tile, plus ten
        // performances, as the loop below checks.
        await(() -> events.getAdapter().getItemCount() == 20);

        // First page: 10 events and 10 performances; the visible group 1 (position 9) stands
        // once for its events 1 and 2, event 2 is shown outside it too, hidden group 2 is not listed.
        List<ListItem> tiles = tiles(events);
        assertTrue(tiles.get(0) instanceof EventGroup);
        assertEquals(1, tiles.get(0).getId());
        TreeSet<Long> eventIds = new TreeSet<>();
        int performances = 0;
        for (int i = 0; i < tiles.size(); i++) {
            if (i > 0) {
                // Positions never rise along the list. Ties are allowed, so equal positions may
                // appear in either order.
                assertTrue(tiles.get(i - 1).getPosition() >= tiles.get(i).getPosition());
            }
            if (tiles.get(i) instanceof Event) {
                eventIds.add(tiles.get(i).getId());
            } else if (tiles.get(i) instanceof Performance) {
                performances++;
            }
        }
        // The TreeSet ignores order and duplicates, so this proves which event ids are listed, not
        // how often each one appears.
        assertEquals(new TreeSet<>(Arrays.asList(2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L)), eventIds);
        assertEquals(10, performances);

        // The tile picture comes from the server, faded in over the placeholder.
        ImageView tile = (ImageView) events.findViewHolderForAdapterPosition(0).itemView;
        // A TransitionDrawable appears only after the image has loaded. Layer 0 is the placeholder
        // gradient and layer 1 the fetched bitmap.
        await(() -> tile.getDrawable() instanceof TransitionDrawable);
        Drawable[] layers = {((TransitionDrawable) tile.getDrawable()).getDrawable(0),
                ((TransitionDrawable) tile.getDrawable()).getDrawable(1)};
        assertTrue(layers[0] instanceof GradientDrawable);
        assertTrue(layers[1] instanceof BitmapDrawable);

        // The group tile opens the group screen.
        tile.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EventGroupDetailActivity.class.getName(), next.getComponent().getClassName());
        // The extra is read by its literal key, so this checks the key the group screen expects as
        // well as the id.
        assertEquals(1L, next.getLongExtra("sk.oblerex.ticket.ui.event.EventGroupDetailActivity.EXTRA_GROUP_ID", -1));

        // Chips: "All", then the menu categories of the listed events by priority.
        RecyclerView chips = main.findViewById(R.id.recyclerView_categories);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            names.add(((TextView) chips.getChildAt(i)).getText().toString());
        }
        // All is fixed in first place; the other chips come only from categories of listed events,
        // ordered by priority.
        assertEquals(Arrays.asList("All", "Sport", "Theatre", "Music"), names);

        // Theatre keeps its events and their performances, and no groups.
        chips.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Chip position 2 is Theatre by the order above, and every remaining tile must belong to
        // category 2.
        await(() -> events.getAdapter().getItemCount() == 6);
        for (ListItem item : tiles(events)) {
            assertEquals(2, categoryOf(item));
        }
        assertTrue(chips.getChildAt(2).isActivated());
        // Going back to All restores the 20 tiles, so the scroll below reaches the real end of the
        // first page.
        chips.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> events.getAdapter().getItemCount() == 20);

        // Scrolling to the end loads the next page: event 12 and performance 107; group 1 stays once.
        events.scrollToPosition(19);
        await(() -> events.getAdapter().getItemCount() == 22);
        int groups = 0;
        for (ListItem item : tiles(events)) {
            groups += item instanceof EventGroup ? 1 : 0;
        }
        // This count would catch page two appending a second copy of group 1.
        assertEquals(1, groups);
    }

    @Test
    public void performancesPageOnAfterTheEventsRunOut() {
        // With every event set to draft before the build, no event tiles remain and the first page
        // holds ten performances. Scrolling to index 9 must still page on, adding one more
        // performance.
        for (JsonElement event : server.list("events")) {
            event.getAsJsonObject().addProperty("state", "draft");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView events = main.findViewById(R.id.recyclerView_events);
        await(() -> events.getAdapter().getItemCount() == 10);
        events.scrollToPosition(9);
        await(() -> events.getAdapter().getItemCount() == 11);
    }

    @Test
    public void groupListsItsEventsByDate() {
        // The server lists the undated Folk Festival between the two dated events.
        server.get("events", 11).addProperty("positionNo", 7);
        Intent intent = new Intent()
                .putExtra("sk.oblerex.ticket.ui.event.EventGroupDetailActivity.EXTRA_GROUP_ID", 1L)
                .putExtra("sk.oblerex.ticket.ui.event.EventGroupDetailActivity.EXTRA_GROUP_TITLE", "Summer Festival 2027");
        // The title extra is what the action bar is expected to show below.
        EventGroupDetailActivity group = Robolectric.buildActivity(EventGroupDetailActivity.class, intent).setup().get();
        RecyclerView events = group.findViewById(R.id.recyclerView_events);
        await(() -> events.getAdapter().getItemCount() == 3);

        assertEquals("Summer Festival 2027", String.valueOf(group.getSupportActionBar().getTitle()));
        List<Long> ids = new ArrayList<>();
        for (ListItem item : tiles(events)) {
            ids.add(item.getId());
        }
        // Rock Night (10 July), Jazz Evening (12 July); Folk Festival has no visible date.
        assertEquals(Arrays.asList(1L, 2L, 11L), ids);

        // Row 1 is event 2 in the date order, and the started intent carries that id.
        events.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(group).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2L, next.getLongExtra("sk.oblerex.ticket.EXTRA_EVENT_ID", -1));
    }
}
