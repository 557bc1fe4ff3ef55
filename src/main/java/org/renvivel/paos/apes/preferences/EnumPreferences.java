package org.renvivel.paos.apes.preferences;

/**
 * All the preferences that can be changed by the user and persists are identify with this enum.
 * 
 *
 */
public enum EnumPreferences {

	/**
	 * Constant names are the persistent keys, so renaming one drops its stored value.
	 */
	SHOWASTROMETRY_BOOL,
	SHOWSCHEDULER_BOOL,
	SHOWDETAILEDETC_BOOL,
	SHOWADDITIONNALPARAMETERS_BOOL,
	SHOWEPHEMERIDS_BOOL,
	PREFBASELINE_STR,
	PASTDATALIMIT_DBL,
	WORKINGDIRECTORY_STR,
	CATALOGDEMO_STR,
	PASTDATACATALOGDEMO_STR,
	ANGLERANGE_DBL
}
