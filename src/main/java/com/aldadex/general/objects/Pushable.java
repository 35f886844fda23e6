package com.aldadex.general.objects;

import com.aldadex.general.config.HomeButton;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.push.Push;
import com.aldadex.general.push.SentPush;

/**
 * One action (method plus object) for Global.homeButtonOnClick, built from a home button, a sent
 * push or an info row.
 */
public class Pushable extends Push {

	private ExhibitorObject exhibitorObject;
	private boolean useOnlyList;

	public Pushable(HomeButton hb) {
		title = hb.getLocalizedText();
		method = hb.getMethod();
		object = hb.getObject();
		secondaryObject = hb.getSecondaryObject();
	}

	public Pushable(SentPush push) {
		title = push.getTitle();
		method = push.getMethod();
		object = push.getObject();
		secondaryObject = push.getSecondaryObject();
	}

	/**
	 * The row's room holds its link or file; a PDF row prefers a non-empty object, as pushInfoObject does.
	 */
	public Pushable(ExhibitorObject exh, boolean useOnlyList) {
		title = exh.getTitle();
		method = exh.getType();
		object = exh.getType().equals("PDF") && exh.getObject() != null && exh.getObject().length() > 0 ? exh.getObject() : exh.getRoom();
		secondaryObject = "";
		exhibitorObject = exh;
		this.useOnlyList = useOnlyList;
	}

	public ExhibitorObject getExhibitorObject() {
		return exhibitorObject;
	}

	public boolean isUseOnlyList() {
		return useOnlyList;
	}
}
