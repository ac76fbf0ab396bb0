/*
 * Shows the signed-in user's profile and favourites, and runs the account actions: sign-out,
 * password change, account deletion, newsletter opt-in and removing favourites. onCreate binds the
 * views, fills them from the session user and builds the favourites list from the session. Each
 * action then sends one request through ApiClient, with a ToastApiCallback subclass that handles
 * that request's results. The session kept by the app is the shared state. A successful sign-out
 * or deletion clears it and closes the screen, while newsletter and favourite changes write the
 * server's reply back into it before the view is refreshed.
 */
package sk.oblerex.ticket.ui.account;

import app.ui.FavouritesAdapter;
import app.ui.RemoveListener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.List;

import api.ToastApiCallback;
import api.ApiClient;
import result.FavouritesResponse;
import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.api.request.FavouritesReq;
import sk.oblerex.ticket.api.request.UserAddReq;
import sk.oblerex.ticket.api.request.UserDeleteReq;
import sk.oblerex.ticket.ui.BaseActivity;
import requests.LogoutReq;
import response.ApiResponse;
import entity.Performer;
import app.model.UserResponse;

/**
 * Serves as the remove listener handed to FavouritesAdapter and as the change listener of the
 * newsletter switch.
 */
public class AccountActivity extends BaseActivity implements RemoveListener, CompoundButton.OnCheckedChangeListener {

    private TextView nameView;
    private TextView emailView;
    private SwitchMaterial marketingSwitch;
    private ListView favouritesList;
    private FavouritesAdapter favouritesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        nameView = findViewById(R.id.textView_name);
        emailView = findViewById(R.id.textView_email);
        marketingSwitch = findViewById(R.id.switch_marketing);
        favouritesList = findViewById(R.id.my_profile_favorites_listview);
        TextView emptyFavouritesTextView = findViewById(R.id.favourites_state_textview);

        findViewById(R.id.btn_logout).setOnClickListener(this::onLogoutClick);
        findViewById(R.id.btn_change_pass).setOnClickListener(this::onChangePasswordClick);
        findViewById(R.id.btn_deleteAccount).setOnClickListener(this::onDeleteAccountClick);
        View favouritesHeaderView = getLayoutInflater().inflate(R.layout.listview_header, favouritesList, false);
        TextView favouritesHeaderText = favouritesHeaderView.findViewById(R.id.header_textview);
        // The header is added as not selectable, so it takes list position 0 and the adapter's
        // rows start at position 1 in item-click callbacks.
        favouritesList.addHeaderView(favouritesHeaderView, null, false);
        favouritesHeaderText.setText(R.string.user_favourites);

        // With the empty view set, the favourites_state text takes the list's place whenever the
        // adapter has no rows.
        favouritesList.setEmptyView(emptyFavouritesTextView);
        favouritesList.setOnItemClickListener(this::onFavouriteClick);
        // The listener is attached before showProfile sets the switch, so that setChecked call
        // fires onCheckedChanged, which returns early because the value matches the session user's
        // flag.
        marketingSwitch.setOnCheckedChangeListener(this);

