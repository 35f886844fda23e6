/*
 * Shows the signed-in CME user's name, point total and the user's client's CME projects, with the
 * newest start first. onCreate builds the rows from projects cached in Global. A row tap parses
 * that project's self-test plist, merges cached statistics into each test and opens the self-test
 * list. onCreate also sends two asynchronous posts to the same endpoint: one refreshes the point
 * total, the other stores the user's answered self-tests and redraws the rows. The activity
 * registers with Global as a restricted-project listener, and projectFetched reloads and re-sorts
 * the rows when called. onPause records a timestamp that onResume uses to decide whether to start
 * the splash screen or a background thread.
 */
package com.aldadex.general.cme.projects;

import com.aldadex.general.constant.Constant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.cme.balance.CMEBalanceListView;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMERestrictedProjectFetchListener;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMESelfTestAnswer;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.cme.selfTestList.CMESelfTestListView;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.Utility;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Global must hold a logged-in CMEUser whenever onCreate or onResume runs, because both
 * dereference getLoggedInCMEUser's result directly.
 */
public class CMEProjectsListView extends SlidingMenuActivity implements CMERestrictedProjectFetchListener{

    public final static String TAG = "CMEProjectsListView";

    public final static String LIST_TYPE = "listType";

    /**
     * Sorted project list that the adapter also holds; projectFetched replaces it and passes the
     * new reference to the adapter through setData.
     */
    private ArrayList<CMEProject> mList;
    private ListView mListView;
    private ProjectsTableAdapter mAdapter;
    /**
     * Set in onCreate and set again by the adapter's constructor, both from the application
     * context; the click listeners and network callbacks read it.
     */
    private Global appState;
    /**
     * Written in three places: onCreate from the cache, the points response, and onResume.
     */
    private TextView cmePoints;
    /**
     * Public flag that must be true for onResume to consider the splash; it starts as true.
     */
    public boolean shouldShowSplash = true;
    /**
     * Used only to parse the answers response, so any dates in it must use this 24-hour pattern to
     * deserialize.
     */
    private Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cme_projects_list_view);
        View mainBg = findViewById(R.id.main_background);
        Helper.setBackgroundColorToView(mainBg);

        // The cast works only if the app's application class is Global; anything else throws
        // ClassCastException here.
        appState = ((Global) getApplicationContext());
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(ab, this);
        setActionBarTitle("");

        CMEUser user = Global.getLoggedInCMEUser();
        TextView name = (TextView) findViewById(R.id.cme_user_name);
        name.setText(user.getFirstName() + " " + user.getLastName());
        cmePoints = (TextView) findViewById(R.id.cme_user_points_2);
        RelativeLayout logOutHolder = (RelativeLayout) findViewById(R.id.cme_user_sign_out_holder);
        // Signing out removes the stored active user and clears the in-memory one; commit writes
        // synchronously, so the removal is saved before finish. The null user also makes late
        // network callbacks return early.
        logOutHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences settings = appState.getSharedPreferences();
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("ACTIVE_CME_USER");
                editor.commit();
                Global.setLoggedInCMEUser(null);
                Toast.makeText(CMEProjectsListView.this, "Du loggades ut", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // One listener is shared by every row; it finds its project in the keyed tag that getView
        // sets under R.id.program_cell_title.
        View.OnClickListener cellOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CMEProject project = (CMEProject) v.getTag(R.id.program_cell_title);
                CMEUser user = Global.getLoggedInCMEUser();
                appState.addEvent(Global.GAClickName.CME, "cellOnClick", project.getTitle());
                LogHelper.debug(TAG, "Cell on click: " + project.getTitle());
                // The file name comes from the project id, so id 12 reads
                // "cme_self_tests_12.plist" for the user's client; a null result shows the "no
                // self-tests" toast instead.
                ArrayList<CMESelfTest> selfTests = PlistHelper.parseSelfTestList("cme_self_tests_" + project.getId() + ".plist", user.getClient(), appState);
                if(selfTests != null){
                    // Statistics are keyed by self-test id for the current project name; a test
                    // with no entry keeps the grades and counts it was parsed with.
                    HashMap<Integer, CMEStatistics> stats = appState.getCMEStatisticsMap(appState.getProjectName());
                    for(CMESelfTest test : selfTests){
                        if(stats.containsKey(test.getId())){
                            CMEStatistics stat = stats.get(test.getId());
                            test.setGrade1(stat.getGrade1());
                            test.setGrade2(stat.getGrade2());
                            test.setYoutubeViews(stat.getYoutubeViews());
                            test.setNbrOfRatings(stat.getNbrOfVotes());
                        }
                    }
                    // The merge above must finish before this point, because the list travels to
                    // the next screen as an intent extra.
                    Intent intent = new Intent(CMEProjectsListView.this, CMESelfTestListView.class);
                    intent.putExtra("self_test_list", selfTests);
                    startActivity(intent);
                }
                else{
                    Toast.makeText(appState, "Det finns tyvärr inga Self-tests här", Toast.LENGTH_SHORT).show();
                }
            }
        };
        mList = appState.getCMEProjectsList(user.getClient());
        // newest projects first
        Collections.sort(mList, new Comparator<CMEProject>() {

            @Override
            public int compare(CMEProject lhs, CMEProject rhs) {
                // Arguments are reversed to get descending order: if A starts later than B,
                // B.compareTo(A) is negative, so A comes first.
                return rhs.getStarts().compareTo(lhs.getStarts());
            }
        });
        mListView = (ListView) findViewById(R.id.cme_projects_list_view_list);
        mAdapter = new ProjectsTableAdapter(this, R.layout.program_cell, mList, cellOnClick);
        mListView.setAdapter(mAdapter);
        // Runs after setAdapter so the rows exist; projectFetched repeats it whenever the data
        // changes.
        Utility.setListViewHeightBasedOnChildren(mListView);
        // Keeps at most two decimals and drops trailing zeros: 12.5 shows "12.5", 3.456 shows
        // "3.46", 4.0 shows "4". It is final so the points callback can reuse it.
        final DecimalFormat df = new DecimalFormat("#.##");
        double points = ((Global) getApplicationContext()).getCMEPoints(user.getUsername());
        // Shows the cached total at once, before the network reply arrives; the underlined text
        // points to the user holder, whose tap opens the balance screen.
        cmePoints.setText(Html.fromHtml(df.format(points) + " CME-poäng. <u>Klicka här för att se saldo.</u>"));
        RelativeLayout userHolder = (RelativeLayout) findViewById(R.id.cme_user_holder);
        userHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogHelper.debug(TAG, "User holder on Click");
                Intent intent = new Intent(CMEProjectsListView.this, CMEBalanceListView.class);
                startActivity(intent);
            }
        });
        // asynchronous update
        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        // Both posts go to the same endpoint and differ by their marker parameter, here
        // get_cme_points; username and client pick out the account.
        RequestParams params = new RequestParams();
        params.put("get_cme_points", "get_cme_points");
        params.put("username", user.getUsername());
        params.put("client", user.getClient());


        client.post(Constant.baseUrlCME + "api/CMEAppUser", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // this is called asynchronously
                // update the entry here with the response
                LogHelper.debug(TAG, "onSuccess(): " + (responseBody != null ? new String(responseBody) : ""));
                // Only status 200 is processed. A body without "points" throws JSONException,
                // which is logged, and the cached total stays on screen.
                if(statusCode == 200){
                    try {
                        JSONObject json = new JSONObject(new String(responseBody));
                        LogHelper.debug(TAG, "json: " + json);
                        final double points = json.getDouble("points");
                        CMEUser user = Global.getLoggedInCMEUser();
                        // The user is read again because this reply can arrive after sign-out;
                        // returning here keeps the cache from being written for a signed-out user.
                        if(user == null){
                            return;
                        }
                        ((Global) getApplicationContext()).setCMEPoints(points, user.getUsername());
                        // The text change is posted to the UI thread, since only that thread may
                        // touch views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cmePoints.setText(Html.fromHtml(df.format(points) + " CME-poäng. <u>Klicka här för att se saldo.</u>"));

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // this is called asynchronously
                LogHelper.debug(TAG, "onFailure(): " + statusCode);
            }
        });
        // fetch answers from all projects and set them into appstate
        RequestParams answerParams = new RequestParams();
        answerParams.put("get_answers", "get_answers");
        answerParams.put("username", user.getUsername());
        answerParams.put("client", user.getClient());
        // Reuses the same client; the get_answers marker selects the answers query.
        client.post(Constant.baseUrlCME + "api/CMEAppUser", answerParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // this is called asynchronously
                // update the entry here with the response
                LogHelper.debug(TAG, "onSuccess(): " + (responseBody != null ? new String(responseBody) : ""));
                if(statusCode == 200){
                    // The body is read as a JSON array of answers; an empty array gives an empty
                    // list and an empty set.
                    ArrayList<CMESelfTestAnswer> answers = gson.fromJson(new String(responseBody), new TypeToken<ArrayList<CMESelfTestAnswer>>(){}.getType());
                    // Duplicate ids collapse, so answers for tests 5, 5 and 7 give {5, 7}. Only
                    // the debug log below reads this set; the full answer list is what gets
                    // stored.
                    HashSet<Integer> answeredSelfTests = new HashSet<>();
                    for(CMESelfTestAnswer answer : answers){
                        answeredSelfTests.add(answer.getSelfTestId());
                    }
                    LogHelper.debug(TAG, "answeredSelfTests, online: " + answeredSelfTests);
                    CMEUser user = Global.getLoggedInCMEUser();
                    if(user == null){
                        return;
                    }
                    // Answers are stored per username before the redraw, so rows bound during
                    // notifyDataSetChanged can read the new state.
                    appState.setAnsweredSelfTests(answers, user.getUsername());
                    mAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // this is called asynchronously
                LogHelper.debug(TAG, "onFailure(): " + statusCode);
            }
        });

        // Registers with Global as a CMERestrictedProjectFetchListener; projectFetched is this
        // interface's callback.
        appState.registerForCMERestrictedProjectFetched(this);

    }


    /**
     * Rows come from the adapter's own CMEProject list, not from the superclass's item storage.
     * getCount and getView both read mList, so they always agree on the same list.
     */
    public class ProjectsTableAdapter extends ArrayAdapter<HomeButton> {
        private LayoutInflater mInflater;
        private ArrayList<CMEProject> mList;
        private View.OnClickListener mCellOnClick;

        public ProjectsTableAdapter(Context context,
                                        int textViewResourceId,
                                        ArrayList<CMEProject> list,
                                        View.OnClickListener cellOnClick
        ) {
            // The resource id goes to the superclass, but getView inflates program_cell directly.
            super(context, textViewResourceId);
            mList = list;
            mCellOnClick = cellOnClick;
            mInflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            appState = ((Global) context.getApplicationContext());
        }

        @Override
        public int getCount() {
            return mList.size();
        }


        @Override
        public View getView(int rowNumber, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            // New row views are set up once: star, header and color strip hidden, title at 20sp.
            // Recycled views keep these settings, so they are not applied again.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.program_cell, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.program_cell_title);
                holder.subTitle = (TextView) convertView.findViewById(R.id.program_cell_sub_title);
                holder.star = (ImageView) convertView.findViewById(R.id.program_cell_star);
                holder.headerHolder = (RelativeLayout) convertView.findViewById(R.id.program_cell_header_holder);
                holder.colorLayout = (RelativeLayout) convertView.findViewById(R.id.program_cell_category_color);
                holder.star.setVisibility(View.GONE);
                holder.headerHolder.setVisibility(View.GONE);
                holder.colorLayout.setVisibility(View.GONE);
                holder.title.setTextSize(20);

                // The holder is the view's untagged tag. The project goes in the keyed tag, which
                // is a separate slot, so neither overwrites the other.
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            CMEProject project = mList.get(rowNumber);
            holder.title.setText(project.getTitle());
            holder.subTitle.setText(project.getDateSpan());
            // The listener and the project tag are set again on every bind, so a recycled view
            // always points to the project of its current row.
            convertView.setOnClickListener(mCellOnClick);
            convertView.setTag(R.id.program_cell_title, project);
            return convertView;
        }
        class ViewHolder {
            TextView title;
            TextView subTitle;
            ImageView star;
            RelativeLayout headerHolder;
            RelativeLayout colorLayout;
        }
        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged afterwards, as
         * projectFetched does.
         */
        public void setData(ArrayList<CMEProject> list){
            mList = list;
        }

    }
    @Override
    public void onPause()
    {
        // The timestamp lets onResume measure how long the activity was away.
        super.onPause();
        ((Global) getApplicationContext()).setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // This local shadows the field of the same name, though both come from the application
        // context.
        Global appState = ((Global) getApplicationContext());
        CMEUser user = Global.getLoggedInCMEUser();
        final DecimalFormat df = new DecimalFormat("#.##");
        double points = appState.getCMEPoints(user.getUsername());
        cmePoints.setText(Html.fromHtml(df.format(points) + " CME-poäng. <u>Klicka här för att se saldo.</u>"));

        // Compares the milliseconds since the last pause with the splash time: a 400000 ms gap
        // against a splash time of 300000 passes; a 200000 ms gap does not.
        if((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime() && shouldShowSplash)
        {
            shouldShowSplash = true;
            // The project's settings choose between showing the splash screen and starting the
            // background thread directly.
            if(appState.getSL(appState.getProjectName()).isUseSplash())
            {
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);
            }
            else
            {
                new BackgroundThread(getBaseContext(),appState).start();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cme_projects, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The about page prefers a downloaded cme_info.html and falls back to the bundled raw
        // resource. A zero resource id counts as no bundled file; with neither source, nothing is
        // opened.
        if(item.getItemId() == R.id.action_about_cme){
            try{
                // prefer the downloaded info file, fall back to the bundled raw resource
                File cmeinfoFile = appState.getFile("cme_info.html");
                StringBuilder text = new StringBuilder();
                InputStream inputStream = null;
                if(cmeinfoFile == null || !cmeinfoFile.exists() || !cmeinfoFile.isFile()){
                    int resourceId = appState.getResourceIDFromRaw("cme_info.html");
                    if(resourceId != 0){
                        inputStream = getResources().openRawResource(resourceId);
                    }
                }
                else{
                    inputStream = new FileInputStream(cmeinfoFile);
                }
                if(inputStream == null){
                    return super.onOptionsItemSelected(item);
                }
                InputStreamReader ir = new InputStreamReader(inputStream);
                BufferedReader br = new BufferedReader(ir,8192);
                String line;
                // readLine drops line endings, so lines are joined with no separator: "a" and "b"
                // become "ab".
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                String  HTMLFileContent = text.toString();
                ir.close();
                inputStream.close();
                br.close();
                // The HTML goes into an ExhibitorObject's info field so the exhibitor detail
                // screen can show it; fromAbout marks the about case for that screen.
                ExhibitorObject ext = new ExhibitorObject();
                ext.setE_info(HTMLFileContent);
                Intent intent = new Intent(this, ExhibitorInner.class);
                intent.putExtra("exh", ext);
                intent.putExtra("fromAbout", true);
                startActivity(intent);
            }
            catch ( IOException ioe ){
                ioe.printStackTrace();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void projectFetched() {
        CMEUser user = Global.getLoggedInCMEUser();
        if(user == null){
            return;
        }
        mList = appState.getCMEProjectsList(user.getClient());
        // newest projects first
        Collections.sort(mList, new Comparator<CMEProject>() {

            @Override
            public int compare(CMEProject lhs, CMEProject rhs) {
                return rhs.getStarts().compareTo(lhs.getStarts());
            }
        });
        mAdapter.setData(mList);
        Utility.setListViewHeightBasedOnChildren(mListView);
        mAdapter.notifyDataSetChanged();
    }
}
