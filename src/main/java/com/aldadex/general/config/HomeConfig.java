/*
 * Mutable holder for home screen layout values, set one by one through setters and read back
 * unchanged. A reader that never sets a value gets the defaults: buttons on, a 3 by 3 grid in both
 * orientations, a powered-by height of 0.05, and empty strings for border colour and background
 * image. The only logic is in getButtonsLandscape, which reuses the portrait list until a
 * landscape list is set.
 */
package com.aldadex.general.config;

import java.util.ArrayList;

/**
 * Home screen layout from the home config plist, filled through the setters. The grid is 3 by 3
 * until the plist says otherwise.
 */
public class HomeConfig {

	private double buttonXOffset;
	private double buttonYOffset;
	/**
	 * True unless the config turns buttons off.
	 */
	private boolean useButtons = true;
	private boolean clearBackground;
	private boolean skipColorOverlay;
	private boolean versal;
	/**
	 * Each grid default is separate: setting the portrait rows leaves the landscape rows at 3.
	 */
	private int nbrOfRows = 3;
	private int nbrOfColoumns = 3;
	private int nbrOfRowsLandscape = 3;
	private int nbrOfColoumnsLandscape = 3;
	private int borderWidth;
	private int cornerRadius;
	/**
	 * Empty string, not null, until set.
	 */
	private String borderColor = "";
	private String homeBackgroundImage = "";
	private boolean squareItems;
	/**
	 * Stays 0.05 unless set; no range is enforced here.
	 */
	private double poweredByHeight = 0.05;
	private float topLogoHeightMultiplier;
	private HomeButton poweredBy;
	private NewsFeed newsFeed;
	/**
	 * Starts as an empty list, so getButtons is non-null unless setButtons is given null.
	 */
	private ArrayList<HomeButton> buttons = new ArrayList<>();
	/**
	 * Null means there is no landscape list; see getButtonsLandscape.
	 */
	private ArrayList<HomeButton> buttonsLandscape;

	public double getButtonXOffset() {
		return buttonXOffset;
	}

	public void setButtonXOffset(double buttonXOffset) {
		this.buttonXOffset = buttonXOffset;
	}

	public double getButtonYOffset() {
		return buttonYOffset;
	}

	public void setButtonYOffset(double buttonYOffset) {
		this.buttonYOffset = buttonYOffset;
	}

	public boolean isUseButtons() {
		return useButtons;
	}

	public void setUseButtons(boolean useButtons) {
		this.useButtons = useButtons;
	}

	public boolean isClearBackground() {
		return clearBackground;
	}

	public void setClearBackground(boolean clearBackground) {
		this.clearBackground = clearBackground;
	}

	public boolean isSkipColorOverlay() {
		return skipColorOverlay;
	}

	public void setSkipColorOverlay(boolean skipColorOverlay) {
		this.skipColorOverlay = skipColorOverlay;
	}

	public boolean isVersal() {
		return versal;
	}

	public void setVersal(boolean versal) {
		this.versal = versal;
	}

	public int getNbrOfRows() {
		return nbrOfRows;
	}

	public void setNbrOfRows(int nbrOfRows) {
		this.nbrOfRows = nbrOfRows;
	}

	public int getNbrOfColoumns() {
		return nbrOfColoumns;
	}

	public void setNbrOfColoumns(int nbrOfColoumns) {
		this.nbrOfColoumns = nbrOfColoumns;
	}

	public int getNbrOfRowsLandscape() {
		return nbrOfRowsLandscape;
	}

	public void setNbrOfRowsLandscape(int nbrOfRowsLandscape) {
		this.nbrOfRowsLandscape = nbrOfRowsLandscape;
	}

	public int getNbrOfColoumnsLandscape() {
		return nbrOfColoumnsLandscape;
	}

	public void setNbrOfColoumnsLandscape(int nbrOfColoumnsLandscape) {
		this.nbrOfColoumnsLandscape = nbrOfColoumnsLandscape;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public int getCornerRadius() {
		return cornerRadius;
	}

	public void setCornerRadius(int cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	public String getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}

	public String getHomeBackgroundImage() {
		return homeBackgroundImage;
	}

	public void setHomeBackgroundImage(String homeBackgroundImage) {
		this.homeBackgroundImage = homeBackgroundImage;
	}

	public boolean isSquareItems() {
		return squareItems;
	}

	public void setSquareItems(boolean squareItems) {
		this.squareItems = squareItems;
	}

	public double getPoweredByHeight() {
		return poweredByHeight;
	}

	public void setPoweredByHeight(double poweredByHeight) {
		this.poweredByHeight = poweredByHeight;
	}

	public float getTopLogoHeightMultiplier() {
		return topLogoHeightMultiplier;
	}

	public void setTopLogoHeightMultiplier(float topLogoHeightMultiplier) {
		this.topLogoHeightMultiplier = topLogoHeightMultiplier;
	}

	public HomeButton getPoweredBy() {
		return poweredBy;
	}

	public void setPoweredBy(HomeButton poweredBy) {
		this.poweredBy = poweredBy;
	}

	public NewsFeed getNewsFeed() {
		return newsFeed;
	}

	public void setNewsFeed(NewsFeed newsFeed) {
		this.newsFeed = newsFeed;
	}

	public ArrayList<HomeButton> getButtons() {
		return buttons;
	}

	public void setButtons(ArrayList<HomeButton> buttons) {
		// Stores the given list itself, not a copy; while no landscape list is set, later changes
		// to it show through both getters.
		this.buttons = buttons;
	}

	/**
	 * Falls back to the portrait buttons when the plist has no landscape list.
	 */
	public ArrayList<HomeButton> getButtonsLandscape() {
		// Only null falls back, so an empty landscape list is returned as is and gives no
		// landscape buttons; the fallback is the same list object that getButtons returns.
		return buttonsLandscape != null ? buttonsLandscape : buttons;
	}

	public void setButtonsLandscape(ArrayList<HomeButton> buttonsLandscape) {
		this.buttonsLandscape = buttonsLandscape;
	}
}
