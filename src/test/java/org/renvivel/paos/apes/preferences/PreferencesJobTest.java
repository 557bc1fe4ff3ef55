/*
 * Opens Apes > Preferences through the menu and works its check boxes, sliders, fields, radio
 * buttons and Choose button as a user would. Each change is checked in two places: the model
 * singleton it drives, and the java.util.prefs node where it is stored. The helpers at the end
 * find each widget by its text, border title or label, and throw IllegalArgumentException when
 * nothing matches. The preference singletons are shared by the whole run, so most tests put their
 * values back after changing them.
 */
package org.renvivel.paos.apes.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.paos.apes.ApesTestSupport;
import org.renvivel.paos.apes.atmosphere.AtmosphericParametersPanel;
import org.renvivel.paos.apes.atmosphere.EnumAtmosphericParameters;
import org.renvivel.paos.apes.atmosphere.ModelAtmosphericParameters;
import org.renvivel.paos.apes.etc.EnumEtc;
import org.renvivel.paos.apes.etc.GroupModelEtcResult;
import org.renvivel.paos.apes.etc.ModelEtc;
import org.renvivel.paos.apes.scheduler.SchedulerWidgetFrame;
import org.renvivel.paos.apes.uif.ApesUif;
import org.renvivel.paos.apes.uif.SkyCalendarFrame;

import ch.unige.obs.skops.mvc.Controller;
import ch.unige.obs.skops.mvc.MvcSliderAndField;

/** Apes -> Preferences, its General, ETC, Atm and Angular Limit tabs. */
public class PreferencesJobTest {
	/**
	 * A directory for each test, holding the folders and files that the working-directory test
	 * picks.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * The preference singleton that the widgets write to; the tests read its values back.
	 */
	private final ModelPreferences model = ModelPreferences.getInstance();
	/**
	 * The stored node for the ModelPreferences package; reading keys such as SHOWSCHEDULER_BOOL
	 * from it proves a value was saved and not only held in memory.
	 */
	private final Preferences stored = Preferences.userNodeForPackage(ModelPreferences.class);

	/**
	 * The frame is a singleton; it is returned only after it is shown to be visible.
	 */
	private ApesPreferencesFrame open() {
		ApesTestSupport.startedProgram();
		ApesTestSupport.menuItem("Apes", "Preferences").doClick();
		assertTrue(ApesPreferencesFrame.getInstance().isVisible());
		return ApesPreferencesFrame.getInstance();
	}

	@Test
	public void theCheckBoxesShowAndHideTheWindowsAndAreStored() {
		ApesPreferencesFrame frame = open();
		// Each box is clicked twice, and the second click reverses the first. The Astrometry panel
		// starts visible, so its first click hides it.
		box(frame, "Show Observation Scheduler pannel").doClick();
		assertTrue(SchedulerWidgetFrame.getInstance().isVisible());
		// The fallback is false, so a true result can only come from a stored true.
		assertTrue(stored.getBoolean("SHOWSCHEDULER_BOOL", false));
		box(frame, "Show Ephemerids pannel").doClick();
		assertTrue(SkyCalendarFrame.getInstance().isVisible());
		box(frame, "Show Astrometry pannel (mandatory for PRIMA)").doClick();
		assertFalse(ApesUif.getInstance().primaPanel.isVisible());
		assertFalse(model.getBooleanValue(EnumPreferences.SHOWASTROMETRY_BOOL));

		box(frame, "Show Observation Scheduler pannel").doClick();
		box(frame, "Show Ephemerids pannel").doClick();
		box(frame, "Show Astrometry pannel (mandatory for PRIMA)").doClick();
		assertFalse(SchedulerWidgetFrame.getInstance().isVisible());
		assertFalse(SkyCalendarFrame.getInstance().isVisible());
		assertTrue(ApesUif.getInstance().primaPanel.isVisible());
		// The fallback here is true, so reading false proves that false was written back.
		assertFalse(stored.getBoolean("SHOWSCHEDULER_BOOL", true));
	}

