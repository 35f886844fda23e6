package com.aldadex.general.splashScreen;

/**
 * One tappable area of a splash, or the spinner position when the type is "spinner" (only y is
 * set then). Positions and sizes are fractions of the screen.
 */
public class SplashClick {

	private String type;
	private String link;
	private float x;
	private float y;
	private float width;
	private float height;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
}
