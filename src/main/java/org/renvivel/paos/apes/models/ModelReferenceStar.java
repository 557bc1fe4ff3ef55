/*
 * Holds one reference star's catalogue data (position in hours and degrees, proper motion,
 * parallax, magnitudes, epochs) in an enum-keyed value store, and keeps it in step with a
 * companion ModelReferenceStarRelated that stores the star's separation and position angle from
 * the single target star. Writing a position through setAlphaDeltaDegre recomputes separation and
 * angle and pushes them to the companion found in GroupModelReferenceStar under the same index.
 * Writing parallax pushes a distance the same way. Proper-motion methods use the PAL library to
 * move coordinates between epochs, either rewriting the main position or filling separate
 * corrected fields. Per-date parallactic offsets are kept as arrays looked up through
 * ModelParallacticMotion's date index.
 */
package org.renvivel.paos.apes.models;

import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;
import ch.unige.obs.skops.util.TimeConversion;

import org.renvivel.paos.apes.astrometry.ModelParallacticMotion;
import org.renvivel.paos.apes.modelEnums.EnumReferenceStar;
import org.renvivel.paos.apes.modelEnums.EnumReferenceStarRelated;

import uk.ac.starlink.pal.AngleDR;
import uk.ac.starlink.pal.Pal;

public class ModelReferenceStar extends MvcModelWithEnumAbstract<EnumReferenceStar> {

    /**
     * Same index as this star's entry in GroupModelReferenceStar; it is how the companion related
     * model is found.
     */
    private int myIndexNumber = 0;
    private String objectName = "undefined";
    /**
     * One offset per date slot of ModelParallacticMotion, in radians; null until its setter
     * supplies an array, so the per-mjd getters need it set first.
     */
    private double xiDeltaParallacticCoord_Rad[];
    private double etaDeltaParallacticCoord_Rad[];
    /**
     * Extremes of the offset arrays, kept as given by their setters and not derived here.
     */
    private double xiMinDeltaParallacticCoord_Rad;
    private double xiMaxDeltaParallacticCoord_Rad;
    private double etaMinDeltaParallacticCoord_Rad;
    private double etaMaxDeltaParallacticCoord_Rad;

    public ModelReferenceStar(int index) {
        super();
        this.myIndexNumber = index;
        // The value array must exist before resetModel writes into it.
        this.values = new Object[EnumReferenceStar.values().length];
        resetModel();
    }
    
    /**call by the constructor
     */ 
    public void resetModel(){
    	
        // Defaults go in with setValueRaw, so unlike setAlphaDeltaDegre nothing here recomputes
        // separation or touches the companion model; magnitudes start at 99 and radius and
        // parallax at -1 rather than zero.
        setValueRaw(EnumReferenceStar.ALPHA_HOUR_DBL, 0.0);
        setValueRaw(EnumReferenceStar.DELTA_DEG_DBL, 0.0);
        setValueRaw(EnumReferenceStar.ALPHA_PM_MAS_DBL, 0.0);
        setValueRaw(EnumReferenceStar.DELTA_PM_MAS_DBL, 0.0);
        setValueRaw(EnumReferenceStar.ALPHA_PMERROR_MAS_DBL, 0.0);
        setValueRaw(EnumReferenceStar.DELTA_PMERROR_MAS_DBL, 0.0);
        setValueRaw(EnumReferenceStar.ALPHAPMC_HOUR_DBL, 0.0);
        setValueRaw(EnumReferenceStar.DELTAPMC_DEG_DBL, 0.0);
        setValueRaw(EnumReferenceStar.RADIALVELOCITY_KMS_DBL, 0.0);
        setValueRaw(EnumReferenceStar.EPOCHPMC_DBL, 2000.0);
        setValueRaw(EnumReferenceStar.MAGV_DBL, 99.0);
        setValueRaw(EnumReferenceStar.MAGK_DBL, 99.0);
        setValueRaw(EnumReferenceStar.MAGH_DBL, 99.0);
        setValueRaw(EnumReferenceStar.SPECTRALTYPE_STR, "Undefined");
        setValueRaw(EnumReferenceStar.STELLARRADIUS_DBL, -1.0);
        setValueRaw(EnumReferenceStar.EPOCH_DBL, 2000.0);
        setValueRaw(EnumReferenceStar.EPOCHSYSTEM_STR, "J");
        setValueRaw(EnumReferenceStar.EQUINOX_DBL, 2000.0);
        setValueRaw(EnumReferenceStar.EQUINOXSYSTEM_STR, "J");
        setValueRaw(EnumReferenceStar.COORDINATESSYSTEM_STRING, "Undefined");
        setValueRaw(EnumReferenceStar.PARALLAX_MAS_DBL, -1.0);
        setValueRaw(EnumReferenceStar.PARALLAXERROR_MAS_DBL, 0.0);
        setValueRaw(EnumReferenceStar.RADIALVELOCITYERROR_KMS_DBL,-1.0);
    	}

