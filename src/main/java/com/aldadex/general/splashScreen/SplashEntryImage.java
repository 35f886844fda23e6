/*
 * Holds the centre, size, file name and action strings for one splash image. The values are read
 * from a property-list dictionary or left empty.
 */
package com.aldadex.general.splashScreen;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

public class SplashEntryImage extends PlistObject {

	/**
	 * These 0.5 defaults stay when a key is absent or its value has fewer than two comma-separated
	 * parts.
	 */
	private double centerY = 0.5d;
	private double centerX = 0.5d;
	private double sizeY = 0.5d;
	private double sizeX = 0.5d;
	private String imageFileName;
	private String selector;
	private String object;
	private String contentMode;

	public SplashEntryImage(NSDictionary dict) {
		this.imageFileName = "";

		if (dict.containsKey("center")) {
			String ds = getStringFromDic("center", dict);
			// "0.3, 0.6" splits to centerX 0.3 and centerY 0.6, and any parts after the second are
			// ignored. A part that is not a number makes parseDouble throw NumberFormatException.
			String[] arr = ds.split(",");

			if (arr.length > 1) {
				this.centerX = Double.parseDouble(arr[0].trim());
				this.centerY = Double.parseDouble(arr[1].trim());
			}
		}
		if (dict.containsKey("size")) {
			String ds = getStringFromDic("size", dict);
			String[] arr = ds.split(",");

			if (arr.length > 1) {
				this.sizeX = Double.parseDouble(arr[0].trim());
				this.sizeY = Double.parseDouble(arr[1].trim());
			}
		}
		// Unlike center and size, these four are read without a containsKey check, so what a
		// missing key yields is up to getStringFromDic.
		this.imageFileName = getStringFromDic("imageFilename", dict);
		this.selector = getStringFromDic("selector", dict);
		this.object = getStringFromDic("object", dict);
		this.contentMode = getStringFromDic("contentMode", dict);
	}
	
	/**
	 * Builds an image with all four strings empty and centre and size at their 0.5 defaults,
	 * without reading any dictionary.
	 */
	public SplashEntryImage(boolean empty) {
		this.imageFileName = "home_logo.png";
		this.imageFileName 	= "";
		this.selector 	= "";
		this.object 	= "";
		this.contentMode 	= "";
	}

	public double getCenterX() {
		return centerX;
	}

	public void setCenterX(double centerX) {
		this.centerX = centerX;
	}

	public double getCenterY() {
		return centerY;
	}

	public void setCenterY(double centerY) {
		this.centerY = centerY;
	}

	public double getSizeX() {
		return sizeX;
	}

	public void setSizeX(double sizeX) {
		this.sizeX = sizeX;
	}

	public double getSizeY() {
		return sizeY;
	}

	public void setSizeY(double sizeY) {
		this.sizeY = sizeY;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public String getSelector() {
		return selector;
	}

	public void setSelector(String selector) {
		this.selector = selector;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getContentMode() {
		return contentMode;
	}

	public void setContentMode(String contentMode) {
		this.contentMode = contentMode;
	}
}
