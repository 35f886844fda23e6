/*
 * Shows one CME self test as a form: it reads the test, and optionally a schedule event, from the
 * fragment arguments, then fills in event info, a room link, a presenter link, grades, a video
 * thumbnail, two multiple-choice questions and two rating bars. Whether the form is offered
 * depends on a local list of answered test ids, keyed by the logged-in username or, for anonymous
 * users, by the device id. The selectQuestion methods record the chosen letters in fields that the
 * send button's listener reads later. On send, the listener validates the input and posts it to
 * the server; on HTTP 200 it stores the answer under the same key, adds points for logged-in
 * users, and then hides the form or closes the activity.
 */
package com.aldadex.general.cme.selfTest;

import com.aldadex.general.constant.Constant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.cme.CMELoginActivity;
import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMESelfTestAnswer;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.global.Global;
import com.aldadex.general.googleMapsView.GoogleMapsView;
import com.aldadex.general.helper.DateHelper;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.json.JSONException;
import org.json.JSONObject;

public class CMESelfTestFragment extends Fragment
{
	/**
	 * Tag passed to every LogHelper.debug call in this class.
	 */
	private static final String TAG = "CMESelfTestFragment";
	/**
	 * Argument keys read in onCreateView; the flag defaults to false when absent, and EVENT is
	 * read only when the flag is true.
	 */
	public static final String IS_INSIDE_EVENT = "is_inside_event";
	public static final String EVENT = "event";

	private Global appState;
	private NameObject projectAuthor;
	private PdfObject event;

	private CMESelfTest selfTest;
	private boolean insideEvent, hidePresenterRating;
	/**
	 * Serializes the CMESelfTestAnswer payload for the POST; any Date fields it contains are
	 * written as year-month-day only.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
	/**
	 * Formats grades with at most two decimals and no trailing zeros, e.g. 4.256 becomes "4.26"
	 * and 4.0 becomes "4".
	 */
	private DecimalFormat df = new DecimalFormat("#.##");

	/**
	 * Hold "A" to "D", or null when nothing is chosen; only selectQuestion1 and selectQuestion2
	 * write them, and the send listener reads them.
	 */
	private String selectedQ1, selectedQ2;

	/**
	 * Kept as fields because the click listeners and the server callback reach these views after
	 * onCreateView has returned.
	 */
	private RatingBar ratingBar1, ratingBar2;
	private Button sendButton;
	/**
	 * Assigned only when the questions are shown, so selectQuestion1 and selectQuestion2 rely on
	 * that branch having run first.
	 */
	private TextView q1a1, q1a2, q1a3, q1a4, q2a1, q2a2, q2a3, q2a4;
	private RelativeLayout q1Holder, q2Holder, r1Holder, r2Holder, sendHolder;

	private ImageView starButton;