    /**
     * Moves the stored position to J2000 in up to two PAL steps, then writes it back through
     * setAlphaDeltaDegre so separation and position angle are recomputed.
     */
    public void correctProperMotion() {

        double parallax_mas = this.getParallax_mas();
        double parallaxArcsec = parallax_mas / 1000.0;
        double equinoxEpoch = 2000.0000;

        Pal pal = new Pal();

        AngleDR groundRaDec0 = new AngleDR(Math.toRadians(this.getAlphaDegre()), Math.toRadians(this.getDeltaDegre()));
        // proper motion: mas/year -> arcsec -> degree -> radian
        double pmrvar[] = {
            Math.toRadians((this.getAlphaPMMasPerYear() / 1000.0) / 3600.0),
            Math.toRadians((this.getDeltaPMMasPerYear() / 1000.0) / 3600.0)
        };
        // Radial velocity is taken as zero, so only proper motion and parallax enter the
        // propagation.
        double rv = 0.0;
        double epa = 0.0;
        double epb = 0.0;
        AngleDR groundRaDec = groundRaDec0;

        // Exact double comparison; the first step carries the position from its epoch to the
        // equinox date and records that date as the new epoch.
        if (this.getEpoch() != this.getEquinox()) {
            epa = this.getEpoch();
            epb = this.getEquinox();
            groundRaDec = pal.Pm(groundRaDec0, pmrvar, parallaxArcsec, rv, epa, epb);
            this.setEpoch(epb);
        }

        // The second step carries on from the equinox to 2000 and sets epoch and equinox both to
        // 2000; for example epoch 1991.25 with equinox 1950 runs 1991.25 to 1950, then 1950 to
        // 2000, while 2000 with 2000 skips both.
        if (this.getEquinox() != equinoxEpoch) {
            epa = this.getEquinox();
            epb = equinoxEpoch;
            groundRaDec = pal.Pm(groundRaDec, pmrvar, parallaxArcsec, rv, epa, epb);
            this.setEpoch(epb);
            this.setEquinox(equinoxEpoch);

        }

        this.setAlphaDeltaDegre(Math.toDegrees(groundRaDec.getAlpha()), Math.toDegrees(groundRaDec.getDelta()));

    }

