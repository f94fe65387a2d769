/*
 * Displays web content in a WebView, starting from a bundled asset page named by an intent extra
 * or, failing that, from saved state or a default URL held in string resources. The inner Chrome
 * client raises the storage quota and runs the geolocation prompt through Android runtime
 * permissions. The inner WebView client decides for each link whether the WebView loads it or
 * another app opens it, and it tracks the current and last URL. When the main page fails, that
 * client swaps it for about:blank and offers a retry dialog. The activity itself drives the
 * refresh indicator, back-key history navigation, state saving, and pausing and resuming the
 * WebView and cookie syncing.
 */
package com.RalveRex.NewProjectMedia;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

/**
 * HtmlArchive activity.
 */
public class Htmlarchive_1598929823_6c39d7b34a extends AndromoActivity {

    /**
     * Both location permissions are requested together under request code 1, which
     * onRequestPermissionsResult matches to settle a pending geolocation prompt.
     */
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * A single static instance shared by every instance of this activity, consulted only by
     * isParentReachable.
     */
    private static AndromoActivity.ThemeChecker navigationHelper = new AndromoActivity.ThemeChecker();

    WebView webView;

    /**
     * The URL of the last real page started, set in onPageStarted but never to about:blank, so
     * Refresh and Retry still return to the page that failed.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; showRetryDialog checks it so the error dialog is only
     * shown while the activity is in the foreground.
     */
    private boolean resumed;
    private boolean pageLoading = false;
    /**
     * Holds a WebView geolocation prompt while the permission request or rationale dialog is
     * pending; it is cleared once onRequestPermissionsResult answers it.
     */
    private GeolocationPermissions.Callback geolocationCallback = null;
    private String geolocationOrigin = null;
    MenuItem refreshMenuItem;

    /**
     * The value -1 means no theme has been chosen yet; onCreate then fills it from
     * LayoutHelper.getDefaultId.
     */
    int themeId = -1;

    private int lastIndex = -1;

    /**
     * Whether external URLs should be opened in the default browser (If false, opens in internal browser).
     */
    private boolean externalUrlHandling = false;

    /**
     * Whether geolocation is enabled.
     */
    private boolean geolocationEnabled = false;

    /**
     * Whether zoom is supported by the web view.
     */
    private boolean zoomEnabled = true;

