/*
 * Shows an event programme as a swipeable list with one ProgramListFragment page per day, or a
 * single results page when the activity is started as a search. Intent extras set the list type,
 * room and category filters and an inclusive day range. That day range shifts page indexes to
 * absolute day indexes in the page titles, in getItem and in the jump to today's page. The options
 * menu starts searches by relaunching this activity with ACTION_SEARCH, and it changes sort and
 * category filters. Those changes reach each fragment the pager has already created, found through
 * its FragmentPagerAdapter tag. Pages created later read the same settings from their arguments.
 */
package com.aldadex.general.scheduleView.program;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.CustomViewPager;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.DateHelper;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.Category;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class ProgramListView extends SlidingMenuActivity implements Filterable {
	
	private final String TAG = "ProgramListView";

	/**
	 * Keys for the intent extras and fragment arguments shared with callers and with
	 * ProgramListFragment.
	 */
	public static final String 
	LIST_TYPE 	= "listType",
	FILTER_ROOM_ID 	= "filter_room_id",
	FIRST_TIME_CME = "first_time_cme";

	public boolean shouldShowSplash = true;

	private ListType listType;
	private ArrayList<Category> mCategories;

	private ProgramSectionsPagerAdapter mSectionsPager;
	private ArrayList<Fragment> fragments;
	private Global appState;
	private Sort mCurrSort;
	private Menu optionsMenu;
	private SettingsList sl;
	private File mOverviewFile;
	private CustomViewPager mViewPager;
	/**
	 * Number of pager pages in day mode; it sets where the right arrow hides and what getCount
	 * returns.
	 */
	private int mNbrOfDays = 1;
	private ArrayList<String> mDayStrings;
	/**
	 * Working set of selected category ids; the filter dialog edits it in place and only the OK
	 * button stores it in app state.
	 */
	private HashSet<Integer> mSelected;
	private TextView mDayText;
	private ImageView mLeftArrow, mRightArrow;
	private RelativeLayout mDaySwitcher;
	
	private boolean isSearching;
	private String mSearchString;
	/**
	 * Inclusive absolute day range; it counts as a filter only when both values are >= 0, and -1
	 * means unset.
	 */
	private int mFilterDayStart, mFilterDayEnd;
	private String mFilterCategoryId;
	private String mFilterRoomId;
	/**
	 * Page index, relative to the filtered range, whose fragment receives timeScrollTo; -1 means
	 * today is not in the schedule.
	 */
	private int dayScrollTo = -1;
	private DateTime timeScrollTo;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program_list_slide);
		Helper.setBackgroundColorToView(findViewById(R.id.program_main_holder));
		Bundle extras = getIntent().getExtras();



		// Defaults are an empty room id, a null category and -1 for both days, which turns the day
		// filter off.
		if (extras != null) {
			listType = (ListType)extras.get(LIST_TYPE);
			mFilterRoomId = extras.getString(FILTER_ROOM_ID, "");
			mFilterCategoryId = extras.getString("filter_category_id", null);
			mFilterDayStart = extras.getInt("filter_day_start", -1);
			mFilterDayEnd  = extras.getInt("filter_day_end", -1);
		}


		appState = (Global)getApplicationContext();
		sl = appState.getSL();

		// Sort is by time unless the location-sort setting is on and the category filter equals
		// the one hard-coded id.
		mCurrSort = Sort.TIME;
		if(sl.isUseLocationSortAsDefault()) {
			if(mFilterCategoryId != null) {
				if(mFilterCategoryId.equals("326")) {
					mCurrSort = Sort.ROOM;
				}
			}			
		}

		mSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());
		mCategories = appState.getSL(appState.getProjectName()).getCategoriesWithoutNotSpec();
		int color = sl.colorNavigationBarFront;

		// Must run after the day-filter extras and appState are set, because getNbrOfDays reads
		// both.
		mNbrOfDays = getNbrOfDays();

		mDayStrings = DateHelper.getDayMonthDateStringsToSchedule();
		mDayText = (TextView)findViewById(R.id.program_list_day_title);
		// With a day filter, page 0 shows day mFilterDayStart, so that index also names the first
		// title.
		if(mFilterDayStart >= 0 && mFilterDayEnd >= 0) mDayText.setText(mDayStrings.get(mFilterDayStart));
			else mDayText.setText(mDayStrings.get(0));
		mDayText.setTextColor(color);

		mLeftArrow = (ImageView)findViewById(R.id.program_list_day_arrow_left);
		mRightArrow = (ImageView)findViewById(R.id.program_list_day_arrow_right);
		mDaySwitcher = (RelativeLayout)findViewById(R.id.program_list_day_holder);


		// A missing list type means the activity was launched as a search, either from the search
		// dialog or from the submit handler below. Filters and the query then come from the
		// "app_data" bundle, or from the extras when that bundle is absent.
		if(listType == null) {

			Bundle appData = getIntent().getBundleExtra("app_data");
			if(appData == null) appData = extras;

			Intent intent = getIntent(); 

			for(String key : appData.keySet()) {
				LogHelper.debug(TAG, "appData.keySet(): " + key + ", value: " + appData.get(key));
			}
			for(String key : intent.getExtras().keySet()) {
				LogHelper.debug(TAG, "intent.getExtras(): " + key + ", value: " + intent.getExtras().get(key));
			}

			mFilterCategoryId = appData.getString("filter_category_id", null);
			mFilterDayStart = extras.getInt("filter_day_start", -1);
			mFilterDayEnd  = extras.getInt("filter_day_end", -1);

			// onSearchRequested puts the list type into appData; otherwise the global search type
			// is used.
			if(appData != null && appData.containsKey(LIST_TYPE)) {

				listType = (ListType)appData.getSerializable(ProgramListView.LIST_TYPE);
			} else {

				listType = ((Global)getApplicationContext()).getSearchType();
			}
			isSearching = true;

			// The submit handler stores its text under "query", the same key as
			// SearchManager.QUERY, so both launch paths reach this branch; "searchString" in
			// appData is the fallback.
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
				mSearchString = intent.getStringExtra(SearchManager.QUERY);
			}
			if(mSearchString == null) {
				mSearchString = appData.getString("searchString");

			}

		}


		// Multiplying by 0 and adding color replaces each pixel's RGB with the navigation bar
		// front colour while keeping its alpha, so the arrows become solid tinted shapes.
		ColorFilter filter = new LightingColorFilter(Color.TRANSPARENT, color);

		// newDrawable().mutate() gives each arrow its own drawable state, so the colour filter
		// does not tint other users of the same resource.
		Drawable left = getResources().getDrawable(R.drawable.icon_arrow_left_trim).getConstantState().newDrawable().mutate();
		Drawable right = getResources().getDrawable(R.drawable.icon_arrow_right_trim).getConstantState().newDrawable().mutate();
		left.setColorFilter(filter);
		right.setColorFilter(filter);
		mLeftArrow.setImageDrawable(left);
		mRightArrow.setImageDrawable(right);

		// Steps back one page; onPageSelected also updates the arrows and title after the move.
		mLeftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
				if(mViewPager.getCurrentItem() == 0) mLeftArrow.setVisibility(View.INVISIBLE);
				mRightArrow.setVisibility(View.VISIBLE);
			}
		});

		mRightArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
				if(mViewPager.getCurrentItem() == mNbrOfDays - 1) mRightArrow.setVisibility(View.INVISIBLE);
				mLeftArrow.setVisibility(View.VISIBLE);
			}
		});
		// The pager starts at page 0, so the left arrow is hidden, and with one day there is
		// nowhere to go right either.
		mLeftArrow.setVisibility(View.INVISIBLE);
		if(mNbrOfDays == 1) mRightArrow.setVisibility(View.INVISIBLE);

		

		// Twenty null slots that setFragment overwrites by position; a position of 20 or more
		// would throw.
		if(fragments == null){
			fragments = new ArrayList<Fragment>();
			for (int i = 0; i < 20; i++) {
				fragments.add(null);
			}
		}



		ActionBar mActionBar = getSupportActionBar();



		// Replaces the action on the stored intent, so later reads of getIntent() no longer see
		// ACTION_SEARCH.
		getIntent().setAction(Intent.ACTION_VIEW);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(mActionBar, this);
		if (extras != null) {
			setActionBarTitle(extras.getString("title", ""));
		} else {
			setActionBarTitle("");
		}

		// Create the adapter that will return a fragment for each day.
		mSectionsPager = new ProgramSectionsPagerAdapter(getSupportFragmentManager(), this);

		// Set up the ViewPager with the sections adapter.
		mViewPager = (CustomViewPager) findViewById(R.id.pager);				
		mViewPager.setAdapter(mSectionsPager);

		// When swiping between days, update the arrows and the day title.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0){
					mLeftArrow.setVisibility(View.INVISIBLE);
				}else {
					mLeftArrow.setVisibility(View.VISIBLE);
				}
				if (position == mNbrOfDays - 1){
					mRightArrow.setVisibility(View.INVISIBLE);
				}else {
					mRightArrow.setVisibility(View.VISIBLE);
				}
				int pos = position;
				if(mFilterDayStart >= 0 && mFilterDayEnd >= 0) pos += mFilterDayStart;

				mDayText.setText(mDayStrings.get(pos));
				supportInvalidateOptionsMenu();  

			}
		});

		// Calculate the position based on date

		try {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd");

			Date startDate = sdf.parse(appState.getSL(appState.getProjectName()).getStartDate());


			DateTime today = new DateTime(date.getTime());
			DateTime start = new DateTime(startDate.getTime());


			// Without a filter the loop checks absolute days 0..mNbrOfDays-1; with one it checks
			// mFilterDayStart..mFilterDayEnd. A parse failure leaves page 0 and dayScrollTo at -1.
			int daysToIterate = mNbrOfDays;
			int startDay = 0;

			if(mFilterDayStart >= 0 && mFilterDayEnd >= 0) {
				startDay = mFilterDayStart;
				daysToIterate = mFilterDayEnd + 1;
			}

			for(int i = startDay; i < daysToIterate; i++) {
				LogHelper.debug(TAG, "today.getYear(): "+today.getYear()+", start.getYear(): "+start.getYear()+", today.getDayOfYear(): "+today.getDayOfYear()+", start.plusDays("+i+").getDayOfYear(): "+start.plusDays(i).getDayOfYear());
				// Picks the page whose date is today and makes it relative to the filtered range.
				// With filter days 2..4 and today equal to start + 3 days, the pager opens page 1
				// and dayScrollTo becomes 1.
				if(today.getYear() == start.plusDays(i).getYear() && today.getDayOfYear() == start.plusDays(i).getDayOfYear()) {
					mViewPager.setCurrentItem(i - startDay, true);
					dayScrollTo = i - startDay;
					timeScrollTo = today;
					break;
				} 
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}



	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// onResume compares this timestamp with the splash time to decide whether to show the
		// splash or refresh.
		appState.setLatestPause(System.currentTimeMillis());
	}
	@Override
	public void onResume() {
		super.onResume();
		
		Global appState = (Global) getApplicationContext();
		// After a pause longer than the splash time, either the splash screen opens or a
		// BackgroundThread starts, depending on the project setting.
		if ((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime()  && shouldShowSplash) {
			shouldShowSplash = true;
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent splash = new Intent(this, SplashScreen.class);
				splash.putExtra("", "");
				startActivity(splash);
			} else {
				new BackgroundThread(getBaseContext(), appState).start();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();

		
		inflater.inflate(R.menu.menu_program_list, menu);


		//Search from Actionbar
		MenuItem item = menu.findItem(R.id.action_program_search);
		SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView)MenuItemCompat.getActionView(item);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {					
			@Override
			public boolean onQueryTextSubmit(String query) {
				// No LIST_TYPE extra is added, so the new instance takes the search branch of
				// onCreate while keeping the current category and day filters.
				Intent i = new Intent(getApplicationContext(), ProgramListView.class);

				i.putExtra("query", query);
				if(mFilterCategoryId != null) i.putExtra("filter_category_id", mFilterCategoryId);
				if(mFilterDayStart >= 0 && mFilterDayEnd >= 0) {

					i.putExtra("filter_day_start", mFilterDayStart);
					i.putExtra("filter_day_end", mFilterDayEnd);
				}
				i.setAction(Intent.ACTION_SEARCH);
				startActivity(i);
				return true;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves text changes to SearchView's default handling; searches
				// start only on submit.
				return false;
			}
		});		

		ActionBarHelper.setImageFilterToSearchView(searchView, this);



		Menu subMenu = menu.findItem(R.id.action_sort).getSubMenu();

		// Ticks the sort entry that matches the current sort so the menu reflects mCurrSort after
		// each invalidation.
		if (mCurrSort == Sort.TIME){
			menu.findItem(R.id.sort_time).setChecked(true);
		}else if (mCurrSort == Sort.ROOM){
			menu.findItem(R.id.sort_room).setChecked(true);
		}

		// The favourites list hides search, the programme and sorting.
		if(listType == ListType.SCHEDULE_FAVORITES) {
			menu.findItem(R.id.action_program_search).setVisible(false);
			menu.findItem(R.id.action_programme).setVisible(false);
			menu.findItem(R.id.action_sort).setVisible(false);
		}

		// Search results sit on one page, so the day switcher and most actions are hidden.
		if(isSearching) {		
			mDaySwitcher.setVisibility(View.GONE);
			menu.findItem(R.id.action_program_search).setVisible(false);
			menu.findItem(R.id.action_programme).setVisible(false);
			menu.findItem(R.id.action_graphical_schedule).setVisible(false);
			menu.findItem(R.id.action_sort).setVisible(false);
		}

		if(appState.getSL(appState.getProjectName()).isUseFilter()) {
			subMenu.setGroupVisible(R.id.action_filter_group, true);
		}else {
			subMenu.setGroupVisible(R.id.action_filter_group, false);
		}

		if(!appState.getSL(appState.getProjectName()).isUseGraphicalSchedule()) menu.findItem(R.id.action_graphical_schedule).setVisible(false);	

		// The programme action shows only when the project enables it and programme.pdf exists in
		// the storage path.
		mOverviewFile = new File(appState.getStoragePath(),
				"programme.pdf");
		if(appState.getSL(appState.getProjectName()).isUseProgramme() && mOverviewFile.exists()){
			menu.findItem(R.id.action_programme).setVisible(true);
		} else {
			menu.findItem(R.id.action_programme).setVisible(false);
		}

		ActionBarHelper.setImageFilter(menu, this);
		optionsMenu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogHelper.debug(TAG, "onOptionsItemSelected() - 1");
		if (item.getItemId() == R.id.action_filter){
			showFilterDialog();
			return true;
		}

		// Items in the filter group use category ids as item ids, so the id is stored directly
		// before the program is filtered again.
		if(item.getGroupId() == R.id.action_filter_group) {
			LogHelper.debug(TAG, "onOptionsItemSelected() - filter");
			if (item.isChecked()) {
				item.setChecked(false);	
				appState.removeSelectedCategoriesId(item.getItemId(), appState.getProjectName());					
			} else {
				item.setChecked(true);
				appState.addSelectedCategoriesId(item.getItemId(), appState.getProjectName());				
			}
			filterProgram();
			return true;
		}
		// Toggles the tick and re-sorts the existing pages; the method returns false here instead
		// of consuming the event.
		if (item.getGroupId() == R.id.action_sort_group) {
			LogHelper.debug(TAG, "onOptionsItemSelected() - sort");
			if (item.isChecked()) item.setChecked(false);
			else item.setChecked(true);

			if (item.getItemId() == R.id.sort_time){
				sortProgram(Sort.TIME);
			}else if (item.getItemId() == R.id.sort_room){
				sortProgram(Sort.ROOM);
			}

			return false;
		}
		LogHelper.debug(TAG, "onOptionsItemSelected() - 2");
		return super.onOptionsItemSelected(item);
	}

	/**
	 * mCurrSort is set first because pages not yet created pick it up through CURRENT_SORT in
	 * getItem; findFragmentByPosition returns null for them.
	 */
	private void sortProgram(Sort sort){
		mCurrSort = sort;
		for(int i = 0; i < mSectionsPager.getCount(); i++){
			Fragment f = findFragmentByPosition(i);
			if(f != null)((ProgramListFragment)f).sortProgram(sort);
		}
	}

	/**
	 * Each created page is given the project's scheme list to filter again.
	 */
	private void filterProgram(){
		for(int i = 0; i < mSectionsPager.getCount(); i++){
			Fragment f = findFragmentByPosition(i);
			if(f != null)((ProgramListFragment)f).filterProgram(appState.getSchemeList(appState.getProjectName()));
		}
	}

	public void setFragment(int pos, Fragment fragment){
		fragments.set(pos, fragment);
	}

	/**
	 * FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<item id>", and
	 * getItemId defaults to the position, so this finds a page by position or returns null if it
	 * does not exist yet.
	 */
	public Fragment findFragmentByPosition(int position) {
		return getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + mSectionsPager.getItemId(position));
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class ProgramSectionsPagerAdapter extends FragmentPagerAdapter {

		private static final long serialVersionUID = 1L;
		private Context context;

		public ProgramSectionsPagerAdapter(FragmentManager fm, Context context) {
			super(fm);
			this.context = context;
		}

		@Override
		public Fragment getItem(int i) {
			LogHelper.debug(TAG, "Fragment getItem, i: "+i);
			LogHelper.debug(TAG, "Fragment getItem, isSearching: "+isSearching);
			ProgramListFragment fragment = new ProgramListFragment();
			Bundle args = new Bundle();

			if(isSearching) {

				args.putString("SEARCH_STRING", mSearchString);
				LogHelper.debug(TAG, "mFilterCategoryId: "+mFilterCategoryId);
				if(mFilterCategoryId != null) args.putString("filter_category_id", mFilterCategoryId);
				if(mFilterDayStart >= 0 && mFilterDayEnd >= 0) {

					args.putInt("filter_day_start", mFilterDayStart);
					args.putInt("filter_day_end", mFilterDayEnd);
				}

			} else {
				LogHelper.debug(TAG, "Fragment getItem, day: "+i+", mFilterDayStart: " + mFilterDayStart+", mFilterDayEnd: "+mFilterDayEnd);
				if(mFilterDayStart >= 0 && mFilterDayEnd >= 0) {
					
					args.putInt("DAY", i + mFilterDayStart);	
				} else {
					args.putInt("DAY", i);
				}
				
				args.putString(FILTER_ROOM_ID, mFilterRoomId);
				if(mFilterCategoryId != null) args.putString("filter_category_id", mFilterCategoryId);
				if(mFilterDayStart >= 0 && mFilterDayEnd >= 0) {
					
					args.putInt("filter_day_start", mFilterDayStart);
					args.putInt("filter_day_end", mFilterDayEnd);
				}
				if(i == dayScrollTo) args.putSerializable("SCROLL_TO", timeScrollTo);

				args.putSerializable(LIST_TYPE, listType);
			}
			LogHelper.debug(TAG, "getItem() sort: "+String.valueOf(mCurrSort));
			args.putSerializable("CURRENT_SORT", mCurrSort);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			if(isSearching) return 1;
			return mNbrOfDays;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}

	/**
	 * With a filter the count is end - start + 1, so days 2..4 give 3. Otherwise it is 1 plus the
	 * days between start and end, so an end two days after the start gives 3. A parse error leaves
	 * 1.
	 */
	public int getNbrOfDays() {

		int numOfDays = 1;

		if(mFilterDayStart >= 0 && mFilterDayEnd >= 0) {

			numOfDays = (mFilterDayEnd - mFilterDayStart) + 1;
			return numOfDays;
		}

		try {
			Date startDate;
			Date endDate;
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd");

			startDate = sdf.parse(appState.getSL(appState.getProjectName()).getStartDate());
			endDate = sdf.parse(appState.getSL(appState.getProjectName()).getEndDate());


			DateTime eDate = new DateTime(endDate.getTime());
			DateTime sDate = new DateTime(startDate.getTime());

			numOfDays += Days.daysBetween(sDate, eDate).getDays();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return numOfDays;
	}

	public Sort getCurrentSort(){
		return mCurrSort;
	}

	public void setCurrentSort(Sort sort){
		mCurrSort = sort;
	}

	@Override
	public boolean onSearchRequested() {
		Bundle appData = new Bundle();
		appData.putSerializable(ProgramListView.LIST_TYPE, listType);
		startSearch(null, false, appData, false);

		return true;
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	public void showFilterDialog(){		
		// Reloaded from app state each time so edits from a cancelled dialog, which stay in
		// mSelected, are thrown away.
		mSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());
		LogHelper.debug(TAG,"showFilterDialog, mSelected: "+mSelected);
		// catNames and checkedItems are parallel to mCategories, so dialog position "which" maps
		// to the category at the same index.
		final String[] catNames = new String[mCategories.size()];
		final boolean[] checkedItems = new boolean[catNames.length];

		for(int i = 0; i < mCategories.size(); i++) {
			Category cat = mCategories.get(i);
			catNames[i] = cat.getName();
			LogHelper.debug(TAG,"showFilterDialog, cat: "+cat.getName()+", id: "+cat.getId()+", selected: "+mSelected.contains(cat.getId()));
			if(mSelected.contains(cat.getId())) checkedItems[i] = true;
		}


		AlertDialog.Builder builder = new AlertDialog.Builder(ProgramListView.this);
		builder.setTitle(R.string.filter)
		.setMultiChoiceItems(catNames, checkedItems, 	new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which, boolean isChecked) {
				int id = mCategories.get(which).getId();
				if (isChecked) {
					LogHelper.debug(TAG, "add selected: "+mCategories.get(which).getId());
					mSelected.add(id);
				}else if (mSelected.contains(id)) {
					mSelected.remove(id);
				}
			}
		})
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// If you click Ok then these are the chosen categories.
				LogHelper.debug(TAG, "set Selected: "+String.valueOf(mSelected));
				// An empty selection is never saved; a toast asks for at least one category and
				// the stored filter stays as it was.
				if(mSelected.size() > 0){
					appState.setSelectedCategoriesId(mSelected);
					filterProgram();
				}
				else Toast.makeText(getApplicationContext(), getString(R.string.choose_category_info_choose_at_least_one), Toast.LENGTH_SHORT).show();
			}
		})
		.setNeutralButton(R.string.mark_all_none, null)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});		

		// With category colours on, each row background is rendered ahead of time as a bitmap: the
		// cell layout is inflated, its left bar coloured, laid out at screen width by 75dp and
		// captured from the drawing cache.
		Drawable[] drawables = new Drawable[mCategories.size()];
		LayoutInflater inflater = LayoutInflater.from(appState);

		if(appState.getSL().isUseCategoryColors()) {
			for(int i = 0; i < mCategories.size(); i++) {
				View view = inflater.inflate(R.layout.filter_cell_background, null, false);


				View leftBar = view.findViewById(R.id.filter_cell_left_bar_layout);
				int color = appState.getSL(appState.getProjectName()).getCategoryColor(mCategories.get(i).getId());
				LogHelper.debug(TAG, "onClick, color: "+color);
				leftBar.setBackgroundColor(color);

				view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				view.measure(MeasureSpec.makeMeasureSpec(appState.getScreenPixelsX(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(appState.getDip(75),MeasureSpec.EXACTLY));

				view.layout(0, 0, appState.getScreenPixelsX(), appState.getDip(75));

				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache();
				Bitmap bm = view.getDrawingCache();

				drawables[i] = new BitmapDrawable(getResources(), bm);
			}
		}

		final AlertDialog dia = builder.create();


		dia.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {

				final ListView list = ((AlertDialog) dialog).getListView();

				if(appState.getSL().isUseCategoryColors()) {

					// List rows are reused while scrolling, so each visible child gets its
					// background again. Adapter position i maps to child i minus the first visible
					// position.
					list.setOnScrollListener(new OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {

						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							for(int i = 0; i < list.getCount(); i++) {


								if(i >= list.getFirstVisiblePosition() && i < list.getCount()) {
									View v =  list.getChildAt(i -
											list.getFirstVisiblePosition());

									if(v != null) 	{
										// setBackground exists from API 16; older versions use
										// setBackgroundDrawable.
										if (Helper
												.getSDKVersion() > 15) 	v.setBackground(drawables[i]);
										else 	v.setBackgroundDrawable(drawables[i]);	

									}
								}
							}
						}
					});
				}


				// Toggles all categories: if any entry of checkedItems is set, everything is
				// cleared; otherwise everything is ticked. mSelected follows, and it is still only
				// saved by OK.
				dia.getButton(DialogInterface.BUTTON_NEUTRAL)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ListView lv = ((AlertDialog) dialog).getListView();


						LogHelper.debug(TAG, "Button neutral: "+lv.getCount());
						boolean checked = false;

						for(int i = 0; i < checkedItems.length; i++) {
							if(checkedItems[i] == true) {
								checked = true;
								break;
							}

						}


						for(int i = 0; i < lv.getCount(); i++) {

							checkedItems[i] = !checked;
							lv.setItemChecked(i, !checked);

							int id = mCategories.get(i).getId();
							if (!checked) {
								LogHelper.debug(TAG, "add selected: "+id);
								mSelected.add(id);
							} else if (mSelected.contains(id)) {
								mSelected.remove(id);
							}

						}



					}
				});

			}
		});
		dia.show();
	}	

	/**
	 * Builds a 10dp-wide bar at full parent height, filled with the given colour.
	 */
	public View createColorView(int color) {
		LinearLayout bar = new LinearLayout(this);
		bar.setBackgroundColor(color);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.width = appState.getDip(10);

		bar.setLayoutParams(params);
		return bar;
	}

	@Override
	public Filter getFilter() {
		return null;
	}
	
}
