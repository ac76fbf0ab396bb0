/*
 * Checks the start path. SplashActivity waits before opening MainActivity, and MainActivity shows
 * drawer items according to login state and switches them when the session changes. A later splash
 * start opens MainActivity at once. All steps run in one test, so the credentials saved midway are
 * still in place for the last step.
 */
package sk.oblerex.ticket.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import sk.oblerex.ticket.App;
import sk.ticketmedia.app.android.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainWithDrawerByLoginState() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Nothing is started during setup, so the splash delay runs on the main looper.
        assertEquals(null, next);
        // Idling the looper for 1000 ms of its clock is enough for the delayed start to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("v1.9.8|2022-10-19", ((TextView) main.findViewById(R.id.textView_version)).getText().toString());
        // When signed out, only the login item of these three shows, and the events item is
        // selected.
        assertEquals(View.VISIBLE, main.findViewById(R.id.drawerLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.drawerAccount).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.drawerPurchases).getVisibility());
        assertEquals(true, main.findViewById(R.id.drawerEvents).isSelected());

        App app = App.from(main);
        app.getSession().saveCredentials("token", 1);
        // notifyListeners is called after saving so the open MainActivity updates its drawer.
        app.notifyListeners();
        assertEquals(View.GONE, main.findViewById(R.id.drawerLogin).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.drawerAccount).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.drawerPurchases).getVisibility());

        // A second start skips the splash screen.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent is read right after setup without idling the looper, so no delay is involved.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
