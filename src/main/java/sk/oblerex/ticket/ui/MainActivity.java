/*
 * Start screen, tied to the drawer's Events entry. It shows a hot-tickets view fed with stored
 * purchase ticket ids for the current time, plus a cart action in the toolbar. Each resume
 * restarts the view's shake, reloads the tickets and re-evaluates the cart action; each pause
 * stops the shake.
 */
package sk.oblerex.ticket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.ui.cart.CartActivity;
import sk.oblerex.ticket.views.HotTicketsView;

public class MainActivity extends BaseActivity {
    private HotTicketsView hotTicketsView;

    private void refreshHotTickets() {
        // The view gets the ids first and is then told to update its tickets.
        hotTicketsView.setTicketsIds(App.from(this).getPurchaseStorage().findTicketIdsNear(System.currentTimeMillis()));
        hotTicketsView.updateTickets();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placed in BaseActivity's frame, so super.onCreate must run first.
        setContentView(R.layout.activity_main);
        hotTicketsView = findViewById(R.id.hotTickets);
        getSupportActionBar().setLogo(R.drawable.logo_wide);

        if (App.DEBUG) {
            getSupportActionBar().setTitle("live");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cart:
                // Opens the cart only when the cart has entries. The click is consumed either
                // way.
                if (!getApp().getCart().isEmpty()) {
                    startActivity(new Intent(this, CartActivity.class));
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getDrawerItemId() {
        // Marks the Events drawer entry; other screens return here by finishing.
        return R.id.drawerEvents;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with resumeShake in onResume, so the view shakes only while this screen is in
        // front.
        hotTicketsView.stopShake();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shown only while the cart holds entries. onResume invalidates the menu so this check
        // runs again after returning from other screens.
        menu.findItem(R.id.action_cart).setVisible(getApp().getCart().size() > 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hotTicketsView.resumeShake();
        invalidateOptionsMenu();
        // Runs on every resume, so the tickets follow purchases made on other screens and the
        // passing time.
        refreshHotTickets();
    }
}
