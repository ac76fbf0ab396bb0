/*
 * Shows an event's HTML description in a WebView, with an optional title above it. setDescription
 * stores both texts in the fragment's argument bundle, and onCreateView reads them back each time
 * the view is built, so that bundle is the only state the two methods share.
 */
package description;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import sk.ticketmedia.app.android.R;

/**
 * Shows an HTML description under the event name. The texts are kept in the arguments, so a
 * recreated fragment shows them again.
 */
public class DescriptionFragment extends Fragment {
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_TITLE = "title";

    /**
     * Replaces any earlier arguments. It must be called before the view is created, because
     * onCreateView reads the bundle only at that point.
     */
    public void setDescription(String html, String title) {
        Bundle args = new Bundle();
        args.putString(ARG_DESCRIPTION, html);
        args.putString(ARG_TITLE, title);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_description, container, false);
        // A fragment made without setDescription has no arguments, so the empty bundle makes both
        // lookups fall back to their null or empty defaults.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        TextView titleView = view.findViewById(R.id.textView_descriptionTitle);
        String title = args.getString(ARG_TITLE);
        titleView.setText(title);
        // Only a null title hides the view; an empty string leaves it visible with no text.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);

        WebView webView = view.findViewById(R.id.webView_description);
        // A missing description loads an empty page instead of passing null to the WebView.
        webView.loadDataWithBaseURL(null, args.getString(ARG_DESCRIPTION, ""), "text/html", "UTF-8", null);
        return view;
    }
}
