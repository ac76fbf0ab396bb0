/*
 * Turns the user's purchases into list rows built from the item_purchase layout. Each row stores a
 * ViewHolder in its tag, which caches the row's views and fills them from a purchase. When a
 * purchase has no tickets yet, getView asks the purchase storage to download them and stores them
 * on that same purchase object. It then rebinds the row if the row still shows that purchase, and
 * until then the row shows a progress bar in place of the performance names.
 */
package sk.oblerex.ticket.ui.purchase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.Distinct;

import java.util.List;
import java.util.stream.Collectors;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.common.utils.DateUtils;
import sk.oblerex.ticket.utils.PurchaseStorage;

import app.ticket.Performance;
import app.ticket.Purchase;
import app.ticket.Ticket;

public class PurchaseAdapter extends ArrayAdapter<Purchase> {

    /**
     * purchaseId records which purchase the row currently shows, so a late download can tell
     * whether the row has since been reused.
     */
    private static class ViewHolder {

        private final Context context;
        private final View rootView;
        private final ProgressBar progressBar;
        private final TextView performanceNamesText;
        private final TextView purchaseIdText;
        private final TextView ticketsCountText;
        private final TextView statusText;
        private final TextView dateText;
        private long purchaseId;

        ViewHolder(Context context, View itemView) {
            this.context = context;
            this.rootView = itemView.findViewById(R.id.constraintLayout_root);
            this.progressBar = itemView.findViewById(R.id.purchase_progress);
            this.performanceNamesText = itemView.findViewById(R.id.purchase_performanceNames);
            this.purchaseIdText = itemView.findViewById(R.id.purchase_purchaseId);
            this.ticketsCountText = itemView.findViewById(R.id.purchase_ticketsCount);
            this.statusText = itemView.findViewById(R.id.purchase_status);
            this.dateText = itemView.findViewById(R.id.purchase_date);
        }

        /**
         * Joins, in ticket order and separated by ", ", the info of each distinct performance (by
         * id) that is not an extra ticket. Example: tickets for performances 7, 7 and 9, where 9
         * is an extra ticket, give only the info of 7.
         */
        private String buildPerformanceNames(List<Ticket> tickets) {
            return tickets.stream()
                    .map(Ticket::getPerformance)
                    .filter(ViewHolder::isNotPaidPerformance)
                    .filter(Distinct.distinctBy(Performance::getId))
                    .map(Performance::getInfo)
                    .collect(Collectors.joining(", "));
        }

        private static boolean isNotPaidPerformance(Performance performance) {
            // Performances without misc fields count as ordinary ones and are kept.
            return performance.getMiscFields() == null || !performance.getMiscFields().isExtraTicket();
        }

        void bind(final Purchase purchase) {
            purchaseId = purchase.getId();
            if (purchase.getTickets() != null) {
                performanceNamesText.setText(buildPerformanceNames(purchase.getTickets()));
            }

            // Without tickets the names are hidden and the progress bar is shown. Once tickets are
            // set the bar becomes INVISIBLE, which keeps its space in the layout.
            performanceNamesText.setVisibility(purchase.getTickets() == null ? View.GONE : View.VISIBLE);
            progressBar.setVisibility(purchase.getTickets() != null ? View.INVISIBLE : View.VISIBLE);
            // The ticket count selects the plural form and is also placed into the string together
            // with the money.
            ticketsCountText.setText(context.getResources()
                    .getQuantityString(R.plurals.purchases_tickets_count, purchase.getTicketsCount(),
                            purchase.getTicketsCount(), purchase.getTicketsMoney()));
            statusText.setText(context.getString(purchase.isPaid() ? R.string.purchase_statusPaid : R.string.purchase_statusNotPaid));

            dateText.setText(DateUtils.formatDateTime(DateUtils.parseSql(purchase.getCreated())));
            purchaseIdText.setText(context.getString(R.string.fm_purchase_no_short, purchase.getId()));

            // Unpaid purchases get the reserved background and paid ones a transparent one.
            rootView.setBackgroundColor(context.getResources()
                    .getColor(purchase.isPaid() ? android.R.color.transparent : R.color.bgReservedPurchase));
        }
    }

    PurchaseAdapter(Context context, List<Purchase> purchases) {
        // The text view id lets ArrayAdapter inflate the row; the text ArrayAdapter puts there is
        // replaced or hidden by bind.
        super(context, R.layout.item_purchase, R.id.purchase_performanceNames, purchases);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            // Only new rows go through ArrayAdapter's inflation; reused rows already carry their
            // holder in the tag.
            convertView = super.getView(position, convertView, parent);

            viewHolder = new ViewHolder(getContext(), convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Purchase purchase = getItem(position);
        // Tickets are fetched lazily. After a successful download the purchase holds its tickets,
        // so later binds skip this step.
        if (purchase != null && purchase.getTickets() == null) {
            final ViewHolder captured = viewHolder;
            App.from(getContext()).getPurchaseStorage().downloadPurchase(purchase.getId(), new PurchaseStorage.ResultCallback<Purchase>() {
                @Override
                public void onSuccess(Purchase data) {
                    purchase.setTickets(data.getTickets());
                    // Rebind only if the view still shows this purchase
                    if (data.getId() == captured.purchaseId) {
                        captured.bind(purchase);
                    }
                }

                @Override
                public void onFailure() {
                }
            });
        }

        // Binds at once with whatever the purchase holds now; the callback above rebinds when the
        // tickets arrive.
        viewHolder.bind(purchase);
        return convertView;
    }
}
