/*
 * Plain holder for a downloadable file: its path, last-modified date, two checksums and whether it
 * comes from Atlas.
 */
package com.aldadex.general.objects;

import java.util.Date;

public class DownloadableFile {
	private String filepath;
	private Date lastModified;
	/**
	 * Checksums are stored as given strings; nothing here computes or checks them.
	 */
	private String sha256Checksum;
	private String md5Checksum;
	private boolean fromAtlas;

	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public Date getLastModified() {
		return lastModified;
	}
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
	public String getSha256Checksum() {
		return sha256Checksum;
	}
	public void setSha256Checksum(String sha256Checksum) {
		this.sha256Checksum = sha256Checksum;
	}
	public String getMd5Checksum() {
		return md5Checksum;
	}
	public void setMd5Checksum(String md5Checksum) {
		this.md5Checksum = md5Checksum;
	}
	public boolean isFromAtlas() {
		return fromAtlas;
	}
	public void setFromAtlas(boolean fromAtlas) {
		this.fromAtlas = fromAtlas;
	}

}
