/*
 * Checks the order in which getFileWithAppVersionAndOrLanguage prefers candidate files.
 */
package com.aldadex.general.global;

import com.aldadex.general.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;

public class FileChoiceTest extends AppTest {
	@Test
	public void theVersionAndLanguageFilesWinOverThePlainOne() throws Exception {
		Global g = (Global) RuntimeEnvironment.getApplication();
		String dir = g.getProjectName(), v = "_android_v" + g.getVersionCode();
		String[] names = {"x.plist", "x_en.plist", "x" + v + ".plist", "x" + v + "_en.plist"};
		// Each newly created name is more specific, so it must win: the language file beats the
		// plain one, the version file beats the language file, and version with language beats
		// both.
		for (String name : names) {
			new File(g.getStoragePath(dir), name).createNewFile();
			assertEquals(name, g.getFileWithAppVersionAndOrLanguage("x.plist", dir).getName());
		}
		Global.sDefSystemLanguage = "de";
		// With the language set to de there is no matching language file, so the version-only file
		// wins.
		assertEquals(names[2], g.getFileWithAppVersionAndOrLanguage("x.plist", dir).getName());
	}
}
