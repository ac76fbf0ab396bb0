/*
 * Seat-picking screen for one section of a performance. It needs the performance id, the section
 * id and the event name as intent extras. Data loads in a fixed chain: the performance detail,
 * then the section with its tickets, then the price categories of the seating arrangement. Each
 * step starts in the success callback of the step before it, because it needs that result. Each
 * seat toggled in SeatView changes a running total shown in the summary, and the number of
 * selected seats enables the reserve action. Reserving sends the selected tickets with any stored
 * section passwords and adds the returned tickets to the app cart. The screen finishes with
 * RESULT_OK only when every selected ticket came back.
 */
package sk.oblerex.ticket.ui.performance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.ui.BaseActivity;
import app.util.AnalyticsTextUtils;
import app.util.PriceFormatter;
import app.ticket.Performance;
import app.ticket.PriceCategory;
import app.ticket.Section;
import app.ticket.SectionPhoto;
import app.ticket.Ticket;

import api.ToastApiCallback;
import api.ApiClient;
import request.ApiRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import response.PriceCategoriesResponse;
import response.ReserveResponse;
import response.SectionResponse;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.api.request.PerformanceDetailReq;
import sk.oblerex.ticket.api.request.PriceCategoryListReq;
import sk.oblerex.ticket.api.request.SectionTicketsReq;
import sk.oblerex.ticket.api.request.TicketReserveReq;
import sk.oblerex.ticket.ui.GalleryActivity;
import sk.oblerex.ticket.views.SeatView;

public class SeatViewActivity extends BaseActivity implements SeatView.SeatTapListener {

    private String eventName;
    /**
     * Null until the performance request succeeds. loadSection, loadPriceCategories and the
     * reservation all read it.
     */
    private Performance performance;
    /**
     * Null until the section request succeeds. updateSummary and onPrepareOptionsMenu check it
     * before use.
     */
    private Section section;

    private SeatView seatView;
    private PriceCategoryAdapter priceCategoryAdapter;

    private TextView summaryCountText;
    private TextView summaryPriceText;
    private TextView sectionNameText;
    private RecyclerView priceCategoryList;

    /**
     * Sum of the VAT-inclusive prices of the selected tickets, changed on each toggle in
     * onSeatToggled and shown by updateSummary.
     */
    private double selectedTotal;

    // Keeps only the price categories referenced by the tickets of the section.
    private HashMap<Long, PriceCategory.PriceCategoryName> matchCategoriesToSeats(Section section, List<PriceCategory.PriceCategoryName> categories) {
        // When the categories or the seat definition are missing or empty, the result is an empty
        // map. The legend then stays hidden and no price range is computed.
        if (categories != null && !categories.isEmpty() && section.getSeatsDefinition() != null && !section.getSeatsDefinition().isEmpty()) {
            // Indexed by id so that each ticket's category can be found with a single lookup.
            HashMap<Long, PriceCategory.PriceCategoryName> categoriesById = new HashMap<>();
            for (PriceCategory.PriceCategoryName priceCategory : categories) {
                categoriesById.put(priceCategory.getId(), priceCategory);
            }
            HashMap<Long, PriceCategory.PriceCategoryName> usedCategories = new HashMap<>();
            List<Ticket> tickets = section.getTickets();
            for (Ticket ticket : tickets) {
                // A ticket links to its category name through its effective price category, and
                // tickets without one are skipped. A category is added only once, so ten tickets
                // of category 7 still add 7 a single time.
                Long key = ticket.getEffectivePriceCategory() == null ? null : ticket.getEffectivePriceCategory().getPriceCategoryNameId();
                if (key != null && categoriesById.containsKey(key) && !usedCategories.containsKey(key)) {
                    usedCategories.put(key, categoriesById.get(key));
                }
            }
            return usedCategories;
        }
        return new HashMap<>();
    }

    private void loadPerformance(long performanceId) {
        ApiRequest performanceDetailReq = new PerformanceDetailReq(performanceId);
        // Related data listed here is requested together with the performance detail.
        performanceDetailReq.include("extraFieldsDefinition", "miscFields", "requiredDiscounts", "requiredDiscounts.discounts", "requiredDiscounts.discounts.children", "venue", "event");
        new ApiClient(this).execute(performanceDetailReq, new ToastApiCallback<Performance>(this) {
            @Override
            public boolean isQuiet() {
                SeatViewActivity.this.finish();
                return false;
            }

            @Override
            public void onSuccess(Performance performance) {
                SeatViewActivity.this.performance = performance;
                // The section loads only after the performance is stored, because loadSection
                // reads its id. onCreate has already rejected a missing section extra, so the -1
                // default is not used.
                SeatViewActivity.this.loadSection(SeatViewActivity.this.getIntent().getLongExtra("sk.oblerex.ticket.ui.performance.EXTRA_SECTION_ID", -1L));
            }
        });
    }

