// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.elevationPlot;

import java.util.EventObject;

/** A moment picked on the elevation plot. */
public class TargetEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final int localSideralTime_sec;
	private final double dayFraction;
	private final int xMousePosition;
	private final int yMousePosition;
	private final int canvasWidth;
	private final int canvasHeight;
	private final boolean onNight;

	public TargetEvent(Object source, int localSideralTime_sec, double dayFraction, int xMousePosition, int yMousePosition,
			int canvasWidth, int canvasHeight, boolean onNight) {
		super(source);
		this.localSideralTime_sec = localSideralTime_sec;
		this.dayFraction = dayFraction;
		this.xMousePosition = xMousePosition;
		this.yMousePosition = yMousePosition;
		this.canvasWidth = canvasWidth;
		this.canvasHeight = canvasHeight;
		this.onNight = onNight;
	}

	/** LST of the moment, seconds in [0, 86400). */
	public int getLocalSideralTime_sec() {
		return localSideralTime_sec;
	}

	/** UT of the moment in days from 0h UT of the observation date's MJD. */
	public double getDayFraction() {
		return dayFraction;
	}

	public int getxMousePosition() {
		return xMousePosition;
	}

	public int getyMousePosition() {
		return yMousePosition;
	}

	public int getCanvasWidth() {
		return canvasWidth;
	}

	public int getCanvasHeight() {
		return canvasHeight;
	}

	public boolean isOnNight() {
		return onNight;
	}
}
