/*
 * Writes small tab-separated catalogs to a temporary file, opens each through CatalogManagement as
 * the File menu does, and selects one table row; the selection listener then loads the target, its
 * reference stars and its planet into the shared models through ApesImportation. Rows are kept in
 * the order of the lines after the header, so row 0 is the first target line. Tests check values
 * parsed from sexagesimal strings or computed from offsets, wrapping across 0 h, the dialog shown
 * for an empty mandatory cell, the radial velocity columns and a planet skipped for lack of a
 * periastron date. Each test disposes the windows it opened.
 */
package org.renvivel.paos.apes.ioUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.paos.apes.modelEnums.EnumTargetStar;
import org.renvivel.paos.apes.models.GroupModelOrbitalParams;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelOrbitalParams;
import org.renvivel.paos.apes.models.ModelReferenceStar;
import org.renvivel.paos.apes.models.ModelTargetStar;

import ch.unige.obs.skops.ioSwing.TargetSelectionToolFrame;

/**
 * A catalog opened as File > Open a Target catalog does, and a table row selected: the
 * CatalogManagement listener imports the target, its reference stars and its planet through
 * ApesImportation. Needs a display (xvfb-run).
 */
public class CatalogSelectionImportTest {

	/**
	 * Column names, then a dash line under each; tests that add a column must extend both lines.
	 */
	private static final String HEADER = "stype\tstar_id\talpha\tdelta\tdalpha*\tddelta\tcoord_syst\tequinox\tepoch\tmualpha\tmudelta\tSP_type\tmagV\tmagK\tmagH\tparallax\tstdev_Dphi\tr\tTint_max\trv_err\tsystem_id\tperiod_1\tecc_1\tT0_jd_1\ta_1\tinc_1\tomega_1\tOMEGA_1\tcomment\n"
			+ "-----\t-------\t-----\t-----\t-------\t------\t----------\t-------\t-----\t-------\t-------\t-------\t----\t----\t----\t--------\t----------\t-\t--------\t------\t---------\t--------\t-----\t-------\t---\t-----\t-------\t-------\t-------\n";

	/**
	 * The target carries one planet: period 200 d, eccentricity 0.9, T0 as a Julian date, and
	 * omega −51 degrees.
	 */
	private static final String TARGET = "T\tHD_0001\t02:04:41.580\t-04:13:15.01\t\t\tFK5\tJ2000\t2000.0\t100.0\t100.0\tG5\t7.6\t5.8\t6.3\t775.0\t10.0\t0.9\t1800.0\t0.0\tgrp1\t200.0\t0.9\t2454460.5\t2.92\t20.0\t-51.0\t36.0\ttarget with 1 planet\n";

	/**
	 * REF_0001a gives its own position; REF_0001b has "~" for both coordinates and 25 and −30 in
	 * the offset columns; HD_0002 is a second target whose period is −1.
	 */
	private static final String REFERENCES = "R\tREF_0001a\t02:04:43.000\t-04:12:00.00\t\t\tFK5\tJ2000\t2000.0\t50.0\t200.0\tG5\t7.0\t5.0\t6.0\t4.0\t10.0\t0.5\t100.0\t0.0\tgrp1\t\t\t\t\t\t\t\tref by coordinates\n"
			+ "R\tREF_0001b\t~\t~\t25.0\t-30.0\tFK5\tJ2000\t2000.0\t0.0\t0.0\tK0\t9.0\t7.0\t7.5\t-1.0\t10.0\t-1.0\t300.0\t0.0\tgrp1\t\t\t\t\t\t\t\tref by offsets\n"
			+ "T\tHD_0002\t13:25:11.579\t-11:09:40.75\t\t\tICRS\tJ2000\t2000.0\t-42.5\t-31.7\tB1III\t1.0\t1.5\t1.4\t12.4\t30.0\t-1.0\t1800.0\t1.0\tgrp2\t-1.0\t\t\t\t\t\t\tno planet\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every catalog window a test opens, disposed after the test so windows do not pile up across
	 * tests.
	 */
	private final ArrayList<Window> opened = new ArrayList<Window>();

