/*
 * Computes, for each reference star, how its offset from the target star moves on the sky over a
 * time window, and stores those sampled offsets and their extremes in the reference star models. A
 * single instance listens to the observation date model, the target model, the reference star
 * group and each reference star slot, and to the preferences. valueChanged filters each event and
 * sets the static window mjdStart..mjdStop from the observation date and the past-data preference.
 * It then calls computeParallacticMotion for each changed reference star and copies the static
 * results into that star's model. computeParallacticMotion reads mjdStart and mjdStop, so the
 * window must be set before it runs; it also prints a comparison table to standard output. The min
 * and max fields are static and shared by every call, so each star's values are copied before the
 * next call overwrites them.
 */
package org.renvivel.paos.apes.astrometry;

import ch.unige.obs.skops.modelEnums.EnumObservationDate;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;
import ch.unige.obs.skops.mvc.MvcModelBasicAbstract;
import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;

import java.util.UUID;

import org.renvivel.paos.apes.etc.UnitsConversion;
import org.renvivel.paos.apes.modelEnums.EnumReferenceStar;
import org.renvivel.paos.apes.modelEnums.EnumTargetStar;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelGlobals;
import org.renvivel.paos.apes.models.ModelReferenceStar;
import org.renvivel.paos.apes.models.ModelTargetStar;
import org.renvivel.paos.apes.preferences.EnumPreferences;
import org.renvivel.paos.apes.preferences.ModelPreferences;

import uk.ac.starlink.pal.AMParams;
import uk.ac.starlink.pal.AngleDR;
import uk.ac.starlink.pal.Pal;
import uk.ac.starlink.pal.Stardata;

/**
 * Model handling the parallactic motion of the star
 *
 */

