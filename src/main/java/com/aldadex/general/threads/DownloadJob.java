/*
 * Downloads one file over HTTP into a project's storage directory and, once it passes checks, asks
 * appState to parse .plist and .json files. The constructors take the local file name from the
 * last URL segment and may prefix relative paths with a server or atlas base URL. onRun then makes
 * a blocking GET whose handler finishes before onRun returns. The handler compares the server's
 * Last-Modified date with the local file's modification time and writes the body to a temp file.
 * It then checks the length and hash, moves the file into place, stamps it with the server date
 * and reports the result to the optional listener.
 */
package com.aldadex.general.threads;

import com.aldadex.general.constant.Constant;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import cz.msebera.android.httpclient.impl.cookie.DateParseException;
import cz.msebera.android.httpclient.impl.cookie.DateUtils;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.Date;

/**
 * Job used to download a given file from given url into the project's storage directory.
 *
 * @see Global#getStoragePath(String)
 */
public class DownloadJob extends Job {

	private final String TAG = "DownloadJob";

	/**
	 * Supplies the storage path, file streams, file lookup, copy helper and parse queue used in
	 * onSuccess.
	 */
	private Global appState;

	private String url;
	private String projectName;
	private String fileName;
	private String atlasId;
	/**
	 * Expected hex SHA-256 for .plist files; when null or empty the check is skipped.
	 */
	private String sha256;
	/**
	 * Expected hex MD5 for .json files; when null or empty the check is skipped.
	 */
	private String md5;
	/**
	 * In the third constructor, picks whether a relative url is prefixed with the atlas base plus
	 * atlasId or the server base plus projectName.
	 */
	private boolean fromAtlas;

	/**
	 * When true, the file is written even if the local copy is not older than the server date.
	 */
	private boolean forceDownload = false;

	/**
	 * May be null; every callback site checks it first.
	 */
	private OnDownloadListener mDownloadListener;

	protected DownloadJob(Params params) {
		super(params);
	}

	/**
	 * Priority 10, needs network, no tag and no listener, and the url is kept exactly as given, so
	 * a relative path is turned away in onRun without any callback.
	 */
	public DownloadJob(String url, String projectName, Global appState) {
		super(new Params(10).requireNetwork());
		this.url = url;
		this.projectName = projectName;
		if(this.url.contains("/")) {
			// Example: ".../docs/data.json" gives "data.json"; the name comes from the url as
			// passed, before any base-URL prefix is added.
			fileName = this.url.substring(this.url.lastIndexOf("/") + 1);
		} else {
			fileName = "untitled.txt";
		}
		this.appState = appState;
	}
	public DownloadJob(String url, String projectName, Global appState, OnDownloadListener downloadListener, int priority) {
		// Unlike the other constructors, this one also tags the job with the project name, and
		// only a url starting with "/" gets the server base URL plus project name in front of it.
		super(new Params(priority).requireNetwork().addTags(projectName));
		this.url = url;
		this.projectName = projectName;
		if(this.url.contains("/")) {
			fileName = this.url.substring(this.url.lastIndexOf("/") + 1);
		} else {
			fileName = "untitled.txt";
		}
		this.appState = appState;
		if(url.startsWith("/") ) {
			this.url = Constant.baseUrlServers + projectName + url;
		}
		mDownloadListener = downloadListener;
	}

