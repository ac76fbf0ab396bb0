/*
 * Shows a list of image URLs, passed as a string list extra, as swipeable pages, one
 * GalleryItemFragment per URL, starting at a requested index. Title and subtitle come from
 * optional extras. When a subtitle is supplied it stays; otherwise each page selection rewrites
 * the subtitle with a position counter.
 */
package sk.oblerex.ticket.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import sk.ticketmedia.app.android.R;
import app.util.PageTransformer;
import app.ui.GalleryItemFragment;
import app.ui.BaseActivity;

public class GalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ImagePagerAdapter pagerAdapter;

    private void updateCounter(int pos) {
        // The position is zero-based, so position 2 of 5 URLs passes 3 and 5 to the counter
        // resource.
        if (getSupportActionBar() != null && counterEnabled) {
            getSupportActionBar().setSubtitle(
                    getString(R.string.fm_tickets_counter, pos + 1, pagerAdapter.getCount())
            );
        }
    }

    private boolean counterEnabled = true;

    @Override
    public void onPageSelected(int position) {
        updateCounter(position);
    }

    public static final String EXTRA_DATA = "sk.oblerex.ticket.ui.GalleryActivity.EXTRA_DATA";
    public static final String EXTRA_REQUESTED_POSITION = "sk.oblerex.ticket.ui.GalleryActivity.EXTRA_REQUESTED_POSITION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().hasExtra(EXTRA_DATA)) {
            // The URL list is required; without it the screen fails at creation.
            throw new IllegalArgumentException("Can't instantiate GalleryActivity without url data");
        }
        // Defaults to the first page.
        int requestedPosition = getIntent().getIntExtra(EXTRA_REQUESTED_POSITION, 0);
        ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_DATA);
        // Called after super.onCreate so BaseActivity places the layout in its frame.
        setContentView(R.layout.activity_gallery);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("sk.oblerex.ticket.ui.GalleryActivity.EXTRA_TITLE"));
            getSupportActionBar().setSubtitle(getIntent().getStringExtra("sk.oblerex.ticket.ui.GalleryActivity.EXTRA_SUBTITLE"));
        }
        counterEnabled = !getIntent().hasExtra("sk.oblerex.ticket.ui.GalleryActivity.EXTRA_SUBTITLE"); // hides ticket counter at subtitle
        ViewPager viewPager = findViewById(R.id.viewPager);
        // The adapter is kept in a field because updateCounter reads its count.
        viewPager.setAdapter(pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager()));
        viewPager.setPageTransformer(true, new PageTransformer());
        viewPager.addOnPageChangeListener(this);

        // URLs go in before setCurrentItem so the pager has pages to move to. The counter is then
        // set directly for the starting page instead of waiting for a selection callback.
        pagerAdapter.addUrls(urls);
        viewPager.setCurrentItem(requestedPosition);
        updateCounter(requestedPosition);
    }

    /**
     * Required by OnPageChangeListener; only selection changes are used here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Each page is built from its URL on demand. As a state adapter it may destroy off-screen
     * fragments and keep only their saved state.
     */
    private static class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> urls = new ArrayList<>();

        ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            return GalleryItemFragment.newInstance(urls.get(position));
        }

        public void addUrls(List<String> newUrls) {
            // Appends without clearing; notifyDataSetChanged makes the pager pick up the new
            // count.
            urls.addAll(newUrls);
            notifyDataSetChanged();
        }
    }

}
