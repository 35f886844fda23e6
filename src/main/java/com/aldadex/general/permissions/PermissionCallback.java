package com.aldadex.general.permissions;

/**
 * Result of a runtime permission request.
 */
public interface PermissionCallback {
	void permissionGranted();

	void permissionNotGranted();
}
