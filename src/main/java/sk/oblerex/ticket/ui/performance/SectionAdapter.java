/*
 * List adapter for a performance's sections. Each row shows the section name and its available
 * price range, or an unavailable text when there is none. A photos button appears when the section
 * has photos, and a lock icon appears while the performance locks the section and the app has not
 * unlocked it. Tapping a row calls the registered SectionClickListener. Tapping the photos button
 * opens GalleryActivity with the section name as the title and the event name plus the performance
 * info as the subtitle.
 */
package sk.oblerex.ticket.ui.performance;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

import app.ticket.Performance;
import app.ticket.Section;
import app.ticket.SectionPhoto;
import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;
import sk.oblerex.ticket.ui.GalleryActivity;

class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionViewHolder> {

	interface SectionClickListener {

		void onSectionClick(Section section);

	}

	static class SectionViewHolder extends RecyclerView.ViewHolder {

		private final View itemView;
		private final TextView nameText;
		private final TextView priceText;
		private final TextView photosButton;
		private final ImageView lockIcon;

		SectionViewHolder(View view) {
			super(view);
			this.itemView = view;
			this.nameText = view.findViewById(R.id.textView_section_name);
			this.priceText = view.findViewById(R.id.textView_section_price);
			this.photosButton = view.findViewById(R.id.textView_showPhotos);
			this.lockIcon = view.findViewById(R.id.imageView_lock);
		}

		private static void showPhotos(Section section, Performance performance, Context context, String eventName, View view) {
			// Does nothing when the section has no photos or the performance is null.
			if (!(section.getPhotos() == null || section.getPhotos().isEmpty() || performance == null)) {
				Intent intent = new Intent(context, GalleryActivity.class);
				intent.putExtra("sk.oblerex.ticket.ui.GalleryActivity.EXTRA_TITLE", section.getName());
				intent.putExtra("sk.oblerex.ticket.ui.GalleryActivity.EXTRA_SUBTITLE", eventName + (TextUtils.isEmpty(performance.getInfo()) ? "" : " - " + performance.getInfo()));
				ArrayList<String> photoUrls = new ArrayList<>();
				for (SectionPhoto sectionPhoto : section.getPhotos()) {
					photoUrls.add(sectionPhoto.getUrl());
				}
				intent.putStringArrayListExtra(GalleryActivity.EXTRA_DATA, photoUrls);
				context.startActivity(intent);
			}
		}

		private static void notifyClick(SectionAdapter.SectionClickListener sectionClickListener, Section section, View view) {
			// With no listener registered, a row tap does nothing.
			if (sectionClickListener != null) {
				sectionClickListener.onSectionClick(section);
			}
		}

		void bind(Context context, Performance performance, String eventName, Section section, SectionAdapter.SectionClickListener sectionClickListener) {
			this.nameText.setText(section.getName());
			// A null range means there is no price to show, so the row reads as unavailable.
			String formatPriceRange = PriceFormatter.formatPriceRange(context, section.getMinAvailable(), section.getMaxAvailable());
			this.priceText.setText(formatPriceRange == null ? context.getString(R.string.general_unavailable) : formatPriceRange);
			this.photosButton.setVisibility(section.getPhotos() == null || section.getPhotos().isEmpty() ? View.GONE : View.VISIBLE);
			// Listeners are set again on every bind, because a recycled holder still holds the
			// previous row's section.
			this.photosButton.setOnClickListener(view -> showPhotos(section, performance, context, eventName, view));
			// The lock state is read from the app's unlocked set at bind time, so an unlock shows
			// only once the row is bound again.
			this.lockIcon.setVisibility(performance.hasSectionLock(section.getId()) && !App.from(context).getUnlockedSections().containsId(section.getId()) ? View.VISIBLE : View.GONE);
			this.itemView.setOnClickListener(view -> notifyClick(sectionClickListener, section, view));
		}

	}

	private final Context context;
	private String eventName;
	private Performance performance;
	private List<Section> sections;
	private SectionClickListener clickListener;

	SectionAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// Before setData is called, sections is null and the list is empty.
		if (sections == null) {
			return 0;
		}
		return sections.size();
	}

	@Override
	public void onBindViewHolder(SectionViewHolder sectionViewHolder, int position) {
		// The performance must already be set, because bind calls hasSectionLock on it.
		sectionViewHolder.bind(context, performance, eventName, sections.get(position), clickListener);
	}

	@Override
	public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false);
		return new SectionViewHolder(view);
	}

	/**
	 * Sets all three values together and keeps the list instance it is given.
	 */
	public void setData(String eventName, Performance performance, List<Section> sections) {
		this.eventName = eventName;
		this.performance = performance;
		this.sections = sections;
	}

	/**
	 * Only one listener is kept, and a later call replaces it.
	 */
	void setSectionClickListener(SectionClickListener sectionClickListener) {
		this.clickListener = sectionClickListener;
	}

}
