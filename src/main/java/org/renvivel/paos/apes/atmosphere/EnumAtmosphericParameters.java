/*
 * Keys for the three atmospheric parameters, each held as a double.
 */
package org.renvivel.paos.apes.atmosphere;

public enum EnumAtmosphericParameters {
	SEEING_DBL, 
	COHERENCETIME_DBL, 
	
	ISOPLANETICANGLE_DBL;
}
