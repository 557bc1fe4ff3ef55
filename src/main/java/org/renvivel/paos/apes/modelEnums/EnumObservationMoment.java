/*
 * Enum constants that serve as keys for observation-moment settings and values.
 */
package org.renvivel.paos.apes.modelEnums;

public enum EnumObservationMoment {
	LOCALSIDERALTIME_SEC, XMOUSEPOSITION, YMOUSEPOSITION, CANVASWIDTH, CANVASHEIGTH, DAYFRACTION_DBL, ONNIGHT_BOOL;
}
