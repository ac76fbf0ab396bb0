/*
 * Shows one event, taking its id from an extra or from the second path segment of a VIEW link. A
 * link that gives no id closes the screen. After the layout is built, one request fetches the
 * event together with its photos, description and performances. On success, bindEvent fills the
 * photo pager, the performance list and the HTML description, and logs an analytics view_item
 * event. The event field stays null until that request succeeds. Sharing, the full-description
 * button and opening a performance all read this field. Clicking a published performance that has
 * a price range opens the performance screen.
 */
package sk.oblerex.ticket.ui.event;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.TaskStackBuilder;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.viewpagerindicator.CirclePageIndicator;

import api.ApiClient;
import api.ToastApiCallback;
import request.ApiRequest;

import app.ui.BaseActivity;
import app.image.ImageLoader;
import app.ticket.Event;
import app.ticket.Performance;
import app.ticket.Photo;
import app.util.AnalyticsTextUtils;
import app.util.PriceFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.api.request.EventDetailReq;
import sk.oblerex.ticket.ui.MainActivity;
import sk.oblerex.ticket.ui.WebActivity;
import sk.oblerex.ticket.ui.cart.CartActivity;
import sk.oblerex.ticket.ui.performance.PerformanceActivity;

public class EventDetailActivity extends BaseActivity {
	private CollapsingToolbarLayout collapsingToolbar;
	private ViewPager photoPager;
	private CirclePageIndicator pageIndicator;
	private ProgressBar progressBar;
	private RecyclerView performancesView;
	private TextView titleView;
	private TextView descriptionView;
	private View showFullDescriptionButton;
	private PhotoPagerAdapter photoAdapter;
	private PerformanceAdapter performanceAdapter;
	private Event event;

	/**
	 * All related data is requested through include in one call. The spinner is shown before the
	 * call and hidden by onLoading.
	 */
	private void loadEvent(long id) {
		ApiRequest req = new EventDetailReq(id);

		req.include("picture", "photos", "description", "performances", "performances.prices", "performances.venue", "date");
		progressBar.setVisibility(View.VISIBLE);

		new ApiClient(this).execute(req, new ToastApiCallback<Event>(this) {

			@Override
			public void onNoNetwork() {
				Snackbar.make(descriptionView, R.string.no_internet, Snackbar.LENGTH_INDEFINITE).show();
			}

			@Override
			public void onLoading(boolean loading) {
				// The spinner is hidden on every onLoading call, whatever flag it receives.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public boolean isQuiet() {
				// Each call to isQuiet shows the indefinite download-failed Snackbar and answers
				// true.
				Snackbar.make(descriptionView, R.string.event_download_failed, Snackbar.LENGTH_INDEFINITE).show();
				return true;
			}

			@Override
			public void onSuccess(Event payload) {
				// The field is assigned before bindEvent because bindEvent, getPhotoUrls and the
				// later click handlers all read it.
				event = payload;
				bindEvent();
			}
		});
	}

	/**
	 * The cover picture comes first, followed by the photos in the server's order. For example, 3
	 * photos give 4 URLs, with the cover at index 0.
	 */
	private List<String> getPhotoUrls() {
		List<String> photoUrls = new ArrayList<>(event.getPhotos().size() + 1);
		photoUrls.add(event.getPicture());
		for (Photo photo : event.getPhotos()) {
			photoUrls.add(photo.url);
		}

		return photoUrls;
	}

	/**
	 * Returns null until the event has loaded, so the share menu item does nothing before then.
	 */
	private Intent createShareIntent() {
		if (event == null) {
			return null;
		}

		// The text is the title, a newline, then the shop link ending in the event id. For
		// example, id 42 gives a link ending in /event/42.
		return new Intent(Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, event.getTitle())
				.putExtra(Intent.EXTRA_TEXT, event.getTitle() + "\nhttps://shop.example/event/" + event.getId());
	}

