/*
 * Drives the running program's windows to write a PAF and its OBX, then checks what was written.
 * exportFromCatalog writes a small catalog into the given directory, opens it through the File
 * menu, selects its target row and hands over to exportCurrentTarget. exportCurrentTarget points
 * the working directory preference at that directory, picks reference #1, opens the output window,
 * types the averaging time and a comment and validates, all on the event thread. Both helpers are
 * public and static so that other test classes can produce a real PAF the same way. The test then
 * reads the files back and checks the scheduler's boxes.
 */
package org.renvivel.paos.apes.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.paos.apes.ApesTestSupport;
import org.renvivel.paos.apes.baseline.ModelBaseLine;
import org.renvivel.paos.apes.ioUser.CatalogManagement;
import org.renvivel.paos.apes.models.ModelTargetStar;
import org.renvivel.paos.apes.preferences.EnumPreferences;
import org.renvivel.paos.apes.preferences.ModelPreferences;
import org.renvivel.paos.apes.scheduler.SchedulerJobsTest;
import org.renvivel.paos.apes.uif.AstrometryMakeAPafPanel;

/**
 * PRIMA panel > PAF Creation on a catalog target: reference #1, "Export to P2PP", the output
 * window filled in, "Validate P2PP's export". Needs a display (xvfb-run).
 */
public class PafCreationTest {

	/**
	 * A fresh directory for each test, removed afterwards, so each test starts with no PAF or OBX
	 * files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The field in the value column beside a label of the output window. */
	private static JFormattedTextField fieldBeside(Container frame, String label) {
		// The output window sets labels in one column container and fields in the next sibling
		// container, at the same index. For example, a label at index 2 of column 0 gives
		// component 2 of column 1. The label must match exactly, trailing space included. If that
		// component is not a formatted field, the cast throws ClassCastException.
		for (JLabel l : ApesTestSupport.find(frame, JLabel.class)) {
			if (label.equals(l.getText())) {
				Container labels = l.getParent();
				Container columns = labels.getParent();
				int row = Arrays.asList(labels.getComponents()).indexOf(l);
				int column = Arrays.asList(columns.getComponents()).indexOf(labels);
				return (JFormattedTextField) ((Container) columns.getComponent(column + 1)).getComponent(row);
			}
		}
		throw new AssertionError("no label " + label);
	}

	/**
	 * A tab-separated catalog: a header line, a dash line, then one T row and one R row that share
	 * system_id grp1. The R row leaves the orbital columns empty, so only the T row carries
	 * period_1 and the other orbital values.
	 */
	private static final String CATALOG = "stype\tstar_id\talpha\tdelta\tcoord_syst\tequinox\tepoch\tmualpha\tmudelta\tSP_type\tmagV\tmagK\tmagH\tparallax\tTint_max\tsystem_id\tperiod_1\tecc_1\tT0_jd_1\ta_1\tinc_1\tomega_1\tOMEGA_1\n"
			+ "-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\n"
			+ "T\tHD_0001\t02:04:41.580\t-04:13:15.01\tFK5\tJ2000\t2000.0\t100.0\t100.0\tG5V\t7.6\t5.8\t6.3\t775.0\t1800.0\tgrp1\t200.0\t0.9\t2454460.5\t2.92\t20.0\t-51.0\t36.0\n"
			+ "R\tREF_0001a\t02:04:43.000\t-04:12:00.00\tFK5\tJ2000\t2000.0\t50.0\t200.0\tK0III\t7.0\t5.0\t6.0\t4.0\t100.0\tgrp1\t\t\t\t\t\t\t\n";

	/**
	 * Writes a PAF and its OBX into dir as a user does: File > Open a Target catalog (a catalog in
	 * dir), the target row, reference #1, "Export to P2PP" with dir as working directory, a whole
	 * number typed as averaging time, a comment, "Validate P2PP's export".
	 */
	public static void exportFromCatalog(File dir, String averagingTime) throws Exception {
		// The program must be running before its File menu can be clicked.
		ApesTestSupport.startedProgram();
		File catalog = new File(dir, "catalog.rdb");
		Files.write(catalog.toPath(), CATALOG.getBytes(StandardCharsets.ISO_8859_1));
		// While the menu item is clicked, the handler waits for a window that contains a file
		// chooser, then selects the catalog and approves it as a user would.
		new ObservingRunWizardTest.Answers().when(w -> !ApesTestSupport.find((Container) w, JFileChooser.class).isEmpty(), w -> {
			JFileChooser chooser = ApesTestSupport.find((Container) w, JFileChooser.class).get(0);
			chooser.setSelectedFile(catalog);
			chooser.approveSelection();
		}).around(() -> ApesTestSupport.menuItem("File", "Open a Target catalog").doClick());
		SwingUtilities.invokeAndWait(() -> {
			// The most recently opened catalog window is the last one in the list. Row 0 of its
			// table is the HD_0001 target row. The window is disposed once the row is selected.
			ArrayList<?> frames = CatalogManagement.getInstance().getOpenedTargetSelectionToolFrameList();
			JFrame catalogFrame = (JFrame) frames.get(frames.size() - 1);
			ApesTestSupport.find(catalogFrame.getContentPane(), JTable.class).get(0).setRowSelectionInterval(0, 0);
			catalogFrame.dispose();
		});
		exportCurrentTarget(dir, averagingTime);
	}