    /**
     * Extends the WebView's browser-side callbacks to grant web storage quota and to turn page
     * geolocation requests into Android permission checks.
     */
    final class HtmlArchiveChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimated it needs; for example, an estimate of 5 MB
            // yields a 10 MB quota, leaving headroom before the next quota request.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // While geolocation is disabled, every site is refused at once; otherwise the site is
            // allowed only when both fine and coarse location are already granted.
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Htmlarchive_1598929823_6c39d7b34a.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Htmlarchive_1598929823_6c39d7b34a.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // We have the permissions required for geolocation, inform the website to keep going
                    callback.invoke(origin, true, false);
                } else {
                    // We don't have the permissions required for GPS - ask the user for permissions
                    geolocationCallback = callback;
                    // The callback and origin are kept in fields because the answer arrives later,
                    // either in a dialog listener or in onRequestPermissionsResult.
                    geolocationOrigin = origin;
                    // If the user declined either permission before, an explanation dialog is
                    // shown first; OK leads to the system request, while Cancel or dismissing the
                    // dialog denies the site.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1598929823_6c39d7b34a.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Htmlarchive_1598929823_6c39d7b34a.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Show an explanation as to why we need geo location permissions
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Htmlarchive_1598929823_6c39d7b34a.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Declining here refuses the site without retaining the
                                        // decision, since the last argument to invoke is false, so
                                        // the page may ask again later.
                                        geolocationCallback.invoke(geolocationOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Dismissing the dialog by back or an outside touch is treated
                                // like Cancel, so the WebView callback still gets an answer.
                                geolocationCallback.invoke(geolocationOrigin, false, false);
                            }
                        };
                        (new AlertDialog.Builder(Htmlarchive_1598929823_6c39d7b34a.this)).setMessage(message).setPositiveButton(android.R.string.ok, handler).setNegativeButton(android.R.string.cancel, handler).setOnCancelListener(cancelListener).create().show();
                    } else {
                        // Directly request for required permissions, without explanation
                        ActivityCompat.requestPermissions(Htmlarchive_1598929823_6c39d7b34a.this, locationPermissions, 1);
                    }
                }
            } else {
                // Deny the site access to geolocation
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Web view client which intercepts the URL being loaded, and overrides the navigation as needed
     */
    final class HtmlArchiveWebViewClient extends WebViewClient {

        /**
         * The URL most recently loaded or handed off; the about:blank branch of handleUrlOverride
         * retries it after an error page.
         */
        String lastUrl = "";

        /**
         * This older form, which takes a String, is the overload used on platforms before API 24;
         * the request-based overload below takes over from API 24 on.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Invalid URL
            if (url == null || url.equals("")) {
                // A null or empty URL is swallowed: returning true stops the WebView from loading
                // anything.
                lastUrl = url;
                return true;
            }

            return handleUrlOverride(view, Uri.parse(url));
        }

        /**
         * Both overloads funnel into handleUrlOverride, so the routing rules live in one place.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

        /**
         * Returns false to let the WebView load the URI itself and true when the URI was handed to
         * another app or blocked. The checks run in a fixed order: excluded URIs, then tel, sms or
         * smsto, mailto, geo, market and vnd.youtube schemes, then the external-browser rule, and
         * finally about:blank handling. The first match wins, so a new scheme placed after the
         * externalUrlHandling block would never be reached while that flag is on.
         */
        private boolean handleUrlOverride(final WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // URIs that are not to be loaded within the app
            if (UriUtils.isExcluded(uri)) {
                // BuildFlags.handleUri is given the first chance at an excluded URI; a toast
                // showing UriUtils.toDisplayString of the URI appears only when it returns false.
                if (BuildFlags.handleUri(Htmlarchive_1598929823_6c39d7b34a.this, uri)) {
                    // Handled
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            // Dialed
            if ("tel".equals(scheme)) {
                String number = UriUtils.getPhoneNumber(uri);
                // The number taken from the URI is rebuilt into a new URI before ACTION_DIAL opens
                // the dialer with it.
                Uri telUri = UriRewriter.buildUri(number, 5432);
                startActivityForUrl(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
                return true;
            }

            // SMS links
            if ((!externalUrlHandling) && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // SMS links get this dedicated intent only while externalUrlHandling is off; with
                // it on they fall through to the external-browser branch below.
                uri = UriRewriter.applyFlags(uri, 5432);
                openExternalUri(uri, scheme);
                return true;
            }

            // Email client app
            if ("mailto".equals(scheme)) {
                uri = UriRewriter.applyFlags(uri, 5418);
                startActivityForUrl(Intent.ACTION_VIEW, uri, R.string.no_email_clients_configured);
                return true;
            }

            // Google Maps or other maps app
            if ("geo".equals(scheme)) {
                uri = UriRewriter.applyFlags(uri, 5418);
                startActivityForUrl(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_map_location);
                return true;
            }

            // Market links like market://
            if ("market".equals(scheme)) {
                uri = UriRewriter.applyFlags(uri, 5432);
                startActivityForUrl(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_market_link);
                return true;
            }

            // YouTube app deep links like vnd.youtube://
            if ("vnd.youtube".equals(scheme)) {
                uri = UriRewriter.applyFlags(uri, 5383);
                startActivityForUrl(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_url);
                return true;
            }

            // With external handling on, each remaining URI either stays in the WebView, when
            // UriUtils.shouldLoadInWebView accepts it, or is rewritten by
            // UriRewriter.toExternalUri and opened through BuildFlags.openInBrowser.
            if (externalUrlHandling) {
                Uri externalLinkUri = null;
                try {
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        // Let the WebView load this URL itself
                        lastUrl = url;
                        return false;
                    } else {
                        externalLinkUri = UriRewriter.toExternalUri(uri);
                        url = externalLinkUri.toString();
                    }

                    // Open the URL in the device browser
                    try {
                        // If no app is found, the inner catch shows a toast and the method still
                        // returns true, so the WebView does not load the link itself either.
                        BuildFlags.openInBrowser(view.getContext(), url);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = url;
                    return true;
                } catch (Exception e) {
                    // The outer catch covers any other failure in this block. The toast names the
                    // formatted original URI when the WebView should have loaded it, the rewritten
                    // URI when one was built, and the original URI otherwise. Every path ends by
                    // returning true.
                    if (UriUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatUrl(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (externalLinkUri != null) {
                        // Report the rewritten URL that could not be opened
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalLinkUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        return true;
                    } else {
                        // Report the original URL that could not be opened
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                }
            }

            // The WebView's own asset base URL is always loaded as is.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // A blank page is loaded after a failed or external load; retry the last URL,
                // handing it to an external app again if its scheme is handled externally
                Uri lastUri = Uri.parse(lastUrl);
                // The scheme list mirrors the external cases handled above plus the andromo
                // scheme, so a link that was handed off is handed off again instead of being
                // loaded in the WebView.
                String lastUrlScheme = lastUri != null ? lastUri.getScheme() : null;
                boolean isExternalHandling = "andromo".equals(lastUrlScheme) || "tel".equals(lastUrlScheme) || "mailto".equals(lastUrlScheme)
                        || "geo".equals(lastUrlScheme) || "market".equals(lastUrlScheme) || "vnd.youtube".equals(lastUrlScheme)
                        || "sms".equals(lastUrlScheme) || "smsto".equals(lastUrlScheme);
                if (isExternalHandling) {
                    // This recursive call re-routes the last URI through the same rules; it
                    // returns to the blank-page branch only if lastUrl is itself about:blank.
                    handleUrlOverride(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                // True stops the blank page itself from being loaded through this navigation.
                return true;
            }

            lastUrl = url;
            return false;
        }

        /**
         * Records the URI as lastUrl before starting the activity, so a later about:blank retry
         * targets it even if no app could open it. A toastMessageId of 0 suppresses the message.
         * The callers in this file ignore the boolean result.
         */
        private boolean startActivityForUrl(String action, Uri uri, int toastMessageId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                // No app can handle the link, let's notify the user about that
                if (toastMessageId != 0) {
                    // Failure to start an activity is reported as a short toast; the exception is
                    // otherwise swallowed.
                    Toast.makeText(getApplicationContext(), toastMessageId, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        private boolean openExternalUri(Uri uri, String scheme) {
            // Like startActivityForUrl, but the intent comes from BuildFlags.createSmsIntent, and
            // failure always shows the generic no-app message.
            lastUrl = uri.toString();
            try {
                Intent intent = BuildFlags.createSmsIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                // No app can handle the link, let's notify the user about that
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            // This is the pre-API 23 error callback; on newer platforms the request-based overload
            // below is called instead.
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            String failingUrl = request.getUrl().toString();
            showRetryDialog(view, failingUrl);
        }

        private void showRetryDialog(final WebView view, String failingUrl) {
            // Only failures of the page currently being shown are handled; for example, a failing
            // image on the page has a different URL from currentUrl and is ignored.
            if (currentUrl == null || !currentUrl.equals(failingUrl)) {
                return;
            }
            // Replaces the WebView's built-in error page with a blank page. onPageStarted leaves
            // currentUrl unchanged for about:blank, so Retry still knows the failed address.
            view.loadUrl("about:blank");
            // When display dialog to user
            if (resumed && !isFinishing()) {
                // While paused or finishing, no dialog appears; the user is left on the blank page
                // and can use Refresh from the menu.
                AlertDialog.Builder builder = new AlertDialog.Builder(Htmlarchive_1598929823_6c39d7b34a.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (currentUrl != null) {
                                    // This reloads the failed page by address, not through
                                    // reload(), because reload() would only reload the blank page.
                                    view.loadUrl(currentUrl);
                                }
                            }
                        });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The crashed renderer leaves the WebView unusable, so it is destroyed and the field
            // nulled; the null checks in onKeyDown, onOptionsItemSelected, onSaveInstanceState and
            // invokeWebViewMethod exist for this case.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }

            // Returning true tells the platform the crash was handled, so the app process is not
            // killed along with the renderer.
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading flag that onCreateOptionsMenu reads, then collapses the refresh
            // action view that onPageStarted expanded.
            pageLoading = false;
            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            }
            // Cookies set while loading are persisted once each page finishes.
            CookieSyncManager.getInstance().sync();
            // Drop the history leading to the blank page
            if (url.equals("about:blank")) {
                // Clearing history on the blank page means the back key, through canGoBack in
                // onKeyDown, cannot step back into the page that failed.
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The blank page shown after an error must not overwrite currentUrl, or Retry and
            // Refresh would reload the blank page.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            // If the options menu does not exist yet, refreshMenuItem is null; onCreateOptionsMenu
            // then reads pageLoading to start the indicator late.
            pageLoading = true;
            startRefreshIndicator();
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Htmlarchive_1598929823_6c39d7b34a_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected boolean isParentReachable() {
        // Whether the parent screen can be reached is decided by the shared ThemeChecker for this
        // activity with the "material" key.
        return navigationHelper.check(this, "material");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An already assigned theme id is kept; only the -1 sentinel is replaced with the default.
        if (themeId == -1) {
            themeId = LayoutHelper.getDefaultId(this);
        }

        // Set screen title
        setToolbarTitle(R.string.Htmlarchive_1598929823_6c39d7b34a_activity_title);

        // Set up cookie syncing
        CookieSyncManager.createInstance(this);

        //  Resolve the web view
        webView = (WebView) findViewById(R.id.webView1);

        // Set up web view settings
        webView.setWebChromeClient(new HtmlArchiveChromeClient());
        // The geolocation setting is enabled only under the same flag that the Chrome client
        // checks before prompting.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new HtmlArchiveWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name under the app's private data directory.
        String databasePath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies can only be set from API 21 on, so they are
        // guarded by the platform version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // All of the zoom-related settings follow the one flag; the on-screen zoom buttons stay
        // hidden, so only pinch zoom is offered.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is offered to any app that can view its URL and MIME type; if none can, the
        // URL is passed to BuildFlags.openInBrowser instead.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    BuildFlags.openInBrowser(webView.getContext(), url);
                }
            }
        });

        // Stays empty when there is no intent; the extra itself may be null, and the check below
        // covers both cases.
        String pageName = "";

        // Get the passed in page name
        Intent intent = getIntent();
        if (intent != null) {
            pageName = intent.getStringExtra("com.RalveRex.NewProjectMedia.NAVIGATION_PAGE");
        }
        if (pageName == null || pageName.equals("") || !isArchivePage(pageName)) {

            // Restore the saved state, or load the default content

            if (savedInstanceState != null) {
                // State saved in onSaveInstanceState is restored only on this fallback path; a
                // valid page name always reloads that page fresh.
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Htmlarchive_1598929823_6c39d7b34a_webview_content));
            }
        } else {

            // Prepare the webview content for an internal navigation page
            String webviewContent = "file:///android_asset/Htmlarchive_1598929823_6c39d7b34a" + pageName;

            // Loads an internal page, as specified in the Intent
            webView.loadUrl(webviewContent);
        }
        //////////////////////////////////////////////////////////////////////
        // BEGIN BANNER AD CODE
        //////////////////////////////////////////////////////////////////////
        AdLoader.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));

        //////////////////////////////////////////////////////////////////////
        // END BANNER AD CODE
        //////////////////////////////////////////////////////////////////////
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshMenuItem = menu.findItem(R.id.refresh);
        // Covers the case where onPageStarted ran before the menu existed and so could not show
        // the indicator.
        if (pageLoading) {
            startRefreshIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        // The banner ad is loaded again into the same layout when the base activity signals a
        // delayed ad load.
        super.onDelayedAdLoad();
        //////////////////////////////////////////////////////////////////////
        // BEGIN BANNER AD CODE
        //////////////////////////////////////////////////////////////////////
        AdLoader.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));

        //////////////////////////////////////////////////////////////////////
        // END BANNER AD CODE
        //////////////////////////////////////////////////////////////////////

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history and only leaves the activity when there is no
        // earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.refresh: {
                // Reload the web view
                if (webView != null) {
                    // Loading currentUrl rather than calling reload() returns to the real page
                    // after an error left the WebView on about:blank; reload() is used only before
                    // any page has started.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView's public onPause and onResume are called by reflection, so on platforms
        // without them nothing happens.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // From here on, showRetryDialog skips its dialog until onResume sets the flag again.
        resumed = false;
    }

    protected final void startRefreshIndicator() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 belongs to the geolocation prompt; other codes, or a result with no
        // prompt pending, go to the superclass.
        if (requestCode == 1 && geolocationCallback != null && geolocationOrigin != null) {
            // Check that every permission was granted
            boolean allGranted = grantResults.length > 0;
            // Any single denial refuses the site; an empty result, as when the request is
            // interrupted, also counts as a denial because allGranted starts false for length 0.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            geolocationCallback.invoke(geolocationOrigin, allGranted, false);
            // Clearing the pending pair ensures that a later result with code 1 cannot answer the
            // same prompt twice.
            geolocationCallback = null;
            geolocationOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the web view states
        if (webView != null) {
            // Saves the WebView's history and state, which onCreate restores only when no valid
            // page name is passed.
            webView.saveState(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Rejects page names that could climb out of the asset folder. The name is percent-decoded
     * first, so for example "/a/%2e%2e/b" becomes "/a/../b" and is rejected. Splitting on slash,
     * backslash, question mark and hash, then trimming each segment, also catches " .. ". A name
     * such as "a..b" is accepted, because ".." must be a whole segment.
     */
    private static boolean isArchivePage(String pageName) {
        String decoded = Uri.decode(pageName);
        for (String segment : decoded.split("[/\\\\?#]")) {
            if (segment.trim().equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it; a missing method or a
     * failed call is silently ignored.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }
}
