/*
 * Lists the terms passed in the intent, each an HTML string with a link and an acceptance switch.
 * The activity finishes with RESULT_OK as soon as every switch is on. The accepted array runs
 * parallel to the terms list and is filled in by the switch listeners. Tapping a term's text pulls
 * the href out of its HTML and opens it inside the app or in a browser tab.
 */
package sk.oblerex.ticket.ui.cart;

import app.ui.BaseActivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.ui.WebActivity;

public class TermsActivity extends BaseActivity {

    private List<String> terms;
    /**
     * One flag per term, indexed like terms.
     */
    private boolean[] accepted;
    /**
     * The greedy leading .* makes a match capture the last href in the string. For '<a
     * href="a">x</a> <a href="b">y</a>' it captures "b".
     */
    private final Pattern hrefPattern = Pattern.compile(".*href=\"([^\"]+)\".*", Pattern.CASE_INSENSITIVE);

    /**
     * Leaving without setResult keeps the default canceled result. The user can close the screen
     * only by accepting every term or by going back.
     */
    private void finishIfAllAccepted() {
        for (boolean termAccepted : accepted) {
            if (!termAccepted) {
                return;
            }
        }
        setResult(RESULT_OK);
        finish();
    }

    public static Intent createIntent(Context context, ArrayList<String> terms) {
        return new Intent(context, TermsActivity.class)
                .putStringArrayListExtra("sk.oblerex.ticket.ui.cart.EXTRA_TERMS", terms);
    }

    private void openInBrowser(Uri uri) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);
    }

    private void openInCustomTab(Uri uri) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, uri);
    }

    private void openTerm(String href) {
        // One known terms address opens in the app's own WebActivity, and every other link goes to
        // a custom tab.
        if ("https://terms.example/company/terms?runsInContainer=1".equals(href)) {
            startActivity(WebActivity.createIntent(this, href, R.string.nav_vop, true));
            return;
        }

        Uri webpage = Uri.parse(href);
        try {
            openInCustomTab(webpage);
        } catch (ActivityNotFoundException e) {
            // Falls back to a plain view intent when nothing can handle the custom tab.
            openInBrowser(webpage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        terms = getIntent().getStringArrayListExtra("sk.oblerex.ticket.ui.cart.EXTRA_TERMS");
        if (terms == null || terms.isEmpty()) {
            // Starting the screen without terms fails outright rather than showing an empty list.
            throw new IllegalArgumentException("No terms provided");
        }
        accepted = new boolean[terms.size()];
        setContentView(R.layout.activity_terms);

        ListView listTerms = findViewById(R.id.list_terms);
        listTerms.setAdapter(new TermsAdapter(this));
    }

    private class TermsAdapter extends ArrayAdapter<String> {

        TermsAdapter(Context context) {
            // The base adapter puts each raw string into textView_terms. getView then replaces it
            // with parsed HTML.
            super(context, R.layout.item_terms, R.id.textView_terms, terms);
        }

        private void openTermLink(int position, View v) {
            String htmlLink = TermsActivity.this.terms.get(position);
            Matcher matcher = hrefPattern.matcher(htmlLink);
            // A term without an href does nothing when tapped.
            if (matcher.matches()) {
                String href = matcher.group(1);
                openTerm(href);
            }
        }

        private void onAcceptChanged(int position, CompoundButton buttonView, boolean isChecked) {
            TermsActivity.this.accepted[position] = isChecked;
            // Unchecking only records the change. The activity can finish only when a switch is
            // turned on.
            if (isChecked) {
                finishIfAllAccepted();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            TextView textTerms = view.findViewById(R.id.textView_terms);
            textTerms.setText(Html.fromHtml(textTerms.getText().toString()));
            textTerms.setOnClickListener(v -> openTermLink(position, v));

            SwitchMaterial switchTerms = view.findViewById(R.id.switch_terms);
            // A recycled view still carries the listener of its previous position
            switchTerms.setOnCheckedChangeListener(null);
            // The switch state comes from accepted, so a recycled row shows this position's
            // choice.
            switchTerms.setChecked(accepted[position]);
            switchTerms.setOnCheckedChangeListener((buttonView, isChecked) -> onAcceptChanged(position, buttonView, isChecked));

            return view;
        }
    }
}
