package com.aldadex.general.scheduleView;

/**
 * The graphical schedule with time running across and a row per room.
 */
public class GraphicalScheduleRotate extends GraphicalSchedule {

	@Override
	protected boolean isRotated() {
		return true;
	}
}
