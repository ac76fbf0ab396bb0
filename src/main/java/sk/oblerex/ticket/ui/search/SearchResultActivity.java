/*
 * Handles a search intent by logging the term to analytics, saving it as a recent suggestion and
 * querying the API for matches. A query shaped like a day and month, with an optional year,
 * becomes a one-day performance search. Any other query runs a text search for performances and
 * then, on success, a text search for events, so both lists reach showResults together.
 * showResults merges performances, events and the visible groups of those events, sorts them by
 * position and then title, and hands them to the nested adapter, whose rows open the matching
 * detail screen.
 */
package sk.oblerex.ticket.ui.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.image.ImageLoader;
import app.ui.BaseActivity;
import app.ticket.Event;
import app.ticket.EventGroup;
import app.ticket.Performance;
import listing.ListItem;

import api.ApiClient;
import request.ApiRequest;
import response.EventGroupListResponse;
import response.PerformanceListResponse;
import api.ToastApiCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.api.request.EventListReq;
import sk.oblerex.ticket.api.request.PerformanceListReq;
import sk.oblerex.ticket.common.utils.DateUtils;
import sk.oblerex.ticket.ui.event.EventDetailActivity;
import sk.oblerex.ticket.ui.event.EventGroupDetailActivity;
import sk.oblerex.ticket.ui.performance.PerformanceActivity;

public class SearchResultActivity extends BaseActivity {

	private RecyclerView resultsList;

	private View noResultsView;

	private SearchRecentSuggestions recentSuggestions;

	private ResultAdapter resultAdapter;

	/**
	 * Builds one performance request, bounded either by dates or by text. On success, a date query
	 * shows the performances alone, while a text query chains into searchEvents, so the event
	 * request starts only after the performance request succeeds.
	 */
	private void searchPerformances(String query) {
		final PerformanceListReq request = new PerformanceListReq();

		// a query like "24.12" or "24.12.2024" searches performances on that day
		final Pattern pattern = Pattern.compile("^([1-9]|[12][0-9]|3[01])[- /.](1[0-2]|[1-9])[- /.]?([1-9]\\d{3})?$");
		// Group 1 is a day from 1 to 31 and group 2 a month from 1 to 12, separated by a dash,
		// space, slash or dot; group 3 is an optional four-digit year not starting with 0. For
		// example, "24.12" leaves group 3 null, and "24.12.2024" fills all three groups.
		final Matcher matcher = pattern.matcher(query);
		final boolean isDate = matcher.matches();

		if (isDate) {
			final Calendar calendar = Calendar.getInstance();

			int day = -1;
			int month = -1;

			// groupCount reports the pattern's three groups whatever the input, so after a match
			// both day and month are parsed here.
			if (matcher.groupCount() >= 2) {
				day = Integer.parseInt(matcher.group(1));
				month = Integer.parseInt(matcher.group(2));
			}

			// The pattern admits no 0 for day or month, so after a match this branch is taken and
			// the request carries a date window.
			if (day > 0 && month > 0) {
				final int currentMonth = calendar.get(Calendar.MONTH) + 1;

				// without a year, a month already past means next year
				if (matcher.groupCount() == 3 && !TextUtils.isEmpty(matcher.group(3))) {
					calendar.set(Calendar.YEAR, Integer.parseInt(matcher.group(3)));
				} else if (currentMonth > month) {
					// Only months are compared: in December, "5.11" moves to next year, while
					// "5.12" keeps the current year.
					calendar.add(Calendar.YEAR, 1);
				}

				// Hours, minutes and seconds are zeroed so the window starts at midnight of the
				// chosen day.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);

				calendar.set(Calendar.DAY_OF_MONTH, day);
				// Calendar months are zero-based, hence month - 1; for "24.12" this gives 24
				// December at 00:00.
				calendar.set(Calendar.MONTH, month - 1);

				String dateFrom = DateUtils.formatSql(new Date(calendar.getTimeInMillis()));

				// Adding one day makes dateTo the following midnight, so "24.12" spans 24 December
				// 00:00 to 25 December 00:00.
				calendar.add(Calendar.DAY_OF_YEAR, 1);

				String dateTo = DateUtils.formatSql(new Date(calendar.getTimeInMillis()));

				request.setDateFrom(dateFrom);
				request.setDateTo(dateTo);
			}
		} else {
			request.setQuery(query);
		}

		// Results are limited to visible performances in the four listed states, and the pictures
		// and event data each row needs are embedded in the response.
		request.setVisible(true);
		request.addStates("published", "cancelled", "temporarilynotforsale", "soldout");
		request.include("picture", "event", "event.picture", "event.positionNo");

		// Only onSuccess is overridden here, so a failed request never reaches showResults and
		// both views stay hidden as handleIntent left them.
		new ApiClient(this).execute(request, new ToastApiCallback<PerformanceListResponse>(this) {
			@Override
			public void onSuccess(PerformanceListResponse response) {
				if (isDate) {
					showResults(response.getItems(), null);
				} else {
					searchEvents(query, response.getItems());
				}
			}
		});
	}

