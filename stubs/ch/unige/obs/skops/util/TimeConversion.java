// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.util;

import java.time.LocalDate;
import java.util.Locale;

/** Conversions between seconds, sexagesimal texts, "dd/mm/yyyy" dates, MJDs and the ESO conventions. */
public class TimeConversion {
	private static final long MJD_OF_EPOCH_DAY_0 = 40587L;
	private static final long DAY_MS = 86400000L;

	/** Seconds of time as "hhHmmMssS" letters, e.g. "03h00m00s" (rounded, wrapped into 24 h). */
	public static String convertSecToFormattedHMS(double secOfTime) {
		long[] p = split(wrap(Math.round(secOfTime) * 1000L), 1000);
		return String.format(Locale.ROOT, "%02dh%02dm%02ds", p[0], p[1], p[2]);
	}

	/** Seconds of time as "03h00m00.000s" (to the millisecond, wrapped into 24 h). */
	public static String convertSecToFormattedHMSMilli(double secOfTime) {
		long[] p = split(wrap(Math.round(secOfTime * 1000.0)), 1000);
		return String.format(Locale.ROOT, "%02dh%02dm%02d.%03ds", p[0], p[1], p[2], p[3]);
	}

	/** Seconds of time as "hh:mm:ss", wrapped into [0, 24 h) (negative or next-day times are clock times). */
	public static String convertSecToFormattedSimpleHMS(int secOfTime) {
		long[] p = split(wrap(secOfTime * 1000L), 1000);
		return String.format(Locale.ROOT, "%02d:%02d:%02d", p[0], p[1], p[2]);
	}

	/** Seconds of time as "hh:mm:ss.sss", wrapped into 24 h. */
	public static String convertSecToFormattedSimpleHMSMilli(double secOfTime) {
		long[] p = split(wrap(Math.round(secOfTime * 1000.0)), 1000);
		return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", p[0], p[1], p[2], p[3]);
	}

	/** Seconds of arc as a signed "±dd:mm:ss" (rounded to the arcsecond). */
	public static String convertSecToFormattedSimpleDMS(double secOfArc) {
		long total = Math.round(Math.abs(secOfArc)) * 1000L;
		long[] p = split(total, 1000);
		return String.format(Locale.ROOT, "%s%02d:%02d:%02d", sign(secOfArc, total), p[0], p[1], p[2]);
	}

	/** Seconds of arc as a signed "±dd:mm:ss.sss". */
	public static String convertSecToFormattedSimpleDMSMilli(double secOfArc) {
		long total = Math.round(Math.abs(secOfArc) * 1000.0);
		long[] p = split(total, 1000);
		return String.format(Locale.ROOT, "%s%02d:%02d:%02d.%03d", sign(secOfArc, total), p[0], p[1], p[2], p[3]);
	}

	/** Seconds of time as "hh:mm" (truncated to the minute, wrapped into 24 h). */
	public static String convertSecToFormattedHM(double secOfTime) {
		long[] p = split(wrap((long) Math.floor(secOfTime) * 1000L), 1000);
		return String.format(Locale.ROOT, "%02d:%02d", p[0], p[1]);
	}

	/** Seconds of time (e.g. an hour angle) as a signed "±hh:mm", truncated to the minute. */
	public static String convertSecToSignedFormattedHM(int secOfTime) {
		long[] p = split(Math.abs((long) secOfTime) * 1000L, 1000);
		return String.format(Locale.ROOT, "%s%02d:%02d", secOfTime < 0 ? "-" : "+", p[0], p[1]);
	}

	/** "hh:mm[:ss[.sss]]", "hh mm ss" or "2h04m41.580s" to seconds of time (a leading '-' negates). */
	public static double convertFormattedHourToSecOfTime(String formattedHour) {
		return parseSexagesimal(formattedHour) * 3600.0;
	}

	/** "±dd:mm:ss[.s]" (also with d/m/s or °'" separators) to seconds of arc. */
	public static double convertFormattedAngleToSecOfAngle(String formattedAngle) {
		return parseSexagesimal(formattedAngle) * 3600.0;
	}

	/** "dd/mm/yyyy" to the MJD of that date. */
	public static double convertFormattedDateToMjd(String formattedDate) {
		return parseDate(formattedDate).toEpochDay() + MJD_OF_EPOCH_DAY_0;
	}

