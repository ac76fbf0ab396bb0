/*
 * Lets the user change their password. onClick validates the three fields, and when they pass,
 * submitPasswordChange sends the old and new password in one request. A success sets RESULT_OK and
 * closes the screen, which is how the starting screen learns that the change worked. Each failure
 * path hides the progress and explains itself with a snackbar or the base callback.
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
import sk.oblerex.ticket.api.request.PasswordChangeReq;
import response.ApiResponse;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        oldPasswordField = findViewById(R.id.old_password_edittext);
        newPasswordField = findViewById(R.id.new_password_edittext);
        confirmPasswordField = findViewById(R.id.confirm_password_edittext);

        findViewById(R.id.change_password_save_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // All three fields must be non-empty before the match check, so a missing field is
        // reported first even when the two new passwords also differ.
        if (TextUtils.isEmpty(oldPasswordField.getText()) || TextUtils.isEmpty(newPasswordField.getText()) ||
                TextUtils.isEmpty(confirmPasswordField.getText())) {
            Snackbar.make(oldPasswordField, R.string.user_fields_cant_be_empty,
                    Snackbar.LENGTH_SHORT).show();
            return;
        } else if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            Snackbar.make(oldPasswordField, R.string.user_pass_not_equal,
                    Snackbar.LENGTH_SHORT).show();
            return;
        }

        submitPasswordChange();
    }

    private void submitPasswordChange() {
        showProgress();
        new ApiClient(this).execute(new PasswordChangeReq(oldPasswordField.getText().toString(),
                newPasswordField.getText().toString()), new ToastApiCallback<ApiResponse>(this){
            @Override public void onError(int code, String error) {
                hideProgress();
                // Code 6 shows the wrong-password snackbar, and other codes go to
                // ToastApiCallback's default handling.
                if (code == 6) {
                    Snackbar.make(oldPasswordField, R.string.user_wrong_pass,
                            Snackbar.LENGTH_SHORT).show();
                } else {
                    super.onError(code, error);
                }
            }

            @Override public void onException(Exception e) {
                hideProgress();
                Snackbar.make(oldPasswordField, R.string.user_change_pass_failed,
                        Snackbar.LENGTH_SHORT).show();
            }

            @Override public void onSuccess(final ApiResponse response) {
                hideProgress();
                // RESULT_OK is the value AccountActivity's onActivityResult tests before showing
                // its success message.
                setResult(RESULT_OK);
                ChangePasswordActivity.this.finish();
            }
        });
    }
}