    private void loadPriceCategories() {
        // Uses the seating arrangement id of the loaded performance, so both performance and
        // section must be set before this runs.
        new ApiClient(this).execute(new PriceCategoryListReq(this.performance.getSeatingArrangementId()), new ToastApiCallback<PriceCategoriesResponse>(this) {

            @Override
            public boolean isQuiet() {
                SeatViewActivity.this.finish();
                return false;
            }

            @Override
            public void onSuccess(PriceCategoriesResponse priceCategoriesResponse) {
                // SeatView receives the full category list, while the legend below shows only the
                // categories that the tickets use.
                SeatViewActivity.this.seatView.setSectionData(SeatViewActivity.this.performance.getId(), SeatViewActivity.this.section, priceCategoriesResponse.getData());
                HashMap<Long, PriceCategory.PriceCategoryName> usedCategories = SeatViewActivity.this.matchCategoriesToSeats(SeatViewActivity.this.section, priceCategoriesResponse.getData());
                // updatePriceRange changes the min and max of these category objects in place, and
                // this must happen before they are sorted by min price.
                SeatViewActivity.this.updatePriceRange(usedCategories, SeatViewActivity.this.section.getTickets());
                // The legend shows only when there are two or more categories; with one or none it
                // is hidden.
                SeatViewActivity.this.priceCategoryList.setVisibility(usedCategories.size() > 1 ? View.VISIBLE : View.GONE);
                ArrayList<PriceCategory.PriceCategoryName> sortedCategories = new ArrayList<>(usedCategories.values());
                // For example, categories with min prices 30.0, 12.0 and 20.0 are listed as 12.0,
                // 20.0, 30.0.
                Collections.sort(sortedCategories, Comparator.comparingDouble(PriceCategory.PriceCategoryName::getMinPrice));
                SeatViewActivity.this.priceCategoryAdapter.setItems(sortedCategories);
                SeatViewActivity.this.updateSummary();
            }
        });
    }

    private void loadSection(long sectionId) {
        SectionTicketsReq sectionTicketsReq = new SectionTicketsReq(this.performance.getId(), sectionId);
        sectionTicketsReq.include("seatsDefinition", "drawData", "photos", "tickets", "tickets.effectivePriceCategory");
        // Limits the ticket request to the "available" status.
        sectionTicketsReq.addStatus("available");
        new ApiClient(this).execute(sectionTicketsReq, new ToastApiCallback<SectionResponse>(this) {
            @Override
            public void onSuccess(SectionResponse response) {
                // The section is stored before the categories load, because their callback reads
                // it.
                SeatViewActivity.this.section = response.getData();
                SeatViewActivity.this.loadPriceCategories();
            }
        });
    }

    private void updateSummary() {
        if (this.section != null) {
            this.sectionNameText.setText(this.section.getName());
        }
        this.summaryCountText.setText(String.valueOf(this.seatView.getSelectedCount()));
        this.summaryPriceText.setText(PriceFormatter.formatPrice(selectedTotal));
        // Rebuilding the menu lets onPrepareOptionsMenu update the reserve and photos items from
        // the current state.
        invalidateOptionsMenu();
    }

