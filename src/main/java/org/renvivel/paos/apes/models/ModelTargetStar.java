package org.renvivel.paos.apes.models;

import ch.unige.obs.skops.elevationPlot.InterfaceElevationPlotListener;
import ch.unige.obs.skops.gui.LogMessagesFrame;
import ch.unige.obs.skops.ioCatalog.RdbFileSymbolic;
import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;
import ch.unige.obs.skops.util.TimeConversion;

import java.util.UUID;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.renvivel.paos.apes.ioUser.EnumColumnNames;
import org.renvivel.paos.apes.modelEnums.EnumTargetStar;
import org.renvivel.paos.apes.modelEnums.EnumTargetStarRelated;

import uk.ac.starlink.pal.AngleDR;
import uk.ac.starlink.pal.Pal;

/**
 * Model for star properties.
 * 
 */
public class ModelTargetStar extends MvcModelWithEnumAbstract<EnumTargetStar> {

    /** Listeners that are interested in the change of this model */
    private EventListenerList targetListenerList;

    /** Set this flag to true to enable expert functions. */
    private boolean expertMode = true;

    /** List of keys found in the RDB file */
    private Vector<String> columns = new Vector<String>();

    /** List of contents found in the RDB file, one per key */
    private Vector<String> contents = new Vector<String>();

    /** The line in the RDB file for the target */
    private int targetLine;

    /** The line in the RDB file for the reference star */
    private int referenceStarLine;

    /** Current RDB file */
    private RdbFileSymbolic<EnumColumnNames> rdbFileSymbolic = null;

    /** The only instance of this singleton. */
    private static ModelTargetStar instance;

    public static ModelTargetStar getInstance() {
        if (null == instance)
            instance = new ModelTargetStar();
        return (instance);
    }

    /**
     * The constructor is private, so getInstance is the only way to get this model. It is created
     * on the first call.
     */
    private ModelTargetStar() {

        targetListenerList = new EventListenerList();

        // The values array has to exist before resetModel writes into it.
        values = new Object[EnumTargetStar.values().length];
        resetModel();
    }

    public void resetModel() {

        setValueRaw(EnumTargetStar.ALPHA_HOUR_DBL, 0d);
        setValueRaw(EnumTargetStar.DELTA_DEG_DBL, 0d);
        setValueRaw(EnumTargetStar.ALPHA_PM_MAS_DBL, 0d);
        setValueRaw(EnumTargetStar.DELTA_PM_MAS_DBL, 0d);
        setValueRaw(EnumTargetStar.ALPHA_PMERROR_MAS_DBL, 0d);
        setValueRaw(EnumTargetStar.DELTA_PMERROR_MAS_DBL, 0d);
        setValueRaw(EnumTargetStar.ALPHAPMC_HOUR_DBL, 0d);
        setValueRaw(EnumTargetStar.DELTAPMC_DEG_DBL, 0d);
        setValueRaw(EnumTargetStar.RADIALVELOCITY_KMS_DBL, 0d);
        setValueRaw(EnumTargetStar.EPOCHPMC_DBL, 2000d);
        setValueRaw(EnumTargetStar.MAGV_DBL, 99d);
        setValueRaw(EnumTargetStar.MAGK_DBL, 99d);
        setValueRaw(EnumTargetStar.MAGH_DBL, 99d);
        setValueRaw(EnumTargetStar.SPECTRALTYPE_STR, "Undefined");
        setValueRaw(EnumTargetStar.STELLARRADIUS_DBL, -1d);
        setValueRaw(EnumTargetStar.EPOCH_DBL, 2000d);
        setValueRaw(EnumTargetStar.EPOCHSYSTEM_STR, "J");
        setValueRaw(EnumTargetStar.EQUINOX_DBL, 2000d);
        setValueRaw(EnumTargetStar.EQUINOXSYSTEM_STR, "J");
        setValueRaw(EnumTargetStar.OBJECTNAME_STRING, "Undefined");
        setValueRaw(EnumTargetStar.COORDINATESSYSTEM_STRING, "Undefined");
        setValueRaw(EnumTargetStar.ERRORDIFFERENTIALPHASE_DBL, 0d);
        setValueRaw(EnumTargetStar.TOTALINTEGRATIONTIME_DBL, 0d);
        setValueRaw(EnumTargetStar.PARALLAX_MAS_DBL, -1d);
        setValueRaw(EnumTargetStar.PARALLAXERROR_MAS_DBL, 0d);
        setValueRaw(EnumTargetStar.RADIALVELOCITYERROR_KMS_DBL, -1d);

    }

