package app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.image.ImageLoader;

import sk.ticketmedia.app.android.R;

public class GalleryItemFragment extends Fragment {

    private final static String EXTRA_URL = "sk.oblerex.ticket.ui.GalleryItemFragment.EXTRA_URL";

    /**
     * Packs the URL into a Bundle under EXTRA_URL and passes it to setArguments.
     */
    public static GalleryItemFragment newInstance(String imageUrl){
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_URL, imageUrl);
        GalleryItemFragment galleryItemFragment = new GalleryItemFragment();
        galleryItemFragment.setArguments(arguments);
        return galleryItemFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws when getArguments() is null or has no non-empty string under EXTRA_URL, so a null or empty
        // URL fails here.
        if (getArguments() == null || TextUtils.isEmpty(getArguments().getString(EXTRA_URL))) {
            throw new IllegalArgumentException("Can't instantiate GalleryItemFragment without url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the gallery image view
        View rootView = inflater.inflate(R.layout.fragment_item_gallery, container, false);
        ImageView imageView = rootView.findViewById(R.id.imageView_photo);
        // When getArguments() is null no image is requested and the view stays as inflated.
        if (getArguments() != null) {
            ImageLoader.with(getContext())
                    .load(getArguments().getString(EXTRA_URL))
                    .placeholder(R.drawable.black)
                    .fit()
                    .centerInside()
                    .into(imageView);
        }
        return rootView;
    }
}
