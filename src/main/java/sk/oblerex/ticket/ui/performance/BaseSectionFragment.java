/*
 * Base fragment for screens that list a performance's sections and react when one is tapped. It
 * reads the event name, the performance and the sections from its host context when that context
 * implements PerformanceSource. It calls the subclass's onDataReady only once all three are
 * non-null. A tap on a section that has a minimum available price does one of two things. If the
 * performance locks the section and the app has not unlocked it yet, the user is asked for a
 * password. Otherwise a view-item analytics event is logged, and then either a free-section dialog
 * or the seat picker opens. A successful unlock is stored in the app's unlocked-section set, the
 * data check runs again and the tap is repeated. A RESULT_OK from the seat picker opens the cart.
 */
package sk.oblerex.ticket.ui.performance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.AnalyticsTextUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import api.ToastApiCallback;
import api.ApiClient;
import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.api.request.SectionUnlockReq;
import sk.oblerex.ticket.ui.cart.CartActivity;
import sk.oblerex.ticket.views.FreeSectionDialog;
import sk.oblerex.ticket.views.StadiumView;

import app.ticket.Performance;
import app.ticket.Section;
import app.ticket.SectionAccess;
import app.ticket.SectionSelection;
import app.ticket.SectionType;

abstract class BaseSectionFragment extends Fragment implements StadiumView.SectionClickListener {

	/**
	 * Set in onActivityCreated and null before it. The unlock request, its callback and the
	 * password dialog take their context from here rather than from getContext().
	 */
	private WeakReference<Context> contextRef;

	/**
	 * Dashes are removed from the typed text before it is sent, so "AB-12" is sent as "AB12". The
	 * dialog and the button index are not used.
	 */
	private void onPasswordEntered(EditText editText, Section section, DialogInterface dialog, int which) {
		unlockSection(section, editText.getText().toString().replaceAll("-", ""));
	}

	/**
	 * The message from the free-section dialog is ignored; confirming only opens the cart.
	 */
	private void onCartDialogConfirmed(String message) {
		openCart();
	}

	private void openCart() {
		startActivity(new Intent(getContext(), CartActivity.class));
	}

	private void unlockSection(Section section, String password) {
		SectionUnlockReq sectionUnlockReq = new SectionUnlockReq(getPerformance().getId(), section.getId(), password);
		// Results arrive in the anonymous callback below: a failure shows a snackbar, and a
		// success records the unlock and repeats the tap.
		new ApiClient(this.contextRef.get()).execute(sectionUnlockReq, new ToastApiCallback<SectionSelection>(this.contextRef.get()) {

			@Override
			public void onError(int code, String message) {
				// Without a view there is nothing to anchor a snackbar to, so the inherited error
				// handling runs instead. Error code 23 is shown with the invalid-password text;
				// any other code gets the general error text.
				if (BaseSectionFragment.this.getView() == null) {
					super.onError(code, message);
				} else if (code == 23) {
					Snackbar.make(BaseSectionFragment.this.getView(), R.string.sectionLock_errorInvalidPassword, Snackbar.LENGTH_LONG).show();
				} else {
					Snackbar.make(BaseSectionFragment.this.getView(), R.string.sectionLock_errorGeneral, Snackbar.LENGTH_LONG).show();
				}
			}

			@Override
			public void onSuccess(SectionSelection sectionSelection) {
				// The performance id, the password and every section id the server returned are
				// stored. Later taps and SectionAdapter's lock icons then treat those sections as
				// unlocked, and SeatViewActivity.reserveSeats can attach the password.
				App.from(BaseSectionFragment.this.contextRef.get()).getUnlockedSections().add(new SectionAccess(sectionSelection.getPerformanceId(), password, sectionSelection.getSectionIds()));
				BaseSectionFragment.this.ensureLoaded();
				// The repeated tap now passes the lock check and goes on to analytics and then to
				// the dialog or the seat screen.
				BaseSectionFragment.this.onSectionClick(section);
			}

		});
	}

