/*
 * Enum constants that serve as keys for the orbital parameters of one planet.
 */
package org.renvivel.paos.apes.modelEnums;

public enum EnumOrbitalParams {
	ECCENTRICITY_PERCENT_DBL,INCLINATION_DEG_DBL,OMEGA_LC_DEG_DBL,OMEGA_UC_DEG_DBL,SEMIMAJORAXIS_MAU_DBL,PERIOD_DAY_DBL,TO_MJD_DBL;

}