    /**
     * Moves the stored position to J2000.0 in two steps, first along the proper motion from the
     * epoch to the equinox date, then on to 2000.0. Each setter call fires the target listeners,
     * so they are notified several times per call.
     */
    public void correctProperMotion() {

        // first, get the parallax in arcseconds
        double parallaxArcsec = getParallax_mas() / 1000D;

        double j2000Epoch = 2000D;
        Pal palSlalib = new Pal();
        AngleDR angleDR = new AngleDR(Math.toRadians(getAlphaDegre()), Math.toRadians(getDeltaDegre()));

        // 1st vector is proper motions in R.A. and Dec.
        // Conversion of proper motion from MilliArcseconds/year to Radians/year
        // Divide by 1000 -> arcsec/year
        // Divide by 3600 -> degree/year
        // Convert to radians.
        double[] pmVector = new double[2];
        // Example: 1000 mas/yr is 1 arcsec/yr, which is 1/3600 degree/yr, or about 4.848e-6
        // rad/yr.
        pmVector[0] = Math.toRadians(getAlphaPMMasPerYear() / 1000D / 3600d);
        pmVector[1] = Math.toRadians(getDeltaPMMasPerYear() / 1000D / 3600d);

        // Step 1: Move from the epoch to the equinox
        if (getEpoch() != getEquinox()) {
            // Pm takes the parallax in arcseconds, which is what parallaxArcsec holds, and the
            // radial velocity is fixed at 0 km/s.
            angleDR = palSlalib.Pm(angleDR, pmVector, parallaxArcsec, 0.0, getEpoch(), getEquinox());
            // Recording the new epoch means step 2 starts from the equinox date.
            setEpoch(getEquinox());
        }

        // Step 2: Convert from Equinox to J2000.0
        if (getEquinox() != j2000Epoch) {
            // The stored equinox is not yet updated here, so it is still the starting date of this
            // step.
            angleDR = palSlalib.Pm(angleDR, pmVector, parallaxArcsec, 0.0, getEquinox(), j2000Epoch);

            setEpoch(j2000Epoch);
            setEquinox(j2000Epoch);
        }

        // Modify the target coordinates.
        setAlphaDegre(Math.toDegrees(angleDR.getAlpha()));
        // setDeltaDegre folds the result back into the -90 to +90 range, and setAlphaDegre wraps
        // it into 0 to 24 hours.
        setDeltaDegre(Math.toDegrees(angleDR.getDelta()));
    }

    /**
     * Compute the proper motion corrected coordinates and store them into the model.
     * The values are stored in the models proper motion fields.
     * 
     * @param syncMjd the date (MJD) to which the coordinates are moved
     */
    public void computeCoordinatesProperMotionCorrected(double syncMjd) {

        Pal pal = new Pal();

        // Epj turns the MJD into a Julian epoch. The stored EPOCHPMC is that epoch, not the MJD.
        double timeToApply = pal.Epj(syncMjd);
        // Star Coordinates
        AngleDR angleDR = new AngleDR(getAlphaRadian(), getDeltaRadian());

        // Proper Motion
        double[] pmVector = new double[2];
        pmVector[0] = getAlphaPMRadianPerYear();
        pmVector[1] = getDeltaPMRadianPerYear();

        // Parallax in arcsec
        double parallax = getParallax_mas()/1000.;
        double radialVelocity_kms = 0;
        double J2000JulianYear = 2000d;
        AngleDR apparentPlace = pal.Pm(angleDR, pmVector, //
                parallax, radialVelocity_kms, //
                J2000JulianYear, timeToApply);

        // Radians divided by 15 and then converted to degrees gives hours. Example: pi/2 rad is 90
        // degrees, stored as 6 hours.
        setValueRaw(EnumTargetStar.ALPHAPMC_HOUR_DBL, Math.toDegrees(apparentPlace.getAlpha() / 15.));
        setValueRaw(EnumTargetStar.DELTAPMC_DEG_DBL, Math.toDegrees(apparentPlace.getDelta()));
        setValueRaw(EnumTargetStar.EPOCHPMC_DBL, timeToApply);
    }

    // //////////////////////////////////////////
    // Managing interface with the RDB file

    /** Clear the data read from the RDB file. */
    public void clearData() {
        columns.clear();
        contents.clear();
    }

    /** Add a new key-content pair coming from the RDB file. */
    public void addDataKeyContent(String column, String content) {
        columns.add(column);
        contents.add(content);
    }