    /**
     * Propagates the stored position, taken as J2000, to newEpoch, which goes through Pal.Epj and
     * so is read as a Modified Julian Date; results land in the PMC fields and the main position
     * is left as it is.
     */
    public void computeCoordinatesProperMotionCorrected(double newEpoch) {
        Pal pal = new Pal();
        double epb = 0.0;
        double epa = 0.0;
        double epbProperMotionCorrected = 0.0;
        double parallaxArcsec = 0.0;
        double applicatedRadialVelocity = 0.0;
        epbProperMotionCorrected = pal.Epj(newEpoch);
        epb = epbProperMotionCorrected;
        epa = 2000.000;
        AngleDR refStarAngleDr = new AngleDR(this.getAlphaRadian(), this.getDeltaRadian());
        double pmrvarRefStar[] = new double[2];
        pmrvarRefStar[0] = this.getAlphaPMRadianPerYear();
        pmrvarRefStar[1] = this.getDeltaPMRadianPerYear();
        parallaxArcsec = this.getParallax_mas() / 1000.0;
        refStarAngleDr = pal.Pm(refStarAngleDr, pmrvarRefStar, parallaxArcsec, applicatedRadialVelocity, epa, epb);
        // Radians to degrees and then divided by 15 gives hours; the order does not matter because
        // both steps are linear.
        this.setValueRaw(EnumReferenceStar.ALPHAPMC_HOUR_DBL, Math.toDegrees(refStarAngleDr.getAlpha() / 15.0));
        this.setValueRaw(EnumReferenceStar.DELTAPMC_DEG_DBL, Math.toDegrees(refStarAngleDr.getDelta()));
        // Stores the Julian epoch year from Epj, not the MJD that was passed in.
        this.setValueRaw(EnumReferenceStar.EPOCHPMC_DBL, epbProperMotionCorrected);
    }

    /**
     * Offsets from the target in arcsec, with the RA offset taken the short way round (within
     * +/-180 deg) and scaled by cos(target declination). Example: target at dec 60 deg and an RA
     * difference of 0.001 h gives 54 arcsec, times 0.5, so 27 arcsec.
     */
    private void computeRhoPa(double newRaHour, double newDecDegre) {
        double dalphas = 0.0;
        double ddelta = 0.0;
        double rho = 0.0;
        double pa = 0.0;
        ModelTargetStar modelTarget = ModelTargetStar.getInstance();
        // IEEEremainder wraps the RA difference into -180..180 degrees, so a star at 359.9 deg
        // against a target at 0.1 deg gives -0.2 deg rather than 359.8.
        dalphas = Math.IEEEremainder(newRaHour * 15.0 - modelTarget.getAlphaDegre(), 360.0) * 3600.0;
        ddelta = (newDecDegre - modelTarget.getDeltaDegre()) * 3600.0;
        dalphas = dalphas * Math.cos(Math.toRadians(modelTarget.getDeltaDegre()));
        rho = Math.sqrt(dalphas * dalphas + ddelta * ddelta);
        // atan2 of the east offset over the north offset measures the angle from north toward
        // increasing RA.
        pa = Math.toDegrees(Math.atan2(dalphas, ddelta));

        System.out.println("**computeRhoPa");
        System.out.println("** MODEL REF STAR   dalphas[arcsec] : " + dalphas + "  ddelta[arcsec] : " + ddelta);
        System.out.println("** MODEL REF STAR   rho    [arcsec] : " + rho + "  pa[deg] : " + pa);
        // A negative angle is moved into 0..360, so -90 becomes 270.
        if (pa < 0) {
            pa += 360.0;
        }
        ModelReferenceStarRelated modelReferenceStarRelated = GroupModelReferenceStar.getInstance().getModelReferenceStarRelated(this.myIndexNumber);
        // Separation is written raw, so the companion's setValue override does not fire; the angle
        // goes through setValue, which in ModelReferenceStarRelated recomputes this star's
        // position when the value changes.
        modelReferenceStarRelated.setValueRaw(EnumReferenceStarRelated.SEPARATION_ASEC_DBL, rho);
        modelReferenceStarRelated.setValue(EnumReferenceStarRelated.POSITIONANGLE_DEG_DBL, pa);
    }

    public String getFormattedAlpha() {
        // Hours times 3600 gives seconds of time for the HMS formatter; the declination getters
        // multiply degrees by 3600 to get arcseconds.
        return TimeConversion.convertSecToFormattedHMS(this.getDoubleValue(EnumReferenceStar.ALPHA_HOUR_DBL) * 3600.0);
    }

    public String getFormattedDelta() {
        return TimeConversion.convertSecToFormattedSimpleDMS(this.getDoubleValue(EnumReferenceStar.DELTA_DEG_DBL) * 3600.0);
    }

    public String getFormattedAlphaMilli() {
        return TimeConversion.convertSecToFormattedHMSMilli(this.getDoubleValue(EnumReferenceStar.ALPHA_HOUR_DBL) * 3600.0);
    }

