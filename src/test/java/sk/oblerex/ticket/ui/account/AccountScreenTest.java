/*
 * Each test signs in through the login screen, opens AccountActivity and drives one account
 * feature. The features are the newsletter switch, removing a favourite, changing the password,
 * signing out and deleting the account. Results are checked on both sides: in the App's session
 * and in the ShopServer's stored user, request log or tokens. Screens started for a result are
 * read with peek and then follow, and their result is handed back with receiveResult.
 */
package sk.oblerex.ticket.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sk.ticketmedia.app.android.R;

/** The account screen of a signed-in user against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest extends AccountTestBase {

    private AccountActivity openAccount() {
        // The sign-in comes first, so the account screen is built with a session already in place.
        signIn(EMAIL, PASSWORD);
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    @Test
    public void newsletterSwitchSavesOnlyRealChanges() throws Exception {
        AccountActivity account = openAccount();
        ((SwitchMaterial) account.findViewById(R.id.switch_marketing)).setChecked(true);
        await(() -> app(account).getSession().getUser().isNewsletter());
        // Exactly one POST user means the switch change was sent once.
        assertEquals(1, requests("POST user"));
        assertTrue(serverUser(EMAIL).get("newsletter").getAsBoolean());
        // The name stays as stored, so the update does not blank the user's other fields.
        assertEquals("Jane", serverUser(EMAIL).get("name").getAsString());

        // A new screen sets the switch from the saved user: no request.
        AccountActivity again = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertTrue(((SwitchMaterial) again.findViewById(R.id.switch_marketing)).isChecked());
        // await(() -> true) serves as a pause before the count is read again. It is still one, so
        // setting the switch from saved data sent nothing.
        await(() -> true);
        assertEquals(1, requests("POST user"));
    }

    @Test
    public void favouriteIsRemovedOnServerAndInList() throws Exception {
        AccountActivity account = openAccount();
        ListView list = account.findViewById(R.id.my_profile_favorites_listview);
        // The list has header views, so the rows come from the wrapped adapter. Two favourites are
        // loaded for the user.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        assertEquals(2, adapter.getWrappedAdapter().getCount());
        View row = adapter.getWrappedAdapter().getView(0, null, list);
        assertEquals("The Rockers", ((TextView) row.findViewById(R.id.favourites_name_textview)).getText().toString());

        row.findViewById(R.id.favourites_remove_imagebutton).performClick();
        await(() -> app(account).getSession().getFavourites().size() == 1);
        // Removing the first favourite leaves the one with id 2, both in the session and on the
        // server.
        assertEquals(2L, app(account).getSession().getFavourites().get(0).getId());
        assertEquals(1, serverUser(EMAIL).getAsJsonArray("favourites").size());
        // The adapter is fetched again after removal, and its first row is now the remaining
        // favourite.
        View shown = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        assertEquals("Blue Notes", ((TextView) shown.findViewById(R.id.favourites_name_textview)).getText().toString());
    }

    @Test
    public void changePasswordChecksFieldsAndOldPassword() throws Exception {
        AccountActivity account = openAccount();
        account.findViewById(R.id.btn_change_pass).performClick();
        // peek leaves the intent queued for follow to consume. The record is kept so the result
        // can be delivered to the account screen at the end.
        ShadowActivity.IntentForResult forResult = shadowOf(account).peekNextStartedActivityForResult();
        ChangePasswordActivity change = follow(account, ChangePasswordActivity.class);
        View save = change.findViewById(R.id.change_password_save_button);

        save.performClick();
        // With all fields empty, the check fails before any request is made.
        awaitSnackbar(change, R.string.user_fields_cant_be_empty);
        type(change, R.id.old_password_edittext, "wrong");
        type(change, R.id.new_password_edittext, "newpass");
        // The trailing space makes the confirmation differ, so the fields are compared without
        // trimming.
        type(change, R.id.confirm_password_edittext, "newpass ");
        save.performClick();
        awaitSnackbar(change, R.string.user_pass_not_equal);
        // Both failures were caught on the device, so no password request reached the server.
        assertEquals(0, requests("POST user/password"));

        type(change, R.id.confirm_password_edittext, "newpass");
        save.performClick();
        // This time the request is sent, and the server rejects the old password.
        awaitSnackbar(change, R.string.user_wrong_pass);

        type(change, R.id.old_password_edittext, PASSWORD);
        save.performClick();
        await(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The server now stores the new password.
        assertEquals("newpass", serverUser(EMAIL).get("password").getAsString());

        // Handing the OK result back to the account screen is what shows the success snackbar.
        shadowOf(account).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        awaitSnackbar(account, R.string.user_change_pass_success);
    }

    @Test
    public void signOutEndsSessionOnServerAndApp() throws Exception {
        AccountActivity account = openAccount();
        // Read before signing out, so the test can later check that the server dropped it.
        String token = app(account).getSession().getToken();
        account.findViewById(R.id.btn_logout).performClick();
        await(account::isFinishing);
        assertNull(app(account).getSession().getToken());
        assertNull(app(account).getSession().getUser());
        assertEquals(account.getString(R.string.user_was_logout), ShadowToast.getTextOfLatestToast());
        // The server no longer maps the old token to a user.
        assertNull(server.userForToken(token));
    }

    @Test
    public void signOutWithEndedSessionClearsItOtherFailuresKeepIt() throws Exception {
        AccountActivity account = openAccount();
        breakNetwork();
        account.findViewById(R.id.btn_logout).performClick();
        // A connection failure keeps the screen open and the session intact.
        awaitSnackbar(account, R.string.user_logout_failed);
        assertFalse(account.isFinishing());
        assertNotNull(app(account).getSession().getToken());

        // The base URL is restored and the token is revoked, so the second attempt reaches a
        // server that treats the session as ended.
        System.setProperty(app.settings.AppSettings.BASE_URL_PROPERTY, server.getBaseUrl());
        server.revokeToken(app(account).getSession().getToken());
        account.findViewById(R.id.btn_logout).performClick();
        await(account::isFinishing);
        // When the server reports the session as ended, the app signs out anyway.
        assertNull(app(account).getSession().getToken());
        assertFalse(app(account).isLoggedIn());
    }

    @Test
    public void deleteAccountNeedsThePassword() throws Exception {
        AccountActivity account = openAccount();
        confirmDelete(account, "wrong");
        // A wrong password leaves both the server's user and the session untouched.
        awaitSnackbar(account, R.string.user_invalidPassword);
        assertNotNull(serverUser(EMAIL));
        assertTrue(app(account).isLoggedIn());

        confirmDelete(account, PASSWORD);
        await(account::isFinishing);
        // The right password removes the user on the server and signs the app out.
        assertNull(serverUser(EMAIL));
        assertFalse(app(account).isLoggedIn());
    }

    private static void confirmDelete(AccountActivity account, String password) {
        // The delete button opens an AlertDialog whose view is the password EditText, and the
        // positive button submits it.
        account.findViewById(R.id.btn_deleteAccount).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
