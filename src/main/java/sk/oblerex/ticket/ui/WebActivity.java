/*
 * Hosts a WebView that shows either a remote page given by URL or an HTML fragment wrapped in a
 * styled page, depending on which static factory built the intent. Link navigations go to an
 * external viewer instead of loading in the view. On Android M and later, history entries under
 * the event or performance paths also go to an external viewer. The URL is read before
 * BaseActivity's setup, so it can choose which drawer item is highlighted and let BaseActivity
 * avoid reopening the same page. The homeAsUp extra decides whether the home button acts as back
 * or opens the drawer.
 */
package sk.oblerex.ticket.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.StringRes;

import sk.ticketmedia.app.android.R;
import sk.oblerex.ticket.App;

public class WebActivity extends BaseActivity {

    private WebView webView;
    /**
     * Null when the screen shows HTML data; BaseActivity.openWebPage compares against it.
     */
    private String currentUrl;
    private boolean homeAsUp;
    /**
     * 0 means no drawer item is highlighted.
     */
    private int navItemId = 0;

    public static Intent createIntentWithTitle(Context ctx, String url, @StringRes int title) {
        // Pages opened this way show the drawer's menu icon rather than an up arrow.
        return createIntent(ctx, url, title, false);
    }

    public static Intent createIntent(Context ctx, String url, @StringRes int title, boolean homeAsUp) {
        return new Intent(ctx, WebActivity.class)
                .putExtra("resTitle", title)
                .putExtra("url", url)
                .putExtra("homeAsUp", homeAsUp);
    }

    public static Intent createHtmlIntent(Context ctx, String html, String title) {
        // HTML content has no URL, so this factory sets an up arrow and a plain text title.
        return new Intent(ctx, WebActivity.class)
                .putExtra("textTitle", title)
                .putExtra("data", html)
                .putExtra("homeAsUp", true);
    }

    @Override
    protected int getDrawerItemId() {
        return navItemId;
    }

    @Override
    public void onBackPressed() {
        // Web history is used before BaseActivity's handling, so back steps through visited pages
        // before closing the drawer or the screen, even while the drawer is open.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        currentUrl = getIntent().getStringExtra("url");

        String htmlData = getIntent().getStringExtra("data");

        // At least one of the two extras is required.
        if (!(currentUrl != null || htmlData != null)) {
            throw new IllegalArgumentException("Missing url in EXTRA_URL OR html data in EXTRA_HTML_DATA");
        }

        if (currentUrl != null) {
            // Only exact matches count, and these are the same strings the BaseActivity drawer
            // uses; any other URL leaves navItemId at 0.
            switch (currentUrl) {
                case "https://eventsite.example/news?runsInContainer=1":
                    navItemId = R.id.drawerNews;
                    break;
                case "https://eventsite.example/company/about?runsInContainer=1":
                    navItemId = R.id.drawerAbout;
                    break;
                case "https://eventsite.example/company/locations?runsInContainer=1":
                    navItemId = R.id.drawerSellingPoints;
                    break;
                case "https://eventsite.example/announcements?runsInContainer=1":
                    navItemId = R.id.drawerChanges;
                    break;
                case "https://eventsite.example/company/contact?runsInContainer=1":
                    navItemId = R.id.drawerContact;
                    break;
                case "https://eventsite.example/company/terms?runsInContainer=1":
                    navItemId = R.id.drawerVop;
                    break;
                default:
                    navItemId = 0;
                    break;
            }
        }

        // navItemId must be set before this call, because BaseActivity.onCreate reads
        // getDrawerItemId to highlight the drawer entry.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Transparent so the activity background shows through behind the white text of the HTML
        // wrapper.
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebViewClient(new WebViewClient() {

            private void openInBrowser(Uri uri) {
                // Hands the URI to whatever app handles ACTION_VIEW.
                WebActivity.this.startActivity(new Intent(Intent.ACTION_VIEW)
                        .setData(uri));
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // event and performance pages are opened outside the web view
                    if (view.getUrl() != null
                            && (view.getUrl().startsWith("https://eventsite.example/event/") || view.getUrl().startsWith("https://eventsite.example/performance/"))) {
                        // The entry has already been added, so the view steps back off it before
                        // the URL is opened outside.
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                        openInBrowser(Uri.parse(url));
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the overlay started before loadUrl; dismissProgress does nothing when no
                // overlay is shown, so repeated calls have no effect.
                dismissProgress();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Can fire for any failed request of the page; dismissing here keeps a failure
                // from leaving the overlay spinning.
                dismissProgress();
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Debug builds answer the challenge with fixed credentials for the site's own host
                // and two named realms. Every other challenge falls to the default handling, which
                // cancels it.
                if (App.DEBUG) {
                    if (Uri.parse("https://eventsite.example/").getHost().equals(host)) {
                        if ("Dev Site".equals(realm)
                                || "Test Site".equals(realm)) {
                            handler.proceed("test", "AUTH_PASSWORD_PLACEHOLDER");
                            return;
                        }
                    }
                }
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
                // Returning true keeps the WebView from loading the link itself.
                openInBrowser(request.getUrl());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same handling for the string-based variant of the callback.
                openInBrowser(Uri.parse(url));
                return true;
            }
        });


        homeAsUp = getIntent().getBooleanExtra("homeAsUp", true);
        // 0 restores the theme's default up arrow; otherwise the menu icon is used.
        getSupportActionBar().setHomeAsUpIndicator(homeAsUp ? 0 : R.drawable.ic_menu_white_24px);

        int titleRes = getIntent().getIntExtra("resTitle", 0);
        // A title resource wins; the text title is used only when no resource id was passed.
        if (titleRes != 0) {
            setTitle(titleRes);
        } else {
            if (getIntent().hasExtra("textTitle")) {
                setTitle(getIntent().getStringExtra("textTitle"));
            }
        }

        if (currentUrl != null) {
            // Shows an overlay with no label until onPageFinished or onReceivedError dismisses it.
            showProgress(null);
            webView.loadUrl(currentUrl);
        } else if (htmlData != null) {
            htmlData = htmlData.replaceAll("src=\"//", "src=\"https://");

            // Wraps the fragment in a page with a UTF-8 charset, a device-width viewport, white
            // body text and bordered tables.
            String html = "<!DOCTYPE html><html><head> <meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"target-densitydpi=high-dpi\" /> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <link rel=\"stylesheet\" media=\"screen and (-webkit-device-pixel-ratio:1.5)\" href=\"hdpi.css\" /><style> body { color: #fff; } .table-bordered { border-collapse: collapse; } .table-bordered, .table-bordered td, .table-bordered th { border: 1px solid #ddd; } </style></head> <body style=\"margin: 0; padding: 0;\">" + htmlData + "</body></html>";

            // Content with frames is laid out on a wide viewport, zoomed out to fit, and given a
            // WebChromeClient.
            if (htmlData.contains("<iframe")) {
                webView.setInitialScale(1);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.setWebChromeClient(new WebChromeClient());
            }
            // Loaded with a null base and no history URL, so the page has no web origin of its
            // own.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With homeAsUp the icon acts as back, which also steps through web history;
                // otherwise it opens the drawer as in BaseActivity.
                if (homeAsUp) {
                    onBackPressed();
                } else {
                    openDrawer();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public String getCurrentUrl() {
        return currentUrl;
    }
}