	/** The date of an MJD (whole day) as "dd/mm/yyyy". */
	public static String convertMjdToFormattedDate(double mjd) {
		LocalDate date = LocalDate.ofEpochDay((long) Math.floor(mjd) - MJD_OF_EPOCH_DAY_0);
		return String.format(Locale.ROOT, "%02d/%02d/%04d", date.getDayOfMonth(), date.getMonthValue(), date.getYear());
	}

	/** "dd/mm/yyyy" to the ESO date "yyyy-mm-dd". */
	public static String convertFormattedDateToEsoDate(String formattedDate) {
		return parseDate(formattedDate).toString();
	}

	/** "dd/mm/yyyy" to the ESO date "yyyy-mm-dd" of the following day. */
	public static String convertFormattedDateToEsoTomorrowDate(String formattedDate) {
		return parseDate(formattedDate).plusDays(1).toString();
	}

	/** Hours (R.A.) or degrees (Dec.) to the packed ESO form "[-]hhmmss.sss" / "[-]ddmmss.sss". */
	public static String convertCoordToEsoConvention(double hoursOrDegrees) {
		long total = Math.round(Math.abs(hoursOrDegrees) * 3600000.0);
		long[] p = split(total, 1000);
		return String.format(Locale.ROOT, "%s%02d%02d%02d.%03d", sign(hoursOrDegrees, total).equals("-") ? "-" : "", p[0], p[1], p[2], p[3]);
	}

	/** The packed ESO value [-]hhmmss.sss back to "[-]hh:mm:ss.sss" (read back by the two parsers above). */
	public static String convertEsoConventionToCoord(double esoValue) {
		double packed = Math.abs(esoValue);
		long units = (long) Math.floor(packed / 10000.0);
		long minutes = (long) Math.floor((packed - units * 10000.0) / 100.0);
		double seconds = packed - units * 10000.0 - minutes * 100.0;
		long total = ((units * 60 + minutes) * 60) * 1000L + Math.round(seconds * 1000.0);
		long[] p = split(total, 1000);
		return String.format(Locale.ROOT, "%s%02d:%02d:%02d.%03d", sign(esoValue, total).equals("-") ? "-" : "", p[0], p[1], p[2], p[3]);
	}

	// ------------------------------------------------------------------ helpers

	/** Milliseconds into {units, minutes, seconds, milliseconds}, units unbounded. */
	private static long[] split(long totalMs, long msPerSecond) {
		long seconds = totalMs / msPerSecond;
		return new long[] { seconds / 3600, (seconds / 60) % 60, seconds % 60, totalMs % msPerSecond };
	}

	private static long wrap(long ms) {
		return Math.floorMod(ms, DAY_MS);
	}

	/** "-" for a negative value that is not zero once rounded, "+" otherwise. */
	private static String sign(double value, long roundedMagnitude) {
		return value < 0 && roundedMagnitude != 0 ? "-" : "+";
	}

	/** Sexagesimal text (any non-numeric separators) to its decimal value in the first unit. */
	private static double parseSexagesimal(String text) {
		String trimmed = text.trim();
		boolean negative = trimmed.startsWith("-");
		String[] fields = trimmed.replaceFirst("^[+-]", "").trim().split("[^0-9.]+");
		double value = 0;
		double scale = 1;
		int used = 0;
		for (String field : fields) {
			if (field.isEmpty()) {
				continue;
			}
			if (used == 3) {
				throw new NumberFormatException("Too many fields in \"" + text + "\"");
			}
			value += Double.parseDouble(field) / scale;
			scale *= 60;
			used++;
		}
		if (used == 0) {
			throw new NumberFormatException("No value in \"" + text + "\"");
		}
		return negative ? -value : value;
	}

	/** "dd/mm/yyyy" (also with '-' or '.' separators) to a date. */
	private static LocalDate parseDate(String text) {
		String[] parts = text.trim().split("\\s*[/.-]\\s*");
		if (parts.length != 3) {
			throw new IllegalArgumentException("Not a dd/mm/yyyy date: \"" + text + "\"");
		}
		return LocalDate.of(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0]));
	}
}
