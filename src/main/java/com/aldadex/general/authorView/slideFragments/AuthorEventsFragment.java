package com.aldadex.general.authorView.slideFragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.aldadex.general.Comparators.TitleComparator;
import com.aldadex.general.R;
import com.aldadex.general.TableView.TableAdapterAuthorInner;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the abstracts and events of the author passed in the activity's "no" extra, sorted by
 * title.
 */
public class AuthorEventsFragment extends Fragment implements Serializable {
    
    public static final String TAG = "AuthorEventsFragment";
    private TableAdapterAuthorInner adapter;//The adapter attached to the ListView
    private ListView listView;//Instance of the ListView
    private NameObject no;//The author
    private Global appState;
    private ArrayList<PdfObject> pdfList;//List of all abstracts and events that the current author are participated in
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Setting up the menu for the fragment
        setHasOptionsMenu(true);
        
        LogHelper.debug(TAG, "AuthorEventsFragment - onCreate()");
        
        View v = inflater.inflate(R.layout.author_author_list, container, false);
        Helper.setBackgroundColorToView(v.findViewById(R.id.slide_abstract_events_holder));
        
        appState = (Global) getActivity().getApplicationContext();
        // The hosting activity must be started with a NameObject under "no". Without extras,
        // getExtras() returns null and this line throws.
        no = (NameObject)getActivity().getIntent().getExtras().get("no");
        
        appState.loadFavoriteStarsAndDisclosure();
        
        //Filter the scheme based on the current author value
        listView = (ListView) v.findViewById(R.id.slide_abstract_list);
        Global appState = this.appState; 
        ArrayList<PdfObject> schemeList = appState.getSchemeList(appState.getProjectName());
        pdfList = new ArrayList<PdfObject>();
        // Keeps only entries that list the current author. If the author has none, the list is
        // empty.
        for(PdfObject po : schemeList){
        	if(isAuthorEqual(no, po)){
        		pdfList.add(po);
        	}
        }
        LogHelper.debug(TAG, "pdfList: " + pdfList.size());
        sortList(listView);
        
        return v;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        // The up button closes the activity.
	        case android.R.id.home:
	        	this.getActivity().finish();
				return true;
	    }

	    return super.onOptionsItemSelected(item);
	}
    
    /**
     * Returns true if one of the abstract or event's authors has the id of the current author
     * 
     * @param no
     * @param po
     * @return
     */
    private boolean isAuthorEqual(NameObject no, PdfObject po){
    	// Compares against the field set in onCreateView, so this must run after it.
    	ArrayList<NameObject> nos = po.getNameObjects();
    	for(NameObject currentNO : nos){
    		if(currentNO.getId() == this.no.getId()){
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
	 * Attach the adapter for the List view and sort the list
	 * 
	 * @param view
	 */
	protected void sortList(View view) {
		TitleComparator titleComparator = new TitleComparator();
		// Sorted before the adapter is built so the rows follow title order.
		Collections.sort(pdfList, titleComparator);
		
		//A new adapter is created and set to the listview
        LogHelper.debug(TAG, "Adapter: " + adapter);
        android.view.View.OnClickListener onFavorite = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				favoritesOnClick(v);
			}
		};
		android.view.View.OnClickListener onCell = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cellOnClick(v);
			}
		};
        adapter = new TableAdapterAuthorInner(getActivity(), R.layout.custom_row_view, R.id.title, pdfList, onFavorite, onCell);
        listView.setAdapter(adapter);
        
        adapter.setData(pdfList);
        adapter.notifyDataSetChanged();
	}
    
    /**
	 * Adds or removes the clicked abstract or event from the favorites. The method name and the favoritesOnClick in the layout should be the same
	 * 
	 * @param v The View that got clicked
	 */
	public void favoritesOnClick(View v) {
		// Expects the row's PdfObject under the R.id.program_cell_title tag. The notify redraws
		// the row's favorite state.
		PdfObject po = (PdfObject) v.getTag(R.id.program_cell_title);
		appState.addOrDeletePdfToFavorites(po, appState.getProjectName());
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Opens the map showing the room of the clicked abstract or event
	 * 
	 * @param v
	 */
	public void seeMapOnClick(View v) {
		PdfObject po = (PdfObject) v.getTag(R.id.program_cell_title);
		Intent intent = new Intent(getActivity(), MapMain.class);
		MapObject mapObject = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(po.getRoomId(), appState.getProjectName()), appState.getProjectName());
		intent.putExtra("map_object", mapObject);
		intent.putExtra("room", po.getRoomId());
		LogHelper.debug(TAG, "seeMapOnClick() - AuthorMain. MO: " + mapObject + ", roomId: " + po.getRoomId());
		startActivity(intent);
	}
	
	/**
	 * Pushes the view for presenting an abstract. The method name and the cellOnClick in the layout should be the same
	 * 
	 * @param view The view that got clicked
	 */
	public void cellOnClick(View view) {
		PdfObject po = (PdfObject) view.getTag(R.id.program_cell_title);
		
		// getType() must be non-null. "BLOCK" entries, like all others, open AbstractSlideView.
		if (po.getType().equals("BLOCK")){
			Intent intent = new Intent(getActivity(), AbstractSlideView.class);
			intent.putExtra("pdf", po);
			startActivity(intent);
			
		}else {			
			Intent intent = new Intent(getActivity(), AbstractSlideView.class);
			intent.putExtra("pdf", po);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		// Refreshes on return so favorite changes made on other screens show. adapter stays null
		// until onCreateView has run.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
}