	@Test
	public void theSlidersSetTheHistoryAndTheAngularLimit() {
		ApesPreferencesFrame frame = open();
		// Sliders are found by the title of their border.
		MvcSliderAndField<?> years = slider(frame, "Back in time [years]");
		years.getJSlider().setValue(5);
		// Moving the slider to 5 stores 5.0 in the model and the node and shows "5.0" in the
		// paired field.
		assertEquals(5.0, model.getDoubleValue(EnumPreferences.PASTDATALIMIT_DBL), 0.0);
		assertEquals(5.0, stored.getDouble("PASTDATALIMIT_DBL", 0), 0.0);
		assertEquals("5.0", years.getJFormattedTextField().getText());
		// Put back to 2 so later tests see the same history limit.
		years.getJSlider().setValue(2);

		// the observation window on the elevation plot widens with the angle range
		MvcSliderAndField<?> angle = slider(frame, "Angle range (+/- [degrees])");
		GroupModelEtcResult limits = GroupModelEtcResult.getInstance();
		angle.getJSlider().setValue(5);
		// The width of the observation window, in LST seconds, computed for a 5-degree range.
		int narrow = limits.getLstMaxi_sec() - limits.getLstMini_sec();
		angle.getJSlider().setValue(40);
		int wide = limits.getLstMaxi_sec() - limits.getLstMini_sec();
		assertEquals(40.0, stored.getDouble("ANGLERANGE_DBL", 0), 0.0);
		// narrow > 0 rules out an empty window passing the comparison by chance.
		assertTrue(narrow > 0 && wide > narrow);
		// Reset to 15 degrees.
		angle.getJSlider().setValue(15);
	}

	@Test
	public void theWorkingDirectoryIsTypedOrChosenAndANonDirectoryFallsBackToHome() throws Exception {
		ApesPreferencesFrame frame = open();
		// Saved so the finally block can restore it even if an assertion fails.
		String before = model.getStringValue(EnumPreferences.WORKINGDIRECTORY_STR);
		try {
			// The first JPCFormattedTextField in the frame is the working-directory field.
			JFormattedTextField field = ApesTestSupport.find(frame.getContentPane(), JPCFormattedTextField.class).get(0);
			String typed = temp.getRoot().getAbsolutePath();
			field.setText(typed);
			// Typing alone changes nothing; commitEdit pushes the value into the model and the
			// stored node.
			field.commitEdit();
			assertEquals(typed, model.getStringValue(EnumPreferences.WORKINGDIRECTORY_STR));
			assertEquals(typed, stored.get("WORKINGDIRECTORY_STR", ""));

			File chosen = temp.newFolder("out");
			choose(frame, chosen);
			assertEquals(chosen.getAbsolutePath(), field.getText());
			assertEquals(chosen.getAbsolutePath(), model.getStringValue(EnumPreferences.WORKINGDIRECTORY_STR));
			// a plain file is not a working directory
			choose(frame, temp.newFile("catalog.rdb"));
			assertEquals(System.getProperty("user.home"), model.getStringValue(EnumPreferences.WORKINGDIRECTORY_STR));
		} finally {
			model.setPrefStrValue(EnumPreferences.WORKINGDIRECTORY_STR, before);
		}
	}

	@Test
	public void theDemoUrlsComeFromPathAndFiles() {
		ApesPreferencesFrame frame = open();
		// The JPCLabels come in frame order; the first two show the demo catalog and the demo
		// past-data catalog.
		JPCLabel[] labels = ApesTestSupport.find(frame.getContentPane(), JPCLabel.class).toArray(new JPCLabel[0]);
		assertEquals("file:demo/catalog_demo.rdb", labels[0].getText());
		assertEquals("file:demo/past_measurements.rdb", labels[1].getText());
		assertEquals(labels[1].getText(), model.getStringValue(EnumPreferences.PASTDATACATALOGDEMO_STR));
	}

	@Test
	public void theEtcAndAtmosphereTabsWriteTheirModels() throws Exception {
		ApesPreferencesFrame frame = open();
		Preferences etcNode = Preferences.userNodeForPackage(ModelEtc.class);
		ModelEtc etc = ModelEtc.getInstance();
		JFormattedTextField overheads = fieldAfter(frame, "Overheads []");
		overheads.setText("3.5");
		overheads.commitEdit();
		assertEquals(3.5, etc.getDoubleValue(EnumEtc.OVERHEAD_DBL), 0.0);
		assertEquals(3.5, etcNode.getDouble("OVERHEAD_DBL", 0), 0.0);
		// Put back to 2.0 after the check.
		overheads.setText("2.0");
		overheads.commitEdit();

		// The two radio buttons act as a pair: one sets COMPUTETIME_BOOL true and the other sets
		// it false.
		radio(frame, "Compute Differential Phase Averaging Time").doClick();
		assertTrue(etc.getBooleanValue(EnumEtc.COMPUTETIME_BOOL));
		assertTrue(etcNode.getBoolean("COMPUTETIME_BOOL", false));
		radio(frame, "Compute Error on Differential Phase").doClick();
		assertFalse(etc.getBooleanValue(EnumEtc.COMPUTETIME_BOOL));

		JFormattedTextField seeing = fieldAfter(frame, "Seeing @0.5 microns [arcsec]");
		seeing.setText("0.8");
		seeing.commitEdit();
		assertEquals(0.8, ModelAtmosphericParameters.getInstance().getDoubleValue(EnumAtmosphericParameters.SEEING_DBL), 0.0);
		// Changing the seeing leaves the coherence time at 2.6, the value that the other
		// atmosphere test restores.
		assertEquals(2.6, ModelAtmosphericParameters.getInstance().getDoubleValue(EnumAtmosphericParameters.COHERENCETIME_DBL), 0.0);
	}