    public void removeDataKey(String column) {
        // columns and contents are parallel by index, so both must always change together.
        // Duplicate keys are allowed, and only the first match is removed.
        int i = columns.indexOf(column);
        if (i != -1) {
            columns.removeElementAt(i);
            contents.removeElementAt(i);
        }
    }

    public void removeDataKey(EnumColumnNames column) {
        if (rdbFileSymbolic != null) {
            // Does nothing until an RDB file has been set.
            removeDataKey(rdbFileSymbolic.getNameTranslator().getUserNameFromSymbolicName(column));
        }
    }

    public String getDataContent(String column) {
        int i = columns.indexOf(column);
        // Returns null when the key is absent. With duplicate keys, the first content wins.
        if (i == -1) {
            return null;
        }
        return contents.elementAt(i);
    }

    public Vector<String> getDataColumnsList() {
        // Returns the live vector rather than a copy, so changes made through it affect this
        // model.
        return columns;
    }

    public boolean isExpertMode() {
        return expertMode;
    }

    private void setExpertMode() {
        LogMessagesFrame.getInstance().appendQuiet(0, "Begin Expert mode.");
        expertMode = true;
    }

    public void clearExpertMode() {
        LogMessagesFrame.getInstance().appendQuiet(0, "Quit Expert mode.");
        expertMode = false;
    }

    public RdbFileSymbolic<EnumColumnNames> getRdbFilSymbolic() {
        return rdbFileSymbolic;
    }

    public int getTargetLineInRdbFile() {
        return targetLine;
    }

    public int getReferenceStarLineInRdbFile() {
        return referenceStarLine;
    }

    public void setRdbFileSymbolic(RdbFileSymbolic<EnumColumnNames> rdbFileSymbolic) {
        this.rdbFileSymbolic = rdbFileSymbolic;
    }

    public void setTargetLine(int line) {
        targetLine = line;
    }

    public void setReferenceStarLine(int line) {
        referenceStarLine = line;
    }

    // //////////////////////////////////////////
    // Alpha and Delta

    /** Get the R.A. in degree. */
    public double getAlphaDegre() {
        // R.A. is stored in hours. 1 hour is 15 degrees.
        return (getDoubleValue(EnumTargetStar.ALPHA_HOUR_DBL) * 15d);
    }

    /** Get the Dec. in degree. */
    public double getDeltaDegre() {
        return (getDoubleValue(EnumTargetStar.DELTA_DEG_DBL));
    }

    public double getAlphaPMCDegre() {
        return (getDoubleValue(EnumTargetStar.ALPHAPMC_HOUR_DBL) * 15d);
    }

    public double getDeltaPMCDegre() {
        return (getDoubleValue(EnumTargetStar.DELTAPMC_DEG_DBL));
    }

    public double getAlphaRadian() {
        return Math.toRadians(getDoubleValue(EnumTargetStar.ALPHA_HOUR_DBL) * 15d);
    }

    public double getDeltaRadian() {
        return Math.toRadians(getDoubleValue(EnumTargetStar.DELTA_DEG_DBL));
    }

    public double getAlphaPMMasPerYear() {
        return (getDoubleValue(EnumTargetStar.ALPHA_PM_MAS_DBL));
    }

    public double getDeltaPMMasPerYear() {
        return (getDoubleValue(EnumTargetStar.DELTA_PM_MAS_DBL));
    }

    public double getAlphaPMRadianPerYear() {
        return Math.toRadians(getDoubleValue(EnumTargetStar.ALPHA_PM_MAS_DBL) / 1000D / 3600D);
    }

    public double getDeltaPMRadianPerYear() {
        return Math.toRadians(getDoubleValue(EnumTargetStar.DELTA_PM_MAS_DBL) / 1000D / 3600D);
    }

    /** Get the epoch of the coordinates. */
    public double getEpoch() {
        return (getDoubleValue(EnumTargetStar.EPOCH_DBL));
    }

    public double getEpochPMC() {
        return (getDoubleValue(EnumTargetStar.EPOCHPMC_DBL));
    }

    public String getEpochSystem() {
        return (getStringValue(EnumTargetStar.EPOCHSYSTEM_STR));
    }

    public double getEquinox() {
        return (getDoubleValue(EnumTargetStar.EQUINOX_DBL));
    }

    public String getEquinoxSystem() {
        return (getStringValue(EnumTargetStar.EQUINOXSYSTEM_STR));
    }

