package com.aldadex.general.info;

import com.aldadex.general.host.AppTest;

import org.junit.Test;

public class InfoTest extends AppTest {
	@Test
	public void infoListShowsItsRowsAndEachRowOpensItsTarget() {
		host.tap("Info");
		shows("== InfoListView", "About the congress", "Welcome", "Website", "Programme (PDF)", "Practical information", "Floor plan");
		String[][] targets = {{"About the congress", "== ExhibitorInner"}, {"Welcome", "== LocalWebViewer"}, {"Website", "== WebBrowser"},
				{"Programme (PDF)", "== PdfViewer"}, {"Floor plan", "== FullScreenImage"}, {"Practical information", "Wi-Fi"}};
		for (String[] t : targets) {
			host.tap(t[0]);
			shows(t[1]);
			host.back();
		}
	}
}
