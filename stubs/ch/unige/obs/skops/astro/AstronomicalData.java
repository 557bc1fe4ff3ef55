// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.astro;

import ch.unige.obs.skops.modelEnums.EnumObservationDate;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.models.ModelObservatoryPosition;
import uk.ac.starlink.pal.Pal;

/**
 * Times of the current night, computed on each call from ModelObservationDate (MJD) and
 * ModelObservatoryPosition. The night of a date MJD begins on the local evening of that date. UT
 * instants are seconds from 0h UT of that MJD (they may exceed 86400). The elevation-plot canvas
 * spans 24 h from local mean noon of the date (UT = 43200 - longitudeEast/15*3600 s); its middle
 * is local mean midnight.
 */
public class AstronomicalData {
	/** Sidereal seconds in one UTC day. */
	private static final double SIDEREAL_PER_UTC = 1.00273790935;
	/** Sun altitudes (deg) of sunset, civil, nautical and astronomical twilight. */
	private static final double[] SUN_ALTITUDES_DEG = { -0.833, -6.0, -12.0, -18.0 };
	private static final double SCAN_STEP_SEC = 600.0;
	private static final Pal PAL = new Pal();

	// ------------------------------------------------------------------ project getters

	/** LST (s, [0,86400)) when the sun goes down to -12 deg in the evening (midnight if it never does). */
	public static int getLstBegNauticNight_sec() {
		double mjd = mjd();
		double utc = getSunAltitudeEventsUtc_sec(mjd)[2];
		return (int) convertUtcToLst_sec(mjd, Double.isNaN(utc) ? canvasLeftUtc_sec() + 43200.0 : utc);
	}

	/** LST (s, [0,86400)) in the middle of the civil night. */
	public static int getLstMidCivilNight_sec() {
		double mjd = mjd();
		return (int) convertUtcToLst_sec(mjd, midCivilNightUtc_sec(mjd));
	}

	/** UT clock time (s, [0,86400)) in the middle of the civil night. */
	public static int getUtcMidCivilNight_sec() {
		return (int) wrap(midCivilNightUtc_sec(mjd()));
	}

	/** Local civil time (s, [0,86400)) in the middle of the civil night, from OFFSETTIME_HOURS. */
	public static int getLctMidCivilNight_sec() {
		double offset_sec = ModelObservationDate.getInstance().getDoubleValue(EnumObservationDate.OFFSETTIME_HOURS) * 3600.0;
		return (int) wrap(midCivilNightUtc_sec(mjd()) + offset_sec);
	}

	/** Sidereal seconds in one UTC day, about 86636.55. */
	public static double getNbSideralSecInAnUtcDay() {
		return 86400.0 * SIDEREAL_PER_UTC;
	}

	/** LST (s) at the left side of the canvas, i.e. at local mean noon of the date. */
	public static int getLstAtCanvasLeftSide_sec() {
		return (int) convertUtcToLst_sec(mjd(), canvasLeftUtc_sec());
	}

	/** UT (s from 0h UT of the date, in [0,86400]) at the left side of the canvas: 43200 - longitudeEast/15*3600. */
	public static int getUtcAtCanvasLeftSide_sec() {
		return (int) Math.round(canvasLeftUtc_sec());
	}

	/** LST (s) at the middle of the canvas, local mean midnight. */
	public static int getLstAtCanvasMiddle_sec() {
		return (int) convertUtcToLst_sec(mjd(), canvasLeftUtc_sec() + 43200.0);
	}

	// ------------------------------------------------------------------ for the elevation plot

	/** Local mean sidereal time (s, [0,86400)) at the current site for UT seconds from 0h UT of mjd. */
	public static double convertUtcToLst_sec(double mjd, double utc_sec) {
		double gmst = PAL.Gmst(mjd + utc_sec / 86400.0);
		double lst = gmst + Math.toRadians(ModelObservatoryPosition.getInstance().getLongitudeDegre());
		return wrap(lst / (2.0 * Math.PI) * 86400.0);
	}

