/*
 * Estimates, for each reference star paired with the one target star, either how long the
 * differential phase must be averaged to reach the target's requested error or what error a given
 * total integration time yields, and stores the results per reference star.
 * runPrimaExposureTimeCalculator is the entry point: it derives the hour angle and projected
 * baseline from the sidereal time, reads the atmospheric conditions, then calls one of the two
 * compute methods for each star. Both compute methods start with ETCcommonPath, which refreshes
 * instrument settings from ModelEtc and fills per-frame photon counts, signal-to-noise and
 * per-frame phase errors into instance fields. The compute methods and the result writer share
 * these fields, so call order matters and the fields describe the star processed last. A single
 * lazily created instance holds all of this state.
 */
package org.renvivel.paos.apes.etc;

import cern.jet.math.Bessel;

import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.models.ModelObservatoryPosition;

import org.renvivel.paos.apes.atmosphere.EnumAtmosphericParameters;
import org.renvivel.paos.apes.atmosphere.ModelAtmosphericParameters;
import org.renvivel.paos.apes.baseline.GroupProjectedBaseLineAndDelay;
import org.renvivel.paos.apes.baseline.ModelProjectedBaseLineAndDelay;
import org.renvivel.paos.apes.modelEnums.EnumObservationMoment;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelGlobals;
import org.renvivel.paos.apes.models.ModelObservationMoment;
import org.renvivel.paos.apes.models.ModelReferenceStar;
import org.renvivel.paos.apes.models.ModelTargetStar;

/**
 * Singleton: obtain it through getInstance, since the constructor is private and all intermediate
 * and result values live in instance fields.
 */
public class PrimaETC {

    /**
     * Size of the index array built in runPrimaExposureTimeCalculator, read once at construction;
     * the current number of reference stars must not exceed it.
     */
    private final int maxReferenceStars;

    // Instruments
    private double fiberCoupling, overheads, NreadsPerCoherenceTime;
    private double VltiTransmission, detectorDynamic_e, detectorReadOutNoise_e;
    private double atmosphereTransmission, lambda_micron, lambdaWidth_micron;
    private double laboratoryTemperature_K, FSUTransmission, detectorQuantumEfficiency;
    private double numberOfTelescopes, NPixABCD, FSUNumberOfspectralChannels;
    private double targetDITMax_sec;
    private double targetStrehlRatio, refStrehlRatio;
    /**
     * Per-second and per-frame counts are per detector pixel; each per-frame value is the
     * per-second value multiplied by that star's DIT.
     */
    private double refStar_NStellarPerSecPerPix, target_NStellarPerSecPerPix;
    private double targetDIT_sec, refStarDIT_sec;
    private double refStarDITMax_sec;
    private double refStar_NStellarPerPixPerFrame, target_NStellarPerPixPerFrame;

    private double NThermalPerSecPerPix;
    private double refStar_NThermalPerPixPerFrame, target_NThermalPerPixPerFrame;
    private double targetSigma_stellarPerPix, targetSigma_thermalPerPix;
    private double refStarSigma_stellarPerPix, refStarSigma_thermalPerPix;
    private double targetDetectorReadOutNoise_e, refStarDetectorReadOutNoise_e;
    private double targetSNRPerPixPerFrame, refStarSNRPerPixPerFrame;
    private double targetSNRPerFrame, refStarSNRPerFrame;
    /**
     * PerFramePN values are single-frame photon-noise phase errors; the PN values without PerFrame
     * are those errors divided by the square root of the star's NDIT.
     */
    private double refStarSigmaPhi_microarcsecPerFramePN, targetSigmaPhi_microarcsecPerFramePN;
    private double refStarSigmaPhi_microarcsecPN, targetSigmaPhi_microarcsecPN;

    private double refStarNDIT, TargetNDIT;
    /**
     * Averaging times in seconds; differentialPhaseAveragingTime_sec is either the larger of the
     * atmospheric and photon times or, in error mode, the target's total integration time.
     */
    private double differentialPhaseAtmosphericAveragingTime_sec;
    private double differentialPhasePhotonsAveragingTime_sec;
    private double differentialPhaseAveragingTime_sec;
    private double errorOnDifferentialPhasePhotonNoise_microarcsec;
    private double errorOnDifferentialPhaseAtmosphericalNoise_microarcsec;
    private double errorOnDifferentialPhase_microarcsec;

