/*
 * Creates an account from name, surname, e-mail, password and newsletter choice once the user
 * accepts the terms. onClick validates the form, then either fetches an auth token through
 * GoogleAuthReq and stores it in signUpResult, or reuses the stored one. submitRegistration then
 * sends the form with that token. On success completeSignUp writes the returned credentials and
 * user into the session, notifies listeners, returns RESULT_OK and logs the sign-up to Firebase
 * Analytics. LoginActivity relies on that result to close itself.
 */
package sk.oblerex.ticket.ui.account;

import app.ui.BaseActivity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.analytics.FirebaseAnalytics;

import api.ToastApiCallback;
import api.ApiClient;
import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.api.request.GoogleAuthReq;
import sk.oblerex.ticket.api.request.RegisterReq;
import sk.oblerex.ticket.ui.WebActivity;
import request.ApiRequest;
import model.AuthResponse;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameField;
    private EditText surnameField;
    private EditText emailField;
    private EditText passwordField;
    private SwitchMaterial termsSwitch;
    private SwitchMaterial marketingSwitch;
    private TextView termsTextView;
    private AuthResponse signUpResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        nameField = findViewById(R.id.signup_name_edittext);
        surnameField = findViewById(R.id.signup_surname_edittext);
        emailField = findViewById(R.id.signup_email_edittext);
        passwordField = findViewById(R.id.signup_password_edittext);

        termsSwitch = findViewById(R.id.switch_terms);
        marketingSwitch = findViewById(R.id.switch_marketing);
        termsTextView = findViewById(R.id.textView_terms);
        // The terms string is parsed as HTML so its markup renders, and tapping the text opens the
        // terms page in WebActivity.
        termsTextView.setText(Html.fromHtml(getString(R.string.terms_default)));
        termsTextView.setOnClickListener(this::openTermsPage);

        findViewById(R.id.signup_button).setOnClickListener(this);
    }

    private void openTermsPage(View view) {
        startActivity(WebActivity.createIntent(this, "https://events.example/company/terms?runsInContainer=1", R.string.nav_vop, true));
    }

    @Override
    public void onClick(View view) {
        // Terms acceptance is checked before the fields, so an unchecked switch is reported even
        // on an empty form.
        if (!termsSwitch.isChecked()) {
            Snackbar.make(termsSwitch, R.string.terms_err, Snackbar.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(nameField.getText()) || TextUtils.isEmpty(surnameField.getText()) ||
                TextUtils.isEmpty(emailField.getText()) || TextUtils.isEmpty(passwordField.getText())) {
            Snackbar.make(nameField, R.string.user_fields_cant_be_empty, Snackbar.LENGTH_LONG).show();
            return;
        }

        showProgressWithMessage(getString(R.string.progress_signing_up_in));
        // The token from the first successful request is reused on later taps, so a failed
        // registration retries only the registration request.
        if (signUpResult == null) {
            requestSignUpToken();
        } else {
            submitRegistration();
        }
    }

    private void requestSignUpToken() {
        new ApiClient(this).execute(new GoogleAuthReq(), new ToastApiCallback<AuthResponse>(this){
            @Override public boolean isQuiet() {
                hideProgress();
                Snackbar.make(nameField, R.string.user_registration_failed, Snackbar.LENGTH_SHORT).show();
                return true;
            }

            @Override public void onSuccess(final AuthResponse response) {
                signUpResult = response;
                submitRegistration();
            }
        });
    }

    private void submitRegistration() {
        // The fields are read at send time, so any edits made while the token was being fetched
        // are the ones submitted.
        final ApiRequest req = new RegisterReq(signUpResult, emailField.getText().toString(), passwordField.getText().toString(),
                App.getDeviceModel(), nameField.getText().toString(), surnameField.getText().toString(), marketingSwitch.isChecked());
        req.include("newsletter");
        new ApiClient(this).execute(req, new ToastApiCallback<AuthResponse>(this) {
            @Override public boolean isQuiet() {
                hideProgress();
                Snackbar.make(nameField, R.string.user_registration_failed, Snackbar.LENGTH_SHORT).show();
                return true;
            }

            @Override public void onError(int code, String error) {
                hideProgress();
                // Code 3 shows the e-mail-already-exists message, and every other error code shows
                // the generic registration failure.
                if (code == 3) {
                    Snackbar.make(nameField, R.string.user_email_already_exists, Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(nameField, R.string.user_registration_failed, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override public void onSuccess(final AuthResponse response) {
                hideProgress();
                completeSignUp(response);
            }
        });
    }

    private void completeSignUp(final AuthResponse response) {
        App.from(this).getSession().saveCredentials(response.getToken(), response.getUserId());
        App.from(this).getSession().saveUser(response);
        App.from(this).notifyListeners();
        setResult(RESULT_OK);
        // finish() only schedules the closing, so the analytics event below still runs.
        finish();

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.METHOD, "email");
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
    }
}
