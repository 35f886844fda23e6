/*
 * Tests exhibitor scanning. It covers refusing and accepting a login, a scanned badge code that
 * opens the person's details and reaches the server, and an edited note saved to the server. It
 * also checks that a person added offline is uploaded by a background run. serverScans asks the
 * server directly for the exhibitor's stored scans, so each test can check what arrived there.
 */
package com.aldadex.general.exhibitorScan;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.host.AppTest;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.threads.BackgroundThread;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Dexter's classes lack stack map frames; instrumenting them lets the JVM verify them. */
@Config(instrumentedPackages = "com.karumi.dexter")
public class ExhibitorScanTest extends AppTest {

	private void login(String password) {
		host.tap("Exhibitor scan");
		host.type("login_username", "exhibitor");
		host.type("login_password", password);
		// The button label comes from the resources, so the tap matches whatever language the
		// strings resolve to.
		host.tap(host.top().getString(R.string.login));
	}

	/** Scans code with the capture screen the scan button opens. */
	private void scan(String code) {
		host.tap(host.top().getString(R.string.scan));
		// Injects the code as if the camera had read it.
		host.scan(code);
	}

	private static String serverScans() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("kvalitet.server") + "kas/ExhibitorScanServlet").openConnection();
		c.setDoOutput(true);
		// Asks for the exhibitor's scans in the test project; the reply is read as UTF-8 text.
		c.getOutputStream().write("get=get&username=exhibitor&password=booth2019&project=project_456_2019_10_01".getBytes());
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void wrongPasswordIsRefusedRightOneOpensTheScanList() {
		login("wrong");
		shows("== ExhibitorScanLoginActivity");
		assertEquals(host.top().getString(R.string.wrong_credentials), ShadowToast.getTextOfLatestToast());
		host.type("login_password", "booth2019");
		host.tap(host.top().getString(R.string.login));
		shows("== ExhibitorScanScanView", "MedTech Nordic", "Johan Falk");
	}

	@Test
	public void scannedBadgeIsListedAndStoredOnTheServer() throws Exception {
		login("booth2019");
		scan("AIM:11:badge");
		shows("== ExhibitorScanEditPerson", "Lars Ek", "Region North");
		host.back();
		shows("== ExhibitorScanScanView", "Lars Ek");
		// The scan is checked on the server as well as in the list.
		assertTrue(serverScans().contains("Region North"));
	}

	@Test
	public void editedNoteReachesTheServer() throws Exception {
		login("booth2019");
		scan("AIM:12:badge");
		host.type("exhibitor_scan_note", "Wants a demo");
		host.tap(host.top().getString(R.string.save));
		shows("== ExhibitorScanScanView", "Maria Sund");
		assertTrue(serverScans().contains("Wants a demo"));
	}

	@Test
	public void personSavedOfflineIsUploadedByTheNextBackgroundRun() throws Exception {
		login("booth2019");
		Global app = (Global) host.top().getApplication();
		NameObject no = new NameObject();
		no.setId(13);
		no.setFirstName("Eva");
		no.setLastName("Offline");
		no.setScanDate(new DateTime());
		// The person is queued locally without being sent, so the server must not have it yet.
		app.addNameObjectToExhibitorQRScans(no);
		assertTrue(!serverScans().contains("Offline"));
		// The application object is passed as both the context and the app state.
		BackgroundThread run = new BackgroundThread(app, app);
		run.start();
		// Waits up to 60 s for the run. join does not fail on timeout, so the assert below is what
		// catches a run that did not upload.
		run.join(60000);
		assertTrue(serverScans().contains("Offline"));
	}
}