    private double targetMagK;
    private double refStarMagK;
    private double separation_arcsec;

    private String ETCWarningMessage = "";
    private boolean targetSNRPerPixPerFrameMin2FindFringesWarning;
    private boolean refStarNRPerPixPerFrameMin2FindFringesWarning;

    private double visibilityTarget, visibilityRefStar;
    private ModelEtc modelEtc;
    private static PrimaETC instance;
    /**
     * Creates the instance on the first call; every later call returns the same object, so all
     * callers see the same result fields.
     */
    public static PrimaETC getInstance(){
      if (null==instance) {
          instance=new PrimaETC();
      }
      return instance;
    }
    /**
     * ModelGlobals and ModelEtc must be ready before the first getInstance call, because the
     * constructor reads the reference star limit and, via updateParams, the ModelEtc settings.
     */
    private PrimaETC(){
        maxReferenceStars = ModelGlobals.getInstance().getMaxNumberOfReferencesStars();
        modelEtc=ModelEtc.getInstance();
        initAstrophysicalConstants();
        initVltiConstants();
        updateParams();
        ThermalPhotoEventsCalculator.computeNThermalPerSecPerPix(lambda_micron, lambdaWidth_micron, laboratoryTemperature_K,
				FSUTransmission, detectorQuantumEfficiency, numberOfTelescopes,
				NPixABCD, FSUNumberOfspectralChannels);

    }
    private void initVltiConstants() {
    }

    private void initAstrophysicalConstants() {
    }

    //@todo get essentiel constant from the model parameter
    private void updateParams() {
        overheads = modelEtc.getDoubleValue(EnumEtc.OVERHEAD_DBL);
        NreadsPerCoherenceTime = modelEtc.getDoubleValue(EnumEtc.NREADS_DBL);
        detectorDynamic_e = modelEtc.getDoubleValue(EnumEtc.DETECTORDYNAMIQUE_DBL);
        detectorReadOutNoise_e = modelEtc.getDoubleValue(EnumEtc.DETECTORREADOUTNOISE_DBL);
        refStarDITMax_sec = modelEtc.getDoubleValue(EnumEtc.MAXIMUMDIT_DBL);
        lambda_micron = modelEtc.getDoubleValue(EnumEtc.LAMBDAMICRON_DBL);
        lambdaWidth_micron = modelEtc.getDoubleValue(EnumEtc.LAMBDAWIDTHMICRON_DBL);
        laboratoryTemperature_K = modelEtc.getDoubleValue(EnumEtc.LABORATORYTEMPERATURE_DBL);
        FSUTransmission = modelEtc.getDoubleValue(EnumEtc.FSUTRANSMISSION_DBL);
        detectorQuantumEfficiency = modelEtc.getDoubleValue(EnumEtc.QUANTUMEFFICIANCY_DBL);
        numberOfTelescopes = modelEtc.getDoubleValue(EnumEtc.NUMBEROFTELESCOPES_DBL);
        NPixABCD = modelEtc.getDoubleValue(EnumEtc.NPIXABCD_DBL);
        FSUNumberOfspectralChannels = modelEtc.getDoubleValue(EnumEtc.SPECTROCHANELNUMBER_DBL);

        VltiTransmission = modelEtc.getDoubleValue(EnumEtc.VLTITRANSMISSION_DBL);
        FSUNumberOfspectralChannels =modelEtc.getDoubleValue(EnumEtc.SPECTROCHANELNUMBER_DBL);
        atmosphereTransmission = modelEtc.getDoubleValue(EnumEtc.ATMOSPHERICTRANSMISSION_DBL);
        fiberCoupling = modelEtc.getDoubleValue(EnumEtc.FIBERCOUPLING_DBL);


    }

