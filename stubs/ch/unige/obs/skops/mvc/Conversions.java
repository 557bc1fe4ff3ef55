// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.mvc;

import java.time.LocalDate;

/** Date conversions of the slider views. */
public class Conversions {
	/** The day of year of a year as "dd/mm/yyyy". */
	public static String convertDayOfYearToDateFormatted(int year, int dayOfYear) {
		return format(LocalDate.ofYearDay(year, dayOfYear));
	}

	static String format(LocalDate date) {
		return String.format("%02d/%02d/%04d", date.getDayOfMonth(), date.getMonthValue(), date.getYear());
	}

	/** The date of a modified Julian day as "dd/mm/yyyy". */
	static String convertMjdToDateFormatted(double mjd) {
		return format(LocalDate.of(1858, 11, 17).plusDays((long) Math.floor(mjd)));
	}

	/** "dd/mm/yyyy" to the modified Julian day. */
	static double convertDateFormattedToMjd(String date) {
		String[] parts = date.trim().split("/");
		LocalDate day = LocalDate.of(Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[0].trim()));
		return day.toEpochDay() - LocalDate.of(1858, 11, 17).toEpochDay();
	}

	/** A value as "±dd:mm:ss" (sexagesimal, unsigned when positive and not asked). */
	static String convertToSexagesimal(double value, boolean signed) {
		String sign = value < 0 ? "-" : (signed ? "+" : "");
		long seconds = Math.round(Math.abs(value) * 3600.0);
		return String.format("%s%02d:%02d:%02d", sign, seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	/** "±dd:mm:ss[.s]" (or "dd:mm", "dd") to a decimal value. */
	static double convertSexagesimalToValue(String text) {
		String trimmed = text.trim();
		boolean negative = trimmed.startsWith("-");
		String[] parts = trimmed.replaceFirst("^[+-]", "").split(":");
		double value = 0;
		double scale = 1;
		for (String part : parts) {
			value += Double.parseDouble(part.trim()) / scale;
			scale *= 60;
		}
		return negative ? -value : value;
	}
}
