package com.aldadex.general.config;

import com.aldadex.general.objects.PlistObject;

/**
 * Placeholder for the project config plist; only its "DownloadThis" list is read, through
 * PListHandler.getDownloads().
 */
public class ConfigList extends PlistObject {
}
