/*
 * Shows the author list as an activity built on AuthorTableView, sorted by last name when created
 * and registered as the AUTHORS search type in Global. The options menu sorts by first or last
 * name and toggles between a single-column list and a grid, saving the chosen mode in shared
 * preferences under author_list_single_item. Tapping a star toggles a favourite by the author's
 * id, and tapping a cell logs the click and opens AuthorSlideView with the selected NameObject.
 */
package com.aldadex.general.authorView;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;

public class AuthorListView extends AuthorTableView{

	public static final String TAG = "AuthorListView";
	/**
	 * Tab colours read in onCreate; only sortOnClick uses them.
	 */
	private int colorImageSelected;
	private int colorImageNormal;
	private int colorButtonSelected;
	private int colorButtonNormal;
	private int colorTextSelected;
	private int colorTextNormal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	colorImageSelected = getResources().getColor(R.color.tabImageSelected);
    	colorImageNormal = getResources().getColor(R.color.tabImageNormal);
    	colorButtonSelected = getResources().getColor(R.color.tabButtonSelected);
    	colorButtonNormal = getResources().getColor(R.color.tabButtonNormal);
    	colorTextSelected = getResources().getColor(R.color.tabTextSelected);
    	colorTextNormal = getResources().getColor(R.color.tabTextNormal);
        ((Global)getApplicationContext()).setSearchType(ListType.AUTHORS);
    	
        // The list starts sorted by last name, matching the last-name menu item that is marked
        // checked.
        sortListWithKey(AuthorSort.LAST);
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// Redraws the rows each time the activity returns to the foreground.
    	adapter.notifyDataSetChanged();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.authors_list_menu, menu);
	    ActionBarHelper.setImageFilter(menu, this);
	    
	    //listChange
	    MenuItem item = menu.findItem(R.id.action_list_change);
	    if(mColumns == 1){
	    	item.setTitle(R.string.grid_view);
	    }else{
	    	item.setTitle(R.string.list_view);
	    }
	    
	    //search
	    MenuItem searchItem = menu.findItem(R.id.action_search);
	    
	    //qr
	    MenuItem qrItem = menu.findItem(R.id.action_qr);
	    // The QR item is always hidden on this screen.
	    qrItem.setVisible(false);
	    
	    // Search is hidden for favourites lists, inner author lists and during a search; in all
	    // other cases the SearchView is bound to this activity's searchable configuration and
	    // shown expanded.
	    if(listType == ListType.AUTHORS_FAVORITES || listType == ListType.AUTHORS_INNER || isSearching){
	    	searchItem.setVisible(false);
	    }else{
	    	searchItem.setVisible(true);
	        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
	        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	        searchView.setIconifiedByDefault(false);
	        ActionBarHelper.setImageFilterToSearchView(searchView, this);
	    }
	    
	    //sort
	    MenuItem sortItem = menu.findItem(R.id.action_sort_last_name);
	    sortItem.setChecked(true);
	    
		return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	LogHelper.debug(TAG, "onOptionsItemSelected()");
		// Home finishes the activity and returns true; the other branches fall through to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.action_sort_first_name) {
			sortListWithKey(AuthorSort.FIRST);
			item.setChecked(true);
		} else if (item.getItemId() == R.id.action_sort_last_name) {
			sortListWithKey(AuthorSort.LAST);
			item.setChecked(true);
		}else if (item.getItemId() == R.id.action_list_change) {
			// Toggles between one column and cols_portrait. With a value of 3, grid mode shows 3
			// columns in portrait and 4 in landscape with section headers hidden, and list mode
			// shows 1 column with the headers visible.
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
	    	adapter.setColumnCount(mColumns);
	    	adapter.notifyDataSetChanged();
	    	
			// The chosen mode is also saved: author_list_single_item is true for one column and
			// false for the grid. The write uses commit, so it is stored synchronously before the
			// handler returns.
			SharedPreferences.Editor editor = appState.getSharedPreferences().edit();
			if(mColumns == 1){
	    		item.setTitle(R.string.grid_view);
	    		editor.putBoolean("author_list_single_item", true);
	    	}else{
	    		item.setTitle(R.string.list_view);
	    		editor.putBoolean("author_list_single_item", false);
	    	}
			editor.commit();
			
		}
		return super.onOptionsItemSelected(item);
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Saves the column count under "cols" so the list or grid mode can be restored from the
    	// saved state.
    	outState.putInt("cols", mColumns);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Selected tab gets an SRC_ATOP tint and the selected colours; the entries in the parallel
     * arrays are reset to the normal colours, so text and layout need at least button.length
     * entries.
     */
    private void sortOnClick(ImageView button_selected, ImageView[] button, TextView text_selected, TextView[] text, LinearLayout layout_selected, LinearLayout[] layout){
    	//imageView
    	button_selected.getDrawable().setColorFilter(colorImageSelected, PorterDuff.Mode.SRC_ATOP);
    	//textView
    	text_selected.setTextColor(colorTextSelected);
    	text_selected.setShadowLayer(0.0f, 0.0f, 0.0f, 0xFFFFFFFF);
    	//linearLayout
    	layout_selected.setBackgroundColor(colorButtonSelected);
    	
    	//others
    	LightingColorFilter filter = new LightingColorFilter(0x000000, colorImageNormal);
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
    
    private void searchButtonOnClick(View view){
        onSearchRequested();
    }
    
    public void favoriteOnClick(View view){
    	Global state = ((Global)getApplicationContext());
    	// The default tag is the row index into nameList, and the favourite is keyed by the
    	// author's id. The R.string.selected tag, 0 or 1, decides which star is shown next.
    	state.addOrDeleteNameObjectToAuthorFavorites(nameList.get(((Integer)view.getTag())).getId());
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
    
	public void cellOnClick(View view){      
    	// The view id indexes nameList; the NameObject goes into the intent under "no", which
    	// requires it to be Serializable or Parcelable. A SPEAKER click event with the name is
    	// logged before the slide view starts.
    	Intent intent = new Intent(this, AuthorSlideView.class);
    	NameObject no = nameList.get(view.getId());
    	intent.putExtra("no", no);
    	appState.addEvent(Global.GAClickName.SPEAKER, "cellOnClick", no.getFirstLastName());
    	startActivity(intent);
    }
    
}