    /**
     * For each reference star, fills its ModelEtcResult with the errors, averaging time, DITs,
     * weight and baseline orientation; returns at once when there are no reference stars, which
     * also keeps indice[numberOfReferenceStar-1] from indexing -1.
     */
    public void runPrimaExposureTimeCalculator(){
        // if no reference star, don't do anything...
        if (GroupModelReferenceStar.getInstance().getCurrentNumberOfReferenceStars()==0)
            return;
        ModelTargetStar targetStar = ModelTargetStar.getInstance();
        ModelObservationDate modelObservationDate=ModelObservationDate.getInstance();
        ModelObservationMoment moment=ModelObservationMoment.getInstance();
        ModelProjectedBaseLineAndDelay pblTarget=GroupProjectedBaseLineAndDelay.getInstance().getPblTargetStar();
        ModelAtmosphericParameters modelAtmosphericParameters=ModelAtmosphericParameters.getInstance();
        ModelObservatoryPosition modelObservatoryPosition=ModelObservatoryPosition.getInstance();
        System.out.println("PrimaETC:runPrimaExposureTimeCalculator()");
        double eIddp = 0.0, eIdda = 0.0;
        int lstSec = moment.getIntValue(EnumObservationMoment.LOCALSIDERALTIME_SEC);
        double  mjDate=modelObservationDate.getModifiedJulianDate();
        // Hour angle is local sidereal time turned into an angle minus right ascension: lstSec
        // 21600 gives 360*0.25 = 90 degrees, about 1.571 rad, minus alpha.
        double HA = Math.toRadians(360 * (lstSec / 86400.0)) - targetStar.getAlphaRadian();
        pblTarget.computeUVBTheta(targetStar.getAlphaRadian(),targetStar.getDeltaRadian(),modelObservatoryPosition.getLatitudeRadian(), HA);
        double u = pblTarget.getU();
        double v = pblTarget.getV();
        // The angle is converted to radians, matching the _RAD result key it is
        // stored under.
        double baseLineOrientation_rad = Math.toRadians(pblTarget. getBaselineOrientation_deg());
        // Baseline length is the modulus of the projected (u, v) vector, e.g. u = 30 and v = 40
        // give 50; it feeds the visibility, photon and atmospheric error formulas.
        double baseline = Math.sqrt(v * v + u * u);
        int numberOfReferenceStar=GroupModelReferenceStar.getInstance().getCurrentNumberOfReferenceStars();
        double CoherenceTime_ms = modelAtmosphericParameters.getDoubleValue(EnumAtmosphericParameters.COHERENCETIME_DBL);
        double seeing_arcsec = modelAtmosphericParameters.getDoubleValue(EnumAtmosphericParameters.SEEING_DBL);
        double isoplanaticAngle_arcsec = modelAtmosphericParameters.getDoubleValue(EnumAtmosphericParameters.ISOPLANETICANGLE_DBL);
        int refStarIndex= GroupModelReferenceStar.getInstance().getReferenceStarIndex();
        // calcul de refStar index
        int[] indice=new int[maxReferenceStars];
        int j=0;
        // Collects every index except the selected one in order, then puts the selected index
        // last: with 3 stars and refStarIndex 1, indice becomes {0, 2, 1}. The selected star is
        // thus processed last and the shared fields and getters end up holding its values.
        for (int i = 0; i < numberOfReferenceStar; i++) {
            if (i!=refStarIndex)
               indice[j++]=i;
        }
          // When refStarIndex lies in 0..numberOfReferenceStar-1 the loop fills exactly
          // numberOfReferenceStar-1 slots, so this slot is the first one after them.
          indice[numberOfReferenceStar-1]=refStarIndex;
          // calcul de differentialPhaseAveragingTime_sec en boucle pour chacune des reference stars
        // if exposure time est modifie
        // recalculer tous les autres temps differentialPhaseAveragingTime_sec
        // on stock cela dans ModelEtcResult
        for (int i = 0; i < numberOfReferenceStar; i++) {
        // Value-change firing on each result object is switched off before the eight writes and
        // switched back on at the end, followed by one fireValueChanged(null, null) call.
        int index=indice[i];
        // recupere le modeletcreult qui correspond a la etoile de reference i
            ModelEtcResult modelEtcResult =GroupModelEtcResult.getInstance(). getModelEtcResult(index);
        // desactiver le fireValueChanged
        modelEtcResult.setFireValueEnabled(false);
            // calculer differentialAveragingtime_sec
        if (ModelEtc.getInstance().getBooleanValue(EnumEtc.COMPUTETIME_BOOL)) {
            // calcul du temps d'integration
            computeDifferentialPhaseAveragingTime_sec(
                    GroupModelReferenceStar.getInstance().getModelReferenceStar(index),
                    CoherenceTime_ms, seeing_arcsec,
                    isoplanaticAngle_arcsec, baseline, "AT", mjDate);
            // In time mode the error is an input: this re-reads the target's requested error, the
            // same value ETCcommonPath used to derive the averaging time.
            errorOnDifferentialPhase_microarcsec = targetStar.getErrorOnDifferentialPhase();
        } else {
            // calcul de l'erreur
            computeErrorOnDifferentialPhase_microarcsec(
                    targetStar,
                    GroupModelReferenceStar.getInstance().getModelReferenceStar(index),
                    CoherenceTime_ms, seeing_arcsec,
                    isoplanaticAngle_arcsec, baseline, "AT", mjDate);
            // set differentialPhaseAveragingTime_sec
            differentialPhaseAveragingTime_sec = targetStar.getTotalIntegrationTime_sec();
        }
        // ici calcul commun
            eIddp = errorOnDifferentialPhasePhotonNoise_microarcsec;
            eIdda = errorOnDifferentialPhaseAtmosphericalNoise_microarcsec;
            // Weight inversely proportional to the total error: an error of 20 microarcsec gives
            // 10 / 20 = 0.5, and 5 microarcsec gives 2.
            double normalizedMeasurementWeight = 10 / errorOnDifferentialPhase_microarcsec;
            modelEtcResult.setValue(EnumEtcResult.ERRORONDIFFERENTIALPHASEPHOTONNOISE_MICROARCSEC,eIddp);
            modelEtcResult.setValue(EnumEtcResult.ERRORONDIFFERENTIALPHASEATMOSPHERICALNOISE_MICROARCSEC,eIdda);
            modelEtcResult.setValue(EnumEtcResult.ERRORONDIFFERENTIALPHASE_MICROARCSEC,errorOnDifferentialPhase_microarcsec);
            // In error mode this is the target's total integration time; in time mode it is the
            // value computed by computeDifferentialPhaseAveragingTime_sec.
            modelEtcResult.setValue(EnumEtcResult.DIFFERENTIALPHASEAVERAGINGTIME_SEC,differentialPhaseAveragingTime_sec);
            modelEtcResult.setValue(EnumEtcResult.TARGETDIT_SEC,targetDIT_sec);
            modelEtcResult.setValue(EnumEtcResult.REFERENCESTARDIT_SEC,refStarDIT_sec);
             modelEtcResult.setValue(EnumEtcResult.NORMALIZEDMEASUREMENTWEIGHTALONGPROJECTEDBASELINE,normalizedMeasurementWeight);
            modelEtcResult.setValue(EnumEtcResult.BASELINEORIENTATION_RAD,baseLineOrientation_rad);
            // reactiver le fire value changed
            modelEtcResult.setFireValueEnabled(true);
            // One notification after all values for this star are set, made with null arguments.
            modelEtcResult.fireValueChanged(null, null);
        }
    }

