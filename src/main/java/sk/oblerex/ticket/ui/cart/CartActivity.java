/*
 * Shows the app-wide cart from App.from(this).getCart() and lets the user remove reserved tickets,
 * pick discounts and vouchers, fill extra fields and accept terms, then creates a purchase on the
 * server. The activity is also a Runnable: refreshCart on resume drops expired tickets, finds the
 * earliest reservation end and posts itself on cartLayout, and run re-posts itself every second to
 * show the remaining time in the action bar subtitle until it is paused, the cart is empty or the
 * time has run out. The order button checks terms, extra fields, required discounts and discount
 * rules in that order, then login. It then either reopens an already created purchase or creates a
 * new one, possibly through a discount picker for an extra-ticket performance. Child activities
 * report back through onActivityResult, keyed by the REQ_ constants, and the purchase field caches
 * the created purchase until the tickets change.
 */
package sk.oblerex.ticket.ui.cart;

import app.ui.BaseActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import api.ApiClient;
import api.ToastApiCallback;
import response.ApiResponse;

import app.ticket.Discount;
import app.ticket.Discount.DiscountRule;
import app.ticket.Performance;
import app.ticket.Purchase;
import app.ticket.Ticket;
import app.ticket.Voucher;

import app.util.PriceFormatter;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.api.request.PerformanceDetailReq;
import sk.oblerex.ticket.api.request.PurchaseCreateReq;
import sk.oblerex.ticket.api.request.TicketReserveCancelReq;
import sk.oblerex.ticket.api.request.VoucherValidateReq;
import sk.oblerex.ticket.common.utils.DateUtils;
import sk.oblerex.ticket.ui.MainActivity;
import sk.oblerex.ticket.ui.WebActivity;
import sk.oblerex.ticket.ui.account.LoginActivity;
import sk.oblerex.ticket.ui.account.RegisterActivity;
import sk.oblerex.ticket.ui.purchase.PurchaseDetailActivity;

