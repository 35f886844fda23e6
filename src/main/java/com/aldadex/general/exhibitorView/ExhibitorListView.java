/*
 * Lists exhibitors on top of ExhibitorTableView, which supplies pdfList, adapter, gridView,
 * mColumns, sectionHeaderLayout and shouldShowSplash. onCreate sets the exhibitor search type and
 * the title. The menu adds a search field and a toggle between a one-column list and a
 * multi-column grid. Click handlers find the exhibitor in pdfList, by a tag index, the view id or
 * the tag object itself, and open the detail slides, the map, the author view or a quiz-answer
 * dialog. Favourites and quiz answers are stored in Global, and onPause and onResume apply the
 * same splash timing as the detail screen.
 */
package com.aldadex.general.exhibitorView;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorTableView.ExhibitorTableView;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.quizwalk.QuizAnswer;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class ExhibitorListView extends ExhibitorTableView
{	
	public static final String TAG = "ExhibitorListView";
	
	private Global appState;
	private SettingsList sl;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);  
              
        appState = (Global)getApplicationContext();
        // Kept so the toggle menu item can be tinted with the navigation bar's front colour.
        sl = appState.getSL();
        
        Bundle extras = getIntent().getExtras();
         	
		appState.loadFavoriteStarsAndDisclosure();
		
		// Sets exhibitors as the search type in Global, which the search view in the menu works
		// against.
		appState.setSearchType(ListType.EXHIBITORS);
		
		new LightingColorFilter(0x00000000, 0xFFFFFFFF);
		// The "title" extra is optional, and a blank title is used when it is missing.
		String titletxt = extras.containsKey("title") ? extras.getString("title") : "";
		setActionBarTitle(titletxt);
    }
       
    @Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The adapter can still be null here, and refreshing it redraws rows whose data changed
		// elsewhere, such as favourites toggled on the detail screen.
		if(adapter != null)
			adapter.notifyDataSetChanged();
		
	    // shouldShowSplash comes from the superclass and is not changed in this class.
	    if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime() && shouldShowSplash) {
	    	if(appState.getSL(appState.getProjectName()).isUseSplash()) {
		    	Intent intent = new Intent(this, SplashScreen.class);
		    	intent.putExtra("", "");
		    	startActivity(intent);	    
	    	} else {
	    		Thread worker = new BackgroundThread(getBaseContext(), appState);
	    		worker.start();
	        }
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.exhibitors_list_menu, menu);
		
		ActionBarHelper.setImageFilter(menu, this);
		
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

		// Connects the field to this activity's searchable configuration. It is not iconified, so
		// the field shows open in the action bar.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);

		ActionBarHelper.setImageFilterToSearchView(searchView, this);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
		if (item.getItemId() == android.R.id.home) {
			// app icon in action bar clicked; go home
			finish();
			return true;
			
	    } else if (item.getItemId() == R.id.action_list_change) {
	    	String text = "";
	    	
	    	// The toggle flips between 1 column and the portrait grid count. With cols_portrait of
	    	// 2, the grid gets 2 columns in portrait and 3 in landscape and hides the section
	    	// headers. The item title names the mode a tap would switch to.
	    	if(mColumns == 1){
	    		mColumns = getResources().getInteger(R.integer.cols_portrait);
	    	} else {
	    		mColumns = 1;
	    	}
	    	
	    	if(mColumns == 1) {
	    		text = getString(R.string.grid_view);
	    		gridView.setColumnCountPortrait(1);
	    		gridView.setColumnCountLandscape(1);
	    		
	    		sectionHeaderLayout.setVisibility(View.VISIBLE);
	    	} else {
	    		text = getString(R.string.list_view);	    		
	    		gridView.setColumnCountPortrait(mColumns);
	    		gridView.setColumnCountLandscape(mColumns+1);
	    		
	    		sectionHeaderLayout.setVisibility(View.GONE);
	    	}
	    	adapter.setColumnCount(mColumns);
	    	adapter.notifyDataSetChanged();
	    	
	    	SpannableString s = new SpannableString(text);
            int menuColor = sl.colorNavigationBarFront;
	        // Only the RGB part is logged, so 0xFF336699 prints as "#336699".
	        Log.d(TAG, "onOptionsItemSelected(), menuColor: "+String.format("#%06X", (0xFFFFFF & menuColor) ));
            s.setSpan(new ForegroundColorSpan(menuColor), 0, s.length(), 0);
            item.setTitle(s);
	    
	    } 
		
	    // This is reached for the toggle item too, so the superclass also sees that selection.
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * These are fields because the anonymous listeners in showQuizModal read them. Opening a new
	 * dialog overwrites both.
	 */
	private AlertDialog dialog;
	private EditText dialogText;	
	
	public void authorOnClick(View v){
		
		Intent intent = new Intent(this, AuthorSlideView.class);
		// The view's tag must be an Integer index into pdfList.
		intent.putExtra("pdf", pdfList.get((Integer)v.getTag()));
		startActivity(intent);
	}
	
	public void seeMapOnClick(View v){
		ExhibitorObject eo = pdfList.get((Integer)v.getTag());
		
		// The map opens only when the exhibitor's room id is a known map room. Otherwise the tap
		// does nothing.
		if(appState.getMapRoomIds().contains(eo.getRoomId())) {
			Intent intent = new Intent(this, MapMain.class);
			intent.putExtra("map_object", appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(eo.getRoomId(), appState.getProjectName()), appState.getProjectName()));
			intent.putExtra("exhibitor", eo);
			startActivity(intent);
		}
	}
	
	public void quizWalkOnClick(View v){
		LogHelper.debug(TAG,"quizWalkOnClick()");
		
		showQuizModal(pdfList.get((Integer)v.getTag()));
	}
	
	public void favoriteOnClick(View view){
		// Unlike the other handlers, the tag here is the ExhibitorObject itself, and the view must
		// be an ImageView.
		ExhibitorObject favObj = (ExhibitorObject)view.getTag();	
		appState.addOrDeleteExhibitorToExhibitorFavorites(favObj);	
		
		ImageView favIV = (ImageView)view;
		// The star is set by asking Global again after the toggle, so it shows the stored state
		// rather than flipping locally.
		if(appState.exhibitorIsInFavorites(favObj)) {
			favIV.setImageDrawable(appState.getStarSelected());
		} else {
			favIV.setImageDrawable(appState.getStar());
		}
		adapter.notifyDataSetChanged();
	}
	
	public void cellOnClick(View view) {
		// The view id, not a tag, is the index into pdfList. The exhibitor's "updated" mark is
		// cleared before the detail slides open.
		ExhibitorObject exhibitor = pdfList.get(view.getId());
		appState.removeUpdatedFromExhibitors(exhibitor.getId());
	    
		Intent intent = new Intent(this, ExhibitorSlideView.class);
	    intent.putExtra("eo", exhibitor);
	    startActivity(intent);
	    
	    appState.addEvent(Global.GAClickName.EXHIBITOR, "cellOnClick", exhibitor.getTitle());
	}
	
    @Override
    protected void onSaveInstanceState(Bundle savedState) {
		savedState.putInt("cols", mColumns);
		
		super.onSaveInstanceState(savedState);
	}
	
	private void showQuizModal(final ExhibitorObject eo) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ExhibitorListView.this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_quiz, null);
		
		// A minimum width of 400 pixels keeps the dialog from collapsing around short text.
		dialogLayout.setMinimumWidth(400);
		
		Button dialogSave= (Button) dialogLayout.findViewById(R.id.dialog_quiz_save);
		dialogSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Save stores the field's text together with the exhibitor's id and title in
				// Global, then closes the dialog.
				QuizAnswer quizAnswer = new QuizAnswer();
				quizAnswer.setAnswer(dialogText.getText().toString());
				quizAnswer.setId(eo.getId());
				quizAnswer.setTitle(eo.getTitle());
				
				appState.addQuizWalkAnswer(quizAnswer);
				
				dialog.dismiss();
			}
		});
		
		
		Button dialogCancel= (Button) dialogLayout.findViewById(R.id.dialog_quiz_cancel);
		dialogCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		TextView dialogTitle = (TextView)dialogLayout.findViewById(R.id.dialog_quiz_title);
		dialogTitle.setText(getString(R.string.quiz_walk));
		
		TextView dialogTitleUnder = (TextView)dialogLayout.findViewById(R.id.dialog_quiz_title_under);
		dialogTitleUnder.setText(eo.getTitle());
		
		dialogText = (EditText)dialogLayout.findViewById(R.id.dialog_quiz_edit_text);
		
		// An answer saved earlier for this exhibitor is put back into the field so it can be
		// edited.
		QuizAnswer quizAnswer = appState.getQuizWalkAnswer(eo.getId());
		if(quizAnswer != null) {
			dialogText.setText(quizAnswer.getAnswer());
		}
		
		dialog = dialogBuilder.create();
		// The view is attached with zero spacing after create() and before show().
		dialog.setView(dialogLayout, 0, 0, 0, 0);
		dialog.show();
	}
}