	/**
	 * Builds the whole screen in one pass; the order matters because hasAnswered and
	 * hidePresenterRating are computed first and decide which holders are shown or hidden further
	 * down.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.cme_self_test_fragment, container, false);

		Helper.setBackgroundColorToView(rootView.findViewById(R.id.self_test_main_holder));

		// Requires arguments holding a "self_test" entry; without arguments getArguments() returns
		// null and this line throws.
		selfTest = (CMESelfTest) getArguments().get("self_test");
		insideEvent = getArguments().getBoolean(IS_INSIDE_EVENT, false);
		if(insideEvent)
			event = (PdfObject) getArguments().get(EVENT);

		// Used only for logging: whole minutes from start to end, e.g. 09:00 to 09:45 gives 45.
		Minutes minutes = Minutes.minutesBetween(new DateTime(selfTest.getStarts()), new DateTime(selfTest.getEnds()));
		LogHelper.debug(TAG, "Minutes between: " + minutes.getMinutes());

		// event is non-null only inside an event; a positive block id plus an approved abstract
		// hides the second (presenter) rating, which also drops the check that it was filled in.
		if(event != null)
			if(event.getBlockId() > 0 && event.isAbstractApproved())
				hidePresenterRating = true;


		if(!insideEvent)
		{
			// setBackground exists only from API 16, so older devices use the deprecated
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT < 16)
				rootView.findViewById(R.id.self_test_main_holder).setBackgroundDrawable(null);
			else
				rootView.findViewById(R.id.self_test_main_holder).setBackground(null);
		}

		appState = (Global) getActivity().getApplicationContext();

		//If user not logged in, use the device ID.
		CMEUser cmeUser = Global.getLoggedInCMEUser();
		boolean hasAnswered;

		// The lookup key must match the one used when saving after a successful post, so that a
		// later visit finds the test already answered.
		if(cmeUser != null)
			hasAnswered = appState.getAnsweredSelfTestsIds(cmeUser.getUsername()).contains(selfTest.getId());
		else
			hasAnswered = appState.getAnsweredSelfTestsIds(appState.getDeviceId_2()).contains(selfTest.getId());


		RelativeLayout infoHolder = (RelativeLayout) rootView.findViewById(R.id.self_test_general_info_holder);
		TextView infoText = (TextView) rootView.findViewById(R.id.self_test_general_info_text);
		RelativeLayout roomHolder = (RelativeLayout) rootView.findViewById(R.id.self_test_room_holder);
		TextView roomText = (TextView) rootView.findViewById(R.id.self_test_room_text);

		starButton = (ImageView) rootView.findViewById(R.id.add_to_event_image);
		// The favourite star, info line and room link appear only inside an event, with the
		// isUseCMEAsGeneral setting on and an event present.
		if(insideEvent && appState.getSL().isUseCMEAsGeneral() && event != null)
		{
			starButton.setVisibility(View.VISIBLE);
			// newDrawable() gives this view its own drawable instance built from the shared star's
			// constant state.
			if(appState.pdfIsInFavorites(event))
				starButton.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
			else
				starButton.setImageDrawable(appState.getStar().getConstantState().newDrawable());

			starButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The icon is chosen from the state before the toggle below runs, so it shows
					// the state that results once addOrDeletePdfToFavorites has flipped it.
					if(appState.pdfIsInFavorites(event))
						starButton.setImageDrawable(appState.getStar().getConstantState().newDrawable());
					else
						starButton.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());

					appState.addOrDeletePdfToFavorites(event, appState.getProjectName());
				}
			});

			infoHolder.setVisibility(View.VISIBLE);
			roomHolder.setVisibility(View.VISIBLE);

			String info = "";

			// Builds HTML: the day and time in upper case, then a line break and the categories
			// joined by ", ", e.g. "MONDAY 10:00<br/>Surgery, Trauma".
			String day = DateHelper.getDayStringsToSchedule().get(event.getSchemeDetail());
			info += (day + " " + event.getTime()).toUpperCase();

			if(event.getCategories().size() > 0)
			{
				info += "<br/>";
				for(int i=0; i<event.getCategories().size(); i++)
				{
					info += event.getCategories().get(i).getName();
					if(i != event.getCategories().size()-1)
						info += ", ";
				}
			}

			// FROM_HTML_MODE_LEGACY is available from Android N; older versions use the
			// single-argument fromHtml.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				infoText.setText(Html.fromHtml(info, Html.FROM_HTML_MODE_LEGACY));
			else
				infoText.setText(Html.fromHtml(info));


			// A room name of "#" means there is no room, so the room row is hidden.
			if(!event.getRoomName().equals("#"))
			{
				String roomName = event.getRoomName().toUpperCase();
				roomText.setText(roomName);
				roomHolder.setVisibility(View.VISIBLE);

				MapRoomObject mro = appState.getMapRoomObjectFromId(event.getRoomId(), appState.getProjectName());
				boolean isMapRoomObject = appState.getMapRoomIds().contains(event.getRoomId());
				// The room is underlined and made clickable when it is a known map room or a
				// Google Maps location; if both hold, the Google Maps view wins because it is
				// checked first.
				if(isMapRoomObject || (mro != null && mro.isGoogleMaps()))
				{
					roomText.setPaintFlags(roomText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

					if(mro != null && mro.isGoogleMaps())
						roomHolder.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent mapI = new Intent(getActivity(), GoogleMapsView.class);
								mapI.putExtra("location_id", event.getRoomId());
								LogHelper.debug(TAG, "seeGoogleMapOnClick() - Schedule. roomId: " + event.getRoomId());
								startActivity(mapI);
							}
						});
					else if(isMapRoomObject)
						roomHolder.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(getActivity(), MapMain.class);
								// Looks up the room object again at click time and resolves its
								// map before opening MapMain.
								MapRoomObject mro = appState.getMapRoomObjectFromId(event.getRoomId(), appState.getProjectName());
								MapObject mapObject = appState.getMapObjectFromMapRoomObject(mro, appState.getProjectName());
								i.putExtra("map_object", mapObject);
								i.putExtra("room", event.getRoomId());
								LogHelper.debug(TAG, "seeMapOnClick() - Schedule. MO: " + mapObject + ", roomId: " + event.getRoomId());
								startActivity(i);
							}
						});
				}
			}
			else
				roomHolder.setVisibility(View.GONE);
		}
		else
		{
			starButton.setVisibility(View.GONE);
			infoHolder.setVisibility(View.GONE);
			roomHolder.setVisibility(View.GONE);
		}

		q1Holder = (RelativeLayout) rootView.findViewById(R.id.self_test_q1_holder);
		q2Holder = (RelativeLayout) rootView.findViewById(R.id.self_test_q2_holder);
		r1Holder = (RelativeLayout) rootView.findViewById(R.id.self_test_r1_holder);
		r2Holder = (RelativeLayout) rootView.findViewById(R.id.self_test_r2_holder);
		sendHolder = (RelativeLayout) rootView.findViewById(R.id.self_test_send_holder);

		TextView title = (TextView) rootView.findViewById(R.id.self_test_title);
		title.setText(selfTest.getTitle());


		// Anonymous users get the presenter list of the fixed client key "kardvask".
		ArrayList<CMEPresenter> presenters = (cmeUser != null) ? appState.getCMEPresentersList(cmeUser.getClient()) : appState.getCMEPresentersList("kardvask");
		CMEPresenter presenter = null;

		// Linear search with no break, so if several presenters share the id, the last one found
		// is used.
		if(presenters != null)
			for(CMEPresenter p : presenters)
				if(p.getId() == selfTest.getPresenterId())
					presenter = p;


		//Find the name object by id, otherwise by the presenter's name
		projectAuthor = null;

		// First tries the name object by its stored id, then falls back to a case-insensitive
		// match on first and last name; the first match in the map's value order wins.
		if(presenter != null)
		{
			projectAuthor = appState.getNameObject(presenter.getProjectNameObjectID());

			if(projectAuthor == null)
			{
				HashMap<Integer, NameObject> nameObjectMap = appState.getNameObjectsMap();
				if(nameObjectMap != null)
					for(NameObject n : nameObjectMap.values())
						if(n.getFirstName().equalsIgnoreCase(presenter.getFirstName()) && n.getLastName().equalsIgnoreCase(presenter.getLastName()))
						{
							projectAuthor = n;
							break;
						}
			}
		}

		LogHelper.debug(TAG, "onCreateView, projectAuthor: " + projectAuthor);


		TextView presenterText = (TextView) rootView.findViewById(R.id.self_test_presenter_text);
		if(presenter != null)
		{
			presenterText.setText(presenter.getFirstName()+" "+presenter.getLastName());
			// The name is underlined and opens the author view only when a matching name object
			// was found; otherwise it stays plain text.
			if(projectAuthor != null)
			{
				presenterText.setText(Html.fromHtml("<u>" + presenter.getFirstName() + " " + presenter.getLastName() + "</u>"));
				presenterText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(), AuthorSlideView.class);
						i.putExtra("no", projectAuthor);
						appState.addEvent(Global.GAClickName.SPEAKER, "cellOnClick", projectAuthor.getFirstLastName());
						startActivity(i);
					}
				});
			}
		}
		else
			rootView.findViewById(R.id.self_test_presenter_holder).setVisibility(View.GONE);

		TextView grade1_text = (TextView) rootView.findViewById(R.id.self_test_grade_1_text);
		TextView grade2_text = (TextView) rootView.findViewById(R.id.self_test_grade_2_text);
		TextView nbr_ratings_text = (TextView) rootView.findViewById(R.id.self_test_nbr_of_ratings_text);
		TextView youtube_views_text = (TextView) rootView.findViewById(R.id.self_test_youtube_views_text);

		// Grades are shown as "<grade> av 5", e.g. 4.5 gives "4.5 av 5".
		grade1_text.setText(df.format(selfTest.getGrade1())+" av 5");
		grade2_text.setText(df.format(selfTest.getGrade2())+" av 5");


		nbr_ratings_text.setText(String.valueOf(selfTest.getNbrOfRatings()));
		youtube_views_text.setText(String.valueOf(selfTest.getYoutubeViews()));

		TextView learning = (TextView) rootView.findViewById(R.id.self_test_info);
		// getLearning() must be non-null; the text is rendered as HTML only when it is non-empty.
		if(selfTest.getLearning().length() > 0)
		{
			learning.setText(Html.fromHtml(selfTest.getLearning()));
			learning.setVisibility(View.VISIBLE);
		}
		else
			learning.setVisibility(View.GONE);

		LinearLayout videoHolder = (LinearLayout) rootView.findViewById(R.id.self_test_video_holder);
		if(selfTest.getVideo().length() > 0)
		{
			ImageView video = (ImageView) rootView.findViewById(R.id.self_test_video_image);

			String thumbnailUrl = "";
			try {
				Map<String, String> vParam = splitQuery(selfTest.getVideo());
				LogHelper.debug(TAG, "map: " + vParam);
				if(vParam.containsKey("v"))
				{
					thumbnailUrl = "http://img.youtube.com/vi/" + vParam.get("v") + "/hqdefault.jpg";

					LogHelper.debug(TAG, "Thumbnail url: " + thumbnailUrl);
					ImageHelper.setWebImageToView(thumbnailUrl, video, 480, 360, appState);
					video.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							appState.openBrowser(selfTest.getVideo(), "", getActivity());
						}
					});
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		else
			videoHolder.setVisibility(View.GONE);

		// The questions appear only when the test has a first question and the current key has not
		// answered yet; otherwise both question holders are hidden.
		if(selfTest.getQuestion1().length() > 0 && !hasAnswered)
		{
			TextView question1 = (TextView) rootView.findViewById(R.id.self_test_question_1);
			question1.setText("1. "+selfTest.getQuestion1());

			TextView alternatives1 = (TextView) rootView.findViewById(R.id.self_test_alternatives_1);
			alternatives1.setText("A. "+selfTest.getQA()+"\nB. "+selfTest.getQB()+"\nC. "+selfTest.getQC()+"\nD. "+selfTest.getQD());

			TextView question2 = (TextView) rootView.findViewById(R.id.self_test_question_2);
			question2.setText("2. "+selfTest.getQuestion2());

			TextView alternatives2 = (TextView) rootView.findViewById(R.id.self_test_alternatives_2);
			alternatives2.setText("A. "+selfTest.getQ2A()+"\nB. "+selfTest.getQ2B()+"\nC. "+selfTest.getQ2C()+"\nD. "+selfTest.getQ2D());

			//answer alternatives q1
			q1a1 = (TextView) rootView.findViewById(R.id.self_test_q1_a1);
			q1a2 = (TextView) rootView.findViewById(R.id.self_test_q1_a2);
			q1a3 = (TextView) rootView.findViewById(R.id.self_test_q1_a3);
			q1a4 = (TextView) rootView.findViewById(R.id.self_test_q1_a4);

			//answer alternatives q2
			q2a1 = (TextView) rootView.findViewById(R.id.self_test_q2_a1);
			q2a2 = (TextView) rootView.findViewById(R.id.self_test_q2_a2);
			q2a3 = (TextView) rootView.findViewById(R.id.self_test_q2_a3);
			q2a4 = (TextView) rootView.findViewById(R.id.self_test_q2_a4);


			// Passing null clears both selections and paints all eight choices in the unselected
			// colour.
			selectQuestion1(null);
			selectQuestion2(null);


			q1a1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectQuestion1("A");
				}
			});
			q1a2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectQuestion1("B");
				}
			});
			q1a3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectQuestion1("C");
				}
			});
			q1a4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectQuestion1("D");
				}
			});

			q2a1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectQuestion2("A");
				}
			});
			q2a2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectQuestion2("B");
				}
			});
			q2a3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectQuestion2("C");
				}
			});
			q2a4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectQuestion2("D");
				}
			});
		}
		else
		{
			q1Holder.setVisibility(View.GONE);
			q2Holder.setVisibility(View.GONE);
		}


		// Ratings and the send button are offered only when this user or device has not answered.
		if(!hasAnswered)
		{
			ratingBar1 = (RatingBar) rootView.findViewById(R.id.self_test_rating_bar_1);
			ratingBar2 = (RatingBar) rootView.findViewById(R.id.self_test_rating_bar_2);
			sendButton = (Button) rootView.findViewById(R.id.self_test_send_answers);

			HashSet<Integer> noAnsweredIds = new HashSet<>();

			if(((cmeUser != null) ? appState.getAnsweredSelfTestsIds(cmeUser.getUsername()) : noAnsweredIds).contains(selfTest.getId()))
				sendButton.setText("Du har redan svarat");
			else
			{
				// With the presenter rating hidden, rating2 stays 0 and the validation below skips
				// it.
				if(hidePresenterRating)
					r2Holder.setVisibility(View.GONE);

				sendButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogHelper.debug(TAG, "Send answers");

						// Reads the logged-in user again at click time, because the login state
						// may have changed since the view was built.
						CMEUser cmeUser = Global.getLoggedInCMEUser();

						// Checks run in a fixed order: both questions chosen, first rating, second
						// rating (unless hidden), then both answers correct; the first failing
						// check shows a toast and returns without posting.
						if(selfTest.getQuestion1().length() > 0)
						{
							if(selectedQ1 == null)
							{
								Toast.makeText(getActivity(), "Du har inte svarat på första frågan", Toast.LENGTH_SHORT).show();
								return;
							}
							if(selectedQ2 == null)
							{
								Toast.makeText(getActivity(), "Du har inte svarat på andra frågan", Toast.LENGTH_SHORT).show();
								return;
							}
						}

						// A RatingBar value of 0 means the user never touched it.
						double rating1 = ratingBar1.getRating();
						double rating2 = ratingBar2.getRating();

						if(rating1 == 0)
						{
							Toast.makeText(getActivity(), "Du har inte svarat på första frågan om föreläsningen", Toast.LENGTH_SHORT).show();
							return;
						}

						if(rating2 == 0 && hidePresenterRating == false)
						{
							Toast.makeText(getActivity(), "Du har inte svarat på andra frågan om föreläsningen", Toast.LENGTH_SHORT).show();
							return;
						}

						if(selfTest.getQuestion1().length() > 0)
						{
							// A wrong answer blocks the submission entirely, so only fully correct
							// attempts reach the server; the payload itself carries no chosen
							// letters.
							if(!selectedQ1.equals(selfTest.getCorrect1()))
							{
								Toast.makeText(getActivity(), "Du svarade tyvärr fel på första frågan", Toast.LENGTH_SHORT).show();
								return;
							}

							if(!selectedQ2.equals(selfTest.getCorrect2()))
							{
								Toast.makeText(getActivity(), "Du svarade tyvärr fel på andra frågan", Toast.LENGTH_SHORT).show();
								return;
							}
						}

						// Logged-in answers carry the user's client and username; anonymous
						// answers carry the cme_client string resource and the device id.
						CMESelfTestAnswer answer = new CMESelfTestAnswer();
						if(cmeUser != null)
						{
							answer.setClient(cmeUser.getClient());
							answer.setUsername(cmeUser.getUsername());
						}
						else
						{
							answer.setClient(getString(R.string.cme_client));
							answer.setUsername(appState.getDeviceId_2());
						}

						answer.setSelfTestId(selfTest.getId());

						// loopj client with fixNoHttpResponseException off, port 80 for http and
						// 443 for https.
						final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
						RequestParams params = new RequestParams();
						// The parameter name tells the server whether the answer comes from a
						// registered user or an unregistered device.
						if(cmeUser != null)
						{
							params.put("save_self_test", gson.toJson(answer));
							params.put("username", cmeUser.getUsername());
						}
						else
						{
							params.put("save_self_test_unregistered", gson.toJson(answer));
							params.put("username", appState.getDeviceId_2());
						}

						// Ratings are cast to int, so half stars are truncated (3.5 becomes 3);
						// when the presenter rating is hidden, q2 is sent as 0.
						JSONObject presenterRatingJsonObject = new JSONObject();

						try {
							presenterRatingJsonObject.put("presenter_id", selfTest.getPresenterId());
							presenterRatingJsonObject.put("q1", (int)rating1);
							presenterRatingJsonObject.put("q2", (int)rating2);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						params.put("presenter_rating", presenterRatingJsonObject.toString());

						LogHelper.debug(TAG, "save_self_test: " + gson.toJson(answer));
						LogHelper.debug(TAG, "presenter_rating" + presenterRatingJsonObject.toString());
						LogHelper.debug(TAG, "params:" + params.toString());

						Toast.makeText(getActivity(), "Sparar ditt svar...", Toast.LENGTH_SHORT).show();

						client.post(Constant.UrlCME, params, new AsyncHttpResponseHandler()
						{
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
							{
								LogHelper.debug(TAG, "onSuccess(): " + (responseBody != null ? new String(responseBody) : ""));

								// Only status 200 counts as saved; any other status handled here
								// is treated as a refusal and its body is inspected.
								if(statusCode == 200)
								{
									Toast.makeText(appState, "Ditt svar sparades", Toast.LENGTH_SHORT).show();

									CMEUser cmeUser = Global.getLoggedInCMEUser();

									ArrayList<CMESelfTestAnswer> answeredSelfTests;
									if(cmeUser != null)
										answeredSelfTests = appState.getAnsweredSelfTests(cmeUser.getUsername());
									else
										answeredSelfTests = appState.getAnsweredSelfTests(appState.getDeviceId_2());

									//store the answer locally too
									CMESelfTestAnswer answer = new CMESelfTestAnswer();
									if(cmeUser != null)
									{
										answer.setClient(cmeUser.getClient());
										answer.setUsername(cmeUser.getUsername());
									}
									else
									{
										answer.setClient(appState.getString(R.string.cme_client));
										answer.setUsername(appState.getDeviceId_2());
									}

									answer.setSelfTestId(selfTest.getId());

									answer.setAdded(new Timestamp(System.currentTimeMillis()));
									answer.setEdited(answer.getAdded());

									answeredSelfTests.add(answer);

									// Points are added only for logged-in users, e.g. 12.5 stored
									// plus a test worth 2 gives 14.5.
									if(cmeUser != null)
									{
										double points = appState.getCMEPoints(cmeUser.getUsername());
										double newPoints = points + selfTest.getPoints();
										LogHelper.debug(TAG, "new points: " + newPoints + ", st.points: " + selfTest.getPoints());
										appState.setAnsweredSelfTests(answeredSelfTests, cmeUser.getUsername());
										appState.setCMEPoints(newPoints, cmeUser.getUsername());
									}
									else
										appState.setAnsweredSelfTests(answeredSelfTests, appState.getDeviceId_2());

									// The fragment may have detached while the request was
									// running; getActivity() is checked again inside the runnable
									// because it can become null before the runnable executes.
									if(getActivity() != null)
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(getActivity() == null)
												return;
											// Inside an event, the form is hidden in place and
											// anonymous users are invited to create an account;
											// elsewhere, the hosting activity is closed.
											if(insideEvent)
											{
												q1Holder.setVisibility(View.GONE);
												q2Holder.setVisibility(View.GONE);

												r1Holder.setVisibility(View.GONE);
												r2Holder.setVisibility(View.GONE);

												sendHolder.setVisibility(View.GONE);

												if(Global.getLoggedInCMEUser() == null)
													promptVotedAndCreateAccount();
											}
											else
												getActivity().finish();
										}
									});
								}
								else
								{
									// The server signals a duplicate submission with the exact
									// body "already_answered".
									if(new String(responseBody).equals("already_answered"))
										Toast.makeText(appState, "Du har redan svarat på det här föredraget", Toast.LENGTH_SHORT).show();
									else
										Toast.makeText(appState, "Ditt svar kunde tyvärr inte sparas", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
								LogHelper.debug(TAG, "onFailure(): " + statusCode);
								Toast.makeText(appState, "Ditt svar kunde tyvärr inte sparas", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
		}
		else
		{
			r1Holder.setVisibility(View.GONE);
			r2Holder.setVisibility(View.GONE);
			sendHolder.setVisibility(View.GONE);
		}

		return rootView;
	}

	/**
	 * The toolbar home button closes the hosting activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			getActivity().finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Resets all four first-question choices to the unselected colour, then highlights the one
	 * matching the letter; a null or unknown letter leaves none highlighted but is still stored in
	 * selectedQ1.
	 */
	private void selectQuestion1(String q1)
	{
		q1a1.setBackgroundColor(getResources().getColor(R.color.createAccountButtonBack));
		q1a2.setBackgroundColor(getResources().getColor(R.color.createAccountButtonBack));
		q1a3.setBackgroundColor(getResources().getColor(R.color.createAccountButtonBack));
		q1a4.setBackgroundColor(getResources().getColor(R.color.createAccountButtonBack));

		if(q1 != null)
		{
			if(q1.equals("A"))
				q1a1.setBackgroundColor(getResources().getColor(R.color.cmeStarSelected));
			else if(q1.equals("B"))
				q1a2.setBackgroundColor(getResources().getColor(R.color.cmeStarSelected));
			else if(q1.equals("C"))
				q1a3.setBackgroundColor(getResources().getColor(R.color.cmeStarSelected));
			else if(q1.equals("D"))
				q1a4.setBackgroundColor(getResources().getColor(R.color.cmeStarSelected));
		}

		selectedQ1 = q1;
	}

