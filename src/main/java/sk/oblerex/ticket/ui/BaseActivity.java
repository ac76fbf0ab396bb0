/*
 * Shared base for the app's screens. It installs a common frame with a navigation drawer, a
 * toolbar and a version label, and its setContentView overrides place each subclass's layout
 * inside that frame. Drawer entries either start another screen or open a fixed web page in
 * WebActivity, and the current screen finishes unless it is MainActivity; subclasses mark their
 * own entry through getDrawerItemId. The login, account and purchases entries follow App's login
 * state, which is read on create and again on each refresh notification while the activity is
 * registered with App. One progress overlay is kept in a field, and showProgress dismisses it
 * before showing a new one.
 */
package sk.oblerex.ticket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import listeners.RefreshListener;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.ui.account.AccountActivity;
import sk.oblerex.ticket.ui.account.LoginActivity;
import sk.oblerex.ticket.ui.purchase.PurchasesActivity;

public abstract class BaseActivity extends AppCompatActivity implements RefreshListener {
    private DrawerLayout drawerLayout;
    /**
     * Null whenever no overlay is showing; dismissProgress clears it.
     */
    private com.kaopiz.kprogresshud.KProgressHUD progressHud;
    private View loginView;
    private View accountView;
    private View purchasesView;

    /**
     * Finishing every screen except MainActivity makes drawer navigation replace the current
     * screen rather than stack on it.
     */
    private void closeIfNotMain() {
        if (!(this instanceof MainActivity)) {
            finish();
        }
    }

    private CharSequence getVersionText() {
        // Builds "v", the version, a vertical bar and a build stamp for the drawer's version
        // label.
        return new StringBuilder().append('v')
                .append("1.9.8")
                .append('|')
                .append("2022-10-19").toString();
    }

    private void updateAccountViews() {
        // The login entry shows only while logged out; the account and purchases entries show only
        // while logged in.
        loginView.setVisibility(getApp().isLoggedIn() ? View.GONE : View.VISIBLE);
        accountView.setVisibility(getApp().isLoggedIn() ? View.VISIBLE : View.GONE);
        purchasesView.setVisibility(getApp().isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    private void selectNavItem(int id) {
        // 0 is the base getDrawerItemId value and means no entry is highlighted.
        if (id != 0) {
            findViewById(id).setSelected(true);
        }
    }

    private void openWebPage(String url, int title) {
        // Skips the start when this is already a WebActivity showing the same URL. A WebActivity
        // showing HTML content has a null URL, which never matches, so it still opens the page.
        if (!(this instanceof WebActivity) || !url.equals(((WebActivity) this).getCurrentUrl())) {
            startActivity(WebActivity.createIntentWithTitle(getApplicationContext(), url, title));
            closeIfNotMain();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar's up action through onBackPressed, so an open drawer closes first.
        onBackPressed();
        return true;
    }

    protected void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    protected void dismissProgress() {
        if (progressHud != null) {
            progressHud.dismiss();
            progressHud = null;
        }
    }

    protected App getApp() {
        return App.from(this);
    }

    protected boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
    }

    protected void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    protected void showProgress(String message) {
        // The current overlay goes first, so dismissProgress always reaches the one on screen.
        dismissProgress();
        progressHud = com.kaopiz.kprogresshud.KProgressHUD.create(this)
                .setStyle(com.kaopiz.kprogresshud.KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setLabel(message)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout goes in through super because this class's own setContentView overloads
        // insert into frame_container, which exists only after this layout is set. Subclasses must
        // therefore call super.onCreate before their own setContentView.
        super.setContentView(R.layout.activity_base);

        drawerLayout = findViewById(R.id.drawer_layout);
        ((TextView) drawerLayout.findViewById(R.id.textView_version)).setText(getVersionText());

        setSupportActionBar(findViewById(R.id.toolbar));
        // The home button shows a menu icon, and onOptionsItemSelected makes it open the drawer.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24px);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Paired with removeRefreshListener in onDestroy; while registered, refreshes from App
        // call onRefresh.
        getApp().addRefreshListener(this);

        accountView = findViewById(R.id.drawerAccount);
        loginView = findViewById(R.id.drawerLogin);
        purchasesView = findViewById(R.id.drawerPurchases);

        updateAccountViews();
        // Runs inside super.onCreate, so a subclass's getDrawerItemId must already have its value
        // before it calls super.onCreate.
        selectNavItem(getDrawerItemId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApp().removeRefreshListener(this);
    }

    public void onDrawerItemClick(View view) {
        // The drawer closes first whatever entry was tapped. Each entry then does nothing when it
        // names the screen already showing.
        closeDrawer();
        switch (view.getId()) {
            case R.id.drawerEvents:
                // Events is MainActivity itself, so from any other screen finishing returns to the
                // screen beneath.
                if (!(this instanceof MainActivity)) {
                    finish();
                }
                break;
            case R.id.drawerLogin:
                if (!(this instanceof LoginActivity)) {
                    startActivity(new Intent(this, LoginActivity.class));
                    closeIfNotMain();
                }
                break;
            case R.id.drawerPurchases:
                if (!(this instanceof PurchasesActivity)) {
                    startActivity(new Intent(this, PurchasesActivity.class));
                    closeIfNotMain();
                }
                break;
            case R.id.drawerAccount:
                if (!(this instanceof AccountActivity)) {
                    startActivity(new Intent(this, AccountActivity.class));
                    closeIfNotMain();
                }
                break;
            case R.id.drawerNews:
                // Each web entry passes a fixed URL and a title resource; WebActivity maps the
                // same URLs back to drawer items to highlight them.
                openWebPage("https://eventsite.example/news?runsInContainer=1", R.string.nav_news);
                break;
            case R.id.drawerChanges:
                openWebPage("https://eventsite.example/announcements?runsInContainer=1", R.string.nav_changes);
                break;
            case R.id.drawerContact:
                openWebPage("https://eventsite.example/company/contact?runsInContainer=1", R.string.nav_contact);
                break;
            case R.id.drawerAbout:
                openWebPage("https://eventsite.example/company/about?runsInContainer=1", R.string.nav_about);
                break;
            case R.id.drawerVop:
                openWebPage("https://eventsite.example/company/terms?runsInContainer=1", R.string.nav_vop);
                break;
            case R.id.drawerSellingPoints:
                openWebPage("https://eventsite.example/company/locations?runsInContainer=1", R.string.nav_selling_points);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                openDrawer();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRefresh() {
        updateAccountViews();
    }

    protected int getDrawerItemId() {
        // Subclasses return their drawer item id to have it marked selected; 0 selects none.
        return 0;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates into frame_container rather than replacing the whole content, so the drawer and
        // toolbar of activity_base stay.
        getLayoutInflater().inflate(layoutResID, findViewById(R.id.frame_container));
    }

    @Override
    public void setContentView(View view) {
        ViewGroup root = findViewById(R.id.frame_container);
        // Adds the view after any children already in the frame.
        root.addView(view);
    }
}
