/*
 * Shows a web page in a WebView inside the sliding-menu activity, and turns links to office
 * documents and PDFs into DownloadManager downloads that open in an outside viewer when they
 * finish. onCreate reads the URL and title extras, configures the WebView and an action bar
 * spinner, and then does one of four things: logs in through a posted form, injects a stored
 * cookie, downloads the document directly, or just loads the URL. Download completion is observed
 * by one broadcast receiver per download, kept in a shared list so onDestroy can unregister those
 * still pending. The back and forward menu items mirror the WebView history and are refreshed
 * whenever a page starts or finishes.
 */
package com.aldadex.general.webBrowser;

import com.aldadex.general.constant.Constant;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.movement.MovementCredentialsFragment;
import com.aldadex.general.permissions.PermissionCallback;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import cz.msebera.android.httpclient.util.EncodingUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WebBrowser extends SlidingMenuActivity {

    public static final String TAG = "WebBrowser";

    public static final String URL = "url", TITLE = "title";

    protected WebView mWebView = null;
    /**
     * Assigned in onCreate to an anonymous subclass that replaces the base link handling, so the
     * base class's shouldOverrideUrlLoading is not the one in effect.
     */
    protected WebViewController mWebViewController = null;
    protected WebChromeClient mWebChromeClient = null;

    /**
     * Assigned in onCreateOptionsMenu and null until the menu is first built; updateButtons
     * dereferences both.
     */
    protected MenuItem back, forward;

    protected Global appState;

    /**
     * Receivers for downloads still in progress; each one removes itself when its download
     * completes, and onDestroy unregisters whatever remains.
     */
    private final List<BroadcastReceiver> mDownloadReceivers = new ArrayList<>();

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before super.onCreate and setContentView add content,
        // otherwise the framework rejects the request.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_viewer);

        appState = (Global) getApplicationContext();

        mWebView = (WebView) this.findViewById(R.id.web_viewer_web_view);

        mWebChromeClient = new WebChromeClient();

        mWebViewController = new WebViewController() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                LogHelper.debug(getLocalClassName(), "shouldOverrideUrlLoading, url: " + url);

                // Returning true claims the navigation so the WebView does not render the document
                // link itself; returning false for every other link lets the WebView load it
                // normally.
                boolean returnBoolean = false;

                // The host test matches the base URL's host as a substring anywhere in the link,
                // so a link on that host carrying ?pdf=1 or ?xls=1 is downloaded even without a
                // file extension.
                if (
                        url.contains("ViewItem.aspx")
                                || url.endsWith(".doc")
                                || url.endsWith(".docx")
                                || url.endsWith(".pdf")
                                || url.endsWith(".xls")
                                || url.endsWith(".xlsx")
                                || url.endsWith(".ppt")
                                || url.endsWith(".pptx")
                                || (url.contains(Uri.parse(Constant.baseUrlMedinet).getHost()) && (url.contains("?pdf=1") || url.contains("?xls=1")))
                                || (url.contains("alfresco.vgregion.se") && url.contains(".pdf"))
                ) {

                    LogHelper.debug(getLocalClassName(), "shouldOverrideUrlLoading - hasPermission: " + hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));

                    // Writing to shared storage needs this permission; when it is missing the
                    // download starts only from the grant callback, and a denial leaves the
                    // current page as it is.
                    if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPerms(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, new PermissionCallback() {
                            @Override
                            public void permissionGranted() {
                                downloadFile(url);
                            }

                            @Override
                            public void permissionNotGranted() {

                            }
                        });
                    } else {
                        downloadFile(url);
                    }

                    // The navigation is consumed even while the permission prompt is still open,
                    // so the current page stays on screen.
                    returnBoolean = true;
                }

                return returnBoolean;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only failures of the main document hide the WebView and show a toast; failed
                // images, scripts or frames go to the base class without changing the UI.
                if (request.isForMainFrame()) {
                    mWebView.setVisibility(View.GONE);
                    Toast.makeText(WebBrowser.this, R.string.could_not_load_page, Toast.LENGTH_SHORT).show();
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                LogHelper.debug(getLocalClassName(), "onReceivedLoginRequest, realm: " + realm + ", account: " + account + ", args: " + args);
                super.onReceivedLoginRequest(view, realm, account, args);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                LogHelper.debug(getLocalClassName(), "onReceivedHttpAuthRequest, host: " + host + ", realm: " + realm);
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        };

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        // autofit width to content
        mWebView.getSettings().setUseWideViewPort(true);
        // Together with the wide viewport, this opens pages zoomed out so the full page width fits
        // the screen.
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.setWebChromeClient(mWebChromeClient);

        mWebView.setWebViewClient(mWebViewController);

        // The spinner becomes the action bar's custom view; onPageStarted, onPageFinished and
        // downloadFile toggle it through getCustomView, so it must be installed before any load
        // starts.
        ProgressBar progress = new ProgressBar(this);
        progress.setVisibility(View.GONE);
        progress.setIndeterminate(true);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(progress);

        Bundle bundle = getIntent().getExtras();

        String url = "", title = "";

        // Missing extras keep the empty defaults; the title is still passed to setActionBarTitle
        // as an empty string.
        if (bundle != null && bundle.containsKey(URL)) url = bundle.getString(URL);

        if (bundle != null && bundle.containsKey(TITLE)) title = bundle.getString(TITLE);

        // add back arrow to toolbar
        final ActionBar toolbar = getSupportActionBar();
        toolbar.setDisplayHomeAsUpEnabled(true);

        ActionBarHelper.setup(toolbar, this);
        setActionBarTitle(title);

        if (!url.startsWith("http") && !url.startsWith("file:")) url = "http://" + url;

        // For one specific project, addresses containing /movementplus go through a form login
        // with the stored credentials instead of a plain load.
        if (appState.getProjectName().equals("project_155_2015_06_08") && url.contains("/movementplus")) {

            // The login is tried at once with whatever credentials are stored; the callback below
            // only steps in if the fetched credentials are incomplete.
            loadCenturiUrl(url);

            final String finalUrl = url;

            // Receives the username at index 0 and the password at index 1. If either one is
            // empty, the credentials dialog is shown and the login is retried once the dialog
            // reports that credentials were written.
            Callback callback = new Callback() {
                @Override
                public void onUpdate(String movementCredentials[]) {
                    LogHelper.debug(TAG, "onUpdate(), user: " + movementCredentials[0] + ", pass set: " + (movementCredentials[1].length() > 0));

                    if (movementCredentials[0].length() == 0 || movementCredentials[1].length() == 0) {
                        LogHelper.debug(TAG, "onUpdate(), showDialog()");

                        Callback callback = new Callback() {
                            @Override
                            public void onUpdate(boolean updated) {
                                loadCenturiUrl(finalUrl);
                            }

                            @Override
                            public void onUpdate(String s) {
                            }

                            @Override
                            public void onUpdate(String[] string) {
                            }
                        };

                        ConferenceHomeActivity.showMovementCredentials(appState, WebBrowser.this).setCenturiCredentialsWrittenListener(callback);
                    }
                }

                @Override
                public void onUpdate(String string) {
                }

                @Override
                public void onUpdate(boolean updated) {
                }
            };

            // The result arrives through onUpdate(String[]); the other two overloads are left
            // empty because this lookup does not use them.
            MovementCredentialsFragment.getCenturiCredentials(appState, callback);

        } else if (appState.getProjectName().equals("project_155_2015_06_08") && url.contains(Uri.parse(Constant.baseUrlMedinet).getHost())) {
            LogHelper.debug(getLocalClassName(), "webBrowser, medinet, cookie set: " + (appState.getMedinetCookie() != null));

            // Loads at once with the cookie appState holds now. After the credentials are fetched
            // it loads again: straight away when both fields are filled, otherwise after the
            // dialog reports a fetched cookie.
            loadMedinetUrl(url);

            final String finalUrl = url;

            Callback callback = new Callback() {
                @Override
                public void onUpdate(String movementCredentials[]) {
                    LogHelper.debug(TAG, "onUpdate(), user: " + movementCredentials[0] + ", pass set: " + (movementCredentials[1].length() > 0));

                    if (movementCredentials[0].length() == 0 || movementCredentials[1].length() == 0) {
                        LogHelper.debug(TAG, "onUpdate(), showDialog()");

                        Callback callback = new Callback() {
                            @Override
                            public void onUpdate(boolean updated) {
                                loadMedinetUrl(finalUrl);
                            }

                            @Override
                            public void onUpdate(String s) {
                            }

                            @Override
                            public void onUpdate(String[] string) {
                            }
                        };

                        ConferenceHomeActivity.showMovementCredentials(appState, WebBrowser.this).setMedinetCookieFetchedListener(callback);
                    } else {
                        loadMedinetUrl(finalUrl);
                    }
                }

                @Override
                public void onUpdate(String string) {
                }

                @Override
                public void onUpdate(boolean updated) {
                }
            };

            // The same callback contract as the login branch, but a complete credential pair also
            // reloads the page.
            MovementCredentialsFragment.getMedinetCredentials(appState, callback);

        } else if (url != null &&
                (
                        url.endsWith(".doc")
                                || url.endsWith(".docx")
                                || url.endsWith(".pdf")
                                || url.endsWith(".xls")
                                || url.endsWith(".xlsx")
                                || url.endsWith(".ppt")
                                || url.endsWith(".pptx")
                )
                ) {
            // Direct document links, matched by extension only, are downloaded instead of shown,
            // so the WebView stays empty in this case.
            LogHelper.debug(getLocalClassName(), "shouldOverrideUrlLoading - hasPermission: " + hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));

            if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String finalUrl = url;
                requestPerms(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, new PermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        downloadFile(finalUrl);
                    }

                    @Override
                    public void permissionNotGranted() {

                    }
                });
            } else {
                downloadFile(url);
            }


        } else {
            // Any other address is loaded as a normal page.
            mWebView.loadUrl(url);
        }
    }

    /**
     * Enqueues the URL with DownloadManager into the public Downloads folder and, on completion,
     * opens the file with an app that handles its MIME type. The spinner shown here is hidden by
     * the completion receiver or by the early return below.
     */
    private void downloadFile(final String url) {
        LogHelper.debug(getLocalClassName(), "downloadFile, url: " + url);

        getSupportActionBar().getCustomView().setVisibility(View.VISIBLE);

        // Initiate DownloadManager
        final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // Make sure the folder exists.
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The result of mkdirs is not checked, so a folder that already exists is not treated as
        // an error.
        directory.mkdirs();

        Uri source = Uri.parse(url);

        LogHelper.debug(getLocalClassName(), "downloadFile, source: " + source);

        // Work out the file name and extension from the query parameters.

        String regNo = source.getQueryParameter("RegNo");
        String docType = source.getQueryParameter("doctype");
        String pdf = source.getQueryParameter("pdf");
        String xls = source.getQueryParameter("xls");

        // The extension comes from query parameters first: doctype=1 gives .docx, doctype=4 or
        // pdf=1 gives .pdf, and xls=1 gives .xls. Anything else leaves it empty, so the URL's own
        // extension is used instead.
        String ending = ".pdf";

        if (docType != null && docType.equals("1")) {
            ending = ".docx";
        } else if ((docType != null && docType.equals("4")) || (pdf != null && pdf.equals("1"))) {
            ending = ".pdf";
        } else if (xls != null && xls.equals("1")) {
            ending = ".xls";
        } else {
            ending = "";
        }

        // Example: a link with RegNo=123&doctype=1 yields 123.docx. Without RegNo, regNo is null
        // here and this name is replaced below.
        String name = regNo + ending;

        if (ending.length() == 0) {
            // Takes the text after the last dot, without the dot: a link ending in
            // files/report.pptx gives pptx. A URL with no dot gives lastIndexOf -1, so the whole
            // URL becomes the extension.
            ending = url.substring(url.lastIndexOf(".") + 1);
        }

        if (regNo == null || regNo.length() == 0) {// no RegNo parameter, fall back to the last path segment
            // The fallback name is everything after the last slash, query string included; regNo
            // is overwritten only so the log line below shows a value.
            name = url.substring(url.lastIndexOf("/") + 1);//this doesn't give nice names, but it will at least give some name
            regNo = name;
        }

        // The dot is stripped because MimeTypeMap expects a bare extension such as docx. An
        // unknown extension gives null, which leaves the viewer Intent without a type.
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ending.replace(".", ""));

        LogHelper.debug(getLocalClassName(), "downloadFile, name: " + regNo + ", ending: " + ending);

        Request request = new Request(source);

        // The WebView's cookies for this URL are copied into the request, so the download runs in
        // the same session as the page that linked it.
        String cookies = CookieManager.getInstance().getCookie(url);
        LogHelper.debug(getLocalClassName(), "downloadFile, cookie set: " + (cookies != null));

        request.addRequestHeader("Cookie", cookies);

        // The name is taken from the URL and may contain path parts such as ../, so the resolved
        // file is checked before it is used.
        File destinationFile = new File(directory, name);

        // Aborts with a failure toast, and hides the spinner, when the canonical destination is
        // not strictly inside the Downloads folder.
        if (!isInsideDirectory(directory, destinationFile)) {
            LogHelper.debug(getLocalClassName(), "downloadFile, destination outside download folder: " + destinationFile);
            getSupportActionBar().getCustomView().setVisibility(View.GONE);
            Toast.makeText(this, "Det gick inte att hämta dokumentet", Toast.LENGTH_SHORT).show();
            return;
        }

        request.setDestinationUri(Uri.fromFile(destinationFile));

        LogHelper.debug(getLocalClassName(), "downloadFile, downloadFile, destinationFile: " + destinationFile);

        // Create a receiver for the DownloadManager, so we now when the asset has been download.
        final long[] enqueuedId = {-1};
        // enqueuedId is a one-element array so this anonymous receiver can read an id that is
        // assigned only after registration.
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {

                LogHelper.debug(getLocalClassName(), "onComplete, mimeType: " + mimeType);

                getSupportActionBar().getCustomView().setVisibility(View.GONE);

                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // DOWNLOAD_COMPLETE is broadcast for every download in the system, so events for
                // other ids return early and the receiver stays registered for its own download.
                if (downloadId != enqueuedId[0]) return;

                Log.i(TAG, "downloadFile, Download completed");
                Query query = new Query();
                query.setFilterById(downloadId);
                // A query by id returns at most one row; when there is none, for example because
                // the download was removed, the code goes straight to cleanup.
                Cursor c = manager.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

                    int status = c.getInt(columnIndex);
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL: {

                            // Retrieve the file.
                            String mUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                            // COLUMN_LOCAL_URI holds a file URI string, and its path gives the
                            // downloaded File that Helper turns into the URI handed to the viewer.
                            final File mFile = new File(Uri.parse(mUri).getPath());
                            Log.i(TAG, "downloadFile, Download completed, mFile: " + mFile + ", mimeType: " + mimeType);
                            if (mFile.exists())
                                Log.i(TAG, "downloadFile, Download completed, mFile.exists(): " + mFile.exists());

                            Intent intentNew = new Intent(Intent.ACTION_VIEW);

                            Uri uri = Helper.getUriFromFile(mFile);
                            Log.i(TAG, "downloadFile, Download completed, URI: " + uri);

                            intentNew.setDataAndType(uri, mimeType);

                            // From API 24, a viewer opened through an Intent needs an explicit
                            // read grant for the URI passed to it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intentNew.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            // If no installed app handles the type, a dialog offers the store page
                            // for a package name that Helper derives from the file path. The
                            // market scheme is tried first, then the web store page.
                            try {
                                // Go viewer.
                                startActivity(intentNew);
                            } catch (android.content.ActivityNotFoundException e) {

                                AlertDialog.Builder adb = new AlertDialog.Builder(WebBrowser.this);
                                final String appPackageName = Helper.getPackageNameFromFilename(mFile.getAbsolutePath());
                                adb.setTitle("Ingen läsare för dokumentet");
                                adb.setMessage("Du har ingen läsare installerad. Klicka OK for att gå till Google Play och ladda ner en gratisläsare.");
                                adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                    }
                                });
                                adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                adb.create().show();
                            }

                            break;
                        }
                        // A failed download shows the same generic failure toast used for other
                        // errors.
                        case DownloadManager.STATUS_FAILED: {
                            int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                            Toast.makeText(ctx, "Det gick inte att hämta dokumentet", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case DownloadManager.ERROR_TOO_MANY_REDIRECTS: {
                            String reason = c.getString(c.getColumnIndex(DownloadManager.COLUMN_REASON));

                            Toast.makeText(ctx, "Det gick inte att hämta dokumentet", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                }

                // The cursor is closed whether or not a row was found.
                c.close();

                // Removing this receiver from the list before unregistering it keeps onDestroy
                // from unregistering it a second time.
                mDownloadReceivers.remove(this);
                unregisterReceiver(this);
            }
        };

        // The receiver is registered before enqueue, so even a very fast completion cannot be
        // broadcast before the receiver exists.
        registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        mDownloadReceivers.add(onComplete);

        // Add item to the queue.
        enqueuedId[0] = manager.enqueue(request);
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links, and requires a separator
     * after the base so a sibling such as Downloads2 is not accepted. Example: the name ../x.pdf
     * resolves beside Downloads and fails. An empty name resolves to the folder itself, which
     * lacks the trailing separator, and also fails. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Logs in by POSTing a form to the CookieAuth.dll logon path under Constant.baseUrlCenturi.
     * The form carries the stored username and password, URL-encoded, plus the target path. The
     * url must contain /movementplus, because indexOf returning -1 would make substring throw;
     * onCreate checks this before calling.
     */
    private void loadCenturiUrl(String url) {
        String user[] = appState.getCenturiUsernameAndPassowrd();

        String curl = url.substring(url.indexOf("/movementplus"));

        // Slashes in the target path are replaced by a fixed token, and unlike the credentials the
        // path is not URL-encoded.
        curl = curl.replace("/", "Z2F");

        final String data = "username=" + Uri.encode(user[0]) + "&password=" + Uri.encode(user[1]) + "&curl=" + curl + "&flags=0&forcedownlevel=0&formdir=6&trusted=4";

        // WebView methods must run on the UI thread, and this method is called from credential
        // callbacks as well as from onCreate.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mWebView.postUrl(Constant.baseUrlCenturi + "CookieAuth.dll?Logon", EncodingUtils.getBytes(data, "BASE64"));
            }
        });
    }

    /**
     * Replaces the WebView's session cookies with the cookie stored in appState for the base URL,
     * then loads the page so the request carries that cookie.
     */
    private void loadMedinetUrl(final String url) {


        // createInstance must run before CookieSyncManager.getInstance is used for sync below.
        CookieSyncManager.createInstance(mWebView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);
        // Session cookies are cleared before the stored one is set, so a session cookie left from
        // an earlier login is not sent along.
        cookieManager.removeSessionCookie();

        cookieManager.setCookie(Constant.baseUrlMedinet, appState.getMedinetCookie());

        CookieSyncManager.getInstance().sync();

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web_browser, menu);

        back = menu.findItem(R.id.action_back);
        forward = menu.findItem(R.id.action_forward);

        // Sets the initial visibility. invalidateOptionsMenu in the controller rebuilds the menu
        // on every page start and finish, which calls this again.
        updateButtons();

        ActionBarHelper.setImageFilter(menu, this);

        return super.onCreateOptionsMenu(menu);
    }

    protected void updateButtons() {
        if (mWebView.canGoBack())
            back.setVisible(true);
        else
            back.setVisible(false);

        if (mWebView.canGoForward())
            forward.setVisible(true);
        else
            forward.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the activity and returns to whatever started it, rather than going back in
        // the WebView history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_back) {
            if (mWebView.canGoBack())
                mWebView.goBack();

            // Visibility is refreshed right away; the page events that the navigation fires
            // refresh it again afterwards.
            updateButtons();

            return true;
        } else if (item.getItemId() == R.id.action_forward) {
            if (mWebView.canGoForward())
                mWebView.goForward();

            updateButtons();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        ((Global) getApplicationContext()).setLatestPause(System.currentTimeMillis());

        if (mWebView != null) mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Global appState = (Global) getApplicationContext();

        // Milliseconds since the app last paused. For example, with a splash time of 60000 and a
        // pause 90000 ms ago, the branch below runs.
        long latestPause = System.currentTimeMillis() - appState.getLatestPause();

        if (latestPause > appState.getSplashTime()) {

            // Projects that use a splash screen show it again; the others only start the
            // background thread.
            if (appState.getSL(appState.getProjectName()).isUseSplash()) {
                Intent splash = new Intent(this, SplashScreen.class);
                splash.putExtra("", "");
                startActivity(splash);
            } else {
                BackgroundThread bt = new BackgroundThread(getBaseContext(), appState);
                bt.start();
            }
        }

        if (mWebView != null) mWebView.onResume();
    }

    @Override
    public void onDestroy() {
        // Only receivers whose downloads have not completed are still in the list, because each
        // one removes itself on completion; unregistering them keeps them from outliving the
        // activity.
        for (BroadcastReceiver receiver : mDownloadReceivers) {
            unregisterReceiver(receiver);
        }
        mDownloadReceivers.clear();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogHelper.debug(TAG, "onActivityResult: " + requestCode);
    }

    /**
     * Base client: loads every link in the same WebView and, on each page start and finish,
     * toggles the action bar spinner and rebuilds the menu. The instance created in onCreate
     * replaces its link handling.
     */
    private class WebViewController extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogHelper.debug(TAG, "shouldOverrideUrlLoading(): " + url);
            mWebView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogHelper.debug(TAG, "onPageStarted(): " + url);

            // Shows the spinner installed as the custom view in onCreate; getCustomView would be
            // null if that setup had not run.
            getSupportActionBar().getCustomView().setVisibility(View.VISIBLE);

            // Rebuilding the options menu makes onCreateOptionsMenu re-evaluate the back and
            // forward items.
            invalidateOptionsMenu();

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogHelper.debug(TAG, "onPageFinished(): " + url);
            // Logs only whether cookies exist for the page, not their values.
            LogHelper.debug("onPageFinished", "Cookies set: " + (CookieManager.getInstance().getCookie(url) != null));

            getSupportActionBar().getCustomView().setVisibility(View.GONE);

            invalidateOptionsMenu();

            super.onPageFinished(view, url);
        }
    }
}
