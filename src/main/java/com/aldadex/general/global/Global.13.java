package com.aldadex.general.global;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.bonesupport.counter.Counter;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.bonesupport.timer.BoneSupportTimer;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.diagnoseList.DiagnoseListViewNew;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.scrollView.FormScrollViewActivity;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.helper.PatientHelper;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.localWebViewer.LocalWebViewer;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.mapView.mapChooser.MapChooseListView;
import com.aldadex.general.movement.MovementCredentialsFragment;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.operation.OperationListView;
import com.aldadex.general.operation.calculator.CPUPCalculator;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.quizwalk.QuizListView;
import com.aldadex.general.settings.SettingsListView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.videoPlayer.VideoPlayer;
import com.aldadex.general.webBrowser.WebBrowser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import se.simbio.encryption.Encryption;

public class Global extends MultiDexApplication {

	private static SyncHttpClient syncClient = new SyncHttpClient(false, 80, 443); 
	
	private String centuriUsername;
	private String centuriPassword;
	
	private String medinetUsername;
	private String medinetPassword;
	private String medinetCookie;
	
	private Encryption encryption;
	
	private Counter countThread;

	private Monitor monitor;
	
	public static enum updateListTag { schedule, exhibitors, authors };

	public enum GAScreenName{

		HOME("Home"),
		PROGRAM("Program"),
		INFO("Info"),
		EXHIBITOR("Exhibitor"),
		MY_EVENT("My Meeting"),
		MAP("Map"),
		CME("CME"),
		SPEAKER("Speakers"),
		ABSTRACTS("Abstracts"),
		ATTENDERS("Attenders"),
		SPLASH("Splash"),
		SLIDING_MENU("Sliding Menu");

		private final String text;

		private GAScreenName(final String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

	}

	public enum GAClickName {

		HOME("Home"),
		PROGRAM("Program"),
		INFO("Info"),
		EXHIBITOR("Exhibitor"),
		MY_EVENT("My Meeting"),
		MAP("Map"),
		CME("CME"),
		SPEAKER("Speakers"),
		ABSTRACTS("Abstracts"),
		ATTENDERS("Attenders"),
		SPLASH("Splash"),
		BECAME_ACTIVE("Became Active"),
		SLIDING_MENU("Sliding Menu"),
		PROJECT("Project"),
		SPONSOR("Sponsor"),

		CPUP("CPUP"),
		ACTA("ACTA"),
		PATIENT("Patient");

		private final String text;

		private GAClickName(final String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

	}

	public enum TrackerName {

		APP_TRACKER,
		GLOBAL_TRACKER
	}

	private class SlidingMenuAdapter extends ArrayAdapter<HomeButton> {

		private ArrayList<HomeButton> mList;
		private LayoutInflater mInflater;
		private Global appState;
		private SettingsList sl;
		private View.OnClickListener listener;
		private View.OnClickListener listenerFromCurrentAct;

		public SlidingMenuAdapter(Context context, int viewResourceId, ArrayList<HomeButton> objects, View.OnClickListener listener, View.OnClickListener listenerFromCurrentAct) {
			super(context, viewResourceId);
			this.mList = objects;
			this.listener = listener;
			this.listenerFromCurrentAct = listenerFromCurrentAct;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			appState = (Global)context.getApplicationContext();
			sl = appState.getSL();
		}

		class ViewHolder {
			ImageView image;
			TextView title;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.burger_menu_cell, parent, false);

				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.slide_option_cell_title);
				holder.image = (ImageView) convertView.findViewById(R.id.slide_option_cell_image);

				convertView.setTag(R.id.sliding_menu_list_view, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.sliding_menu_list_view);
			}

			final int colorSlidingMenuHeaderFront = sl.colorSlidingMenuHeaderFront;
			final LightingColorFilter colorFilterFront = new LightingColorFilter(0, colorSlidingMenuHeaderFront);

			HomeButton hb = mList.get(position);
			holder.title.setText(hb.getLocalizedText());
			holder.title.setTextColor(colorSlidingMenuHeaderFront);

			if (hb.getForegroundImage().length() > 0) {
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageBitmap(appState.getBitmapFromStringWithoutDefaultAndScaleDown(hb.getForegroundImage(), appState.getProjectName(), appState.getDip(25), appState.getDip(25), 1));
				holder.image.getDrawable().setColorFilter(colorFilterFront);
			} else {
				holder.image.setVisibility(View.GONE);
			}