    /**
     * Uniform-disk visibility |2 J1(x) / x| with x = pi * angular diameter (rad) * baseline /
     * lambda. The angular diameter in mas is 2 * radius (AU) * parallax (mas), since one AU at
     * parallax p mas subtends p mas. lambda is converted to metres, so baseline is taken in
     * metres; the result lies between 0 and 1.
     */
    public double stellarRadius2Visibility(double stellarRadiusRSol, double stellarParallax_mas, double baseline) {
        double numerator, denominator, visibility;

        numerator = Math.PI * UnitsConversion.mas2Radian(UnitsConversion.SolarRadius2AstroAnomicalUnit(stellarRadiusRSol) * 2. * stellarParallax_mas) * (baseline / UnitsConversion.Microns2Meter(lambda_micron));
        denominator = numerator;

        // The absolute value is taken because 2 J1(x) / x turns negative beyond its first zero
        // near x = 3.83, and visibility is a modulus.
        visibility = Math.abs(2. * Bessel.j1(denominator) / denominator);
        return visibility;
    }

    /**
     * Shared first stage of both compute methods: loads the target's requested error and both K
     * magnitudes, the separation at the given date, fresh ModelEtc settings, visibilities,
     * per-frame photon counts, per-frame signal-to-noise and per-frame photon-noise phase errors
     * for target and reference star.
     */
    private void ETCcommonPath(
            ModelReferenceStar star,
            double CoherenceTime_ms, double seeing_arcsec, double isoplanaticAngle_arcsec,
            double baseline, String tel, double UTmjdDate) {
        ModelTargetStar targetStar = ModelTargetStar.getInstance();

        // This requested error is the goal in time mode; error mode overwrites the field with the
        // computed error.
        errorOnDifferentialPhase_microarcsec = targetStar.getErrorOnDifferentialPhase();
        targetMagK = targetStar.getMagK();
        refStarMagK = star.getMagK();

        // The K limits of 8 and 13 only print a message; the computation continues for fainter
        // stars.
        if (targetMagK > 8) {
            System.out.println("######ETCcommonPath############## Primary star too faint (K=" + targetMagK + " Klim = 8");
        }

        if (refStarMagK > 13) {
            System.out.println("######ETCcommonPath############## Reference star too faint (K=" + refStarMagK + " Klim = 13");
        }

        // Separation is the reference star's rho parallactic coordinate at the observation date,
        // converted from radians to arcseconds; both atmospheric error formulas depend on it
        // linearly.
        separation_arcsec = UnitsConversion.Radian2Arcsec(star.getRhoParallacticCoordRadian(UTmjdDate));

        // Refreshes the settings before any of them are used below.
        updateParams();

        visibilityTarget = stellarRadius2Visibility(targetStar.getStellarRadius_RSol(), targetStar.getParallax_mas(), baseline);
        visibilityRefStar = stellarRadius2Visibility(star.getStellarRadius_RSol(), star.getParallax_mas(), baseline);
        NThermalPerSecPerPix=ThermalPhotoEventsCalculator.
                 computeNThermalPerSecPerPix(lambda_micron, lambdaWidth_micron, laboratoryTemperature_K,
                         FSUTransmission, detectorQuantumEfficiency, numberOfTelescopes,
                         NPixABCD, FSUNumberOfspectralChannels);
        target_NStellarPerSecPerPix = StellarPhotoEventCalculator.computeNStellarPerSecPerPix (
                                    CoherenceTime_ms, seeing_arcsec, isoplanaticAngle_arcsec, baseline, tel,
                                    UTmjdDate, targetStar.getMagK(), VltiTransmission,
                                    FSUNumberOfspectralChannels, FSUTransmission, detectorQuantumEfficiency,
                                    NPixABCD, atmosphereTransmission, numberOfTelescopes, fiberCoupling, lambda_micron, lambdaWidth_micron);
        // Each getStrehlRatio call sits directly after the computeNStellarPerSecPerPix call for
        // the same star; keep each pair together when reordering.
        targetStrehlRatio = StellarPhotoEventCalculator.getStrehlRatio();
        refStar_NStellarPerSecPerPix = StellarPhotoEventCalculator.computeNStellarPerSecPerPix (
                                    CoherenceTime_ms, seeing_arcsec, isoplanaticAngle_arcsec, baseline, tel,
                                    UTmjdDate, star.getMagK(), VltiTransmission,
                                    FSUNumberOfspectralChannels, FSUTransmission, detectorQuantumEfficiency,
                                    NPixABCD, atmosphereTransmission, numberOfTelescopes, fiberCoupling, lambda_micron, lambdaWidth_micron);
        refStrehlRatio = StellarPhotoEventCalculator.getStrehlRatio();
        // Upper DIT bound from the coherence time: 3 ms with NreadsPerCoherenceTime 2 gives 0.003
        // / 2 = 0.0015 s.
        targetDITMax_sec = CoherenceTime_ms * .001 / NreadsPerCoherenceTime;
                // The single exposure time depends only on each star's K magnitude.
                targetDIT_sec = SingleExposureTimeCalculator.computeSingleExposureTime_sec(targetMagK);
                refStarDIT_sec = SingleExposureTimeCalculator.computeSingleExposureTime_sec(refStarMagK);

        // Per-frame counts are rate times DIT: 1000 stellar events per second per pixel with a
        // 0.002 s DIT give 2 per pixel per frame; thermal counts use the same rate for both stars
        // but each star's own DIT.
        target_NStellarPerPixPerFrame = target_NStellarPerSecPerPix * targetDIT_sec;
        refStar_NStellarPerPixPerFrame = refStar_NStellarPerSecPerPix * refStarDIT_sec;
        target_NThermalPerPixPerFrame = NThermalPerSecPerPix *targetDIT_sec;
        refStar_NThermalPerPixPerFrame =  NThermalPerSecPerPix *refStarDIT_sec;

        // The four SignalToNoise getters after each computeSignalToNoise call are read before the
        // next computation, pairing the target and reference values correctly.
        targetSNRPerFrame = SignalToNoise.computeSignalToNoise(target_NStellarPerPixPerFrame,target_NThermalPerPixPerFrame,
                detectorReadOutNoise_e, NPixABCD, FSUNumberOfspectralChannels);
        targetSNRPerPixPerFrame = SignalToNoise.getSNRPerPixPerFrame();
        targetSigma_stellarPerPix = SignalToNoise.getSigma_NStellarPerPix();
        targetSigma_thermalPerPix = SignalToNoise.getSigma_NThermalPerPix();
        targetDetectorReadOutNoise_e = detectorReadOutNoise_e;

        refStarSNRPerFrame = SignalToNoise.computeSignalToNoise(refStar_NStellarPerPixPerFrame, refStar_NThermalPerPixPerFrame,
                detectorReadOutNoise_e, NPixABCD, FSUNumberOfspectralChannels);
        refStarSNRPerPixPerFrame = SignalToNoise.getSNRPerPixPerFrame();
        refStarSigma_stellarPerPix = SignalToNoise.getSigma_NStellarPerPix();
        refStarSigma_thermalPerPix = SignalToNoise.getSigma_NThermalPerPix();
        refStarDetectorReadOutNoise_e = detectorReadOutNoise_e;

        // Per-frame phase error from the frame's signal-to-noise, the star's visibility, lambda in
        // metres and the baseline.
        refStarSigmaPhi_microarcsecPerFramePN = PhotonNoisePhaseError.computePhotonNoisePhaseError_microarcsecPerFramePN(
                refStarSNRPerFrame, visibilityRefStar, UnitsConversion.Microns2Meter(lambda_micron), baseline);
        targetSigmaPhi_microarcsecPerFramePN = PhotonNoisePhaseError.computePhotonNoisePhaseError_microarcsecPerFramePN(
                targetSNRPerFrame, visibilityTarget, UnitsConversion.Microns2Meter(lambda_micron), baseline);
    }

