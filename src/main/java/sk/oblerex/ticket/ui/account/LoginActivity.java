/*
 * Signs a user in with e-mail and password. onBtnLoginClick first gets an auth token with
 * GoogleAuthReq and keeps it in signInResult, then loginWithResult sends that token with the
 * credentials and device model. On success the session is filled, listeners are notified, the
 * login is logged to Firebase Analytics and the screen closes with RESULT_OK. The screen also
 * opens the forgot-password screen with the typed address, and the registration screen, whose
 * successful result closes this screen as a successful login.
 */
package sk.oblerex.ticket.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import api.ToastApiCallback;
import api.ApiClient;
import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.api.request.GoogleAuthReq;
import sk.oblerex.ticket.api.request.LoginReq;
import sk.oblerex.ticket.ui.BaseActivity;
import request.ApiRequest;
import model.AuthResponse;

public class LoginActivity extends BaseActivity {

    private EditText emailField;
    private EditText passwordField;
    /**
     * Kept after the first successful token request, so later login attempts go straight to
     * loginWithResult.
     */
    private AuthResponse signInResult = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailField = findViewById(R.id.editText_email);
        passwordField = findViewById(R.id.editText_password);
    }

    @Override
    protected int getDrawerItemId() {
        return R.id.drawerLogin;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 belongs to onBtnRegisterClick, and other codes are passed to the base
        // class. A registration that did not end with RESULT_OK leaves this screen open.
        if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode == RESULT_OK) {
            // RegisterActivity has already saved credentials into the session by this point, so
            // this screen reports success to its own caller too.
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onBtnForgotPassClick(View view) {
        startActivity(new Intent(this, ForgotPasswordActivity.class).
                putExtra("sk.oblerex.ticket.ui.account.ForgotPasswordActivity.EXTRA_EMAIL", emailField.getText().toString()));
    }

    public void onBtnLoginClick(View view) {
        // Empty fields return silently, before any progress is shown, so nothing is sent and no
        // message appears.
        if (TextUtils.isEmpty(emailField.getText().toString()) || TextUtils.isEmpty(passwordField.getText().toString())) {
            return;
        }
        showProgress(null);
        if (signInResult == null) {
            requestSignInToken();
        } else {
            loginWithResult(signInResult);
        }
    }

    private void requestSignInToken() {
        new ApiClient(this).execute(new GoogleAuthReq(), new ToastApiCallback<AuthResponse>(this){
            @Override public boolean isQuiet() {
                dismissProgress();
                Snackbar.make(emailField, R.string.user_login_failed,
                        Snackbar.LENGTH_SHORT).show();
                return true;
            }

            @Override public void onSuccess(final AuthResponse response) {
                signInResult = response;
                loginWithResult(response);
            }
        });
    }

    private void loginWithResult(final AuthResponse response) {
        final ApiRequest req =
                new LoginReq(response, emailField.getText().toString(), passwordField.getText().toString(), App.getDeviceModel());
        req.include("newsletter");
        new ApiClient(this).execute(req, new ToastApiCallback<AuthResponse>(this){
            @Override public void onException(Exception e) {
                dismissProgress();
                Snackbar.make(emailField, R.string.user_login_failed,
                        Snackbar.LENGTH_SHORT).show();
            }

            @Override public void onError(int code, String error) {
                dismissProgress();
                // Code 2 maps to the user-does-not-exist message, code 6 to wrong password, and
                // every other code to the generic login failure.
                Snackbar.make(emailField,
                        code == 2 ? R.string.user_doesnt_exists :
                        (code == 6 ? R.string.user_wrong_pass : R.string.user_login_failed),
                        Snackbar.LENGTH_SHORT).show();
            }

            @Override public void onSuccess(final AuthResponse response) {
                dismissProgress();
                // Token and user id are stored, and the user saved, before listeners are notified,
                // so they read a filled session.
                getApp().getSession().saveCredentials(response.getToken(), response.getUserId());
                getApp().getSession().saveUser(response);
                getApp().notifyListeners();

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.METHOD, "email");
                FirebaseAnalytics.getInstance(LoginActivity.this).logEvent(FirebaseAnalytics.Event.LOGIN, params);
                setResult(RESULT_OK);
                LoginActivity.this.finish();
            }
        });
    }

    public void onBtnRegisterClick(View view) {
        startActivityForResult(new Intent(this, RegisterActivity.class),
                1);
    }
}
