/*
 * Asks the server to send a new password to an e-mail address, which is prefilled from the extra
 * the login screen passes. onBtnChangePassClick rejects an empty address, then sendNewPassword
 * sends the request. A success shows a confirmation and closes the screen.
 */
package sk.oblerex.ticket.ui.account;

import app.ui.BaseActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.snackbar.Snackbar;

import api.ToastApiCallback;
import api.ApiClient;
import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.api.request.ForgotPasswordReq;
import response.ApiResponse;

public class ForgotPasswordActivity extends BaseActivity {

    private EditText emailField;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        emailField = findViewById(R.id.forgot_pass_email);
        // The extra key must match the one LoginActivity puts. When the extra is absent,
        // getStringExtra returns null and the field stays empty.
        emailField.setText(getIntent().getStringExtra("sk.oblerex.ticket.ui.account.ForgotPasswordActivity.EXTRA_EMAIL"));
    }

    public void onBtnChangePassClick(View view) {
        String email = emailField.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Snackbar.make(emailField, R.string.user_email_empty,
                    Snackbar.LENGTH_SHORT).show();
            return;
        }

        sendNewPassword();
    }

    private void sendNewPassword() {
        showProgress();
        new ApiClient(this).execute(new ForgotPasswordReq(emailField.getText().toString()), new ToastApiCallback<ApiResponse>(this){
            // The isQuiet hook is where failure is shown. Each time it is consulted it hides the
            // progress and shows the send-failed snackbar, then reports true.
            @Override
            public boolean isQuiet() {
                hideProgress();
                Snackbar.make(emailField, R.string.user_send_pass_failed,
                        Snackbar.LENGTH_SHORT).show();
                return true;
            }

            @Override public void onSuccess(final ApiResponse response) {
                hideProgress();
                Snackbar.make(emailField, R.string.user_new_pass_sent,
                        Snackbar.LENGTH_SHORT).show();
                ForgotPasswordActivity.this.finish();
            }
        });
    }
}