    /**
     * Time mode: finds the averaging time needed to reach the target's requested error, then the
     * photon and atmospheric errors that this time yields.
     */
    public void computeDifferentialPhaseAveragingTime_sec (
            ModelReferenceStar star,
            double CoherenceTime_ms, double seeing_arcsec, double isoplanaticAngle_arcsec,
            double baseline, String tel, double UTmjdDate) {

        ETCcommonPath(
                star, CoherenceTime_ms, seeing_arcsec, isoplanaticAngle_arcsec,
                baseline, tel, UTmjdDate);

        // Time at which atmospheric noise alone would reach the requested error for this baseline
        // and separation.
        differentialPhaseAtmosphericAveragingTime_sec = DifferentialPhaseAtmosphericalError.
                computeDifferentialPhaseAtmosphericTime_sec(baseline, separation_arcsec, errorOnDifferentialPhase_microarcsec);

        refStarSigmaPhi_microarcsecPN = refStarSigmaPhi_microarcsecPerFramePN;
        targetSigmaPhi_microarcsecPN = targetSigmaPhi_microarcsecPerFramePN;

        // Per star, (per-frame error / requested error)^2 frames, each costing overheads * DIT
        // seconds: per-frame error 100, requested 10, DIT 0.01 s and overheads 2 give 100 frames
        // and 2 s; two such stars give 4 s.
        differentialPhasePhotonsAveragingTime_sec = Math.pow(refStarSigmaPhi_microarcsecPerFramePN / errorOnDifferentialPhase_microarcsec, 2) * overheads * refStarDIT_sec
                                                  + Math.pow(targetSigmaPhi_microarcsecPerFramePN / errorOnDifferentialPhase_microarcsec, 2) * overheads * targetDIT_sec;

        // The longer of the two times is used, so that each noise source separately reaches the
        // requested error.
        differentialPhaseAveragingTime_sec = Math.max(differentialPhaseAtmosphericAveragingTime_sec, differentialPhasePhotonsAveragingTime_sec);

        // Number of frames fitting in the averaging time after overheads: 4 s / 0.01 s / 2 = 200
        // frames.
        refStarNDIT = differentialPhaseAveragingTime_sec / refStarDIT_sec / overheads;
        TargetNDIT = differentialPhaseAveragingTime_sec / targetDIT_sec / overheads;

        refStarSigmaPhi_microarcsecPN = refStarSigmaPhi_microarcsecPerFramePN / Math.sqrt(refStarNDIT);
        targetSigmaPhi_microarcsecPN= targetSigmaPhi_microarcsecPerFramePN / Math.sqrt(TargetNDIT);



        // Photon errors add in quadrature: with 100 per frame and 200 frames each star gives 100 /
        // sqrt(200), about 7.07, and the total is about 10.
        errorOnDifferentialPhasePhotonNoise_microarcsec=Math.pow(
                Math.pow(refStarSigmaPhi_microarcsecPN,2)+Math.pow(targetSigmaPhi_microarcsecPN,2),0.5);
        // Atmospheric error shrinks as 1 / sqrt(time) and grows linearly with separation, using
        // the baseline to the power -2/3.
        errorOnDifferentialPhaseAtmosphericalNoise_microarcsec=1451.d*separation_arcsec*Math.pow(baseline,-2./3.)/Math.sqrt(differentialPhaseAveragingTime_sec);

    }

