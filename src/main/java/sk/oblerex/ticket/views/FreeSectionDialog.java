package sk.oblerex.ticket.views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.ticket.Performance;
import app.ticket.Section;
import app.ticket.Ticket;

import app.ui.SelectionListener;

import app.util.AnalyticsTextUtils;
import app.util.PriceFormatter;

import api.ApiClient;
import request.ApiRequest;
import response.ReserveResponse;
import api.ToastApiCallback;

import java.util.List;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.api.request.TicketReserveReq;

/**
 * setPerformance must be called before the count or add buttons are used. setSection must be called
 * before the dialog is created, or the texts stay unfilled.
 */
public class FreeSectionDialog extends DialogFragment implements View.OnClickListener {

    private Section section;
    private Performance performance;
    private SelectionListener listener;

    private View progressView;
    private TextView countText;
    private Button addToCartButton, cancelButton;

    /**
     * Count stays within 0..performance.getMaxTickets().
     */
    private int count = 1;

    private void decrementCount() {
        // Zero is reachable here. When adding to cart it becomes 1 if the maximum allows it.
        if (count > 0) {
            count--;
        }

        updateCountText();
    }

    private void incrementCount() {
        if (count < performance.getMaxTickets()) {
            count++;
        } else {
            Snackbar.make(countText, R.string.dialog_max_count, Snackbar.LENGTH_LONG).show();
        }

        updateCountText();
    }

    /**
     * Total is count times the section's minimum available price, with null treated as 0. For
     * example, 3 × 12.5 = 37.5.
     */
    private void updateCountText() {
        double value = 0;

        if (section.getMinAvailable() != null) {
            value = section.getMinAvailable().doubleValue();
        }

        countText.setText(
            getString(
                R.string.fm_selected_count,
                count,
                PriceFormatter.formatPrice(count * value)));
    }

    /**
     * While loading, the progress view replaces the add button, and cancel, back and outside taps
     * are disabled, so the request cannot be abandoned midway.
     */
    private void setLoading(boolean loading) {
        addToCartButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        progressView.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);