	/**
	 * Same as selectQuestion1 for the second question's four choices, storing the letter in
	 * selectedQ2.
	 */
	private void selectQuestion2(String q2)
	{
		q2a1.setBackgroundColor(getResources().getColor(R.color.createAccountButtonBack));
		q2a2.setBackgroundColor(getResources().getColor(R.color.createAccountButtonBack));
		q2a3.setBackgroundColor(getResources().getColor(R.color.createAccountButtonBack));
		q2a4.setBackgroundColor(getResources().getColor(R.color.createAccountButtonBack));

		if(q2 != null)
		{
			if(q2.equals("A"))
				q2a1.setBackgroundColor(getResources().getColor(R.color.cmeStarSelected));
			else if(q2.equals("B"))
				q2a2.setBackgroundColor(getResources().getColor(R.color.cmeStarSelected));
			else if(q2.equals("C"))
				q2a3.setBackgroundColor(getResources().getColor(R.color.cmeStarSelected));
			else if(q2.equals("D"))
				q2a4.setBackgroundColor(getResources().getColor(R.color.cmeStarSelected));
		}

		selectedQ2 = q2;
	}

    /**
     * Shown after an anonymous answer has been saved; the positive button opens CMELoginActivity
     * with a title and from_schedule=true, and the negative button only closes the dialog.
     */
    public void promptVotedAndCreateAccount()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.cme));

        builder.setMessage(getString(R.string.cme_schedule_modal_voted_but_not_logged_in_info));
        builder.setPositiveButton(getString(R.string.cme_schedule_modal_voted_but_not_logged_in_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), CMELoginActivity.class);
                intent.putExtra("title", getString(R.string.cme));
                intent.putExtra("from_schedule", true);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.cme_not_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Asks the user to log in now or later; logging in opens CMELoginActivity with the same extras
     * as the prompt above.
     */
    public void promptNotLoggedIn()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.cme));

        builder.setMessage(getString(R.string.cme_schedule_modal_info));
        builder.setPositiveButton(getString(R.string.cme_schedule_modal_log_in_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), CMELoginActivity.class);
                intent.putExtra("title", getString(R.string.cme));
                intent.putExtra("from_schedule", true);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.cme_schedule_modal_log_in_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Parses the query part of a URL into a map that keeps the original key order. Example:
     * "x?a=1&b=2%20c" gives {a=1, b=2 c}.
     */
    public Map<String, String> splitQuery(String query) throws UnsupportedEncodingException
    {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        // Drops everything up to and including the first '?'; with no '?', indexOf returns -1, so
        // the whole string is parsed.
        query = query.substring(query.indexOf("?")+1);
        String[] pairs = query.split("&");
        for (String pair : pairs)
        {
            // Splits at the first '=', so a value may itself contain '='; keys and values are
            // URL-decoded as UTF-8, turning '+' into a space, and a repeated key keeps its last
            // value.
            int idx = pair.indexOf("=");
            // parts without a key=value form are skipped
            if (idx < 0)
                continue;
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }
}
