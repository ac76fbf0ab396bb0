/*
 * Shows each ticket in a TicketCart as a row with performance, venue, seat, price, discount state
 * and an optional extra-info link, and forwards taps to a CartAdapterListener. onBindViewHolder
 * reads everything from the ticket at that position on every bind, so rows hold no state of their
 * own. CartViewHolder's single click handler finds the ticket again by adapter position before
 * calling the listener. The adapter works on the cart it is given, so clear() empties that shared
 * cart and redraws.
 */
package sk.oblerex.ticket.ui.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.TicketCart;
import app.ticket.Discount;
import app.ticket.Performance;
import app.ticket.Ticket;
import app.util.PriceFormatter;

import java.util.List;

import sk.ticketmedia.app.android.R;

/**
 * Row ids come from ticket ids because stable ids are switched on in the constructor.
 */
class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    private final Context context;
    /**
     * The same cart object the caller passed in, read on every bind and click; clear() empties it
     * too.
     */
    private final TicketCart items;

    /**
     * May be null, in which case every tap in the row is ignored.
     */
    private final CartAdapterListener listener;

    public interface CartAdapterListener {
        /**
         * Called when the extra info of the ticket is requested to be shown
         */
        void onExtraFieldsRequested(Ticket ticket);

        /**
         * Ticket is about to be removed from shopping cart
         */
        void onRemoveTicket(Ticket ticket);

        /**
         * User is about to change applied discount
         */
        void onSelectDiscount(Ticket ticket);

        /**
         * User is about to apply required discount on specified ticket
         *
         * @param ruleId Discount rule stored in the tag of the clicked button
         */
        void onRuleSelected(Ticket ticket, String ruleId);
    }

    /**
     * Holds the row views and sends the remove button and the three discount buttons through one
     * onClick. The extra-info text gets its own listener in onBindViewHolder.
     */
    class CartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView performanceInfo;
        private final TextView performanceInfoSecond;
        private final View removeButton;
        private final Button discountButton;
        private final Button discountDiscountedButton;
        private final TextView requiredDiscountText;
        private final TextView venueName;
        private final TextView seatText;
        private final TextView extraInfo;
        private final TextView priceText;
        private final Button discountRequiredButton;

        CartViewHolder(View itemView) {
            super(itemView);
            performanceInfo = itemView.findViewById(R.id.textView_performanceInfo);
            performanceInfoSecond = itemView.findViewById(R.id.textView_performanceInfoSecond);
            removeButton = itemView.findViewById(R.id.button_remove);
            venueName = itemView.findViewById(R.id.textView_venueName);
            seatText = itemView.findViewById(R.id.textView_seat);
            extraInfo = itemView.findViewById(R.id.textView_extraInfo);
            priceText = itemView.findViewById(R.id.textView_price);
            discountButton = itemView.findViewById(R.id.button_discount);
            discountDiscountedButton = itemView.findViewById(R.id.button_discountDiscounted);
            discountRequiredButton = itemView.findViewById(R.id.button_discountRequired);
            requiredDiscountText = itemView.findViewById(R.id.textView_requiredDiscount);

            removeButton.setOnClickListener(this);
            discountButton.setOnClickListener(this);
            discountDiscountedButton.setOnClickListener(this);
            discountRequiredButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // While the list is being relaid out the holder can have no position, so the ticket
            // can't be looked up and the tap is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || listener == null) return;
            Ticket ticket = items.get(position);
            if (v.getId() == R.id.button_remove) {
                listener.onRemoveTicket(ticket);
            } else if (v.getId() == R.id.button_discount) {
                listener.onSelectDiscount(ticket);
            } else if (v.getId() == R.id.button_discountRequired || v.getId() == R.id.button_discountDiscounted) {
                // Both rule buttons carry a rule id as their tag, set in onBindViewHolder. When no
                // rule applies that tag is null.
                listener.onRuleSelected(ticket, (String) v.getTag());
            }
        }
    }

    CartAdapter(Context context, TicketCart items, CartAdapterListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        // Stable ids need getItemId to return a distinct value for each ticket. Repeated ticket
        // ids in the cart would confuse RecyclerView's change tracking.
        setHasStableIds(true);
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View ticketView = inflater.inflate(R.layout.item_ticket_cart, parent, false);
        return new CartViewHolder(ticketView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void onInfoClicked(Ticket ticket, View v) {
        if (listener != null) listener.onExtraFieldsRequested(ticket);
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, int position) {
        // Every view below is set on each bind, including the null and GONE cases, so a recycled
        // row keeps nothing from the ticket it showed before.
        Ticket ticket = items.get(position);
        Performance performance = ticket.getPerformance();

        holder.performanceInfo.setText(performance.getInfo());
        holder.performanceInfoSecond.setText(performance.getInfoSecond());
        holder.venueName.setText(performance.getVenue().getName());
        // part with seat
        if (ticket.hasMultipleSeats()) {
            String[] seatData = ticket.getSeats();
            // The format string takes the section name and the second and third entries of
            // getSeats(). Index 0 is not used.
            holder.seatText.setText(context.getString(R.string.fm_section_with_seat_name, ticket.getSectionName(), seatData[1], seatData[2]));
        } else {
            holder.seatText.setText(ticket.getSectionName());
        }

        List<Discount> discounts = ticket.getApplicableDiscounts();
        // part with price and discount button
        holder.priceText.setText(PriceFormatter.formatPrice(ticket.getDiscountedPrice()));
        // A null list counts the same as an empty one.
        boolean hasDiscounts = discounts != null && !discounts.isEmpty();
        // The button stays visible while a discount is applied even if no others are offered, so
        // the user can still change or see it.
        holder.discountButton.setVisibility(hasDiscounts || ticket.getDiscount() != null ? View.VISIBLE : View.GONE);
        // Red while no discount is chosen, gray once one is.
        holder.discountButton.setTextColor(ContextCompat.getColor(context, ticket.getDiscount() == null ? R.color.red : R.color.clGray));
        // The applied discount's name wins. Otherwise the button shows a "select" prompt if
        // discounts exist, or no text.
        holder.discountButton.setText(ticket.getDiscount() != null ? ticket.getDiscount().getName() : hasDiscounts ? context.getString(R.string.cart_select_discount) : null);
        // The "discount required" notice shows only while no discount is applied and the ticket
        // does not allow going without one.
        holder.requiredDiscountText.setVisibility(ticket.getDiscount() == null && !ticket.isDiscountOptional() ? View.VISIBLE : View.GONE);

        // part with extra info
        boolean hasFields = performance.hasExtraFields();
        holder.extraInfo.setVisibility(hasFields ? View.VISIBLE : View.GONE);
        holder.extraInfo.setText(hasFields ? (ticket.hasExtraFields() ? ticket.joinExtraFields(3, ", ") : context.getString(R.string.cart_extraInfo)) : null);
        // The listener is removed when the performance has no extra fields, so a recycled row
        // can't open the field editor for the wrong ticket.
        holder.extraInfo.setOnClickListener(hasFields ? v -> onInfoClicked(ticket, v) : null);
        // Rule buttons depend only on the applied discount having an application rule.
        final Discount.DiscountRule rule = ticket.getDiscount() != null ? ticket.getDiscount().getApplicationRule() : null;
        boolean hasRules = rule != null;

        // part with discount buttons (required, discounted)
        int visibility = hasRules ? View.VISIBLE : hasDiscounts ? View.INVISIBLE : View.GONE;
        holder.discountRequiredButton.setText(hasRules ? PriceFormatter.getRuleName(context.getResources(), rule.getIdRequired()) : null);
        holder.discountDiscountedButton.setText(hasRules ? PriceFormatter.getRuleName(context.getResources(), rule.getIdDiscounted()) : null);
        holder.discountRequiredButton.setVisibility(visibility);
        holder.discountDiscountedButton.setVisibility(visibility);
        holder.discountRequiredButton.setTag(hasRules ? rule.getIdRequired() : null);
        holder.discountDiscountedButton.setTag(hasRules ? rule.getIdDiscounted() : null);
        // A button is marked selected when its rule id equals the ticket's selected rule. For
        // example, with the required id "A", the discounted id "B" and "B" selected, only the
        // second button is highlighted.
        holder.discountRequiredButton.setSelected(hasRules && rule.getIdRequired().equals(ticket.getSelectedRuleIdentifier()));
        holder.discountDiscountedButton.setSelected(hasRules && rule.getIdDiscounted().equals(ticket.getSelectedRuleIdentifier()));

        // weighted width while the rule buttons are shown, wrap content otherwise
        ViewGroup.LayoutParams layoutParams = holder.discountButton.getLayoutParams();
        layoutParams.width = hasRules ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.discountButton.setLayoutParams(layoutParams);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    public void clear() {
        items.clear();
        // This empties the caller's cart object itself, not a copy, and then redraws every row.
        notifyDataSetChanged();
    }
}
