/*
 * Displays category titles as a list where one row can be selected. setCategories copies the given
 * categories, and each bind marks the row at selectedPosition as activated. A row click moves the
 * selection and passes that row's category to the listener supplied at construction. The selection
 * starts at the first row and is not reset when the categories are replaced.
 */
package sk.oblerex.ticket.ui.event;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ticket.Category;

import java.util.ArrayList;
import java.util.List;

import sk.ticketmedia.app.android.R;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
	private int selectedPosition = 0;
	private final List<Category> categories = new ArrayList<>();
	private final OnCategoryClickListener listener;

	/**
	 * Only the old row and the new row are rebound, so the activated state moves without redrawing
	 * the whole list. Selecting the row that is already selected changes nothing here.
	 */
	private void setSelectedPosition(int position) {
		if (selectedPosition == position) {
			return;
		}

		int previousPosition = selectedPosition;
		selectedPosition = position;

		if (previousPosition >= 0) {
			notifyItemChanged(previousPosition);
		}
		if (selectedPosition >= 0) {
			notifyItemChanged(selectedPosition);
		}
	}

	public CategoryAdapter(OnCategoryClickListener listener) {
		this.listener = listener;
		// getItemId returns each category's own id, so with stable ids on, the ids in one list are
		// expected to be distinct.
		setHasStableIds(true);
	}

	public void setCategories(List<Category> categories) {
		this.categories.clear();
		this.categories.addAll(categories);
		// The adapter keeps its own copy of the caller's list. selectedPosition is left as it was,
		// so the same index stays highlighted after new data arrives.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}

	@Override
	public long getItemId(int position) {
		return getCategory(position).getId();
	}

	public Category getCategory(int position) {
		return categories.get(position);
	}

	@Override
	public void onBindViewHolder(CategoryViewHolder holder, int position) {
		Category category = getCategory(position);
		holder.titleView.setText(category.getName());
		// Every bind sets the flag to true or false, so a recycled holder never keeps a highlight
		// from an earlier row.
		holder.titleView.setActivated(selectedPosition == position);
	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_category, parent, false);

		return new CategoryViewHolder(v);
	}

	public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private TextView titleView;

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			// NO_POSITION is returned while the holder is being removed or the data is pending a
			// layout. Returning early avoids calling getCategory(-1).
			if (position == RecyclerView.NO_POSITION) return;

			// The selection is updated before the callback. The listener is called even when the
			// clicked row was already selected.
			setSelectedPosition(position);
			listener.onCategorySelected(getCategory(position));
		}

		private CategoryViewHolder(View v) {
			super(v);

			titleView = v.findViewById(R.id.category_title_textview);
			v.setOnClickListener(this);
		}
	}

	public interface OnCategoryClickListener {
		void onCategorySelected(Category category);
	}
}
