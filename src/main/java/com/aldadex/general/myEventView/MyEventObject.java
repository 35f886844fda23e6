/*
 * Plain holder for one menu entry, with all four fields starting as empty strings. MyEventListView
 * chooses the screen to open from the controller value and passes the title on to it.
 */
package com.aldadex.general.myEventView;

/**
 * One entry of the "My event" menu. Strings are never null.
 */
public class MyEventObject {

	private String controller = "";
	private String image = "";
	private String title = "";
	private String type = "";

	public MyEventObject() {
	}

	public String getController() {
		return controller;
	}

	public void setController(String controller) {
		this.controller = controller;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