	/**
	 * Sun events of the night of mjd at the current site, UT seconds from 0h UT of mjd: evening
	 * sunset (-0.833 deg), civil (-6), nautical (-12), astronomical (-18), then morning
	 * astronomical, nautical, civil, sunrise. NaN where the sun does not reach that altitude
	 * within the canvas day (local noon to next local noon).
	 */
	public static double[] getSunAltitudeEventsUtc_sec(double mjd) {
		double start = canvasLeftUtc_sec();
		int steps = (int) Math.round(86400.0 / SCAN_STEP_SEC);
		double[] altitudes = new double[steps + 1];
		for (int i = 0; i <= steps; i++) {
			altitudes[i] = sunAltitude_deg(mjd, start + i * SCAN_STEP_SEC);
		}
		double[] events = new double[8];
		for (int k = 0; k < SUN_ALTITUDES_DEG.length; k++) {
			double h = SUN_ALTITUDES_DEG[k];
			events[k] = Double.NaN;
			events[7 - k] = Double.NaN;
			for (int i = 0; i < steps && Double.isNaN(events[k]); i++) {
				if (altitudes[i] >= h && altitudes[i + 1] < h) {
					events[k] = crossing(mjd, h, start + i * SCAN_STEP_SEC, start + (i + 1) * SCAN_STEP_SEC);
				}
			}
			for (int i = steps - 1; i >= 0 && Double.isNaN(events[7 - k]); i--) {
				if (altitudes[i] < h && altitudes[i + 1] >= h) {
					events[7 - k] = crossing(mjd, h, start + i * SCAN_STEP_SEC, start + (i + 1) * SCAN_STEP_SEC);
				}
			}
		}
		return events;
	}

	/**
	 * Geometric altitude (deg) of the sun's centre at the current site, UT seconds from 0h UT of
	 * mjd (low-precision solar coordinates, about 0.01 deg).
	 */
	public static double sunAltitude_deg(double mjd, double utc_sec) {
		double t = mjd + utc_sec / 86400.0;
		double n = t - 51544.5;
		double meanLongitude = Math.toRadians(280.460 + 0.9856474 * n);
		double meanAnomaly = Math.toRadians(357.528 + 0.9856003 * n);
		double lambda = meanLongitude + Math.toRadians(1.915 * Math.sin(meanAnomaly) + 0.020 * Math.sin(2.0 * meanAnomaly));
		double obliquity = Math.toRadians(23.439 - 0.0000004 * n);
		double alpha = Math.atan2(Math.cos(obliquity) * Math.sin(lambda), Math.cos(lambda));
		double delta = Math.asin(Math.sin(obliquity) * Math.sin(lambda));
		double lst = convertUtcToLst_sec(mjd, utc_sec) / 86400.0 * 2.0 * Math.PI;
		return Math.toDegrees(Airmass.convertHaRadDecRadToElevationRad(lst - alpha, delta));
	}

	// ------------------------------------------------------------------ helpers

	private static double mjd() {
		return ModelObservationDate.getInstance().getModifiedJulianDate();
	}

	private static double canvasLeftUtc_sec() {
		return 43200.0 - ModelObservatoryPosition.getInstance().getLongitudeDegre() / 15.0 * 3600.0;
	}

	/** UT (s from 0h UT of mjd) in the middle of the civil night; local mean midnight if it has none. */
	private static double midCivilNightUtc_sec(double mjd) {
		double[] events = getSunAltitudeEventsUtc_sec(mjd);
		if (Double.isNaN(events[1]) || Double.isNaN(events[6])) {
			return canvasLeftUtc_sec() + 43200.0;
		}
		return (events[1] + events[6]) / 2.0;
	}

	/** Bisects the instant where the sun's altitude crosses h between two UT seconds. */
	private static double crossing(double mjd, double h, double utc1, double utc2) {
		double below1 = sunAltitude_deg(mjd, utc1) - h;
		for (int i = 0; i < 30; i++) {
			double middle = (utc1 + utc2) / 2.0;
			double value = sunAltitude_deg(mjd, middle) - h;
			if ((value < 0) == (below1 < 0)) {
				utc1 = middle;
				below1 = value;
			} else {
				utc2 = middle;
			}
		}
		return (utc1 + utc2) / 2.0;
	}

	private static double wrap(double sec) {
		double wrapped = sec % 86400.0;
		return wrapped < 0 ? wrapped + 86400.0 : wrapped;
	}
}
