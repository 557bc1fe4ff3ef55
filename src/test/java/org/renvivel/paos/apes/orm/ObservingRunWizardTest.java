/*
 * Provides the Answers watcher and the press and nth lookups that other tests share, and uses them
 * on the wizard's runs: phase one with its clamping, phase two's period check boxes, one night,
 * and closing the run. Answers is a thread that polls showing windows every 100 ms. It matches its
 * registered steps in order and runs each action on the event thread. Meanwhile around clicks the
 * menu on the event thread and waits while modal dialogs are open. The results land in singletons
 * (run management, observation date, baseline), which the tests read after each wizard run.
 */
package org.renvivel.paos.apes.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.renvivel.paos.apes.ApesTestSupport;
import org.renvivel.paos.apes.baseline.ModelBaseLine;
import org.renvivel.paos.apes.dialog.DialogOneNight;
import org.renvivel.paos.apes.dialog.DialogPhaseOne;
import org.renvivel.paos.apes.dialog.DialogPhaseTwo;
import org.renvivel.paos.apes.dialog.DialogSelectAWizard;
import org.renvivel.paos.apes.uif.LimitObservabilityPanel;

import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.util.TimeConversion;

/**
 * Run > Wizard and its four runs, answered in the dialogs as a user does, and the
 * "Reset to One Day" button of the observability limits. Needs a display (xvfb-run).
 */
public class ObservingRunWizardTest {

	/** Answers the program's modal windows from a watcher thread, one step per window, in order. */
	public static final class Answers extends Thread {
		/**
		 * Parallel lists: entry i of each list forms step i.
		 */
		private final List<Predicate<Window>> matches = new ArrayList<Predicate<Window>>();
		private final List<Consumer<Window>> actions = new ArrayList<Consumer<Window>>();
		/**
		 * Volatile because the watcher thread increments it while the test thread reads it in
		 * around.
		 */
		private volatile int done;

		/**
		 * Steps must be added before around starts the thread. It returns this so that calls can
		 * be chained.
		 */
		public Answers when(Predicate<Window> match, Consumer<Window> action) {
			matches.add(match);
			actions.add(action);
			return this;
		}

		public static Predicate<Window> dialog(Class<?> type) {
			return w -> type.isInstance(w);
		}

		public static Predicate<Window> titled(String title) {
			// Matches only JDialogs whose title is exactly this string.
			return w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle());
		}

