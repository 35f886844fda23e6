package com.aldadex.general.callBack;

/**
 * Generic result of an asynchronous call: a success flag, a message, or values such as
 * {username, password}.
 */
public interface Callback {
	void onUpdate(boolean success);

	void onUpdate(String message);

	void onUpdate(String[] values);
}
