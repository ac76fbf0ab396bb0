/*
 * Lists the user's purchases and opens one in detail. Purchases are fetched from the purchase
 * storage on creation. They are fetched again whenever the detail screen, started with request
 * code 1, returns RESULT_OK. Each fetch replaces the adapter's contents with the list sorted
 * unpaid first and newest first.
 */
package sk.oblerex.ticket.ui.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.common.utils.DateUtils;
import sk.oblerex.ticket.ui.BaseActivity;
import sk.oblerex.ticket.utils.PurchaseStorage;

import app.ticket.Purchase;

public class PurchasesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private PurchaseAdapter adapter;

    @Override
    protected int getDrawerItemId() {
        return R.id.drawerPurchases;
    }

    /**
     * Unpaid purchases sort before paid ones, and purchases in the same paid state sort by
     * creation, later first. Example: unpaid A, paid B created earlier and paid C created later
     * end up in the order A, C, B.
     */
    private static int compareByPaymentAndDate(Purchase left, Purchase right) {
        if (!left.isPaid() && right.isPaid()) {
            return -1;
        } else if (left.isPaid() && !right.isPaid()) {
            return 1;
        }

        Date leftDate = DateUtils.parseSql(left.getCreated());
        Date rightDate = DateUtils.parseSql(right.getCreated());
        // Comparing right against left gives descending dates.
        return rightDate.compareTo(leftDate);
    }

    private void loadPurchases() {
        App.from(this).getPurchaseStorage().fetchPurchases(new PurchaseStorage.ResultCallback<List<Purchase>>() {
            @Override
            public void onSuccess(List<Purchase> data) {
                // Clear followed by addAll swaps the whole list; a failed fetch leaves the current
                // list as it was.
                adapter.clear();
                adapter.addAll(sortPurchases(data));
            }

            @Override
            public void onFailure() {
            }
        });
    }

    private List<Purchase> sortPurchases(List<Purchase> data) {
        // Sorts the fetched list in place and returns that same list.
        Collections.sort(data, (left, right) -> compareByPaymentAndDate(left, right));
        return data;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes go to the base class, and a canceled detail screen leaves the list
        // as it is.
        if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (resultCode == RESULT_OK) {
            loadPurchases();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_purchases);

        ListView purchasesListView = findViewById(R.id.purchases_listView);
        purchasesListView.setAdapter(adapter = new PurchaseAdapter(this, new ArrayList<Purchase>()));
        purchasesListView.setOnItemClickListener(this);

        loadPurchases();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Purchase purchase = adapter.getItem(position);
        if (purchase == null) {
            return;
        }

        // Request code 1 lets onActivityResult reload the list after a payment.
        startActivityForResult(
                new Intent(this, PurchaseDetailActivity.class)
                        .putExtra("sk.oblerex.ticket.PurchaseDetailActivity.EXTRA_PURCHASE_ID", purchase.getId()),
                1
        );
    }
}
