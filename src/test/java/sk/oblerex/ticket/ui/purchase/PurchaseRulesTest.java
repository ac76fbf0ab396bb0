/*
 * Checks two purchase rules against the app's real classes: the order in which
 * Purchase.getTicketsToShow lists the tickets of a purchase parsed from JSON, and which ticket ids
 * PurchaseStorage.findTicketIdsNear reports at given moments. The second test writes a start and
 * end time map to ticketsTimeMap.json through FileStorage before it creates the storage, and its
 * assertions rest on the storage reading that file.
 */
package sk.oblerex.ticket.ui.purchase;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import app.ticket.Purchase;
import app.ticket.Ticket;
import app.util.FileStorage;
import sk.oblerex.ticket.utils.PurchaseStorage;

/** The rules the purchase screens rest on: ticket display order and the hot-ticket window. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {

    @Test
    public void ticketsShowByIdWithPackageChildrenByDateAndExtraTicketsLast() {
        // Top-level tickets come in the id order 1, 5, 3, 2, 4. Tickets 1 and 2 are extra tickets.
        // Ticket 5 is a package whose children are 11 (later date), 10 (earlier date) and 12 (no
        // performance, so no date).
        String json = "{\"id\":1,\"status\":\"paid\",\"tickets\":["
                + "{\"id\":1,\"performance\":{\"id\":9,\"miscFields\":{\"isExtraTicket\":true}}},"
                + "{\"id\":5,\"performance\":{\"id\":2,\"ticketType\":\"package\"},\"packageTickets\":["
                + "{\"id\":11,\"performance\":{\"id\":3,\"dateFrom\":\"2030-05-02 18:00:00\"}},"
                + "{\"id\":10,\"performance\":{\"id\":4,\"dateFrom\":\"2030-05-01 18:00:00\"}},"
                + "{\"id\":12}]},"
                + "{\"id\":3,\"performance\":{\"id\":5}},"
                + "{\"id\":2,\"performance\":{\"id\":9,\"miscFields\":{\"isExtraTicket\":true}}},"
                + "{\"id\":4}]}";
        // Expected order: the normal tickets 3, 4 and 5 by id, then package 5's children right
        // after it, with undated 12 ahead of 10 and 11 in date order, then the extra tickets 1 and
        // 2 by id.
        List<Long> ids = Purchase.fromJson(json).getTicketsToShow().stream()
                .map(Ticket::getId).collect(Collectors.toList());
        // A ticket without a performance is no extra ticket.
        assertEquals(Arrays.asList(3L, 4L, 5L, 12L, 10L, 11L, 1L, 2L), ids);
        // A package child is found by id too.
        assertEquals(10L, Purchase.fromJson(json).findTicket(10).getId());
    }

    @Test
    public void hotTicketsStartWithinFourHoursOrAreRunningWithEndTimeFallback() {
        Context context = RuntimeEnvironment.getApplication();
        // Maps a ticket id to its start and end; a null end makes the storage use the fallback
        // ends noted below.
        HashMap<Long, Date[]> times = new HashMap<>();
        times.put(1L, new Date[]{at(0, 18, 0), at(0, 20, 0)});   // 18:00-20:00
        times.put(2L, new Date[]{at(0, 19, 30), null});          // no end: ends 23:59:59
        times.put(3L, new Date[]{at(0, 22, 0), null});           // no end, late start: ends 01:00
        times.put(4L, new Date[]{at(0, 10, 0), at(10, 10, 0)});  // valid more than a week: never
        new FileStorage(context).writeFile(new Gson().toJson(times), "ticketsTimeMap.json");

        PurchaseStorage storage = new PurchaseStorage(context);
        // At 13:00 ticket 1 is 5 h off, beyond the 4-hour window, and ticket 4 is left out
        // although it has run since 10:00, because it is valid for ten days.
        assertEquals(ids(), storage.findTicketIdsNear(at(0, 13, 0).getTime()));
        // At 15:00 ticket 1 starts in 3 h; ticket 2 at 19:30 is still 4.5 h off.
        assertEquals(ids(1L), storage.findTicketIdsNear(at(0, 15, 0).getTime()));
        // At 19:00 ticket 1 is running, 2 starts in 30 min and 3 in 3 h.
        assertEquals(ids(1L, 2L, 3L), storage.findTicketIdsNear(at(0, 19, 0).getTime()));
        // At 23:30 ticket 1 ended at 20:00, while 2 runs until its 23:59:59 fallback and 3 until
        // 01:00.
        assertEquals(ids(2L, 3L), storage.findTicketIdsNear(at(0, 23, 30).getTime()));
        // Half past midnight is past ticket 2's fallback end but before ticket 3's 01:00.
        assertEquals(ids(3L), storage.findTicketIdsNear(at(1, 0, 30).getTime()));
        assertEquals(ids(), storage.findTicketIdsNear(at(1, 1, 30).getTime()));
    }

    /**
     * clear() drops the current time and milliseconds, so equal arguments always give the same
     * instant in the default time zone; day counts days after the fixed base day.
     */
    private static Date at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2030, Calendar.MARCH, 10 + day, hour, minute, 0);
        return calendar.getTime();
    }

    /**
     * A set, so the comparisons ignore the order in which the storage finds ids.
     */
    private static Set<Long> ids(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }
}
