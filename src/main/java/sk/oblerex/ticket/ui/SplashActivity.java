package sk.oblerex.ticket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;

public class SplashActivity extends AppCompatActivity {
    private final Handler handler = new Handler();

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void initAppAndProceed() {
        App.from(this).markSplashShown();
        openMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On this branch the splash layout and delay are skipped and MainActivity opens at once.
        if (App.from(this).isSplashShown()) {
            openMainActivity();
            return;
        }
        setContentView(R.layout.activity_splash);
        // After 1000 ms, initAppAndProceed calls App.markSplashShown() and moves on to MainActivity.
        handler.postDelayed(this::initAppAndProceed, 1000);
    }

    @Override
    protected void onDestroy() {
        // A splash left during the delay opens nothing; a recreated one posts its own delay.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
