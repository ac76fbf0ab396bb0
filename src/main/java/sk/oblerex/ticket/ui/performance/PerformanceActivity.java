/*
 * Shows one performance. onCreate takes its id from an extra or a view link, may send a section
 * unlock first, then requests the performance with its event, venue, seating and discount data
 * embedded. When the data arrives, showPerformance fills the header and picks the pager pages from
 * the state, the seating drawing and the description. It keeps the visible, sorted sections and
 * the event name for fragments that read them through PerformanceSource. The menu offers the cart
 * and a venue map, and up navigation goes through the main screen and the event detail.
 */
package sk.oblerex.ticket.ui.performance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.image.ImageLoader;

import app.util.AnalyticsTextUtils;

import app.util.PriceFormatter;

import app.ui.BaseActivity;

import api.ToastApiCallback;
import api.ApiClient;
import request.ApiRequest;

import description.DescriptionFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.api.request.PerformanceDetailReq;
import sk.oblerex.ticket.api.request.SectionUnlockReq;
import sk.oblerex.ticket.ui.MainActivity;
import sk.oblerex.ticket.ui.cart.CartActivity;
import sk.oblerex.ticket.ui.event.EventDetailActivity;
import sk.oblerex.ticket.views.FixedViewPager;

import app.ticket.Event;
import app.ticket.Performance;
import app.ticket.Section;
import app.ticket.SectionAccess;
import app.ticket.SectionSelection;

/**
 * Performance, sections and event name are exposed to the pager's fragments through the
 * PerformanceSource getters; all three stay null until showPerformance runs, and sections stays
 * null for an unpublished performance.
 */
public class PerformanceActivity extends BaseActivity implements PerformanceSource {
	public final static String EXTRA_PERFORMANCE_ID = "sk.oblerex.ticket.ui.performance.EXTRA_PERFORMANCE_ID";
	public final static String EXTRA_EVENT_NAME = "sk.oblerex.ticket.ui.performance.EXTRA_EVENT_NAME";
	public final static String EXTRA_EVENT_PICTURE = "sk.oblerex.ticket.ui.performance.EXTRA_EVENT_PICTURE";
	/**
	 * Starts as the intent extra so the title shows at once; showPerformance replaces it with the
	 * server's event name.
	 */
	private String eventName;
	private String eventPicture;

	private Performance performance;
	private List<Section> sections;

	private FixedViewPager viewPager;
	private TabLayout tabLayout;
	private TextView titleView;
	private TextView infoView;
	private TextView stateView;
	private ImageView pictureView;

	private final static int PAGE_NO_PAGE = -1;
	/**
	 * Page index restored from saved state, applied once by the first published showPerformance
	 * and then reset, so later reloads open the default page.
	 */
	private int pendingPage = PAGE_NO_PAGE;
	private SectionsPagerAdapter pagerAdapter;

	private void loadPerformance(long id) {
		ApiRequest req = new PerformanceDetailReq(id);
		// Names the related data the server should embed; the seating sections with their prices,
		// discounts, counts and photos feed the section pages.
		req.include("event",
				"venue",
				"miscFields",
				"maxTickets",
				"extraFieldsDefinition",
				"picture",
				"description",
				"seatingArrangement",
				"seatingArrangement.sections",
				"seatingArrangement.sections.drawData",
				"seatingArrangement.sections.prices",
				"seatingArrangement.sections.discounts",
				"seatingArrangement.sections.availableTicketsCount",
				"seatingArrangement.sections.photos",
				"requiredDiscounts",
				"requiredDiscounts.discounts",
				"requiredDiscounts.discounts.children",
				"sectionLocks");
		new ApiClient(this).execute(req, new ToastApiCallback<Performance>(this) {
			@Override
			public void onSuccess(Performance data) {
				showPerformance(data);
			}

			// When the callback asks isQuiet, the screen is closed and false is returned.
			@Override
			public boolean isQuiet() {
				PerformanceActivity.this.finish();
				return false;
			}
		});
	}

