/*
 * Drives the observing-run wizard: selectAWizard shows a selector dialog, dispatches to a
 * phase-one, phase-two, one-night or close handler, and returns to the selector when a handler
 * reports Back. Each run handler reads dates from its own dialog and clamps them into mjdRunStart
 * and mjdRunStop. It then switches registered AWT components on or off and writes run name,
 * baseline and baseline permission into the shared run model with one change notification.
 * selectAWizard afterwards copies the stored run dates into the observation-date model when that
 * model reports observation mode. The class is a lazily created singleton, so registered
 * components and run dates persist across wizard runs.
 */
package org.renvivel.paos.apes.orm;

import ch.unige.obs.skops.modelEnums.EnumObservationDate;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.models.ModelObservatoryPosition;
import ch.unige.obs.skops.util.TimeConversion;

import java.awt.Component;
import java.util.Vector;

import org.renvivel.paos.apes.dialog.DialogOneNight;
import org.renvivel.paos.apes.dialog.DialogPhaseOne;
import org.renvivel.paos.apes.dialog.DialogPhaseTwo;
import org.renvivel.paos.apes.dialog.DialogSelectAWizard;
import org.renvivel.paos.apes.uif.ApesUif;

/**
 * ObservingRunManagement. Singleton. It is responsible of controlling the ORM.
 * It stores the run dates chosen in the wizard.
 */
public class ObservingRunManagement {
	private static ObservingRunManagement instance;

	/**
	 * Components switched together when a run starts or closes: the Enabled list gets the mode
	 * flag and the Disabled list gets its negation.
	 */
	private Vector<Component> componentsEnabledInRunMode;
	private Vector<Component> componentsDisabledInRunMode;
	/**
	 * Same pairing for the one-night switch, driven by whether the applied run starts and stops on
	 * the same MJD.
	 */
	private Vector<Component> componentsEnabledInRunModeForOneNight;
	private Vector<Component> componentsDisabledInRunModeForOneNight;

	/**
	 * Run bounds as modified Julian days, written by whichever handler finished last and read by
	 * selectAWizard; after clamping, mjdRunStop lies between mjdRunStart and mjdRunStart + 182.
	 */
	private double mjdRunStart;
	private double mjdRunStop;

	/**
	 * Returns the unique Object
	 */
	public static ObservingRunManagement getInstance() {
		if(null==instance) {
			instance = new ObservingRunManagement();
		}
		return instance;
	}

	private ObservingRunManagement() {
		// Components enabled or disabled depending on the "working in Run mode" state
		componentsEnabledInRunMode = new Vector<Component>();
		componentsDisabledInRunMode = new Vector<Component>();
		componentsEnabledInRunModeForOneNight = new Vector<Component>();
		componentsDisabledInRunModeForOneNight = new Vector<Component>();
	}

	/**
	 * Shows the wizard chain, then applies the chosen run dates only if the date model reports
	 * observation mode. Cancel on the selector or in a run's dialog leaves everything unchanged.
	 */
	public void selectAWizard() {
		ModelObservatoryPosition modelObservatoryPosition=ModelObservatoryPosition.getInstance();
		ModelObservationDate modelObservationDate = ModelObservationDate.getInstance();

		double mjdOfToday = modelObservationDate.getTheMjdOfToday();
		// A result of -1 means Cancel on the selector or inside a run dialog, and then this method
		// changes nothing.
		if(manageSelectAWizard(mjdOfToday) == -1) {
			return;
		}

		// Reached after any finished choice, including Close, which sets
		// WORKINGINOBSERVATIONMODE_BOOL to false first; after Close, mjdRunStart and mjdRunStop
		// still hold the dates of the previous run.
		if(modelObservationDate.isWorkingInObservationMode()) {
			System.out.println("selectAWizard: set modelObservationDate:" + mjdRunStart + " " + mjdRunStop);
			modelObservatoryPosition.setSiteName("Paranal");
			ApesUif.getInstance().showPrimaPanel(true);

			// enable or disable some Components immediately:
			boolean enable = (mjdRunStop == mjdRunStart)?true:false;
			setWorkingObservatioModeForOneNight(enable);

			// Set all the mjds in the modelObservationDate
			modelObservationDate.setMjdRunStart(mjdRunStart);
			modelObservationDate.setMjdRunStop(mjdRunStop);

			// Mjd limits
			double mjdLimitMini = mjdRunStart;
			double mjdLimitMaxi = mjdRunStart;
			modelObservationDate.setMjdLimitMini(mjdLimitMini);
			modelObservationDate.setMjdLimitMaxi(mjdLimitMaxi);

			// The current date moves to the run start last, after the run bounds and limits are
			// set.
			modelObservationDate.setModifiedJulianDay(mjdRunStart);
		}
	}

