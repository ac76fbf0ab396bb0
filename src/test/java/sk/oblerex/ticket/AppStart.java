/*
 * Starts the default ShopServer and follows the app's activities from the launcher intent for up
 * to five hops. It then prints the last screen's class, its action-bar title and its visible texts
 * to standard output. Each hop builds the activity named by the previous intent, runs the main
 * looper for three seconds and takes the next intent that activity started. The loop stops when no
 * intent is left. The server is stopped in a finally block, so it is released even when a hop
 * throws.
 */
package sk.oblerex.ticket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.server.ShopServer;

/**
 * The start command of the README (not part of the test suite): starts the shop server stand-in,
 * opens the launcher activity named in the manifest, follows the screens it opens, and prints the
 * screen it reached with the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.startDefault();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The package manager derives the launch intent from the manifest's launcher entry.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = null;
            for (int hops = 0; intent != null && hops < 5; hops++) {
                // The class is loaded by name, and asSubclass throws if it is not an Activity.
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                waitFor(activity, Duration.ofSeconds(3));
                // getNextStartedActivity consumes the intent, so each started screen is followed
                // once, and null ends the loop.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("Screen: " + activity.getClass().getName());
            // Only an AppCompatActivity with a support action bar has a title to print.
            if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
                System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
            }
            printTexts(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper for a while so delayed posts and server answers come in. */
    private static void waitFor(Activity activity, Duration time) throws InterruptedException {
        long end = System.currentTimeMillis() + time.toMillis();
        while (System.currentTimeMillis() < end) {
            // Each pass advances the main looper by 100 ms of its clock. The short real sleep
            // gives other threads time to deliver answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            // A RecyclerView is summed up by its item count. Because it is also a ViewGroup, its
            // visible children are still walked below.
            System.out.println("  [list of " + ((RecyclerView) view).getAdapter().getItemCount() + " items]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                printTexts(group.getChildAt(i));
        }
    }
}
