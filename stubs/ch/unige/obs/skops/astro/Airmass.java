// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.astro;

import java.util.Locale;

import ch.unige.obs.skops.models.ModelObservatoryPosition;

/** Airmass, azimuth and elevation of a star at the current site's latitude. */
public class Airmass {

	/** The airmass ("%5.2f") at that local sidereal time, or "" when the star is below the horizon. */
	public static String convertAlphaRadDeltaRadLstSecToFormattedAirmass(double alphaRad, double deltaRad, int lst_sec) {
		double haRad = lst_sec / 86400.0 * 2.0 * Math.PI - alphaRad;
		double elevation_deg = Math.toDegrees(convertHaRadDecRadToElevationRad(haRad, deltaRad));
		if (elevation_deg <= 0) {
			return "";
		}
		return String.format(Locale.ROOT, "%5.2f", airmass(elevation_deg));
	}

	/** Airmass of an elevation (Pickering 2002, close to sec z high up, finite at the horizon). */
	private static double airmass(double elevation_deg) {
		return 1.0 / Math.sin(Math.toRadians(elevation_deg + 244.0 / (165.0 + 47.0 * Math.pow(elevation_deg, 1.1))));
	}

	/** Azimuth in radians, south = 0 and east positive, in (-pi, pi]. */
	public static double convertHaRadDecRadToAzimutRad(double haRad, double decRad) {
		double latitude = ModelObservatoryPosition.getInstance().getLatitudeRadian();
		double y = -Math.cos(decRad) * Math.sin(haRad);
		double x = Math.cos(decRad) * Math.cos(haRad) * Math.sin(latitude) - Math.sin(decRad) * Math.cos(latitude);
		return Math.atan2(y, x);
	}

	/** Elevation above the horizon in radians. */
	public static double convertHaRadDecRadToElevationRad(double haRad, double decRad) {
		double latitude = ModelObservatoryPosition.getInstance().getLatitudeRadian();
		double sinElevation = Math.sin(latitude) * Math.sin(decRad) + Math.cos(latitude) * Math.cos(decRad) * Math.cos(haRad);
		return Math.asin(Math.max(-1.0, Math.min(1.0, sinElevation)));
	}
}
