/*
 * Feeds a pager with one ticket page per stored id: addTicketIds appends ids and refreshes the
 * pager, and getItem builds a fresh TicketFragment whose arguments carry the id for that position.
 */
package sk.oblerex.ticket.ui.ticket;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

class TicketPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Long> ticketIds = new ArrayList<>();

	TicketPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override public int getCount() {
		return ticketIds.size();
	}

	@Override public Fragment getItem(int position) {
		Bundle args = new Bundle();
		args.putLong("sk.oblerex.ticket.ui.ticket.TicketFragment.ARG_TICKET_ID", ticketIds.get(position));
		Fragment fragment = new TicketFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Appends in the given order and keeps duplicates, so each repeated id gets its own page.
	 */
	public void addTicketIds(long[] ticketIds) {
		for (long ticketId : ticketIds)
			this.ticketIds.add(ticketId);

		notifyDataSetChanged();
	}
}
