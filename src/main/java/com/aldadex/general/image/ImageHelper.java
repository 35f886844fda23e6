/*
 * Loads bitmaps synchronously through the app's image loader, decoded to at most the given size,
 * or shows a network image in the background. Names are tried through one private lookup, and each
 * call builds its own loader options.
 */
package com.aldadex.general.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.aldadex.general.global.Global;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;

/**
 * Loads images scaled to fit maxWidth x maxHeight: a file stored in the project, else a bundled
 * drawable of the same name, for each name in turn, else the given drawable (0 or -1: none).
 */
public class ImageHelper {

	public static Bitmap loadImage(String fileName, String fallbackFileName, int drawableId, int maxWidth, int maxHeight, Global appState) {
		// No third name is passed here, and the fallback drawable is the given id.
		return loadImage(new String[]{fileName, fallbackFileName}, drawableId, maxWidth, maxHeight, false, appState);
	}

	public static Bitmap loadImage(String fileName, String fallbackFileName, int maxWidth, int maxHeight, Global appState) {
		// Passes 0, so this form has no drawable fallback.
		return loadImage(fileName, fallbackFileName, 0, maxWidth, maxHeight, appState);
	}

	public static Bitmap loadImageWithFullPath(String path, int maxWidth, int maxHeight, Global appState) {
		// A missing path gives null without calling the loader.
		return new File(path).exists() ? load("file://" + path, maxWidth, maxHeight, false, appState) : null;
	}

	/**
	 * cacheInMemory keeps small images that recur (list icons, logos) in the memory cache.
	 */
	public static void setImageToView(String fileName, String fallbackFileName, String secondFallbackFileName, ImageView view, int maxWidth, int maxHeight, int drawableId, boolean cacheInMemory, Global appState) {
		view.setImageBitmap(loadImage(new String[]{fileName, fallbackFileName, secondFallbackFileName}, drawableId, maxWidth, maxHeight, cacheInMemory, appState));
	}

	public static void setImageToViewWithFullPath(String path, ImageView view, int maxWidth, int maxHeight, Global appState) {
		view.setImageBitmap(loadImageWithFullPath(path, maxWidth, maxHeight, appState));
	}

	public static void setImageToViewWithHideIfNotFound(String fileName, String fallbackFileName, ImageView view, int maxWidth, int maxHeight, Global appState) {
		Bitmap bitmap = loadImage(fileName, fallbackFileName, 0, maxWidth, maxHeight, appState);
		view.setImageBitmap(bitmap);
		// A missing image is hidden with GONE, so it takes no space in the layout.
		view.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * Loads in the background, as the image comes from the network.
	 */
	public static void setWebImageToView(String url, ImageView view, int maxWidth, int maxHeight, Global appState) {
		// resetViewBeforeLoading clears the old image first, so a reused view does not show it
		// while loading; downloads are kept in the disk cache.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).resetViewBeforeLoading(true).build();
		appState.getImageLoader().displayImage(url, new ImageViewAware(view), options, new ImageSize(maxWidth, maxHeight), null, null);
	}

	private static Bitmap loadImage(String[] fileNames, int drawableId, int maxWidth, int maxHeight, boolean cacheInMemory, Global appState) {
		for (String fileName : fileNames) {
			// Empty or null names are skipped, so callers can pass "" or null for unused
			// fallbacks.
			if (fileName == null || fileName.length() == 0) {
				continue;
			}
			// Only the last path segment is used, so "img/logo.png" is looked up as "logo.png".
			String name = fileName.substring(fileName.lastIndexOf("/") + 1);
			File file = new File(appState.getStoragePath(), name);
			Bitmap bitmap = file.exists() ? load("file://" + file.getAbsolutePath(), maxWidth, maxHeight, cacheInMemory, appState) : null;
			int resourceId = appState.getResourceIDFromFile(name);
			// The bundled resource is tried when no file exists or the file failed to load.
			if (bitmap == null && resourceId != 0) {
				bitmap = load("drawable://" + resourceId, maxWidth, maxHeight, cacheInMemory, appState);
			}
			if (bitmap != null) {
				return bitmap;
			}
		}
		// Reached only when no name produced a bitmap; 0 or a negative id gives null.
		return drawableId > 0 ? load("drawable://" + drawableId, maxWidth, maxHeight, cacheInMemory, appState) : null;
	}

	private static Bitmap load(String uri, int maxWidth, int maxHeight, boolean cacheInMemory, Global appState) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory).considerExifParams(true).build();
		// loadImageSync blocks until decoding finishes; considerExifParams applies the EXIF
		// orientation.
		return appState.getImageLoader().loadImageSync(uri, new ImageSize(maxWidth, maxHeight), options);
	}
}
