/*
 * Robolectric journeys through the project portal. They cover listing projects, opening one (which
 * downloads it), refusing a wrong password, deleting a downloaded project, and adding a project by
 * code. A last, plain test unzips a project archive that contains directory entries.
 */
package com.aldadex.general.projects;

import android.app.AlertDialog;
import android.widget.EditText;

import com.aldadex.general.R;
import com.aldadex.general.host.AppTest;
import com.aldadex.general.host.Host;
import com.aldadex.general.zipper.Decompress;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProjectsTest extends AppTest {
	@Test
	public void projectsListsThePortalsProjects() {
		host.tap("Projects");
		// Each row shows the title, " |   ", then the place.
		shows("== ProjectsActivity", "Spring Symposium 2020 |   Lund", "Autumn Course 2020 |   Stockholm");
	}

	@Test
	public void projectsWithSideImageShowsTheProjectsAndTheDownloadedOnes() {
		host.menu("action_burger_menu");
		host.tap("All and downloaded projects");
		// The downloaded half is still empty here, shown as "Listan är tom".
		shows("== ProjectsActivity", "All and downloaded projects", "Spring Symposium 2020 |   Lund", "Listan är tom");
	}

	@Test
	public void openingAProjectDownloadsItAndShowsItsHome() {
		host.tap("Projects");
		host.tap("Spring Symposium 2020");
		shows("== ConferenceHomeActivity", "Spring Symposium 2020", "Website");
	}

	@Test
	public void aWrongProjectPasswordIsRefused() {
		host.tap("Projects");
		host.tap("Autumn Course 2020");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The password box is the first EditText inside the dialog's window. "spring" is not this
		// project's password.
		Host.views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("spring");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals("Fel lösenord", ShadowToast.getTextOfLatestToast());
		shows("== ProjectsActivity", "Autumn Course 2020");
	}

	@Test
	public void deletingADownloadedProjectRemovesItFromTheList() {
		host.tap("Projects");
		host.tap("Spring Symposium 2020");
		// The project opens from a background thread, so the test must wait before leaving it.
		opened("Spring Symposium 2020");
		host.back();
		host.launch();
		host.tap("Downloaded projects");
		shows("Spring Symposium 2020");
		DynamicListView list = Host.views(host.top().getWindow().getDecorView(), DynamicListView.class).get(0);
		// dismiss(0) is called twice, settling after each. After reopening, the list must no
		// longer show the project.
		list.dismiss(0);
		host.settle();
		list.dismiss(0);
		host.settle();
		host.back();
		host.tap("Downloaded projects");
		assertFalse(host.screen().contains("Spring Symposium 2020"));
	}

	@Test
	public void aProjectCodeAddsItsProjectAndAWrongOneIsRefused() {
		addProject("WRONG");
		assertEquals("Fel användarnamn eller lösenord", ShadowToast.getTextOfLatestToast());
		// After the refusal the code field is still on screen, so the right code is typed straight
		// in.
		host.type("cae_project_code", "AUTUMN20");
		host.tap("Hämta");
		shows("== ConferenceHomeActivity", "Autumn Course 2020");
	}

	@Test
	public void aProjectZipWithFoldersIsUnpacked() throws Exception {
		File dir = Files.createTempDirectory("project").toFile();
		File zip = new File(dir, "project.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// A directory entry comes first, followed by a one-byte file inside it.
			out.putNextEntry(new ZipEntry("images/"));
			out.putNextEntry(new ZipEntry("images/logo.png"));
			out.write(1);
		}
		new Decompress(zip.getPath(), dir.getPath() + "/out", null, false, false, null).unzip2();
		// Unpacking must create the images folder under out and write the file into it.
		assertTrue(new File(dir, "out/images/logo.png").exists());
	}

	/** The download opens the project from its unzip thread, after the host has settled. */
	private void opened(String title) {
		// Settles up to twenty times, then gives up and lets the caller's checks fail.
		for (int i = 0; i < 20 && !host.screen().contains(title); i++) host.settle();
	}

	private void addProject(String code) {
		// Starts from the home screen: it opens Downloaded projects, then the menu item labelled
		// with the project_code string, types the code and taps Hämta.
		host.tap("Downloaded projects");
		host.menu(host.top().getString(R.string.project_code));
		host.type("cae_project_code", code);
		host.tap("Hämta");
	}
}
