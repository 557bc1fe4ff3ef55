// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.util;

import java.awt.Color;

/** The colours of the target and of the reference stars (or planets), by index. */
public class ApplicationColors {
	private static final Color TARGET = new Color(220, 20, 20);
	private static final Color[] PALETTE = {
			new Color(30, 90, 220),
			new Color(0, 150, 60),
			new Color(200, 0, 200),
			new Color(240, 140, 0),
			new Color(0, 170, 190),
			new Color(130, 80, 30),
			new Color(110, 60, 200),
			new Color(150, 150, 0) };

	/** The colour of star or planet number index (the palette repeats). */
	public static Color getColor(int index) {
		return PALETTE[Math.floorMod(index, PALETTE.length)];
	}

	public static Color getTargetColor() {
		return TARGET;
	}
}