public class ModelParallacticMotion extends MvcModelBasicAbstract implements
		InterfaceMvcListener {
	/**
	 * UUID of the last event acted on, compared with == in valueChanged, so only the same UUID
	 * object counts as a repeat. It is set before the run-window check, so an event stopped there
	 * is still remembered.
	 */
	private UUID lastUUID = null;

	/**
	 * Number of time samples in each buffer. getIndexFromMjd also uses it as its scale, so sample
	 * i of the window maps back to index i.
	 */
	private static int BUFFERSIZE = 100;

	// Computed Coordinates
	private static double[] xiParallacticCoord_rad = new double[BUFFERSIZE];
	/**
	 * Filled with the same values as the delta buffers but allocated only once, so every
	 * computation overwrites these two arrays in place.
	 */
	private static double[] etaParallacticCoord_rad = new double[BUFFERSIZE];

	// Computed Differential Coordinates
	private static double[] xiDeltaParallacticCoord_rad = new double[BUFFERSIZE];
	/**
	 * The delta buffers get new arrays on each computeParallacticMotion call. Xi is the
	 * right-ascension offset already scaled by cos(declination), eta is the declination offset,
	 * and both are in radians.
	 */
	private static double[] etaDeltaParallacticCoord_rad = new double[BUFFERSIZE];

	// MinMax computed Differential Coordinates
	private static double xiMinDeltaParallacticCoord_rad;
	/**
	 * Extremes of the delta buffers from the last computation, seeded by sample 0. valueChanged
	 * copies them into the reference star model right after each call.
	 */
	private static double xiMaxDeltaParallacticCoord_rad;
	private static double etaMinDeltaParallacticCoord_rad;
	private static double etaMaxDeltaParallacticCoord_rad;

	// MjdStart and Stop : time window around ModJulianDate
	private static double mjdStart;
	/**
	 * Set only in valueChanged, so both stay 0 until the first accepted event. With a zero-width
	 * window, every sample in computeParallacticMotion falls at MJD 0.
	 */
	private static double mjdStop;

	// Singleton
	private static ModelParallacticMotion instance;

	/**
	 * Creates the instance on the first call. The constructor subscribes it to the other models,
	 * so this first call is what starts event handling.
	 */
	public static ModelParallacticMotion getInstance() {

		if (null == instance)
			instance = new ModelParallacticMotion();

		return instance;
	}

	/**
	 * Private constructor for Singleton Class
	 */
	private ModelParallacticMotion() {
		// Models to listen to
		ModelObservationDate.getInstance().addValueListener(this);
		ModelTargetStar.getInstance().addValueListener(this);
		GroupModelReferenceStar.getInstance().addValueListener(this);

		// Subscribes to every reference star slot up to the configured maximum, not only the
		// current count that valueChanged loops over, so changes in any slot reach this model.
		for (int i = 0; i < ModelGlobals.getInstance()
				.getMaxNumberOfReferencesStars(); i++) {
			GroupModelReferenceStar.getInstance().getModelReferenceStar(i)
					.addValueListener(this);
		}

		// model preferences
		ModelPreferences.getInstance().addValueListener(this);

	} // End private ModelParallacticMotion()

	/**
	 * Works out one reference star's offset from the target at the observation date in three
	 * stages: J2000 catalog place, proper motion applied, and full apparent place. It prints all
	 * three stages. It then samples the apparent offset BUFFERSIZE times over mjdStart..mjdStop
	 * into the static buffers and records their extremes. Only the sampled buffers and the
	 * extremes are kept; the printed values stay local.
	 */
	public void computeParallacticMotion(
			final MvcModelWithEnumAbstract<EnumObservationDate> observationDateModel,
			final MvcModelWithEnumAbstract<EnumTargetStar> targetModel,
			final MvcModelWithEnumAbstract<EnumReferenceStar> referenceModel) {
		// Init the differential coordinates arrays
		xiDeltaParallacticCoord_rad = new double[BUFFERSIZE];
		// Both delta buffers get new arrays here, so the loop below does not write into arrays
		// already handed to an earlier reference star model.
		etaDeltaParallacticCoord_rad = new double[BUFFERSIZE];

		// target coordinates alpha, delta, proper motion, parallax
		double targetRa_deg = targetModel
				.getDoubleValue(EnumTargetStar.ALPHA_HOUR_DBL)
				* 15; // hour to deg
		// Right ascension arrives in hours and is multiplied by 15 to give degrees, e.g. 6.5 h
		// becomes 97.5 deg. Declination is already in degrees.
		double targetDec_deg = targetModel
				.getDoubleValue(EnumTargetStar.DELTA_DEG_DBL);

		double[] targetPm_rad = new double[2];
		// Zero proper motion is passed to Mapqk because Pm has already moved each position to the
		// observation epoch, so the motion is not applied twice.
		double[] zeroProperMotion_rad = new double[2];

		zeroProperMotion_rad[0] = 0.;
		zeroProperMotion_rad[1] = 0.;

		// Proper motions are converted from milliarcseconds to radians, with index 0 for right
		// ascension and index 1 for declination.
		targetPm_rad[0] = UnitsConversion
				.mas2Radian(targetModel
						.getDoubleValue(EnumTargetStar.ALPHA_PM_MAS_DBL));
		targetPm_rad[1] = UnitsConversion
				.mas2Radian(targetModel
						.getDoubleValue(EnumTargetStar.DELTA_PM_MAS_DBL));

		// Parallax is converted from milliarcseconds to arcseconds for the Pal calls, e.g. 250 mas
		// gives 0.25 arcsec.
		double targetParallax_arcsec = 0.001 * targetModel
				.getDoubleValue(EnumTargetStar.PARALLAX_MAS_DBL);

		// reference Coordinates (alpha, delta, PM start, parallax)
		double referenceRa_deg = referenceModel
				.getDoubleValue(EnumReferenceStar.ALPHA_HOUR_DBL) * 15; // hour
																		// to
																		// deg
		double referenceDec_deg = referenceModel
				.getDoubleValue(EnumReferenceStar.DELTA_DEG_DBL);

		double[] referencePm_rad = new double[2];

		referencePm_rad[0] = UnitsConversion
				.mas2Radian(referenceModel
						.getDoubleValue(EnumReferenceStar.ALPHA_PM_MAS_DBL));
		referencePm_rad[1] = UnitsConversion
				.mas2Radian(referenceModel
						.getDoubleValue(EnumReferenceStar.DELTA_PM_MAS_DBL));

		double referenceParallax_arcsec = 0.001 * referenceModel
				.getDoubleValue(EnumReferenceStar.PARALLAX_MAS_DBL);

		Pal pal = new Pal();

		// -------------------------------------------------------------------
		// Proper Motion Corrected catalog positions
		// AngleDR Pm(AngleDR radec0, double[] pm, double px, double rv, double
		// bepoch, double epoch);
		// radec0	target coordinates
		// pm		target [alpha, delta] proper motion
		// px		target parallax
		// rv		radial velocity (0.0)
		// bepoch	target input coordinates epoch (2000.0)
		// epoch	Output epoch
		// Return	Target proper motion corrected
		// -------------------------------------------------------------------

		AngleDR targetPosition = new AngleDR(Math.toRadians(targetRa_deg),
				Math.toRadians(targetDec_deg));
		AngleDR referencePosition = new AngleDR(Math.toRadians(referenceRa_deg),
				Math.toRadians(referenceDec_deg));

		double mjd = observationDateModel
				.getDoubleValue(EnumObservationDate.MODIFIEDJULIANDATE_DBL);
		// Julian epoch of the observation, e.g. MJD 51544.5 gives 2000.0. It is the target epoch
		// for Pm.
		double epoch = pal.Epj(mjd);

		// Moves each star from its J2000 catalog place to the observation epoch, using proper
		// motion and parallax with zero radial velocity.
		AngleDR targetPmCorrected = pal.Pm(targetPosition, targetPm_rad,
				targetParallax_arcsec, 0.0, 2000.0, epoch);
		AngleDR referencePmCorrected = pal.Pm(referencePosition,
				referencePm_rad, referenceParallax_arcsec, 0.0, 2000.0, epoch);

		// -------------------------------------------------------------------
		// Full precession
		// Mapqk(Stardata, AMParams mappa)
		// -------------------------------------------------------------------

		AMParams mappa = pal.Mappa(2000.0, mjd);

		// Mappa prepares mean-to-apparent parameters from equinox 2000.0 to the observation date.
		// Mapqk then applies them to each epoch-corrected position, adding parallax, light
		// deflection, aberration and precession-nutation.
		Stardata targetStardata = new Stardata(targetPmCorrected,
				zeroProperMotion_rad, targetParallax_arcsec, 0.0);
		Stardata referenceStardata = new Stardata(referencePmCorrected,
				zeroProperMotion_rad, referenceParallax_arcsec, 0.0);

		AngleDR targetFullPrec = pal.Mapqk(targetStardata, mappa);
		AngleDR referenceFullPrec = pal.Mapqk(referenceStardata, mappa);

		// -------------------------------------------------------------------
		// Computes alpha, delta differences
		// -------------------------------------------------------------------
		double dAlphaTarget_arcsec = (referencePosition.getAlpha() - targetPosition
				.getAlpha())
				/ Math.PI
				* 180
				* 3600
				* Math.cos(targetPosition.getDelta());
		// Offsets of the reference star from the target are in arcsec. The right-ascension
		// difference is multiplied by cos(target declination) to make it a true angle on the sky,
		// so 1 arcsec of right ascension at declination 60 deg counts as 0.5 arcsec.
		double dDeltaTarget_arcsec = (referencePosition.getDelta() - targetPosition
				.getDelta()) / Math.PI * 180 * 3600;

		// separation between target star and reference star in arcsec
		double rho = Math.sqrt(dAlphaTarget_arcsec * dAlphaTarget_arcsec
				+ dDeltaTarget_arcsec * dDeltaTarget_arcsec);

		// Position angle of the reference star viewed from the
		// target star in deg
		double pa = Math.atan2(dAlphaTarget_arcsec, dDeltaTarget_arcsec) / Math
				.PI * 180;

		// The same offset, separation and position angle are repeated for the epoch-corrected and
		// the apparent positions. The angle is atan2(dAlpha, dDelta), measured from the
		// declination axis toward increasing right ascension, so a star due north gives 0 and one
		// due east gives 90, in the range -180..180.
		double dAlphaPmCorr_arcsec = (referencePmCorrected.getAlpha() - targetPmCorrected
				.getAlpha())
				/ Math.PI
				* 180
				* 3600
				* Math.cos(targetPmCorrected.getDelta());
		double dDeltaPmCorr_arcsec = (referencePmCorrected.getDelta() - targetPmCorrected
				.getDelta()) / Math.PI * 180 * 3600;

		// separation between target star and reference star in arcsec
		double rhoPmCorr = Math.sqrt(dAlphaPmCorr_arcsec * dAlphaPmCorr_arcsec
				+ dDeltaPmCorr_arcsec * dDeltaPmCorr_arcsec);

		// Position angle of the reference star viewed from the
		// target star in deg
		double paPmCorr = Math.atan2(dAlphaPmCorr_arcsec, dDeltaPmCorr_arcsec)
				/ Math.PI * 180;

		double dAlphaFull_arcsec = (referenceFullPrec.getAlpha() - targetFullPrec
				.getAlpha())
				/ Math.PI
				* 180
				* 3600
				* Math.cos(targetFullPrec.getDelta());
		double dDeltaFull_arcsec = (referenceFullPrec.getDelta() - targetFullPrec
				.getDelta()) / Math.PI * 180 * 3600;

		// separation between target star and reference star in arcsec
		double rhoFull = Math.sqrt(dAlphaFull_arcsec * dAlphaFull_arcsec
				+ dDeltaFull_arcsec * dDeltaFull_arcsec);

		// Position angle of the reference star viewed from the
		// target star in deg
		double paFull = Math.atan2(dAlphaFull_arcsec, dDeltaFull_arcsec)
				/ Math.PI * 180;

		// -------------------------------------------------------------------
		// Displays Results
		// -------------------------------------------------------------------
		System.out.println("--");
		// Dr2tf and Dr2af format radians as hours-minutes-seconds and
		// degrees-arcminutes-arcseconds for the table.
		System.out.println("mjd     :" + mjd + " epoch : " + epoch);
		System.out.println("--");
		System.out
				.println("                                                      alpha [hms]             delta [dms]  ");
		System.out
				.println("TARGET                            (2000.00,2000.00)   "
						+ pal.Dr2tf(targetPosition.getAlpha())
						+ "            "
						+ pal.Dr2af(targetPosition.getDelta()));
		System.out
				.println("TARGET    Proper Motion Corrected (2000.00,"
						+ String.format("%.2f", epoch)
						+ ")   "
						+ pal.Dr2tf(targetPmCorrected.getAlpha())
						+ "            "
						+ pal.Dr2af(targetPmCorrected.getDelta()));
		System.out.println("TARGET    Full Precession         ("
				+ String.format("%.2f", epoch) + ","
				+ String.format("%.2f", epoch) + ")   "
				+ pal.Dr2tf(targetFullPrec.getAlpha()) + "            "
				+ pal.Dr2af(targetFullPrec.getDelta()));
		System.out.println("--");
		System.out
				.println("                                                      alpha [hms]             delta [dms]  ");
		System.out
				.println("REFERENCE                         (2000.00,2000.00)   "
						+ pal.Dr2tf(referencePosition.getAlpha())
						+ "            "
						+ pal.Dr2af(referencePosition.getDelta()));
		System.out
				.println("REFERENCE Proper Motion Corrected (2000.00,"
						+ String.format("%.2f", epoch)
						+ ")   "
						+ pal.Dr2tf(referencePmCorrected.getAlpha())
						+ "            "
						+ pal.Dr2af(referencePmCorrected.getDelta()));
		System.out.println("REFERENCE Full Precession         ("
				+ String.format("%.2f", epoch) + ","
				+ String.format("%.2f", epoch) + ")   "
				+ pal.Dr2tf(referenceFullPrec.getAlpha()) + "            "
				+ pal.Dr2af(referenceFullPrec.getDelta()));
		System.out.println("--");
		System.out
				.println("                                            dalphas             ddelta");
		System.out
				.println("                                            [arcsec]           [arcsec]  ");
		System.out
				.println("(2000.00,2000.00)                          "
						+ String.format("%.3f", dAlphaTarget_arcsec)
						+ "            "
						+ String.format("%.3f", dDeltaTarget_arcsec));
		System.out
				.println("Proper Motion Corrected (2000.00,"
						+ String.format("%.2f", epoch)
						+ ")  "
						+ String.format("%.3f", dAlphaPmCorr_arcsec)
						+ "            "
						+ String.format("%.3f", dDeltaPmCorr_arcsec));
		System.out.println("Full Precession         ("
				+ String.format("%.2f", epoch) + ","
				+ String.format("%.2f", epoch) + ")  "
				+ String.format("%.3f", dAlphaFull_arcsec) + "            "
				+ String.format("%.3f", dDeltaFull_arcsec));
		System.out.println("--");
		System.out
				.println("                                             rho[arcsec]        PA[deg]  ");
		System.out.println("(2000.00,2000.00)                            "
				+ String.format("%.3f", rho) + "            "
				+ String.format("%.2f", pa));
		System.out.println("Proper Motion Corrected "
				+ "(2000.00," + String.format("%.2f", epoch) + ")    "
				+ String.format("%.3f", rhoPmCorr) + "            "
				+ String.format("%.2f", paPmCorr));
		System.out.println("Full Precession         ("
				+ String.format("%.2f", epoch) + ","
				+ String.format("%.2f", epoch) + ")    "
				+ String.format("%.3f", rhoFull) + "            "
				+ String.format("%.2f", paFull));
		System.out.println("--");

		// -------------------------------------------------------------------
		// Computes full precession for mjdStart to mjdStop @BUFFERSIZE points
		// -------------------------------------------------------------------
		// piece of mjd
		double mjdStep = (mjdStop - mjdStart) / BUFFERSIZE;

		// alpha, delta for mjdStart to mjdStop @BUFFERSIZE points
		for (int i = 0; i < BUFFERSIZE; i++) {
			// mjd value ...
			double mjdI = mjdStart + i * mjdStep;
			// ... and epoch
			double epochI = pal.Epj(mjdI);

			// Each sample repeats the single-date pipeline at mjdI = mjdStart + i * mjdStep. With
			// a 1095-day window (two past years plus one ahead), the step is 10.95 days. Because i
			// stops at BUFFERSIZE - 1, the last sample falls one step before mjdStop.
			AngleDR targetPmCorrectedI = pal.Pm(targetPosition, targetPm_rad,
					targetParallax_arcsec, 0.0, 2000.0, epochI);
			AngleDR referencePmCorrectedI = pal.Pm(referencePosition,
					referencePm_rad, referenceParallax_arcsec, 0.0, 2000.0,
					epochI);

			// -------------------------------------------------------------------
			// Full precession
			// with target & reference stars
			// Mapqk(Stardata, AMParams mappa)
			// -------------------------------------------------------------------

			AMParams mappaI = pal.Mappa(2000.0, mjdI);

			// Mappa is rebuilt for every sample because the apparent-place parameters depend on
			// the date.
			Stardata targetStardataI = new Stardata(targetPmCorrectedI,
					zeroProperMotion_rad, targetParallax_arcsec, 0.0);
			Stardata referenceStardataI = new Stardata(referencePmCorrectedI,
					zeroProperMotion_rad, referenceParallax_arcsec, 0.0);

			AngleDR targetFullPrecI = pal.Mapqk(targetStardataI, mappaI);
			AngleDR referenceFullPrecI = pal.Mapqk(referenceStardataI, mappaI);

			// -------------------------------------------------------------------
			// Computes alpha, delta differences
			// -------------------------------------------------------------------

			double dAlphaI_arcsec = (referenceFullPrecI.getAlpha() - targetFullPrecI
					.getAlpha())
					/ Math.PI
					* 180
					* 3600
					* Math.cos(targetFullPrecI.getDelta());
			double dDeltaI_arcsec = (referenceFullPrecI.getDelta() - targetFullPrecI
					.getDelta()) / Math.PI * 180 * 3600;

			// The arcsec offsets are converted back to radians, e.g. 3600 arcsec becomes pi/180.
			// Xi keeps the cos(declination) factor.
			xiDeltaParallacticCoord_rad[i] = (((dAlphaI_arcsec / 3600) / 180) * Math.PI);
			etaDeltaParallacticCoord_rad[i] = (((dDeltaI_arcsec / 3600) / 180) * Math.PI);

			// -------------------------------------------------------------------
			// position of reference star
			// Conv from arcsec to rad
			// -------------------------------------------------------------------
			xiParallacticCoord_rad[i] = (((dAlphaI_arcsec / 3600) / 180) * Math.PI);
			etaParallacticCoord_rad[i] = (((dDeltaI_arcsec / 3600) / 180) * Math.PI);

		} // End for(int i =0...

		// Min and max are taken over the whole buffer, seeded by sample 0. On a tie, the ternaries
		// keep the current extreme.
		for (int i = 0; i < BUFFERSIZE; i++) {
			if (i == 0) {
				xiMinDeltaParallacticCoord_rad = xiDeltaParallacticCoord_rad[i];
				xiMaxDeltaParallacticCoord_rad = xiDeltaParallacticCoord_rad[i];
				etaMinDeltaParallacticCoord_rad = etaDeltaParallacticCoord_rad[i];
				etaMaxDeltaParallacticCoord_rad = etaDeltaParallacticCoord_rad[i];
			} else {
				xiMinDeltaParallacticCoord_rad = (xiMinDeltaParallacticCoord_rad < xiDeltaParallacticCoord_rad[i] ? xiMinDeltaParallacticCoord_rad
						: xiDeltaParallacticCoord_rad[i]);
				xiMaxDeltaParallacticCoord_rad = (xiMaxDeltaParallacticCoord_rad > xiDeltaParallacticCoord_rad[i] ? xiMaxDeltaParallacticCoord_rad
						: xiDeltaParallacticCoord_rad[i]);
				etaMinDeltaParallacticCoord_rad = (etaMinDeltaParallacticCoord_rad < etaDeltaParallacticCoord_rad[i] ? etaMinDeltaParallacticCoord_rad
						: etaDeltaParallacticCoord_rad[i]);
				etaMaxDeltaParallacticCoord_rad = (etaMaxDeltaParallacticCoord_rad > etaDeltaParallacticCoord_rad[i] ? etaMaxDeltaParallacticCoord_rad
						: etaDeltaParallacticCoord_rad[i]);
			}
		} // End for(int i...

	} // End For computeParallacticMotion ...

	/**
	 * Maps an MJD to the nearest sample with idx = round(BUFFERSIZE * (mjd - mjdStart) / (mjdStop
	 * - mjdStart)). With a window of 51000..52095, MJD 51547.5 gives round(50.0) = 50. mjdStop
	 * itself gives 100, which is past the last index and becomes 0. Before the window is set, both
	 * bounds are 0, and the resulting NaN or infinite ratio also ends up as 0.
	 */
	public int getIndexFromMjd(double modJulianDate) {
		// Index in the buffer for the given mjd, 0 when out of range

		int idx = (int) Math.round(((double) (BUFFERSIZE))
				* ((modJulianDate - mjdStart) / (mjdStop - mjdStart)));
		if (idx < 0)
			idx = 0;
		if (idx >= BUFFERSIZE)
			idx = 0;

		return idx;
	}

	/**
	 * Filters the event, sets the time window and recomputes each reference star whose inputs
	 * changed. Unless it returns early, it then fires with the incoming UUID.
	 */
	@Override
	public void valueChanged(MvcChangeEvent event) {
		if (debug()) {
			System.out.println("---------------> " + this.getClass()
					+ ".valueChanged(event)  from = " + event.getSource()
					+ " enumId = " + event.getId() + " UUID = "
					+ event.getUUID());
		}

		if (event.getUUID() != null && event.getUUID() == lastUUID) {
			if (debug())
				System.out
						.println("---------------> Do Nothing because UUID == lastUUID (lastUUID="
								+ lastUUID + ")");
			return;
		}

		// If event comes from Observation Preferences (peristence)
		if (event.getSource() == ModelPreferences.getInstance())
			if (event.getId() != EnumPreferences.PASTDATALIMIT_DBL.ordinal()) {
				// Preference events other than the past-data limit are dropped before lastUUID is
				// updated, so they neither trigger work nor mark their UUID as handled.
				return;
			}

		// == parallactic motion calculated only once
		lastUUID = event.getUUID();

		ModelObservationDate observationDateModel = ModelObservationDate
				.getInstance();

		// The observation date both sets the window around it and is the date of the single-epoch
		// table.
		double modifiedJulianDate = observationDateModel.getModifiedJulianDate();

		// Only date events are tested against the run. Target, reference star and preference
		// events always continue past this block.
		if (event.getSource() == observationDateModel) {
			double mjdRunStart = observationDateModel
					.getDoubleValue(EnumObservationDate.MJDRUNSTART_DBL);
			double mjdRunStop = observationDateModel
					.getDoubleValue(EnumObservationDate.MJDRUNSTOP_DBL);
			// For events from the date model inside a multi-night run, the event ends here without
			// firing; a one-day run or a date outside the run goes on computing.
			if (modifiedJulianDate >= mjdRunStart
					&& modifiedJulianDate <= mjdRunStop)
				if (mjdRunStart == mjdRunStop) {
					// same run start and stop: go on computing
				} else {
					return;
				}
		}

		int currentNumberOfReferenceStars = GroupModelReferenceStar
				.getInstance().getCurrentNumberOfReferenceStars();

		// -------------------------------------------------------------------
		// Time window: PASTDATALIMIT years before mjd to one year after
		// -------------------------------------------------------------------
		int nbOfYears = (int) ModelPreferences.getInstance().getDoubleValue(
				EnumPreferences.PASTDATALIMIT_DBL);
		// nbOfYears truncates the preference toward zero (2.9 becomes 2), and a year is taken as
		// 365 days. With 2 years the window is mjd - 730 .. mjd + 365, i.e. 1095 days, and
		// getIndexFromMjd places the observation date at index 67.
		mjdStart = modifiedJulianDate - nbOfYears * 365.0;
		mjdStop = modifiedJulianDate + 365;

		// Only the reference stars currently in use are computed, in index order. Each computation
		// overwrites the static extremes, so they are copied into that star's model before the
		// next index.
		for (int i = 0; i < currentNumberOfReferenceStars; i++) {
			ModelReferenceStar modelReferenceStar = GroupModelReferenceStar
					.getInstance().getModelReferenceStar(i);

			if (debug())
				System.out.println("ModelObservationDate.getInstance()"
						+ ".isModelChanged() "
						+ ModelObservationDate.getInstance().isModelChanged());
			if (debug())
				System.out.println("ModelTargetStar.getInstance()"
						+ ".isModelChanged() "
						+ ModelTargetStar.getInstance().isModelChanged());
			if (debug())
				System.out.println("ModelReferenceStar[" + i + "].getInstance()"
						+ ".isModelChanged() "
						+ modelReferenceStar.isModelChanged());
			if (debug())
				System.out
						.println("ModelElevationPlotPreferences.getInstance()"
								+ ".isModelChanged() "
								+ ModelPreferences.getInstance()
										.isModelChanged());

			// A star is recomputed when the date, target or preferences model, or that star's own
			// model, reports a change. Otherwise its model is left as it was.
			if (ModelObservationDate.getInstance().isModelChanged()
					|| ModelTargetStar.getInstance().isModelChanged()
					|| modelReferenceStar.isModelChanged()
					|| ModelPreferences.getInstance().isModelChanged()) {
				// Interface has changed : update
				System.out
						.println("=======================================================================================");
				System.out
						.println("ModelParallacticMotion:computeParallacticMotion for reference Star No "
								+ i);
				System.out
						.println("=======================================================================================");

				// -------------------------------------------------------------------
				// Compute the parallactic motion
				// -------------------------------------------------------------------
				computeParallacticMotion(
						ModelObservationDate.getInstance(),
						ModelTargetStar.getInstance(),
						modelReferenceStar);

				// model reference star
				modelReferenceStar
						.setXiDeltaParallacticCoord_Rad(xiDeltaParallacticCoord_rad);
				modelReferenceStar
						.setEtaDeltaParallacticCoord_Rad(etaDeltaParallacticCoord_rad);
				modelReferenceStar
						.setXiMinDeltaParallacticCoord_Rad(xiMinDeltaParallacticCoord_rad);
				modelReferenceStar
						.setXiMaxDeltaParallacticCoord_Rad(xiMaxDeltaParallacticCoord_rad);
				modelReferenceStar
						.setEtaMinDeltaParallacticCoord_Rad(etaMinDeltaParallacticCoord_rad);
				modelReferenceStar
						.setEtaMaxDeltaParallacticCoord_Rad(etaMaxDeltaParallacticCoord_rad);
			}
		}

		// -------------------------------------------------------------------
		// warn fire Value Changed !
		// -------------------------------------------------------------------
		if (debug())
			System.out.println("Parallactic Motion fire Value with uuid="
					+ event.getUUID());
		// Fires even when no star needed recomputation, passing the incoming UUID on.
		fireValueChanged(event.getUUID());
	}

	/**
	 * Prints the current call stack, keeping only frames whose text starts with the application
	 * package prefix. The first frame kept is showTrace itself.
	 */
	public void showTrace() {
		final StackTraceElement[] stacktr = new Throwable().getStackTrace();
		System.out
				.println("+--------STACK------------------------------------------+");
		for (int i = 0; i < stacktr.length; i++)
			if (stacktr[i].toString().startsWith("org.renvivel.paos.apes"))
				System.out.println("| " + stacktr[i]);
		System.out
				.println("+---END--STACK------------------------------------------+");
	}
} // End public class ModelParallacticMotion
