/*
 * Extracts a zip archive into a target directory on a background thread, resolving each entry
 * under the location and skipping any whose canonical path falls outside it. The constructor
 * creates the target directory, and run() then drives unzip2(), which copies entries in buffered
 * chunks, ignores entries whose names start with "__" or contain "_readable.plist", and can stamp
 * each file with its entry time. On success the archive may be deleted and the listener is told of
 * completion, while stream failures report failure instead. unzip() is an alternative byte-by-byte
 * extractor with the same reporting.
 */
package com.aldadex.general.zipper;

import android.util.Log;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress extends Thread {

	private final String TAG = "Decompress";
	private String _location;
	private Global appState;
	private DecompressListener mDecompressListener;
	private String _zipFile;
	private boolean mDeleteOnFinish;
	private boolean mSetLastModifiedAsZipFile = false;

	public Decompress(String zipFile, String location, Global appState, boolean deleteOnFinish, boolean setLastModifiedAsZipFile, DecompressListener decompressListener) {
		_zipFile = zipFile;
		_location = location;
		mDeleteOnFinish = deleteOnFinish;
		this.appState = appState;
		this.mDecompressListener = decompressListener;
		mSetLastModifiedAsZipFile = setLastModifiedAsZipFile;

		// Creates the target directory on the constructing thread, so it exists before the thread
		// starts.
		_dirChecker("");
	}

	/**
	 * Only unzip2 runs on the thread, so unzip is used only when called directly.
	 */
	public void run() {
		unzip2();
	}

	public void unzip2() {
		ZipInputStream zin = null;
		try {
			LogHelper.debug(TAG, "unzip()");
			FileInputStream fin = new FileInputStream(_zipFile);
			BufferedInputStream bin = new BufferedInputStream(fin);
			zin = new ZipInputStream(bin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				LogHelper.debug(TAG, "unzip2: openEntry(): " + ze);
				if (ze.getName().startsWith("__") || ze.getName().contains("_readable.plist")) {
					// skip extra metadata entries
				} else {
					String path;
					// Adds a slash only when the location lacks one, so "out" or "out/" with entry
					// "a/b.txt" both give "out/a/b.txt"; with no location the entry name is used
					// as is.
					if (_location.length() != 0) {
						path = _location + (_location.endsWith("/") ? "" : "/") + ze.getName();
					} else {
						path = ze.getName();
					}
					LogHelper.debug(TAG, "unzip2, path: " + path);
					// Entries such as "../x" that resolve outside the location are skipped; an
					// IOException from canonical resolution ends the whole run as a failure.
					if (!_isInsideLocation(path)) {
						zin.closeEntry();
						continue;
					}
					if (ze.isDirectory()) {
						new File(path).mkdirs();
						zin.closeEntry();
						continue;
					}
					// Parent directories are made here because an archive may list a file before,
					// or without, its directory entry.
					File parent = new File(path).getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
					OutputStream out = new FileOutputStream(path);
					try {
						byte[] byteBuff = new byte[8 * 1024];
						int bytesRead = 0;
						// read returns -1 at the end of the current entry, not the whole archive.
						while ((bytesRead = zin.read(byteBuff, 0, byteBuff.length)) != -1) {
							out.write(byteBuff, 0, bytesRead);
						}
					} finally {
						out.close();
					}
					
					// try to set last modified date for the file
					if (mSetLastModifiedAsZipFile) {
						new File(path).setLastModified(ze.getTime());
						LogHelper.debug(TAG, "unzip2, setting last modified to: " + ze.getName() + ", time: " + new Date(ze.getTime()));
					}
				}
				LogHelper.debug(TAG, "unzip2: closeEntry()");
				zin.closeEntry();
				LogHelper.debug(TAG, "unzip2: closeEntry() - 2");
			}
			zin.close();
			LogHelper.debug(TAG, "unzip2: closeEntry() - 3");

			// Reached only when every entry succeeded, since any IOException jumps to the catch
			// blocks and leaves the archive in place.
			if (mDeleteOnFinish) {
				new File(_zipFile).delete();
			}

			if (mDecompressListener != null) {
				mDecompressListener.onDecompressCompleted();
			}
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			if (mDecompressListener != null) {
				mDecompressListener.onDecompressFailed();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			if (mDecompressListener != null) {
				mDecompressListener.onDecompressFailed();
			}
		} finally {
			// ZipInputStream ignores a second close, so closing again after the normal close is
			// harmless.
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Always joins with "/", copies one byte per read, catches every Exception as a failure, and
	 * routes directory entries through _dirChecker.
	 */
	public void unzip() {
		ZipInputStream zin = null;
		try {

			FileInputStream fin = new FileInputStream(_zipFile);
			zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {

				if (ze.isDirectory()) {
					_dirChecker(ze.getName());
				} else {
					// skip entries starting with "__"
					if (ze.getName().startsWith("__")) {
						zin.closeEntry();
						continue;
					}
					
					String path;
					if (_location.length() != 0) {
						path = _location + "/" + ze.getName();
					} else {
						path = ze.getName();
					}
					if (!_isInsideLocation(path)) {
						zin.closeEntry();
						continue;
					}
					File parent = new File(path).getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
					DataOutputStream dout = new DataOutputStream(new FileOutputStream(path));
					try {
						for (int c = zin.read(); c != -1; c = zin.read()) {
							dout.write(c);
						}

						zin.closeEntry();
					} finally {
						dout.close();
					}
				}

			}
			zin.close();

			if (mDeleteOnFinish) {
				new File(_zipFile).delete();
			}

			if (mDecompressListener != null) {
				mDecompressListener.onDecompressCompleted();
			}
		} catch (Exception e) {
			Log.e(TAG, "unzip", e);

			if (mDecompressListener != null) {
				mDecompressListener.onDecompressFailed();
			}
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
					Log.e(TAG, "unzip", e);
				}
			}
		}
	}

	/**
	 * Resolves dir under the location, adding a slash only when needed, so "out" with "x/" gives
	 * "out/x/".
	 */
	private void _dirChecker(String dir) {
		File file = new File(_location + (_location.length() == 0 || _location.endsWith("/") ? "" : "/") + dir);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
	}

	// true if the path resolves inside the target location
	private boolean _isInsideLocation(String path) throws IOException {
		// An empty location means no confinement, so every path is accepted.
		if (_location.length() == 0) {
			return true;
		}
		// The trailing separator keeps a sibling like "/data/out2/f" from matching base
		// "/data/out", and it also rejects the location itself.
		String base = new File(_location).getCanonicalPath() + File.separator;
		return new File(path).getCanonicalPath().startsWith(base);
	}

	/**
	 * Callbacks run on whichever thread performs the extraction, which is this thread when started
	 * with start().
	 */
	public interface DecompressListener {

		/**
		 * The decompress was completed successfully
		 */
		public void onDecompressCompleted();

		/**
		 * There was an error when decompressing
		 */
		public void onDecompressFailed();

	}

}