    public double getDistance_parsec() {
        // Example: a parallax of 10 mas gives 100 pc. The reset parallax of -1 gives -1000, and 0
        // gives Infinity.
        return 1000D / getDoubleValue(EnumTargetStar.PARALLAX_MAS_DBL);
    }

    public double getParallax_mas() {
        return (getDoubleValue(EnumTargetStar.PARALLAX_MAS_DBL));
    }

    public double getStellarRadius_RSol() {
        return (getDoubleValue(EnumTargetStar.STELLARRADIUS_DBL));
    }

    public double getMagK() {
        return (getDoubleValue(EnumTargetStar.MAGK_DBL));
    }

    public double getMagV() {
        return (getDoubleValue(EnumTargetStar.MAGV_DBL));
    }

    public double getMagH() {
        return (getDoubleValue(EnumTargetStar.MAGH_DBL));
    }

    public double getErrorOnDifferentialPhase() {
        return (getDoubleValue(EnumTargetStar.ERRORDIFFERENTIALPHASE_DBL));
    }

    public double getTotalIntegrationTime_sec() {
        return (getDoubleValue(EnumTargetStar.TOTALINTEGRATIONTIME_DBL));
    }

    public String getObjectName() {
        return (getStringValue(EnumTargetStar.OBJECTNAME_STRING));
    }

    public String getCoordinatesSystem() {
        return (getStringValue(EnumTargetStar.COORDINATESSYSTEM_STRING));
    }

    // //////////////////////////////////////////
    // Methods to format the R.A. and Dec.

    /** Get the R.A. in the 'HMS' format. */
    public String getFormattedAlpha() {
        // Hours times 3600 gives seconds of time. Example: 1.5 h is 5400 s.
        return TimeConversion.convertSecToFormattedHMS(getDoubleValue(EnumTargetStar.ALPHA_HOUR_DBL) * 3600D);
    }

    /** Get the Dec. in the 'DMS' format. */
    public String getFormattedDelta() {
        // Degrees times 3600 gives seconds of arc.
        return TimeConversion.convertSecToFormattedSimpleDMS(getDoubleValue(EnumTargetStar.DELTA_DEG_DBL) * 3600D);
    }

    /** Get the R.A. in the 'HMS.mmm' format. */
    public String getFormattedAlphaMilli() {
        return TimeConversion.convertSecToFormattedHMSMilli(getDoubleValue(EnumTargetStar.ALPHA_HOUR_DBL) * 3600D);
    }

    /** Get the Dec. in the 'DMS.mmm' format. */
    public String getFormattedDeltaMilli() {
        return TimeConversion.convertSecToFormattedSimpleDMSMilli(getDoubleValue(EnumTargetStar.DELTA_DEG_DBL) * 3600D);
    }

    public String getFormattedAlphaPMCMilli() {
        return TimeConversion.convertSecToFormattedHMSMilli(getDoubleValue(EnumTargetStar.ALPHAPMC_HOUR_DBL) * 3600D);
    }

    public String getFormattedDeltaPMCMilli() {
        return TimeConversion.convertSecToFormattedSimpleDMSMilli(getDoubleValue(EnumTargetStar.DELTAPMC_DEG_DBL) * 3600D);
    }

    // ------------------------------------------------------------
    // Set methods
    public void setAlphaDegre(double val) {
    	// shift negative values up by 3600 (a multiple of 360).
    	if (val < 0)
            val = val + 3600;
    	// trim to the 0 to 360 range.
        double rem = val % 360;
        double val2 = rem % 360;
        // Example: -30 becomes 3570, then 330 degrees, stored as 22 hours.
		setValue(EnumTargetStar.ALPHA_HOUR_DBL, val2 / 15);
    }

    public void setDeltaDegre(double val) {
        // Reflects over the pole. Example: 100 becomes 80 and -100 becomes -80. Inputs from -270
        // to 270 end within -90 to 90.
        if (val > 90) {
            val = 180 - val;
        }
        if (val < -90) {
            val = -180 - val;
        }
        setValue(EnumTargetStar.DELTA_DEG_DBL, val);
    }

    public void setAlphaDegre(String sAlphaDegree) {
        // Conversion to degree
        setAlphaDegre(TimeConversion.convertFormattedHourToSecOfTime(sAlphaDegree) / 3600D * 15d);
    }

    public void setDeltaDegre(String sDelta) {
        // Seconds of arc divided by 3600 gives degrees.
        setDeltaDegre(TimeConversion.convertFormattedAngleToSecOfAngle(sDelta) / 3600D);
    }

    /** Set the epoch of the coordinates. */
    public void setEpoch(double epoch) {
        setValue(EnumTargetStar.EPOCH_DBL, epoch);
    }