	/**
	 * Registers a component that is disabled when a run starts and enabled again on close; the
	 * list keeps it for the life of the singleton.
	 */
	public void addComponentDisabledInRunMode(Component component) {
		componentsDisabledInRunMode.addElement(component);
	}

	/**
	 * Registers a component that is enabled only when the applied run has equal start and stop
	 * MJDs.
	 */
	public void addComponentEnabledInRunModeForOneNight(Component component) {
		componentsEnabledInRunModeForOneNight.addElement(component);
	}

	/**
	 * true enters run mode and false, from the close handler, leaves it; the two lists receive
	 * opposite states.
	 */
	private void setWorkingObservationMode(boolean enable) {
		for(int i = 0; i < componentsEnabledInRunMode.size(); i++) {
			componentsEnabledInRunMode.elementAt(i).setEnabled(enable);
		}
		for(int i = 0; i < componentsDisabledInRunMode.size(); i++) {
			componentsDisabledInRunMode.elementAt(i).setEnabled(!enable);
		}
	}

	/**
	 * Called only from selectAWizard once the run dates are known; each call overwrites the
	 * previous one-night state.
	 */
	private void setWorkingObservatioModeForOneNight(boolean enable) {
		for(int i = 0; i < componentsEnabledInRunModeForOneNight.size(); i++) {
			componentsEnabledInRunModeForOneNight.elementAt(i).setEnabled(enable);
		}
		for(int i = 0; i < componentsDisabledInRunModeForOneNight.size(); i++) {
			componentsDisabledInRunModeForOneNight.elementAt(i).setEnabled(!enable);
		}
	}


	// PRIVATE METHODS
	/**
	 *
	 * @param mjdOfToday
	 * @return -1 if cancel was used, on the selector or in a run's dialog
	 */
	private int manageSelectAWizard(double mjdOfToday) {
		// The selector is a shared instance, packed once and shown again after every Back.
		DialogSelectAWizard dialogSelectAWizard = DialogSelectAWizard.getInstance();
		int ret = 0;
		dialogSelectAWizard.pack();
		// Handler codes are 0 for finished, -1 for Cancel and -2 for Back; only -2 repeats the
		// loop. If no choice is selected on a pass, ret keeps its earlier value: 0 on the first
		// pass ends the method, -2 after a Back shows the selector again.
		do {
			dialogSelectAWizard.setVisible(true);
			String button = dialogSelectAWizard.getValue();
			// Cleared right after reading, before any branch, so it also runs on the Cancel path.
			dialogSelectAWizard.resetValue();
			// Cancel is checked before the radio buttons, so it ends the wizard whatever choice is
			// selected.
			if(button.compareTo("Cancel") == 0) {
				return -1;
			}

			// --- Phase one
			if(dialogSelectAWizard.isPhaseOneRadioButtonSelected() == true) {
				ret = managePhaseOne(mjdOfToday);
			}

			// --- Phase two
			else if(dialogSelectAWizard.isPhaseTwoRadioButtonSelected() == true) {
				ret = managePhaseTwo(mjdOfToday);
			}

			// --- One Night
			else if(dialogSelectAWizard.isOneNightButtonSelected() == true) {
				ret = manageOneNightRun(mjdOfToday);
			}
			// --- Close
			else if(dialogSelectAWizard.isCloseObservingRunButtonSelected() == true) {
				// Close has no dialog and cannot report Back, so it always ends the loop.
				manageCloseObservingRun();
				ret = 0;
			}
		} while(ret == -2); // user required back

		return ret;
	}