			if (hb.isHeadSlideMenu()) {

				final int colorSlidingMenuHeaderBackground = sl.colorSlidingMenuHeaderBackground;

				if (colorSlidingMenuHeaderBackground != -1) {
					convertView.setBackgroundColor(colorSlidingMenuHeaderBackground);
				} else {
					convertView.setBackgroundColor(colorSlidingMenuHeaderBackground);
				}
				convertView.setOnClickListener(listenerFromCurrentAct);

			} else {

				final int colorSlidingMenuMainBackground = sl.colorSlidingMenuMainBackground;

				if (colorSlidingMenuMainBackground != -1) {
					convertView.setBackgroundColor(colorSlidingMenuMainBackground);
				} else {
					convertView.setBackgroundColor(colorSlidingMenuMainBackground);
				}
				convertView.setOnClickListener(listener);
			}

			convertView.setTag(hb);

			return convertView;
		}

		@Override
		public int getCount() {
			return mList.size();
		}
	};

	public void pushInfoObject(ExhibitorObject exh, SlidingMenuActivity activity, boolean useOnlyList) {

		LogHelper.debug("Global", "pushInfoObject: " + exh);

		if (exh == null) {
			return;
		}

		if (exh.getType().equals("M")) {
			if (this.getMapList(this.getProjectName()).size() <= 1) {
				Intent intent = new Intent(activity, MapMain.class);
				activity.startActivity(intent);
			} else {
				Intent intent = new Intent(activity, MapChooseListView.class);
				activity.startActivity(intent);
			}
		} else if (exh.getType().equals("GM")) {
			Uri gmmIntentUri = Uri.parse(exh.getRoom());
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, gmmIntentUri);
			activity.startActivity(intent);
		} else if (exh.getType().equals("E")) {
			Intent intent = new Intent(activity, ExhibitorInner.class);
			intent.putExtra("exh", exh);
			intent.putExtra("fromAbout", true);
			activity.startActivity(intent);
		} else if (exh.getType().equals("A")) {
			Intent intent = new Intent(activity, ExhibitorInner.class);
			intent.putExtra("exh", exh);
			intent.putExtra("fromAbout", true);
			intent.putExtra("fromAboutHideImageAndSlogan", true);
			activity.startActivity(intent);
		} else if (exh.getType().equals("F") || exh.getType().equals("Quiz") || exh.getType().equals("QuizModal")) {
			Intent intent = new Intent(activity, FormScrollViewActivity.class);

			if (exh.getRoom() != null && exh.getRoom().length() > 0) {
				intent.putExtra("form_name", exh.getRoom());
			}

			if (exh.getType().equals("F")) {
				intent.putExtra("form_type", 0);
			} else if (exh.getType().equals("Quiz") || exh.getType().equals("QuizModal")) {
				intent.putExtra("form_type", 1);
			}

			intent.putExtra("form_title", exh.getTitle());
			activity.startActivity(intent);
		} else if (exh.getType().equals("L")) {
			Intent intent = new Intent(activity, InfoListView.class);

			String name = exh.getRoom();

			if (name.startsWith("/")) {
				this.addDownloadJob(exh.getRoom(), this.getProjectName(), null);
				name = name.substring(1).replace(this.getProjectName() + "_", "");
			}
			intent.putExtra("list", PlistHelper.parseAboutList(name, this.getProjectName(), this));
			intent.putExtra("title", exh.getTitle());
			intent.putExtra("use_only_list", useOnlyList);
			activity.startActivity(intent);
		} else if (exh.getType().equals("PDF")) {
			try {

				LogHelper.debug("Global", "exh.getObject(): " + exh.getObject());
				LogHelper.debug("Global", "exh.getRoom(): " + exh.getRoom());

				String pdf;
				if (exh.getObject() == null || exh.getObject().length() == 0) {
					pdf = exh.getRoom();
				} else {
					pdf = exh.getObject();
				}

				String file = pdf.substring(pdf.lastIndexOf("/") + 1);
				this.openPDFInternal(this.getFile(file), exh.getTitle(), activity);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else if (exh.getType().equals("WWW") || exh.getType().equals("REG")) {
			String url = "";
			if (exh.getRoom().startsWith("http://") || exh.getRoom().startsWith("https://")) {
				url = exh.getRoom();
			} else {
				url = "http://" + exh.getRoom();
			}
			Intent intent = new Intent(activity, WebBrowser.class);
			intent.putExtra("url", url);
			intent.putExtra("title", exh.getTitle());
			activity.startActivity(intent);
		} else if (exh.getType().equals("HTML")) {
			Intent intent = new Intent(activity, LocalWebViewer.class);
			intent.putExtra("url", exh.getRoom());
			intent.putExtra("title", exh.getTitle());
			activity.startActivity(intent);
		} else if (exh.getType().equals("ABSTRACTS")) {
			Intent intent = new Intent(activity, AbstractListView.class);
			intent.putExtra("listType", ListType.ABSTRACTS);
			activity.startActivity(intent);
		} else if (exh.getType().equals("PEOPLE")) {

			String filename = exh.getRoom();
			filename = filename.replaceFirst("/", "");
			LogHelper.debug("Global", "Filename: " + filename);

			if (this.getAttendersList(filename, this.getProjectName()) != null && this.getAttendersList(filename, this.getProjectName()).size() != 0) {
				Intent intent = new Intent(activity, AttendersListView.class);
				intent.putExtra("listType", ListType.ATTENDERS);
				intent.putExtra("title", exh.getTitle());
				intent.putExtra("Object", filename);
				activity.startActivity(intent);
			} else {
				Toast.makeText(this, this.getString(R.string.file_missing) + ". " + this.getString(R.string.check_back_later), Toast.LENGTH_LONG).show();
			}
		} else if (exh.getType().equals("SETTINGS")) {
			Intent intent = new Intent(activity, SettingsListView.class);
			intent.putExtra("list", this.getSettingsList(this.getProjectName()));
			intent.putExtra("title", this.getString(R.string.settings));
			activity.startActivity(intent);
		} else if (exh.getType().equals("useExhibitorQuiz")) {
			Intent intent = new Intent(activity, QuizListView.class);
			intent.putExtra("title", this.getString(R.string.quiz_walk));
			activity.startActivity(intent);
		} else if (exh.getType().equals("DIAGNOSE")) {
			Intent intent = new Intent(activity, DiagnoseListViewNew.class);
			intent.putExtra("title", exh.getTitle());
			intent.putExtra("filename", exh.getRoom().replaceFirst("/", ""));
			activity.startActivity(intent);
		} else if (exh.getType().equals("DIAGNOSE_FAV")) {
			Intent intent = new Intent(activity, DiagnoseListViewNew.class);
			intent.putExtra("title", exh.getTitle());
			intent.putExtra("isFavorites", true);
			activity.startActivity(intent);
		} else if (exh.getType().equals("VIDEO")) {
			Intent intent = new Intent(activity, VideoPlayer.class);
			intent.putExtra(VideoPlayer.FILE_NAME, exh.getRoom().startsWith("/") ? exh.getRoom().replaceFirst("/", "") : exh.getRoom());
			intent.putExtra("title", exh.getTitle());
			activity.startActivity(intent);
		} else if (exh.getType().equals("IMAGE")) {
			Intent intent = new Intent(activity, FullScreenImage.class);
			intent.putExtra("image_path", exh.getRoom().replaceFirst("/", ""));
			activity.startActivity(intent);
		} else if (exh.getType().equals("MY_OPERATION")) {

			final OperationConfig oc = PatientHelper.getOperationConfig("operation.plist", this.getProjectName(), this);
			LogHelper.debug("Global", "--- oc: " + oc);

			if (oc != null) {

				Intent intent = new Intent(activity, OperationListView.class);
				intent.putExtra("OPERATION_CONFIG_", oc);
				intent.putExtra("title", exh.getTitle());

				if (oc.getInfoPlistName().length() > 0) {
					intent.putExtra("OPERATION_INFO_LIST", PlistHelper.parseAboutList(oc.getInfoPlistName(), this.getProjectName(), this));
				}

				LogHelper.debug("Global", "--- oc, title: " + oc.getTitle());
				LogHelper.debug("Global", "--- oc, list: " + oc.getChoosedOperations().size());
				activity.startActivity(intent);
			}
		} else if (exh.getType().equals("CPUP_CALCULATOR")) {
			Intent intent = new Intent(activity, CPUPCalculator.class);
			activity.startActivity(intent);
		} else if (exh.getType().equals("TIMER_BS")) {
			Intent intent = new Intent(activity, BoneSupportTimer.class);
			intent.putExtra("title", exh.getTitle());
			activity.startActivity(intent);
		}

	}

	public synchronized void fetchMedinetCookie(final com.aldadex.general.callBack.Callback medinetCookieFetchedListener)
	{
		LogHelper.debug("fetchMedinetCookie()", "fetchMedinetCookie()");

		MovementCredentialsFragment.getMedinetCredentials(this, new com.aldadex.general.callBack.Callback() {

			@Override
			public void onUpdate(boolean value) {
			}

			@Override
			public void onUpdate(String value) {
			}

			@Override
			public void onUpdate(String[] value) {

				String username = value[0];
				String password = value[1];

				try {

					username = URLEncoder.encode(username, "iso-8859-1");
					password = URLEncoder.encode(password, "iso-8859-1");

					LogHelper.debug("fetchMedinetCookie()", "fetchMedinetCookie() - 2, username: " + username);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				final RequestParams params = new RequestParams();
				final String url = "https://schema.medinet.se/cgi-bin/doctor.pl?action=login&language=se&username=" + username + "&password=" + password + "&doctor&customer=examplecustomer&doLogin=Logga+in&language=se";
				syncClient.get(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int code, Header[] headers, byte[] content) {

						LogHelper.debug("fetchMedinetCookie()", "onSuccess - code: " + code);

						for (Header header : headers) {

							if (header.getName().equals("Set-Cookie")) {

								if (!header.getValue().contains("d-schema.medinet.se-medinet-session-id=xxxxx;")) {
									medinetCookie = header.getValue();
								}
							}

							LogHelper.debug("fetchMedinetCookie()", "Header, key: " + header.getName() + ", value: " + header.getValue());
						}

						if (medinetCookieFetchedListener != null) {
							medinetCookieFetchedListener.onUpdate(true);
						}
					}

					@Override
					public void onFailure(int code, Header[] headers, byte[] content, Throwable error) {

						LogHelper.debug("fetchMedinetCookie()", "onFailure - code: " + code);

						if (medinetCookieFetchedListener != null) {
							medinetCookieFetchedListener.onUpdate(false);
						}
					}
				});

			}
		});
	}

	public synchronized String[] getCenturiUsernameAndPassowrd() {
		return new String[] {centuriUsername, centuriPassword};
	}

	public synchronized String[] getMedinetUsernameAndPassowrd() {
		return new String[] {medinetUsername, medinetPassword};
	}

	public synchronized void setCenturiUsernameAndPassowrd(String username, String password) {
		LogHelper.debug("Global", "setCenturiUsernameAndPassowrd, username: " + username);
		this.centuriUsername = username;
		this.centuriPassword = password;
	}

	public synchronized void setMedinetUsernameAndPassowrd(String username, String password) {
		LogHelper.debug("Global", "setMedinetUsernameAndPassowrd, username: " + username);

		this.medinetUsername = username;
		this.medinetPassword = password;
	}

	public synchronized String getMedinetCookie() {
		return medinetCookie;
	}

	public synchronized Encryption getEncryption() {
		if (encryption == null) {
			try {
				this.encryption = new Encryption.Builder()
						.setIv(MovementCredentialsFragment.iv)
						.setKey("ENCRYPTION_KEY_PLACEHOLDER")
						.setSalt("ENCRYPTION_SALT_PLACEHOLDER")
						.setKeyLength(128)
						.setCharsetName("UTF8")
						.setIterationCount(4096)
						.setDigestAlgorithm("SHA1")
						.setBase64Mode(Base64.DEFAULT)
						.setAlgorithm("AES/CBC/PKCS5Padding")
						.setSecureRandomAlgorithm("SHA1PRNG")
						.setSecretKeyType("PBKDF2WithHmacSHA1")
						.build();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return this.encryption;
	}

	public void showPushMessage(String title, String message, final Pushable pushable, final SlidingMenuActivity activity) {

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		if (pushable != null) {
			alert.setNegativeButton(R.string.show, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					homeButtonOnClick(pushable, activity, Global.GAClickName.HOME);
					dialog.dismiss();
				}
			});
		}
		AlertDialog dialog = alert.create();
		dialog.show();
	}

	private void boneSupportTimerButtonOnClick(final String tag, final Pushable pushable, final SlidingMenuActivity activity) {

		Intent intent = new Intent(activity, BoneSupportTimer.class);
		intent.putExtra("title", pushable.getTitle());

		activity.startActivity(intent);
	}

	private void chatButtonOnClick(final Pushable pushable) {
	}

	public Monitor getMonitor() {
		return this.monitor;
	}

	public void startCountThread() {
		countThread = new Counter(this.monitor);
		countThread.start();
	}

	public void stopCountThread() {
		if (countThread != null) {
			countThread.stopThread();
		}
	}

	public String secondsToTimerString(long timeInSec) {

		if (timeInSec <= 0) {
			return "00:00:00";
		} else {
			long min = timeInSec/60;
			long sec = timeInSec%60;
			return "00:0" + min + ":" + (sec > 9 ? sec : "0"+sec);
		}
	}

	public abstract class AlwaysFileAsyncHttpResponseHandler extends FileAsyncHttpResponseHandler {

		public AlwaysFileAsyncHttpResponseHandler(File file,
												  boolean append) {
			super(file, append);
		}
		public AlwaysFileAsyncHttpResponseHandler(File file) {
			super(file);
		}
		public AlwaysFileAsyncHttpResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onProgress( final long bytesWritten, final long totalSize) {
			super.onProgress(bytesWritten, totalSize);
		}

		@Override
		public boolean getUseSynchronousMode() {
			return false;
		}

	}

}
