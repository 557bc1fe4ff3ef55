/*
 * Enum constants that serve as keys for values tied to one reference star.
 */
package org.renvivel.paos.apes.modelEnums;

public enum EnumReferenceStarRelated {
	POSITIONANGLE_DEG_DBL,SEPARATION_ASEC_DBL,DISTANCEPARSEC_DBL
}
