/*
 * Shows a list of event tiles that can be narrowed to one category, and opens the matching detail
 * screen when a tile's picture is tapped. setEvents replaces the full list under a lock and reruns
 * the last constraint. EventFilter copies that list on the Filter's background thread and filters
 * it, then publishResults swaps the visible list and redraws on the main thread. Binding, counts
 * and ids all read only the visible list, so nothing shows until the first filter pass publishes.
 */
package sk.oblerex.ticket.ui.event;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.ui.performance.PerformanceActivity;

import app.ticket.Event;
import app.ticket.EventGroup;
import app.ticket.Performance;
import listing.ListItem;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> implements Filterable {
	/**
	 * Guards allEvents, which setEvents writes on the caller's thread while performFiltering
	 * copies it on the filter's background thread.
	 */
	private final Object lock = new Object();
	private final List<ListItem> allEvents;
	/**
	 * Filtered subset that the RecyclerView draws; it changes only in publishResults, which Filter
	 * runs on the main thread.
	 */
	private final List<ListItem> visibleEvents;
	private final EventFilter eventFilter;
	private Activity activity;

	EventAdapter(Activity activity) {
		this.activity = activity;
		this.allEvents = new ArrayList<>(0);
		this.visibleEvents = new ArrayList<>(0);
		this.eventFilter = new EventFilter();
	}

	@Override
	public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false);
		return new EventViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(EventViewHolder holder, int position) {
		ListItem listItem = visibleEvents.get(position);
		holder.bindEvent(listItem, activity);
	}

	public void setEvents(List<ListItem> events) {
		synchronized (lock) {
			allEvents.clear();
			allEvents.addAll(events);
		}
		// Reapplies the constraint last published, so new data keeps the current category; before
		// any filter pass it is null and every item shows.
		eventFilter.filter(eventFilter.constraint);
	}

	@Override
	public int getItemCount() {
		return visibleEvents.size();
	}

	@Override
	public long getItemId(int position) {
		return visibleEvents.get(position).getId();
	}

	@Override
	public Filter getFilter() {
		return eventFilter;
	}

	/**
	 * A null id clears the filter; otherwise the id becomes the constraint string, which
	 * performFiltering parses back as a category id, e.g. 7 becomes "7" and keeps only items in
	 * category 7.
	 */
	void filterById(Long id) {
		this.eventFilter.filter(id == null ? null : String.valueOf(id));
	}

	private class EventFilter extends Filter {
		/**
		 * Last published constraint, kept so setEvents can rerun it.
		 */
		private CharSequence constraint = null;

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			List<ListItem> values;

			synchronized (lock) {
				// Works on a snapshot, so setEvents may replace allEvents while this loop runs.
				values = new ArrayList<>(allEvents);
			}

			if (TextUtils.isEmpty(constraint)) {
				filterResults.values = values;
				filterResults.count = values.size();
			} else {
				long categoryId = Long.parseLong(constraint.toString());
				List<ListItem> result = new ArrayList<>();
				for (ListItem item : values) {
					// Groups are skipped outright, so any active category filter drops them.
					if (item instanceof EventGroup) {
						continue;
					}
					Event event = null;
					// A performance is matched by the category of its parent event; an item with
					// no event or no category is left out.
					if (item instanceof Performance) {
						event = ((Performance) item).getEvent();
					} else if (item instanceof Event){
						event = (Event) item;
					}
					if (event != null && event.getCategory() != null && event.getCategory().getId() == categoryId)
						result.add(item);
				}
				filterResults.values = result;
				filterResults.count = result.size();
			}

			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Stored here rather than in performFiltering, so the remembered constraint changes
			// only once its results are shown.
			this.constraint = constraint;
			visibleEvents.clear();
			visibleEvents.addAll((List<ListItem>) results.values);
			notifyDataSetChanged();
		}
	}

	static class EventViewHolder extends RecyclerView.ViewHolder {
		private final ImageView imageView;

		EventViewHolder(View itemView) {
			super(itemView);
			this.imageView = itemView.findViewById(R.id.event_imageview);
		}

		private void bindEvent(final ListItem listItem, final Activity activity) {
			ImageLoader.with(imageView.getContext())
					.load(listItem.getImageUrl())
					.placeholder(R.drawable.black)
					.centerCrop()
					.crossFade()
					.into(imageView);

			// Each bind replaces the listener, so a recycled holder opens the item it now shows.
			imageView.setOnClickListener(v -> openEvent(activity, listItem, v));
		}

		private void openEvent(Activity activity, ListItem listItem, View v) {
			// The shared-element options tie the picture to the transition name string; only the
			// event case passes them to startActivity.
			ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView,
					imageView.getContext().getString(R.string.transition_event_picture));
			if (listItem instanceof Event) {
				imageView.getContext().startActivity(
						new Intent(imageView.getContext(), EventDetailActivity.class)
								.putExtra("sk.oblerex.ticket.EXTRA_EVENT_ID", listItem.getId())
								.putExtra("sk.oblerex.ticket.EXTRA_EVENT_PICTURE", listItem.getImageUrl()),
						options.toBundle());
			} else if (listItem instanceof EventGroup) {
				imageView.getContext().startActivity(
						new Intent(imageView.getContext(), EventGroupDetailActivity.class)
								.putExtra("sk.oblerex.ticket.ui.event.EventGroupDetailActivity.EXTRA_GROUP_ID", listItem.getId())
								.putExtra("sk.oblerex.ticket.ui.event.EventGroupDetailActivity.EXTRA_GROUP_TITLE", listItem.getTitle()));
			} else if (listItem instanceof Performance) {
				// Both screens start together with event detail underneath, so going back from the
				// performance lands on its event.
				imageView.getContext().startActivities(
						new Intent[]{
								new Intent(imageView.getContext(), EventDetailActivity.class)
										.putExtra("sk.oblerex.ticket.EXTRA_EVENT_ID", ((Performance) listItem).getEvent().getId())
										.putExtra("sk.oblerex.ticket.EXTRA_EVENT_PICTURE", ((Performance) listItem).getEvent().getImageUrl()),
								new Intent(imageView.getContext(), PerformanceActivity.class)
										.putExtra(PerformanceActivity.EXTRA_EVENT_PICTURE, listItem.getImageUrl())
										.putExtra(PerformanceActivity.EXTRA_EVENT_NAME, ((Performance) listItem).getEvent().getName())
										.putExtra(PerformanceActivity.EXTRA_PERFORMANCE_ID, listItem.getId())
						});
			}
		}
	}
}
