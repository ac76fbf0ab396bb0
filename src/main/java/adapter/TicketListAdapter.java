/*
 * Binds a list of Ticket objects to ticket rows in an adapter view. setTickets swaps in the list
 * and the paid flag that getView reads for every row. getCount, getItem and getItemId all index
 * that same list, and each row's id is the ticket's own id. getView reuses a recycled row when it
 * gets one, then fills the title, performance line, seat, price and open marker from the ticket.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.ticket.Ticket;
import app.util.PriceFormatter;
import app.util.PurchaseUtils;
import sk.oblerex.ticket.common.utils.DateUtils;
import sk.ticketmedia.app.android.R;

/**
 * Shows the tickets it is given, in the given order: event, performance and date, seat and price.
 * In a paid purchase the purchased tickets are marked as openable.
 */
public class TicketListAdapter extends BaseAdapter {

    private List<Ticket> tickets = new ArrayList<>();
    private boolean paid;

    public void setTickets(List<Ticket> tickets, boolean paid) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing. A non-null
        // list is kept as given, not copied.
        this.tickets = tickets != null ? tickets : new ArrayList<>();
        this.paid = paid;
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Ticket getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tickets.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only when no recycled row is passed, so every field below must be set
        // on each call or an earlier ticket's text would stay.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ticket, parent, false);
        }
        Ticket ticket = getItem(position);

        TextView titleText = convertView.findViewById(R.id.ticket_title);
        TextView infoText = convertView.findViewById(R.id.ticket_info);
        TextView seatText = convertView.findViewById(R.id.ticket_seat);
        TextView priceText = convertView.findViewById(R.id.ticket_price);
        View openView = convertView.findViewById(R.id.ticket_open);

        titleText.setText(ticket.getEventTitle());
        String info = null;
        if (ticket.getPerformance() != null) {
            String date = DateUtils.formatSqlAsDateTime(ticket.getPerformance().getDateFrom());
            // Without a formatted date only the performance info is shown, otherwise "info, date".
            // A ticket with no performance leaves the line empty.
            info = date == null ? ticket.getPerformance().getInfo() : ticket.getPerformance().getInfo() + ", " + date;
        }
        infoText.setText(info);

        String seat = ticket.getSectionName();
        String[] seats = ticket.getSeats();
        // Only an array of at least three entries feeds entries 1 and 2, with the section name,
        // into the formatted string. Otherwise the section name stands alone, and a null name
        // hides the view.
        if (seats != null && seats.length > 2) {
            seat = parent.getContext().getString(R.string.fm_section_seat_name, seat, seats[1], seats[2]);
        }
        seatText.setText(seat);
        seatText.setVisibility(seat == null ? View.GONE : View.VISIBLE);

        priceText.setText(ticket.getPriceWithVat() == null ? null : PriceFormatter.formatPrice(ticket.getPriceWithVat()));
        // INVISIBLE rather than GONE keeps the marker's space in the row when the ticket can't be
        // opened.
        openView.setVisibility(paid && PurchaseUtils.isPurchased(ticket) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
