/*
 * Covers two screens. GalleryActivity pages through three images served by the local ShopServer
 * and shows a page counter in its subtitle. A drawer item of MainActivity opens WebActivity on its
 * page. gallery() builds the gallery intent, and the second activity reuses it with an extra
 * subtitle.
 */
package sk.oblerex.ticket.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import sk.ticketmedia.app.android.R;
import stubs.server.ShopTestSupport;

@RunWith(RobolectricTestRunner.class)
public class GalleryWebTest extends ShopTestSupport {
    private Intent gallery() {
        // The image URLs point at the running server's /img/ path, so the pictures have to be
        // loaded from it.
        String host = "http://127.0.0.1:" + server.getPort() + "/img/";
        // The requested position is zero-based, so 1 opens the second of three pages.
        return new Intent().putStringArrayListExtra(GalleryActivity.EXTRA_DATA,
                        new ArrayList<>(Arrays.asList(host + "a.png", host + "b.png", host + "c.png")))
                .putExtra(GalleryActivity.EXTRA_REQUESTED_POSITION, 1);
    }

    @Test
    public void galleryCountsPagesAndShowsTheirPictures() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, gallery()).setup().get();
        // The counter is one-based: position 1 shows "2 / 3", and moving to item 2 updates it to
        // "3 / 3".
        assertEquals("2 / 3", String.valueOf(activity.getSupportActionBar().getSubtitle()));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        assertEquals("3 / 3", String.valueOf(activity.getSupportActionBar().getSubtitle()));
        // Waits until every page the ViewPager has created shows a BitmapDrawable. The final check
        // stops an empty pager from passing.
        await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ImageView photo = pager.getChildAt(i).findViewById(R.id.imageView_photo);
                if (!(photo.getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
            }
            return pager.getChildCount() > 0;
        });

        // A given subtitle replaces the counter.
        Intent withSubtitle = gallery().putExtra("sk.oblerex.ticket.ui.GalleryActivity.EXTRA_SUBTITLE", "Seating plan");
        GalleryActivity titled = Robolectric.buildActivity(GalleryActivity.class, withSubtitle).setup().get();
        ((ViewPager) titled.findViewById(R.id.viewPager)).setCurrentItem(0);
        // Once a subtitle is given, changing pages does not bring the counter back.
        assertEquals("Seating plan", String.valueOf(titled.getSupportActionBar().getSubtitle()));
    }

    @Test
    public void drawerWebItemOpensItsPageWithTheItemSelected() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click starts WebActivity, which is read back as the next started intent.
        main.findViewById(R.id.drawerNews).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals("News", web.getTitle().toString());
        // WebActivity has its own drawer, and the item for the opened page is marked selected
        // there.
        assertTrue(web.findViewById(R.id.drawerNews).isSelected());
        // The loaded address carries an added runsInContainer=1 query parameter.
        assertEquals("https://eventsite.example/news?runsInContainer=1",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
