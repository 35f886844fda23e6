/*
 * Shows the self tests passed in the "self_test_list" extra as a list. Each row shows the title,
 * the presenter and date span, keywords, a rating line and an answered marker, and a tap opens
 * CMESelfTestView. Presenters are looked up once in onCreate for the logged-in user's client.
 * Answered ids are reloaded on each onResume, which then refreshes the adapter. onPause stamps the
 * pause time so onResume can choose, once the splash time has passed, between the splash screen
 * and a BackgroundThread.
 */
package com.aldadex.general.cme.selfTestList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.cme.selfTest.CMESelfTestView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Lists the self tests of one CME project ("self_test_list"); a row opens CMESelfTestView.
 */
public class CMESelfTestListView extends SlidingMenuActivity {

    /**
     * Backs the adapter directly; getView indexes into this same list.
     */
    private ArrayList<CMESelfTest> mList;
    /**
     * May be null, which presenterName treats as no match.
     */
    private ArrayList<CMEPresenter> mPresenters;
    /**
     * Starts empty so rows drawn before the first onResume show no answered marker; onResume
     * replaces the set instead of filling it.
     */
    private HashSet<Integer> mAnswered = new HashSet<>();
    private SelfTestAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cme_self_test_list_view);
        Helper.setBackgroundColorToView(findViewById(R.id.cme_self_test_list_background));
        appState = (Global) getApplicationContext();

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(ab, this);
        setActionBarTitle("");

        // Unchecked cast of the serialized extra; the adapter is built on this list, so it has to
        // be set before the adapter is created.
        mList = (ArrayList<CMESelfTest>) getIntent().getSerializableExtra("self_test_list");
        CMEUser user = Global.getLoggedInCMEUser();
        // Without a logged-in CME user a fixed client name is used instead of the user's client.
        mPresenters = appState.getCMEPresentersList(user != null ? user.getClient() : "kardvask");

        mAdapter = new SelfTestAdapter(this);
        ListView listView = (ListView) findViewById(R.id.cme_self_test_list);
        listView.setAdapter(mAdapter);
    }

    /**
     * Linear scan for the presenter whose id equals the test's presenter id. Returns first name, a
     * space, last name and then ", " so it can be put in front of the date span. Returns an empty
     * string when nothing matches or there is no list.
     */
    private String presenterName(CMESelfTest test) {
        if (mPresenters != null)
            for (CMEPresenter p : mPresenters)
                if (p.getId() == test.getPresenterId())
                    return p.getFirstName() + " " + p.getLastName() + ", ";
        return "";
    }

    private class SelfTestAdapter extends ArrayAdapter<CMESelfTest> {
        /**
         * At most one fraction digit: 4.0 prints as "4" and 3.86 as "3.9".
         */
        private final DecimalFormat df = new DecimalFormat("#.#");

        SelfTestAdapter(Context context) {
            super(context, R.layout.cme_self_test_cell, mList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every text, visibility and listener below is reset for
            // the current test.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cme_self_test_cell, parent, false);
            }
            final CMESelfTest test = mList.get(position);
            ((TextView) convertView.findViewById(R.id.cme_self_test_cell_title)).setText(test.getTitle());
            ((TextView) convertView.findViewById(R.id.cme_self_test_cell_sub_title)).setText(presenterName(test) + test.getDateSpan());

            // Keywords 1 to 3 are joined with ", " and null or empty ones are skipped: "a", "",
            // "c" gives "a, c".
            String keywords = "";
            for (String k : new String[]{test.getKeyword1(), test.getKeyword2(), test.getKeyword3()})
                if (k != null && k.length() > 0) keywords += (keywords.length() > 0 ? ", " : "") + k;
            // The rating line is added only when there are ratings, on its own line if keywords
            // came first: grade1 / grade2 (count), then the view count.
            if (test.getNbrOfRatings() > 0)
                keywords += (keywords.length() > 0 ? "\n" : "") + getString(R.string.cme_grade) + " " + df.format(test.getGrade1())
                        + " / " + df.format(test.getGrade2()) + " (" + test.getNbrOfRatings() + "), " + test.getYoutubeViews() + " " + getString(R.string.cme_views);
            TextView info = (TextView) convertView.findViewById(R.id.cme_self_test_cell_info);
            info.setText(keywords);
            // The info view collapses when there are neither keywords nor ratings.
            info.setVisibility(keywords.length() > 0 ? View.VISIBLE : View.GONE);

            convertView.findViewById(R.id.cme_self_test_cell_answered).setVisibility(mAnswered.contains(test.getId()) ? View.VISIBLE : View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CMESelfTestListView.this, CMESelfTestView.class);
                    intent.putExtra("self_test", test);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes this screen.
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
        CMEUser user = Global.getLoggedInCMEUser();
        // Answered ids are keyed by the CME username, or by getDeviceId_2 when no CME user is
        // logged in; the notify redraws the markers from the new set.
        mAnswered = appState.getAnsweredSelfTestsIds(user != null ? user.getUsername() : appState.getDeviceId_2());
        mAdapter.notifyDataSetChanged();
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