	/**
	 * Second step of a text search: it carries the already fetched performances forward and shows
	 * them together with the events returned for the same query.
	 */
	private void searchEvents(String query, final List<Performance> performances) {
		final ApiRequest request = new EventListReq().setQuery(query);
		request.include("picture", "positionNo", "eventGroup", "eventGroup.picture");

		new ApiClient(this).execute(request, new ToastApiCallback<EventGroupListResponse>(this) {
			@Override
			public void onSuccess(EventGroupListResponse response) {
				showResults(performances, response.getItems());
			}
		});
	}

	/**
	 * Runs from both onCreate and onNewIntent, so a new search is handled by this activity too;
	 * intents other than ACTION_SEARCH are ignored.
	 */
	private void handleIntent(Intent intent) {
		if (!Intent.ACTION_SEARCH.equals(intent.getAction())) {
			return;
		}

		// A concrete visibility applies to both the list and the no-results text, so both are
		// hidden while the request is in flight.
		updateEmptyState(View.GONE);

		// With a null query no search starts, and the subtitle is cleared.
		final String query = intent.getStringExtra(SearchManager.QUERY);
		if (query != null) {
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.SEARCH_TERM, query);
			FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SEARCH, params);

			// Saved with the same authority and mode that SearchSuggestionProvider registers, so
			// the query appears among that provider's suggestions.
			recentSuggestions.saveRecentQuery(query, null);