    public String getFormattedDeltaMilli() {
        return TimeConversion.convertSecToFormattedSimpleDMSMilli(this.getDoubleValue(EnumReferenceStar.DELTA_DEG_DBL) * 3600.0);
    }

    public String getFormattedAlphaPMCMilli() {
        return TimeConversion.convertSecToFormattedHMSMilli(this.getDoubleValue(EnumReferenceStar.ALPHAPMC_HOUR_DBL) * 3600.0);
    }

    public String getFormattedDeltaPMCMilli() {
        return TimeConversion.convertSecToFormattedSimpleDMSMilli(this.getDoubleValue(EnumReferenceStar.DELTAPMC_DEG_DBL) * 3600.0);
    }

    /**
     * Stored RA is in hours; 15 degrees per hour.
     */
    public double getAlphaDegre() {
        return this.getDoubleValue(EnumReferenceStar.ALPHA_HOUR_DBL) * 15.0;
    }

    public double getDeltaDegre() {
        return this.getDoubleValue(EnumReferenceStar.DELTA_DEG_DBL);
    }

    public double getAlphaPMCDegre() {
        return this.getDoubleValue(EnumReferenceStar.ALPHAPMC_HOUR_DBL) * 15.0;
    }

    public double getDeltaPMCDegre() {
        return this.getDoubleValue(EnumReferenceStar.DELTAPMC_DEG_DBL);
    }

    public double getAlphaRadian() {
        return Math.toRadians(this.getDoubleValue(EnumReferenceStar.ALPHA_HOUR_DBL) * 15.0);
    }

    public double getDeltaRadian() {
        return Math.toRadians(this.getDoubleValue(EnumReferenceStar.DELTA_DEG_DBL));
    }

    public String getFormattedPosition() {
        int ra = 0;
        int dec = 0;
        // Rounds to whole seconds before formatting, so 1.50014 h gives 5400.504 s and then 5401.
        ra = (int) Math.round(this.getDoubleValue(EnumReferenceStar.ALPHA_HOUR_DBL) * 3600.0);
        dec = (int) Math.round(this.getDoubleValue(EnumReferenceStar.DELTA_DEG_DBL) * 3600.0);
        return "<" + TimeConversion.convertSecToFormattedSimpleHMS(ra) + ";" + TimeConversion.convertSecToFormattedSimpleDMS(dec) + ">";
    }

    public String getObjectName(){
        return this.objectName;
    }
    
    public String getCoordinatesSystem(){
        return this.getStringValue(EnumReferenceStar.COORDINATESSYSTEM_STRING);
    }

    public double getStellarRadius_RSol() {
        return this.getDoubleValue(EnumReferenceStar.STELLARRADIUS_DBL);
    }

    public double getMagK() {
        return this.getDoubleValue(EnumReferenceStar.MAGK_DBL);
    }

    public double getMagV() {
        return this.getDoubleValue(EnumReferenceStar.MAGV_DBL);
    }

    public double getMagH() {
        return this.getDoubleValue(EnumReferenceStar.MAGH_DBL);
    }

    public double getAlphaPMMasPerYear() {
        return this.getDoubleValue(EnumReferenceStar.ALPHA_PM_MAS_DBL);
    }

    public double getDeltaPMMasPerYear() {
        return this.getDoubleValue(EnumReferenceStar.DELTA_PM_MAS_DBL);
    }

    public double getAlphaPMRadianPerYear() {
        // Divides by 1000 to get arcsec and by 3600 to get degrees, then converts to radians; 1000
        // mas/yr is about 4.848e-6 rad/yr.
        return Math.toRadians((this.getDoubleValue(EnumReferenceStar.ALPHA_PM_MAS_DBL) / 1000.0) / 3600.0);
    }

    public double getDeltaPMRadianPerYear() {
        return Math.toRadians((this.getDoubleValue(EnumReferenceStar.DELTA_PM_MAS_DBL) / 1000.0) / 3600.0);
    }

    public double getEpoch() {
        return this.getDoubleValue(EnumReferenceStar.EPOCH_DBL);
    }
    
