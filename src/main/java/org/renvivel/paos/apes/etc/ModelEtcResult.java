package org.renvivel.paos.apes.etc;

import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;

//--------------------------------------------------------------------------
/**
 * The model for the outputs of the ETC scripts.
 */
public class ModelEtcResult extends MvcModelWithEnumAbstract<EnumEtcResult> {


	public ModelEtcResult(){
		super();
		// Sized to the enum so each result constant owns one slot; it must exist before the zero
		// defaults below are written.
		this.values = new Object[EnumEtcResult.values().length];
		// Every result starts at 0.0, so a getter returns 0.0 for a value that has not been
		// written yet.
		this.setValueRaw(EnumEtcResult.MAXDIFFAVERAGINGTIME_SEC, 0.0);
		this.setValueRaw(EnumEtcResult.DIFFERENTIALPHASEAVERAGINGTIME_SEC, 0.);
		this.setValueRaw(EnumEtcResult.REFERENCESTARDIT_SEC, 0.);
		this.setValueRaw(EnumEtcResult.TARGETDIT_SEC, 0.);
		this.setValueRaw(EnumEtcResult.ERRORONDIFFERENTIALPHASE_MICROARCSEC, 0.);
		this.setValueRaw(EnumEtcResult.ERRORONDIFFERENTIALPHASEATMOSPHERICALNOISE_MICROARCSEC, 0.);
		this.setValueRaw(EnumEtcResult.ERRORONDIFFERENTIALPHASEPHOTONNOISE_MICROARCSEC, 0.);
		this.setValueRaw(EnumEtcResult.NORMALIZEDMEASUREMENTWEIGHTALONGPROJECTEDBASELINE, 0.);
		this.setValueRaw(EnumEtcResult.BASELINEORIENTATION_RAD, 0.);
	}
	
	/** The FDPIR ETC algorithm. The ETC shall compute this.
	 * @return the maximum differential phase averaging time (sec)
	 */
	public double getMaxDiffAveragingTimeSec(){
		return this.getDoubleValue(EnumEtcResult.MAXDIFFAVERAGINGTIME_SEC);
	}
	
    /** The FRINGETRACKER's ETC algorithm. The ETC shall compute this.
	 * @return the time to avarage before doing fringe tracking on the external star (sec)
	 */
	public double getReferenceStarDITSec(){
		return this.getDoubleValue(EnumEtcResult.REFERENCESTARDIT_SEC);
	}
	
	/** The FRINGETRACKER's ETC algorithm. The ETC shall compute this.
	 * @return the time to avarage before doing fringe tracking (sec)
	 */
	public double getTargetDITSec(){
		return this.getDoubleValue(EnumEtcResult.TARGETDIT_SEC);
	}
	
	
	/** The FRINGETRACKER's ETC algorithm. The ETC shall compute this.
	 * @return the error on the differential phase (microarcsec)
	 */
	public double getErrorOnDifferentialPhase_microarcsec(){
		return this.getDoubleValue(EnumEtcResult.ERRORONDIFFERENTIALPHASE_MICROARCSEC);

	}
	
	/** The FRINGETRACKER's ETC algorithm. The ETC shall compute this.
	 * @return the differential phase averaging time (sec)
	 */
	public double getDifferentialPhaseAveragingTime_sec(){
		return this.getDoubleValue(EnumEtcResult.DIFFERENTIALPHASEAVERAGINGTIME_SEC);
	}
	
	
	/** The FRINGETRACKER's ETC algorithm. The ETC shall compute this.
	 * @return the error on the differential phase due to atmospherical noise (microarcsec)
	 */
	public double getErrorOnDifferentialPhaseAtmosphericalNoise_microarcsec(){
		return this.getDoubleValue(EnumEtcResult.ERRORONDIFFERENTIALPHASEATMOSPHERICALNOISE_MICROARCSEC);
	}
	
	/**
	 * @param maxDiffAveragingTimeSec the maxDiffAveragingTimeSec to set
	 */
	public void setMaxDiffAveragingTimeSec(double maxDiffAveragingTimeSec) {
		// Writes with setValueRaw, the same call the constructor uses for the defaults. This is
		// the only setter here; the getters above read only what has been stored.
		this.setValueRaw(EnumEtcResult.MAXDIFFAVERAGINGTIME_SEC, maxDiffAveragingTimeSec);
	}



}