    private void reserveSeats() {
        // With no seat selected there is nothing to send; the reserve item is also disabled in
        // that case.
        if (this.seatView.getSelectedCount() == 0) {
            return;
        }
        App app = App.from(this);
        // Copied so that the success callback can compare how many tickets came back with how many
        // were asked for.
        List<Ticket> selectedTickets = new ArrayList<>(seatView.getSelectedTickets());
        TicketReserveReq ticketReserveReq = new TicketReserveReq(selectedTickets);
        for (Ticket ticket : selectedTickets) {
            // Each ticket whose section has a password from an earlier unlock gets that password
            // attached under its ticket id.
            String password = app.getUnlockedSections().findPasswordById(ticket.getSectionId());
            if (password != null) {
                ticketReserveReq.addSectionLockPassword(ticket.getId(), password);
            }
        }
        ticketReserveReq.include("reservationCode", "effectivePriceCategory", "effectivePriceCategory.priceCategoryName", "effectivePriceCategory.priceCategoryName.discounts", "effectivePriceCategory.priceCategoryName.discounts.children");
        new ApiClient(this).execute(ticketReserveReq, new ToastApiCallback<ReserveResponse>(this) {

            // A cart ticket can pass on its discount only if it has a discount with an application
            // rule.
            private static boolean hasSelectedRule(Ticket ticket) {
                return ticket.getDiscount() != null && ticket.getDiscount().getApplicationRule() != null;
            }

            // Both tickets need an effective price category; the match compares the ids of those
            // categories.
            private static boolean isSamePriceCategory(Ticket reserved, Ticket cached) {
                return cached.getEffectivePriceCategory().getId() == reserved.getEffectivePriceCategory().getId();
            }

            private static Bundle toAnalyticsItem(Ticket ticket) {
                Bundle item = new Bundle();
                item.putString(FirebaseAnalytics.Param.ITEM_NAME, AnalyticsTextUtils.truncate(ticket.getEventTitle() + " - " + ticket.getPerformance().getInfo(), 100));
                item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Ticket");
                item.putString(FirebaseAnalytics.Param.ITEM_ID, "ticket-" + ticket.getId());
                return item;
            }

            private static Bundle[] newBundleArray(int size) {
                return new Bundle[size];
            }

            @Override
            public void onSuccess(ReserveResponse reserveResponse) {
                List<Ticket> reservedTickets = reserveResponse.getData();
                // Only the first reserved ticket is used to look for a matching cart ticket, so
                // its price category decides the match.
                final Ticket ticket = !reservedTickets.isEmpty() ? reservedTickets.get(0) : null;
                Ticket discountSource = null;
                if (ticket != null) {
                    // Picks the first cart ticket that has a discount with an application rule and
                    // the same effective price category as the first reserved ticket.
                    discountSource = App.from(SeatViewActivity.this).getCart().stream().filter((cached -> hasSelectedRule(cached))).filter((cached -> isSamePriceCategory(ticket, cached))).findFirst().orElse(null);
                }
                for (Ticket reserved : reservedTickets) {
                    reserved.setPerformance(SeatViewActivity.this.performance);
                    reserved.setSection(SeatViewActivity.this.section);
                    // When there is a match, every reserved ticket copies its discount, voucher
                    // and required rule identifier. So two new tickets in the same category as a
                    // discounted cart ticket both get that discount.
                    if (discountSource != null) {
                        reserved.setDiscount(discountSource.getDiscount());
                        reserved.setVoucher(discountSource.getVoucher());
                        reserved.setSelectedRuleIdentifier(discountSource.getDiscount().getApplicationRule().getIdRequired());
                    }
                }
                // One analytics item for each reserved ticket.
                Bundle[] items = reservedTickets.stream().map(reserved -> toAnalyticsItem(reserved)).toArray(size -> newBundleArray(size));
                Bundle params = new Bundle();
                // The value counts only the reserved tickets, not the whole selection. If 2 of 3
                // selected tickets at 15.0 each are reserved, the value is 30.0.
                params.putDouble(FirebaseAnalytics.Param.VALUE, reservedTickets.stream().mapToDouble(Ticket::getPriceWithVat).sum());
                params.putString(FirebaseAnalytics.Param.CURRENCY, "EUR");
                params.putParcelableArray(FirebaseAnalytics.Param.ITEMS, items);
                FirebaseAnalytics.getInstance(SeatViewActivity.this).logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
                // Tickets go into the cart only after their performance, section and any discount
                // have been set.
                App.from(SeatViewActivity.this).getCart().addAll(reservedTickets);
                // BaseSectionFragment opens the cart on RESULT_OK. On a partial reservation the
                // screen stays open and a snackbar is shown instead.
                if (reservedTickets.size() == selectedTickets.size()) {
                    SeatViewActivity.this.setResult(Activity.RESULT_OK);
                    SeatViewActivity.this.finish();
                    return;
                }
                Snackbar.make(SeatViewActivity.this.summaryCountText, R.string.cart_unable_reserve_all, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Widens each used category's min and max with the VAT-inclusive price of its tickets. Tickets
     * at 25.0 and 18.0 in one category give min 18.0 and max 25.0 when the starting bounds lie
     * outside that range.
     */
    private void updatePriceRange(HashMap<Long, PriceCategory.PriceCategoryName> categoriesById, List<Ticket> tickets) {
        for (Ticket ticket : tickets) {
            // Tickets without an effective price category are skipped, as in matchCategoriesToSeats.
            PriceCategory.PriceCategoryName priceCategoryName = ticket.getEffectivePriceCategory() == null ? null : categoriesById.get(ticket.getEffectivePriceCategory().getPriceCategoryNameId());
            if (priceCategoryName != null) {
                priceCategoryName.setMaxPrice(Math.max(priceCategoryName.getMaxPrice(), ticket.getPriceWithVat()));
                priceCategoryName.setMinPrice(Math.min(priceCategoryName.getMinPrice(), ticket.getPriceWithVat()));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each required extra is checked before super.onCreate, and a missing one throws
        // IllegalArgumentException.
        if (!getIntent().hasExtra(PerformanceActivity.EXTRA_PERFORMANCE_ID)) {
            throw new IllegalArgumentException("Missing sk.oblerex.ticket.ui.performance.EXTRA_PERFORMANCE_ID extra");
        } else if (!getIntent().hasExtra("sk.oblerex.ticket.ui.performance.EXTRA_SECTION_ID")) {
            throw new IllegalArgumentException("Missing sk.oblerex.ticket.ui.performance.EXTRA_SECTION_ID extra");
        } else if (!getIntent().hasExtra(PerformanceActivity.EXTRA_EVENT_NAME)) {
            throw new IllegalArgumentException("Missing sk.oblerex.ticket.ui.performance.EXTRA_EVENT_NAME extra");
        } else {
            this.eventName = getIntent().getStringExtra(PerformanceActivity.EXTRA_EVENT_NAME);
            // Read before the layout is set up; the photo gallery subtitle uses it later.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_seatview);
            this.seatView = findViewById(R.id.seatView_detail);
            this.summaryCountText = findViewById(R.id.textView_totalSelected);
            this.summaryPriceText = findViewById(R.id.textView_totalPrice);
            this.sectionNameText = findViewById(R.id.textView_sectionName);
            this.priceCategoryList = findViewById(R.id.recyclerView_priceCategories);
            this.priceCategoryAdapter = new PriceCategoryAdapter(this);
            // The price category legend scrolls horizontally.
            this.priceCategoryList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            this.priceCategoryList.setAdapter(this.priceCategoryAdapter);
            // Seat taps come back to this activity and change selectedTotal.
            this.seatView.setSeatClickListener(this);
            // Before any data arrives, the summary shows 0 selected and a total of 0.0, and the
            // section name is left unset.
            updateSummary();
            loadPerformance(getIntent().getLongExtra(PerformanceActivity.EXTRA_PERFORMANCE_ID, -1L));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.seats, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_reserve) {
            reserveSeats();
            return true;
        } else if (menuItem.getItemId() == R.id.action_showPhotos) {
            // Nothing opens when the section has no photos or the performance has not loaded yet.
            if (!(this.section.getPhotos() == null || this.section.getPhotos().isEmpty() || this.performance == null)) {
                Intent intent = new Intent(this, GalleryActivity.class);
                intent.putExtra("sk.oblerex.ticket.ui.GalleryActivity.EXTRA_TITLE", this.section.getName());
                // The subtitle is the event name, followed by " - " and the performance info when
                // that info is not empty, for example "Concert - Evening".
                intent.putExtra("sk.oblerex.ticket.ui.GalleryActivity.EXTRA_SUBTITLE", this.eventName + (TextUtils.isEmpty(this.performance.getInfo()) ? "" : " - " + this.performance.getInfo()));
                ArrayList<String> photoUrls = new ArrayList<>();
                for (SectionPhoto sectionPhoto : this.section.getPhotos()) {
                    photoUrls.add(sectionPhoto.getUrl());
                }
                intent.putStringArrayListExtra(GalleryActivity.EXTRA_DATA, photoUrls);
                startActivity(intent);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem reserveItem = menu.findItem(R.id.action_reserve);
        boolean hasPhotos = false;
        // Reserve is enabled only when at least one seat is selected. Photos are visible only when
        // the loaded section has photos.
        reserveItem.setEnabled(this.seatView.getSelectedCount() > 0);
        MenuItem photosItem = menu.findItem(R.id.action_showPhotos);
        if (!(this.section == null || this.section.getPhotos() == null || this.section.getPhotos().isEmpty())) {
            hasPhotos = true;
        }
        photosItem.setVisible(hasPhotos);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A tap on empty space needs no handling on this screen.
     */
    @Override
    public void onNoSeatTapped() {
    }

    @Override
    public void onSeatToggled(SeatView.SeatItem seatItem, boolean selected) {
        // Seats without a ticket leave the total and the menu unchanged.
        Ticket ticket = seatItem.getSeat().getTicket();
        if (ticket != null) {
            if (selected) {
                // Selecting tickets at 20.0 and 15.5 gives 35.5; deselecting the first one then
                // leaves 15.5.
                this.selectedTotal += ticket.getPriceWithVat();
            } else {
                this.selectedTotal -= ticket.getPriceWithVat();
            }
            updateSummary();
            invalidateOptionsMenu();
        }
    }
}
