package app.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.b_2;

import com.kaopiz.kprogresshud.KProgressHUD;

public abstract class BaseActivity extends AppCompatActivity {

    private KProgressHUD progressHud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (S() != null) {
            S().s(true);
        }
    }

    @Override
    public boolean Y() {
        if (!super.Y()) {
            b_2.k(this);
        }
        // Returns true whether or not super.Y() succeeded.
        return true;
    }

    /**
     * Clearing the field makes a repeated call do nothing until a new HUD is shown.
     */
    protected void hideProgress() {
        if (progressHud != null) {
            progressHud.g();
            progressHud = null;
        }
    }

    protected void showProgress() {
        showProgressWithMessage(null);
    }

    /**
     * Overwrites progressHud without hiding the current one, so only the newest HUD is reachable
     * by hideProgress.
     */
    protected void showProgressWithMessage(String message) {
        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .j(false)
                .l(message)
                .i(2)
                .k(0.5f)
                .n();
    }
}
