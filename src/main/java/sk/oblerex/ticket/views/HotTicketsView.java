/*
 * A floating badge that slides in while a set of ticket ids is non-empty and, on click, opens the
 * ticket detail screen for all of them. Callers pass the set to setTicketsIds and then call
 * updateTickets, which either hides the view or updates the count and schedules the slide-in one
 * second later. While visible, the view shakes every 30 seconds. The shake is this object's own
 * Runnable and the show step is a separate one, so each can be cancelled alone.
 */
package sk.oblerex.ticket.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Set;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.ui.ticket.TicketDetailActivity;

public class HotTicketsView extends FrameLayout implements View.OnClickListener, Runnable {
	private Set<Long> ticketIds;
	private Animation shakeAnimation;
	private TextView badgeView;
	private float translationX;
	/**
	 * Kept in a field so that the same instance is posted and later removed; a fresh method
	 * reference would not match in removeCallbacks.
	 */
	private final Runnable showTask = this::show;

	public HotTicketsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * A pending show and pending shakes are cancelled so that the hidden view stays hidden.
	 */
	private void hide() {
		setVisibility(INVISIBLE);
		removeCallbacks(showTask);
		cancelShake();
	}

	private void init() {
		inflate(getContext(), R.layout.view_hot_tickets, this);
		badgeView = findViewById(R.id.textView_badge);

		shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
		translationX = getResources().getDimension(R.dimen.hotTicketsTranslationX);
		setOnClickListener(this);
	}

	private void show() {
		// Starts shifted right by its own width and slides to the dimension-based offset with a
		// slight overshoot.
		setTranslationX(getWidth());
		setVisibility(VISIBLE);
		animate().translationX(translationX).setDuration(500).setInterpolator(new OvershootInterpolator(1f)).start();
	}

	private void scheduleShow() {
		// Skipped when the view is already visible, so repeated updates change only the badge
		// text.
		if (getVisibility() != VISIBLE) {
			postDelayed(showTask, 1000);
			scheduleShake();
		}
	}

	private void scheduleShake() {
		postDelayed(this, 30_000);
	}

	private void cancelShake() {
		removeCallbacks(this);
	}

	public void stopShake() {
		cancelShake();
	}

	public void resumeShake() {
		if (getVisibility() == VISIBLE)
			scheduleShake();
	}

	public void updateTickets() {
		if (ticketIds == null || ticketIds.isEmpty()) {
			hide();
		} else {
			badgeView.setText(String.valueOf(ticketIds.size()));
			scheduleShow();
		}
	}

	@Override
	public void onClick(View v) {
		if (ticketIds == null || ticketIds.isEmpty())
			return;

		// Ids go out in the set's iteration order; the analytics event records only their count.
		long[] ticketIds = this.ticketIds.stream().mapToLong(Long::longValue).toArray();

		Bundle payload = new Bundle();
		payload.putLong(FirebaseAnalytics.Param.VALUE, ticketIds.length);
		FirebaseAnalytics.getInstance(getContext()).logEvent("hot_tickets_click", payload);

		getContext().startActivity(new Intent(getContext(), TicketDetailActivity.class)
				.putExtra("sk.oblerex.ticket.EXTRA_TICKET_IDS", ticketIds));
	}

	@Override
	public void run() {
		// Reposts itself only while visible, so the shake repeats every 30 seconds until the view
		// is hidden or stopShake is called.
		startAnimation(shakeAnimation);
		if (getVisibility() == VISIBLE)
			scheduleShake();
	}

	public void setTicketsIds(Set<Long> ticketIds) {
		this.ticketIds = ticketIds;
	}
}
