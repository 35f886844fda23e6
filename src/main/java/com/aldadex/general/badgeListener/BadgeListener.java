/*
 * Callback interface told when a badge number has changed.
 */
package com.aldadex.general.badgeListener;

public interface BadgeListener {
    void badgeNumberChanged();
}
