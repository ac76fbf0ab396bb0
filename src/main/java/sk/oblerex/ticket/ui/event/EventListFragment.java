/*
 * Builds the main event list by merging two paged sources under one shared page number. Each page
 * loads events first, then published, visible performances for the same page number. Once the
 * event pages run out, only performance pages are requested. Event results are turned into events
 * and event groups, and the merged list is sorted by position. A category bar is built from the
 * loaded events and filters the adapter. Scrolling to the end advances the page; swipe-to-refresh
 * clears everything and starts again from page 0. The loading and exhausted flags stop new page
 * requests while a request is running and after both sources are empty.
 */
package sk.oblerex.ticket.ui.event;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ApiClient;
import api.ToastApiCallback;
import request.ApiRequest;
import response.EventGroupListResponse;
import response.PerformanceListResponse;

import listing.ListItem;
import app.ticket.Category;
import app.ticket.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.api.request.EventListReq;
import sk.oblerex.ticket.api.request.PerformanceListReq;

public class EventListFragment extends Fragment implements CategoryAdapter.OnCategoryClickListener {
	private EventAdapter eventAdapter;
	private CategoryAdapter categoryAdapter;
	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView eventsView;
	private RecyclerView categoriesView;
	private LinearLayoutManager eventsLayoutManager;
	private String allCategoryTitle;
	private int page;
	private boolean loadingEvents;
	private boolean loadingPerformances;
	private boolean eventsExhausted;
	private boolean performancesExhausted;
	private List<ListItem> items = new ArrayList<>();
	private Set<Long> seenGroupIds = new HashSet<>();

	public EventListFragment() {
		setHasOptionsMenu(true);
	}

	/**
	 * Collects the distinct categories marked for the menu, keeping the first occurrence of each
	 * id. They are sorted by priority, highest first, and an all entry built from the title alone
	 * is put in front. onCategorySelected clears the filter for id 0.
	 */
	private List<Category> buildCategories() {
		Set<Long> categoryIds = new HashSet<>();
		List<Category> categories = new ArrayList<>();

		for (ListItem item : items) {
			if (!(item instanceof Event)) {
				continue;
			}

			Category category = ((Event) item).getCategory();
			if (category != null && category.isInMenu() && !categoryIds.contains(category.getId())) {
				categoryIds.add(category.getId());
				categories.add(category);
			}
		}

		// Subtracting a from b sorts in descending order. For example, priorities 1, 5, 3 become
		// 5, 3, 1.
		Collections.sort(categories, (a, b) -> b.getPriority() - a.getPriority());
		categories.add(0, new Category(allCategoryTitle));
		return categories;
	}

	private void resetList() {
		page = 0;
		items.clear();
		seenGroupIds.clear();

		eventsExhausted = false;
		performancesExhausted = false;
		loadNextPage();
	}

	private void loadNextPage() {
		// The spinner is shown only when the list is empty, which happens on the first page or
		// after a reset.
		if (swipeRefresh != null && items.isEmpty()) {
			swipeRefresh.setRefreshing(true);
		}

		if (!eventsExhausted) {
			loadEvents();
		} else if (!performancesExhausted) {
			loadPerformances();
		}
	}

	/**
	 * Uses the same page counter as loadPerformances, so both sources advance together.
	 */
	private void loadEvents() {
		if (getContext() == null) {
			return;
		}

		loadingEvents = true;

		ApiRequest req = new EventListReq(page);
		req.include("date", "picture", "category", "positionNo", "miscFields", "eventGroup", "eventGroup.date");

		new ApiClient(getContext()).execute(req, new ToastApiCallback<EventGroupListResponse>(getContext()) {
			@Override
			public void onLoading(boolean loading) {
				loadingEvents = false;
				if (swipeRefresh != null) {
					swipeRefresh.setRefreshing(false);
				}
			}

			@Override
			public void onSuccess(EventGroupListResponse payload) {
				// An empty page marks the events as exhausted. The performances for the same page
				// number are then requested, unless they are also exhausted.
				eventsExhausted = payload.getItems().isEmpty();

				if (!eventsExhausted) {
					items.addAll(toListItems(payload.getItems()));
				}

				if (!performancesExhausted) {
					loadPerformances();
				} else {
					showItems();
				}
			}
		});
	}