	/**
	 * Phase one leaves the baseline unknown and keeps baseline selection open; Cancel and Back
	 * return before any field or model is changed.
	 */
	private int managePhaseOne(double mjdOfToday) {
		// A new dialog is built on each call and seeded with today's MJD.
		DialogPhaseOne dialogPhaseOne = new DialogPhaseOne(mjdOfToday);
		dialogPhaseOne.pack();
		dialogPhaseOne.setVisible(true);
		String button = dialogPhaseOne.getValue();
		dialogPhaseOne.resetValue();
		if(button.compareTo("Cancel") == 0) {
			return -1;
		}
		if(button.compareTo("Back") == 0) {
			return -2;
		}
		String startDate = dialogPhaseOne.getStartDate();
		String stopDate = dialogPhaseOne.getStopDate();
		System.out.println("dialogPhaseOne startDate           :" + startDate);
		System.out.println("dialogPhaseOne stopDate            :" + stopDate);
		mjdRunStart = TimeConversion.convertFormattedDateToMjd(startDate);
		mjdRunStop = TimeConversion.convertFormattedDateToMjd(stopDate);
		// Clamp: a stop before the start becomes the start, and a span over 182 days is cut.
		// Example: start 60000 with stop 59990 gives 60000; with stop 60300 it gives 60182.
		mjdRunStop = (mjdRunStop < mjdRunStart)?mjdRunStart:mjdRunStop;
		mjdRunStop = (mjdRunStop > mjdRunStart + 182.0)?mjdRunStart + 182.0:mjdRunStop;
		// Formatting the clamped values back makes the run name show the dates actually stored,
		// not the typed ones.
		String runStart = TimeConversion.convertMjdToFormattedDate(mjdRunStart);
		String runStop = TimeConversion.convertMjdToFormattedDate(mjdRunStop);

		// Enable or disable some widgets __immediately__
		setWorkingObservationMode(true);

		// Fire 'ModelObservingRunManagement' listeners
		ModelObservingRunManagement modelObservingRunManagement = ModelObservingRunManagement.getInstance();

		// fireValueChanged should be made only once
		modelObservingRunManagement.setFireValueEnabled(false);
		// Firing is off for these three writes and turned on again before the one explicit fire,
		// so listeners get a single notification with all three values already set.
		modelObservingRunManagement.setValue(EnumObservingRunManagement.ALLOWSBASESELECTION_BOOL, true); // allows other baseline selections
		modelObservingRunManagement.setValue(EnumObservingRunManagement.RUNNAME_STR, runStart + " to " + runStop);
		modelObservingRunManagement.setValue(EnumObservingRunManagement.ORMBASELINE_STR, "");  // unknown at this moment
		modelObservingRunManagement.setFireValueEnabled(true);
		modelObservingRunManagement.fireValueChanged();

        ModelObservationDate modelObservationDate = ModelObservationDate.getInstance();
        // The date model's observation-mode value is set only after the run model has notified its
        // listeners.
        modelObservationDate.setValue(EnumObservationDate.WORKINGINOBSERVATIONMODE_BOOL, true);

		// Show the 'Limits on observability' panel:
		ApesUif.getInstance().showLimitObservabilityPanel(true);
		return 0;
	}

	/**
	 * Differs from phase one by taking the baseline from the dialog and storing false for
	 * ALLOWSBASESELECTION_BOOL, which ties the run to that baseline.
	 */
	private int managePhaseTwo(double mjdOfToday) {
		DialogPhaseTwo dialogPhaseTwo = new DialogPhaseTwo(mjdOfToday);
		dialogPhaseTwo.pack();
		dialogPhaseTwo.setVisible(true);
		String button = dialogPhaseTwo.getValue();
		dialogPhaseTwo.resetValue();
		if(button.compareTo("Cancel") == 0) {
			return -1;
		}
		if(button.compareTo("Back") == 0) {
			return -2;
		}
		String startDate = dialogPhaseTwo.getStartDate();
		String stopDate = dialogPhaseTwo.getStopDate();
		String baseLine = dialogPhaseTwo.getBaseLine();
		System.out.println("dialogPhaseTwo startDate           :" + startDate);
		System.out.println("dialogPhaseTwo stopDate            :" + stopDate);
		System.out.println("dialogPhaseTwo baseLine            :" + baseLine);
		// Same parsing and 182-day clamp as in phase one.
		mjdRunStart = TimeConversion.convertFormattedDateToMjd(startDate);
		mjdRunStop = TimeConversion.convertFormattedDateToMjd(stopDate);
		mjdRunStop = (mjdRunStop < mjdRunStart)?mjdRunStart:mjdRunStop;
		mjdRunStop = (mjdRunStop > mjdRunStart + 182.0)?mjdRunStart + 182.0:mjdRunStop;
		String runStart = TimeConversion.convertMjdToFormattedDate(mjdRunStart);
		String runStop = TimeConversion.convertMjdToFormattedDate(mjdRunStop);

		// We need to enable or disable some widgets __immediately__
		setWorkingObservationMode(true);

		// Fire 'ModelObservingRunManagement' listeners
		ModelObservingRunManagement modelObservingRunManagement = ModelObservingRunManagement.getInstance();

		// fireValueChanged should be made only once
		modelObservingRunManagement.setFireValueEnabled(false);
		modelObservingRunManagement.setValue(EnumObservingRunManagement.ALLOWSBASESELECTION_BOOL, false); // prevents any other baseline selection
		modelObservingRunManagement.setValue(EnumObservingRunManagement.RUNNAME_STR, runStart + " to " + runStop);
		modelObservingRunManagement.setValue(EnumObservingRunManagement.ORMBASELINE_STR, baseLine);  // known at this moment
		modelObservingRunManagement.setFireValueEnabled(true);
		modelObservingRunManagement.fireValueChanged();

        ModelObservationDate modelObservationDate = ModelObservationDate.getInstance();
        modelObservationDate.setValue(EnumObservationDate.WORKINGINOBSERVATIONMODE_BOOL, true);

		// Show the 'Limits on observability' panel:
		ApesUif.getInstance().showLimitObservabilityPanel(true);
		return 0;
	}

