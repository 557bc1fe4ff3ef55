/*
 * Loads past measurements into the started program through menu clicks, then counts the
 * pure-yellow pixels that the parallactic and orbital motion canvases paint into an off-screen
 * image. Class-level setup opens the template target catalog, selects its first row and fixes the
 * date at MJD 61100, so every test shares one target and one date. The catalog window is disposed
 * after all tests. Catalog files are written under a temporary folder and loaded through the file
 * chooser by a watcher thread, which also records and closes any message dialogs. One test also
 * compares the long axis of the yellow pixels with the direction across the projected baseline.
 */
package org.renvivel.paos.apes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.paos.apes.ApesTestSupport;
import org.renvivel.paos.apes.baseline.ModelProjectedBaseLineAndDelay;
import org.renvivel.paos.apes.ioUser.CatalogManagement;
import org.renvivel.paos.apes.models.ModelTargetStar;
import org.renvivel.paos.apes.preferences.EnumPreferences;
import org.renvivel.paos.apes.preferences.ModelPreferences;
import org.renvivel.paos.apes.uif.ApesUif;

import ch.unige.obs.skops.ioSwing.TargetSelectionToolFrame;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.models.ModelObservatoryPosition;
import uk.ac.starlink.pal.Pal;

/**
 * Past measurements drawn on both motion canvases: the template past-data catalog, File >
 * Open a Past Data catalog and View > Display / Undisplay Past Data.
 */
public class PastDataJobTest {

	/**
	 * Prefix of every written catalog: a tab-separated row of column names, then a dashed row.
	 * Test rows follow in the same column order.
	 */
	private static final String HEADER = "target\treference\tmjd\tBeast_m\tBnorth_m\tBup_m\terrDphi_microarcsec\n"
			+ "------\t---------\t---\t-------\t--------\t-----\t-------------------\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The catalog frame opened in setup, kept so that it can be disposed once all tests have run.
	 */
	private static TargetSelectionToolFrame<?> catalog;

