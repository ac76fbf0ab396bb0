/*
 * Binds a list of performers to rows showing a name, a photo and a remove button, and reuses each
 * row's views through a ViewHolder tag. A tap on remove only reports the row position to the
 * RemoveListener; the adapter itself never changes the list.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader;
import entity.Performer;

import java.util.List;

import sk.ticketmedia.app.android.R;

public class FavouritesAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is held as given, and getCount and getView read it on each call.
     */
    private List<Performer> items;
    private RemoveListener listener;

    public FavouritesAdapter(Context context, List<Performer> items, RemoveListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    private void onRemoveClick(int position, View view) {
        listener.onRemove(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Performer item = items.get(position);
        // A null entry skips binding, and convertView is returned as passed in.
        if (item != null) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.favourites_row, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.nameView = convertView.findViewById(R.id.favourites_name_textview);
                viewHolder.removeButton = convertView.findViewById(R.id.favourites_remove_imagebutton);
                viewHolder.photoView = convertView.findViewById(R.id.imageView_performer_photo);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nameView.setText(item.getName());
            // The listener is set on every bind, not only on inflation, so a recycled row reports
            // its current position rather than the one it was first built for.
            viewHolder.removeButton.setOnClickListener((view)-> onRemoveClick(position, view));
            // The logo shows until the photo loads; fit sizes the request to the ImageView, and
            // centerCrop fills it.
            ImageLoader.with(context).load(item.getPhotoUrl())
                    .placeholder(R.drawable.logo)
                    .fit()
                    .centerCrop()
                    .into(viewHolder.photoView);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        ImageButton removeButton;
        ImageView photoView;
    }
}