	@Test
	public void anAtmosphereFieldTakesTheNumberItsFormatCommits() throws Exception {
		ApesPreferencesFrame frame = open();
		ModelAtmosphericParameters atmosphere = ModelAtmosphericParameters.getInstance();
		// the format reads the number and leaves the unit typed after it
		JFormattedTextField seeing = fieldAfter(frame, "Seeing @0.5 microns [arcsec]");
		// The unit typed after the number is left unparsed, so 0.7 is committed.
		seeing.setText("0.7 arcsec");
		seeing.commitEdit();
		assertEquals(0.7, atmosphere.getDoubleValue(EnumAtmosphericParameters.SEEING_DBL), 0.0);

		// the same in the compact r0/tau0/theta0 row
		AtmosphericParametersPanel row = new AtmosphericParametersPanel(new Controller<EnumAtmosphericParameters>(atmosphere));
		// The second field of the r0, tau0, theta0 row is tau0.
		JFormattedTextField tau0 = ApesTestSupport.find(row, JFormattedTextField.class).get(1);
		tau0.setText("3.1 ms");
		tau0.commitEdit();
		assertEquals(3.1, atmosphere.getDoubleValue(EnumAtmosphericParameters.COHERENCETIME_DBL), 0.0);
		// Restores 2.6.
		tau0.setText("2.6");
		tau0.commitEdit();
	}

	/** Presses Choose and picks a file in the chooser, as the user does. */
	private static void choose(ApesPreferencesFrame frame, File file) throws Exception {
		// The picker is started before Choose is pressed, so it is already polling when the
		// chooser appears. It checks up to 100 times, 100 ms apart (about 10 s). It takes the
		// first showing JDialog as the chooser's and passes the selection to the event thread. An
		// exception in this thread does not fail the test directly, only the later assertions.
		Thread picker = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						JFileChooser chooser = ApesTestSupport.find(((JDialog) w).getContentPane(), JFileChooser.class).get(0);
						SwingUtilities.invokeLater(() -> {
							chooser.setSelectedFile(file);
							chooser.approveSelection();
						});
						return;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// Interruption ends the polling without a selection.
					return;
				}
			}
		});
		picker.start();
		// Every button labelled Choose is clicked, each one on the event thread.
		for (JButton button : ApesTestSupport.find(frame.getContentPane(), JButton.class)) {
			if (button.getText().equals("Choose")) {
				SwingUtilities.invokeAndWait(button::doClick);
			}
		}
		// Waits until the picker has found the dialog or used up its tries.
		picker.join();
	}

	private static JCheckBox box(Container frame, String text) {
		// The frame is cast to ApesPreferencesFrame, so any other container throws
		// ClassCastException.
		for (JCheckBox box : ApesTestSupport.find(((ApesPreferencesFrame) frame).getContentPane(), JCheckBox.class)) {
			if (box.getText().equals(text)) {
				return box;
			}
		}
		throw new IllegalArgumentException(text);
	}

	private static JRadioButton radio(ApesPreferencesFrame frame, String text) {
		for (JRadioButton radio : ApesTestSupport.find(frame.getContentPane(), JRadioButton.class)) {
			if (radio.getText().equals(text)) {
				return radio;
			}
		}
		throw new IllegalArgumentException(text);
	}

	/**
	 * find is given the raw class literal, so the loop variable is raw. Each slider's border is
	 * assumed to be a TitledBorder; a slider with any other border makes the cast fail.
	 */
	@SuppressWarnings("rawtypes")
	private static MvcSliderAndField<?> slider(ApesPreferencesFrame frame, String title) {
		for (MvcSliderAndField slider : ApesTestSupport.find(frame.getContentPane(), MvcSliderAndField.class)) {
			if (((TitledBorder) slider.getBorder()).getTitle().equals(title)) {
				return slider;
			}
		}
		throw new IllegalArgumentException(title);
	}

	/** The field in the row of a label. */
	private static JFormattedTextField fieldAfter(ApesPreferencesFrame frame, String label) {
		for (javax.swing.JLabel l : ApesTestSupport.find(frame.getContentPane(), javax.swing.JLabel.class)) {
			// Label texts carry padding and a trailing " :"; trimming and adding " :" lets
			// "Overheads []" match " Overheads [] : ". The field is the first formatted field in
			// the label's own container.
			if (l.getText().trim().equals(label + " :")) {
				return ApesTestSupport.find(l.getParent(), JFormattedTextField.class).get(0);
			}
		}
		throw new IllegalArgumentException(label);
	}
}
