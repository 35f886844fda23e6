/*
 * Shows the logged-in CME user's point balance: a total at the top, then an expandable list with
 * one group per project that has answered self-tests. onCreate joins several sources. The set of
 * answered self-test ids filters each project's parsed plist tests into a project-to-tests map.
 * Presenters indexed by id name each test, and the saved answer records supply each test's answer
 * date. Groups are sorted newest project first, their points summed, and the result handed to
 * BalanceAdapter before it is attached. onResume refreshes the total and may show the splash
 * again, using the pause time onPause stores in Global.
 */
package com.aldadex.general.cme.balance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMESelfTestAnswer;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.idunnololz.widgets.AnimatedExpandableListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class CMEBalanceListView extends SlidingMenuActivity {

	public static final String TAG = "CMEBalanceListView";

	private TextView cmePoints;
	private Global appState;
	private AnimatedExpandableListView mListView;
	private BalanceAdapter adapter;
	/**
	 * At most two decimals and no trailing zeros, so 3.0 formats as "3", 12.5 as "12.5" and 1.256
	 * as "1.26".
	 */
	final DecimalFormat df = new DecimalFormat("#.##");
	public boolean shouldShowSplash = true;
	/**
	 * Maps each project to its answered self-tests; a project with no answered test never gets a
	 * key, so it gets no group.
	 */
	private HashMap<CMEProject, ArrayList<CMESelfTest>> selfTests;
	/**
	 * The user's answer records, searched by getCMEAnswerFromSelfTestId to find each test's answer
	 * date.
	 */
	private ArrayList<CMESelfTestAnswer> answered;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cme_balance_list_view);
		Helper.setBackgroundColorToView(findViewById(R.id.main_background));
		getIntent().getExtras();

		appState = (Global) getApplicationContext();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle("");

		// A logged-in user must already be set in Global; its name, username and client drive
		// everything below.
		CMEUser user = Global.getLoggedInCMEUser();
		((TextView)findViewById(R.id.cme_balance_user_name)).setText(user.getFirstName() + " " + user.getLastName());
		cmePoints = (TextView)findViewById(R.id.cme_balance_total_points_text);
		// The header total is read from Global, separately from the per-group sums computed
		// further down.
		double pointP = appState.getCMEPoints(user.getUsername());
		cmePoints.setText(df.format(pointP)+"p");

		List<GroupItem> items = new ArrayList<GroupItem>();

		//Get all answered self-tests
		HashSet<Integer> answ = appState.getAnsweredSelfTestsIds(user.getUsername());
		// The id set gives quick membership checks while filtering, while this list keeps the full
		// answer records needed for dates.
		answered = appState.getAnsweredSelfTests(user.getUsername());


		ArrayList<CMEProject> projects =appState.getCMEProjectsList(user.getClient());
		selfTests = new HashMap<CMEProject, ArrayList<CMESelfTest>>();

		LogHelper.debug(TAG, "CME-projects, size: " + projects.size() );
		LogHelper.debug(TAG, "CME, answered: " + answ );



		for(CMEProject p : projects){
			// Each project's tests come from its own file, cme_self_tests_<id>.plist for the
			// user's client, and a null result just skips that project.
			ArrayList<CMESelfTest> rawSelfTests = PlistHelper.parseSelfTestList("cme_self_tests_"+ p.getId()+".plist",
					user.getClient(), appState);
			LogHelper.debug(TAG, "cme_self_tests_"+ p.getId()+".plist" +", size: "
					+ (rawSelfTests != null ? rawSelfTests.size() : 0) );
			if(rawSelfTests != null){
				for(CMESelfTest t : rawSelfTests){
					LogHelper.debug(TAG, "st: " + t.getId() +", answered contains: " + answ.contains(t.getId()));
					// Only answered tests are kept, e.g. tests 4, 7 and 9 with answered ids {7, 9}
					// leave 7 and 9 under this project; the key is created on the first kept test.
					if(answ.contains(t.getId())){
						if(selfTests.containsKey(p)){
							selfTests.get(p).add(t);
						}else{
							selfTests.put(p, new ArrayList<CMESelfTest>());
							selfTests.get(p).add(t);
						}
					}
				}
			}
		}

		//Sort on date, descending.
		ArrayList<CMEProject> keys = new ArrayList<CMEProject>(selfTests.keySet());
		Collections.sort(keys, new Comparator<CMEProject>() {
            @Override
            public int compare(CMEProject lhs, CMEProject rhs) {
            	// Swapping the operands reverses natural order, so a later start sorts first, and
            	// equal start dates keep their relative order because Collections.sort is stable.
            	return rhs.getStarts().compareTo(lhs.getStarts());
            }
        });

		//Presenters
		HashMap<Integer, CMEPresenter> presenters = new HashMap<Integer, CMEPresenter>();
		// Presenters are indexed by id once, so each test's presenter is a map lookup; a later
		// presenter with the same id replaces an earlier one.
		for(CMEPresenter presenter : appState.getCMEPresentersList(user.getClient())){
			presenters.put(presenter.getId(), presenter);
		}

		for(int i = 0; i < keys.size(); i++){
			CMEProject p = keys.get(i);

			GroupItem group = new GroupItem();
			group.title = p.getTitle();
			group.date = p.getDateSpan();

			ArrayList<CMESelfTest> children = selfTests.get(p);
			double finalPoints = 0;
			// Points are summed as doubles and formatted once per group, e.g. tests worth 1.5 and
			// 2 give "3.5p".
			for (int j = 0; j < children.size(); j++) {
				CMESelfTest st = children.get(j);
				ChildItem child = new ChildItem();
				child.title = st.getTitle();
				child.points = df.format(st.getPoints())+"p";
				// A test whose presenter id is not in the map gets an empty presenter, so its
				// subtitle starts with a blank line before the date.
				if(presenters.get(st.getPresenterId()) != null){
					CMEPresenter pp = presenters.get(st.getPresenterId());
					child.presenter = pp.getFirstName() + " " + pp.getLastName();
				}else{
					child.presenter = "";
				}

				// The answer is found by the same test id the answered-id set was built from, so
				// each kept test is expected to have a matching record.
				child.date = getCMEAnswerFromSelfTestId(st.getId()).getDateStringAnswered();
				group.items.add(child);
				finalPoints += st.getPoints();
			}
			group.points = df.format(finalPoints)+"p";

			items.add(group);
		}

		// setData runs before setAdapter so the list never asks for counts while the items list is
		// still unset.
		adapter = new BalanceAdapter(this);
		adapter.setData(items);
		mListView = (AnimatedExpandableListView) findViewById(R.id.cme_balance_list);
		mListView.setAdapter(adapter);
		mListView.setGroupIndicator(null);

		// In order to show animations, we need to use a custom click handler
		// for our ExpandableListView.
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// Returning true consumes the click so the default unanimated expand does not also
			// run, and the animated call toggles the group instead.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// We call collapseGroupWithAnimation(int) and
				// expandGroupWithAnimation(int) to animate group
				// expansion/collapse.
				if (mListView.isGroupExpanded(groupPosition)) {
					mListView.collapseGroupWithAnimation(groupPosition);
				} else {
					mListView.expandGroupWithAnimation(groupPosition);
				}
				return true;
			}

		});
	}

	/**
	 * Linear search that returns the first answer for the given test id, or null when the user has
	 * none for it.
	 */
	private CMESelfTestAnswer getCMEAnswerFromSelfTestId(int id){
		CMESelfTestAnswer desired = null;
		for(CMESelfTestAnswer a : answered){
			if(a.getSelfTestId() == id){
				desired = a;
				break;
			}
		}
		return desired;
	}

	@Override
	public void onPause()
	{

		super.onPause();
		// Stamps the pause time in Global so the next onResume can measure how long the app was
		// away.
		appState.setLatestPause(System.currentTimeMillis());

	}

	@Override
	public void onResume(){
		super.onResume();
		Global appState = ((Global)getApplicationContext());
		CMEUser user = Global.getLoggedInCMEUser();
		DecimalFormat df = new DecimalFormat("#.##");
		// Recomputed on every resume so points gained on another screen appear on return; the
		// groups themselves are built only in onCreate and stay as they were.
		double pointP = appState.getCMEPoints(user.getUsername());
		cmePoints.setText(df.format(pointP)+"p");
		//Show the splash again if the app was paused longer than the splash time
		if(System.currentTimeMillis()-appState.getLatestPause() 
				> appState.getSplashTime() && shouldShowSplash){
			shouldShowSplash = true;
			// For example, with a splash time of 5000 ms, returning 6000 ms after the last pause
			// passes the check. The project's settings then choose between the splash screen and
			// starting BackgroundThread directly.
			if(appState.getSL(appState.getProjectName()).isUseSplash()){
				Intent intent = new Intent(this,SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			}else{
				new BackgroundThread(getBaseContext(), appState).start();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_empty, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Serves the prebuilt GroupItem and ChildItem lists; the animated list asks for children
	 * through the getReal methods and for headers through getGroupView.
	 */
	private class BalanceAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
		private LayoutInflater inflater;

		public ChildItem getChild(int groupPosition, int childPosition) {
			return items.get(groupPosition).items.get(childPosition);
		}

		private List<GroupItem> items;

		public BalanceAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setData(List<GroupItem> items) {
			this.items = items;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions: within the group for children and within the list for
			// groups.
			return childPosition;
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder holder;
			ChildItem item = getChild(groupPosition, childPosition);
			// View-holder reuse: a new row is inflated and its text views looked up once, then
			// stored in the tag, and recycled rows just read the holder back.
			if (convertView == null) {
				holder = new ChildHolder();
				convertView = inflater.inflate(
						R.layout.cme_balance_cell, parent, false);
				holder.title = (TextView) convertView
						.findViewById(R.id.balance_cell_title);
				holder.subTitle = (TextView) convertView
						.findViewById(R.id.balance_cell_sub_title);
				holder.points = (TextView)convertView
						.findViewById(R.id.balance_cell_points);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}

			holder.title.setText(item.title);
			// Presenter name and answer date share the subtitle on two lines.
			holder.subTitle.setText(item.presenter + "\n" + item.date);
			holder.points.setText(item.points);

			return convertView;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			return items.get(groupPosition).items.size();
		}

		@Override
		public GroupItem getGroup(int groupPosition) {
			return items.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return items.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder;
			GroupItem item = getGroup(groupPosition);
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = inflater.inflate(
						R.layout.cme_balance_group_cell, parent, false);
				holder.title = (TextView) convertView
						.findViewById(R.id.balance_group_cell_title);
				holder.subTitle = (TextView) convertView
						.findViewById(R.id.balance_group_cell_sub_title);
				holder.points = (TextView)convertView
						.findViewById(R.id.balance_group_cell_points);

				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}

			holder.title.setText(item.title);
			holder.subTitle.setText(item.date);
			// The group total is shown underlined through a u tag parsed by Html.fromHtml.
			holder.points.setText(Html.fromHtml("<u>"+item.points+"</u>"));

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}
	}

	/**
	 * Display-ready text for one project row, with points already formatted and carrying the p
	 * suffix.
	 */
	private static class GroupItem {
		String title;
		String date;
		String points;
		List<ChildItem> items = new ArrayList<ChildItem>();
	}

	/**
	 * Display-ready text for one answered test, filled entirely in onCreate.
	 */
	private static class ChildItem {
		String title;
		String presenter;
		String date;
		String points;
	}

	/**
	 * Cached views of a child row, kept in the row's tag so recycled rows skip the lookups.
	 */
	private static class ChildHolder {
		TextView title;
		TextView subTitle;
		TextView points;
	}

	private static class GroupHolder {
		TextView title;
		TextView subTitle;
		TextView points;
	}

}
