// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.modelEnums;

/** Keys of ModelObservatoryPosition. */
public enum EnumObservatoryPosition {
	/** Site longitude in degrees, east positive, Double. */
	LONGITUDE_DEG,
	/** Site latitude in degrees, Double. */
	LATITUDE_DEG,
	/** Name of the predefined site, or "Undefined", String. */
	SITENAME_STR,
	/** Time zone id of the site, String. */
	TIMEZONENAME_STR
}
