package com.aldadex.general.enums;

/**
 * Sort key of the programme, abstract and exhibitor lists.
 */
public enum Sort {
	TIME, DAY_TIME, ROOM, TITLE, CATEGORY, TYPE, AUTHOR, AUTHOR_SCHEME, AUTHOR_TYPE, INSTITUTION
}