	/**
	 * A url already starting with "http" is kept, one starting with "/" is appended to a base, and
	 * a bare name is appended with a "/" inserted.
	 */
	public DownloadJob(String url, String projectName, String atlasId, boolean forceDownload,  String sha256, String md5, boolean fromAtlas, Global appState, OnDownloadListener downloadListener, int priority) {
		super(new Params(priority).requireNetwork());
		LogHelper.debug(TAG, "Adding download job with atlasId: "+atlasId+", url: "+url);
		this.url = url;
		this.projectName = projectName;
		this.atlasId = atlasId;
		this.forceDownload = forceDownload;
		this.sha256 = sha256;
		this.md5 = md5;
		this.fromAtlas = fromAtlas;

		if (this.url.contains("/")) {
			fileName = this.url.substring(this.url.lastIndexOf("/") + 1);
		} else {
			fileName = "untitled.txt";
		}
		this.appState = appState;
		if (url.startsWith("/")) {
			if(fromAtlas) {
				// Example: fromAtlas, atlasId "A1", url "/x.json" gives baseUrlAtlasProjects +
				// "A1/x.json".
				this.url = Constant.baseUrlAtlasProjects + atlasId + url;
			} else {
				this.url = Constant.baseUrlServers + projectName + url;
			}
		} else if (!url.startsWith("http")) {
			if(fromAtlas) {
				// The inserted "/" makes "x.json" resolve to the same URL as "/x.json".
				this.url = Constant.baseUrlAtlasProjects + atlasId + "/" + url;
			} else {
				this.url = Constant.baseUrlServers +  projectName + "/" + url;
			}
		}
		mDownloadListener = downloadListener;
	}


	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {

		// Catches urls that are still relative after construction, which can only come from the
		// first constructor.
		if (url.length() == 0 || !url.startsWith("http")) {
			if (mDownloadListener != null) {
				mDownloadListener.onDownloadFailed();
			}
			return;
		}

		LogHelper.debug(TAG, "-----Download start: " + fileName + ", url: " + url);
		// SyncHttpClient runs the request on this job thread and calls the handler before get
		// returns, so the listener is notified inside onRun; 80 and 443 are the HTTP and HTTPS
		// ports.
		SyncHttpClient client = new SyncHttpClient(false, 80, 443);

		client.get(url, new AsyncHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				LogHelper.debug(TAG, "-----Download Last-Modified: " + getLastModifiedFromHeaders(headers));

				try {
					// Without a "Last-Modified" header, fall back to a date just after the epoch
					String lastModifiedStr = getLastModifiedFromHeaders(headers);

					LogHelper.debug(TAG, "-----Download lastModifiedStr: " + lastModifiedStr);
					// The value is 1, not 0, because file.lastModified() returns 0 for a missing
					// file: with no header a missing file still counts as older (1 > 0) and gets
					// downloaded, while an existing file is kept unless forced.
					Date onlineDate = new Date(1);

					// Did we get the "Last-Modified" header?
					if (lastModifiedStr != null) {
						// An unparsable date throws DateParseException, which is caught below and
						// reported as a failed download.
						onlineDate = DateUtils.parseDate(lastModifiedStr);
						long modified = onlineDate.getTime();
					}

					// Local copy of the file, used to compare modification dates.
					String directoryPath = appState.getStoragePath(projectName);
					File directory = new File(directoryPath);
					// Creates the project directory on first download so that the file can be
					// written there.
					directory.mkdirs();
					File file = new File(directoryPath, fileName);
					long fileLastModified = file.lastModified();
					Date fileDate = new Date(fileLastModified);

					LogHelper.debug(TAG, "----Download fileName: " + fileName + ", fileDate: " + fileDate + ", onlineDate: " + onlineDate + ", onlineDate.after(fileDate): " + onlineDate.after(fileDate)+", forced: "+forceDownload);

					// Download file in order to save to filesystem and parse DB only if:
					// a) The file on server (specified by the Last-Modified header) is newer than the current file in the filesystem
					// OR b) The download was forced.
					if (forceDownload || onlineDate.after(fileDate)) {
						String filename = fileName;

						if (statusCode >= 200 && statusCode < 300) {

							// Write to a temp file first, so the current file is only replaced once the download is verified.
							String targetFileName = filename + "_temp";

							FileOutputStream fos = appState.getFileOutputStream(targetFileName, projectName);
							ByteArrayInputStream bais = new ByteArrayInputStream(binaryData);

							// This is 0 when the header is absent, and then the size check below
							// is skipped.
							final long fileLength = getContentLengthFromHeaders(headers);

							final int BUFFER_SIZE = 4096;
							byte[] buffer = new byte[BUFFER_SIZE];
							int n = 0;

							// The whole body is already in memory in binaryData; this copies it to
							// the temp file in 4096-byte chunks.
							while ((n = bais.read(buffer)) != -1) {
								fos.write(buffer, 0, n);
							}

							fos.flush();
							fos.close();

							// Get the temp file just written.
							File originalFile = appState.getFile(targetFileName, projectName);
							// Get its size.
							long writtenFileSize = originalFile.length();

							// Do the hash check only if the server sent a non-empty hash,
							// if not, it counts as passed, that way download can proceed to next step.
							boolean hashSHA256Matches = true;
							boolean hashMD5Matches = true;
							// Only .plist names get SHA-256 and only .json names get MD5, so any
							// other extension passes both checks; Guava's HashCode.toString is
							// lowercase hex and equals is case-sensitive, so the expected hash
							// must be lowercase hex.
							if (filename.endsWith(".plist")) {
								HashCode hc = Files.asByteSource(originalFile).hash(Hashing.sha256());
								LogHelper.debug(TAG, "----Download SHA256 Hash, file: " + filename + ", hash: " + hc.toString());
								LogHelper.debug(TAG, "----Download SHA256 Hash, server: " + filename + ", hash: " + sha256);
								if (sha256 != null && sha256.length() > 0) {
									hashSHA256Matches = hc.toString().equals(sha256);
								}

								LogHelper.debug(TAG, "----Download SHA256 Hash matches: " + hashSHA256Matches);
							}
							if (filename.endsWith(".json")) {
								HashCode hc = Files.asByteSource(originalFile).hash(Hashing.md5());
								LogHelper.debug(TAG, "----Download MD5 Hash, file: " + filename + ", hash: " + hc.toString());
								LogHelper.debug(TAG, "----Download MD5 Hash, server: " + filename + ", hash: " + md5);
								if (md5 != null && md5.length() > 0) {
									hashMD5Matches = hc.toString().equals(md5);
								}
								LogHelper.debug(TAG, "----Download MD5 Hash matches: " + hashMD5Matches);
							}

							// Example: Content-Length 1000 with 900 bytes written fails here, the
							// temp file is left in place and the current file is untouched.
							if ((fileLength == 0 || fileLength == writtenFileSize) && hashSHA256Matches && hashMD5Matches) {
								boolean renamed = originalFile.renameTo(file);
								LogHelper.debug(TAG, "----Download, file renamed: " + renamed);

								// If rename operation failed, copy the temp file over the original one.
								if (!renamed) {
									LogHelper.debug(TAG, "----Download, forcing overwrite: " + filename);

									FileInputStream fileInputStream = appState.getFileInputStream(targetFileName, projectName);
									// Fallback path: copies the temp bytes over the final file in
									// place, then closes both streams before deleting the temp
									// file.
									fos = appState.getFileOutputStream(filename, projectName);
									appState.copyFile(fileInputStream, fos);
									fileInputStream.close();
									fos.flush();
									fos.close();

									// Delete the temp file.
									originalFile.delete();
								}

								// Update the last modification date of received file, from the "Last-Modified" header.
								File writtenFile = appState.getFile(filename, projectName);
								// Set that same date to the file date, so we can compare later between server date and local date.
								writtenFile.setLastModified(onlineDate.getTime());

								// Uses a substring test, not the suffix test used above, to decide
								// whether to queue parsing.
								if (filename.contains(".plist")) {
									LogHelper.debug(TAG, "----Download Will parse: " + filename);
									appState.addParseJob(filename, projectName);
								}

								if (filename.contains(".json")) {
									LogHelper.debug(TAG, "----Download Will parse: " + filename);
									appState.addParseJob(filename, projectName);
								}

								if (mDownloadListener != null) {
									mDownloadListener.onDownloaded();
								}
							} else {
								if (mDownloadListener != null) {
									mDownloadListener.onDownloadFailed();
								}
							}
						}
					} else {
						// Reached when the local modification time is at or after the server date,
						// for example after an earlier run stamped the file with the same
						// Last-Modified value.
						if (mDownloadListener != null) {
							mDownloadListener.onAlreadyLatestVersion();
						}
					}
				} catch (MalformedURLException e) {
					// Any of these exceptions, including a bad Last-Modified date, ends the job as
					// a failed download.
					if (mDownloadListener != null) {
						mDownloadListener.onDownloadFailed();
					}
					e.printStackTrace();
				} catch (ProtocolException e) {
					if (mDownloadListener != null) {
						mDownloadListener.onDownloadFailed();
					}
					e.printStackTrace();
				} catch (IOException e) {
					if (mDownloadListener != null) {
						mDownloadListener.onDownloadFailed();
					}
					e.printStackTrace();
				} catch (DateParseException e) {
					if (mDownloadListener != null) {
						mDownloadListener.onDownloadFailed();
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				// The HTTP client calls onFailure for non-2xx statuses and for connection errors.
				LogHelper.debug(TAG, "----Download failed: " + fileName + ", status: " + statusCode);
				if (mDownloadListener != null) {
					mDownloadListener.onDownloadFailed();
				}
			}
		});

	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {
		LogHelper.debug(TAG, "----Download Job was cancelled, reason: " + cancelReason);
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		return null;
	}

	/**
	 * Outcome callbacks: file written and verified, local copy already current, or any failure.
	 */
	public interface OnDownloadListener {
		public void onDownloaded();
		public void onAlreadyLatestVersion();
		public void onDownloadFailed();
	}

	/**
	 * Name match is exact and case-sensitive and the first match wins; returns null when headers
	 * are null or no header matches.
	 */
	private static String getLastModifiedFromHeaders(Header[] headers) {
		if (headers == null) {
			return null;
		}

		for (int i = 0; i < headers.length; i++) {
			if (headers[i].getName().equals("Last-Modified")) {
				return headers[i].getValue();
			}
		}

		return null;
	}

	/**
	 * Name match ignores case; returns 0 when the header is missing, and the caller then skips the
	 * size check.
	 */
	private static long getContentLengthFromHeaders(Header[] headers) {
		if (headers == null) {
			return 0;
		}

		for (int i = 0; i < headers.length; i++) {
			if (headers[i].getName().equalsIgnoreCase("Content-Length")) {
				return Long.parseLong(headers[i].getValue());
			}
		}

		return 0;
	}

}
