/*
 * Starts the tool by obtaining its shared models in a fixed order, setting the observatory site,
 * building the GUI, and then firing a value-changed notification on each model from the start-up
 * state. All of it happens in the constructor. Models are obtained first. The site is then set
 * with notifications switched off. The GUI singleton is created next. Finally apesMainUpdate fires
 * on the target star, date, moment, observatory, baseline, atmosphere and preferences, then on
 * each planet's orbital parameters and each reference star, and every one of these calls carries
 * one UUID.
 */
package org.renvivel.paos.apes.main;

import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.models.ModelObservatoryPosition;

import java.util.UUID;

import org.renvivel.paos.apes.astrometry.ModelParallacticMotion;
import org.renvivel.paos.apes.atmosphere.ModelAtmosphericParameters;
import org.renvivel.paos.apes.baseline.ModelBaseLine;
import org.renvivel.paos.apes.etc.PrimaEtcListener;
import org.renvivel.paos.apes.models.GroupModelOrbitalParams;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelObservationMoment;
import org.renvivel.paos.apes.models.ModelTargetStar;
import org.renvivel.paos.apes.orm.ModelObservingRunManagement;
import org.renvivel.paos.apes.preferences.ModelPreferences;
import org.renvivel.paos.apes.uif.ApesUif;

/**
 * Does its work during construction; the only state it keeps lives in the singletons it touches.
 */
public class Apes {

	public Apes(){
		
		// The returned instances are discarded: these calls only obtain each model in this order,
		// before the site is set or the GUI is built.
		ModelPreferences.getInstance();
		ModelObservatoryPosition.getInstance();
		ModelObservationDate.getInstance();
		ModelObservationMoment.getInstance();
		ModelBaseLine.getInstance();
		ModelTargetStar.getInstance();
		ModelAtmosphericParameters.getInstance();
		ModelObservingRunManagement.getInstance();
		GroupModelReferenceStar.getInstance();
		GroupModelOrbitalParams.getInstance();
		// Created before its readers, so it computes the reference stars' motion before they run.
		ModelParallacticMotion.getInstance();
		// Obtained after all the models above.
		PrimaEtcListener.getInstance();

		// Initialisation of main parameters
		initialiseBasicSetUp();

		// The MJD printed below is read before any notification has been fired from here.
		System.out.println();
		System.out.println("------------------------------------------------------------------------------------------------");
		System.out.println("Models ready for mjd="+ModelObservationDate.getInstance().getModifiedJulianDate());		
		System.out.println("------------------------------------------------------------------------------------------------");
		System.out.println();

		// Initialisation of GUI
		ApesUif.getInstance();

		// Set up existing models and trigger model update
		System.out.println();
		System.out.println("------------------------------------------------------------------------------------------------");
		System.out.println("GUI ready, update the tool");		
		System.out.println("------------------------------------------------------------------------------------------------");
		System.out.println();
		// Called only after ApesUif.getInstance has returned, so the first full update runs once
		// the GUI exists.
		apesMainUpdate();
	}

	/**
	 * Chooses the observatory site from a telescope name held in a local constant.
	 */
	private void initialiseBasicSetUp() {

		// Set up telescope
		String cmdline_tel = "PRIMA";
		
		// Notifications are switched off before the change and back on after it, so setting the
		// site here does not notify anyone.
		ModelObservatoryPosition mtp = ModelObservatoryPosition.getInstance();
		// site is changed silently, listeners are notified later by apesMainUpdate
		mtp.setFireValueEnabled(false);
		// "PRIMA" selects Paranal and any other name selects La Silla; the name is fixed just
		// above, so this always picks Paranal.
		if (cmdline_tel.compareTo("PRIMA")==0 || cmdline_tel == null){
			mtp.setSiteName("Paranal");
		} else {
			mtp.setSiteName("La Silla");
		}
		// Notifications must be switched back on here, or later site changes would also stay
		// silent.
		mtp.setFireValueEnabled(true);
	}

