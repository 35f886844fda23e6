/*
 * Sends typed messages for one event through AskModeratorThread and keeps a per-event list of the
 * messages this device sent. The list is read from shared preferences at start and shown through
 * an ArrayAdapter. It is extended and saved again after each successful send.
 */
package com.aldadex.general.messageBoard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.AskModeratorThread;
import com.aldadex.general.threads.BackgroundThread;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Posts messages to the board of the event "event_id" and lists the ones sent from this device.
 */
public class MessageBoardActivity extends SlidingMenuActivity {

	private String eventId;
	/**
	 * JSON copy of messages, kept in step with it and stored under "message_board_" plus the event
	 * id.
	 */
	private JSONArray sent;
	private ArrayList<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private EditText text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_board);
		Helper.setBackgroundColorToView(findViewById(R.id.main_background));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle(getIntent().getStringExtra("title"));
		eventId = getIntent().getStringExtra("event_id");

		try {
			// A missing entry reads as "[]"; an unreadable one starts an empty list.
			sent = new JSONArray(appState.getSharedPreferences().getString("message_board_" + eventId, "[]"));
			for (int i = 0; i < sent.length(); i++)
				messages.add(sent.getString(i));
		} catch (JSONException e) {
			sent = new JSONArray();
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages);
		((ListView) findViewById(R.id.message_board_list)).setAdapter(adapter);
		text = (EditText) findViewById(R.id.message_board_text);
		findViewById(R.id.message_board_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		final String message = text.getText().toString().trim();
		// Blank or whitespace-only input is not sent.
		if (message.length() == 0)
			return;
		AppUser user = Global.getLoggedInAppUser();
		// Sent with an empty username when no user is logged in.
		new AskModeratorThread(user != null ? user.getUsername() : "", message, eventId, new Callback() {
			@Override
			public void onUpdate(boolean success) {
				Toast.makeText(appState, success ? R.string.message_sent : R.string.message_not_sent, Toast.LENGTH_SHORT).show();
				// On failure the text stays in the field so it can be sent again.
				if (!success)
					return;
				text.setText("");
				messages.add(message);
				// The whole array is rewritten on each send, and commit writes it before
				// returning.
				sent.put(message);
				SharedPreferences.Editor editor = appState.getSharedPreferences().edit();
				editor.putString("message_board_" + eventId, sent.toString());
				editor.commit();
				// Needed so the list shows the message just added to messages.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onUpdate(String value) {
			}

			@Override
			public void onUpdate(String[] values) {
			}
		}, appState).sendQuestion();
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		// After a pause longer than the splash time, shows the splash screen, or starts a
		// BackgroundThread when splash is off.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				new BackgroundThread(getBaseContext(), appState).start();
			}
		}
	}
}