	/**
	 * One-night run: dates and baseline come from the dialog and baseline selection stays allowed,
	 * but the run name is the start date alone and the limits panel is hidden instead of shown.
	 */
	private int manageOneNightRun(double mjdOfToday) {
		DialogOneNight dialogOneNight = new DialogOneNight(mjdOfToday);
		dialogOneNight.pack();
		dialogOneNight.setVisible(true);
		String button = dialogOneNight.getValue();
		dialogOneNight.resetValue();
		if(button.compareTo("Cancel") == 0) {
			return -1;
		}
		if(button.compareTo("Back") == 0) {
			return -2;
		}
		String startDate = dialogOneNight.getStartDate();
		String stopDate = dialogOneNight.getStopDate();
		String baseLine = dialogOneNight.getBaseLine();
		System.out.println("dialogOneNight startDate           :" + startDate);
		System.out.println("dialogOneNight stopDate            :" + stopDate);
		System.out.println("dialogOneNight baseLine            :" + baseLine);
		mjdRunStart = TimeConversion.convertFormattedDateToMjd(startDate);
		mjdRunStop = TimeConversion.convertFormattedDateToMjd(stopDate);
		// A stop equal to the start after clamping is what later makes selectAWizard switch the
		// one-night components on.
		mjdRunStop = (mjdRunStop < mjdRunStart)?mjdRunStart:mjdRunStop;
		mjdRunStop = (mjdRunStop > mjdRunStart + 182.0)?mjdRunStart + 182.0:mjdRunStop;
		String runStart = TimeConversion.convertMjdToFormattedDate(mjdRunStart);
		TimeConversion.convertMjdToFormattedDate(mjdRunStop);

		// We need to enable or disable some widgets __immediately__
		setWorkingObservationMode(true);

		// Fire 'ModelObservingRunManagement' listeners
		ModelObservingRunManagement modelObservingRunManagement = ModelObservingRunManagement.getInstance();

		// fireValueChanged should be made only once
		modelObservingRunManagement.setFireValueEnabled(false);
		modelObservingRunManagement.setValue(EnumObservingRunManagement.ALLOWSBASESELECTION_BOOL, true); // allows other baseline selections
		modelObservingRunManagement.setValue(EnumObservingRunManagement.RUNNAME_STR, runStart);
		modelObservingRunManagement.setValue(EnumObservingRunManagement.ORMBASELINE_STR, baseLine);  // known at this moment
		modelObservingRunManagement.setFireValueEnabled(true);
		modelObservingRunManagement.fireValueChanged();

        ModelObservationDate modelObservationDate = ModelObservationDate.getInstance();
        modelObservationDate.setValue(EnumObservationDate.WORKINGINOBSERVATIONMODE_BOOL, true);

		// Hide the 'Limits on observability' panel:
		ApesUif.getInstance().showLimitObservabilityPanel(false);
		return 0;
	}

	/**
	 * Close opens no dialog: it takes the components out of run mode, restores the default run
	 * name with an empty baseline, turns the date model's observation mode off and calls
	 * resetToOneDay, leaving mjdRunStart and mjdRunStop as they were.
	 */
	private void manageCloseObservingRun() {
		String runName = "Undef (see Run-Wizard menu)";
		// We need to enable or disable some widgets __immediately__
		setWorkingObservationMode(false);

		// Fire 'ModelObservingRunManagement' listeners
		ModelObservingRunManagement modelObservingRunManagement = ModelObservingRunManagement.getInstance();

		// fireValueChanged should be made only once
		modelObservingRunManagement.setFireValueEnabled(false);
		modelObservingRunManagement.setValue(EnumObservingRunManagement.ALLOWSBASESELECTION_BOOL, true);
		modelObservingRunManagement.setValue(EnumObservingRunManagement.RUNNAME_STR, runName);
		modelObservingRunManagement.setValue(EnumObservingRunManagement.ORMBASELINE_STR, "");  // no baseline
		modelObservingRunManagement.setFireValueEnabled(true);
		modelObservingRunManagement.fireValueChanged();

        ModelObservationDate modelObservationDate = ModelObservationDate.getInstance();
        modelObservationDate.setValue(EnumObservationDate.WORKINGINOBSERVATIONMODE_BOOL, false);
        modelObservationDate.resetToOneDay();

		// Hide 'Limits on observability' panel:
		ApesUif.getInstance().showLimitObservabilityPanel(false);
	}
}