		@Override
		public void run() {
			try {
				for (int step = 0; step < matches.size(); step++) {
					Window found = null;
					// Polls up to 300 times at 100 ms intervals, about 30 seconds per step.
					for (int i = 0; i < 300 && found == null; i++) {
						Thread.sleep(100);
						for (Window w : Window.getWindows()) {
							// If several showing windows match, the last one in getWindows order
							// is used.
							if (w.isShowing() && matches.get(step).test(w)) {
								found = w;
							}
						}
					}
					if (found == null) {
						// A step not found in time ends the run; later steps are not tried.
						break;
					}
					Window window = found;
					Consumer<Window> action = actions.get(step);
					// Swing keeps dispatching events while a modal dialog is shown. This action
					// therefore runs even though the user action is still blocked opening the
					// dialog.
					SwingUtilities.invokeAndWait(() -> action.accept(window));
					// Counted only after the action returns normally.
					done++;
				}
			} catch (Exception e) {
				// invokeAndWait wraps an action's failure, including a failed assertion. It is
				// printed here and the step stays uncounted, so the count check in around fails.
				e.printStackTrace();
			}
			// a missed step leaves a modal window open: close them so the test ends and fails
			if (done < matches.size()) {
				// Disposes every showing dialog. This releases the modal call in around, so the
				// test ends instead of hanging.
				SwingUtilities.invokeLater(() -> {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing()) {
							w.dispose();
						}
					}
				});
			}
		}

		/** Starts answering, runs the user's action on the event thread, and checks every window was answered. */
		public void around(Runnable userAction) throws Exception {
			// The watcher must start first, because the user action does not return until its
			// dialogs are closed.
			start();
			try {
				SwingUtilities.invokeAndWait(userAction);
			} catch (java.lang.reflect.InvocationTargetException e) {
				// Reports how far the steps got, together with the exception that the user action
				// threw on the event thread.
				throw new AssertionError("after " + done + " answered windows", e.getCause());
			}
			// Waits at most 40 seconds for the watcher, then requires every step to have run.
			join(40000);
			assertEquals("answered windows", matches.size(), done);
		}
	}

	/** Clicks the button (or check box) with this text below the container. */
	public static void press(Container container, String text) {
		// Presses the first button in find's order whose text equals this exactly. HTML labels
		// must be given with their markup.
		for (AbstractButton button : ApesTestSupport.find(container, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				button.doClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	public static <T> T nth(Container container, Class<T> type, int index) {
		// Index in find's order; an index past the last match throws.
		return ApesTestSupport.find(container, type).get(index);
	}

	private static double mjd(String date) {
		return TimeConversion.convertFormattedDateToMjd(date);
	}

	private static String runName() {
		return ModelObservingRunManagement.getInstance().getStringValue(EnumObservingRunManagement.RUNNAME_STR);
	}

	/** Run > Wizard, the radio button of the run, then the run's own dialog answered by fill. */
	private static void wizard(int runButton, Class<?> runDialog, Consumer<Window> fill) throws Exception {
		ApesTestSupport.startedProgram();
		Answers answers = new Answers().when(Answers.dialog(DialogSelectAWizard.class), w -> {
			nth((Container) w, JRadioButton.class, runButton).doClick();
			press((Container) w, "Validate");
		});
		// A null dialog class means the chosen run has no dialog of its own: only the selector is
		// answered.
		if (runDialog != null) {
			answers.when(Answers.dialog(runDialog), w -> {
				fill.accept(w);
				press((Container) w, "Validate");
			});
		}
		answers.around(() -> ApesTestSupport.menuItem("Run", "Wizard").doClick());
	}

	private static void phaseOne(String start, String stop) throws Exception {
		wizard(0, DialogPhaseOne.class, w -> {
			nth((Container) w, JFormattedTextField.class, 0).setText(start);
			nth((Container) w, JFormattedTextField.class, 1).setText(stop);
		});
	}

	private static LimitObservabilityPanel limitPanel() {
		return ApesTestSupport.find(ApesTestSupport.startedProgram().getContentPane(), LimitObservabilityPanel.class).get(0);
	}

	@Test
	public void phaseOneSetsTheRunAndResetToOneDayClosesTheLimits() throws Exception {
		phaseOne("01/03/2026", "31/03/2026");

		ModelObservationDate date = ModelObservationDate.getInstance();
		assertEquals("01/03/2026 to 31/03/2026", runName());
		assertEquals(mjd("01/03/2026"), date.getMjdRunStart(), 0);
		assertEquals(mjd("31/03/2026"), date.getMjdRunStop(), 0);
		assertEquals(mjd("01/03/2026"), date.getModifiedJulianDate(), 0);
		assertTrue(date.isWorkingInObservationMode());
		assertTrue(ModelObservingRunManagement.getInstance().getBooleanValue(EnumObservingRunManagement.ALLOWSBASESELECTION_BOOL));
		assertTrue(limitPanel().isShowing());
		assertFalse("Set a date is locked in a multi-night run", ApesTestSupport.menuItem("Setup", "Set a date").isEnabled());

		// widen the limits with the sliders, then "Reset to One Day"
		SwingUtilities.invokeAndWait(() -> {
			// Slider 0 set to 0 and slider 2 set to 4 move the maximum limit to four days after
			// the run start, as the next assertion expects.
			nth(limitPanel(), JSlider.class, 0).setValue(0);
			nth(limitPanel(), JSlider.class, 2).setValue(4);
		});
		assertEquals(mjd("05/03/2026"), date.getMjdLimitMaxi(), 0);
		// The button's label is HTML, so the markup is part of the text to match.
		SwingUtilities.invokeAndWait(() -> press(limitPanel(), "<html>Reset to<br>One Day</html>"));
		assertEquals(mjd("01/03/2026"), date.getMjdLimitMini(), 0);
		assertEquals(mjd("01/03/2026"), date.getMjdLimitMaxi(), 0);
	}

	@Test
	public void phaseTwoSpansTheSelectedPeriodsOfOneBaselineAndLocksIt() throws Exception {
		wizard(1, DialogPhaseTwo.class, w -> {
			List<JCheckBox> periods = ApesTestSupport.find((Container) w, JCheckBox.class);
			assertEquals(7, periods.size()); // the lines of AvailableBaselines.cf
			periods.get(1).doClick(); // Period 2, D0-J3, clears Period 1 (A0-G1)
			periods.get(2).doClick(); // Period 3, A0-G1, clears Period 2
			periods.get(0).doClick(); // Period 1, A0-G1 too: both stay selected
		});

		// The run covers the selected periods.
		assertEquals("12/05/2026 to 06/09/2026", runName());
		assertEquals("A0-G1", ModelObservingRunManagement.getInstance().getStringValue(EnumObservingRunManagement.ORMBASELINE_STR));
		// Base selection is turned off and the model's baseline is fixed to the run's baseline.
		assertFalse(ModelObservingRunManagement.getInstance().getBooleanValue(EnumObservingRunManagement.ALLOWSBASESELECTION_BOOL));
		assertEquals("A0-G1", ModelBaseLine.getInstance().getBaseLine());
		assertEquals(mjd("12/05/2026"), ModelObservationDate.getInstance().getMjdRunStart(), 0);
		assertEquals(mjd("06/09/2026"), ModelObservationDate.getInstance().getMjdRunStop(), 0);
		assertTrue(limitPanel().isShowing());
	}

	@Test
	public void oneNightThenCloseTheRun() throws Exception {
		wizard(2, DialogOneNight.class, w -> nth((Container) w, JFormattedTextField.class, 0).setText("15/06/2026"));

		ModelObservationDate date = ModelObservationDate.getInstance();
		assertEquals("15/06/2026", runName());
		assertEquals(mjd("15/06/2026"), date.getMjdRunStart(), 0);
		assertEquals(mjd("15/06/2026"), date.getMjdRunStop(), 0);
		assertEquals(mjd("15/06/2026"), date.getModifiedJulianDate(), 0);
		assertTrue(date.isWorkingInObservationMode());
		assertFalse(limitPanel().isShowing());
		assertTrue("Set a date stays free for one night", ApesTestSupport.menuItem("Setup", "Set a date").isEnabled());

		// Radio button 3 closes the run; there is no dialog to fill.
		wizard(3, null, null);
		assertEquals("Undef (see Run-Wizard menu)", runName());
		assertFalse(date.isWorkingInObservationMode());
		assertTrue(ModelObservingRunManagement.getInstance().getBooleanValue(EnumObservingRunManagement.ALLOWSBASESELECTION_BOOL));
		// After the run is closed, its start and stop are equal.
		assertEquals(date.getMjdRunStart(), date.getMjdRunStop(), 0);
		assertFalse(limitPanel().isShowing());
	}

	@Test
	public void aPhaseOneStopBeforeTheStartOrPastHalfAYearIsClamped() throws Exception {
		// A stop before the start is set to the start, so the name shows the same day twice.
		phaseOne("10/04/2026", "01/04/2026");
		assertEquals("10/04/2026 to 10/04/2026", runName());
		assertEquals(ModelObservationDate.getInstance().getMjdRunStart(), ModelObservationDate.getInstance().getMjdRunStop(), 0);

		phaseOne("10/04/2026", "10/04/2027");
		// A stop more than 182 days after the start is set to start + 182 days.
		assertEquals(mjd("10/04/2026") + 182, ModelObservationDate.getInstance().getMjdRunStop(), 0);
		assertEquals("10/04/2026 to 09/10/2026", runName());
	}
}