	private void bindEvent() {
		// toUpperCase with no locale argument uses the device's default locale.
		titleView.setText(event.getTitle().toUpperCase());
		photoAdapter.setPhotoUrls(getPhotoUrls());
		performanceAdapter.setPerformances(event.getPerformances());
		// The full-description button appears only when the event reports embedded content.
		showFullDescriptionButton.setVisibility(event.hasEmbeddedContent() ? View.VISIBLE : View.GONE);

		//noinspection deprecation
		Spanned description = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? Html.fromHtml(event.getCleanDescription(), Html.FROM_HTML_MODE_LEGACY)
				: Html.fromHtml(event.getCleanDescription());
		// On API 24 and above the flag-taking fromHtml is used in legacy mode; older versions use
		// the one-argument form. Both parse the cleaned description, and its links are clickable
		// through the movement method set in onCreate.
		descriptionView.setText(description);

		// Firebase analytics event
		Bundle item = new Bundle();
		// The title is cut to 100 characters by the helper. The item id takes the form event-<id>,
		// for example event-42.
		item.putString(FirebaseAnalytics.Param.ITEM_NAME, AnalyticsTextUtils.truncate(event.getTitle(), 100));
		item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Event");
		item.putString(FirebaseAnalytics.Param.ITEM_ID, "event-" + event.getId());
		Bundle params = new Bundle();
		params.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Bundle[]{item});
		FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
	}

	@Override
	public void onCreateSupportNavigateUpTaskStack(TaskStackBuilder builder) {
		// When the task stack is rebuilt for Up navigation, MainActivity is placed beneath this
		// screen.
		builder.addNextIntent(new Intent(this, MainActivity.class));
	}

	public void onButtonShowDescriptionClick(View view) {
		// The raw description is passed here, not the cleaned one used for the inline text.
		startActivity(WebActivity.createHtmlIntent(this, this.event.getDescription(), this.event.getTitle()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		long eventId;
		if (getIntent().hasExtra("sk.oblerex.ticket.EXTRA_EVENT_ID")) {
			// The extra has a default of -1. When the extra is present it takes precedence over
			// any link data.
			eventId = getIntent().getLongExtra("sk.oblerex.ticket.EXTRA_EVENT_ID", -1);
		} else if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
			// For a path such as /event/42 the segments are [event, 42], so the id is 42. Fewer
			// than two segments, or a non-numeric second segment, gives -1.
			List<String> pathSegments = getIntent().getData().getPathSegments();
			if (pathSegments.size() >= 2) {
				try {
					eventId = Long.parseLong(pathSegments.get(1));
				} catch (NumberFormatException e) {
					eventId = -1;
				}
			} else {
				eventId = -1;
			}
		} else {
			eventId = -1;
		}

		// -1 also marks "not found", so an extra that really holds -1 is rejected too. Without a
		// link the exception is thrown before super.onCreate runs; a link that cannot be parsed
		// closes the screen.
		if (eventId == -1) {
			if (getIntent().getData() == null) {
				throw new IllegalArgumentException("Missing sk.oblerex.ticket.EXTRA_EVENT_ID extra");
			}
			super.onCreate(savedInstanceState);
			finish();
			return;
		}

		super.onCreate(savedInstanceState);

		// The enter transition waits until the pager has something to show. It is released further
		// down, either at once or after 300 ms.
		supportPostponeEnterTransition();

		setContentView(R.layout.activity_event_detail);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// getSupportActionBar is not null here because the toolbar was set as the action bar on
		// the line above.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// force event cover aspect ratio
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ViewGroup.LayoutParams coverLayoutParams = findViewById(R.id.appBarLayout).getLayoutParams();
		coverLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// The height is the screen width divided by Event.aspectRatio, then rounded. For example,
		// width 1080 with a ratio of 1.5 gives 720. The layout params object is changed in place
		// before the first layout pass.
		coverLayoutParams.height = (int) Math.round(metrics.widthPixels / Event.aspectRatio);

		collapsingToolbar = findViewById(R.id.collapseLayout);
		photoPager = findViewById(R.id.viewPager_eventImages);
		pageIndicator = findViewById(R.id.pageIndicator);
		progressBar = findViewById(R.id.progress_spinner);
		performancesView = findViewById(R.id.recyclerView_performances);
		titleView = findViewById(R.id.textView_performanceInfo);
		descriptionView = findViewById(R.id.textView_eventDescription);
		showFullDescriptionButton = findViewById(R.id.button_showFullDescription);
		photoAdapter = new PhotoPagerAdapter();
		performanceAdapter = new PerformanceAdapter();
		// Auto-measure lets the list measure all of its rows. Nested scrolling is turned off
		// below, so the surrounding scroll container moves the rows.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
			@Override
			public boolean isAutoMeasureEnabled() {
				return true;
			}
		};
		photoPager.setAdapter(photoAdapter);
		// The indicator is attached after the pager has its adapter, so it can read the page
		// count.
		pageIndicator.setViewPager(photoPager);
		performancesView.setLayoutManager(layoutManager);
		performancesView.setNestedScrollingEnabled(false);
		performancesView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
		performancesView.setAdapter(performanceAdapter);
		descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

		// A picture passed by the caller is shown at once, before the API responds. bindEvent
		// later replaces it with the full photo list. Without a picture, the transition starts 300 ms later
		// instead of immediately.
		if (getIntent().hasExtra("sk.oblerex.ticket.EXTRA_EVENT_PICTURE")) {
			photoAdapter.setPhotoUrls(Collections.singletonList(getIntent().getStringExtra("sk.oblerex.ticket.EXTRA_EVENT_PICTURE")));
			this.supportStartPostponedEnterTransition();
		} else {
			photoPager.postDelayed(this::supportStartPostponedEnterTransition, 300);
		}

		// The load starts last because its callback binds into the views and adapters created
		// above.
		loadEvent(eventId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.event_detail, menu);
		return true;
	}

	/**
	 * Share does nothing until the event has loaded. The cart opens only when the cart has
	 * entries. Both items consume the click either way.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.share:
				Intent shareIntent = createShareIntent();
				if (shareIntent != null) {
					// The chooser's title comes from the action_share_using string.
					shareIntent = Intent.createChooser(shareIntent, getString(R.string.action_share_using));
					startActivity(shareIntent);
				}
				return true;
			case R.id.action_cart:
				if (!App.from(this).getCart().isEmpty()) {
					startActivity(new Intent(this, CartActivity.class));
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The cart item is visible only when the cart holds at least one entry.
		menu.findItem(R.id.action_cart).setVisible(App.from(this).getCart().size() > 0);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Invalidating the menu runs onPrepareOptionsMenu again, so the cart item reflects any
		// change made on another screen.
		invalidateOptionsMenu();
	}

	@Override
	public Intent getSupportParentActivityIntent() {
		// Only screens opened from a VIEW link name MainActivity as their parent; in every other
		// case this returns null.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			return new Intent(this, MainActivity.class);
		}

		return null;
	}

	/**
	 * Each page is a freshly inflated view, and that view is also the page's key object. For this
	 * reason isViewFromObject compares with equals and destroyItem removes the view itself.
	 */
	private static class PhotoPagerAdapter extends PagerAdapter {
		private List<String> photoUrls = Collections.emptyList();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return photoUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Context context = container.getContext();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			View view = layoutInflater.inflate(R.layout.item_event_photo, container, false);
			ImageView imageView = view.findViewById(R.id.event_detail_pager_imageview);

			// Images load with a black placeholder and center cropping, and noCache is requested.
			ImageLoader.with(context).load(getPhotoUrl(position)).placeholder(R.drawable.black).centerCrop().noCache().into(imageView);

			container.addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		private String getPhotoUrl(int position) {
			return photoUrls.get(position);
		}

		void setPhotoUrls(List<String> photoUrls) {
			// The list is copied, so a later change to the caller's list does not change the page
			// count.
			this.photoUrls = new ArrayList<>(photoUrls);
			notifyDataSetChanged();
		}
	}

	/**
	 * This adapter holds a copy of the performances, replaced as a whole by setPerformances. Its
	 * holders are inner classes because they call the activity's startActivity and read its event
	 * field.
	 */
	private class PerformanceAdapter extends RecyclerView.Adapter<PerformanceViewHolder> {
		private List<Performance> performances = Collections.emptyList();

		@Override
		public int getItemCount() {
			return performances.size();
		}

		@Override
		public void onBindViewHolder(PerformanceViewHolder holder, int position) {
			holder.bind(performances.get(position));
		}

		@Override
		public PerformanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_performance, parent, false);

			return new PerformanceViewHolder(v);
		}

		void setPerformances(List<Performance> performances) {
			this.performances = new ArrayList<>(performances);
			notifyDataSetChanged();
		}
	}

	private class PerformanceViewHolder extends RecyclerView.ViewHolder {
		private final TextView infoView;
		private final TextView secondInfoView;
		private final TextView venueView;
		private final TextView priceView;

		PerformanceViewHolder(View card) {
			super(card);

			infoView = card.findViewById(R.id.textView_performanceInfoSecond);
			secondInfoView = card.findViewById(R.id.textView_performanceInfo2);
			venueView = card.findViewById(R.id.textView_venue);
			priceView = card.findViewById(R.id.textView_performancePrice);
		}

		/**
		 * The click listener is cleared first because a recycled holder may still carry one from
		 * an earlier row. Only a published performance whose price range formats to a non-null
		 * value gets a new listener.
		 */
		void bind(Performance performance) {
			infoView.setText(performance.getInfo());
			secondInfoView.setText(performance.getInfoSecond());
			// The second info line is hidden when its text is null or empty.
			secondInfoView.setVisibility(TextUtils.isEmpty(performance.getInfoSecond()) ? View.GONE : View.VISIBLE);
			venueView.setText(performance.getVenue().getName());

			itemView.setOnClickListener(null);
			if ("published".equals(performance.getState())) {
				// The range is built from the minimum and maximum available prices. A null result
				// shows unavailable and leaves the row unclickable.
				String priceRange = PriceFormatter.formatPriceRangeOpts(priceView.getContext(), performance.getMinAvailablePrice(), performance.getMaxAvailablePrice(),true);

				if (priceRange != null) {
					priceView.setText(priceRange);

					// The id is copied into a local variable, so the lambda captures only that
					// value.
					long performanceId = performance.getId();
					itemView.setOnClickListener((v) -> openPerformance(performanceId, v));
				} else {
					priceView.setText(R.string.general_unavailable);
				}
			} else {
				// Performances in any state other than published show the status text for that
				// state instead of a price.
				priceView.setText(PriceFormatter.getEventStatusText(getResources(), performance.getState()));
			}
		}

		private void openPerformance(long id, View view) {
			// The event title and picture are passed along with the performance id.
			startActivity(new Intent(EventDetailActivity.this, PerformanceActivity.class)
					.putExtra(PerformanceActivity.EXTRA_PERFORMANCE_ID, id)
					.putExtra(PerformanceActivity.EXTRA_EVENT_NAME, event.getTitle())
					.putExtra(PerformanceActivity.EXTRA_EVENT_PICTURE, event.getPicture()));
		}
	}
}
