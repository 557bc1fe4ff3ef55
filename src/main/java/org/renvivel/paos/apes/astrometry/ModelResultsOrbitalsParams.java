/*
 * Holds four result values A, B, F and G, keyed by EnumResultsOrbitalsParams. Each starts at 0.0
 * and is read through a typed getter.
 */
package org.renvivel.paos.apes.astrometry;

import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;

/**
 * Model to contain the resulting orbital parameters
 * 
 *
 */

public class ModelResultsOrbitalsParams extends
		MvcModelWithEnumAbstract<EnumResultsOrbitalsParams> {

	/**
	 * Constructor
	 */
	public ModelResultsOrbitalsParams() {

		// The value array gets one slot per enum constant, so every key has a place before the
		// four defaults are stored.
		values = new Object[EnumResultsOrbitalsParams.values().length];

		setValueRaw(EnumResultsOrbitalsParams.A_MAS_DBL, 0.0);
		setValueRaw(EnumResultsOrbitalsParams.B_MAS_DBL, 0.0);
		setValueRaw(EnumResultsOrbitalsParams.F_MAS_DBL, 0.0);
		setValueRaw(EnumResultsOrbitalsParams.G_MAS_DBL, 0.0);

	} // End public ModelResultsOrbitalsParams()

	/**
	 * Each getter reads its key through getDoubleValue, and the constructor defaults make it 0.0
	 * until it is set.
	 */
	public double getA_MAS_DBL() {
		return getDoubleValue(EnumResultsOrbitalsParams.A_MAS_DBL);
	}

	public double getB_MAS_DBL() {
		return getDoubleValue(EnumResultsOrbitalsParams.B_MAS_DBL);

	}

	public double getF_MAS_DBL() {
		return getDoubleValue(EnumResultsOrbitalsParams.F_MAS_DBL);

	}

	public double getG_MAS_DBL() {
		return getDoubleValue(EnumResultsOrbitalsParams.G_MAS_DBL);
	}

}
