/*
 * Offers an optional extra amount on top of the cart total and, if the user takes it, reserves one
 * extra ticket for the given performance. The user picks a RoundMode with a radio group, and each
 * mode change or amount edit goes through applyRoundMode, which recomputes the price, total,
 * summary and terms views. The buy button either reports "no extra" straight away or checks terms
 * acceptance, sends a reservation request and reports the returned ticket with the amount. Both
 * paths call the ExtraSelectListener and then dismiss.
 */
package sk.oblerex.ticket.ui.cart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.List;

import api.ToastApiCallback;
import api.ApiClient;
import request.ApiRequest;
import response.ReserveResponse;
import app.ticket.Performance;
import app.ticket.Section;
import app.ticket.Ticket;
import app.util.PriceFormatter;
import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.api.request.TicketReserveReq;

/**
 * Offers an optional extra amount on top of the cart. setPerformance and setListener must be called
 * before the dialog is shown, because onCreateDialog and the buy button use both.
 */
public class DiscountPickerDialog extends DialogFragment {

    private EditText amountInput;
    private TextView priceText;
    private TextView totalText;
    private View summaryGroup;
    private RadioButton roundRadio;

    private Performance performance;
    private ExtraSelectListener listener;
    private RoundMode roundMode;
    private View termsGroup;
    private SwitchMaterial termsSwitch;

    /**
     * The sum of the discounted price of each ticket in the app-wide cart. An empty cart gives
     * 0.0.
     */
    private double cartSubtotal() {
        return App.from(requireContext()).getCart().stream().mapToDouble(Ticket::getDiscountedPrice).sum();
    }

    private int parseAmountInput() {
        String input = amountInput.getText().toString().replaceAll(",", ".");
        // A comma is turned into a dot, and anything that is not digits with an optional fraction
        // gives 0. The cast then truncates: "2,75" becomes 2.75 and then 2, while "-3", "abc" and
        // "" all give 0. A value beyond int range clamps to Integer.MAX_VALUE under Java's
        // narrowing rule.
        return TextUtils.isEmpty(input) || !input.matches("^([0-9]+)(\\.[0-9]+)?$") ? 0 : (int) Double.parseDouble(input);
    }

    /**
     * The fixed amount offered by the ROUND option, also shown in that radio button's label.
     */
    private int roundStep() {
        return 1;
    }

