package com.aldadex.general.image;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;

import com.aldadex.general.helper.Helper;

public class DrawableHelper {

	/**
	 * mutate() keeps the shared drawable of this resource from being tinted everywhere.
	 */
	public static Drawable colorDrawable(int drawableId, int color) {
		Drawable drawable = Helper.getDrawable(drawableId).mutate();
		drawable.setColorFilter(new LightingColorFilter(0x000000, color));
		return drawable;
	}
}
