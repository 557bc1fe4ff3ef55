// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.mvc;

import java.time.LocalDate;

/** Date conversions of the slider views. */
public class Conversions {
	/** The day of year of a year as "dd/mm/yyyy". */
	public static String convertDayOfYearToDateFormatted(int year, int dayOfYear) {
		LocalDate date = LocalDate.ofYearDay(year, dayOfYear);
		return String.format("%02d/%02d/%04d", date.getDayOfMonth(), date.getMonthValue(), date.getYear());
	}
}