	/**
	 * Each of these three getters returns null when the host context is not a PerformanceSource,
	 * and also when the fragment is detached and getContext() is null.
	 */
	protected String getEventName() {
		if (getContext() instanceof PerformanceSource) {
			return ((PerformanceSource) getContext()).getEventName();
		}
		return null;
	}

	protected Performance getPerformance() {
		if (getContext() instanceof PerformanceSource) {
			return ((PerformanceSource) getContext()).getPerformance();
		}
		return null;
	}

	protected List<Section> getSections() {
		if (getContext() instanceof PerformanceSource) {
			return ((PerformanceSource) getContext()).getSections();
		}
		return null;
	}

	protected abstract void onDataReady();

	/**
	 * Does nothing until all three values are available, so it can be called more than once, both
	 * from onActivityCreated and after an unlock.
	 */
	public final void ensureLoaded() {
		if (!(getEventName() == null || getPerformance() == null || getSections() == null)) {
			onDataReady();
		}
	}

	@Override
	public void onSectionClick(Section section) {
		String eventName = getEventName();
		Performance performance = getPerformance();
		if (eventName != null && performance != null) {
			// A section with a null minimum available price ignores the tap completely.
			if (section.getMinAvailable() != null) {
				// The password prompt appears only while the performance locks this section id and
				// the app's unlocked set does not contain it.
				if (this.contextRef.get() != null && performance.hasSectionLock(section.getId()) && !App.from(this.contextRef.get()).getUnlockedSections().containsId(section.getId())) {
					EditText editText = new EditText(this.contextRef.get());
					editText.setAllCaps(true);
					new AlertDialog.Builder(this.contextRef.get()).setTitle(getString(R.string.sectionLock_fmTitle, section.getName())).setMessage(R.string.sectionLock_message).setView(editText).setPositiveButton(android.R.string.ok, (dialog, which) -> onPasswordEntered(editText, section, dialog, which)).setNegativeButton(android.R.string.cancel, null).show();
				} else {
					Bundle item = new Bundle();
					// The item name joins the event name, the performance info and the section
					// name with " - " and passes the result through AnalyticsTextUtils.truncate
					// with a limit of 100.
					item.putString(FirebaseAnalytics.Param.ITEM_NAME, AnalyticsTextUtils.truncate(performance.getEvent().getName() + " - " + performance.getInfo() + " - " + section.getName(), 100));
					item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Section");
					item.putString("item_category2", section.getSectionType().getValue());
					item.putString(FirebaseAnalytics.Param.ITEM_ID, "section-" + section.getId());
					Bundle params = new Bundle();
					params.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Bundle[]{item});
					FirebaseAnalytics.getInstance(requireContext()).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
					// FREE sections use a dialog that leads to the cart. Every other type opens
					// SeatViewActivity with request code 1, which onActivityResult checks for.
					if (section.getSectionType() == SectionType.FREE) {
						new FreeSectionDialog().setSection(section).setPerformance(performance).setListener(message -> onCartDialogConfirmed(message)).show(requireActivity().getSupportFragmentManager(), FreeSectionDialog.class.getSimpleName());
					} else {
						startActivityForResult(new Intent(getContext(), SeatViewActivity.class).putExtra(PerformanceActivity.EXTRA_PERFORMANCE_ID, performance.getId()).putExtra(PerformanceActivity.EXTRA_EVENT_NAME, eventName).putExtra("sk.oblerex.ticket.ui.performance.EXTRA_SECTION_ID", section.getId()), 1);
					}
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ensureLoaded();
		this.contextRef = new WeakReference<>(getContext());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SeatViewActivity returns RESULT_OK only when every selected seat was reserved.
		if (requestCode != 1) {
			// Other request codes go to the default handling. Code 1 with any result other than
			// RESULT_OK does nothing.
			super.onActivityResult(requestCode, resultCode, data);
		} else if (resultCode == Activity.RESULT_OK) {
			openCart();
		}
	}

}
