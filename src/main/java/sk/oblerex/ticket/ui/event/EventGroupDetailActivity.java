/*
 * Lists the events of one group. The group id and title come from intent extras, the toolbar shows
 * the title, and a vertical list uses EventAdapter. A list request filtered by the group id
 * returns the events, which are sorted by date and handed to the adapter.
 */
package sk.oblerex.ticket.ui.event;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import api.ToastApiCallback;
import response.EventGroupListResponse;

import app.ui.BaseActivity;

import java.util.List;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.api.request.EventListReq;

public class EventGroupDetailActivity extends BaseActivity {
	private EventAdapter eventAdapter;

	private void loadGroup(long id) {
		EventListReq req = new EventListReq();
		req.setEventGroupId(id);
		req.include("date", "prices", "picture", "positionNo");

		new ApiClient(this).execute(req, new ToastApiCallback<EventGroupListResponse>(this) {
			@Override
			public void onSuccess(EventGroupListResponse payload) {
				// Events without a date go after the dated ones. Collections.sort is stable, so
				// they keep the order the server sent.
				java.util.Collections.sort(payload.getItems(), (a, b) -> {
					// When either date is null: both null gives 0, only a null gives 1 (so it goes
					// after b), and only b null gives -1. For example, dates [null, Mar, Jan] sort
					// to [Jan, Mar, null].
					if (a.getDate() == null || b.getDate() == null) {
						return a.getDate() == null ? (b.getDate() == null ? 0 : 1) : -1;
					}
					return a.getDate().compareTo(b.getDate());
				});
				// The raw List cast hands the sorted items to setEvents with no generic type
				// check.
				eventAdapter.setEvents((List) payload.getItems());
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_event_group_detail);
		long groupId = getIntent().getLongExtra("sk.oblerex.ticket.ui.event.EventGroupDetailActivity.EXTRA_GROUP_ID", -1);
		// A default of -1 marks a missing extra, so a real id of -1 is also rejected. The
		// exception is thrown after super.onCreate and setContentView.
		if (groupId == -1) {
			throw new IllegalArgumentException("Missing event group ID");
		}

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(getIntent().getStringExtra("sk.oblerex.ticket.ui.event.EventGroupDetailActivity.EXTRA_GROUP_TITLE"));
		}

		RecyclerView eventsView = findViewById(R.id.recyclerView_events);
		eventsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		eventsView.setHasFixedSize(true);

		eventsView.setAdapter(eventAdapter = new EventAdapter(this));
		// The adapter field is assigned before the load starts because onSuccess uses it.
		loadGroup(groupId);
	}
}