    private int extraAmount() {
        // roundMode must be set before this runs, because a switch on a null enum throws
        // NullPointerException.
        switch (roundMode) {
            case ROUND:
                return roundStep();
            case EXACT:
                return parseAmountInput();
            case NONE:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * For example, a cart of 12.50 + 10.00 in EXACT mode with input "5" gives 27.50. In ROUND mode
     * it gives 23.50.
     */
    private double grandTotal() {
        return cartSubtotal() + extraAmount();
    }

    private void onModeChecked(View view, RadioGroup group, int checkedId) {
        // The checked button's tag is read as a RoundMode ordinal. The layout tags must therefore
        // follow the enum order NONE, ROUND, EXACT, and reordering the enum changes which mode
        // each button selects.
        String tag = (String) view.findViewById(checkedId).getTag();
        applyRoundMode(RoundMode.values()[Integer.parseInt(tag)]);
    }

    private void onBuyClicked(View view, View button) {
        // Covers NONE as well as EXACT with an empty or zero amount. The listener is told there is
        // no extra ticket, and nothing is reserved.
        if (extraAmount() <= 0) {
            listener.onExtraSelected(null, 0);
            dismiss();
            return;
        }
        // Acceptance is required only when the performance has terms text. The snackbar keeps the
        // dialog open so the user can accept and tap again.
        if (roundMode != RoundMode.NONE && !TextUtils.isEmpty(performance.getMiscFields().getTerms()) && !termsSwitch.isChecked()) {
            Snackbar.make(view, R.string.cart_agreement_error, Snackbar.LENGTH_LONG).show();
            return;
        }
        reserveTickets();
    }

    private void reserveTickets() {
        // The reservation targets the first section of the performance's seating arrangement,
        // which must exist.
        Section selectedSection = performance.getSeatingArrangement().getSections().get(0);
        ApiRequest ticketReserveRequest = new TicketReserveReq(
                new TicketReserveReq.SectionReserveData(performance.getId(), selectedSection.getId(), 1, null)
        );
        // Lists nested response paths to include, so the returned ticket comes with its
        // reservation code and the price category's discounts and their children.
        ticketReserveRequest.include("reservationCode", "effectivePriceCategory", "effectivePriceCategory.priceCategoryName", "effectivePriceCategory.priceCategoryName.discounts", "effectivePriceCategory.priceCategoryName.discounts.children");
        ApiClient apiClient = new ApiClient(getContext());
        apiClient.execute(ticketReserveRequest, new ToastApiCallback<ReserveResponse>(getContext()) {
            @Override
            public void onException(Exception exception) {
                // The parent callback shows the error. The listener still gets "no extra", so the
                // caller always hears back.
                super.onException(exception);
                listener.onExtraSelected(null, 0);
                dismiss();
            }

            @Override
            public void onSuccess(ReserveResponse response) {
                List<Ticket> result = response.getTickets();
                // The amount is read again when the response arrives, so it reflects the input at
                // that moment. Only the first returned ticket is passed on.
                listener.onExtraSelected(result.get(0), extraAmount());
                dismiss();
            }
        });
    }

    private void applyRoundMode(RoundMode roundMode) {
        this.roundMode = roundMode;
        // The amount field shows only in EXACT mode.
        amountInput.setVisibility(roundMode == RoundMode.EXACT ? View.VISIBLE : View.GONE);
        roundRadio.setText(getString(R.string.extraTicket_fmDonateRound, PriceFormatter.formatPrice(Double.valueOf(roundStep()))));
        priceText.setText(Html.fromHtml(getString(R.string.fm_price_cart_bold, PriceFormatter.formatPrice(Double.valueOf(extraAmount())))));
        totalText.setText(Html.fromHtml(getString(R.string.fm_total_cart_bold, PriceFormatter.formatPrice(Double.valueOf(grandTotal())))));
        // The summary is hidden whenever the extra is zero, which includes EXACT mode with an
        // empty field.
        summaryGroup.setVisibility(extraAmount() > 0 ? View.VISIBLE : View.GONE);
        updateTermsVisibility();
    }

    private void updateTermsVisibility() {
        boolean hasTerms = !TextUtils.isEmpty(performance.getMiscFields().getTerms());
        // Terms show only when an extra is being chosen and the performance has terms text.
        termsGroup.setVisibility(roundMode != RoundMode.NONE && hasTerms ? View.VISIBLE : View.GONE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.dialog_extra_ticket, null);
        TextView dialogTitle = dialogView.findViewById(R.id.textView_extraTicketTitle);
        TextView dialogDesc = dialogView.findViewById(R.id.textView_extraTicketDescription);
        TextView cartInfo = dialogView.findViewById(R.id.textView_extraTicketCartCount);
        TextView cartPrice = dialogView.findViewById(R.id.textView_extraTicketCartPrice);
        TextView textTerms = dialogView.findViewById(R.id.textView_extraTerms);
        RadioGroup modeGroup = dialogView.findViewById(R.id.radioGroup_extraTicket);
        amountInput = dialogView.findViewById(R.id.editText_extraTicketAmount);
        priceText = dialogView.findViewById(R.id.textView_extraTicketPrice);
        totalText = dialogView.findViewById(R.id.textView_extraTicketPurchaseTotal);
        summaryGroup = dialogView.findViewById(R.id.group_extraTicketsSummary);
        roundRadio = dialogView.findViewById(R.id.radioButton_extraTicketRound);
        termsSwitch = dialogView.findViewById(R.id.switch_extraTerms);
        termsGroup = dialogView.findViewById(R.id.group_terms);

        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // This is set before the watcher is attached. Otherwise it would call applyRoundMode while
        // roundMode is still null, and extraAmount's switch would throw.
        amountInput.setText(String.valueOf(1));
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                applyRoundMode(roundMode);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        modeGroup.setOnCheckedChangeListener((group, checkedId) -> onModeChecked(dialogView, group, checkedId));
        RoundMode defaultMode = RoundMode.NONE;
        ((RadioButton) modeGroup.findViewWithTag(String.valueOf(defaultMode.ordinal()))).setChecked(true);
        // Applied again directly because no change event fires if the button was already checked.
        applyRoundMode(defaultMode);

        dialogView.findViewById(R.id.button_extraTicketBuy).setOnClickListener(v -> onBuyClicked(dialogView, v));

        dialogTitle.setText(performance.getInfo());
        dialogDesc.setText(Html.fromHtml(performance.getDescription()));
        int cartCount = App.from(requireContext()).getCart().size();
        // The plural form is chosen by the number of tickets in the cart.
        cartInfo.setText(Html.fromHtml(getResources().getQuantityString(R.plurals.fm_count_in_cart, cartCount, cartCount)));

        cartPrice.setText(Html.fromHtml(getString(R.string.fm_price_cart_bold, PriceFormatter.formatPrice(cartSubtotal()))));

        textTerms.setText(TextUtils.isEmpty(performance.getMiscFields().getTerms()) ? null : Html.fromHtml(performance.getMiscFields().getTerms()));
        updateTermsVisibility();

        dialogBuilder.setView(dialogView);
        return dialogBuilder.create();
    }

    public DiscountPickerDialog setPerformance(Performance performance) {
        this.performance = performance;
        return this;
    }

    public DiscountPickerDialog setListener(ExtraSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Selected "extra ticket" donation mode:
     * - NONE: user doesn't want to add extra ticket
     * - ROUND: single preset amount
     * - EXACT: amount entered in amountInput
     */
    private enum RoundMode {
        NONE, ROUND, EXACT
    }

    interface ExtraSelectListener {
        void onExtraSelected(Ticket ticket, double amount);
    }
}
