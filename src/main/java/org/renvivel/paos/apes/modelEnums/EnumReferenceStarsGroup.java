package org.renvivel.paos.apes.modelEnums;

/**
 * This enum is used to define all
 * settings necessary for a reference stars list group.
 */
public enum EnumReferenceStarsGroup {
	/**
	 * Group keys: the number of reference stars and a reference star index.
	 */
	CURRENTNUMBEROFREFERENCESTARS_INT,REFERENCESTARINDEX;
}