	@After
	public void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> opened.forEach(Window::dispose));
	}

	/** Opens the catalog through CatalogManagement and selects one table row, on the event thread. */
	private void openAndSelect(String catalog, int row) throws Exception {
		// The temporary folder is new for each test, so the same file name never collides.
		File file = folder.newFile("catalog.rdb");
		Files.write(file.toPath(), catalog.getBytes(StandardCharsets.ISO_8859_1));
		// All known columns are passed, so every catalog column is read.
		ArrayList<EnumColumnNames> columns = new ArrayList<EnumColumnNames>(Arrays.asList(EnumColumnNames.values()));
		SwingUtilities.invokeAndWait(() -> {
			CatalogManagement catalogs = CatalogManagement.getInstance();
			// Arguments: no parent, the file path, the columns, then the columns giving the line
			// kind, right ascension and declination.
			catalogs.openCatalogOnGui(null, file.getAbsolutePath(), columns, EnumColumnNames.KINDOFLINE,
					EnumColumnNames.RIGHTASCENSION, EnumColumnNames.DECLINATION);
			ArrayList<?> frames = catalogs.getOpenedTargetSelectionToolFrameList();
			// The newest window is last in the list, the one just opened.
			TargetSelectionToolFrame<?> frame = (TargetSelectionToolFrame<?>) frames.get(frames.size() - 1);
			opened.add(frame);
			JTable table = findTable(frame.getContentPane());
			assertNotNull(table);
			// Done on the event thread inside invokeAndWait, so the import has run before the test
			// thread reads the models.
			table.setRowSelectionInterval(row, row);
		});
	}

	/**
	 * Depth-first: returns the first table met, or null when there is none.
	 */
	private static JTable findTable(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof JTable) {
				return (JTable) c;
			}
			if (c instanceof Container) {
				JTable t = findTable((Container) c);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	public void selectingTheSecondReferenceImportsTargetReferencesAndPlanet() throws Exception {
		openAndSelect(HEADER + TARGET + REFERENCES, 2);

		ModelTargetStar target = ModelTargetStar.getInstance();
		assertEquals("HD_0001", target.getObjectName());
		// Hours × 15 + minutes × 0.25 + seconds / 240: 02:04:41.580 is 30 + 1 + 0.17325 = 31.17325
		// degrees.
		assertEquals(2 * 15 + 4 * 0.25 + 41.58 / 240.0, target.getAlphaDegre(), 1e-9);
		double delta = -(4 + 13 / 60.0 + 15.01 / 3600.0);
		assertEquals(delta, target.getDeltaDegre(), 1e-9);
		assertEquals(5.8, target.getMagK(), 0.0);
		assertEquals(7.6, target.getMagV(), 0.0);
		assertEquals(6.3, target.getMagH(), 0.0);
		assertEquals(775.0, target.getParallax_mas(), 0.0);
		assertEquals(100.0, target.getAlphaPMMasPerYear(), 0.0);
		assertEquals("FK5", target.getCoordinatesSystem());
		// J2000 is split into the system letter J and the year 2000.0.
		assertEquals("J", target.getEquinoxSystem());
		assertEquals(2000.0, target.getEquinox(), 0.0);
		assertEquals(1800.0, target.getTotalIntegrationTime_sec(), 0.0);
		// the whole target line is kept, by column name
		assertEquals("grp1", target.getDataContent("system_id"));

		GroupModelReferenceStar references = GroupModelReferenceStar.getInstance();
		assertEquals(2, references.getCurrentNumberOfReferenceStars());
		// Row 2 is the second reference line, so the selected reference is index 1.
		assertEquals(1, references.getReferenceStarIndex());
		ModelReferenceStar byCoordinates = references.getModelReferenceStar(0);
		assertEquals("REF_0001a", byCoordinates.getObjectName());
		assertEquals(2 * 15 + 4 * 0.25 + 43.0 / 240.0, byCoordinates.getAlphaDegre(), 1e-9);
		// −04:12:00.00 is exactly −4.2 degrees.
		assertEquals(-4.2, byCoordinates.getDeltaDegre(), 1e-9);
		assertEquals(5.0, byCoordinates.getMagK(), 0.0);
		// 21.2" east and 75.0" north of the target: position angle from north through east
		double east = 1.42 * 15 * Math.cos(Math.toRadians(delta));
		double north = (delta - -4.2) * -3600.0;
		assertEquals(Math.toDegrees(Math.atan2(east, north)), references.getModelReferenceStarRelated(0).getPositionAngle_deg(), 1e-6);
		ModelReferenceStar byOffsets = references.getModelReferenceStar(1);
		assertEquals("REF_0001b", byOffsets.getObjectName());
		// An east offset in arcsec is divided by cos δ to turn it into degrees of right ascension;
		// the −30" offset goes south.
		assertEquals(target.getAlphaDegre() + 25.0 / 3600.0 / Math.cos(Math.toRadians(delta)), byOffsets.getAlphaDegre(), 1e-9);
		assertEquals(delta - 30.0 / 3600.0, byOffsets.getDeltaDegre(), 1e-9);
		assertEquals(7.0, byOffsets.getMagK(), 0.0);

		GroupModelOrbitalParams planets = GroupModelOrbitalParams.getInstance();
		assertEquals(1, planets.getCurrentNumberOfPlanets());
		ModelOrbitalParams planet = planets.getModelOrbitalParams(0);
		assertEquals(200.0, planet.getP_day(), 0.0);
		// The catalog T0 2454460.5 is a Julian date; minus 2400000.5 it gives 54460.0.
		assertEquals(54460.0, planet.getT0_day(), 1e-6);
		assertEquals(0.9, planet.getEcc(), 1e-12);
		assertEquals(2.92, planet.getA_mau(), 0.0);
		assertEquals(20.0, planet.getInc_deg(), 0.0);
		// The catalog omega −51 is stored wrapped into 0..360 as 309.
		assertEquals(309.0, planet.getOmega_deg(), 1e-9);
		assertEquals(36.0, planet.getOMEGA_deg(), 0.0);
	}

	@Test
	public void aReferenceJustPastZeroHoursLiesEastOfATargetJustBefore() throws Exception {
		// Target at 23:59:59 and its reference at 00:00:01, same declination: 2 s of right
		// ascension apart across 0 h.
		String target = TARGET.replace("02:04:41.580", "23:59:59.000");
		String reference = REFERENCES.substring(0, REFERENCES.indexOf('\n') + 1).replace("02:04:43.000\t-04:12:00.00", "00:00:01.000\t-04:13:15.01");
		// Row 1 is the only reference line kept.
		openAndSelect(HEADER + target + reference, 1);

		// 2 s of right ascension across 0 h: 30" times cos(delta), due east
		double delta = -(4 + 13 / 60.0 + 15.01 / 3600.0);
		GroupModelReferenceStar references = GroupModelReferenceStar.getInstance();
		assertEquals(30.0 * Math.cos(Math.toRadians(delta)), references.getModelReferenceStarRelated(0).getSeparationArcsec(), 1e-6);
		assertEquals(90.0, references.getModelReferenceStarRelated(0).getPositionAngle_deg(), 1e-6);
		// 00:00:01 is 1/240 degree.
		assertEquals(1.0 / 240.0, references.getModelReferenceStar(0).getAlphaDegre(), 1e-9);
		// moved out to 60" due east, as the demonstration's Reference Stars tab does: still past 0 h
		SwingUtilities.invokeAndWait(() -> references.getModelReferenceStarRelated(0).setSeparationArcsec(60.0));
		// The target sits 1/240 degree below 360, so 60" east wraps to 60/3600/cos δ − 1/240
		// degree.
		assertEquals(60.0 / 3600.0 / Math.cos(Math.toRadians(delta)) - 1.0 / 240.0, references.getModelReferenceStar(0).getAlphaDegre(), 1e-9);
	}

	@Test
	public void anEmptyMandatoryCellShowsTheErrorDialog() throws Exception {
		// Empties the magK cell, a mandatory value, between magV and magH.
		String noMagK = TARGET.replace("\t7.6\t5.8\t6.3\t", "\t7.6\t\t6.3\t");
		AtomicReference<String> message = new AtomicReference<String>();
		// Polls every 100 ms, at most 200 times, for the error dialog; it records the message and
		// closes the dialog from the event thread while the test thread waits in openAndSelect.
		Thread closer = new Thread(() -> {
			for (int i = 0; i < 200 && message.get() == null; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && "Mandatory value undefined".equals(((JDialog) w).getTitle())) {
						// A JOptionPane dialog has the option pane as the first child of its
						// content pane.
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						message.set(String.valueOf(pane.getMessage()));
						SwingUtilities.invokeLater(w::dispose);
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.start();
		openAndSelect(HEADER + noMagK + REFERENCES, 0);
		// Returns once the message is read or the 200 polls are used up.
		closer.join();

		assertNotNull("no error dialog", message.get());
		assertTrue(message.get(), message.get().contains("Symbolic Name = MAGK"));
		assertTrue(message.get(), message.get().contains("Column Name = magK\n"));
		// the import stopped after the object name
		assertEquals("HD_0001", ModelTargetStar.getInstance().getObjectName());
	}

	@Test
	public void theRadialVelocityAndItsErrorComeFromTheirOwnColumns() throws Exception {
		// Adds an rv column at the end of both header lines.
		String header = HEADER.replace("\tcomment\n", "\tcomment\trv\n").replace("\t-------\n", "\t-------\t--\n");
		// The rv_err cell becomes 0.3 and −12.5 is appended as the new rv cell before the line
		// end.
		openAndSelect(header + TARGET.replace("\t1800.0\t0.0\tgrp1\t", "\t1800.0\t0.3\tgrp1\t").replace("\n", "\t-12.5\n"), 0);

		ModelTargetStar target = ModelTargetStar.getInstance();
		assertEquals(-12.5, target.getDoubleValue(EnumTargetStar.RADIALVELOCITY_KMS_DBL), 0.0);
		assertEquals(0.3, target.getDoubleValue(EnumTargetStar.RADIALVELOCITYERROR_KMS_DBL), 0.0);
	}

	@Test
	public void aPlanetWithAPeriodButNoPeriastronDateIsNotLoaded() throws Exception {
		// The T0 cell is emptied while the period stays 200.
		openAndSelect(HEADER + TARGET.replace("\t2454460.5\t", "\t\t"), 0);

		assertEquals("HD_0001", ModelTargetStar.getInstance().getObjectName());
		assertEquals(0, GroupModelOrbitalParams.getInstance().getCurrentNumberOfPlanets());
	}
}