        cancelButton.setEnabled(!loading);
        setCancelable(!loading);
    }

    private void addToCart() {
        // Reached with zero only when the maximum is 0. No request is made then.
        if (count < 1) {
            return;
        }

        setLoading(true);

        App application = App.from(requireContext());
        String voucherCode = application.getUnlockedSections().findPasswordById(section.getId());

        final ApiRequest<ReserveResponse> request =
                new TicketReserveReq(new TicketReserveReq.SectionReserveData(performance.getId(), section.getId(), count, voucherCode));

        // These includes cover the nested price-category and discount fields read in onSuccess.
        request.include(
            "reservationCode",
            "effectivePriceCategory",
            "effectivePriceCategory.priceCategoryName",
            "effectivePriceCategory.priceCategoryName.discounts",
            "effectivePriceCategory.priceCategoryName.discounts.children");

        ApiClient client = new ApiClient(getContext());
        client.execute(request, new ToastApiCallback<ReserveResponse>(getContext()) {
            @Override
            public void onSuccess(ReserveResponse response) {
                List<Ticket> tickets = response.getTickets();
                Ticket firstTicket = null;

                // An empty response leaves firstTicket null, so the cart lookup is skipped.
                if (tickets.size() > 0) {
                    firstTicket = tickets.get(0);
                }

                // reuse the discount and voucher of a ticket in the cart with the same price category
                final Ticket firstTicketFinal = firstTicket;
                Ticket cartTicket = null;

                // Matching uses only the first ticket's price category, and every returned ticket
                // gets the matched discount and voucher. The filters guarantee that
                // getDiscount().getApplicationRule() is non-null on the matched ticket.
                if (firstTicketFinal != null) {
                    cartTicket = App
                            .from(getContext())
                            .getCart()
                            .stream()
                            .filter(this::hasDiscountRule)
                            .filter(this::hasVoucher)
                            .filter(t -> hasSamePriceCategory(firstTicketFinal, t))
                            .findFirst()
                            .orElse(null);
                }

                for (Ticket ticket : tickets) {
                    ticket.setPerformance(performance);
                    ticket.setSection(section);

                    if (cartTicket != null) {
                        ticket.setDiscount(cartTicket.getDiscount());
                        ticket.setVoucher(cartTicket.getVoucher());
                        ticket.setSelectedRuleIdentifier(cartTicket.getDiscount().getApplicationRule().getIdRequired());
                    }
                }

                // send event to analytics
                if (FreeSectionDialog.this.getContext() != null) {

                    Bundle[] itemBundles = tickets.stream().map(this::ticketBundle).toArray(Bundle[]::new);
                    Bundle eventParams = new Bundle();
                    // Value is the sum of prices with VAT, and the currency is fixed.
                    eventParams.putDouble(FirebaseAnalytics.Param.VALUE, tickets.stream().mapToDouble(Ticket::getPriceWithVat).sum());
                    eventParams.putString(FirebaseAnalytics.Param.CURRENCY, "EUR");
                    eventParams.putParcelableArray(FirebaseAnalytics.Param.ITEMS, itemBundles);

                    FirebaseAnalytics.getInstance(FreeSectionDialog.this.getContext())
                            .logEvent(FirebaseAnalytics.Event.ADD_TO_CART, eventParams);
                }

                // New tickets are added after the lookup, so the lookup sees only earlier cached
                // tickets.
                application.getCart().addAll(tickets);

                // Without a listener the dialog stays open after success.
                if (listener != null) {
                    FreeSectionDialog.this.dismiss();
                    listener.onSelected(getResources().getQuantityString(
                            R.plurals.dialog_added_to_cart, response.getTickets().size(), response.getTickets().size()));
                }
            }

			@Override
			public void onLoading(boolean isLoading) {
				// The loading state is cleared whatever isLoading says.
				setLoading(false);
			}

            @Override
            public void onError(int code, String message) {
                // Code 10 shows the same max-count message as the plus button.
                if (code == 10) {
                    Snackbar.make(countText, R.string.dialog_max_count, Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(countText, R.string.dialog_reservation_error, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onException(Exception e) {
                Snackbar.make(countText, R.string.dialog_reservation_error, Snackbar.LENGTH_LONG).show();
            }

            private boolean hasDiscountRule(Ticket ticket) {
                return null != ticket.getDiscount() && null != ticket.getDiscount().getApplicationRule();
            }

            private boolean hasVoucher(Ticket ticket) {
                return null != ticket.getVoucher();
            }

            private boolean hasSamePriceCategory(Ticket ticket, Ticket cartTicket) {
                return cartTicket.getEffectivePriceCategory().getId() == ticket.getEffectivePriceCategory().getId();
            }

            private Bundle ticketBundle(Ticket ticket) {
                Bundle itemBundle = new Bundle();
                itemBundle.putString(
                    FirebaseAnalytics.Param.ITEM_NAME,
                    AnalyticsTextUtils.truncate(ticket.getEventTitle() + " - " + ticket.getPerformance().getInfo(), 100));
                itemBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Ticket");
                itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ticket-" + ticket.getId());

                return itemBundle;
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_free_section, null);

        TextView name = view.findViewById(R.id.textView_section_name);
        TextView price = view.findViewById(R.id.textView_price);
        countText = view.findViewById(R.id.textView_count_selected);

        addToCartButton = view.findViewById(R.id.btn_free_dialog_addToCart);
        cancelButton = view.findViewById(R.id.btn_free_dialog_cancel);
        Button decrement = view.findViewById(R.id.btn_free_dialog_minus);
        Button increment = view.findViewById(R.id.btn_free_dialog_plus);

        progressView = view.findViewById(R.id.dialog_layout_progress);

        addToCartButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        decrement.setOnClickListener(this);
        increment.setOnClickListener(this);

        if (section != null) {
            name.setText(section.getName());
            price.setText(PriceFormatter.formatPrice(section.getMinAvailable()));
            updateCountText();
        }

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_free_dialog_cancel:
                dismiss();
                break;
            case R.id.btn_free_dialog_minus:
                decrementCount();
                break;
            case R.id.btn_free_dialog_plus:
                incrementCount();
                break;
            case R.id.btn_free_dialog_addToCart:
                // A zero count falls back to 1 only when tickets are allowed at all.
                if (count == 0 && performance.getMaxTickets() > 0) {
                    // no count selected, fall back to 1
                    count = 1;
                }
                addToCart();
                break;
        }
    }

    public FreeSectionDialog setListener(SelectionListener listener) {
        this.listener = listener;
        return this;
    }

    public FreeSectionDialog setPerformance(Performance performance) {
        this.performance = performance;
        return this;
    }

    public FreeSectionDialog setSection(Section section) {
        this.section = section;
        return this;
    }
}