        // If the session has no user, showProfile returns at once and the views keep what the
        // layout defines.
        showProfile(getApp().getSession().getUser());
        refreshFavourites();
    }

    @Override
    protected int getDrawerItemId() {
        return R.id.drawerAccount;
    }

    private void onLogoutClick(View view) {
        signOut();
    }

    private void onChangePasswordClick(View view) {
        // Request code 101 is the value onActivityResult checks before showing the
        // password-changed snackbar, so both must change together.
        startActivityForResult(new Intent(this, ChangePasswordActivity.class), 101);
    }

    private void onDeleteAccountClick(View view) {
        showDeleteAccountDialog();
    }

    /**
     * Holds the same list that refreshFavourites passes to the adapter, so an index from onRemove
     * refers to the rows the adapter shows.
     */
    private List<Performer> favourites;

    private void onFavouriteClick(final AdapterView parent, final View view, final int position, final long id) {
    }

    private void deleteAccountWithPassword(EditText editText, DialogInterface dialog, int which) {
        new ApiClient(this).execute(new UserDeleteReq(editText.getText().toString()), new ToastApiCallback<ApiResponse>(this){
            @Override public void onError(int code, String error) {
                // Code 6 shows the invalid-password snackbar anchored on the name view, and every
                // other error code falls back to ToastApiCallback's own handling.
                if (code == 6) {
                    Snackbar.make(nameView, R.string.user_invalidPassword,
                            Snackbar.LENGTH_SHORT).show();
                } else {
                    super.onError(code, error);
                }
            }

            @Override public void onSuccess(final ApiResponse response) {
                // On success the local session is dropped and the screen closed, as after a
                // sign-out.
                App.from(AccountActivity.this).clearSession();
                AccountActivity.this.finish();
            }
        });
    }

    private void refreshFavourites() {
        // Builds a new adapter from the session each time instead of editing the old one, so after
        // any change the list matches the session.
        favourites = getApp().getSession().getFavourites();
        favouritesAdapter = new FavouritesAdapter(this, favourites, this);
        favouritesList.setAdapter(favouritesAdapter);
    }

    private void removeFavourite(final long id) {
        new ApiClient(this).execute(new FavouritesReq(id), new ToastApiCallback<FavouritesResponse>(this){
            @Override public void onSuccess(final FavouritesResponse response) {
                // The id removed locally is the one in the response, not the id that was
                // requested, and the list is then rebuilt from the session.
                getApp().getSession().removeFavourite(response.getId());
                refreshFavourites();
            }
        });
    }

    private void signOut() {
        showProgress(getString(R.string.progress_signing_out_in));
        new ApiClient(this).execute(new LogoutReq(), new ToastApiCallback<ApiResponse>(this) {
            @Override
            public void onLoading(boolean loading) {
                dismissProgress();
            }

            @Override
            public void onError(int code, String error) {
                dismissProgress();
                // Code 8 is handled like success, with the session cleared and the screen closed
                // but no signed-out toast. Any other error code keeps the user signed in and shows
                // the logout-failed snackbar.
                if (code == 8) {
                    // this error still ends the local session
                    getApp().clearSession();
                    AccountActivity.this.finish();
                } else {
                    Snackbar.make(nameView, R.string.user_logout_failed,
                            Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Exception e) {
                dismissProgress();
                Snackbar.make(nameView, R.string.user_logout_failed,
                        Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onServerError(int code, String error) {
                // Lets the base callback report the server error first, then hides the progress
                // dialog.
                super.onServerError(code, error);
                dismissProgress();
            }

            @Override
            public void onSuccess(final ApiResponse response) {
                getApp().clearSession();
                Toast.makeText(AccountActivity.this, R.string.user_was_logout, Toast.LENGTH_SHORT).show();
                AccountActivity.this.finish();
            }
        });
    }

    private void saveNewsletterSetting() {
        // Name, surname and phone are copied from the session user, so the update carries the
        // current profile along with the new newsletter flag.
        UserResponse user = getApp().getSession().getUser();
        final UserAddReq req = new UserAddReq();
        req.setNewsletter(marketingSwitch.isChecked());
        req.setName(user.getName());
        req.setSurname(user.getSurname());
        req.setPhone(user.getPhone());
        req.include("newsletter");
        new ApiClient(this).execute(req, new ToastApiCallback<UserResponse>(this){
            @Override public void onSuccess(final UserResponse user) {
                // Saving the returned user updates the flag that onCheckedChanged compares
                // against, so the next toggle is judged against the server's value.
                getApp().getSession().saveUser(user);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from ChangePasswordActivity (request 101) that ended with RESULT_OK shows
        // the success snackbar, so a cancelled change shows nothing.
        if (101 == requestCode &&
                resultCode == RESULT_OK) {
            Snackbar.make(nameView, R.string.user_change_pass_success,
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    private void showProfile(final UserResponse user) {
        if (user == null) {
            return;
        }

        // Name and surname fill the fm_user_name format string as its two arguments.
        nameView.setText(getString(R.string.fm_user_name, user.getName(), user.getSurname()));
        emailView.setText(user.getEmail());
        marketingSwitch.setChecked(user.isNewsletter());
    }

    private void showDeleteAccountDialog() {
        final EditText editText = new EditText(this);
        // Combining the text class with the password variation masks the typed characters.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.requestFocus();

        new AlertDialog.Builder(this)
                .setTitle(R.string.user_deleteAccount)
                .setMessage(R.string.user_deleteAccountMessage)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deleteAccountWithPassword(editText, dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // remove listener

    @Override
    public void onRemove(int index) {
        // Only an index below the list size is acted on. The removal goes to the server first, and
        // the list changes only when that request succeeds.
        if (favourites != null && favourites.size() > index) {
            removeFavourite(favourites.get(index).getId());
        }
    }

    // checked listener - subscribe for marketing

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Compares against the stored flag of the session user, not the switch's previous state,
        // so a change that matches the session sends no request.
        if (getApp().getSession().getUser().isNewsletter() == isChecked) {
            return; // not changed
        }
        saveNewsletterSetting();
    }
}
