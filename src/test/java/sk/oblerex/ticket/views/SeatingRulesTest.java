/*
 * Exercises GeometryUtils.isInsideShape on shapes parsed from the plan's JSON forms, StadiumView's
 * mapping of taps to sections and its background image loading, and SeatView's toggling of seats
 * that hold a ticket. The views are built with the application context and no layout, and taps go
 * straight to onTap in content coordinates. The background check reads the private background
 * field through ShopTestSupport.field and waits on the main looper with await.
 */
package sk.oblerex.ticket.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubs.server.ShopTestSupport.await;
import static stubs.server.ShopTestSupport.field;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ticket.PriceCategory;
import app.ticket.SeatingDefinition;
import app.ticket.Section;
import app.ticket.Shape;
import app.util.GeometryUtils;

/** Hit-testing of section shapes on the plan and of seats, and seat selection. */
@RunWith(RobolectricTestRunner.class)
public class SeatingRulesTest {
    /**
     * Gson.fromJson parses leniently, so the unquoted keys and single-quoted strings below are
     * accepted.
     */
    private static final Gson GSON = new Gson();

    private static Shape shape(String json) {
        return GSON.fromJson(json, Shape.class);
    }

    @Test
    public void shapesAreHitInsideTheirOutlineOnly() {
        // Centre (10,10), radius 5: (12,12) lies about 2.83 from the centre, and (15,10) lies
        // exactly 5 from it, which counts as outside.
        Shape circle = shape("{drawType:'circle',x:10,y:10,r:5}");
        assertTrue(GeometryUtils.isInsideShape(12, 12, circle));
        assertFalse(GeometryUtils.isInsideShape(15, 10, circle)); // on the circle: outside
        // Spans x 0 to 10 and y 0 to 5, so (0,2) lies on the left edge and (11,2) lies past the
        // right edge.
        Shape rect = shape("{drawType:'rect',x:0,y:0,width:10,height:5}");
        assertTrue(GeometryUtils.isInsideShape(5, 2, rect));
        assertFalse(GeometryUtils.isInsideShape(0, 2, rect)); // on an edge: outside
        assertFalse(GeometryUtils.isInsideShape(11, 2, rect));
        // (4,0) gives (4/4)² + 0 = 1, on the boundary, which counts as inside here; (3,1.5) gives
        // 9/16 + 2.25/4 = 1.125, which is outside.
        Shape ellipse = shape("{drawType:'ellipse',cx:0,cy:0,rx:4,ry:2}");
        assertTrue(GeometryUtils.isInsideShape(4, 0, ellipse)); // on the ellipse: inside
        assertFalse(GeometryUtils.isInsideShape(3, 1.5f, ellipse));
        // A concave path: a square with a notch cut from the bottom edge.
        Shape path = shape("{drawType:'path',d:'M0,0L10,0L10,10L5,5L0,10Z'}");
        assertEquals(5, path.getPoints().size());
        assertTrue(GeometryUtils.isInsideShape(5, 2, path));
        // The point (2,6) has x + y = 8, which is below 10, so it lies above the notch edge from
        // (5,5) to (0,10).
        assertTrue(GeometryUtils.isInsideShape(2, 6, path));
        assertFalse(GeometryUtils.isInsideShape(5, 8, path)); // in the notch
        // An image shape is never hit, even when it covers the point.
        assertFalse(GeometryUtils.isInsideShape(5, 2, shape("{drawType:'image',x:0,y:0,width:10,height:10}")));
    }

    @Test
    public void tapOnPlanReportsTheFirstSectionContainingIt() {
        // Section B has no drawData and so no outline to hit.
        List<Section> sections = Arrays.asList(GSON.fromJson("[{id:1,name:'A',drawData:{drawType:'rect',x:0,y:0,width:50,height:50}},"
                + "{id:2,name:'B'},"
                + "{id:3,name:'C',drawData:{drawType:'circle',x:100,y:100,r:20}}]", Section[].class));
        StadiumView view = new StadiumView(RuntimeEnvironment.getApplication(), null);
        List<Section> clicked = new ArrayList<>();
        view.setOnSectionClickListener(clicked::add);
        view.setContent(sections, Collections.emptyList(), null,
                GSON.fromJson("{left:0,top:0,right:200,bottom:200}", SeatingDefinition.Bounds.class));
        view.onTap(10, 10);
        // The point (105,95) lies about 7.07 from C's centre, within the radius of 20.
        view.onTap(105, 95);
        view.onTap(150, 20);
        assertEquals(Arrays.asList(1L, 3L), Arrays.asList(clicked.get(0).getId(), clicked.get(1).getId()));
        // The tap at (150,20) falls in no section and reports nothing.
        assertEquals(2, clicked.size());
    }