			searchPerformances(query);
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setSubtitle(query);
		}
	}

	/**
	 * Sorts by ascending position, breaking ties with case-sensitive String order on titles; two
	 * items at position 1 titled "b" and "A" come out "A" first, because uppercase letters sort
	 * before lowercase ones.
	 */
	private static int compareItems(ListItem first, ListItem second) {
		int result = Integer.compare(first.getPosition(), second.getPosition());
		if (result == 0) {
			result = first.getTitle().compareTo(second.getTitle());
		}

		return result;
	}

	/**
	 * events is null for a date search, so the list then holds performances only.
	 */
	private void showResults(List<Performance> performances, List<Event> events) {
		List<ListItem> list = new ArrayList<>(performances);

		if (events != null) {
			// Tracks group ids so a group shared by several events is added once; groups that are
			// not visible are left out.
			Set<Long> addedGroupIds = new HashSet<>();
			for (Event event : events) {
				list.add(event);

				if (event.getEventGroup() != null && event.getEventGroup().isVisible() && !addedGroupIds.contains(event.getEventGroup().getId())) {
					list.add(event.getEventGroup());
					addedGroupIds.add(event.getEventGroup().getId());
				}
			}
		}

		// The sort interleaves performances, events and groups by position, so the order in which
		// they were added does not matter.
		Collections.sort(list, (first, second) -> SearchResultActivity.compareItems(first, second));

		resultAdapter.setItems(list);
		resultAdapter.notifyDataSetChanged();

		// Passing null makes the visibility depend on whether the adapter now has items.
		updateEmptyState(null);
	}

	/**
	 * A non-null value is applied to both views; null shows exactly one of them, the list when the
	 * adapter has items and the no-results text when it has none.
	 */
	private void updateEmptyState(Integer visibility) {
		resultsList.setVisibility(visibility == null ? (resultAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE) : visibility);
		noResultsView.setVisibility(visibility == null ? (resultAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE) : visibility);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		noResultsView = findViewById(R.id.textView_noResults);

		resultsList = findViewById(R.id.recyclerView_search);
		resultsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

		// The authority and mode match SearchSuggestionProvider's setupSuggestions call, so saved
		// queries land in that provider.
		recentSuggestions = new SearchRecentSuggestions(this,
				"sk.ticketmedia.app.android.searchprovider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);

		resultAdapter = new ResultAdapter(this);
		resultsList.setAdapter(resultAdapter);

		// Runs last because it uses recentSuggestions and, through showResults, the adapter and
		// both views set up above.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Shows the list reference given by setItems; each row binds an image, a title and a click
	 * that opens the item.
	 */
	private static class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {

		private final Context context;

		private List<ListItem> items;

		ResultAdapter(Context context) {
			this.context = context;
		}

		private static class ResultViewHolder extends RecyclerView.ViewHolder {

			View rootView;

			TextView titleView;

			ImageView imageView;

			ResultViewHolder(View view) {
				super(view);
				rootView = view.findViewById(R.id.constraintLayout_root);
				titleView = view.findViewById(R.id.textView_title);
				imageView = view.findViewById(R.id.imageView_search);
			}
		}

		/**
		 * Chooses the target screen by the item's runtime type; any other ListItem type leaves the
		 * intent null, and nothing opens.
		 */
		private void openItem(ListItem item, View view) {
			Intent intent = null;

			if (item instanceof Event) {
				intent = new Intent(context, EventDetailActivity.class)
						.putExtra("sk.oblerex.ticket.EXTRA_EVENT_ID", item.getId());

			} else if (item instanceof Performance) {
				intent = new Intent(context, PerformanceActivity.class)
						.putExtra(PerformanceActivity.EXTRA_PERFORMANCE_ID, item.getId())
						.putExtra(PerformanceActivity.EXTRA_EVENT_NAME, item.getTitle())
						.putExtra(PerformanceActivity.EXTRA_EVENT_PICTURE, item.getImageUrl());
			} else if (item instanceof EventGroup) {
				intent = new Intent(context, EventGroupDetailActivity.class)
						.putExtra("sk.oblerex.ticket.ui.event.EventGroupDetailActivity.EXTRA_GROUP_ID", item.getId())
						.putExtra("sk.oblerex.ticket.ui.event.EventGroupDetailActivity.EXTRA_GROUP_TITLE", item.getTitle());
			}

			if (intent != null) {
				context.startActivity(intent);
			}
		}

		@Override
		public int getItemCount() {
			// Items are null until the first setItems, which counts as empty.
			return items == null ? 0 : items.size();
		}

		@Override
		public void onBindViewHolder(ResultViewHolder holder, int position) {
			ListItem item = items.get(position);

			ImageLoader.with(context)
					.load(item.getImageUrl())
					.placeholder(R.drawable.black)
					.fit()
					.centerCrop()
					.into(holder.imageView);

			holder.titleView.setText(item.getTitle());

			// The listener is set again on every bind, so a recycled row opens the item it now
			// shows rather than its previous one.
			holder.rootView.setOnClickListener(view -> ResultAdapter.this.openItem(item, view));
		}

		@Override
		public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// attachToRoot is false because RecyclerView attaches the row itself.
			return new ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false));
		}

		/**
		 * Callers must notify the adapter afterwards; showResults calls notifyDataSetChanged.
		 */
		void setItems(List<ListItem> items) {
			this.items = items;
		}
	}
}
