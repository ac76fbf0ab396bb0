/*
 * Base for screens that get an up arrow in the action bar and a blocking spinner HUD. The
 * progressHud field holds the one HUD on screen: showProgressWithMessage replaces it, and
 * hideProgress dismisses and clears it.
 */
package app.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.kaopiz.kprogresshud.KProgressHUD;

public abstract class BaseActivity extends AppCompatActivity {

    private KProgressHUD progressHud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (!super.onSupportNavigateUp()) {
            // This runs when the default up navigation found nothing to go to, so the screen
            // closes itself instead.
            ActivityCompat.finishAfterTransition(this);
        }
        // Returns true whether or not super.onSupportNavigateUp() succeeded.
        return true;
    }

    protected void hideProgress() {
        if (progressHud != null) {
            progressHud.dismiss();
            // Clearing the field makes a second hideProgress call do nothing.
            progressHud = null;
        }
    }

    protected void showProgress() {
        showProgressWithMessage(null);
    }

    /**
     * Hides the current HUD first, so hideProgress always reaches the one on screen.
     */
    protected void showProgressWithMessage(String message) {
        hideProgress();
        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setLabel(message)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }
}
