/*
 * Shows the attendee list as an activity built on AuthorTableView, sorted by last name when
 * created, with two tab-like sort buttons, a search button and an options menu. onCreate caches
 * the tab colours, wires the sort layouts and icons to shared click handlers, and records
 * ListType.ATTENDERS as the search type in the Global application object. Each sort handler
 * restyles the tabs through sortOnClick and then re-sorts with sortListWithKey. The menu toggles
 * between a single-column list and a multi-column grid, starts a search, or launches a QR scan
 * whose result onActivityResult passes to Global.handleQRScan.
 */
package com.aldadex.general.authorView;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class AttendersListView extends AuthorTableView{

	private static final String TAG = "AttendersListView";
	/**
	 * Tab colours are read once from resources in onCreate; sortOnClick gives the Selected set to
	 * the tapped tab and the Normal set to the others.
	 */
	private 	int colorImageSelected;
	private 	int colorImageNormal;
	private 	int colorButtonSelected;
	private 	int colorButtonNormal;
	private 	int colorTextSelected;
	private 	int colorTextNormal;
	
	private 	ImageView sortButton1;
	private 	ImageView sortButton2;
	private 	TextView sortButton1Text;
	private 	TextView sortButton2Text;
	private 	LinearLayout sortLayout1;
	private 	LinearLayout sortLayout2;
	private 	ImageButton searchButton;
	private AlertDialog dialog;
	/**
	 * Defaults to true and is cleared in onCreate only when telephony reports no phone radio, so a
	 * null TelephonyManager leaves it true.
	 */
	private boolean hasPhoneSupport = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	getIntent().getExtras();
    	
    	colorImageSelected = getResources().getColor(R.color.tabImageSelected);
    	colorImageNormal = getResources().getColor(R.color.tabImageNormal);
    	colorButtonSelected = getResources().getColor(R.color.tabButtonSelected);
    	colorButtonNormal = getResources().getColor(R.color.tabButtonNormal);
    	colorTextSelected = getResources().getColor(R.color.tabTextSelected);
    	colorTextNormal = getResources().getColor(R.color.tabTextNormal);
    	
    	sortButton1 =(ImageView) findViewById(R.id.sortButton1);
    	sortButton2 =(ImageView) findViewById(R.id.sortButton2);
		sortButton1Text =(TextView) findViewById(R.id.sortButton1_text);
		sortButton2Text =(TextView) findViewById(R.id.sortButton2_text);
    	searchButton =(ImageButton) findViewById(R.id.search_button);
    	sortLayout1 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_1);
    	sortLayout2 = (LinearLayout) findViewById(R.id.linear_layout_sort_button_2);
    	
    	// Records ATTENDERS as the current search type in the shared application object before any
    	// search can start from this screen.
    	Global appState = ((Global)getApplicationContext());
    	appState.setSearchType(ListType.ATTENDERS);
    	
    	sortButton1.setImageDrawable(appState.getTabBarDrawable(R.drawable.author_icon));
    	sortButton2.setImageDrawable(appState.getTabBarDrawable(R.drawable.abstract_icon));
    	// A LightingColorFilter with multiply 0 and add white zeroes every colour channel and then
    	// adds 255, keeping alpha, so the magnifier shows as a plain white silhouette.
    	LightingColorFilter filter = new LightingColorFilter(0x000000, 0xFFFFFFFF);
    	Drawable searchButtonDrawable = appState.getNavBarDrawable(R.drawable.magnifier_icon);
    	searchButtonDrawable.setColorFilter(filter);
    	searchButton.setImageDrawable(searchButtonDrawable);
    	// The layout around each tab and the tab's icon both call the same handler, so a tap
    	// anywhere on the tab selects it.
    	sortLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sortButton1OnClick(view);
			}
		});
    	sortLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sortButton2OnClick(view);
			}
		});
    	sortButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortButton1OnClick(v);				
			}
    	});
    	sortButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortButton2OnClick(v);				
			}
		});
    	searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchButtonOnClick(view);
			}
    	});
    	// While a search result list is shown, the search button is hidden so a new search cannot
    	// be started from inside a search.
    	if(isSearching){
    		searchButton.setVisibility(View.GONE);
    	}else{
    		searchButton.setVisibility(View.VISIBLE);
    	}
		
		// Devices whose telephony reports PHONE_TYPE_NONE are flagged as lacking phone support.
		TelephonyManager manager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);  
		if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
		    hasPhoneSupport = false;
		}
		
    	// The list starts sorted by last name, which matches the last-name item that
    	// onCreateOptionsMenu marks as checked.
    	sortListWithKey(AuthorSort.LAST);
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	LogHelper.debug(TAG, "onResume() - AttendersListView: "+shouldShowSplash);
    	// Refreshes the rows each time the activity returns to the foreground, so they are rebuilt
    	// from current data.
    	adapter.notifyDataSetChanged();
    }
    
    @Override
    public void startActivity(Intent intent) {
    	// Only search intents are changed: they carry the current filename under the "Object"
    	// extra, and all other intents pass through untouched.
    	if(Intent.ACTION_SEARCH.equals(intent.getAction())){
    		intent.putExtra("Object", filename);
    	}
    	super.startActivity(intent);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Saves the column count under "cols" so the chosen list or grid mode can be restored from
    	// the saved state.
    	outState.putInt("cols", mColumns);
        super.onSaveInstanceState(outState);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.authors_list_menu, menu);
	    ActionBarHelper.setImageFilter(menu, this);
	    
	    //listChange
	    MenuItem item = menu.findItem(R.id.action_list_change);
	    // The toggle's title names the mode it would switch to: single-column mode offers grid
	    // view, and any other count offers list view.
	    if(mColumns == 1){
	    	item.setTitle(R.string.grid_view);
	    }else{
	    	item.setTitle(R.string.list_view);
	    }
	    // When only list mode is allowed, the toggle is hidden.
	    if(useOnlyList){
	    	item.setVisible(false);
	    }
	    
	    //search
	    MenuItem searchItem = menu.findItem(R.id.action_search);
	    // During a search the search item is hidden; otherwise its SearchView is bound to this
	    // activity's searchable configuration and shown already expanded.
	    if(isSearching){
	    	searchItem.setVisible(false);
	    }else{
	    	searchItem.setVisible(true);
	        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
	        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	        searchView.setIconifiedByDefault(false);
	        ActionBarHelper.setImageFilterToSearchView(searchView, this);
	        // When the isUseRKDesignNavBar setting is on, expanding the search field paints the
	        // action bar with navigationBarBack, and collapsing restores the title through
	        // setActionBarTitle.
	        if(appState.getSL().isUseRKDesignNavBar()){
	        	MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
				    @Override
				    public boolean onMenuItemActionExpand(MenuItem item) {
				    	LogHelper.debug(TAG, "onMenuItemActionExpand()");
				    	getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.navigationBarBack)));
				        return true;
				    }

				    @Override
				    public boolean onMenuItemActionCollapse(MenuItem item) {
				    	LogHelper.debug(TAG, "onMenuItemActionCollapse()");
				    	setActionBarTitle(title);
				        return true;
				    }
				});
	        }
	    }
	    
	    //qr
	    MenuItem qrItem = menu.findItem(R.id.action_qr);
	    if(appState.getSL().isUseQRScannerInPeople()){
	    	qrItem.setVisible(true);
	    }else{
	    	qrItem.setVisible(false);
	    }
	    
	    //sort
	    MenuItem sortItem = menu.findItem(R.id.action_sort_last_name);
	    sortItem.setChecked(true);
	    
		return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	LogHelper.debug(TAG, "onOptionsItemSelected()");
		// Home finishes the activity and returns true at once; every other branch falls through so
		// the superclass can also handle the item.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.action_sort_first_name) {
			sortListWithKey(AuthorSort.FIRST);
			item.setChecked(true);
		} else if (item.getItemId() == R.id.action_sort_last_name) {
			sortListWithKey(AuthorSort.LAST);
			item.setChecked(true);
		} else if (item.getItemId() == R.id.action_qr) {
			// Clears the inherited shouldShowSplash flag before the scanner activity takes the
			// foreground.
			shouldShowSplash = false;
			QRButtonOnClick();
		}else if (item.getItemId() == R.id.action_list_change) {
			// Switches between one column and the portrait count from resources. With
			// cols_portrait of 2, list mode goes to 2 columns in portrait and 3 in landscape, with
			// section headers hidden; pressing again returns to 1 column in both orientations with
			// the headers shown.
			if(mColumns == 1){
	    		mColumns = getResources().getInteger(R.integer.cols_portrait);
	    	}else{
	    		mColumns = 1;
	    	}
	    	if(mColumns == 1){
	    		gridView.setColumnCountPortrait(1);
	    		gridView.setColumnCountLandscape(1);
	    		sectionHeaderLayout.setVisibility(View.VISIBLE);
	    	}else{
	    		gridView.setColumnCountPortrait(mColumns);
	    		gridView.setColumnCountLandscape(mColumns+1);
	    		sectionHeaderLayout.setVisibility(View.GONE);
	    	}
	    	// The adapter gets the new column count before it is notified, so the rows are redrawn
	    	// with the new layout.
	    	adapter.setColumnCount(mColumns);
	    	adapter.notifyDataSetChanged();
			if(mColumns == 1){
	    		item.setTitle(R.string.grid_view);
	    	}else{
	    		item.setTitle(R.string.list_view);
	    	}
		} 
	    return super.onOptionsItemSelected(item);
	}
    
    private void sortButton1OnClick(View view){
    	// Tab 1 sorts by first name and tab 2 by last name; each handler styles its own tab as
    	// selected and passes the other tab as the only unselected one.
    	sortOnClick(sortButton1, new ImageView[]{sortButton2}, sortButton1Text, new TextView[]{sortButton2Text}, sortLayout1, new LinearLayout[]{sortLayout2});
    	sortListWithKey(AuthorSort.FIRST);
    }
    private void sortButton2OnClick(View view){
    	sortOnClick(sortButton2, new ImageView[]{sortButton1}, sortButton2Text, new TextView[]{sortButton1Text}, sortLayout2, new LinearLayout[]{sortLayout1});
    	sortListWithKey(AuthorSort.LAST);
    }
    /**
     * Restyles a tab group. The selected icon is tinted with SRC_ATOP, and its text and background
     * take the selected colours. Each entry in the three parallel arrays is reset to the normal
     * colours, so text and layout must have at least button.length entries.
     */
    private void sortOnClick(ImageView button_selected, ImageView[] button, TextView text_selected, TextView[] text, LinearLayout layout_selected, LinearLayout[] layout){
    	//imageView
    	button_selected.getDrawable().setColorFilter(colorImageSelected, PorterDuff.Mode.SRC_ATOP);
    	//textView
    	text_selected.setTextColor(colorTextSelected);
    	// A shadow radius of zero removes the text shadow, so the colour argument has no visible
    	// effect.
    	text_selected.setShadowLayer(0.0f, 0.0f, 0.0f, 0xFFFFFFFF);
    	//linearLayout
    	layout_selected.setBackgroundColor(colorButtonSelected);
    	
    	//others
    	LightingColorFilter filter = new LightingColorFilter(0x000000, colorImageNormal);
    	// Unselected icons use a lighting filter that zeroes their colours and adds
    	// colorImageNormal, which turns them into flat silhouettes in that colour.
    	for(int i = 0 ; i < button.length ; i++){
    		//imageView
        	button[i].getDrawable().setColorFilter(filter);
        	//textView
        	text[i].setTextColor(colorTextNormal);
        	text[i].setShadowLayer(0.0f, 0.0f, 0.0f, 0xFFFFFFFF);
        	//linearLayout
        	layout[i].setBackgroundColor(colorButtonNormal);
    	}
    }
    
    /**
     * The view's default tag holds the row's index into nameList, and its R.string.selected tag
     * holds 0 or 1 for the star currently shown. The favourite is toggled for this filename first,
     * then the star image and the tag flip, and then the adapter is refreshed.
     */
    public void favoriteOnClick(View view){
    	Global state = ((Global)getApplicationContext());
    	state.addOrDeleteNameObjectToAttenderFavorites(nameList.get(((Integer)view.getTag())), filename);
		ImageView imageView = (ImageView)view;
		if((Integer)view.getTag(R.string.selected) == 0){
			imageView.setTag(R.string.selected, 1);
			imageView.setImageDrawable(state.getStarSelected());
		}else{
			imageView.setTag(R.string.selected, 0);
			imageView.setImageDrawable(state.getStar());
		}	
    	adapter.notifyDataSetChanged();
    }
    
    private void searchButtonOnClick(View view){
        onSearchRequested();
    }
    
	/**
	 * The cell's view id serves as its index into nameList; the click is logged as an ATTENDERS
	 * event with the person's name before Global shows the attendee.
	 */
	public void cellOnClick(View view) {     
    	NameObject no = nameList.get(view.getId());
    	appState.addEvent(Global.GAClickName.ATTENDERS, "cellOnClick", no.getFirstLastName());
		appState.showAttender(no, this);
	}
    
	/**
	 * Flips the sort through the tab handlers, so the tab styling changes too. For example, when
	 * currentSort is FIRST the button text becomes first_name and the list is re-sorted by LAST.
	 */
	public void sortButtonOnClick(View view){
    	if(currentSort == AuthorSort.FIRST){
    		sortButton.setText(getString(R.string.first_name));
    		sortButton2OnClick(view);
    	}else{
    		sortButton.setText(getString(R.string.last_name));
    		sortButton1OnClick(view);
    	}
    }
    
    private void QRButtonOnClick(){
    	// Starts the ZXing scanner restricted to QR codes; the result comes back through
    	// onActivityResult.
    	IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// parseActivityResult returns null for results that did not come from the scanner, so
		// those are ignored here; a scanner result goes to handleQRScan with its result code and
		// contents, which may be null.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (result != null) {
			String scanContent = result.getContents();
			appState.handleQRScan(resultCode, scanContent, this, appState.getProjectName());
		}
	}
    
}