	/**
	 * Fires every model once, passing null and a shared id to each fireValueChanged call.
	 */
	private void apesMainUpdate() {
		
		// A fresh random id, passed unchanged to every fireValueChanged call in this pass.
		UUID startUID=UUID.randomUUID();
		
		System.out.println("Apes:apesMainUpdate:================================================================================");
		System.out.println("Apes:apesMainUpdate:========================> fireValue on ModelTargetStar <========================");
		System.out.println("Apes:apesMainUpdate:================================================================================");
		// The target star is fired first; the steps below follow the order of this method.
		ModelTargetStar.getInstance().fireValueChanged(null, startUID);

		System.out.println("Apes:apesMainUpdate:=====================================================================================");
		System.out.println("Apes:apesMainUpdate:========================> fireValue on ModelObservationDate <========================");
		System.out.println("Apes:apesMainUpdate:=====================================================================================");
		ModelObservationDate.getInstance().fireValueChanged(null, startUID);

		System.out.println("Apes:apesMainUpdate:=======================================================================================");
		System.out.println("Apes:apesMainUpdate:========================> fireValue on ModelObservationMoment <========================");
		System.out.println("Apes:apesMainUpdate:=======================================================================================");
		ModelObservationMoment.getInstance().fireValueChanged(null, startUID);

		System.out.println("Apes:apesMainUpdate:=========================================================================================");
		System.out.println("Apes:apesMainUpdate:========================> fireValue on ModelObservatoryPosition <========================");
		System.out.println("Apes:apesMainUpdate:=========================================================================================");
		ModelObservatoryPosition.getInstance().fireValueChanged(null,startUID);

		System.out.println("Apes:apesMainUpdate:==============================================================================");
		System.out.println("Apes:apesMainUpdate:========================> fireValue on ModelBaseLine <========================");
		System.out.println("Apes:apesMainUpdate:==============================================================================");
		ModelBaseLine.getInstance().fireValueChanged(null,startUID);

		System.out.println("Apes:apesMainUpdate:===========================================================================================");
		System.out.println("Apes:apesMainUpdate:========================> fireValue on ModelAtmosphericParameters <========================");
		System.out.println("Apes:apesMainUpdate:===========================================================================================");
		ModelAtmosphericParameters.getInstance().fireValueChanged(null,startUID);
		
		System.out.println("Apes:apesMainUpdate:===========================================================================================");
		System.out.println("Apes:apesMainUpdate:========================> fireValue on ModelElevationPlotPreferences <=====================");
		System.out.println("Apes:apesMainUpdate:===========================================================================================");
		// The preferences are the last single model fired, ahead of the planets and reference
		// stars.
		ModelPreferences.getInstance().fireValueChanged(null,startUID);

		int numPlanet;
		// The bound is read again before each pass. With zero planets nothing is fired, and
		// indices run from 0 to count minus 1.
		for (numPlanet=0;numPlanet<GroupModelOrbitalParams.getInstance().getCurrentNumberOfPlanets();numPlanet++) {

			System.out.println("Apes:apesMainUpdate:=====================================================================================");
			System.out.println("Apes:apesMainUpdate:========================> fireValue on ModelOrbitalParams "+numPlanet+" <========================");
			System.out.println("Apes:apesMainUpdate:=====================================================================================");
			GroupModelOrbitalParams.getInstance().getModelOrbitalParams(numPlanet).fireValueChanged(null,startUID);
		}
		
		int numStar;
		// Same pattern as the planets: one fire per reference star at indices 0 to count minus 1,
		// and none when the count is 0.
		for (numStar=0;numStar<GroupModelReferenceStar.getInstance().getCurrentNumberOfReferenceStars();numStar++) {

			System.out.println("Apes:apesMainUpdate:=====================================================================================");
			System.out.println("Apes:apesMainUpdate:========================> fireValue on ModelReferenceStar "+numStar+" <========================");
			System.out.println("Apes:apesMainUpdate:=====================================================================================");
			GroupModelReferenceStar.getInstance().getModelReferenceStar(numStar).fireValueChanged(null,startUID);
		}
	}
}
