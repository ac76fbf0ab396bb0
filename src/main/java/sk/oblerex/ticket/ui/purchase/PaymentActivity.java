/*
 * Runs the payment page in a WebView and reports how it ended. On first creation the page is
 * loaded from the redirect URL extra, and after recreation the WebView's saved state is restored
 * instead. Each navigation is checked, and once the page heads to the shop host the activity sets
 * RESULT_OK or RESULT_CANCELED and finishes, so the caller learns the outcome in onActivityResult.
 */
package sk.oblerex.ticket.ui.purchase;

import app.ui.BaseActivity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

import sk.ticketmedia.app.android.R;

public class PaymentActivity extends BaseActivity {

    private WebView webView;

    @Override
    public void onBackPressed() {
        // Back first steps through the payment page's history, and only when no history is left
        // does it leave and report a cancel.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    URL parsedUrl = new URL(url);
                    // The payment gateway redirects back to the shop host when it is done
                    if (parsedUrl.getHost().equalsIgnoreCase("shop.example")) {
                        // This is a substring match on the whole URL, so "success" anywhere in the
                        // path or query counts as paid, and any other URL on the shop host counts
                        // as a cancel.
                        if (url.contains("success")) {
                            setResult(RESULT_OK);
                        } else {
                            setResult(RESULT_CANCELED);
                        }

                        finish();
                        // Returning true keeps the WebView from loading the shop page itself.
                        return true;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                // URLs on other hosts, and URLs that fail to parse, load in the WebView as usual.
                return false;
            }
        });

        // After recreation the saved history is restored, so the redirect URL is not loaded a
        // second time.
        if (savedInstanceState == null) {
            String redirectUrl = getIntent().getStringExtra("sk.oblerex.ticket.ui.purchase.EXTRA_REDIRECT_URL");
            webView.loadUrl(redirectUrl);
        } else {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
