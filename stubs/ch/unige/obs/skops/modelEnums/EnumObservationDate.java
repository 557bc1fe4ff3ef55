// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.modelEnums;

/** Keys of ModelObservationDate. */
public enum EnumObservationDate {
	/** MJD (whole day) of the observation night, Double. */
	MODIFIEDJULIANDATE_DBL,
	/** Year of the date, Integer. */
	YEAR,
	/** Day of year of the date (1..366), Integer. */
	DAYOFYEAR_INT,
	/** First night of the observing run, Double. */
	MJDRUNSTART_DBL,
	/** Last night of the observing run, Double. */
	MJDRUNSTOP_DBL,
	/** Observability limits: date - days before, Double. */
	MJDLIMITMINI_DBL,
	/** Observability limits: date + days after, Double. */
	MJDLIMITMAXI_DBL,
	/** Days before the date in the limit window, Integer. */
	DAYSBEFORE_INT,
	/** Days after the date in the limit window, Integer. */
	DAYSAFTER_INT,
	/** The run wizard mode is active, Boolean. */
	WORKINGINOBSERVATIONMODE_BOOL,
	/** Local civil time - UT in hours, from the time zone at that date, Double. */
	OFFSETTIME_HOURS,
	/** Time zone id giving OFFSETTIME_HOURS, String. */
	TIMEZONENAME_STR
}