	/** Reference #1 of the current target, "Export to P2PP", the output window filled in, "Validate P2PP's export". */
	public static void exportCurrentTarget(File dir, String averagingTime) throws Exception {
		// The export writes into the working directory, so it is set before "Export to P2PP" is
		// pressed; the output window is then expected to show it.
		ModelPreferences.getInstance().setValueRaw(EnumPreferences.WORKINGDIRECTORY_STR, dir.getAbsolutePath());
		// Everything runs inside invokeAndWait, so the caller resumes only after Validate has run.
		// A failed assertion inside reaches the caller wrapped in an InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			AstrometryMakeAPafPanel paf = ApesTestSupport.find(ApesTestSupport.startedProgram().getContentPane(), AstrometryMakeAPafPanel.class).get(0);
			ObservingRunWizardTest.nth(paf, JRadioButton.class, 0).doClick();
			ObservingRunWizardTest.press(paf, "Export to P2PP");

			PafMakerFrame frame = PafMakerFrame.getInstance();
			assertTrue(frame.isShowing());
			assertTrue("output directory", ApesTestSupport.find(frame.getContentPane(), JFormattedTextField.class).stream()
					.anyMatch(f -> dir.getAbsolutePath().equals(f.getText())));
			// The label text ends with a space and must be given exactly so.
			JFormattedTextField averaging = fieldBeside(frame.getContentPane(), "Differential Phase Averaging Time [s]: ");
			averaging.setText(averagingTime);
			// commitEdit parses the text with the field's formatter. The Runnable cannot throw the
			// checked ParseException, so a rejected value becomes an AssertionError.
			try {
				averaging.commitEdit();
			} catch (ParseException e) {
				throw new AssertionError(e);
			}
			ApesTestSupport.find(frame.getContentPane(), JTextArea.class).get(0).setText("first night, good seeing");
			ObservingRunWizardTest.press(frame.getContentPane(), "Validate P2PP's export");
			// A successful Validate hides the output window.
			assertFalse(frame.isShowing());
		});
	}

	@Test
	public void validateWritesThePafTheObxAndASchedulerBox() throws Exception {
		File dir = folder.getRoot();
		exportFromCatalog(dir, "1800"); // a whole number: the field commits a Long

		File[] pafs = dir.listFiles((d, n) -> n.endsWith(".paf"));
		File[] obxs = dir.listFiles((d, n) -> n.endsWith(".obx"));
		assertEquals(1, pafs.length);
		assertEquals(1, obxs.length);
		// The shared file stem is the target name, the reference name, then a suffix, e.g.
		// HD_0001_REF_0001a_...; the OBX must carry the same stem.
		String stem = pafs[0].getName().replace(".paf", "");
		assertTrue(stem, stem.startsWith("HD_0001_REF_0001a_"));
		assertEquals(stem + ".obx", obxs[0].getName());

		List<String> paf = Files.readAllLines(pafs[0].toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(paf.contains("PAF.NAME  \"" + stem + ".paf\";"));
		assertTrue(paf.contains("OCS.TARG1.NAME  HD_0001;"));
		assertTrue(paf.contains("OCS.TARG2.NAME  REF_0001a;"));
		assertTrue(paf.contains("OCS.TARG1.ALPHA  020441.580;"));
		// The whole number 1800 typed into the field is written to the PAF as 1800.0.
		assertTrue(paf.contains("OCS.DPAVGT  1800.0;"));
		// The station line uses whatever station the baseline model holds first, so the test does
		// not depend on which baseline is current.
		assertTrue(paf.contains("ISS.CONF.STATION1  " + ModelBaseLine.getInstance().getFirstStationName() + ";"));
		assertTrue(paf.contains("COMMENT.USER  first night, good seeing;"));
		assertTrue(paf.contains("##USER.DATA.period_1  200.0;")); // catalog columns not written above
		assertFalse("the import clears expert mode", ModelTargetStar.getInstance().isExpertMode());

		String obx = new String(Files.readAllBytes(obxs[0].toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(obx, obx.contains(stem + ".paf"));
		assertTrue(obx, obx.contains("PACMAN_obs_Astrometry"));

		// The export also puts one scheduler box on screen, labelled with the reference name
		// rather than the target name.
		assertEquals(Arrays.asList("REF_0001a"), SchedulerJobsTest.boxLabels());
	}
}