    /** Set the epoch of the proper motion corrected coordinates. */
    public void setEpochPMC(double epoch) {
        setValue(EnumTargetStar.EPOCHPMC_DBL, epoch);
    }

    public void setEpochSystem(String epochSystem) {
        setValue(EnumTargetStar.EPOCHSYSTEM_STR, epochSystem);
    }

    public void setEquinox(double equinox) {
        setValue(EnumTargetStar.EQUINOX_DBL, equinox);
    }

    public void setEquinoxSystem(String equinoxSystem) {
        setValue(EnumTargetStar.EQUINOXSYSTEM_STR, equinoxSystem);
    }

    /**
     * Set the proper motion in R.A.
     * 
     * @param mas In milli arcseconds per year
     */
    public void setAlphaProperMotionMilliArcsecPerYear(double mas) {
        setValue(EnumTargetStar.ALPHA_PM_MAS_DBL, mas);
    }

    /**
     * Set the proper motion in Dec.
     * 
     * @param mas In milli arcseconds per year
     */
    public void setDeltaProperMotionMilliArcsecPerYear(double mas) {
        setValue(EnumTargetStar.DELTA_PM_MAS_DBL, mas);
    }

    /**
     * Set the parallax and automatically adjust the distance.
     * 
     * @param parralaxMas In milli arcseconds
     */
    public void setParallax_Mas(double parralaxMas) {
        // Stored before the distance, so the related model's echo finds the same parallax already
        // present.
        setValue(EnumTargetStar.PARALLAX_MAS_DBL, parralaxMas);

        // Keep the distance in sync with the parallax
        ModelTargetStarRelated.getInstance().setValue(EnumTargetStarRelated.DISTANCEPARSEC_DBL, 1000D / parralaxMas);
    }

    public void setObjectName(String name) {
        setValue(EnumTargetStar.OBJECTNAME_STRING, name);
    }

    public void setStellarRadius_RSol(double r) {
        setValue(EnumTargetStar.STELLARRADIUS_DBL, r);
    }

    public void setMagK(double r) {
        setValue(EnumTargetStar.MAGK_DBL, r);
    }

    public void setMagV(double r) {
        setValue(EnumTargetStar.MAGV_DBL, r);
    }

    public void setMagH(double r) {
        setValue(EnumTargetStar.MAGH_DBL, r);
    }

    public void setErrorOnDifferentialPhase(double e) {
        setValue(EnumTargetStar.ERRORDIFFERENTIALPHASE_DBL, e);
    }

    public void setCoordinatesSystem(String system) {
        setValue(EnumTargetStar.COORDINATESSYSTEM_STRING, system);
    }

    public void setTotalIntegrationTime_sec(double v) {
        setValue(EnumTargetStar.TOTALINTEGRATIONTIME_DBL, v);
    }

    // Elevation plot listener methods
    public void addTargetChangedListener(InterfaceElevationPlotListener elevationPlotListener) {
        targetListenerList.add(InterfaceElevationPlotListener.class, elevationPlotListener);
        System.out.println("addTargetChangedListener listener = "+elevationPlotListener);
    }

    public void removeTargetChangedListener(InterfaceElevationPlotListener elevationPlotListener) {
        targetListenerList.remove(InterfaceElevationPlotListener.class, elevationPlotListener);
    }

    public void fireTargetChangedChanged() {
        // Works on a snapshot array, so listeners added or removed during dispatch do not affect
        // this round.
        InterfaceElevationPlotListener[] list = targetListenerList.getListeners(InterfaceElevationPlotListener.class);
        System.out.println("fireTargetChangedChanged");
        showTrace();
        for (InterfaceElevationPlotListener listener : list) {
            
            System.out.println("fireTargetChangedChanged listener = "+listener);
            // Listeners always receive radians, whichever field changed.
            listener.targetChanged(getAlphaRadian(), getDeltaRadian());
        }
    }

    @Override
    public void setValue(EnumTargetStar key, Object newValue) {
        super.setValue(key, newValue);

        // fire updating for the target alpha and Delta
        if (fireValueEnabled) {
            // Fires on every key, not only alpha and delta, but only while fireValueEnabled is
            // set.
            fireTargetChangedChanged();
        }
    }
    @Override
    public void fireValueChangedConditional(EnumTargetStar key, UUID uuid) {
        super.fireValueChangedConditional(key, uuid);

        // fire updating for the target alpha and Delta
        fireTargetChangedChanged();        
    }
}
