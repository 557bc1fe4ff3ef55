/*
 * A single enum constant that serves as a key for a value tied to the target star.
 */
package org.renvivel.paos.apes.modelEnums;

public enum EnumTargetStarRelated {
	DISTANCEPARSEC_DBL
}