     /**
      * Error mode: takes the target's total integration time as given and computes the photon,
      * atmospheric and combined differential phase errors, then the averaging times matching that
      * error.
      */
     public void computeErrorOnDifferentialPhase_microarcsec(
            ModelTargetStar star,
            ModelReferenceStar refStar,
            double CoherenceTime_ms, double seeing_arcsec, double isoplanaticAngle_arcsec,
            double baseline, String tel, double UTmjdDate) {

        ETCcommonPath(refStar,
                CoherenceTime_ms, seeing_arcsec, isoplanaticAngle_arcsec,
                baseline, tel, UTmjdDate);

        // Total integration time includes overheads; dividing by DIT and overheads gives the frame
        // count, e.g. 10 s / 0.005 s / 2 = 1000 frames.
        double totalIntegrationTime_sec = star.getTotalIntegrationTime_sec();
        refStarNDIT = totalIntegrationTime_sec / refStarDIT_sec / overheads;
        TargetNDIT = totalIntegrationTime_sec / targetDIT_sec / overheads;
        refStarSigmaPhi_microarcsecPN = refStarSigmaPhi_microarcsecPerFramePN / Math.sqrt(refStarNDIT);
        targetSigmaPhi_microarcsecPN = targetSigmaPhi_microarcsecPerFramePN / Math.sqrt(TargetNDIT);

        // Photon noise of target and reference star combined in quadrature.
        errorOnDifferentialPhasePhotonNoise_microarcsec = Math.sqrt(Math.pow(targetSigmaPhi_microarcsecPN, 2) + Math.pow(refStarSigmaPhi_microarcsecPN, 2));
        errorOnDifferentialPhaseAtmosphericalNoise_microarcsec = DifferentialPhaseAtmosphericalError.
                computeErrorOnDifferentialPhaseAtmosphericalNoise_microarcsec(baseline, separation_arcsec, totalIntegrationTime_sec);

        // Total error is the quadrature sum of atmospheric and photon errors, replacing the
        // requested error loaded in ETCcommonPath.
        errorOnDifferentialPhase_microarcsec = Math.sqrt(Math.pow(errorOnDifferentialPhaseAtmosphericalNoise_microarcsec, 2) + Math.pow(errorOnDifferentialPhasePhotonNoise_microarcsec, 2));

        // Inverts 1451 * sep * B^(-2/3) / sqrt(t) = error for t, giving 1451^2 * B^(-4/3) * (sep /
        // error)^2.
        differentialPhaseAtmosphericAveragingTime_sec = 1451.d * 1451.d * Math.pow(baseline, -4. / 3.) * Math.pow(separation_arcsec / errorOnDifferentialPhase_microarcsec, 2);
        // Exposure time without overheads: 10 s with overheads 2 gives 5 s.
        differentialPhasePhotonsAveragingTime_sec = totalIntegrationTime_sec / overheads;

    }