	private void showPerformance(Performance data) {
		performance = data;

		// Either branch leaves eventName equal to the server's name; the extra only fills the gap
		// until the response arrives.
		if (eventName == null || !eventName.equals(data.getEvent().getName()))
			eventName = data.getEvent().getName();

		titleView.setText(eventName);

		String info = performance.getInfo();
		// Joins both info lines, e.g. "Main hall" and "Doors 19:00" give "Main hall\nDoors 19:00";
		// an empty first line gives just the second.
		if (!TextUtils.isEmpty(performance.getInfoSecond()))
			info = (TextUtils.isEmpty(info) ? "" : info + "\n") + performance.getInfoSecond();
		infoView.setText(info);

		// The performance's own picture wins; otherwise the picture passed in from the event is
		// used.
		String picture = performance.getPicture() != null ? performance.getPicture() : eventPicture;
		ImageLoader.with(this)
				.load(picture)
				.placeholder(R.drawable.black)
				.centerCrop()
				.crossFade()
				.into(pictureView);

		final boolean hasSections = performance.getSeatingArrangement().hasDrawingSection();
		final boolean hasDescription  = !TextUtils.isEmpty(performance.getDescription());
		// Only the exact state string "published" counts; every other state shows its status text
		// and no sections.
		final boolean isPublished = "published".equals(data.getState());

		// Unpublished: no tabs, and the pager holds only the description page, or is hidden if
		// there is no description.
		if (!isPublished) {
			stateView.setText(PriceFormatter.getEventStatusText(getResources(), data.getState()));
			stateView.setVisibility(View.VISIBLE);

			tabLayout.setVisibility(View.GONE);
			if (hasDescription) {
				pagerAdapter.addFlags(SectionsPagerAdapter.SHOW_DESCRIPTION);

				viewPager.setVisibility(View.VISIBLE);
				viewPager.setAdapter(pagerAdapter);
				viewPager.setCurrentItem(pagerAdapter.getDefaultPosition());
			} else {
				viewPager.setVisibility(View.GONE);
			}
		} else {
			// Only visible sections are kept, ordered by positionNo, e.g. positions 3, 1, 2 become
			// 1, 2, 3.
			sections = new ArrayList<>();
			for (Section section : performance.getSeatingArrangement().getSections()) {
				if (section.isVisible())
					sections.add(section);
			}
			Collections.sort(sections, Comparator.comparingInt(Section::getPositionNo));

			// A published performance always has the sections page; the preview needs a drawing
			// section and the description needs text.
			pagerAdapter.addFlags(SectionsPagerAdapter.SHOW_SECTIONS);
			if (hasSections)
				pagerAdapter.addFlags(SectionsPagerAdapter.SHOW_PREVIEW);
			if (hasDescription)
				pagerAdapter.addFlags(SectionsPagerAdapter.SHOW_DESCRIPTION);

			viewPager.setVisibility(View.VISIBLE);
			// Tabs appear only when there is more than one page to switch between.
			tabLayout.setVisibility(pagerAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);

			// Fragments kept by the fragment manager across recreation are reused instead of being
			// built by getItem again, so each BaseSectionFragment among them gets ensureLoaded
			// once the data is in place.
			pagerAdapter.refreshFragments();
			viewPager.setAdapter(pagerAdapter);
			// false skips the scroll animation when jumping to the restored or default page.
			viewPager.setCurrentItem(pendingPage == PAGE_NO_PAGE ? pagerAdapter.getDefaultPosition() : pendingPage, false);
			pendingPage = PAGE_NO_PAGE;
			// Force recreate options menu
			invalidateOptionsMenu();

			// Send firebase analytics event
			Bundle bundle = new Bundle();
			// The analytics item name joins the event name and info, cut to 100 characters by
			// AnalyticsTextUtils.truncate.
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, AnalyticsTextUtils.truncate(performance.getEvent().getName() + " - " + performance.getInfo(), 100));
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Performance");
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "performance-" + performance.getId());
			Bundle eventBundle = new Bundle();
			eventBundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Bundle[] {bundle});
			FirebaseAnalytics.getInstance(this)
					.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, eventBundle);
		}
	}

	private void openVenueMap() {
		if (performance == null) return;
		Intent intent = new Intent(this, MapActivity.class);
		// The venue travels as JSON, which MapActivity reads back with Venue.fromJson.
		intent.putExtra(MapActivity.EXTRA_VENUE, performance.getVenue().toJson());
		intent.putExtra(MapActivity.EXTRA_TITLE, eventName);
		startActivity(intent);
	}

	/**
	 * On success, records the unlocked sections with their key in the app-wide list and reloads
	 * the performance. isQuiet returns true for this request.
	 */
	private void unlockPerformance(final long id, long sectionId, final String unlockKey) {
		SectionUnlockReq req = new SectionUnlockReq(id, sectionId, unlockKey);
		new ApiClient(this).execute(req, new ToastApiCallback<SectionSelection>(this) {
			@Override
			public boolean isQuiet() {
				return true;
			}

			@Override
			public void onSuccess(SectionSelection data) {
				App.from(PerformanceActivity.this).getUnlockedSections().add(
						new SectionAccess(data.getPerformanceId(), unlockKey, data.getSectionIds()));
				loadPerformance(id);
			}
		});
	}

	@Override
	public void onCreateSupportNavigateUpTaskStack(TaskStackBuilder stackBuilder) {
		stackBuilder.addNextIntent(new Intent(this, MainActivity.class));
		if (performance != null) {
			stackBuilder.addNextIntent(new Intent(this, EventDetailActivity.class)
					.putExtra("sk.oblerex.ticket.EXTRA_EVENT_ID", performance.getEventId()));
		}
	}

	@Override
	public String getEventName() {
		return this.eventName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		long performanceId = -1;

		if (getIntent().hasExtra(EXTRA_PERFORMANCE_ID)) {
			performanceId = getIntent().getLongExtra(EXTRA_PERFORMANCE_ID, -1);
		} else {
			if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
				List<String> pathSegments = getIntent().getData().getPathSegments();
				if (pathSegments.size() >= 2) {
					try {
						// Path segment 1 is either the id, e.g. [a, "12"] gives 12, or "unlock"
						// followed by a third segment. "unlock" with only two segments fails to
						// parse and leaves -1.
						if (!"unlock".equals(pathSegments.get(1)) || pathSegments.size() < 3) {
							performanceId = Long.parseLong(pathSegments.get(1));
						} else {
							// The unlock segment splits on hyphens, e.g. "12-34-ab-cd" gives
							// performance 12, section 34 and key "abcd"; later parts are joined
							// without the hyphens. Fewer than three parts leave -1.
							String[] ids = pathSegments.get(2).split("-");
							if (ids.length < 3) {
								performanceId = -1;
							} else {
								performanceId = Long.parseLong(ids[0]);
								// The unlock request runs alongside the ordinary load below; its
								// success reloads the performance again.
								unlockPerformance(performanceId, Long.parseLong(ids[1]), String.join("", Arrays.copyOfRange(ids, 2, ids.length)));
							}
						}
					} catch (NumberFormatException ignored) {
					}
				}
			}
		}

		// An intent without the extra or a link is refused before super.onCreate; a link that
		// cannot be parsed closes the screen.
		if (performanceId == -1) {
			if (getIntent().getData() == null) {
				throw new IllegalArgumentException("Missing " + EXTRA_PERFORMANCE_ID + " extra");
			}
			// super.onCreate must still run before finish, since an Activity whose onCreate skips
			// it fails.
			super.onCreate(savedInstanceState);
			finish();
			return;
		}
		eventName = getIntent().getStringExtra(EXTRA_EVENT_NAME);
		eventPicture = getIntent().getStringExtra(EXTRA_EVENT_PICTURE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_performance);

		AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
		tabLayout = findViewById(R.id.tabLayout);
		pictureView = findViewById(R.id.imageView_picture);
		infoView = findViewById(R.id.textView_performanceInfoSecond);
		stateView = findViewById(R.id.textView_performanceState);
		titleView = findViewById(R.id.textView_performanceInfo);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		ViewGroup.LayoutParams appBarLayoutParams = appBarLayout.getLayoutParams();
		appBarLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// The app bar height follows the screen width, e.g. 1080 px wide with an aspectRatio of
		// 1.5 gives 720 px.
		appBarLayoutParams.height = (int) Math.round(displayMetrics.widthPixels / Event.aspectRatio);

		setSupportActionBar(findViewById(R.id.toolbar));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.viewPager);
		tabLayout.setupWithViewPager(viewPager);
		viewPager.setPagingEnabled(false);
		// Tabs and pager stay invisible until showPerformance decides which pages exist.
		tabLayout.setVisibility(View.INVISIBLE);
		viewPager.setVisibility(View.INVISIBLE);

		titleView.setText(eventName);
		pendingPage = savedInstanceState != null ? savedInstanceState.getInt("currentPage", PAGE_NO_PAGE) : PAGE_NO_PAGE;

		loadPerformance(performanceId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.performance_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_cart:
				// The cart opens only when the cart holds something, matching the item's
				// visibility.
				if (!App.from(this).getCart().isEmpty())
					startActivity(new Intent(this, CartActivity.class));
				return true;
			case R.id.action_location:
				openVenueMap();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_cart).setVisible(App.from(this).getCart().size() > 0);
		MenuItem locationItem = menu.findItem(R.id.action_location);
		locationItem.setVisible(performance != null && performance.getVenue() != null && eventName != null);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the menu on every return, so cart visibility follows any change made on another
		// screen.
		invalidateOptionsMenu();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back in onCreate as pendingPage.
		outState.putInt("currentPage", viewPager.getCurrentItem());
	}

	@Override
	public Performance getPerformance() {
		return performance;
	}

	@Override
	public Intent getSupportParentActivityIntent() {
		// Only link-opened screens get an explicit parent, and only after the performance has
		// loaded; otherwise null is returned.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && performance != null) {
			return new Intent(this, EventDetailActivity.class)
					.putExtra("sk.oblerex.ticket.EXTRA_EVENT_ID", performance.getEventId());
		} else {
			return null;
		}
	}

	@Override
	public List<Section> getSections() {
		return sections;
	}

	private class SectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Bit flags OR-ed into flags. Page order comes from enabledFlags (description, sections,
		 * preview), not from the bit values.
		 */
		private final static int SHOW_SECTIONS = (1 << 2);
		private final static int SHOW_DESCRIPTION = (1 << 1);
		private final static int SHOW_PREVIEW = 1;

		private final FragmentManager fragmentManager;
		private int flags = 0;

		SectionsPagerAdapter(FragmentManager fm) {
			super(fm);

			this.fragmentManager = fm;
		}

		/**
		 * Preview wins, then sections, then description, e.g. all three flags give pages
		 * [description, sections, preview] and position 2.
		 */
		int getDefaultPosition() {
			final List<Integer> flags = enabledFlags();
			if ((this.flags & SHOW_PREVIEW) != 0) {
				return indexOfFlag(flags, SHOW_PREVIEW);
			} else if ((this.flags & SHOW_SECTIONS) != 0) {
				return indexOfFlag(flags, SHOW_SECTIONS);
			} else if ((this.flags & SHOW_DESCRIPTION) != 0) {
				return indexOfFlag(flags, SHOW_DESCRIPTION);
			} else
				return 0;
		}

		private int indexOfFlag(List<Integer> flags, int flag) {
			for (int i = 0 ; i < flags.size() ; i++) {
				if (flag == flags.get(i)) {
					return i;
				}
			}

			return -1;
		}

		void refreshFragments() {
			for (Fragment fragment : fragmentManager.getFragments()) {
				if (fragment instanceof BaseSectionFragment)
					((BaseSectionFragment) fragment).ensureLoaded();
			}
		}

		/**
		 * Flags are only ever added, never cleared, so a reload keeps every page already shown.
		 */
		void addFlags(int... flagValues) {
			for (int flag : flagValues)
				flags = flags | flag;
		}

		@Override
		public int getCount() {
			int count = 0;
			if ((flags & SHOW_DESCRIPTION) != 0)
				count++;
			if ((flags & SHOW_SECTIONS) != 0)
				count++;
			if ((flags & SHOW_PREVIEW) != 0)
				count++;

			return count;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			final List<Integer> flags = enabledFlags();

			// A position beyond the enabled pages gets no title.
			int selectedFlag = flags.size() > position ? flags.get(position) : -1;
			switch (selectedFlag){
				case SHOW_DESCRIPTION:
					return getString(R.string.sections_description);
				case SHOW_SECTIONS:
					return getString(R.string.sections_list);
				case SHOW_PREVIEW:
					return getString(R.string.sections_preview);
				default:
					return null;
			}
		}

		@Override
		public Fragment getItem(int position) {
			final List<Integer> flags = enabledFlags();

			Integer selectedFlag = flags.size() > position ? flags.get(position) : null;
			if (selectedFlag == null) {
				// getItem may only be asked for positions below getCount.
				throw new RuntimeException("Bad fragments count added into ViewPagerAdapter");
			}

			return createFragment(selectedFlag);
		}

		private List<Integer> enabledFlags() {
			List<Integer> flags = new ArrayList<>();
			if ((this.flags & SHOW_DESCRIPTION) != 0)
				flags.add(SHOW_DESCRIPTION);
			if ((this.flags & SHOW_SECTIONS) != 0)
				flags.add(SHOW_SECTIONS);
			if ((this.flags & SHOW_PREVIEW) != 0)
				flags.add(SHOW_PREVIEW);
			return flags;
		}

		private Fragment createFragment(int flag) {
			switch (flag) {
				case SHOW_SECTIONS:
					return createSectionsFragment();
				case SHOW_PREVIEW:
					return createPreviewFragment();
				case SHOW_DESCRIPTION:
					return createDescriptionFragment();
				default:
					return null;
			}
		}

		private Fragment createSectionsFragment() {
			return new SectionsFragment();
		}

		private Fragment createPreviewFragment() {
			return new StadiumFragment();
		}

		private Fragment createDescriptionFragment() {
			DescriptionFragment fragment = new DescriptionFragment();
			// Reads the current performance, so showPerformance sets it before attaching the
			// adapter that creates this fragment.
			fragment.setDescription(performance.getDescription(), eventName);
			return fragment;
		}
	}
}