    public double getEpochPMC() {
        return this.getDoubleValue(EnumReferenceStar.EPOCHPMC_DBL);
    }
    
    public void setEpochPMC(double epochPMC){
        this.setValue(EnumReferenceStar.EPOCHPMC_DBL, epochPMC);
    }

    public String getEpochSystem() {
        return this.getStringValue(EnumReferenceStar.EPOCHSYSTEM_STR);
    }

    public double getEquinox() {
        return this.getDoubleValue(EnumReferenceStar.EQUINOX_DBL);
    }

    public String getEquinoxSystem() {
        return this.getStringValue(EnumReferenceStar.EQUINOXSYSTEM_STR);
    }

    public double getParallax_mas() {
        return this.getDoubleValue(EnumReferenceStar.PARALLAX_MAS_DBL);
    }

    public double getXiDeltaParallacticCoordRadian(double mjd) {
        // The date index comes from ModelParallacticMotion; the array must already be set and long
        // enough for that index.
        return this.xiDeltaParallacticCoord_Rad[ModelParallacticMotion.getInstance().getIndexFromMjd(mjd)];
    }

    public double getEtaDeltaParallacticCoordRadian(double mjd) {
        return this.etaDeltaParallacticCoord_Rad[ModelParallacticMotion.getInstance().getIndexFromMjd(mjd)];
    }

    public double getRhoParallacticCoordRadian(double mjd) {
        // Total parallactic offset as the length of the xi and eta pair.
        return Math.sqrt(Math.pow(this.getXiDeltaParallacticCoordRadian(mjd), 2.0) + Math.pow(this.getEtaDeltaParallacticCoordRadian(mjd), 2.0));
    }
    
    public int getMyIndexNumber(){
        return this.myIndexNumber;
    }

    public void setAlphaDeltaDegre(double newRADegre, double newDEGDegre) {
        double alphaDegre = 0.0;
        double deltaDegre = 0.0;
        double alphaHour = 0.0;
        deltaDegre = newDEGDegre;
        // Folds declination back over a pole: 95 becomes 85 and -100 becomes -80.
        if (deltaDegre > 90.0) {
            deltaDegre = 180.0 - deltaDegre;
        }
        if (deltaDegre < -90.0) {
            deltaDegre = -180.0 - deltaDegre;
        }
        alphaDegre = newRADegre;
        // Java's % keeps the sign, so 370 deg gives 10 deg, or 0.667 h, while -15 deg stays -15,
        // or -1 h.
        alphaHour = (alphaDegre % 360.0) / 15.0;
        deltaDegre = deltaDegre % 360.0;
        // RA is stored raw and declination through setValue; computeRhoPa then works from the
        // arguments, not from the stored values.
        this.setValueRaw(EnumReferenceStar.ALPHA_HOUR_DBL, alphaHour);
        this.setValue(EnumReferenceStar.DELTA_DEG_DBL, deltaDegre);
        this.computeRhoPa(alphaHour, deltaDegre);
    }

    
    public void setObjectName (String newObjectName){
        this.objectName = newObjectName;
    }

    public void setCoordinatesSystem(String newCoordinatesSystem){
        this.setValue(EnumReferenceStar.COORDINATESSYSTEM_STRING, newCoordinatesSystem);
    }
    
    public void setEpoch(double newEpoch){
        this.setValue(EnumReferenceStar.EPOCH_DBL, newEpoch);
    }
    
    public void setEpochSystem(String newEpochSystem){
        this.setValue(EnumReferenceStar.EPOCHSYSTEM_STR, newEpochSystem);
    }
    
    public void setEquinox(double newEquinox){
        this.setValue(EnumReferenceStar.EQUINOX_DBL, newEquinox);
    }
    
    public void setEquinoxSystem(String newEquinoxSystem){
        this.setValue(EnumReferenceStar.EQUINOXSYSTEM_STR, newEquinoxSystem);
    }
    