    // Return values

    public double getTargetMagK() {
        // Getters return values from the latest compute call; after runPrimaExposureTimeCalculator
        // they describe the selected reference star, which is processed last.
        return targetMagK;
    }

    public double getRefStarMagK() {
        return refStarMagK;
    }

    /**
     * Separation computed in ETCcommonPath at the observation date passed in.
     */
    public double getTargetRefSeparationArcsec() {
        return separation_arcsec;
    }

    public double getTargetStrehlRatio() {
        return targetStrehlRatio;
    }

    public double getRefStrehlRatio() {
        return refStrehlRatio;
    }

    public double getDifferentialPhasePhotonsAveragingTimeSec() {
        return differentialPhasePhotonsAveragingTime_sec;
    }

    public double getErrorOnDifferentialPhasePhotonNoise_microarcsec() {
        return errorOnDifferentialPhasePhotonNoise_microarcsec;
    }

    public double getDifferentialPhaseAveragingTimeSec() {
        return differentialPhaseAveragingTime_sec;
    }

    /**
     * Read from ModelEtc by updateParams; it sets the upper DIT bound computed in ETCcommonPath.
     */
    public double getNreadsPerCoherenceTime() {
        return NreadsPerCoherenceTime;
    }


    public double getTargetDITSec() {
        return targetDIT_sec;
    }

