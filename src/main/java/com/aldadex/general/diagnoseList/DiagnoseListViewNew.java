/*
 * Shows a searchable list of diagnoses. They come from a plist file named in the intent or, in
 * favourites mode, from the app's favourites list. Each search edit and each onResume runs filter,
 * which rebuilds the shown list from the full list and notifies the adapter. A row's star toggles
 * the favourite and refilters, and a tap opens the text in a dialog. onPause and onResume apply
 * the same splash timer rule as CMESelfTestListView.
 */
package com.aldadex.general.diagnoseList;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Searchable list of the diagnoses of "filename", or of the favourites ("isFavorites"). The star
 * toggles a favourite, a row shows the diagnosis text.
 */
public class DiagnoseListViewNew extends SlidingMenuActivity {

    /**
     * The source list; in favourites mode filter replaces it with a fresh copy on every call.
     */
    private ArrayList<Diagnose> allDiagnoses = new ArrayList<>();
    /**
     * The adapter holds this exact list, so filter clears and refills it instead of assigning a
     * new one.
     */
    private ArrayList<Diagnose> shown = new ArrayList<>();
    private DiagnoseAdapter adapter;
    private EditText searchText;
    private boolean isFavorites;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnose_list_view);
        Helper.setBackgroundColorToView(findViewById(R.id.diagnose_background));
        appState = (Global) getApplicationContext();

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(ab, this);
        String title = getIntent().getStringExtra("title");
        setActionBarTitle(title != null ? title : "");

        isFavorites = getIntent().getBooleanExtra("isFavorites", false);
        // Favourites mode reads no file; the list is first filled by the filter call in onResume.
        if (!isFavorites) {
            ArrayList<Diagnose> list = PlistHelper.parseDiagnoseList(getIntent().getStringExtra("filename"), appState.getProjectName(), appState);
            // A null result keeps the empty list, so after the toast the screen shows nothing.
            if (list == null) {
                Toast.makeText(this, getString(R.string.file_missing), Toast.LENGTH_LONG).show();
            } else {
                allDiagnoses = list;
            }
        }

        adapter = new DiagnoseAdapter(this);
        ((ListView) findViewById(R.id.diagnose_list)).setAdapter(adapter);

        searchText = (EditText) findViewById(R.id.diagnose_search);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Refilters once each edit has been applied to the field.
            @Override public void afterTextChanged(Editable s) {
                filter();
            }
        });
    }

    private void filter() {
        // Because the favourites are copied on each call, a star toggled off drops its row in the
        // same pass.
        if (isFavorites) allDiagnoses = new ArrayList<>(appState.getDiagnoseFavoritesList());
        // Both sides are lower-cased with the default locale; an empty query keeps every
        // diagnosis, since any string contains the empty string.
        String query = searchText.getText().toString().toLowerCase(Locale.getDefault());
        shown.clear();
        for (Diagnose d : allDiagnoses) {
            // Matches in title or text: the query "flu" keeps a diagnosis titled "Influenza".
            if (d.getTitle().toLowerCase(Locale.getDefault()).contains(query)
                    || d.getText().toLowerCase(Locale.getDefault()).contains(query)) {
                shown.add(d);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void showDiagnose(Diagnose d) {
        // The text passes through Helper.convertToHtml before display; OK only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(d.getTitle())
                .setMessage(Helper.convertToHtml(d.getText()))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private class DiagnoseAdapter extends ArrayAdapter<Diagnose> {
        DiagnoseAdapter(Context context) {
            super(context, R.layout.diagnose_cell, shown);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.diagnose_cell, parent, false);
            }
            final Diagnose d = shown.get(position);
            ((TextView) convertView.findViewById(R.id.diagnose_cell_title)).setText(d.getTitle());
            ImageView star = (ImageView) convertView.findViewById(R.id.diagnose_cell_star);
            // A new drawable from the shared constant state, so each row's star is its own
            // instance and not the one appState holds.
            star.setImageDrawable((appState.diagnoseIsInFavorites(d) ? appState.getStarSelected() : appState.getStar())
                    .getConstantState().newDrawable());
            star.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Toggles membership, then refilters so the star and, in favourites mode, the
                    // row itself follow the change.
                    appState.addOrDeleteDiagnoseToDiagnoseFavorites(d);
                    filter();
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showDiagnose(d);
                }
            });
            return convertView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read back in onResume to measure time away.
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the splash check so the list, including favourites, is rebuilt every time
        // the screen comes back.
        filter();
        // Only after more than the splash time away: show SplashScreen if the object getSL returns
        // for the project has useSplash on, otherwise start a BackgroundThread.
        if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
            if (appState.getSL(appState.getProjectName()).isUseSplash()) {
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);
            } else {
                new BackgroundThread(getBaseContext(), appState).start();
            }
        }
    }
}