	/** The template catalog's first target, HD10647 with one planet, on a fixed date. */
	@BeforeClass
	public static void pickHD10647() throws Exception {
		click("Help", "Demo", "Open a template science target catalog");
		ArrayList<?> frames = CatalogManagement.getInstance().getOpenedTargetSelectionToolFrameList();
		// The demo item has just opened the template catalog, so it is the last frame in the
		// opened list.
		catalog = (TargetSelectionToolFrame<?>) frames.get(frames.size() - 1);
		JTable table = ApesTestSupport.find(catalog.getContentPane(), JTable.class).get(0);
		// Runs on the event thread. Selecting row 0 makes that row's star the current target, as
		// the assertion below checks.
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(0, 0);
			ModelObservationDate.getInstance().setModifiedJulianDay(61100);
		});
		assertEquals("HD10647", ModelTargetStar.getInstance().getObjectName());
	}

	@AfterClass
	public static void closeCatalog() throws Exception {
		SwingUtilities.invokeAndWait(catalog::dispose);
	}

	private static void click(String... menuPath) throws Exception {
		// Makes sure the program is running before the menu lookup. invokeAndWait returns only
		// after the click handler returns, so a modal dialog opened by the click keeps this call
		// waiting until the dialog closes.
		ApesTestSupport.startedProgram();
		SwingUtilities.invokeAndWait(() -> ApesTestSupport.menuItem(menuPath).doClick());
	}

	/** Pure yellow pixels (the past-data marks) on a canvas as it paints itself. */
	private static java.util.List<java.awt.Point> yellowPixels(JComponent canvas) throws Exception {
		// The image has the canvas's current size. paint draws into it synchronously on the event
		// thread.
		BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> canvas.paint(image.getGraphics()));
		java.util.List<java.awt.Point> yellow = new ArrayList<java.awt.Point>();
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Masks off the alpha byte and keeps only exact full red plus full green with no
				// blue, so blended edge pixels of a mark are not counted.
				if ((image.getRGB(x, y) & 0xFFFFFF) == 0xFFFF00) {
					yellow.add(new java.awt.Point(x, y));
				}
			}
		}
		return yellow;
	}

	private static int[] marks() throws Exception {
		ApesUif uif = ApesTestSupport.startedProgram();
		// Element 0 is the parallactic canvas count and element 1 the orbital canvas count. Each
		// call repaints both canvases.
		return new int[] { yellowPixels(uif.primaPanel.getParallacticMotionCan()).size(), yellowPixels(uif.primaPanel.getOrbitalMotionCan()).size() };
	}

	/** Direction of the long axis of a canvas's yellow pixels, degrees from the x axis towards up, modulo 180. */
	private static double markDirection_deg(JComponent canvas) throws Exception {
		// Accumulates the count, the sums and the second moments of the yellow pixel coordinates.
		double n = 0, mx = 0, my = 0, xx = 0, yy = 0, xy = 0;
		for (java.awt.Point p : yellowPixels(canvas)) {
			n++;
			mx += p.x;
			my += p.y;
			xx += p.x * p.x;
			yy += p.y * p.y;
			xy += p.x * p.y;
		}
		mx /= n;
		my /= n;
		// Principal axis of the point cloud: half of atan2(2·cov(x,y), var(x) − var(y)). The sign
		// is flipped because screen y grows downward. Example: pixels at (0,0), (1,−1), (2,−2)
		// have equal variances and negative covariance, so atan2 gives −90 and the result is 45
		// degrees, rising to the right.
		double angle = -0.5 * Math.toDegrees(Math.atan2(2 * (xy / n - mx * my), xx / n - mx * mx - (yy / n - my * my)));
		// Java's % keeps the dividend's sign. Adding 180 and taking % again maps the value into
		// [0, 180), so −30 becomes 150.
		return (angle % 180 + 180) % 180;
	}

	/**
	 * File > Open a Past Data catalog, while a watcher thread picks the file in the chooser and
	 * closes any message dialog that follows; returns the titles of the messages.
	 */
	private static java.util.List<String> openPastData(File file) throws Exception {
		// The watcher thread writes these collections. The answered set makes each dialog handled
		// only once across the 100 ms polls, since a dialog can stay showing for several polls.
		java.util.List<String> messages = new java.util.concurrent.CopyOnWriteArrayList<String>();
		java.util.Set<Window> answered = java.util.Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap<Window, Boolean>());
		Thread watcher = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				for (Window w : Window.getWindows()) {
					// add returns false for a window seen before, so a dialog still showing on the
					// next poll is skipped.
					if (w instanceof JDialog && w.isShowing() && answered.add(w)) {
						JDialog d = (JDialog) w;
						// A dialog holding a file chooser gets the file. Any other dialog is
						// treated as a message: its title is recorded and it is closed.
						java.util.List<JFileChooser> choosers = ApesTestSupport.find(d.getContentPane(), JFileChooser.class);
						if (choosers.isEmpty()) {
							messages.add(d.getTitle());
							SwingUtilities.invokeLater(d::dispose);
						} else {
							SwingUtilities.invokeLater(() -> {
								// Selecting and approving on the event thread closes the chooser,
								// and the menu action goes on to read the file.
								choosers.get(0).setSelectedFile(file);
								choosers.get(0).approveSelection();
							});
						}
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		watcher.start();
		// Blocks until the menu action has finished, including the chooser and any message dialog,
		// so the watcher is stopped only after everything was answered.
		click("File", "Open a Past Data catalog");
		// The interrupt makes sleep throw, so the watcher returns; join waits for it before the
		// collected titles are read.
		watcher.interrupt();
		watcher.join();
		return messages;
	}

	@Test
	public void theTemplatePastDataAreDrawnAndTheViewMenuHidesAndShowsThem() throws Exception {
		// Starts with the overlay hidden, so no marks are drawn whatever data earlier tests
		// loaded.
		click("View", "Undisplay Past Data");
		assertEquals(0, marks()[0] + marks()[1]);

		click("Help", "Demo", "Load a template past measurement catalog");
		int[] shown = marks();
		// More than 50 yellow pixels on each canvas is taken as evidence that marks were drawn.
		assertTrue(shown[0] > 50 && shown[1] > 50);
		click("View", "Undisplay Past Data");
		assertEquals(0, marks()[0] + marks()[1]);
		click("View", "Display Past Data");
		// Showing the overlay again must reproduce exactly the pixel counts seen before it was
		// hidden.
		assertEquals(shown[0], marks()[0]);
		assertEquals(shown[1], marks()[1]);
	}

	@Test
	public void onlyRowsOfTheTargetInsideTheHistoryWindowAreDrawnFromTheChosenFile() throws Exception {
		// Length of the past-data history window, in years, read from preferences.
		double years = ModelPreferences.getInstance().getDoubleValue(EnumPreferences.PASTDATALIMIT_DBL);
		// One day before the window's first day. With 2 years: 61100 − 730 − 1 = 60369.
		double tooOld = 61100 - 365 * years - 1;
		File others = folder.newFile("others.rdb");
		// The first row belongs to another target. The second row is for the current target but
		// older than the window. Neither row may be drawn.
		Files.write(others.toPath(), (HEADER + "HD69830\tHD69830-R1\t61000.2\t-65.0\t-81.59\t0.0\t55.0\n"
				+ "HD10647\tHD10647-R1\t" + tooOld + "\t-81.358\t39.689\t0.0\t48.0\n").getBytes(StandardCharsets.ISO_8859_1));
		// An empty list means no dialog other than the file chooser appeared.
		assertTrue(openPastData(others).isEmpty());
		assertEquals(0, marks()[0] + marks()[1]);
		// the folder of the chosen file becomes the working directory
		assertEquals(folder.getRoot().getPath(), ModelPreferences.getInstance().getPrefStrValue(EnumPreferences.WORKINGDIRECTORY_STR));

		File one = folder.newFile("one.rdb");
		// A single row of the current target, 100 days before the fixed date, inside the window.
		Files.write(one.toPath(), (HEADER + "HD10647\tHD10647-R1\t61000.2\t-81.358\t39.689\t0.0\t48.0\n").getBytes(StandardCharsets.ISO_8859_1));
		assertTrue(openPastData(one).isEmpty());
		assertTrue(marks()[0] > 20 && marks()[1] > 20);

		// the mark lies across the row's projected baseline, as computed for its date
		ModelTargetStar target = ModelTargetStar.getInstance();
		ModelObservatoryPosition site = ModelObservatoryPosition.getInstance();
		ModelProjectedBaseLineAndDelay row = new ModelProjectedBaseLineAndDelay();
		row.setBVect(39.689, -81.358, 0.0);
		// Hour angle in radians: Greenwich mean sidereal time at the row's MJD, plus the site
		// longitude, minus the target's right ascension.
		double hourAngle = new Pal().Gmst(61000.2) + Math.toRadians(site.getLongitudeDegre()) - target.getAlphaRadian();
		row.computeUVBTheta(target.getAlphaRadian(), target.getDeltaRadian(), site.getLatitudeRadian(), hourAngle);
		// The drawn mark is expected to run perpendicular to the projected baseline.
		double across = row.getBaselineOrientation_deg() + 90;
		ApesUif uif = ApesTestSupport.startedProgram();
		for (JComponent canvas : new JComponent[] { uif.primaPanel.getParallacticMotionCan(), uif.primaPanel.getOrbitalMotionCan() }) {
			// Folds the angle difference into [−90, 90). A difference of 170 gives (170 + 270) %
			// 180 − 90 = −10. A difference of −170 gives (−170 + 270) % 180 − 90 = 10.
			double off = ((markDirection_deg(canvas) - across) % 180 + 270) % 180 - 90;
			assertEquals(0, off, 4);
		}
	}

	@Test
	public void anEmptyCellIsReportedAndTheOverlayStaysOff() throws Exception {
		// Hides the overlay first, so zero marks afterwards shows that the failed load did not
		// turn it on.
		click("View", "Undisplay Past Data");
		File holed = folder.newFile("holed.rdb");
		// The first row has an empty cell between two tabs; the second row is complete. Yet
		// nothing is drawn, as the assertions below check.
		Files.write(holed.toPath(), (HEADER + "HD10647\tHD10647-R1\t61000.2\t\t39.689\t0.0\t48.0\n"
				+ "HD10647\tHD10647-R1\t61010.2\t-81.358\t39.689\t0.0\t48.0\n").getBytes(StandardCharsets.ISO_8859_1));
		// Exactly one message dialog, with this title, appears while the file is opened.
		assertEquals(java.util.Arrays.asList("Null Value in Past Data Catalog"), openPastData(holed));
		assertEquals(0, marks()[0] + marks()[1]);
	}
}
