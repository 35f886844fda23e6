/*
 * Shows the current project's form as a list by binding a FormTableAdapter over the form list that
 * Global returns for the project name. onPause stores the pause time in Global. onResume compares
 * the current time against that stamp to decide whether to open the splash screen or start a
 * background thread. jiggleWidth nudges the list's width so it lays out again.
 */
package com.aldadex.general.formView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

/**
 * The project's form (form.plist) shown as a list: each section with its questions and answers.
 */
public class FormTableView extends Activity
{
	
	protected ListView listView;
	protected FormTableAdapter adapter;
	private TextView titleTextView;
    private TextView sectionHeader;
	/**
	 * Direction of the next jiggleWidth step: true shrinks by one pixel and false grows by one. It
	 * flips only after a step is applied.
	 */
	private boolean FLAG_THUMB_PLUS = true;
	
	/**
	 * Gates the splash check in onResume. It is set true in onCreate and again at the end of every
	 * onResume, so a subclass that clears it skips at most the next check.
	 */
	protected boolean shouldShowSplash;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{ 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_list);
		
		shouldShowSplash = true;
		
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		final Global appState = (Global) this.getApplicationContext();
		
		sectionHeader = (TextView) findViewById(R.id.section_header);
		sectionHeader.setText(" " + sectionHeader.getText());

		listView = (ListView)findViewById(R.id.slide_abstract_list);
		// A cache color hint of 0 is transparent, so the list does not paint a solid color behind
		// its rows while scrolling.
		listView.setCacheColorHint(0);
		adapter = new FormTableAdapter(this, appState.getFormList(null, appState.getProjectName()));
		listView.setAdapter(adapter);

	}

	@Override
    public void onPause()
	{
		super.onPause();
		Global appState = (Global) this.getApplicationContext();
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Redraws the rows from the adapter's current data each time the screen comes back to the
		// front.
		adapter.notifyDataSetChanged();
		
		Global appState = (Global) this.getApplicationContext();
		// The comparison is strict: with a splash time of 5000 ms, a resume exactly 5000 ms after
		// the pause does nothing, while 5001 ms goes on to the splash check.
		if(System.currentTimeMillis()-appState.getLatestPause() > appState.getSplashTime())
		{
			if(shouldShowSplash)
			{
				//start SplashScreen:
				if(appState.getSL(appState.getProjectName()).isUseSplash())
				{
					Intent i = new Intent(this, SplashScreen.class);
					i.putExtra("", "");
					startActivity(i);
				}
				else
				{
					Thread t = new BackgroundThread(getBaseContext(), appState);
					t.start();
				}
			}
		}
		shouldShowSplash = true;
	}
	
	protected void jiggleWidth()
	{
		//alternately shrink and grow the list by one pixel to force a relayout
		if(listView.getWidth()>0)
		{
			// Example: a width of 300 becomes 299 while the flag is true, and the next call turns
			// 299 back into 300. A width of 0 (not laid out yet) changes nothing and leaves the
			// flag as it was.
			final int newWidth = (FLAG_THUMB_PLUS) ? listView.getWidth() - 1 : listView.getWidth() + 1;
			ViewGroup.LayoutParams mParamsNew = listView.getLayoutParams();
			mParamsNew.width = newWidth;
			listView.setLayoutParams(mParamsNew);
			FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
		}
	}

}