    /**
     * Frame count for the target from the latest compute call; it is the averaging or integration
     * time divided by the target DIT and overheads.
     */
    public double getTargetNDIT() {
        return TargetNDIT;
    }

    public double getTargetSNRPerPixPerFrame() {
        return targetSNRPerPixPerFrame;
    }

    public double getTargetNStellarPerPixPerFrame() {
        return target_NStellarPerPixPerFrame;
    }

    public double getTargetSigmaStellarPerPix() {
        return targetSigma_stellarPerPix;
    }

    public double getTargetSigmaThermalPerPix() {
        return targetSigma_thermalPerPix;
    }

    public double getTargetDetectorReadOutNoise_e() {
        return targetDetectorReadOutNoise_e;
    }

    public double getTargetSigmaPhiMicroarcsecPerFramePN() {
        return targetSigmaPhi_microarcsecPerFramePN;
    }


    public double getRefStarDITSec() {
        return refStarDIT_sec;
    }

    public double getRefStarNDIT() {
        return refStarNDIT;
    }

    public double getRefStarSNRPerPixPerFrame() {
        return refStarSNRPerPixPerFrame;
    }

    public double getRefStarNStellarPix() {
        return refStar_NStellarPerPixPerFrame;
    }

    public double getRefStarSigmaStellar() {
        return refStarSigma_stellarPerPix;
    }

    public double getRefStarSigmaThermal() {
        return refStarSigma_thermalPerPix;
    }

    public double getRefStarDetectorReadOutNoise_e() {
        return refStarDetectorReadOutNoise_e;
    }

    public double getRefStarSigmaPhiMicroarcsecPerFramePN() {
        return refStarSigmaPhi_microarcsecPerFramePN;
    }

    public String getETCWarningMessage() {
        return ETCWarningMessage;
    }

    public boolean getTargetSNRPerPixMin2FindFringesWarning() {
        return targetSNRPerPixPerFrameMin2FindFringesWarning;
    }

    public boolean getRefStarSNRPerPixMin2FindFringesWarning() {
        return refStarNRPerPixPerFrameMin2FindFringesWarning;
    }
}
