/*
 * Shows exhibitors in a staggered grid as the full list, the user's favorites or search results,
 * chosen from the launching intent's "listType" extra or, for a search launch, from search app
 * data or the global search type. onCreate builds pdfList from the Global application's exhibitor
 * data, parsing exhibitors.plist first if nothing is loaded. It then hands the list to
 * ExhibitorTableAdapter and sorts it by title. sortListWithKey keeps pdfList, the adapter and
 * currentSort in step, and onScroll reads currentSort to label the section header. onPause and
 * onResume share the last pause time through Global to decide whether to open the splash screen or
 * start a background thread.
 */
package com.aldadex.general.exhibitorTableView;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.Comparators.RoomExhibitorComparator;
import com.aldadex.general.Comparators.TitleComparator;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ExhibitorTableView extends SlidingMenuActivity implements AbsListView.OnScrollListener, Filterable {
	
	private final String TAG = "ExhibitorTableView";
    
    protected ArrayList<ExhibitorObject> pdfList;
    protected ListView listView;  
    
    protected StaggeredGridView gridView;
    protected int mColumns;
    
    /**
     * Decides whether the next jiggleWidth call shrinks or grows listView by one pixel; each call
     * flips it.
     */
    private boolean FLAG_THUMB_PLUS = true;
    
    /**
     * Written by sortListWithKey and read by onScroll, so the header label follows whatever order
     * the list was last sorted in.
     */
    protected Sort currentSort;
	
	private TextView titleTextView;
    
    private TextView sectionHeader;
    protected RelativeLayout sectionHeaderLayout;
    
    protected ExhibitorTableAdapter adapter;    
    
    protected ListType listType;
    private String searchStr;
    /**
     * Set only when the extras carry no listType, which is how a search launch arrives here.
     */
    protected boolean isSearching = false;
    
    
    /**
     * Checked in onResume together with the time since the last pause, and set back to true after
     * each check.
     */
    protected boolean shouldShowSplash;
    
    @SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		shouldShowSplash = true;
		
		Bundle bundle = null;
		
		super.onCreate(savedInstanceState);
				
		
    	bundle = getIntent().getExtras();
   

    	// Extracting serializable enum from bundle...
    	listType = (ListType) bundle.get("listType");

        // Default column count; a saved instance state may replace it before the adapter is built.
        mColumns = getResources().getInteger(R.integer.cols_portrait);
    	
    	
    	
    	if(listType == null){
    		Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA); 
			if(appData != null && appData.containsKey("listType")){
				listType = (ListType) appData.getSerializable("listType");
			}     
			else{
				// Falls back to the type stored globally when the search carried no app data.
				listType = ((Global) getApplicationContext()).getSearchType();
			}
    		isSearching = true;
			
	    	Intent intent = getIntent();
	    	if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	    		// The query is read only for ACTION_SEARCH intents and is used for both filtering
	    		// and the title.
	    		searchStr = intent.getStringExtra(SearchManager.QUERY);
	    	}

    	}
    	
    	
    	// Back path ActionBar:
    	final ActionBar actionBar = getSupportActionBar(); 	 
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	
    	ActionBarHelper.setup(actionBar, this);
    	
    	setContentView(R.layout.exhibitors_list);
    	
    	Helper.setBackgroundColorToView(findViewById(R.id.main_background));
    	
    	
  		titleTextView = (TextView) findViewById(R.id.titleTextView);
  		
  		// A title extra takes precedence over the defaults chosen from listType.
  		String title = bundle.getString("title");
  		
  		if(title != null)
  			setActionBarTitle(title);
  		else if(listType == ListType.EXHIBITORS_FAVORITES){
  			setActionBarTitle(getString(R.string.my_exhibitors));
  		}
  		else if(listType == ListType.EXHIBITORS){
  			setActionBarTitle(getString(R.string.exhibitors));
  		}
    	
  		currentSort = Sort.TITLE;
  		
    	Global appDelegate = (Global) getApplicationContext();
    	   	
    	ArrayList<ExhibitorObject> list = appDelegate.getExhibitorList(appDelegate.getProjectName());
    	
    	
    	// Exhibitors are parsed lazily: the plist is read only the first time the list is missing
    	// from Global.
    	if(list == null){
    		PlistHelper.parseFile("exhibitors.plist", "exhibitors.plist", appDelegate.getProjectName(), appDelegate);
    		list = appDelegate.getExhibitorList(appDelegate.getProjectName());
    	}
 
    	
    	pdfList = new ArrayList<ExhibitorObject>();
    	
    	if(listType == ListType.EXHIBITORS_FAVORITES){
    		// Favorites are copied element by element into a fresh list, so later sorting does not
    		// reorder the global favorites collection.
    		Object [] tmpList = appDelegate.getExhibitorFavoritesList().toArray();
    		for(int i=0;i<tmpList.length;i++){
    			ExhibitorObject pdfObject = (ExhibitorObject) tmpList[i];
    			pdfList.add(pdfObject);
    		}    		
    	}
    	else{
    		
    		if(listType == ListType.EXHIBITORS){
    			titleTextView.setText(getResources().getString(R.string.exhibitors));
    		}
    	
    		boolean addSponsors = false;
    		
    		int countLogo = 0;
    		
    		// Counts exhibitors with a non-empty logo to decide whether sponsor duplicates are
    		// added.
    		for(ExhibitorObject pdfObject : list){
    			if(pdfObject.getLogo().length() > 0){
    				countLogo++;
    			}
    		}
    		

    		LogHelper.debug(TAG, "onCreate, getExhibitorLogoRatio(): " + appDelegate.getSL().getExhibitorLogoRatio());
    		
    		// With 10 exhibitors and a ratio of 0.5, fewer than 5 logos sets addSponsors; with 3
    		// logos each of those 3 gets a sponsor copy, giving 13 entries.
    		if(countLogo < list.size() * appDelegate.getSL().getExhibitorLogoRatio())
    			addSponsors = true;

    		
    		for(ExhibitorObject pdfObject : list){
    			switch(listType){
    			case EXHIBITORS:
    				if(isSearching){
    					// A search hit is a case-insensitive substring match on title, category or
    					// room; sponsor copies are not added to search results.
    					if(pdfObject.getTitle().toLowerCase().contains(searchStr.toLowerCase()) || pdfObject.getCategory().toLowerCase().contains(searchStr.toLowerCase()) || pdfObject.getRoom().toLowerCase().contains(searchStr.toLowerCase()))
    						pdfList.add(pdfObject);
    				}
    				else{
    					pdfList.add(pdfObject);
    					if(addSponsors && pdfObject.getLogo().length() > 0){
    						// A separate object is marked as sponsor so the original entry keeps
    						// appearing as a normal exhibitor.
    						ExhibitorObject sponsorPDFObject = new ExhibitorObject(pdfObject);
    						sponsorPDFObject.setSponsor(true);
    						LogHelper.debug(TAG, "setSponsor: " + sponsorPDFObject.getTitle());
    						pdfList.add(sponsorPDFObject);
    					}
    				}
    				break;
    			// Any other list type takes every exhibitor unfiltered.
    			default:
    				pdfList.add(pdfObject);
    				break;
    			}
    		}
    	}
  		
    	
    	sectionHeader 			= (TextView) findViewById(R.id.section_header);
    	sectionHeaderLayout 	= (RelativeLayout) findViewById(R.id.section_header_layout);
    	

    	sectionHeader.setText(" " + sectionHeader.getText());
    	
    	
    	
    	sectionHeader.setTextColor(appDelegate.getSL().colorTableHeaderFront);
    	sectionHeaderLayout.setBackgroundColor(appDelegate.getSL().colorTableHeaderBack);

    	
    	
    	// The sticky header is only shown in single-column layout.
    	if(mColumns > 1)
    		sectionHeaderLayout.setVisibility(View.GONE);
    	else
    		sectionHeaderLayout.setVisibility(View.VISIBLE);
    	
    	
		if(isSearching){
			setActionBarTitle(searchStr);
			// An empty search result is reported in the header text instead of showing a blank
			// list.
			if(pdfList.size() == 0)
				sectionHeader.setText(" " + getResources().getString(R.string.search_no_match));
		}
		else{
			// The empty-list message is shown only for favorites; other lists clear the header
			// text.
			if(pdfList.size() == 0 && listType == ListType.EXHIBITORS_FAVORITES)
				sectionHeader.setText(R.string.empty_list);
			else
				sectionHeader.setText("");
		}
		
		
    	

		// Setting up view:
		
		gridView = (StaggeredGridView) findViewById(R.id.exhibitor_list_grid_view);
		
		if(savedInstanceState != null){
			// Restoring columns: a saved 2 gives 2 columns in portrait and 3 in landscape, while 1
			// keeps a single column in both orientations.
			mColumns = savedInstanceState.getInt("cols", getResources().getInteger(R.integer.cols_portrait));
			if(mColumns > 1){
				gridView.setColumnCountPortrait(mColumns);
				gridView.setColumnCountLandscape(mColumns+1);
			}
			else{
				gridView.setColumnCountPortrait(1);
				gridView.setColumnCountLandscape(1);
			}
			if(adapter != null){
				adapter.setColumnCount(mColumns);
			}
		}
		gridView.setOnScrollListener(this);
		
		// The restored mColumns reaches the adapter here, since the adapter is only created after
		// the restore block.
		adapter = new ExhibitorTableAdapter(this, R.layout.custom_row_view, R.id.title, pdfList, Sort.TITLE, listType, mColumns);
		gridView.setAdapter(adapter);
		// Sorts pdfList in place, pushes it to the adapter and scrolls back to the top.
		sortListWithKey(Sort.TITLE);  
    	
    	
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		
		Global appDelegate = (Global) getApplicationContext();
		// This timestamp is what onResume compares against the splash time.
		appDelegate.setLatestPause(System.currentTimeMillis());
	}
	

    @Override
    public void onResume() {
        super.onResume();
                
        if(adapter != null){
        	adapter.notifyDataSetChanged();
        }
        
		Global appDelegate = (Global) getApplicationContext();
        // Both values are in milliseconds: with a splash time of 60000 and a pause 90000 ms ago,
        // the splash or background refresh runs.
        if((System.currentTimeMillis() - appDelegate.getLatestPause() > appDelegate.getSplashTime()) && shouldShowSplash){

			if(appDelegate.getSL(appDelegate.getProjectName()).isUseSplash()){
				Intent intent = new Intent(this, SplashScreen.class);
	            intent.putExtra("", "");
	            startActivity(intent);
			}
			else{
				BackgroundThread backgroundThread = new BackgroundThread(getBaseContext(), appDelegate);
				backgroundThread.start();
			}
		}
		
		shouldShowSplash = true;
	}
    
    
    
    
    @SuppressWarnings("unchecked")
	protected void sortListWithKey(Sort sort) {
    	
		currentSort = sort; 
		
    	Comparator comparator = null;
		
		// AUTHOR reuses title order; values with no case, such as CATEGORY, leave comparator null,
		// which Collections.sort treats as natural ordering.
		switch (currentSort) {
		case TITLE:		
			
			comparator = new TitleComparator();
			break;
		case AUTHOR:		
			comparator = new TitleComparator(); 
			break;
		case ROOM:
			comparator = new RoomExhibitorComparator();
			break;
		}
		
		
		
		
		Collections.sort(pdfList, comparator);
    	adapter.setData(this.pdfList);    	
    	adapter.notifyDataSetChanged();
    	// Sections are rebuilt after setData so they reflect the newly sorted order.
    	adapter.updateSectionList(sort);
    	
    	// Posted so the selection is applied after the grid has laid out the new data.
    	gridView.post(new Runnable(){
    		@Override
    		public void run() {
    			gridView.setSelection(0);
    		}
        });
	}

    protected void jiggleWidth() 
	{
    	// Nothing is done before the list has been measured.
    	if(listView.getWidth() <= 0)
    		return;
    	// Alternating one pixel narrower and wider changes the layout params and so forces the
    	// list to re-layout.
    	int newWidth = (FLAG_THUMB_PLUS ? listView.getWidth()-1 : listView.getWidth()+1);
    	
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.width = newWidth;
        listView.setLayoutParams(params);    

        FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
	}

	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		LogHelper.debug(TAG, "onScroll(), sort: " + currentSort);		
		
		// firstVisibleItem indexes pdfList directly, which matches the adapter because
		// sortListWithKey gave the adapter this same list.
		if(pdfList.size() == 0)
			return;
		
		if(pdfList != null){

			final ExhibitorObject pdfObject = pdfList.get(firstVisibleItem);

			String labelString = "";
		    // Under TITLE a sponsor shows a star and others show their first letter, so "Acme"
		    // gives "A"; CATEGORY and ROOM show the whole value, and other sorts leave the label
		    // empty.
		    switch(currentSort){
		    	case TITLE:
		    		if (pdfObject.isSponsor())
		    			labelString = "\u2605";
		    		else
		    			labelString = pdfObject.getTitle();		    		
					if (labelString.length() > 1)
						labelString = labelString.substring(0, 1);
					break;
				case CATEGORY:
					labelString = pdfObject.getCategory();
					break;
				case ROOM:
					labelString = pdfObject.getRoom();
					break;				
			}
		    
		    
		    sectionHeader.setText(" " + labelString);		    
		}
	}
	
	

	@Override
	public boolean onSearchRequested() {
	    Bundle appData = new Bundle();
	    // Passing listType as app data lets the relaunched search activity restore it in onCreate.
	    appData.putSerializable("listType", listType);
	    
	    startSearch(null, false, appData, false);
	    return true;
	}
	

	@Override
	public Filter getFilter() {
		// No filter is provided; searching goes through onSearchRequested and the search intent
		// handled in onCreate.
		return null;
	}


}
