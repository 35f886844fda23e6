/*
 * Lists the inner events of a PdfObject sorted by time and lets the user open an event's detail
 * view or toggle it as a favourite. onCreateView reads the pdf and the "inner_events" list from
 * the fragment arguments, has appState load favourite star data and the scheme list, then sortList
 * sorts the list in place and attaches a TableAdapterAuthorInner that receives both row listeners.
 * The public handlers favoritesOnClick, seeMapOnClick and cellOnClick find their event in pdfList
 * from the tapped view's tag or id, while emailOnClick writes to the fragment's own pdf. onResume
 * refreshes the adapter so rows redraw when the fragment returns to the foreground.
 */
package com.aldadex.general.abstractView.slideFragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.R;
import com.aldadex.general.TableView.TableAdapterAuthorInner;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.threads.UploadUnconferenceThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class EventsFragment extends Fragment implements Serializable {
	public static final String TAG = "EventsFragment";
	private ListView listView;
	private TableAdapterAuthorInner adapter;
	private RelativeLayout eventsHolder;
	private PdfObject pdf;
	public static final String IN_GENERAL_TAB = "in_general_tab";
	/**
	 * Set only from a non-null "inner_events" argument; sortList and the click handlers all index
	 * into this list.
	 */
	private ArrayList<PdfObject> pdfList;
	private Global appState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true); //for icon in actionbar

		//Inflate the layout holding the fragment view
		LogHelper.debug(TAG, "EventsFragment - onCreate()");
		View v = inflater.inflate(R.layout.slide_abstract_events, container, false);

		Helper.setBackgroundColorToView(v.findViewById(R.id.slide_abstract_events_holder));

		appState = (Global)getActivity().getApplicationContext();

		// Unlike the abstract fragments, this one reads only its arguments, not the activity's
		// intent.
		Bundle b = this.getArguments();

		pdf = (PdfObject) b.get("pdf");
		if (b.containsKey("inner_events")) {
			if (b.get("inner_events") != null) {
				pdfList = (ArrayList<PdfObject>) b.get("inner_events");
			}
		}

		appState.loadFavoriteStarsAndDisclosure();

		eventsHolder = (RelativeLayout) v.findViewById(R.id.slide_abstract_events_holder);
		listView = (ListView) v.findViewById(R.id.slide_abstract_list);
		appState.getSchemeList(appState.getProjectName());

		sortList(listView);

		return v;

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		LogHelper.debug(getClass().toString(), "onCreateOptionsMenu()");
		menu.clear();
		inflater.inflate(R.menu.menu_empty, menu);
		ActionBarHelper.setImageFilter(menu, getActivity());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == android.R.id.home) {
			// Finish the activity when home button is pressed
			getActivity().finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sorts pdfList in place with TimeComparator, then creates the adapter with the two listeners
	 * and binds it to listView, replacing any earlier adapter.
	 */
	protected void sortList(View v) {

		//start comparator
		TimeComparator comparator = new TimeComparator();

		//sort pdf list
		Collections.sort(pdfList, comparator);

		LogHelper.debug(TAG, "Adapter: " + adapter);


		View.OnClickListener cellOnClickClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogHelper.debug(TAG, "Cell on click");

				// Each row carries its PdfObject under the program_cell_title tag key, so the
				// listener needs no position lookup.
				PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);

				// The updated mark is cleared before the detail view opens.
				appState.removeUpdatedFromSchedule(pdf.getId());

				// The event travels as the "pdf" extra, the key the abstract fragments read from
				// the activity intent.
				Intent intent = new Intent(getActivity(), AbstractSlideView.class);
				//using intent to pass data (pdf) to next activity
				intent.putExtra("pdf", pdf);
				startActivity(intent);

				//analytics: on click on cell
				appState.addEvent(Global.GAClickName.PROGRAM, "cellOnClick", pdf.getTitle());

			}
		};


		View.OnClickListener favoritesOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogHelper.debug(TAG, "Cell on click");

				PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);

				appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());

				// The adapter redraws so the row's star reflects the toggled favourite state.
				adapter.notifyDataSetChanged();

			}
		};

		adapter = new TableAdapterAuthorInner(getActivity(), R.layout.custom_row_view, R.id.title, pdfList, favoritesOnClickListener, cellOnClickClickListener);
		listView.setAdapter(adapter);


	}


	/**
	 * The view's plain tag is the row index into pdfList and its R.string.selected tag holds 0 or
	 * 1; the handler flips that flag, swaps the star drawable and counter colour, sends the change
	 * through UploadUnconferenceThread and adjusts the project's count map.
	 */
	public void favoritesOnClick(View v) {

		appState.checkIfFirstTimeFavourising(getActivity(), appState.getProjectName());

		PdfObject pdf = pdfList.get((Integer) v.getTag());

		appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());

		boolean didUnselectingBtn = false;
		Object tag = v.getTag(R.string.selected);

		RelativeLayout starRl = (RelativeLayout) v.getParent();
		TextView starText = (TextView) starRl.findViewById(R.id.abstract_cell_star_text);

		//put in HashMap and prepare for upload to server
		HashMap<String, Integer> vFMap = appState.getUnconferenceMap(appState.getProjectName());

		// A selected tag of 0 means not voted yet: select, upload true and add one to the map
		// entry, creating it at 1 when absent, e.g. {"12":3} becomes {"12":4}.
		if ((Integer) tag == 0) {
			v.setTag(R.string.selected, 1);
			v.setBackgroundDrawable(appState.getStarSelected());
			starText.setTextColor(getResources().getColor(R.color.starCounterSelected));
			UploadUnconferenceThread uT = new UploadUnconferenceThread(pdf.getId() + "", appState, true);
			uT.uploadUnconference();
			if (vFMap.containsKey(pdf.getId() + "")) {
				vFMap.put(pdf.getId() + "", vFMap.get(pdf.getId() + "") + 1);
			} else {
				vFMap.put(pdf.getId() + "", 1);
			}
			didUnselectingBtn = false;
		} else {
			// Unselecting uploads false and lowers the map entry by one only when the key exists,
			// e.g. {"12":4} becomes {"12":3}.
			v.setTag(R.string.selected, 0);
			v.setBackgroundDrawable(appState.getStar());
			starText.setTextColor(getResources().getColor(R.color.starCounterNormal));

			UploadUnconferenceThread uT = new UploadUnconferenceThread(pdf.getId() + "", appState, false);
			uT.uploadUnconference();
			if (vFMap.containsKey(pdf.getId() + "")) {
				int count = vFMap.get(pdf.getId() + "");
				vFMap.put(pdf.getId() + "", count - 1);
			}
			didUnselectingBtn = true;
		}


		//if we should count number of votes, do this.
		if (pdf.getUseCount()) {
			int voteCount = 0;
			try {
				voteCount = Integer.parseInt(starText.getText().toString());
			} catch (Exception e) {
			}

			if (!didUnselectingBtn) {
				voteCount++;
			} else {
				if (voteCount > 0) {
					voteCount--;
				}
			}
			starText.setText(voteCount + "");

			// Resetting and clearing first makes repeated taps restart the scale animation from
			// its beginning.
			Animation myFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);
			myFadeInAnimation.reset();
			starText.clearAnimation();
			starText.startAnimation(myFadeInAnimation);
		}
	}

	public void seeMapOnClick(View v) {
		// The room id is turned into a map room object and then a MapObject for the current
		// project; MapMain receives both that object and the raw room id.
		PdfObject pdf = pdfList.get((Integer) v.getTag());


		Intent intent = new Intent(getActivity(), MapMain.class);
		MapObject m = appState.getMapObjectFromMapRoomObject(
				appState.getMapRoomObjectFromId(pdf.getRoomId(), appState.getProjectName()), appState.getProjectName());
		intent.putExtra("map_object", m);
		intent.putExtra("room", pdf.getRoomId());

		LogHelper.debug(TAG, "seeMapOnClick() - OralMain. MO: " + m + ", roomId: " + pdf.getRoomId());


		startActivity(intent);

	}


	public void cellOnClick(View v) {
		// Here the view's id, not its tag, is the index into pdfList.
		PdfObject pdf = pdfList.get(v.getId());

		appState.removeUpdatedFromSchedule(pdf.getId());

		Intent intent = new Intent(getActivity(), AbstractSlideView.class);
		//using intent to pass data (pdf) to next activity
		intent.putExtra("pdf", pdf);
		startActivity(intent);
	}

	public void emailOnClick() {
		//opens mail

		String sendTo = pdf.getEmail();
		String subject = pdf.getTitle();
		String message = getString(R.string.sent_through);

		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.fromParts("mailto", sendTo, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The body is the project's default email text, a blank line, then the sent_through
		// string.
		intent.putExtra(Intent.EXTRA_TEXT, appState.getSL(appState.getProjectName()).getDefaultEmailText() + "\n\n" + message);
		// A device with no app for the mailto intent gets a toast instead of a crash.
		try {
			startActivity(Intent.createChooser(intent, "Send mail..."));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), getString(R.string.no_installed_email_client), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		// adapter is null until sortList has run.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

}
