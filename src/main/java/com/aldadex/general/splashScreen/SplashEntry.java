/*
 * Holds the settings of one splash screen: an optional date period, a weight ratio, colour and
 * background strings, placement values, click targets and images. getContainsTodaysDate decides
 * which SplashConfig pool the entry belongs to. It is recomputed from the device clock on each
 * call. Apart from that check, setDate and toString, the members only store and return values.
 */
package com.aldadex.general.splashScreen;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SplashEntry {

	private String TAG = "SplashEntry";

	/**
	 * If either end is null the entry counts as undated. getContainsTodaysDate needs both ends set
	 * to return true.
	 */
	private Date datePeriodStart;
	private Date datePeriodEnd;
	private int intervalStart;
	private int intervalEnd;
	private ArrayList<SplashClick> splashClicks = new ArrayList<SplashClick>();
	private int ratio;

	private String background;
	private String backgroundStart;
	private String backgroundEnd;
	private String backgroundImage;
	private String colorContinue;
	private String colorSpinner;
	private String sponsor;
	private String filename;

	private double top;
	private double left;
	private double width;
	private double height;
	private ArrayList<SplashEntryImage> images;
	private boolean skipThisSplash;

	private Global appState;

	/**
	 * Strings start empty rather than null. The placement values get fixed defaults that setTop,
	 * setLeft, setWidth and setHeight can replace.
	 */
	public SplashEntry(Global gl) {
		this.appState = gl;
		this.splashClicks = new ArrayList<SplashClick>();

		this.background = "";
		this.backgroundStart = "";
		this.backgroundEnd = "";
		this.backgroundImage = "";
		this.colorContinue = "";
		this.colorSpinner = "";
		this.images = new ArrayList<SplashEntryImage>();
		this.sponsor = "";
		this.filename = "";
		left = 0.5d;
		top = 0.4d;
		width = 0.7d;
		height = 0.3d;
		skipThisSplash = false;
	}

	public void setRatio(int i) {
		this.ratio = i;
	}

	public int getRatio() {
		return this.ratio;
	}

	public int getIntervalStart() {
		return intervalStart;
	}

	public void setIntervalStart(int intervalStart) {
		this.intervalStart = intervalStart;
	}

	public int getIntervalEnd() {
		return intervalEnd;
	}

	public void setIntervalEnd(int intervalEnd) {
		this.intervalEnd = intervalEnd;
	}

	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public void setFilename(String s) {
		this.filename = s;
	}

	public String getFilename() {
		return this.filename;
	}

	/**
	 * Fills only the ends that are still null. A single date therefore gives a one-instant period,
	 * and a value set earlier by setDatePeriodStart or setDatePeriodEnd is kept.
	 */
	public void setDate(Date date) {
		if (this.datePeriodStart == null) {
			this.datePeriodStart = date;
		}
		if (this.datePeriodEnd == null) {
			this.datePeriodEnd = date;
		}
	}

	public void setDatePeriodStart(Date datePeriodStart) {
		this.datePeriodStart = datePeriodStart;
	}

	public Date getDatePeriodStart() {

		return this.datePeriodStart;
	}

	public void setDatePeriodEnd(Date datePeriodEnd) {
		this.datePeriodEnd = datePeriodEnd;
	}

	public Date getDatePeriodEnd() {
		return this.datePeriodEnd;
	}

	public void addClick(SplashClick sc) {
		this.splashClicks.add(sc);
	}

	/**
	 * Returns the stored list itself, so changes made by callers show up in this entry.
	 */
	public ArrayList<SplashClick> getSplashClicks() {
		return this.splashClicks;
	}

	/**
	 * Recomputed from the current clock on every call, so the same entry can move between pools
	 * over time. SplashConfig calls it both when adding an entry and when picking one.
	 */
	public Boolean getContainsTodaysDate() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Milliseconds are not cleared, so "today" is local midnight plus the current millisecond
		// value.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);

		Date today = c.getTime();
		LogHelper.debug(TAG, "splash getContainsTodaysDate, now: " + today + ", start: " + this.datePeriodStart + ", end: " + this.datePeriodEnd);

		// Both comparisons are strict. A period whose start equals its end, as after setDate with
		// one date, never counts as covering today.
		if (datePeriodStart == null || datePeriodEnd == null || !today.after(datePeriodStart) || !today.before(datePeriodEnd)) {
			LogHelper.debug(TAG, "splash getContainsTodaysDate: false");
			return false;
		} else {
			LogHelper.debug(TAG, "splash getContainsTodaysDate: true");
			return true;
		}
	}

	@Override
	public String toString() {
		String ret = "";
		// Calls getContainsTodaysDate, which also writes debug log lines.
		ret += sponsor + " " + datePeriodStart + " " + datePeriodEnd + "  " + ratio + " " + getContainsTodaysDate() + " " + filename;
		return ret;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getBackgroundStart() {
		return backgroundStart;
	}

	public void setBackgroundStart(String backgroundStart) {
		this.backgroundStart = backgroundStart;
	}

	public String getBackgroundEnd() {
		return backgroundEnd;
	}

	public void setBackgroundEnd(String backgroundEnd) {
		this.backgroundEnd = backgroundEnd;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public String getColorContinue() {
		return colorContinue;
	}

	public void setColorContinue(String colorContinue) {
		this.colorContinue = colorContinue;
	}

	public String getColorSpinner() {
		return colorSpinner;
	}

	public void setColorSpinner(String colorSpinner) {
		this.colorSpinner = colorSpinner;
	}

	public double getTop() {
		return top;
	}

	public void setTop(double top) {
		this.top = top;
	}

	public double getLeft() {
		return left;
	}

	public void setLeft(double left) {
		this.left = left;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public ArrayList<SplashEntryImage> getImages() {
		return images;
	}

	public void addImage(SplashEntryImage image) {
		this.images.add(image);
	}
	
	/**
	 * Stores the given list in place of the default one, so a later addImage adds to that list.
	 */
	public void setImages(ArrayList<SplashEntryImage> images) {
		this.images = images;
	}

	public boolean isSkipThisSplash() {
		return skipThisSplash;
	}

	public void setSkipThisSplash(boolean skipThisSplash) {
		this.skipThisSplash = skipThisSplash;
	}
}
