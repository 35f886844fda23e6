package com.aldadex.general.enums;

/**
 * Sort key of the people lists.
 */
public enum AuthorSort {
	FIRST, LAST, SCAN_TIME
}
