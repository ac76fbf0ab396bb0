/*
 * Adapter for the horizontal legend of price categories. Each row is a text coloured in the
 * category colour, with a dot icon tinted the same way. The text names the category together with
 * one price or a price range. setItems replaces all items at once, and stable ids come from the
 * category id.
 */
package sk.oblerex.ticket.ui.performance;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

import app.ticket.PriceCategory;
import sk.ticketmedia.app.android.R;

class PriceCategoryAdapter extends RecyclerView.Adapter<PriceCategoryAdapter.PriceCategoryViewHolder> {

	static class PriceCategoryViewHolder extends RecyclerView.ViewHolder {

		private final TextView priceText;

		private PriceCategoryViewHolder(View view) {
			super(view);
			this.priceText = view.findViewById(R.id.textView_priceCategoryName);
		}

	}

	private final Context context;
	/**
	 * This is the adapter's own list. setItems clears and refills it, so later changes to the
	 * caller's list are not seen here.
	 */
	private final List<PriceCategory.PriceCategoryName> items;

	PriceCategoryAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<>();
		// With stable ids, RecyclerView tracks each row by the category id that getItemId returns.
		setHasStableIds(true);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	public PriceCategory.PriceCategoryName getItem(int position) {
		return items.get(position);
	}

	@Override
	public void onBindViewHolder(PriceCategoryViewHolder priceCategoryViewHolder, int position) {
		PriceCategory.PriceCategoryName priceCategoryName = getItem(position);
		// The stored colour is expected without a leading '#', so "FF0000" becomes "#FF0000".
		// Color.parseColor throws IllegalArgumentException when the text is not a valid colour.
		int parseColor = Color.parseColor("#" + priceCategoryName.getColor());
		String formatPrice;
		// A min of Double.MAX_VALUE means no ticket widened the range, and the label text is then
		// cleared. Equal bounds show one price, different ones the range.
		if (priceCategoryName.getMinPrice() == Double.MAX_VALUE || priceCategoryName.getMinPrice() == priceCategoryName.getMaxPrice()) {
			if (priceCategoryName.getMinPrice() != Double.MAX_VALUE) {
				// For example, min 25.0 and max 25.0 show a single price, while min 20.0 and max
				// 35.0 go to formatPriceRange instead.
				formatPrice = PriceFormatter.formatPrice(priceCategoryName.getMinPrice());
			} else {
				formatPrice = null;
			}
		} else {
			formatPrice = PriceFormatter.formatPriceRange(context, priceCategoryName.getMinPrice(), priceCategoryName.getMaxPrice());
		}
		// With no price the text is set to null, so the row shows only the tinted dot.
		priceCategoryViewHolder.priceText.setText(formatPrice == null ? null : context.getString(R.string.fm_price_category_price, priceCategoryName.getName(), formatPrice));
		priceCategoryViewHolder.priceText.setTextColor(parseColor);
		Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.shape_point_selected));
		// mutate() gives this row its own drawable state, so the tint does not spread to other
		// users of the same resource.
		DrawableCompat.setTint(drawable.mutate(), parseColor);
		// setCompoundDrawables draws nothing unless bounds are set, which is why the intrinsic
		// size is applied first.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		priceCategoryViewHolder.priceText.setCompoundDrawables(drawable, null, null, null);
	}

	@Override
	public PriceCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_price_category_name, parent, false);
		return new PriceCategoryViewHolder(view);
	}

	public void setItems(List<PriceCategory.PriceCategoryName> categories) {
		items.clear();
		items.addAll(categories);
		// Every row is rebound, because the whole list may have changed.
		notifyDataSetChanged();
	}

}
