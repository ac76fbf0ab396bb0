/*
 * Drives LoginActivity, RegisterActivity and ForgotPasswordActivity against the local ShopServer.
 * Each test checks what the user sees, a snackbar or the next screen. It also checks what reached
 * the server, read from its request log and its stored users and mails. Signing in takes two
 * calls, auth/token and then auth/login, and their separate counts show when a token is reused.
 * Empty or mismatched fields are checked on the device, and the tests assert that such attempts
 * send nothing.
 */
package sk.oblerex.ticket.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import sk.oblerex.ticket.ui.WebActivity;
import sk.ticketmedia.app.android.R;

/** Sign in, registration and the forgotten password against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AccountTestBase {

    @Test
    public void signInKeepsSessionSwitchesDrawerAndAccountShowsUser() throws Exception {
        LoginActivity login = signIn(EMAIL, PASSWORD);
        assertNotNull(app(login).getSession().getToken());
        assertTrue(app(login).isLoggedIn());
        // The login activity carries the drawer too, and its items switch as soon as the session
        // is set.
        assertEquals(View.GONE, login.findViewById(R.id.drawerLogin).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.drawerAccount).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.drawerPurchases).getVisibility());
        // One sign-in takes one token request.
        assertEquals(1, requests("POST auth/token"));

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Name and surname are shown joined by a space, and the switch reflects the stored
        // newsletter flag.
        assertEquals("Jane Doe", ((TextView) account.findViewById(R.id.textView_name)).getText().toString());
        assertEquals(EMAIL, ((TextView) account.findViewById(R.id.textView_email)).getText().toString());
        assertFalse(((SwitchMaterial) account.findViewById(R.id.switch_marketing)).isChecked());
        assertEquals(2, app(account).getSession().getFavourites().size());
        // Opening the account screen sends no user update.
        assertEquals(0, requests("POST user"));
    }

    @Test
    public void signInErrorsShowTheirMessagesAndReuseTheToken() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first attempt has both fields empty and the second has only the email; neither
        // attempt sends anything.
        login.onBtnLoginClick(null);
        type(login, R.id.editText_email, EMAIL);
        login.onBtnLoginClick(null);
        await(() -> true);
        assertTrue(server.getRequestLog().isEmpty());

        type(login, R.id.editText_email, "nobody@example.com");
        type(login, R.id.editText_password, PASSWORD);
        login.onBtnLoginClick(null);
        // An unknown email gets its own message, distinct from the one for a wrong password.
        awaitSnackbar(login, R.string.user_doesnt_exists);

        type(login, R.id.editText_email, EMAIL);
        type(login, R.id.editText_password, "wrong");
        login.onBtnLoginClick(null);
        awaitSnackbar(login, R.string.user_wrong_pass);
        // The sign-in token of the first try serves the retries.
        assertEquals(1, requests("POST auth/token"));
        // Two login calls were made: one for the unknown email and one for the wrong password.
        assertEquals(2, requests("POST auth/login"));

        // A connection failure shows the general login failure, keeps the screen open and stores
        // no token.
        breakNetwork();
        type(login, R.id.editText_password, PASSWORD);
        login.onBtnLoginClick(null);
        awaitSnackbar(login, R.string.user_login_failed);
        assertFalse(login.isFinishing());
        assertNull(app(login).getSession().getToken());
    }

    @Test
    public void registerNeedsTermsAndFieldsThenSignsInAndClosesLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onBtnRegisterClick(null);
        // peek keeps the intent for follow, and the record lets the result be handed back to the
        // login screen later.
        ShadowActivity.IntentForResult forResult = shadowOf(login).peekNextStartedActivityForResult();
        RegisterActivity register = follow(login, RegisterActivity.class);

        // The terms link opens WebActivity with a URL containing "terms".
        register.findViewById(R.id.textView_terms).performClick();
        Intent terms = shadowOf(register).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        assertTrue(terms.getStringExtra("url").contains("terms"));

        View signUp = register.findViewById(R.id.signup_button);
        // The terms switch is checked first, before the empty fields.
        signUp.performClick();
        awaitSnackbar(register, R.string.terms_err);
        ((SwitchMaterial) register.findViewById(R.id.switch_terms)).setChecked(true);
        signUp.performClick();
        awaitSnackbar(register, R.string.user_fields_cant_be_empty);
        // Neither refusal sent a request.
        assertTrue(server.getRequestLog().isEmpty());

        type(register, R.id.signup_name_edittext, "John");
        type(register, R.id.signup_surname_edittext, "Smith");
        // An email that differs from the existing user's only in letter case counts as already
        // taken.
        type(register, R.id.signup_email_edittext, "JANE@example.com");
        // A four-letter password passes the screen's checks.
        type(register, R.id.signup_password_edittext, "pass");
        ((SwitchMaterial) register.findViewById(R.id.switch_marketing)).setChecked(true);
        signUp.performClick();
        awaitSnackbar(register, R.string.user_email_already_exists);

        type(register, R.id.signup_email_edittext, "john@example.com");
        signUp.performClick();
        // A successful registration finishes with OK and also signs in, which takes one token
        // request.
        await(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(1, requests("POST auth/token"));
        JsonObject john = serverUser("john@example.com");
        // The marketing switch on the form is stored as the newsletter flag.
        assertTrue(john.get("newsletter").getAsBoolean());
        assertEquals("john@example.com", app(register).getSession().getUser().getEmail());

        // Returning OK to the login screen makes it finish with OK too.
        shadowOf(login).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The account screen shows the new user's full name and newsletter choice.
        assertEquals("John Smith", ((TextView) account.findViewById(R.id.textView_name)).getText().toString());
        assertTrue(((SwitchMaterial) account.findViewById(R.id.switch_marketing)).isChecked());
    }

    @Test
    public void forgottenPasswordIsPrefilledRefusesEmptyAndSendsNewPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The email typed on the login screen is carried into the forgotten-password form.
        type(login, R.id.editText_email, "nobody@example.com");
        login.onBtnForgotPassClick(null);
        ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);
        assertEquals("nobody@example.com", ((TextView) forgot.findViewById(R.id.forgot_pass_email)).getText().toString());

        forgot.onBtnChangePassClick(null);
        // The unknown email is sent, and the server refuses it.
        awaitSnackbar(forgot, R.string.user_send_pass_failed);

        type(forgot, R.id.forgot_pass_email, "");
        forgot.onBtnChangePassClick(null);
        awaitSnackbar(forgot, R.string.user_email_empty);
        // The empty email was refused on the device, so the count is still one reset request.
        assertEquals(1, requests("POST user/password/reset"));

        type(forgot, R.id.forgot_pass_email, EMAIL);
        forgot.onBtnChangePassClick(null);
        await(forgot::isFinishing);
        JsonObject mail = server.list("mails").get(0).getAsJsonObject();
        assertEquals(EMAIL, mail.get("to").getAsString());
        // The mail text ends with the new password the server stored, and that password differs
        // from the old one.
        assertTrue(mail.get("text").getAsString().endsWith(serverUser(EMAIL).get("password").getAsString()));
        assertFalse(PASSWORD.equals(serverUser(EMAIL).get("password").getAsString()));
    }
}