	private void loadPerformances() {
		if (getContext() == null) {
			return;
		}

		loadingPerformances = true;

		PerformanceListReq req = new PerformanceListReq();
		req.setPage(page);
		req.setVisible(true);
		req.addStates("published");
		req.include("picture", "positionNo", "visible", "event", "event.picture", "event.category");

		new ApiClient(getContext()).execute(req, new ToastApiCallback<PerformanceListResponse>(getContext()) {
			@Override
			public void onLoading(boolean loading) {
				loadingPerformances = false;
				if (swipeRefresh != null) {
					swipeRefresh.setRefreshing(false);
				}
			}

			@Override
			public void onSuccess(PerformanceListResponse payload) {
				// An empty page marks the performances as exhausted. After that, loadNextPage
				// stops requesting more.
				performancesExhausted = payload.getItems().isEmpty();

				if (!performancesExhausted) {
					Collections.shuffle(payload.getItems());
					items.addAll(payload.getItems());
				}

				showItems();
			}
		});
	}

	private void showItems() {
		loadingEvents = false;
		loadingPerformances = false;

		// Higher positions come first. Collections.sort is stable, so the earlier shuffles only
		// reorder items that share a position. For example, positions 2, 5, 5 become 5, 5, 2, with
		// the two 5s in random order.
		Collections.sort(items, (e1, e2) -> Integer.compare(e2.getPosition(), e1.getPosition()));
		eventAdapter.setEvents(items);
		categoryAdapter.setCategories(buildCategories());

		if (swipeRefresh != null) {
			swipeRefresh.setRefreshing(false);
		}
	}

	private List<ListItem> toListItems(List<Event> events) {
		List<ListItem> listItems = new ArrayList<>();

		for (Event event : events) {
			// An event is listed on its own when it has no group, is flagged to show outside its
			// group, or its group is not visible. A visible group is added once across all pages.
			// For example, two events in the same visible group, neither shown outside, produce
			// one group item.
			if (event.getEventGroup() == null || event.isShownOutsideEventGroup() || !event.getEventGroup().isVisible()) {
				listItems.add(event);
			}
			if (event.getEventGroup() != null && event.getEventGroup().isVisible() && !seenGroupIds.contains(event.getEventGroup().getId())) {
				listItems.add(event.getEventGroup());
				seenGroupIds.add(event.getEventGroup().getId());
			}
		}

		Collections.shuffle(listItems);
		return listItems;
	}

	@Override
	public void onCategorySelected(Category category) {
		// Id 0 stands for all categories and is passed on as null.
		eventAdapter.filterById(category.getId() == 0 ? null : category.getId());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loading starts in onCreate, before any view exists. This is why the swipeRefresh uses
		// above check for null.
		eventAdapter = new EventAdapter(getActivity());
		categoryAdapter = new CategoryAdapter(this);
		allCategoryTitle = getString(R.string.general_all);
		page = 0;
		loadingEvents = false;
		loadingPerformances = false;
		eventsExhausted = false;
		performancesExhausted = false;
		loadNextPage();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.event_list, menu);

		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		if (searchView != null) {
			SearchManager searchManager = (SearchManager) requireContext().getSystemService(Context.SEARCH_SERVICE);
			searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_events, container, false);

		eventsView = view.findViewById(R.id.recyclerView_events);
		categoriesView = view.findViewById(R.id.recyclerView_categories);
		swipeRefresh = view.findViewById(R.id.swipeRefreshLayout_events);

		eventsView.setLayoutManager(eventsLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
		eventsView.setHasFixedSize(true);
		eventsView.setAdapter(eventAdapter);

		categoriesView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
		categoriesView.setAdapter(categoryAdapter);

		eventsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int visibleItemCount = eventsLayoutManager.getChildCount();
				int totalItemCount = eventsLayoutManager.getItemCount();
				// This value is one past the last visible row. For example, first visible 15 and 5
				// visible children give 20. When the total is 20, the condition holds and the next
				// page loads.
				int lastVisibleIndex = visibleItemCount + eventsLayoutManager.findFirstVisibleItemPosition();

				// pagination trigger
				if (lastVisibleIndex >= totalItemCount && eventAdapter.getItemCount() > 0
						&& !loadingEvents && !loadingPerformances && !(eventsExhausted && performancesExhausted)) {
					// The page counter advances before the load, so both sources request the new
					// page number.
					page++;
					loadNextPage();
				}
			}
		});

		// If a load started before the view existed, the spinner is turned on again here.
		swipeRefresh.setRefreshing(loadingEvents || loadingPerformances);
		swipeRefresh.setOnRefreshListener(() -> resetList());

		return view;
	}
}
