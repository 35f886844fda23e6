/*
 * Fragment with eight answer buttons, A to H, that posts the chosen letter as an audience-response
 * vote and shows the outcome in a toast. It runs either as a dialog created by newInstance, with a
 * done button, or embedded in an activity, with its navigation bar hidden. answerMentometer builds
 * one of two request formats from the project settings and sends it with an asynchronous HTTP
 * client. The callbacks report back only while the fragment is still added to an activity.
 */
package com.aldadex.general.mentometer;

import com.aldadex.general.constant.Constant;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.HttpURLConnection;

import cz.msebera.android.httpclient.Header;

public class MentometerVoteFragment extends DialogFragment {

	/**
	 * Argument keys shared with MentometerVote, which passes its intent extras through under the
	 * same names.
	 */
	public static String ID = "id";
	public static String IS_DIALOG = "is_dialog";
	private final String TAG = "SessionFeedbackChooseFragment";
	private Global appState;
	private SettingsList sl;
	private Button buttonA;
	private Button buttonB;
	private Button buttonC;
	private Button buttonD;
	private Button buttonE;
	private Button buttonF;
	private Button buttonG;
	private Button buttonH;
	private int pdfId;
	private boolean isDialog;

	/**
	 *
	 * Creates a MentometerVoteFragment shown as a dialog
	 *
	 */
	public static MentometerVoteFragment newInstance(int pdfId) {
		// Create a bundle with the data to be displayed
		Bundle bundle = new Bundle();
		// The vote id is later sent as event_id or id, depending on the backend in use.
		bundle.putInt(MentometerVoteFragment.ID, pdfId);
		bundle.putBoolean(MentometerVoteFragment.IS_DIALOG, true);

		// Create a new fragment and set the bundle as its arguments
		MentometerVoteFragment sessionFeedbackChooseFragment = new MentometerVoteFragment();
		sessionFeedbackChooseFragment.setArguments(bundle);
		return sessionFeedbackChooseFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout found in res/layout/mentometer_vote.xml
		View view = inflater.inflate(R.layout.mentometer_vote, container, false);

		Helper.setBackgroundColorToView(view.findViewById(R.id.main_background));

		appState = (Global)getActivity().getApplicationContext();
		// The settings give the button colors and the backend choice used by answerMentometer.
		sl = appState.getSL();

		setHasOptionsMenu(true);

		appState = (Global)getActivity().getApplicationContext();

		Bundle bundle = getArguments();
		// Without an ID argument, pdfId stays 0 and isDialog stays false, so the fragment shows
		// inline.
		if (bundle != null && bundle.containsKey(ID)) {
			pdfId = bundle.getInt(ID);
			isDialog = bundle.getBoolean(IS_DIALOG, false);
		}

		buttonA = (Button) view.findViewById(R.id.mentometer_vote_button_a);
		buttonB = (Button) view.findViewById(R.id.mentometer_vote_button_b);
		buttonC = (Button) view.findViewById(R.id.mentometer_vote_button_c);
		buttonD = (Button) view.findViewById(R.id.mentometer_vote_button_d);
		buttonE = (Button) view.findViewById(R.id.mentometer_vote_button_e);
		buttonF = (Button) view.findViewById(R.id.mentometer_vote_button_f);
		buttonG = (Button) view.findViewById(R.id.mentometer_vote_button_g);
		buttonH = (Button) view.findViewById(R.id.mentometer_vote_button_h);

        // Each tag is the exact answer letter that the shared click listener sends.
        buttonA.setTag("A");
        buttonB.setTag("B");
        buttonC.setTag("C");
        buttonD.setTag("D");
        buttonE.setTag("E");
        buttonF.setTag("F");
        buttonG.setTag("G");
        buttonH.setTag("H");
        
        // The colors alternate in two groups: A, C, F and H take the A colors, while B, D, E and G
        // take the B colors.
        buttonA.setBackgroundColor(sl.colorMentometerButtonABack);
        buttonC.setBackgroundColor(sl.colorMentometerButtonABack);
        buttonF.setBackgroundColor(sl.colorMentometerButtonABack);
        buttonH.setBackgroundColor(sl.colorMentometerButtonABack);
        
        buttonA.setTextColor(sl.colorMentometerButtonAFront);
        buttonC.setTextColor(sl.colorMentometerButtonAFront);
        buttonF.setTextColor(sl.colorMentometerButtonAFront);
        buttonH.setTextColor(sl.colorMentometerButtonAFront);
        
        buttonB.setBackgroundColor(sl.colorMentometerButtonBBack);
        buttonD.setBackgroundColor(sl.colorMentometerButtonBBack);
        buttonE.setBackgroundColor(sl.colorMentometerButtonBBack);
        buttonG.setBackgroundColor(sl.colorMentometerButtonBBack);
        
        buttonB.setTextColor(sl.colorMentometerButtonBFront);
        buttonD.setTextColor(sl.colorMentometerButtonBFront);
        buttonE.setTextColor(sl.colorMentometerButtonBFront);
        buttonG.setTextColor(sl.colorMentometerButtonBFront);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answerMentometer((String)v.getTag());
			}
		};

        buttonA.setOnClickListener(listener);
        buttonB.setOnClickListener(listener);
        buttonC.setOnClickListener(listener);
        buttonD.setOnClickListener(listener);
        buttonE.setOnClickListener(listener);
        buttonF.setOnClickListener(listener);
        buttonG.setOnClickListener(listener);
        buttonH.setOnClickListener(listener);

		// Set up navigation bar
		if (isDialog) {
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getDialog().dismiss();
				}
			};

			View doneButton = view.findViewById(R.id.mentometer_nav_done);
			doneButton.setOnClickListener(onClickListener);
		}
		else{
			view.findViewById(R.id.mentometer_nav_bar).setVisibility(View.GONE);
			RelativeLayout mentometerMain = (RelativeLayout)view.findViewById(R.id.mentometer_main);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mentometerMain.getLayoutParams();
			int pixels = appState.getDip(20);
			lp.topMargin = pixels;
			mentometerMain.setLayoutParams(lp);
		}
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Dialog without title
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The feature is requested on the dialog returned by the superclass, before any content is
		// set on its window.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	private void answerMentometer(String answer) {
		LogHelper.debug(TAG, "answerMentometer(), answer: " + answer);
		// The loopj arguments are the no-HTTP-response workaround flag (off), the HTTP port (80)
		// and the HTTPS port (443).
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		String voteUrl;
		// The Atlas backend takes the project id in the URL path, while the other backend uses one
		// servlet and names the project in the parameters.
		if (sl.isUseAtlasAudienceResponse()) {
			String aspId = appState.getAtlasId();
			voteUrl = Constant.baseUrlAtlas + "/projects/" + aspId + "/audience-response-vote";
		}
		else {
			voteUrl = Constant.baseUrlKAS + "MentometerResultServlet";
		}

		RequestParams params = new RequestParams();
		// phone_id is sent in both formats; the remaining fields differ by backend.
		params.put("phone_id", appState.getDeviceId_2());
		if (sl.isUseAtlasAudienceResponse()) {
			params.put("event_id", pdfId);
			params.put("vote", answer);
		}
		else {
			params.put("insert_answer", "true");
			params.put("id", pdfId);
			params.put("project", appState.getProjectName());
			params.put("answer", answer);
		}

		client.post(voteUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(final int statusCode, final Header[] headers, final byte[] rawResponse) {
				LogHelper.debug(TAG, "onSuccess(), status code: " + statusCode);
				LogHelper.debug(TAG, "onSuccess(): " + new String(rawResponse));
				// A completed request that does not return 200 is reported to the user as an
				// earlier vote.
				if (statusCode != HttpURLConnection.HTTP_OK) {
					// The callback can arrive after the fragment is detached, and getString needs
					// an attached fragment, so the toast is skipped then.
					if (getActivity() != null && isAdded()) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(appState, getString(R.string.mentometer_already_voted), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				else {
					if (getActivity() != null && isAdded()) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(appState, getString(R.string.mentometer_thank_you), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}

			@Override
			public void onFailure(final int statusCode, final Header[] headers, final byte[] rawResponse,
								  final Throwable error) {
				// The response body can be null here, for example when no response was received at
				// all.
				if (rawResponse != null) {
					LogHelper.debug(TAG, "onError(): " + new String(rawResponse));
				}
				else {
					LogHelper.debug(TAG, "onError(): nullResponse");
				}
				// Every failure, whatever its cause, shows the same already-voted message.
				if (getActivity() != null && isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(appState, getString(R.string.mentometer_already_voted), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	@Override
	public void onPause(){
		// appState is set in onCreateView, which runs before the fragment can be paused.
		super.onPause();

		//Set latest pause
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume(){
		super.onResume();
		// Background and splash: the hosting activity, AbstractSlideView or MentometerVote, runs
		// this check in its own onResume.
	}
}
