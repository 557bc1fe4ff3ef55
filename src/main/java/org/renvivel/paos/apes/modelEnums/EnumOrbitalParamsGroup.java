package org.renvivel.paos.apes.modelEnums;

/**
 * This enum is used to define all
 * settings necessary for Orbital parameters groups.
 */
public enum EnumOrbitalParamsGroup {
	/**
	 * Single group-level key, read as the current number of planets.
	 */
	CURRENTNUMBEROFPLANETS_INT;
}
