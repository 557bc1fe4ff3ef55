/*
 * Opens the wizard and the PAF selection dialogs through the shared Answers watcher and closes
 * them with a window-closing event. It checks that the run name, the observation mode and the
 * scheduler frame stay as they were, as after Cancel. Another test starts a one-night run and
 * moves the date one day later through the menu. It then cancels a new one-night dialog and checks
 * that both the run name and the moved date are kept.
 */
package org.renvivel.paos.apes.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.renvivel.paos.apes.orm.ObservingRunWizardTest.nth;
import static org.renvivel.paos.apes.orm.ObservingRunWizardTest.press;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.renvivel.paos.apes.ApesTestSupport;
import org.renvivel.paos.apes.dialog.DialogOneNight;
import org.renvivel.paos.apes.dialog.DialogPafSelection;
import org.renvivel.paos.apes.dialog.DialogPhaseOne;
import org.renvivel.paos.apes.dialog.DialogPhaseTwo;
import org.renvivel.paos.apes.dialog.DialogSelectAWizard;
import org.renvivel.paos.apes.orm.ObservingRunWizardTest.Answers;
import org.renvivel.paos.apes.scheduler.SchedulerWidgetFrame;

import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.util.TimeConversion;

/**
 * The wizard's and the PAF selection's dialogs closed with the window's close control instead of
 * a button, and Cancel in a run's dialog while a run is on. Needs a display (xvfb-run).
 */
public class ObservingRunDialogsClosedTest {

	/**
	 * Posts the event that a window's close control sends, so the dialog reacts as it would to a
	 * user closing it.
	 */
	private static final Consumer<Window> CLOSE = w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));

	private static String runName() {
		return ModelObservingRunManagement.getInstance().getStringValue(EnumObservingRunManagement.RUNNAME_STR);
	}

	/** Run > Wizard, the radio button of a run, Validate, then the run's dialog answered. */
	private static void runDialog(int runButton, Class<?> runDialog, Consumer<Window> answer) throws Exception {
		// In the selector, radio button 0 opens the phase one dialog, 1 phase two and 2 one night,
		// as used below.
		new Answers().when(Answers.dialog(DialogSelectAWizard.class), w -> {
			nth((Container) w, JRadioButton.class, runButton).doClick();
			press((Container) w, "Validate");
		}).when(Answers.dialog(runDialog), answer).around(() -> ApesTestSupport.menuItem("Run", "Wizard").doClick());
	}

	@Test
	public void aClosedWizardOrRunDialogIsItsCancel() throws Exception {
		ApesTestSupport.startedProgram();
		// Saved before any dialog is closed, so the name can be compared afterwards.
		String run = runName();
		// Closes the selector itself, before any run is chosen.
		new Answers().when(Answers.dialog(DialogSelectAWizard.class), CLOSE)
				.around(() -> ApesTestSupport.menuItem("Run", "Wizard").doClick());
		runDialog(0, DialogPhaseOne.class, CLOSE);
		runDialog(1, DialogPhaseTwo.class, CLOSE);
		runDialog(2, DialogOneNight.class, CLOSE);
		assertEquals(run, runName());
		assertFalse(ModelObservationDate.getInstance().isWorkingInObservationMode());
	}

	@Test
	public void cancelInARunDialogKeepsTheDateOfTheRunOn() throws Exception {
		ApesTestSupport.startedProgram();
		runDialog(2, DialogOneNight.class, w -> {
			nth((Container) w, JFormattedTextField.class, 0).setText("15/06/2026");
			press((Container) w, "Validate");
		});
		// The menu lookup and the click both run on the event thread.
		SwingUtilities.invokeAndWait(() -> ApesTestSupport.menuItem("Setup", "Set a date", "Day After").doClick());
		// The MJD of the day after the run's night, where Day After must have moved the date.
		double nextNight = TimeConversion.convertFormattedDateToMjd("16/06/2026");
		assertEquals(nextNight, ModelObservationDate.getInstance().getModifiedJulianDate(), 0);

		// Cancel must leave both the running run and the date it was moved to untouched.
		runDialog(2, DialogOneNight.class, w -> press((Container) w, "Cancel"));
		assertEquals("15/06/2026", runName());
		assertEquals(nextNight, ModelObservationDate.getInstance().getModifiedJulianDate(), 0);
	}

	@Test
	public void aClosedPafSelectionIsItsCancel() throws Exception {
		ApesTestSupport.startedProgram();
		// Each of the three items opens the selection dialog first. Closing that dialog must stop
		// the action before any import or export.
		for (String[] item : new String[][] { { "Run", "Import PAF's" }, { "Run", "Export", "Observing Schedule (PDF file)" },
				{ "Run", "Export", "PAF's List (ASCII list)" } }) {
			new Answers().when(Answers.dialog(DialogPafSelection.class), CLOSE).around(() -> ApesTestSupport.menuItem(item).doClick());
		}
		assertFalse(SchedulerWidgetFrame.getInstance().isShowing());
	}
}
