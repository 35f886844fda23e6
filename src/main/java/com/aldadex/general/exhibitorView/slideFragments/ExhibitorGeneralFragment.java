/*
 * Builds the general page of an exhibitor detail screen from the ExhibitorObject passed as the
 * "eo" intent extra: a collapsible list of actions, a collapsible contact list, two logos, the
 * title and the extra info as HTML. ChoiceListAdapter turns each row position into an action code
 * and sets that code as the row's view id, so one shared click listener can switch on the clicked
 * view's id. ContactListAdapter stores each LongShortCombo on its row under the tag key
 * R.string.ok, and the contact listener reads it back to choose mail, dialer or browser. The three
 * launch methods cast the host to ExhibitorSlideView and clear its shouldShowSplash flag before
 * starting another app, so the host must be that activity.
 */
package com.aldadex.general.exhibitorView.slideFragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.Utility;
import com.aldadex.general.relativeLayout.AnimatingRelativeLayout;

import java.util.ArrayList;

public class ExhibitorGeneralFragment extends Fragment {
	public static final String TAG = "ExhibitorGeneralFragmentOld";
	/**
	 * Read from the intent extras in onCreateView and shared by both adapters, the click listeners
	 * and the launch methods.
	 */
	private ExhibitorObject eo;
	private Global appState;
	/**
	 * Kept as a field so the action listener can redraw the rows after the favorites list changes.
	 */
	private ChoiceListAdapter adapter;
	private ContactListAdapter contactAdapter;
	private ImageView toggleArrow, toggleArrowContact;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.slide_exhibitor_general, container, false);
		// Requires that the intent carries extras and that "eo" holds an ExhibitorObject,
		// otherwise this throws before anything is shown.
		eo = (ExhibitorObject) getActivity().getIntent().getExtras().get("eo");
		appState = (Global) getActivity().getApplicationContext();
		// Needed for onOptionsItemSelected to receive the action bar home item.
		setHasOptionsMenu(true);
		
		OnClickListener onClickListener = new OnClickListener() {
			public void onClick(View view) {
				// The id here is the action code that ChoiceListAdapter.getView assigned to the
				// row, not a layout resource id.
				switch(view.getId())
				{
					case ChoiceListAdapter.ADD_TO_EVENT:
						// Toggles membership, and notifyDataSetChanged makes the ADD_TO_EVENT row
						// re-read exhibitorIsInFavorites and swap its text and star.
						appState.addOrDeleteExhibitorToExhibitorFavorites(eo);
						adapter.notifyDataSetChanged();
						break;
					// Jumps to the note tab by looking up the position of PAGE_NOTE in the host's
					// page list.
					case ChoiceListAdapter.EDIT_NOTE:
						((AppCompatActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(((ExhibitorSlideView)getActivity()).getPages().indexOf(ExhibitorSlideView.PAGE_NOTE));
						break;
					case ChoiceListAdapter.SEE_MAP:
						LogHelper.debug(TAG, "See map");
						Intent intent = new Intent(getActivity(), MapMain.class);
						// Resolves the exhibitor's room id to a map room object and then to a
						// MapObject for the current project; the raw room id is passed alongside
						// it.
						MapObject mo = appState.getMapObjectFromMapRoomObject(appState.getMapRoomObjectFromId(eo.getRoomId(), appState.getProjectName()), appState.getProjectName());
						intent.putExtra("map_object", mo);
						intent.putExtra("room", eo.getRoomId());
						LogHelper.debug(TAG, "seeMapOnClick() - Schedule. MO: " + mo + ", roomId: " + eo.getRoomId());
						startActivity(intent);
						break;
					case ChoiceListAdapter.SHARE:
						LogHelper.debug(TAG, "Share");
						appState.share(eo.getTitle(), eo.getExtraInfo(), getActivity());
						break;
				}
			}
		};
		
		OnClickListener onClickListenerContact = new OnClickListener() {
			public void onClick(View view) {
				// This object was stored under the same key by ContactListAdapter.getView; it is a
				// separate slot from the ViewHolder set with setTag(Object).
				LongShortCombo combo = (LongShortCombo) view.getTag(R.string.ok);
				String url = combo.getLongStr();
				if(url.contains("@"))
					sendMail(url);
				else if(url.contains("tel:"))
					makeCall(url);
				else
					openBrowser(url);
			}
		};
		
		ListView listView = (ListView)view.findViewById(R.id.slide_exhibitor_general_options_list);
		// fromMap is true if either the fragment arguments or the activity intent say so, and then
		// the adapter leaves out the SEE_MAP row; getArguments() must not be null here.
		adapter = new ChoiceListAdapter(getActivity(), R.layout.slide_option_cell, eo, onClickListener, getArguments().getBoolean("fromMap") || getActivity().getIntent().getBooleanExtra("fromMap", false));
		listView.setAdapter(adapter);
		Utility.setListViewHeightBasedOnChildren(listView);
		
		final AnimatingRelativeLayout listViewLayout = (AnimatingRelativeLayout)view.findViewById(R.id.slide_exhibitor_general_options_list_holder);
		// Both sections start expanded, which is why the arrows start as arrow_open.
		listViewLayout.show();
		
		toggleArrow = (ImageView)view.findViewById(R.id.slide_exhibitor_general_options_arrow);
		toggleArrow.setImageResource(R.drawable.arrow_open);
		LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.slide_exhibitor_general_options_layout);
		headerLayout.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The state comes from the layout itself, and the arrow icon is swapped in step so
				// it always matches the section's visibility.
				if(listViewLayout.isVisible())
				{
					listViewLayout.hide();
					toggleArrow.setImageResource(R.drawable.arrow);
				} else
				{
					listViewLayout.show();
					toggleArrow.setImageResource(R.drawable.arrow_open);
				}
			}
		});
		
		listView = (ListView)view.findViewById(R.id.slide_exhibitor_general_contact_list);
		contactAdapter = new ContactListAdapter(getActivity(), R.layout.slide_option_cell, eo, onClickListenerContact);
		listView.setAdapter(contactAdapter);
		Utility.setListViewHeightBasedOnChildren(listView);
		
		final AnimatingRelativeLayout contactViewLayout = (AnimatingRelativeLayout)view.findViewById(R.id.slide_exhibitor_general_contact_list_holder);
		contactViewLayout.show();
		
		toggleArrowContact = (ImageView)view.findViewById(R.id.slide_exhibitor_general_contact_arrow);
		toggleArrowContact.setImageResource(R.drawable.arrow_open);
		LinearLayout headerLayoutContact = (LinearLayout) view.findViewById(R.id.slide_exhibitor_general_contact_layout);
		headerLayoutContact.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Same toggle as the options header, applied to the contact section.
				if(contactViewLayout.isVisible())
				{
					contactViewLayout.hide();
					toggleArrowContact.setImageResource(R.drawable.arrow);
				} else
				{
					contactViewLayout.show();
					toggleArrowContact.setImageResource(R.drawable.arrow_open);
				}
			}
		});
		
		// With no contacts the whole contact block, header included, is removed from layout.
		if(eo.getContactArray().size () == 0)
			view.findViewById(R.id.slide_exhibitor_general_contact_list_holder_all).setVisibility(View.GONE);
			
		ImageView logoView = (ImageView)view.findViewById(R.id.slide_exhibitor_general_logo);
		ImageView miniLogoView = (ImageView)view.findViewById(R.id.slide_exhibitor_general_logo_mini);
		// These calls can return null, and each logo view is hidden in that case instead of
		// showing a placeholder.
		Bitmap logo = appState.getBitmapFromStringWithoutDefault(eo.getLogo(), appState.getProjectName());
		Bitmap miniLogo = appState.getBitmapFromStringWithoutDefault(eo.getMiniLogo(), appState.getProjectName());
		if(logo != null)
		{
			logoView.setVisibility(View.VISIBLE);
			logoView.setImageBitmap(appState.bitmapWithKeptRatioAndSizeOfScreen(logo, 0.8f, 0.35f));
		} else
			logoView.setVisibility(View.GONE);
		if(miniLogo != null)
		{
			miniLogoView.setVisibility(View.VISIBLE);
			miniLogoView.setImageBitmap(appState.bitmapWithKeptRatioAndSizeOfScreen(miniLogo, 0.4f, 0.15f));
		} else
			miniLogoView.setVisibility(View.GONE);
		
		TextView exhibitorTextView = (TextView) view.findViewById(R.id.slide_exhibitor_general_exhibitor_text);

		String title = eo.getTitle().replace("\u00ad", "");
		exhibitorTextView.setText(title.startsWith(" ") ? title.substring(1): title);
		
		WebView webView = (WebView)view.findViewById(R.id.slide_exhibitor_general_web_view);
		LogHelper.debug(TAG, "Einfo:" + eo.getExtraInfo().replace("\n", "<br/>"));
		// Extra info is treated as HTML with newlines turned into <br/>; an empty string hides the
		// web view entirely.
		if(eo.getExtraInfo().length() > 0)
			webView.loadDataWithBaseURL(null, eo.getExtraInfo().replace("\n","<br/>"), "text/html", "utf-8", "about:blank");
		else
			webView.setVisibility(View.GONE);
			
		return view;
	}
	
	
	
	/**
	 * Opens a mail chooser addressed to url, with the exhibitor title as subject and a fixed
	 * footer as body.
	 */
	public void sendMail(String url)
	{ 
		

		ExhibitorSlideView slideView = (ExhibitorSlideView) getActivity();
		slideView.shouldShowSplash = false;
		
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",url, null));
		i.putExtra(Intent.EXTRA_SUBJECT, eo.getTitle());
		i.putExtra(Intent.EXTRA_TEXT   , "\n\n\nSkickat via Exempelbolaget's kongressapplikation");
		try 
		{
			// Wrapping the intent in a chooser lets the user pick a mail app; if none can handle
			// it, a short toast is shown instead.
			startActivity(Intent.createChooser(i, "Skicka mail..."));
		} catch (ActivityNotFoundException ex) 
		{
			Toast.makeText(slideView, "Det finns ingen email-klient installerad.", Toast.LENGTH_SHORT).show();
	    }
		// The analytics event is logged after the try block, so it is recorded even when no mail
		// app was found.
		appState.addEvent(Global.GAClickName.EXHIBITOR, "sendMail", eo.getTitle() + "_" + url);
	}
	
	/**
	 * number goes through Uri.parse unchanged, so it must already carry the "tel:" scheme, which
	 * is how the contact listener selects this path.
	 */
	public void makeCall(String number)
	{
		
		ExhibitorSlideView slideView = (ExhibitorSlideView) getActivity();
		slideView.shouldShowSplash = false;
		
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
	    callIntent.setData(Uri.parse(number));
	    try
	    {
	    	startActivity(callIntent);
	    } catch (ActivityNotFoundException ex)
	    {
	    	Toast.makeText(slideView, "Det finns ingen telefonapp installerad.", Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**
	 * Opens url in a browser and logs an analytics event with the exhibitor title and url.
	 */
	public void openBrowser(String url)
	{
		
		ExhibitorSlideView slideView = (ExhibitorSlideView) getActivity();
		slideView.shouldShowSplash = false;
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(url.startsWith("http") ? url : "http://" + url));
		startActivity(browserIntent);
		appState.addEvent(Global.GAClickName.EXHIBITOR, "openBrowser", eo.getTitle() + "_" + url);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
	    {
	        // The home button closes the whole exhibitor activity rather than going back one page.
	        case android.R.id.home:
	        	getActivity().finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Holds a row's subviews so recycled rows skip findViewById; both adapters store it as the
	 * row's plain tag.
	 */
	static class ViewHolder
	{
		TextView title;
		TextView subTitle;
		ImageView image;
		ProgressBar progress;
	}
	
	/**
	 * The ArrayAdapter's own item list stays empty; rows come from ids, and getCount returns its
	 * size.
	 */
	public static class ChoiceListAdapter extends ArrayAdapter<String>
	{
		public static final int HEADER = 0;
		public static final int ADD_TO_EVENT = 1;
		public static final int EDIT_NOTE = 2;
		public static final int SEE_MAP = 3;
		public static final int ASK_MODERATOR = 4;
		public static final int SHARE = 5;
		private LayoutInflater mInflater;
		private OnClickListener listener;
		private ExhibitorObject eo;
		private Drawable noteIcon, mapIcon, moderatorIcon, shareIcon, noteIconSelected;
		/**
		 * Action codes in display order, one per row: ADD_TO_EVENT, EDIT_NOTE and, when allowed,
		 * SEE_MAP.
		 */
		private ArrayList<Integer> ids;
		private Global appState;
		
		public ChoiceListAdapter(Context context, int buddyCellResource, ExhibitorObject eo, OnClickListener listener, boolean fromMap)
		{
			super(context, buddyCellResource);
			this.eo = eo;
			this.listener = listener;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			appState = (Global) context.getApplicationContext();
			
			ids = new ArrayList<Integer>();
			ids.add(ADD_TO_EVENT);
			ids.add(EDIT_NOTE);
			// SEE_MAP is added only when the exhibitor's room is one of the map rooms and the
			// screen was not opened from the map.
			if ((appState.getMapRoomIds().contains(eo.getRoomId())) && !fromMap)
				ids.add(SEE_MAP);
			LogHelper.debug(TAG, "RoomId: " + eo.getRoomId() + ", contains: " + appState.getMapRoomIds().contains(eo.getRoomId()));

			int color = context.getResources().getColor(R.color.starNormal);

			// mutate() gives this copy its own state, so the color filter does not tint other uses
			// of the same drawable resource; the note icon is built twice with the normal and
			// selected colors.
			noteIcon = context.getResources().getDrawable(R.drawable.note_icon).getConstantState().newDrawable().mutate();
			noteIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

			int colorSelected = context.getResources().getColor(R.color.starSelected);

			noteIconSelected = context.getResources().getDrawable(R.drawable.note_icon).getConstantState().newDrawable().mutate();
			noteIconSelected.setColorFilter(colorSelected, PorterDuff.Mode.SRC_ATOP);

			mapIcon = context.getResources().getDrawable(R.drawable.map_icon).getConstantState().newDrawable().mutate(); 
			mapIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			
			moderatorIcon = context.getResources().getDrawable(R.drawable.author_icon).getConstantState().newDrawable().mutate();
			moderatorIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			
			shareIcon = context.getResources().getDrawable(R.drawable.share_icon).getConstantState().newDrawable().mutate();
			shareIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
		
		/**
		 * Looks up the action code for the position, then picks the row's text and icon for that
		 * code.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			//create a new "Holder" with subviews
			if(convertView == null)
			{
				//"Inflate" the view from the layout resource
				convertView = mInflater.inflate(R.layout.slide_option_cell, parent, false);
				
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.slide_option_cell_title);
				holder.subTitle = (TextView) convertView.findViewById(R.id.slide_option_cell_sub_title);
				holder.image = (ImageView) convertView.findViewById(R.id.slide_option_cell_image);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar);

				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			String text = "";
			
			int id = ids.get(position);

            Note tempNote;
			switch (id) {
				case ADD_TO_EVENT:
					// The star drawables are copied through their constant state each time, so
					// every row gets its own instance.
					if (appState.exhibitorIsInFavorites(eo)) {
						text = appState.getString(R.string.remove_from_my_Event);
						holder.image.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
					} else {
						holder.image.setImageDrawable(appState.getStar().getConstantState().newDrawable());
						text = appState.getString(R.string.add_to_my_event);
					}
					break;
				case EDIT_NOTE:
					text = appState.getString(R.string.note_edit);

                    // A stored note for this exhibitor switches the row to the selected-color note
                    // icon.
                    tempNote = appState.getNoteFromNoteListWithExhibitor(eo);
                    LogHelper.debug(TAG, "Note: " + tempNote + ", note!=null: " + (tempNote != null));
                    if(tempNote != null)
						holder.image.setImageDrawable(noteIconSelected);
					else
						holder.image.setImageDrawable(noteIcon);
					break;
				case SEE_MAP:
					text = appState.getString(R.string.cell_button_see_map);
					holder.image.setImageDrawable(mapIcon);
					break;
				case ASK_MODERATOR:
					text = appState.getString(R.string.ask_moderator);
					holder.image.setImageDrawable(moderatorIcon);
					break;
				case SHARE:
					text = appState.getString(R.string.share);
					holder.image.setImageDrawable(shareIcon);
					break;
			}
			
			holder.title.setText(text);
			holder.subTitle.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
			
			// The row's view id is set to the action code, which is what the shared listener
			// switches on.
			convertView.setId(ids.get(position));
			convertView.setOnClickListener(listener);
			
			return convertView;
		}
		
		@Override
		public int getCount()
		{
			return ids.size();
		}
	}
	
	/**
	 * Rows map one to one onto eo.getContactArray(), and getCount reads its size on every call.
	 */
	public static class ContactListAdapter extends ArrayAdapter<String>
	{
		public static final int HEADER = 0;
		public static final int ADD_TO_EVENT = 1;
		public static final int EDIT_NOTE = 2;
		public static final int SEE_MAP = 3;
		public static final int ASK_MODERATOR = 4;
		public static final int SHARE = 5;
		private LayoutInflater mInflater;
		private OnClickListener listener;
		private ExhibitorObject eo;
		private Drawable wwwIcon, mailIcon, telIcon;
		private Global appState;
		
		public ContactListAdapter(Context context, int buddyCellResource, ExhibitorObject eo, OnClickListener listener)
		{
			super(context, buddyCellResource);
			this.eo = eo;
			this.listener = listener;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			appState = (Global) context.getApplicationContext();

			wwwIcon = context.getResources().getDrawable(R.drawable.www_icon);
			mailIcon = context.getResources().getDrawable(R.drawable.email_icon); 
			telIcon = context.getResources().getDrawable(R.drawable.phone_icon);
			
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			//create a new "Holder" with subviews
			if(convertView == null)
			{
				//"Inflate" the view from the layout resource
				convertView = mInflater.inflate(R.layout.slide_option_cell, parent, false);
				
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.slide_option_cell_title);
				holder.subTitle = (TextView) convertView.findViewById(R.id.slide_option_cell_sub_title);
				holder.image = (ImageView) convertView.findViewById(R.id.slide_option_cell_image);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar);
				
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			// position indexes the contact list directly, so it must be below getCount().
			LongShortCombo contact = eo.getContactArray().get(position);
			// The icon is chosen by prefix: "tel:" shows the phone icon, any "@" shows the mail
			// icon, and everything else shows the web icon.
			if(contact.getLongStr().startsWith("tel:"))
				holder.image.setImageDrawable(telIcon);
			else if(contact.getLongStr().contains("@"))
				holder.image.setImageDrawable(mailIcon);
			else holder.image.setImageDrawable(wwwIcon);
			holder.title.setText(contact.getShortStr());
			holder.subTitle.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
			
			convertView.setId(position);
			// The contact goes under the key R.string.ok next to the ViewHolder, so the contact
			// click listener can read it back.
			convertView.setTag(R.string.ok, contact);
			convertView.setOnClickListener(listener);
			
			return convertView;
		}
		
		@Override
		public int getCount()
		{
			return eo.getContactArray().size();
		}
	}
}