public class CartActivity
		extends BaseActivity
		implements CartAdapter.CartAdapterListener, Runnable
{
	/**
	 * Besides toggling visibility, this view hosts the countdown: run is posted to it and removed
	 * from it.
	 */
	private View cartLayout;
	/**
	 * Earliest reservation expiry among the cart tickets, or null when none remain; run then
	 * treats the remaining time as zero.
	 */
	private Date reservationEnd = null;
	/**
	 * Stops the countdown loop; set on pause, when refreshCart finds the cart empty and after a
	 * successful clear, and checked by run before it re-posts itself.
	 */
	private boolean paused = false;
	private TextView itemsCountView;
	private TextView itemsPriceView;
	private TextView termsText;
	private SwitchMaterial termsSwitch;
	private View termsLayout;
	/**
	 * Kept in a field so onActivityResult can detach it while checking the switch from code and
	 * then attach it again.
	 */
	private CompoundButton.OnCheckedChangeListener termsListener;
	private RecyclerView ticketsView;
	private View emptyView;
	private LinearLayoutManager layoutManager;
	private CartAdapter adapter;
	/**
	 * Purchase created by the last successful order; while non-null the order button reopens its
	 * detail instead of creating another. It is reset when a ticket is removed or the cart is
	 * cleared.
	 */
	private Purchase purchase = null;

	//requests to activity
	private static final int REQ_EXTRA_FIELDS = 1;
	/**
	 * Shared by the login and register screens; onActivityResult has no case for it, so the result
	 * goes to super and the user taps order again.
	 */
	private static final int REQ_LOGIN = 2;
	/**
	 * Any result from the purchase detail, OK or cancelled, sends the user back to MainActivity.
	 */
	private static final int REQ_PURCHASE_DETAIL = 3;
	private static final int REQ_TERMS = 4;

	@Override
	public boolean onSupportNavigateUp()
	{
		// Up navigation behaves exactly like the back button, so both leave the cart the same way.
		onBackPressed();
		return true;
	}

	@Override
	public void onExtraFieldsRequested(Ticket ticket)
	{
		// The ticket id travels with the intent so onActivityResult can find the same cart ticket
		// again; the field definitions are copied into an ArrayList before they go into the
		// intent.
		Intent intent = new Intent(CartActivity.this, ExtraFieldsActivity.class).
				putExtra("sk.oblerex.ticket.EXTRA_TITLE", ticket.getPerformance().getInfo()).
				putExtra("sk.oblerex.ticket.EXTRA_FIELDS_DEFINITION", new ArrayList<>(ticket.getPerformance().getExtraFieldsDefinition())).
				putExtra("sk.oblerex.ticket.EXTRA_FIELDS_DATA", ticket.getExtraFieldsData()).
				putExtra("sk.oblerex.ticket.EXTRA_TICKET_ID", ticket.getId());
		startActivityForResult(intent, REQ_EXTRA_FIELDS);
	}

	@Override
	public void onRemoveTicket(final Ticket ticket)
	{
		// The reservation is cancelled on the server first; the local cart is changed only in
		// onSuccess.
		TicketReserveCancelReq request = new TicketReserveCancelReq(ticket.getId(), ticket.getReservationCode());
		new ApiClient(this).execute(request, new ToastApiCallback<ApiResponse>(this)
		{
			@Override
			public void onSuccess(ApiResponse result)
			{
				// The cached purchase no longer matches the cart, so the next order must create a
				// new one.
				purchase = null; // reset purchase 
				// Only a non-negative result from removeTicket means a ticket was removed, and
				// only then is the list redrawn.
				if (App.from(CartActivity.this).getCart().removeTicket(ticket.getId()) > -1)
				{
					adapter.notifyDataSetChanged();
				}
				Snackbar.make(emptyView, R.string.cart_success_remove, Snackbar.LENGTH_LONG).show();
				// Recomputes the earliest expiry from the remaining tickets and restarts the
				// countdown, or stops it when the cart is now empty.
				refreshCart();
			}

			@Override
			public boolean isQuiet()
			{
				// The failure snackbar is shown from isQuiet, and true is returned to
				// ToastApiCallback.
				Snackbar.make(emptyView, R.string.cart_unable_remove, Snackbar.LENGTH_LONG).show();
				return true;
			}
		});
	}

	/**
	 * Order matters: findEarliestEndDate removes expired tickets first, so paused, the views and
	 * startCountdown all see the pruned cart.
	 */
	private void refreshCart()
	{
		reservationEnd = findEarliestEndDate();
		// An empty cart pauses the loop, so a run that is still queued stops instead of
		// re-posting.
		paused = App.from(this).getCart().isEmpty();
		updateCartViews();
		startCountdown();
	}

	/**
	 Updates all views that represent cart state (counts, total price, visibility, terms text).

	 <p>workflow:
	 - toggle visibility of cart layout depending on size<br/>
	 - toggle visibility of empty placeholder<br/>
	 - update items count text<br/>
	 - update total price text<br/>
	 - update terms text based on number of used terms</p>
	*/
	private void updateCartViews()
	{
		// handle main layout visibility
		cartLayout.setVisibility(App.from(this).getCart().size() == 0 ? View.GONE : View.VISIBLE);
		// The placeholder and the cart layout are complementary: with zero tickets only the
		// placeholder shows. The count, price and terms texts below are still set while the layout
		// is hidden.
		emptyView.setVisibility(App.from(this).getCart().size() == 0 ? View.VISIBLE : View.GONE);

		// update items count text
		itemsCountView.setText(
				Html.fromHtml(getResources().getQuantityString(
						R.plurals.fm_count_in_cart,
						App.from(this).getCart().size(),
						App.from(this).getCart().size()
				))
		);

		// update total price text
		itemsPriceView.setText(
				Html.fromHtml(getString(R.string.fm_price_cart_bold, PriceFormatter.formatPrice(totalPrice())))
		);

		// update terms text
		termsText.setText(
				Html.fromHtml(collectTermsUrls().size() > 1
						? getString(R.string.terms_confirm)
						: getString(R.string.terms_default, WEB_TERMS))
		);
	}

	// drops expired tickets and returns the earliest reservation expiry
	private Date findEarliestEndDate()
	{
		// Expired tickets are dropped before the minimum is taken, so they never count; the
		// adapter is notified because the list may have shrunk.
		App.from(this).getCart().removeExpired();
		adapter.notifyDataSetChanged();

		// Folding from null keeps the earlier date and keeps the accumulator on ties; an empty
		// cart yields null. Example: expiries 10:05, 10:02, 10:07 give 10:05, then 10:02, then
		// 10:02.
		return App.from(this).getCart().stream()
				.map(Ticket::getExpired)
				.map(expires -> DateUtils.parseSql(expires))
				.reduce(null, (acc, cur) -> acc != null && acc.compareTo(cur) <= 0 ? acc : cur);
	}

	private void startCountdown()
	{
		// Posting through the view runs the first tick on the main thread; nothing is posted for
		// an empty cart.
		if (App.from(this).getCart().size() > 0) cartLayout.post(this);
	}

	/**
	 applyDiscount
	 - set voucher and discount
	 - reset child discount
	 - set code of selected rule if rule present
	*/
	private void applyDiscount(Ticket ticket, Discount discount, Voucher voucher)
	{
		// Sets the voucher and discount together; a null discount with a null voucher removes the
		// discount from the ticket.
		ticket.setVoucher(voucher);
		ticket.setDiscount(discount);
		// Any child discount belonged to the previous discount's rule, so it is cleared;
		// reapplyDiscounts assigns it again when a rule side is selected.
		ticket.setChildDiscount(null);

		// A ticket that gets a rule-based discount starts on the rule's required side; without a
		// rule the previous selected identifier is left unchanged.
		if (discount != null && discount.getApplicationRule() != null)
		{
			ticket.setSelectedRuleIdentifier(discount.getApplicationRule().getIdRequired());
		}
	}

	/**
	 showVoucherDialog
	 - create EditText container
	 - dialog with EditText hint
	 - show with listener to focus the field
	 - override positive button at end
	*/
	private void showVoucherDialog(final Discount discount, final Ticket ticket)
	{
		// EditText + hint
		final EditText input = new EditText(this);
		// The input fills the dialog's custom view area and only has a hint, so the code field
		// starts empty.
		input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		input.setHint(R.string.voucher_dialog_placeholder);

		// Create dialog containing EditText
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setView(input)
				.setTitle(R.string.voucher_dialog_title)
				.setMessage(getString(R.string.fm_voucher_dialog_message, discount.getName()))
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, null)
				.create();

		// Show + autofocus field
		dialog.setOnShowListener(dialogInterface -> focusEditText(input, dialogInterface));
		// The dialog must be shown before getButton, because AlertDialog creates its buttons only
		// when it is shown.
		dialog.show();

		// Override postive button
		final View btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Replacing the click listener removes the positive button's automatic dismiss, so the
		// dialog stays open during validation and after a rejected code; only the success path in
		// redeemVoucher dismisses it.
		btnPositive.setOnClickListener((btn) -> redeemVoucher(input, discount, ticket, dialog, btn));
	}

	/**
	 redeemVoucher
	 - collect code + validate request
	 - if voucher present and already in cart -> warn snackbar
	 - else apply + update
	 - errors show snackbar
	*/
	private void redeemVoucher(EditText input, Discount discount, Ticket ticket, AlertDialog dialog, View btn)
	{
		// Collect code + request
		final String code = input.getText().toString();
		// The code is sent exactly as typed, with the discount and ticket ids, so the server
		// validates it for this ticket and discount.
		final VoucherValidateReq voucherRequest = new VoucherValidateReq(code, discount.getId(), ticket.getId());

		new ApiClient(this).execute(voucherRequest, new ToastApiCallback<Voucher>(this)
		{
			@Override
			public void onSuccess(final Voucher newVoucher)
			{
				// The same voucher code is rejected when another ticket of the same performance
				// already holds it. The ticket itself is excluded, so entering its own code again
				// is accepted. A null result never counts as a duplicate.
				final boolean isVoucherAlreadyInCart =
						newVoucher != null &&
						App.from(CartActivity.this).getCart().stream().
								filter(cartTicket -> cartTicket.getPerformance().getId() == ticket.getPerformance().getId()).
								filter(cartTicket -> cartTicket.getId() != ticket.getId()).
								filter(cartTicket -> cartTicket.getVoucher() != null).
								map(cartTicket -> cartTicket.getVoucher()).
								anyMatch(voucher -> voucher.getCode().equals(newVoucher.getCode()));

				if (isVoucherAlreadyInCart)
				{
					Snackbar.make(input, R.string.voucher_already_in_cart, Snackbar.LENGTH_LONG).show();
				}
				else
				{
					// The views are refreshed before the dismiss, so the new discounted price and
					// total are visible when the dialog closes.
					applyDiscount(ticket, discount, newVoucher);
					adapter.notifyDataSetChanged();
					updateCartViews();
					dialog.dismiss();
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage)
			{
				// Error code 4 gets its own message; every other error gets the generic
				// cannot-validate message, and the dialog stays open either way.
				if(errorCode == 4)
				{
					Snackbar.make(input, R.string.voucher_already_used, Snackbar.LENGTH_LONG).show();
				}
				else
				{
					Snackbar.make(input, R.string.voucher_cant_validate, Snackbar.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 openPurchaseDetail
	 - open PurchaseDetailActivity with purchase id + timestamp
	*/
	private void openPurchaseDetail()
	{
		// Without a purchase nothing opens; the current time is passed along with the purchase id.
		if (purchase != null)
		{
			startActivityForResult(
					new Intent(CartActivity.this, PurchaseDetailActivity.class).
							putExtra("sk.oblerex.ticket.PurchaseDetailActivity.EXTRA_PURCHASE_ID", purchase.getId()).
							putExtra("sk.oblerex.ticket.PurchaseDetailActivity.EXTRA_PURCHASE_OPEN_TIMESTAMP", System.currentTimeMillis()),
					REQ_PURCHASE_DETAIL);
		}
	}

	/**
	 validateDiscountRules
	 - build map selected rule identifier -> tickets
	 - collect the rules of all discounted tickets
	 - count tickets for the required and discounted identifiers of each rule
	 - compare counts to min/max of the rule
	 - return first error message if outside limits
	*/
	private String validateDiscountRules()
	{
		// 1. pick all tickets with a selected rule identifier + group them by it
		final Map<String, List<Ticket>> ticketsByRule =
				App.from(this).getCart().stream().
						filter(CartActivity::hasSelectedRule).
						collect(Collectors.toMap(Ticket::getSelectedRuleIdentifier, this::singletonTicketList, CartActivity::mergeLists));

		// 2. collect the rules of discounted tickets
		final List<DiscountRule> rules =
				App.from(this).getCart().stream().
						filter(CartActivity::hasRuleDiscount).
						map(CartActivity::ruleOf).
						filter(Objects::nonNull).
						collect(Collectors.toList());

		// 3. loop over each rule for validation
		for(DiscountRule discountRuleItem : rules)
		{
			// pick required tickets
			final long requiredTickets = ticketsByRule.containsKey(discountRuleItem.getIdRequired()) ? ticketsByRule.get(discountRuleItem.getIdRequired()).size() : 0L;

			// pick discounted tickets
			final long discountedTickets = ticketsByRule.containsKey(discountRuleItem.getIdDiscounted()) ? ticketsByRule.get(discountRuleItem.getIdDiscounted()).size() : 0L;

			// find a discount in the cart with this rule
			final Discount discount = App.from(this).getCart().stream().
					map(Ticket::getDiscount).
					filter(Objects::nonNull).
					filter(CartActivity::hasRuleEntry).
					filter(cartDiscount -> ruleEquals(discountRuleItem, cartDiscount)).
					findFirst().
					orElse(null);

			// check limits for this rule
			if(discount != null)
			{
				// The limits are checked in a fixed order: required minimum, required maximum,
				// discounted minimum, discounted maximum, and the first failure is returned. The
				// limit also picks the plural form. Example: minRequired 1 with no ticket on the
				// required identifier gives 0 < 1 and the minimum message with count 1. Counts
				// include every cart ticket that selected the identifier, whatever its discount.
				if(requiredTickets < discountRuleItem.getMinRequired())
				{
					return getResources().getQuantityString(
							R.plurals.fm_discountRuleMin,
							discountRuleItem.getMinRequired(),
							discount.getName(),
							discountRuleItem.getMinRequired(),
							PriceFormatter.getRuleName(getResources(), discountRuleItem.getIdRequired()));
				}

				if(requiredTickets > discountRuleItem.getMaxRequired())
				{
					return getResources().getQuantityString(
							R.plurals.fm_discountRuleMax,
							discountRuleItem.getMaxRequired(),
							discount.getName(),
							discountRuleItem.getMaxRequired(),
							PriceFormatter.getRuleName(getResources(), discountRuleItem.getIdRequired()));
				}

				if(discountedTickets < discountRuleItem.getMinDiscounted())
				{
					return getResources().getQuantityString(
							R.plurals.fm_discountRuleMin,
							discountRuleItem.getMinDiscounted(),
							discount.getName(),
							discountRuleItem.getMinDiscounted(),
							PriceFormatter.getRuleName(getResources(), discountRuleItem.getIdDiscounted()));
				}

				if(discountedTickets > discountRuleItem.getMaxDiscounted())
				{
					return getResources().getQuantityString(
							R.plurals.fm_discountRuleMax,
							discountRuleItem.getMaxDiscounted(),
							discount.getName(),
							discountRuleItem.getMaxDiscounted(),
							PriceFormatter.getRuleName(getResources(), discountRuleItem.getIdDiscounted()));
				}
			}
		}

		// Null means every rule is within its limits, including when no ticket has a rule.
		return null;
	}

	/**
	 assignChildDiscount
	 - if discount has no children -> ignore
	 - get rule from discount
	 - if selectedRuleIdentifier == rule.requiredId -> select matching child
	 - else map children
	 - loop until a child not used by other tickets is found, else take the last one
	*/
	private void assignChildDiscount(
			String selectedRuleIdentifier,
			Discount discount,
			Ticket ticket)
	{
		// Without children the ticket's child discount is left as it is; reapplyDiscountRule has
		// already cleared it, so it stays null.
		if (discount == null || discount.getChildren() == null || discount.getChildren().size() == 0) return;

		// The rule is read without a null check; the only caller, reapplyDiscountRule, passes only
		// tickets whose discount has a non-null rule.
		final DiscountRule ruleApplication = discount.getApplicationRule();

		// 1. ticket selected the required identifier -> use the child matching the required discount
		final boolean isRequiredSelected = ruleApplication.getIdRequired().equals(selectedRuleIdentifier);

		if (isRequiredSelected)
		{
			// The required side gets the child whose id equals the rule's required discount id, or
			// null when no child matches.
			ticket.setChildDiscount(
					discount.getChildren().stream().
							filter(child -> matchesRuleId(ruleApplication, child)).
							findFirst().
							orElse(null));

			return;
		}

		// 2. index discount children by id
		final Map<Long, Discount> childDiscounts =
				discount.getChildren().stream().
						collect(Collectors.toMap(Discount::getId, Function.identity()));

		// 3. fetch discounted discounts from rule's discountedIds array
		final List<Discount> discountVariants =
				Arrays.stream(ruleApplication.getDiscountedIds()).
						mapToObj(childDiscounts::get).
						collect(Collectors.toList());

		// 4. assign discounted discount item to target ticket
		Discount selectedChild = null;
		// The rule's discountedIds must be non-empty, because the first candidate is read
		// unconditionally.
		int attempt = 0;

		// A candidate already used as a child discount on any cart ticket is skipped unless it is
		// the last one, and the last is taken even when used. Example: discountedIds [7, 8] with
		// child 7 already in the cart: attempt 0 is used and 0+1 < 2, so attempt 1 takes child 8.
		while (selectedChild == null)
		{
			final Discount candidate = discountVariants.get(attempt);

			final boolean isUsedByCart =
					App.from(this).getCart().stream().
							map(Ticket::getChildDiscount).
							filter(Objects::nonNull).
							anyMatch(usedChild -> sameDiscountId(candidate, usedChild));

			if(isUsedByCart && attempt + 1 < discountVariants.size())
			{
				attempt++;
			}
			else
			{
				selectedChild = candidate;
			}
		}

		// apply candidate
		ticket.setChildDiscount(selectedChild);
	}

	/**
	 openTerms
	 - collect term urls
	 - if more than one -> start TermsActivity
	*/
	private void openTerms()
	{
		// Only the default entry means the switch can be checked at once. Otherwise it is
		// unchecked until TermsActivity returns OK. Setting an unchanged value fires no listener,
		// so the re-entry through onTermsToggled stops here.
		final ArrayList<String> termsList = collectTermsUrls();
		termsSwitch.setChecked(termsList.size() == 1);

		if (termsList.size() > 1)
		{
			startActivityForResult(TermsActivity.createIntent(this, termsList), REQ_TERMS);
		}
	}

	/**
	 totalPrice
	 - sum of discounted prices from cache
	*/
	private double totalPrice()
	{
		// Sums each ticket's discounted price; an empty cart gives 0.0.
		return App.from(this).getCart().stream().mapToDouble(Ticket::getDiscountedPrice).sum();
	}

	/**
	 createOrderWithoutDiscount
	 - delegate to createOrder(null, -1.0)
	*/
	private void createOrderWithoutDiscount()
	{
		// A null ticket with a negative price fails the extra-ticket check in createOrder, so no
		// extra ticket is added.
		createOrder(null, -1.0);
	}

	/**
	 createOrder
	 - show progress loader
	 - build PurchaseCreateReq from cache + optional extra ticket
	 - enqueue request with ToastApiCallback
	 - on success: process purchase + open detail
	 - errors handled via codes (cart limit, expired cart, duplicate extra data)
	*/
	private void createOrder(final Ticket extraTicket, final double extraPrice)
	{
		showProgressWithMessage(getString(R.string.progress_ordering));

		final ApiClient apiClient = new ApiClient(this);
		// The request carries the whole cart as it is now, including discounts, vouchers and extra
		// fields.
		final PurchaseCreateReq createOrderRequest = new PurchaseCreateReq(App.from(this).getCart());

		// An extra ticket is added only with a ticket and a price above zero; a zero price leaves
		// it out.
		if(extraTicket != null && extraPrice > 0)
		{
			createOrderRequest.addExtraTicket(extraTicket, extraPrice);
		}

		apiClient.execute(createOrderRequest, new ToastApiCallback<Purchase>(this)
		{
			@Override
			public void onLoading(boolean loading)
			{
				// Any loading callback hides the progress shown at the start of createOrder.
				hideProgress();
			}

			@Override
			public void onSuccess(Purchase result)
			{
				CartActivity.this.purchase = result;
				// The cart is marked purchased and the purchase is cached before the detail opens,
				// so a second tap on order reopens the same purchase.
				App.from(CartActivity.this).getCart().markPurchased();
				openPurchaseDetail();
			}

			@Override
			public void onError(int errorCode, String errorMessage)
			{
				// Known codes get specific snackbars; code 8 also removes expired tickets locally
				// and redraws the list.
				if (errorCode == 10)
				{
					Snackbar.make(emptyView, R.string.cart_max, Snackbar.LENGTH_LONG).show();
				}
				else if(errorCode == 8)
				{
					Snackbar.make(emptyView, R.string.cart_expired, Snackbar.LENGTH_LONG).show();
					App.from(CartActivity.this).getCart().removeExpired();
					adapter.notifyDataSetChanged();
				}
				else if (errorCode == 39 || errorCode == 40)
				{
					Snackbar.make(emptyView, R.string.cart_errExtraDataDuplicty, Snackbar.LENGTH_LONG).show();
				}
				else
				{
					// Any other code is left to ToastApiCallback's default handling.
					super.onError(errorCode, errorMessage);
				}
			}
		});
	}

	/**
	 loadEventAndOrder
	 - request performance detail by id
	 - if performance active+published: show DiscountPickerDialog else orderWithoutDiscount
	 - quiet mode triggers fallback to non-discount order
	*/
	private void loadEventAndOrder(long id)
	{
		// The id is the extra-ticket performance id taken from the first cart performance that has
		// one.
		final PerformanceDetailReq requestPerformance = new PerformanceDetailReq(id);
		requestPerformance.include(
				"miscFields",
				"seatingArrangement",
				"seatingArrangement.sections",
				"description",
				"isActiveOnSellChannel");

		new ApiClient(this).execute(requestPerformance, new ToastApiCallback<Performance>(CartActivity.this)
		{
			@Override
			public boolean isQuiet()
			{
				// When ToastApiCallback queries isQuiet, the order is still placed, only without
				// an extra ticket.
				createOrderWithoutDiscount();
				return false;
			}

			@Override
			public void onSuccess(Performance result)
			{
				// The picker appears only when the performance is active on the sell channel and
				// its state is exactly "published". Its listener passes the chosen ticket and
				// price to createOrder, which drops the extra ticket unless the price is above
				// zero.
				if(result.isActiveOnSellChannel() && "published".equals(result.getState()))
				{
					new DiscountPickerDialog().setListener((ticket, price) -> CartActivity.this.createOrder(ticket, price)).
							setPerformance(result).
							show(getSupportFragmentManager(), DiscountPickerDialog.class.getName());
				}
				else
				{
					createOrderWithoutDiscount();
				}
			}
		});
	}

	/**
	 collectTermsUrls
	 - always include default terms
	 - add unique terms urls of the tickets' performances
	*/
	private ArrayList<String> collectTermsUrls() // collect terms urls
	{
		// Entry zero is always the formatted default-terms text, not a bare URL, so a size above
		// one means some performance adds its own terms.
		final ArrayList<String> results = new ArrayList<>(2);
		results.add(getString(R.string.terms_default, WEB_TERMS));

		for (final Ticket ticket : App.from(this).getCart())
		{
			if(ticket.getPerformance() != null && ticket.getPerformance().getMiscFields() != null)
			{
				final String url = ticket.getPerformance().getMiscFields().getTerms();

				// Empty or null URLs are skipped, and a URL shared by several performances is kept
				// once, in order of first appearance.
				if (!TextUtils.isEmpty(url) && !results.contains(url)) results.add(url);
			}
		}

		return results;
	}

	@Override
	public void onRuleSelected(Ticket ticket, String selectedRuleIdentifier)
	{
		// The identifier is stored first, because reapplyDiscounts reads it when it reassigns
		// child discounts.
		ticket.setSelectedRuleIdentifier(selectedRuleIdentifier);
		reapplyDiscounts();

		// update adapter
		adapter.notifyDataSetChanged();
	}

	// reassigns child discounts for every rule used in the cart
	private void reapplyDiscounts()
	{
		// distinct relies on DiscountRule equality, so tickets whose discounts have equal rules
		// are processed together in one pass.
		App.from(this).getCart().stream()
				.filter(CartActivity::hasDiscount)
				.filter(CartActivity::hasDiscountRule)
				.map(CartActivity::discountRuleOf)
				.distinct()
				.forEach(rule -> reapplyDiscountRule(rule));
	}

	private void reapplyDiscountRule(final DiscountRule rule)
	{
		// Cart order decides which ticket receives which child discount first.
		final List<Ticket> ruleTickets = App.from(this).getCart().stream()
				.filter(t -> isTicketForRule(rule, t))
				.collect(Collectors.toList());
		// All child discounts for the rule are cleared before any is reassigned.
		// assignChildDiscount skips children already used in the cart, so each ticket sees only the
		// children handed out earlier in this pass, not stale ones from before.
		ruleTickets.stream().forEach(t -> clearChildDiscount(t));
		ruleTickets.stream().forEach(t -> reassignChildDiscount(rule, t));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQ_EXTRA_FIELDS:
				if (resultCode == RESULT_OK)
				{
					// The id comes back from ExtraFieldsActivity; a missing extra gives 0.
					final long ticketId = data.getLongExtra("sk.oblerex.ticket.EXTRA_TICKET_ID", 0L);
					final Ticket ticket = App.from(this).getCart().findTicket(ticketId);

					// Old values are cleared before copying, so a field missing from the returned
					// map is stored with whatever the map's get returns for it.
					if(ticket.getExtraFieldsData() != null) ticket.getExtraFieldsData().clear();

					@SuppressWarnings("unchecked")
					final HashMap<String, String> extraFieldsData = (HashMap<String, String>)data.getSerializableExtra("sk.oblerex.ticket.EXTRA_FIELDS_DATA");

					// Only fields named in the performance's definition are copied; other keys in
					// the returned map are ignored.
					for(Performance.ExtraField extraField : ticket.getPerformance().getExtraFieldsDefinition())
					{
						ticket.putExtraField(extraField.getName(), extraFieldsData.get(extraField.getName()));
					}

					// Only the changed row is redrawn, found by the ticket's index in the cart.
					adapter.notifyItemChanged(App.from(this).getCart().indexOf(ticket));
				}
				break;

			case REQ_PURCHASE_DETAIL:
				// CLEAR_TOP returns to an existing MainActivity and closes the activities above
				// it, this cart included.
				startActivity(new Intent(CartActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;

			case REQ_TERMS:
				if (resultCode == RESULT_OK)
				{
					// Checkbox is available and we want to have it selected now
					termsSwitch.setOnCheckedChangeListener(null);
					termsSwitch.setChecked(true);
					termsSwitch.setOnCheckedChangeListener(termsListener);
				}
				else
				{
					// User didn't approve
					termsSwitch.setChecked(false);
				}
				break;

			default:
				// REQ_LOGIN and any unknown request code go to the base class.
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	public void onClearButton(View view)
	{
		// The cached purchase is reset even when the cart is already empty.
		purchase = null; // reset purchase
		if (App.from(this).getCart().isEmpty()) return;

		// One cancel request carries the reservations of all tickets.
		final TicketReserveCancelReq request = new TicketReserveCancelReq();
		for (Ticket ticket : App.from(this).getCart())
		{
			request.addReservation(ticket.getId(), ticket.getReservationCode());
		}

		// Send request for all tickets in cache
		new ApiClient(this).execute(request, new ToastApiCallback<ApiResponse>(this)
		{
			@Override
			public void onSuccess(ApiResponse result)
			{
				// The local cart and the adapter are cleared only after the server confirms;
				// paused stops the countdown, and the options menu is rebuilt.
				App.from(CartActivity.this).getCart().clear();
				adapter.clear();
				updateCartViews();
				paused = true;
				invalidateOptionsMenu();
				Snackbar.make(emptyView, R.string.cart_all_success_remove, Snackbar.LENGTH_LONG).show();
			}

			@Override
			public boolean isQuiet()
			{
				// On failure the cart stays unchanged and only the snackbar is shown.
				Snackbar.make(emptyView, R.string.cart_all_unable_remove, Snackbar.LENGTH_LONG).show();
				return true;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);

		// Created once and stored so that onActivityResult can detach and attach the same listener
		// again.
		this.termsListener = (btn, checked) -> onTermsToggled(btn, checked);
		this.cartLayout = findViewById(R.id.layoutCart);
		this.emptyView = findViewById(R.id.textView_empty_cart);
		this.ticketsView = findViewById(R.id.recyclerView_tickets);
		this.itemsCountView = findViewById(R.id.textView_cartItemsCount);
		this.itemsPriceView = findViewById(R.id.textView_cartItemsPrice);
		this.termsLayout = findViewById(R.id.layout_terms);
		this.termsSwitch = findViewById(R.id.switch_box_terms);
		this.termsText = findViewById(R.id.textView_terms);

		// The switch is unchecked before the listener is attached, so the initial state opens no
		// terms.
		termsSwitch.setChecked(false);
		termsSwitch.setOnCheckedChangeListener(termsListener);

		termsLayout.setOnClickListener((btn) -> onTermsClicked(btn));

		if (this.ticketsView != null)
		{
			this.ticketsView.setHasFixedSize(true);
		}
		this.layoutManager = new LinearLayoutManager(this);
		this.ticketsView.setLayoutManager(layoutManager);

		// The adapter works on the shared cart list itself, so changes to the cart show after a
		// notify call; the activity receives its ticket actions.
		this.adapter = new CartAdapter(this, App.from(this).getCart(), this);
		this.ticketsView.setAdapter(adapter);
	}

	public void onOrderButton(View view)
	{
		// An empty cart does nothing; the checks below assume at least one ticket.
		if (App.from(this).getCart().isEmpty()) return;

		// Terms come first: nothing else is checked until the switch is on.
		if (!termsSwitch.isChecked())
		{
			new AlertDialog.Builder(this, R.style.AlertDialogCustom).
					setMessage(R.string.cart_agreement_error).
					setPositiveButton(android.R.string.ok, null).
					show();

			return;
		}

		// Tickets are checked in cart order and the first failing one stops the loop. Missing
		// extra fields are checked before a missing required discount, and confirming the dialog
		// opens the matching editor for that ticket.
		for (Ticket ticket : App.from(this).getCart())
		{
			// extra fields required not collected 
			if (ticket.getPerformance() != null && !ticket.getPerformance().matchesExtraFields(ticket.getExtraFieldsData()))
			{
				new AlertDialog.Builder(this).
						setTitle(R.string.extraFields_title).
						setMessage(getString(R.string.fm_cart_missing_field_for_eventPerformance, ticket.getEventTitle(), ticket.getPerformance().getInfo())).
						setPositiveButton(android.R.string.ok, (dialog, which) -> onExtraFieldsConfirmed(ticket, dialog, which)).
						setNegativeButton(android.R.string.cancel, null).
						show();

				return;
			}

			// required discount not set (unless the discount is optional)
			if (ticket.getDiscount() == null && !ticket.isDiscountOptional())
			{
				new AlertDialog.Builder(this).
						setTitle(R.string.cart_requiredDiscountTitle).
						setMessage(getString(R.string.fm_cart_requiredDiscountMessage, ticket.getEventTitle(), ticket.getPerformance().getInfo())).
						setPositiveButton(android.R.string.ok, (dialog, which) -> onDiscountRequiredConfirmed(ticket, dialog, which)).
						setNegativeButton(android.R.string.cancel, null).
						show();

				return;
			}
		}

		// Rule limits are checked only after every ticket passes the per-ticket checks.
		final String warning = validateDiscountRules();
		if (warning != null)
		{
			new AlertDialog.Builder(this)
					.setMessage(warning)
					.setPositiveButton(android.R.string.ok, null)
					.show();

			return;
		}

		// Login is required only after all validation passes.
		if (!App.from(this).isLoggedIn())
		{
			showLoginRequired();
		}
		else
		{
			if (purchase != null)
			{
				// purchase already created -> open detail
				openPurchaseDetail();
			}
			else
			{
				// Only the first performance with an extra-ticket id is used, so at most one extra
				// performance is loaded.
				final Performance performance = App.from(getApplicationContext()).getCart().stream()
						.map(Ticket::getPerformance)
						.filter(CartActivity::hasExtraTicketPerformance)
						.findFirst()
						.orElse(null);

				if(performance == null) createOrderWithoutDiscount();
				else loadEventAndOrder(performance.getMiscFields().getExtraTicketPerformanceId());
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pausing and removing the pending callback stop the countdown while the activity is not
		// visible.
		paused = true;
		cartLayout.removeCallbacks(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// paused is cleared before refreshCart, which sets it again if the cart is empty.
		paused = false;
		refreshCart();
	}

	@Override
	public void run()
	{
		// Milliseconds left until the earliest expiry. Example: 125000 ms gives 125000/60000 = 2
		// minutes and 125 % 60 = 5 seconds for the subtitle; a null subtitle hides it.
		final long reservationRemaining = reservationEnd == null ? 0 : DateUtils.millisFromNow(reservationEnd);
		getSupportActionBar().setSubtitle((paused || App.from(this).getCart().size() == 0 || reservationRemaining <= 0) ? null :
				getString(R.string.fm_cart_reservation_counter,
						reservationRemaining/(1000*60),
						(reservationRemaining/1000) % 60 ));

		updateCartViews();

		// This shows on the tick that detects expiry; that tick also stops the loop, so the
		// message is not repeated until the countdown starts again.
		if (reservationRemaining <= 0 && reservationEnd != null)
		{
			Snackbar.make(emptyView, R.string.cart_time_expired, Snackbar.LENGTH_LONG).show();
		}

		// Stopping redraws the list once more; otherwise the next tick is scheduled one second
		// later.
		if (paused || App.from(this).getCart().size() == 0 || reservationRemaining <= 0)
		{
			cartLayout.removeCallbacks(this);
			adapter.notifyDataSetChanged();
		}
		else
		{
			cartLayout.postDelayed(this, 1000);
		}
	}

	private void showLoginRequired()
	{
		// The dialog offers sign-in, registration or cancel; the order itself is not resumed after
		// either screen returns.
		new AlertDialog.Builder(this, R.style.AlertDialogCustom)
				.setMessage(getString(R.string.user_login_for_create_order))
				.setPositiveButton(getString(R.string.user_sign_in), (dialog, which) -> onLoginClicked(this, dialog, which))
				.setNeutralButton(getString(R.string.user_register), (dialog, which) -> onRegisterClicked(this, dialog, which))
				.setNegativeButton(getString(android.R.string.cancel), null)
				.show();
	}

	/**
	 * The dialog and button arguments are unused; the context only builds the intent.
	 */
	private void onLoginClicked(Context context, DialogInterface dialog, int which)
	{
		Intent intent = new Intent(context, LoginActivity.class);
		startActivityForResult(intent, REQ_LOGIN);
	}

	private void onRegisterClicked(Context context, DialogInterface dialog, int which)
	{
		Intent intent = new Intent(context, RegisterActivity.class);
		startActivityForResult(intent, REQ_LOGIN);
	}

	private void onTermsClicked(View view)
	{
		// The list is read again on each tap, so terms added since the last check are included.
		ArrayList<String> termsList = collectTermsUrls();

		// If we have only default terms, show them in the web view
		if(termsList.size() == 1 && termsList.get(0).contains(WEB_TERMS))
		{
			startActivity(WebActivity.createIntent(this, WEB_TERMS, R.string.nav_vop, true));
		}
		else
		{
			// let the user confirm all terms
			openTerms();
		}
	}

	private void onTermsToggled(CompoundButton compoundButton, boolean isChecked)
	{
		// Only checking the switch opens the terms; unchecking needs no action.
		if(isChecked)
		{
			openTerms();
		}
	}

	private void onDiscountRequiredConfirmed(Ticket ticket, DialogInterface dialog, int which)
	{
		// Opens the same discount picker the adapter uses for this ticket.
		onSelectDiscount(ticket);
	}

	private void onExtraFieldsConfirmed(Ticket ticket, DialogInterface dialog, int which)
	{
		// Opens the same extra-fields screen the adapter uses for this ticket.
		onExtraFieldsRequested(ticket);
	}

	@Override
	public void onSelectDiscount(final Ticket ticket)
	{
		// The list from getApplicableDiscounts is sorted in place below.
		final List<Discount> discounts = ticket.getApplicableDiscounts();

		// Without applicable discounts no dialog appears.
		if(discounts != null && !discounts.isEmpty())
		{
			// sort by voucher type (nulls last), then by name
			Collections.sort(discounts,
					Comparator.comparing(Discount::getVoucherType, Comparator.nullsLast(Comparator.naturalOrder()))
							.thenComparing(Discount::getName));

			final List<String> discountNames = discounts.stream()
					.map(Discount::getName)
					.collect(Collectors.toList());

			// With an optional discount a "none" entry is added at index 0, which shifts every
			// discount index by one.
			final boolean withNoneEntry = ticket.isDiscountOptional();
			if (withNoneEntry)
			{
				discountNames.add(0, getString(R.string.cart_discountNone));
			}

			new AlertDialog.Builder(this, R.style.AlertDialogCustom)
					.setTitle(R.string.cart_select_discount)
					.setItems(discountNames.toArray(new String[] {}), (dialog, which) -> onDiscountSelected(withNoneEntry, discounts, ticket, dialog, which))
					.show();
		}
	}

	private void onDiscountSelected(boolean withNoneEntry, List<Discount> discounts, Ticket ticket, DialogInterface dialog, int which)
	{
		final Voucher voucher;
		// Maps the clicked row back to a discount. Example: with the none entry, row 0 gives null
		// and row 3 gives discounts[2]; without it, row 3 gives discounts[3].
		final Discount selectedItem = (withNoneEntry && which == 0) ?
				null :
				discounts.get(which - (withNoneEntry ? 1 : 0));

		// Voucher-type discounts need a voucher, so the list dialog is closed before one is looked
		// up or asked for.
		if (selectedItem != null && selectedItem.getVoucherType() != null)
		{
			dialog.dismiss();

			// voucher in the cart
			if (selectedItem.getApplicationRule() != null)
			{
				// A voucher in the cart is looked up by price category only for rule-based discounts.
				// Otherwise, or if none is found, the user is asked to enter a code.
				voucher = App.from(this).getCart().findVoucher(ticket.getEffectivePriceCategory());
			}
			else voucher = null;

			// A voucher found in the cart is applied without asking the user for a code.
			if (voucher != null)
			{
				applyDiscount(ticket, selectedItem, voucher);
				adapter.notifyDataSetChanged();
				updateCartViews();
			}
			else
			{
				// ask for voucher
				showVoucherDialog(selectedItem, ticket);
			}
		}
		else
		{
			// A discount without a voucher type, or the none entry, is applied directly with no
			// voucher; the none entry removes the discount.
			applyDiscount(ticket, selectedItem, null);
			adapter.notifyDataSetChanged();
			updateCartViews();

			dialog.dismiss();
		}
	}

	private static boolean hasExtraTicketPerformance(final Performance p) { return p != null && p.getMiscFields() != null && p.getMiscFields().getExtraTicketPerformanceId() != null; }

	private static boolean hasDiscount(final Ticket t) { return t.getDiscount() != null; }

	private static boolean hasDiscountRule(final Ticket t) { return t.getDiscount().getApplicationRule() != null; }

	private static DiscountRule discountRuleOf(final Ticket t) { return t.getDiscount().getApplicationRule(); }

	/**
	 * Matches by DiscountRule equality, the same equality that distinct uses in reapplyDiscounts.
	 */
	private static boolean isTicketForRule(final DiscountRule rule, final Ticket t) { return t.getDiscount() != null && t.getDiscount().getApplicationRule() != null && t.getDiscount().getApplicationRule().equals(rule); }

	private static void clearChildDiscount(final Ticket t) { t.setChildDiscount(null); }

	private void reassignChildDiscount(final DiscountRule rule, final Ticket t) {
		// A ticket without a selected identifier is treated as being on the rule's required side.
		final String selectedRuleIdentifier = t.getSelectedRuleIdentifier() == null ? rule.getIdRequired() : t.getSelectedRuleIdentifier();
		assignChildDiscount(selectedRuleIdentifier, t.getDiscount(), t);
	}

	private static void focusEditText(final EditText input, final DialogInterface dialog) { input.requestFocus(); }

	private static boolean hasSelectedRule(final Ticket t) { return t.getSelectedRuleIdentifier() != null; }

	private List<Ticket> singletonTicketList(final Ticket t) {
		// The anonymous subclass gives a mutable list, so mergeLists can add to it when two
		// tickets share an identifier.
		return new ArrayList<Ticket>() {{ add(t); }};
	}

	/**
	 * Merges into the left list and returns it, so each identifier keeps one growing list.
	 */
	private static List<Ticket> mergeLists(final List<Ticket> l, final List<Ticket> r) { l.addAll(r); return l; }

	private static boolean hasRuleDiscount(final Ticket t) { return t.getDiscount() != null; }

	private static DiscountRule ruleOf(final Ticket t) { return t.getDiscount().getApplicationRule(); }

	private static boolean hasRuleEntry(final Discount d) { return d.getApplicationRule() != null; }

	private static boolean ruleEquals(final DiscountRule rule, final Discount d) { return Objects.equals(d.getApplicationRule(), rule); }

	/**
	 * A child matches when its id equals the rule's required discount id.
	 */
	private static boolean matchesRuleId(final DiscountRule rule, final Discount d) { return d.getId() == rule.getRequiredDiscountId(); }

	/**
	 * Discounts are compared by id only, so two different objects with the same id count as the
	 * same discount.
	 */
	private static boolean sameDiscountId(final Discount candidate, final Discount usedChild) { return usedChild.getId() == candidate.getId(); }

	/**
	 * Default terms page; it appears in the default terms text, in the check in onTermsClicked and
	 * in the web view opened there.
	 */
	private static final String  WEB_TERMS = "https://shop.example/company/terms?runsInContainer=1";
}
