package com.aldadex.general.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import com.aldadex.general.global.Global;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.ixvaza.kvalitetsmassan.ConferenceKVALITET;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: starts the stand-in server, runs the launcher in Robolectric, follows each
 * Activity the app starts as Android would, acts as a user and prints each screen it reaches.
 */
public class Host {
	private static Process server;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** The last intent the app started for another app. */
	public Intent outside;

	/** Starts the stand-in server on a free port with the data folder and points the app at it. */
	public static synchronized void startServer(String data) throws Exception {
		if (server != null) return;
		File root = new File(System.getProperty("basedir", "."));
		server = new ProcessBuilder("python3", new File(root, "stubs/server/server.py").getPath(), "--data",
				new File(data).getAbsolutePath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		System.setProperty("kvalitet.server", "http://127.0.0.1:" + line.split(" ")[1] + "/");
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
	}

	public Activity launch() {
		// a device has an id, which Robolectric leaves empty
		android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "host-device");
		// plays its sounds, such as the scanner's beep, and its user lets the app use the camera
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		stack.add(Robolectric.buildActivity(ConferenceKVALITET.class).setup());
		settle();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Lets the main looper, the job queue and the server calls finish, and starts the Activities asked for. */
	public void settle() {
		long end = System.currentTimeMillis() + 60000, quiet = 0;
		while (System.currentTimeMillis() < end && quiet < 6) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			// the splash leaves by itself once the app's start work is done
			boolean busy = follow() | jobs() > 0 | serverBusy() | !shadowOf(Looper.getMainLooper()).isIdle()
					| top() instanceof com.aldadex.general.splashScreen.SplashScreen;
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Whether the stand-in server is still answering one of the app's calls. */
	private boolean serverBusy() {
		try (java.io.InputStream in = new java.net.URL(System.getProperty("kvalitet.server") + "busy").openStream()) {
			return !new String(in.readAllBytes()).trim().equals("0");
		} catch (Exception e) {
			return false;
		}
	}

	private int jobs() {
		Global global = (Global) RuntimeEnvironment.getApplication();
		try {
			Future<Integer> f = Executors.newSingleThreadExecutor().submit(() -> global.getJobManager().count());
			return f.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			return 0;
		}
	}

	private boolean follow() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				Activity done = stack.remove(i).pause().stop().destroy().get();
				if (i > 0) result(stack.get(i - 1).get(), done);
				if (i > 0 && i == stack.size()) stack.get(i - 1).resume();
				changed = true;
			}
		}
		List<Intent> started = new ArrayList<>();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) started.add(0, next);
		for (Intent intent : started) {
			Class<? extends Activity> cls = null;
			try {
				cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException | NullPointerException e) {
				System.out.println("(outside the app: " + intent + ")");
				outside = intent;
			}
			if (cls != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
				while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
			}
			if (cls != null && !clearTop(cls, intent)) {
				if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
				stack.add(Robolectric.buildActivity(cls, intent).setup());
			}
			changed = true;
		}
		return changed;
	}

	/** Hands a finished screen's result to the one that started it for a result. */
	private void result(Activity parent, Activity done) {
		try {
			shadowOf(parent).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		} catch (RuntimeException e) {
			// only a screen that was not started for a result is skipped
			if (!String.valueOf(e.getMessage()).startsWith("No intent matches")) throw e;
		}
	}

	/** FLAG_ACTIVITY_CLEAR_TOP: finishes the screens above a running one of cls, which gets the intent. */
	private boolean clearTop(Class<? extends Activity> cls, Intent intent) {
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) return false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().getClass() == cls) {
				while (stack.size() > i + 1) stack.remove(stack.size() - 1).pause().stop().destroy();
				stack.get(i).newIntent(intent).resume();
				return true;
			}
		}
		return false;
	}

	/** The texts the top screen shows: its class, title, then each text, field and list row. */
	public String screen() {
		Activity a = top();
		StringBuilder sb = new StringBuilder("== " + a.getClass().getSimpleName() + ": " + a.getTitle() + "\n");
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof android.webkit.WebView) sb.append("  page: ").append(((android.webkit.WebView) v).getUrl()).append("\n");
		else if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(adapter.getView(i, null, list), row);
				sb.append("  row: ").append(row.toString().trim().replace("\n", " | ")).append("\n");
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
		} else if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) sb.append(v instanceof EditText ? "  field: " : "  ").append(t).append("\n");
			else if (v instanceof EditText) sb.append("  field: [").append(((EditText) v).getHint()).append("]\n");
		}
	}

	/** Taps the view, or the list row, that shows text. */
	public void tap(String text) {
		if (!tap(top().getWindow().getDecorView(), text)) throw new AssertionError("nothing shows " + text + "\n" + screen());
		settle();
	}

	private boolean tap(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return false;
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				StringBuilder row = new StringBuilder();
				View rowView = adapter.getView(i, null, list);
				texts(rowView, row);
				if (row.toString().contains(text)) {
					if (!list.performItemClick(rowView, i, adapter.getItemId(i))) clickIn(rowView, text);
					return true;
				}
			}
			return false;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
			return false;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
				if (c.hasOnClickListeners()) return c.performClick();
			}
			return v.performClick() || v instanceof android.widget.CompoundButton;
		}
		return false;
	}

	private void clickIn(View row, String text) {
		tap(row, text);
	}

	/** Types text into the field whose hint, text or id name is field. */
	public void type(String field, String text) {
		EditText e = field(top().getWindow().getDecorView(), field);
		if (e == null) throw new AssertionError("no field " + field + "\n" + screen());
		e.setText(text);
		settle();
	}

	private EditText field(View v, String name) {
		if (v instanceof EditText) {
			EditText e = (EditText) v;
			String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
			if (name.equals(id) || name.contentEquals(String.valueOf(e.getHint())) || name.contentEquals(e.getText())) return e;
		} else if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = field(((ViewGroup) v).getChildAt(i), name);
				if (e != null) return e;
			}
		}
		return null;
	}

	/** Opens the entry with that title or id name of the menu the activity built in its app bar, as Android does. */
	public void menu(String title) {
		Activity a = top();
		for (Toolbar bar : views(a.getWindow().getDecorView(), Toolbar.class)) {
			Menu menu = bar.getMenu();
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				String id = item.getItemId() > 0 ? a.getResources().getResourceEntryName(item.getItemId()) : "";
				if (title.contentEquals(String.valueOf(item.getTitle())) || title.equals(id)) {
					menu.performIdentifierAction(item.getItemId(), 0);
					settle();
					return;
				}
			}
		}
		throw new AssertionError("no menu entry " + title);
	}

	/** Hands text to the scanner screen on top as the code its camera read, the way the device's decoder does. */
	public void scan(String text) {
		List<BarcodeView> scanners = views(top().getWindow().getDecorView(), BarcodeView.class);
		if (scanners.isEmpty()) throw new AssertionError("no scanner on top\n" + screen());
		try {
			Field decoded = BarcodeView.class.getDeclaredField("resultHandler");
			decoded.setAccessible(true);
			((Handler) decoded.get(scanners.get(0))).obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded,
					new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		settle();
	}

	/** The views of that type in v's tree, v included. */
	public static <T> List<T> views(View v, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(v)) found.add(type.cast(v));
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) found.addAll(views(((ViewGroup) v).getChildAt(i), type));
		return found;
	}

	public void back() {
		top().onBackPressed();
		settle();
	}

	/** One step: "back", "menu:Title", "scan:TEXT", "field=text", or a text to tap. */
	public void step(String s) {
		if (s.equals("back")) back();
		else if (s.startsWith("menu:")) menu(s.substring(5));
		else if (s.startsWith("scan:")) scan(s.substring(5));
		else if (s.contains("=")) type(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		else tap(s);
	}
}