    public void setAlphaProperMotionMilliArcsecPerYear(double newAlphaPMMasPerYear){
        this.setValue(EnumReferenceStar.ALPHA_PM_MAS_DBL, newAlphaPMMasPerYear);
    }
    
    public void setDeltaProperMotionMilliArcsecPerYear(double newDeltaPMMasPerYear){
        this.setValue(EnumReferenceStar.DELTA_PM_MAS_DBL, newDeltaPMMasPerYear);
    }
    
    public void setStellarRadius_RSol(double newStellarRadius_RSol){
        this.setValue(EnumReferenceStar.STELLARRADIUS_DBL, newStellarRadius_RSol);
    }
    
    public void setMagK(double newMagK){
        this.setValue(EnumReferenceStar.MAGK_DBL, newMagK);
    }
    
    public void setMagV(double newMagV){
        this.setValue(EnumReferenceStar.MAGV_DBL, newMagV);
    }
    
    public void setMagH(double newMagH){
        this.setValue(EnumReferenceStar.MAGH_DBL, newMagH);
    }
    
    public void setParallax_Mas(double newParallax_Mas){
        this.setValue(EnumReferenceStar.PARALLAX_MAS_DBL, newParallax_Mas);
        ModelReferenceStarRelated modelReferenceStarRelated = GroupModelReferenceStar.getInstance().getModelReferenceStarRelated(this.myIndexNumber);
        // Distance in parsecs is 1000 over the parallax in mas, so 20 mas gives 50 pc; the
        // companion's setValue then writes a parallax back here from that distance.
        modelReferenceStarRelated.setValue(EnumReferenceStarRelated.DISTANCEPARSEC_DBL, 1000.0/newParallax_Mas);
    }
    
    public void setXiDeltaParallacticCoord_Rad (double[] newXiDeltaParallacticCoord_Rad){
        // Keeps the caller's array itself, so later changes to it by the caller show through the
        // getters.
        this.xiDeltaParallacticCoord_Rad = newXiDeltaParallacticCoord_Rad;
    }
    
    public void setEtaDeltaParallacticCoord_Rad (double[] newEtaDeltaParallacticCoord_Rad){
        this.etaDeltaParallacticCoord_Rad = newEtaDeltaParallacticCoord_Rad;
    }
    
    public void setXiMaxDeltaParallacticCoord_Rad(double newXiMaxDeltaParallacticCoord_Rad){
        this.xiMaxDeltaParallacticCoord_Rad = newXiMaxDeltaParallacticCoord_Rad;
    }
    
    public void setXiMinDeltaParallacticCoord_Rad(double newXiMinDeltaParallacticCoord_Rad){
        this.xiMinDeltaParallacticCoord_Rad = newXiMinDeltaParallacticCoord_Rad;
    }
    
    public void setEtaMinDeltaParallacticCoord_Rad(double newEtaMinDeltaParallacticCoord_Rad){
        this.etaMinDeltaParallacticCoord_Rad = newEtaMinDeltaParallacticCoord_Rad;
    }
    
    public void setEtaMaxDeltaParallacticCoord_Rad(double newEtaMaxDeltaParallacticCoord_Rad){
        this.etaMaxDeltaParallacticCoord_Rad = newEtaMaxDeltaParallacticCoord_Rad;
    }
    
        public double[] getXiDeltaParallacticCoord_Rad(){
        return this.xiDeltaParallacticCoord_Rad;
    }
    
    public double[] getEtaDeltaParallacticCoord_Rad(){
        return this.etaDeltaParallacticCoord_Rad;
    }
    
    public double getXiMinDeltaParallacticCoord_Rad(){
        return this.xiMinDeltaParallacticCoord_Rad;
    }
    
    public double getXiMaxDeltaParallacticCoord_Rad(){
        return this.xiMaxDeltaParallacticCoord_Rad;    
    }
    
    public double getEtaMinDeltaParallacticCoord_Rad(){
        return this.etaMinDeltaParallacticCoord_Rad;
    }
    
    public double getEtaMaxDeltaParallacticCoord_Rad(){
        return this.etaMaxDeltaParallacticCoord_Rad;  
    }
    
                 
}
