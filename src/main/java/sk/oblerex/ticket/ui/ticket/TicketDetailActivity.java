/*
 * Shows a swipeable pager of tickets at full screen brightness, starting at a requested index,
 * with the action bar subtitle counting the current page against the total. The ticket id array
 * extra is required, and its absence throws during creation.
 */
package sk.oblerex.ticket.ui.ticket;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import app.ui.BaseActivity;
import app.util.PageTransformer;

import sk.ticketmedia.app.android.R;

public class TicketDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager pager;

	private TicketPagerAdapter adapter;

	/**
	 * Positions are zero-based, so page 2 of five tickets passes 3 and 5 to the counter string.
	 */
	private void updatePageCounter(int position) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setSubtitle(getString(R.string.fm_tickets_counter,
					position + 1,
					adapter.getCount()));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		updatePageCounter(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getIntent().hasExtra("sk.oblerex.ticket.EXTRA_TICKET_IDS")) {
			throw new IllegalArgumentException("Can't instantiate TicketDetailActivity without Ticket data");
		}

		// The brightness override applies only to this activity's window.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(lp);
		final int requestedPosition = getIntent().getIntExtra("sk.oblerex.ticket.EXTRA_REQUESTED_POSITION", 0);
		final long[] ticketIds = getIntent().getLongArrayExtra("sk.oblerex.ticket.EXTRA_TICKET_IDS");

		setContentView(R.layout.activity_ticket_detail);

		pager = findViewById(R.id.ticketDetail_pager);

		adapter = new TicketPagerAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);
		pager.setPageTransformer(true, new PageTransformer());
		pager.addOnPageChangeListener(this);

		// Ids are added before setCurrentItem because the pager can move only to a page the
		// adapter already counts. The counter is then set directly rather than left to
		// onPageSelected for the starting page.
		adapter.addTicketIds(ticketIds);
		pager.setCurrentItem(requestedPosition);
		updatePageCounter(requestedPosition);
	}
}
