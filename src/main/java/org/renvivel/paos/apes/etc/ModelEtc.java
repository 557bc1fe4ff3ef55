/*
 * Holds the inputs of the exposure-time calculator as one shared model keyed by EnumEtc, and fills
 * them with defaults when it is built. Callers get it through getInstance, which builds it on the
 * first call. Writes through setValue cap the integration time at maxIntegrationTime before
 * passing the value to the parent model, while the constructor defaults go in through setValueRaw.
 */
package org.renvivel.paos.apes.etc;

import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;

//--------------------------------------------------------------------------
/**
 * The model for the inputs of the ETC scripts.
 */
public class ModelEtc extends MvcModelWithEnumAbstract<EnumEtc> {

	private static ModelEtc instance = null;
	/* upper bound of the integration time (s) */
	private final double maxIntegrationTime = 7200.0;

	/**
	 * Returns the same object on every call after the first.
	 */
	public static ModelEtc getInstance() {
		if (null == ModelEtc.instance) {
			ModelEtc.instance = new ModelEtc();
		}
		return ModelEtc.instance;
	}
	
	private ModelEtc(){
		super();
		// Gives one slot per EnumEtc constant, and is allocated before the defaults below are
		// stored.
		this.values = new Object[EnumEtc.values().length];
		this.setValueRaw(EnumEtc.ATMOSPHERICTRANSMISSION_DBL, 0.80d);
		this.setValueRaw(EnumEtc.DARKCURRENT_DBL, 0.05d);
		this.setValueRaw(EnumEtc.DETECTORREADOUTNOISE_DBL, 25d);
		this.setValueRaw(EnumEtc.DETECTORDYNAMIQUE_DBL, 200000.0d);
		this.setValueRaw(EnumEtc.FSUFRINGESCONTRAST_DBL, 0.8);
		this.setValueRaw(EnumEtc.FSUTEMPERATURE_DBL, 77.0);
		this.setValueRaw(EnumEtc.FSUTRANSMISSION_DBL, 0.46d);
		this.setValueRaw(EnumEtc.INSTRUMENTALFRINGESCONTRAST_DBL, 1.0);
		this.setValueRaw(EnumEtc.LABORATORYTEMPERATURE_DBL, 288.5);
		this.setValueRaw(EnumEtc.NPIXABCD_DBL, 4.0d);
		this.setValueRaw(EnumEtc.MAXIMUMDIT_DBL, 30.0d);
		this.setValueRaw(EnumEtc.MINIMUMDIT_DBL, 0.001d);
		this.setValueRaw(EnumEtc.NREADS_DBL, 2.0d);
		this.setValueRaw(EnumEtc.OVERHEAD_DBL, 2.0d);
		this.setValueRaw(EnumEtc.QUANTUMEFFICIANCY_DBL, 0.63d);
		this.setValueRaw(EnumEtc.SPECTROCHANELNUMBER_DBL, 3.0d);
		this.setValueRaw(EnumEtc.VLTITRANSMISSION_DBL, 0.25d);
		// The int literal is boxed, so this default is held as an Integer, not a Double.
		this.setValueRaw(EnumEtc.NUMBEROFTELESCOPES_DBL, 2);
		this.setValueRaw(EnumEtc.LAMBDAMICRON_DBL, 2.19d);
		this.setValueRaw(EnumEtc.LAMBDAWIDTHMICRON_DBL, 0.4d);
		this.setValueRaw(EnumEtc.FIBERCOUPLING_DBL, 0.73d);
		this.setValueRaw(EnumEtc.INTEGRATIONTIME, 1.0);
		this.setValueRaw(EnumEtc.MAXINTEGRATIONTIME, maxIntegrationTime);
		this.setValueRaw(EnumEtc.COMPUTETIME_BOOL, false);
	}


	@Override
	public void setValue(EnumEtc etc, Object value) {
		System.out.println("ModelEtc: setValue: "+etc);
		if (etc == EnumEtc.INTEGRATIONTIME) {
			// The value must be a Double, or the cast throws. For example, 9000.0 is stored as
			// 7200.0, and 1.0 stays 1.0.
			super.setValue(etc, Math.min((Double) value, maxIntegrationTime));
		}
		else{
			super.setValue(etc, value);
		}
	}

}