    @Test
    public void planDrawsUnknownFillsAndLoadsTheImageOfNewContent() {
        StadiumView view = new StadiumView(RuntimeEnvironment.getApplication(), null);
        SeatingDefinition.Bounds bounds = GSON.fromJson("{left:0,top:0,right:200,bottom:200}", SeatingDefinition.Bounds.class);
        List<Shape> shapes = Arrays.asList(shape("{drawType:'image',x:0,y:0,width:10,height:10}"),
                shape("{drawType:'rect',x:0,y:0,width:10,height:10,fill:'none'}"));
        // The 200×200 bitmap matches the bounds given to the view.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        view.setContent(Collections.emptyList(), shapes, "android.resource://sk.ticketmedia.app.android/drawable/ic_cart", bounds);
        // The draw comes before the wait, so drawing an image shape and a 'none' fill must not
        // throw while the background loads.
        view.draw(canvas);
        await(() -> field(view, "background") != null);
        Bitmap first = field(view, "background");

        view.setContent(Collections.emptyList(), shapes, "android.resource://sk.ticketmedia.app.android/drawable/ic_ticket", bounds);
        view.draw(canvas);
        // Comparing references requires new content to replace the old bitmap with a new one.
        await(() -> field(view, "background") != null && field(view, "background") != first);
    }

    @Test
    public void tapsToggleSeatsWithAnAvailableTicketOnly() {
        // Ticket 100's seat string joins section id 7, row A and seat 1, which matches seat A1.
        // Row B has no seats.
        Section section = GSON.fromJson("{id:7,name:'Stalls',"
                + "tickets:[{id:100,seat:'7,A,1',priceWithVat:20,effectivePriceCategory:{id:1,priceCategoryNameId:5}}],"
                + "seatsDefinition:[{name:'A',seats:[{name:'1',x:10,y:10,r:5},{name:'2',x:30,y:10,r:5}]},{name:'B'}]}", Section.class);
        // Category name 5 is the one that ticket 100's price category points to through
        // priceCategoryNameId.
        List<PriceCategory.PriceCategoryName> categories = Arrays.asList(
                GSON.fromJson("[{id:5,name:'Front',color:'FF0000'}]", PriceCategory.PriceCategoryName[].class));
        SeatView view = new SeatView(RuntimeEnvironment.getApplication(), null);
        List<String> events = new ArrayList<>();
        view.setSeatClickListener(new SeatView.SeatTapListener() {
            @Override
            public void onSeatToggled(SeatView.SeatItem seatItem, boolean selected) {
                events.add(seatItem.getSeat().getName() + "=" + selected);
            }

            @Override
            public void onNoSeatTapped() {
                events.add("none");
            }
        });
        view.setSectionData(3, section, categories);

        view.onTap(12, 12);     // seat A1, which has a ticket
        assertEquals(1, view.getSelectedCount());
        assertEquals(100, view.getSelectedTickets().get(0).getId());
        // The point (30,14) lies 4 from A2's centre, inside the seat, yet with no ticket it
        // reports no seat tapped.
        view.onTap(30, 14);     // seat A2 has no ticket: not selectable
        view.onTap(-10, 10);    // the row label left of the row is no seat
        // The point (15,10) lies exactly 5 from A1's centre, on the circle, which counts as
        // outside as with circle shapes.
        view.onTap(15, 10);     // just outside A1
        // The point (8,9) lies about 2.24 from A1's centre.
        view.onTap(8, 9);       // A1 again: deselected
        assertEquals(Arrays.asList("1=true", "none", "none", "1=false"), events);
        assertEquals(0, view.getSelectedCount());
    }
}
