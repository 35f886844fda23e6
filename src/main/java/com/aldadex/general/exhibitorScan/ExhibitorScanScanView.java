/*
 * Activity that shows the logged-in exhibitor's scanned persons and lets the user add scans by QR
 * code. The scanner is either a camera capture screen or the ZXing intent scanner, and tapping an
 * entry opens an edit screen for it. onCreate loads the list stored under filename, sorts it with
 * comp, wires the header and adapter, and starts a server fetch whose boolean callback reloads the
 * list. reloadScans re-reads that stored list into the adapter; it runs on resume, after a scan
 * result and when the fetch reports a boolean. shouldShowSplash is cleared before a scanner
 * starts, so returning from it skips the inactivity check in onResume.
 */
package com.aldadex.general.exhibitorScan;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.AuthorTableAdapter;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorScan.ServerHelper.ExhibitorScanServerHelper;
import com.aldadex.general.exhibitorScan.barcodeScanner.BarcodeCaptureActivity;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.DrawableHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.etsy.android.grid.StaggeredGridView;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExhibitorScanScanView extends SlidingMenuActivity {
    protected StaggeredGridView gridView;
    private final String TAG = "ESScanView";
    private AsyncHttpClient mClient = new AsyncHttpClient(false, 80, 443);
    protected int mColumns;
    private Global appState;
    public static final String LIST_TYPE = "listType";
    /**
     * List currently bound to the adapter; reloadScans replaces it, and cellOnClick indexes into
     * it, so both must see the same sorted order.
     */
    private ArrayList<NameObject> mScans;
    /**
     * Storage key for the scan list, shared by the initial load, reloadScans and logOut so all
     * three touch the same stored list.
     */
    private String filename = "exhibitor_scans";
    private AuthorTableAdapter mAdapter;

    private String mCurrentPhotoPath;
    private MaterialDialog mDialog;
    private Comparator<NameObject> comp;
    /**
     * Overwritten in onCreate from the settings flag, so the initializer only matters before that
     * point.
     */
    private boolean useGoogleBarcodeScanner = true;
    /**
     * Request code matched in onActivityResult to tell a capture-screen result from a ZXing one.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * True by default; the header click sets it false so the onResume that follows a scanner
     * returning skips the splash or background-refresh step, and onResume then sets it back.
     */
    private boolean shouldShowSplash;

    /**
     * Constants
     *
     */
    public static final String FROM_LOGIN_VIEW = "FROM_LOGIN_VIEW";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_photos);

        Helper.setBackgroundColorToView(findViewById(R.id.main_background));

        shouldShowSplash = true;

        Bundle receiveBundle = getIntent().getExtras();

        appState = (Global) getApplicationContext();
        SettingsList sl = appState.getSL();

        // Restores the photo path saved under "image" when the activity is recreated.
        if (icicle != null && icicle.containsKey("image")) {
            mCurrentPhotoPath = icicle.getString("image");
        }

        useGoogleBarcodeScanner = !sl.isUseZxingScanner();

        mColumns = getResources().getInteger(R.integer.cols_portrait);
        ActionBar actionBar = getSupportActionBar();
        getIntent().setAction(Intent.ACTION_VIEW);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(actionBar, this);
        setActionBarTitle("");


        gridView = (StaggeredGridView) findViewById(R.id.photos_list_grid_view);
        // Orders dated scans before undated ones; two dated scans compare by their dates,
        // ascending. Only when both lack a date does it fall back to a case-insensitive name
        // compare. Example: a dated entry against an undated one returns -1, so the dated one
        // sorts first.
        comp = new Comparator<NameObject>() {
            @Override
            public int compare(NameObject lhs, NameObject rhs) {
                if (lhs.getScanDate() != null && rhs.getScanDate() != null) {
                    return lhs.getScanDate().compareTo(rhs.getScanDate());
                } else if (lhs.getScanDate() != null) {
                    return -1;
                } else if(rhs.getScanDate() != null) {
                    return 1;
                }

                return lhs.getFirstLastName().compareToIgnoreCase(rhs.getFirstLastName());
            }

        };
        // Initial load; reloadScans repeats this same load-and-sort sequence later.
        mScans = appState.getAttenderFavoritesList(filename);
        Collections.sort(mScans, comp);
        gridView.addHeaderView(getHeaderView());
        // Grid is forced to one column in both orientations, regardless of mColumns.
        gridView.setColumnCountPortrait(1);
        gridView.setColumnCountLandscape(1);

        mAdapter = new AuthorTableAdapter(this, R.layout.attender_cell,
                R.id.attender_cell_institution, mScans,
                AuthorSort.SCAN_TIME, ListType.EXHIBITOR_SCANS, filename, 1, true);
        gridView.setAdapter(mAdapter);
        LogHelper.debug(TAG, "onCreate, receiveBundle: " + receiveBundle);
        if(receiveBundle != null) {
            LogHelper.debug(TAG, "onCreate, receiveBundle.FROM_LOGIN_VIEW: " + receiveBundle.getBoolean(FROM_LOGIN_VIEW, false));
        }
        LogHelper.debug(TAG, "onCreate: showDialog()");
        // Non-cancelable dialog with an indeterminate spinner; it is shown only when arriving from
        // login, and every callback variant dismisses it.
        mDialog = new MaterialDialog.Builder(this)
                .title(R.string.es_fetching)
                .content(R.string.es_fetching_info)
                .progress(true, 0)
                .cancelable(false)
                .build();

        // Only the boolean variant reloads the list; the string variants just dismiss the dialog.
        Callback callback = new Callback() {
            @Override
            public void onUpdate(String update) {
                LogHelper.debug(TAG, "onUpdate: " + update);
                mDialog.dismiss();
            }

            @Override
            public void onUpdate(String[] update) {
                LogHelper.debug(TAG, "onUpdate: " + update);
                mDialog.dismiss();
            }

            @Override
            public void onUpdate(boolean update) {
                LogHelper.debug(TAG, "onUpdate: " + update);
                reloadScans();
                mDialog.dismiss();
            }
        };
        // Fetch starts on every onCreate, not only after login; only the dialog display depends on
        // the login extra.
        ExhibitorScanServerHelper.getInstance().getScannedPersonsFromServer(callback);

        if(receiveBundle != null && receiveBundle.getBoolean(FROM_LOGIN_VIEW, false)) {
            mDialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause time stored here is what onResume compares against the splash interval.
        appState.setBadgeListener(null);
        appState.setLatestPause(System.currentTimeMillis());

    }

    @Override
    public void onResume() {
        super.onResume();
        reloadScans();

        // Runs only when the app has been paused longer than the splash time. Example: with a
        // splash time of 60000 ms, resuming 61000 ms after the last pause shows the splash (or
        // starts BackgroundThread when splash is off), unless a scanner launch cleared
        // shouldShowSplash.
        if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash) {
            appState.addBecameActive();
            if (appState.getSL(appState.getProjectName()).isUseSplash()) {
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);
            } else {
                BackgroundThread mProcBack = new BackgroundThread(getBaseContext(), appState);
                mProcBack.start();
            }

        }
        // Reset so only the single resume following a scanner launch is exempt.
        shouldShowSplash = true;
    }

    /**
     * Builds the list header: a scan button, the user's name, and the exhibitor's title and logo.
     */
    public View getHeaderView() {
        View v = getLayoutInflater().inflate(R.layout.exhibitor_scan_list_header, null, false);


        ImageView scanImage = v.findViewById(R.id.es_scan_image);
        int scanIconColor = getResources().getColor(R.color.white);
        Drawable scanIcon = DrawableHelper.colorDrawable(R.drawable.icon_qr, scanIconColor);
        scanImage.setImageDrawable(scanIcon);

        RelativeLayout barcodeHolder = v.findViewById(R.id.es_scan_holder);
        barcodeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogHelper.debug(TAG, "onClick: SCAN QR");
                // Suppresses the splash check when this activity resumes after the scanner closes.
                shouldShowSplash = false;
                if (useGoogleBarcodeScanner) {
                    // Asks for camera permission via Dexter; the capture screen opens only if
                    // every requested permission is granted, otherwise denials are only logged.
                    Dexter.withActivity(ExhibitorScanScanView.this)
                            .withPermissions(
                                    Manifest.permission.CAMERA
                            ).withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            LogHelper.debug(TAG, "onPermissionsChecked(), report: " + report.getDeniedPermissionResponses().size());
                            report.getDeniedPermissionResponses().stream().forEach(
                                    deniedPermissionResponse -> {
                                        LogHelper.debug(TAG, "Denied: " + deniedPermissionResponse.getPermissionName() + "; " + deniedPermissionResponse.getRequestedPermission());
                                    });
                            if (report.areAllPermissionsGranted()) {
                                // permissions granted
                                Intent intent = new Intent(ExhibitorScanScanView.this, BarcodeCaptureActivity.class);
                                intent.putExtra("AutoFocus", true);
                                intent.putExtra("UseFlash", false);

                                startActivityForResult(intent, RC_BARCODE_CAPTURE);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Continues the request so the system permission prompt still appears
                            // without a custom rationale.
                            token.continuePermissionRequest();
                        }


                    }).check();
                } else {
                    // ZXing reports back through onActivityResult, where parseActivityResult picks
                    // up its result.
                    IntentIntegrator qrScan = new IntentIntegrator(ExhibitorScanScanView.this);
                    qrScan.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
                }
            }
        });


        ImageView companyLogoImage = v.findViewById(R.id.es_scan_company_logo);
        TextView title = v.findViewById(R.id.es_company_title);
        TextView userName = v.findViewById(R.id.es_user_name);

        // Assumes a logged-in user exists; its id is used unguarded below.
        ExhibitorUser user = Global.getLoggedInExhibitorUser();
        // The id is turned into a string for the lookup; a null result falls back to the title
        // stored on the user.
        ExhibitorObject exhibitor = appState.getExhibitorWithId("" + user.getExhibitorId());

        userName.setText(user.getFirstName() + " " + user.getLastName());

        if (exhibitor != null) {
            title.setText(exhibitor.getTitle());
            String img = exhibitor.getMiniLogo();
            // Logo is fitted to 80% of screen width and 60 dp height.
            ImageHelper.setImageToView(img, "", null, companyLogoImage,
                    (int) (appState.getScreenPixelsX() * 0.80), appState.getDip(60), -1, true, appState);
        } else {
            // Without a matching exhibitor, the user's stored title is shown and the logo view is
            // removed from layout.
            title.setText(user.getExhibitorTitle());
            companyLogoImage.setVisibility(View.GONE);
        }

        return v;
    }


    public void cellOnClick(View view) {
        // Uses the tapped cell's view id as the index into mScans, so the cell id must equal its
        // position in the sorted list.
        NameObject nameObject = mScans.get(view.getId());
        Intent intent = new Intent(this, ExhibitorScanEditPerson.class);
        intent.putExtra("name_object", nameObject);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String contents;
        LogHelper.debug(TAG, "resultCode: " + resultCode);

        // Capture-screen path: the barcode's display value is handed to Global, which may change
        // the stored list, hence the reload.
        if (requestCode == RC_BARCODE_CAPTURE && resultCode == CommonStatusCodes.SUCCESS) {
            if (intent != null) {
                Barcode barcode = intent.getParcelableExtra("Barcode");
                Log.d(TAG, "Barcode read: " + barcode.displayValue);
                Log.d(TAG, "Barcode.format: " + barcode.format);
                appState.handleQRScan(resultCode, barcode.displayValue, this, appState.getProjectName(), true);

                reloadScans();
            }
        }

        // Runs for every result, including after the capture branch; ZXing's parser returns null
        // when the request code is not its own, so a capture result is not handled twice.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {

            // Contents is null when the ZXing scan was cancelled; the value and resultCode are
            // still passed on.
            contents = result.getContents();

            appState.handleQRScan(resultCode, contents, this, appState.getProjectName(), true);

            reloadScans();

            LogHelper.debug(TAG, "onActivityResult, mScans.size: " + mScans.size());
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_exhibitor_scan_view, menu);
        ActionBarHelper.setImageFilter(menu, this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogHelper.debug(TAG, "onOptionsItemSelected(): " + item.getItemId());
        // Home arrow closes this screen rather than navigating up.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_log_out) {
            // Logout is confirmed first; only the positive button calls logOut.
            MaterialDialog dialog = new MaterialDialog.Builder(ExhibitorScanScanView.this)
                    .title(R.string.logout)
                    .content(R.string.do_you_really_want_to_log_out)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            logOut();
                        }
                    }).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the logged-in user and empties the stored scan list under filename before closing, so
     * the next user starts with no scans.
     */
    private void logOut() {
        LogHelper.debug(TAG, "logOut()");
        Global.removeLoggedInExhibitorUser();
        appState.setNameObjectsToAttenderFavorites(new ArrayList<>(), filename);
        finish();
    }


    /**
     * Re-reads the stored list because scans, server fetches or edits may have changed it, then
     * re-sorts with comp and pushes it into the adapter.
     */
    private void reloadScans() {
        mScans = appState.getAttenderFavoritesList(filename);

        Collections.sort(mScans, comp);

        mAdapter.setData(mScans);
        mAdapter.notifyDataSetChanged();
    }
}
