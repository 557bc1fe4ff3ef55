package org.renvivel.paos.apes.baseline;

//===============================================================
public enum EnumBaseLine {
	/**
	 * Identifiers of the baseline model values whose changes are reported.
	 */
	BASELINE_STR,					// selected baseline             CHANGED
	MAPCHANGE_BOOL;				// change in Paranal Map         CHANGED  
}
