/*
 * Shows one PDF file whose path and title come from the launching intent's extras, and fits the
 * page to the view's width once the first render is done. The options menu attaches a share
 * provider whose send intent points at the same file, and a tap on that item also asks appState to
 * open the file in another app. onCreate must set pdfFile before the menu is built, because the
 * menu and share-intent code read it.
 */
package com.aldadex.general.pdfViewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;

/**
 * Activity (page) to view PDFs (or rather, one pdf file)
 */
public class PdfViewer extends SlidingMenuActivity implements ShareActionProvider.OnShareTargetSelectedListener {

    public static final String TAG = "PdfViewer";

    /**
     * Assigned by ButterKnife.bind in onCreate through PdfViewer_ViewBinding, and set back to null
     * when that binding is unbound.
     */
    @BindView(R.id.pdf_viewer_pdfview)
    public PDFView pdfView;

    /**
     * Intent extra keys; the file path is required, since new File(null) throws a
     * NullPointerException, while the title falls back to an empty string.
     */
    public static final String PDF_FILE_PATH = "PDF_FILE_PATH";
    public static final String PDF_TITLE = "PDF_TITLE";

    private File pdfFile;
    private String filepath;

    // share icon etc:
    private MenuItem shareItem;
    private ShareActionProvider mShareActionProvider;

    private boolean hasAskedForPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Calling parent:
        super.onCreate(savedInstanceState);

        // setting content:
        setContentView(R.layout.activity_pdf_viewer);

        // bind views:
        ButterKnife.bind(this);

        // setting up ActionBar:
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(actionBar, this);

        // setting action bar title:
        Bundle extras = getIntent().getExtras();
        setActionBarTitle(extras.getString(PDF_TITLE, ""));

        // getting the filepath:
        filepath = extras.getString(PDF_FILE_PATH);

        // Kept as a field because getShareIntent and onOptionsItemSelected both use the same file
        // after onCreate returns.
        pdfFile = new File(filepath);

        OnRenderListener onRenderListener =
                new OnRenderListener() {
                    @Override
                    public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
                        // fit the document to the view width once it has been rendered
                        pdfView.fitToWidth();
                    }
                };

        // fitToWidth runs in onInitiallyRendered, once the library reports the page count and page
        // size.
        pdfView.fromFile(pdfFile).onRender(onRenderListener).load();

    }

    /**
     * Method to populate the menu from the menu.xml file
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        LogHelper.debug(this.getClass().toString(), "onCreateOptionsMenu()");
        getMenuInflater().inflate(R.menu.menu_pdf_view, menu);
        ActionBarHelper.setImageFilter(menu, this);

        // This one item is both the share provider's anchor and the click target that
        // onOptionsItemSelected checks by id.
        shareItem = menu.findItem(R.id.action_open_external);

        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);


        // The share intent is built once each time the menu is created, from the pdfFile that
        // onCreate set.
        mShareActionProvider.setShareIntent(getShareIntent());
        mShareActionProvider.setOnShareTargetSelectedListener(this);

        ActionBarHelper.setShareIconColor(this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.action_open_external) {
            // The call to super still runs after this, because the method does not return early
            // for this item.
            appState.openPDFInExternal(pdfFile, this);
        }

        return super.onOptionsItemSelected(item);
    }

    private Intent getShareIntent() {

        LogHelper.debug(TAG, "getShareIntent()");


        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Fil");
        LogHelper.debug(TAG, "getShareIntent, pdfFile: " + pdfFile.getAbsolutePath());

        // From API 24 the file is shared as a FileProvider content URI under the authority
        // packageName + ".provider", with a read grant for the receiving app. Older versions use a
        // plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PdfViewer.this, getApplicationContext().getPackageName() + ".provider", pdfFile));
        }
        else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile));
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        return shareIntent;
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {

        // Returns false, so nothing extra is done here when a share target is picked.
        return false;
    }
}
