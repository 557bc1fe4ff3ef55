/*
 * Works the Observation Scheduler window on PAFs written by PafCreationTest's helpers. One PAF is
 * written once for the class into a shared folder; other tests write into a fresh folder each.
 * Boxes are read from the widget's PolygonButton mouse listeners. Their pixel positions are
 * checked against LST seconds through the same hourly canvas origin, at 36 s per pixel. Clicks are
 * sent as synthetic mouse events. The scheduler frame and the models are singletons, so each test
 * first cleans the widget's boxes and then checks which target, reference and moment a click
 * reloads.
 */
package org.renvivel.paos.apes.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.renvivel.paos.apes.orm.ObservingRunWizardTest.press;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.paos.apes.ApesTestSupport;
import org.renvivel.paos.apes.dialog.DialogPafSelection;
import org.renvivel.paos.apes.modelEnums.EnumReferenceStar;
import org.renvivel.paos.apes.modelEnums.EnumTargetStar;
import org.renvivel.paos.apes.models.GroupModelOrbitalParams;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelObservationMoment;
import org.renvivel.paos.apes.models.ModelTargetStar;
import org.renvivel.paos.apes.orm.ObservingRunWizardTest;
import org.renvivel.paos.apes.orm.ObservingRunWizardTest.Answers;
import org.renvivel.paos.apes.orm.PafCreationTest;

import ch.unige.obs.skops.astro.AstronomicalData;
import ch.unige.obs.skops.ioCatalog.RdbFile;

/**
 * View > Observation Scheduler, Run > Import PAF's, a click on a box
 * and Remove Selected PAF, on a PAF written by PAF Creation. Needs a display (xvfb-run).
 */
public class SchedulerJobsTest {

	/**
	 * Shared by every test in the class; it holds the PAF written once by writeOnePaf.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A fresh folder per test, for PAFs that should not mix with the shared one.
	 */
	@Rule
	public TemporaryFolder otherFolder = new TemporaryFolder();

	private static File paf;

	/** The working directory is the PAF output and the import's base directory; one PAF in it. */
	@BeforeClass
	public static void writeOnePaf() throws Exception {
		// The averaging time is typed as 3600 and read back as dpavgt 3600.0 after import.
		PafCreationTest.exportFromCatalog(folder.getRoot(), "3600");
		// The folder holds exactly one PAF at this point, so index 0 is it.
		paf = folder.getRoot().listFiles((d, n) -> n.endsWith(".paf"))[0];
	}

	private static SchedulerWidgetFrame frame() {
		return SchedulerWidgetFrame.getInstance();
	}

	private static List<SchedulerPanel.PolygonButton> buttons() {
		// The boxes are found through their click listeners, in the order the listeners are
		// registered on the widget.
		List<SchedulerPanel.PolygonButton> found = new ArrayList<SchedulerPanel.PolygonButton>();
		for (MouseListener l : frame().getSchedulerWidget().getMouseListeners()) {
			if (l instanceof SchedulerPanel.PolygonButton) {
				found.add((SchedulerPanel.PolygonButton) l);
			}
		}
		return found;
	}

	/** The labels of the scheduler's boxes. */
	public static List<String> boxLabels() {
		List<String> labels = new ArrayList<String>();
		buttons().forEach(b -> labels.add(b.m_nsBox.getText()));
		return labels;
	}

	private static void schedulerMenu(String item) {
		// Only the scheduler frame's own menu bar is searched; the first exact text match is
		// clicked.
		for (JMenuItem menu : ApesTestSupport.find(frame().getJMenuBar(), JMenuItem.class)) {
			if (item.equals(menu.getText())) {
				menu.doClick();
				return;
			}
		}
		throw new AssertionError("no scheduler menu " + item);
	}

	/** Run > Import PAF's: the base directory typed, default scope (all PAFs, one level of subdirectories). */
	private static void importPafs(File baseDirectory) throws Exception {
		// The handler fills the first formatted field of the selection dialog with the base
		// directory and validates; all other options keep their defaults.
		new Answers().when(Answers.dialog(DialogPafSelection.class), w -> {
			ObservingRunWizardTest.nth((Container) w, JFormattedTextField.class, 0).setText(baseDirectory.getPath());
			press((Container) w, "Validate");
		}).around(() -> ApesTestSupport.menuItem("Run", "Import PAF's").doClick());
	}

	private static int canvasLeftSide_sec() {
		// The LST at the start of nautical night, less one hour, rounded down to a whole hour. For
		// example, 20000 s gives (20000 - 3600) / 3600 = 4.56, floored to 4, so 14400 s.
		return (int) (Math.floor((AstronomicalData.getLstBegNauticNight_sec() - 3600D) / 3600D) * 3600D);
	}

	private static int pixelOf(double lst_sec) {
		// An LST earlier than the canvas origin belongs to the next day and is moved on by 86400
		// s. Each pixel is 36 s, so an hour is 100 px. For example, with an origin of 14400, LST
		// 3600 becomes 90000 and lands at pixel (90000 - 14400) / 36 = 2100.
		double lst = lst_sec < canvasLeftSide_sec() ? lst_sec + 86400 : lst_sec;
		return (int) ((lst - canvasLeftSide_sec()) / 36.0);
	}

	private static void clickOn(Rectangle box) {
		SchedulerWidget widget = frame().getSchedulerWidget();
		// A single left click 5 px inside the box's top-left corner, so it lands within the box.
		widget.dispatchEvent(new MouseEvent(widget, MouseEvent.MOUSE_CLICKED, 0, 0, box.x + 5, box.y + 5, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void theSchedulerShowsTheBoxAndTheMomentBarAndItsMenuWorks() throws Exception {
		// Boxes from earlier tests and from the class's PAF are cleared first, so only this test's
		// export can show.
		SwingUtilities.invokeAndWait(() -> frame().getSchedulerWidget().clean());
		// An export puts its box on the scheduler directly, without an import.
		PafCreationTest.exportFromCatalog(otherFolder.getRoot(), "3600");
		SwingUtilities.invokeAndWait(() -> ApesTestSupport.menuItem("View", "Observation Scheduler").doClick());
		assertTrue(frame().isShowing());
		// the box of the PAF just written: reference name, one hour wide, centred on the LST of the PAF
		assertEquals(Arrays.asList("REF_0001a"), boxLabels());
		Rectangle box = buttons().get(0).m_nsBox.getRect();
		// 100 px at 36 s per pixel is the one hour that the box spans.
		assertEquals(100, box.width);

		// the predicted-moment bar is centred on the current LST
		int lst = (box.x + 400) * 36 + canvasLeftSide_sec();
		SwingUtilities.invokeAndWait(() -> ModelObservationMoment.getInstance().setLocalSideralTime_sec(lst % 86400));
		SchedulerWidget widget = frame().getSchedulerWidget();
		BufferedImage image = new BufferedImage(widget.getWidth(), widget.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> widget.paint(image.getGraphics()));
		// A row 40 px below the box, where the moment bar is drawn; the colour at the bar is
		// compared with a pixel 150 px to its left.
		int y = box.y + box.height + 40;
		Color atMoment = new Color(image.getRGB(pixelOf(lst % 86400), y));
		Color beside = new Color(image.getRGB(pixelOf(lst % 86400) - 150, y));
		assertTrue(atMoment + " " + beside, !atMoment.equals(beside));

		// Clean empties the timeline, Dismiss hides it, and so does the title-bar X
		SwingUtilities.invokeAndWait(() -> schedulerMenu("Clean"));
		assertTrue(boxLabels().isEmpty());
		SwingUtilities.invokeAndWait(() -> schedulerMenu("Dismiss"));
		assertFalse(frame().isShowing());
		SwingUtilities.invokeAndWait(() -> {
			// Shown again first, so that the window-closing event has a visible frame to hide; the
			// main program must stay up.
			frame().setSchedulerVisible(true);
			frame().dispatchEvent(new WindowEvent(frame(), WindowEvent.WINDOW_CLOSING));
		});
		assertFalse(frame().isShowing());
		assertTrue(ApesTestSupport.startedProgram().isShowing());
	}

	@Test
	public void importWritesTheRdbRowsClickReloadsAndRemoveDeletesThePaf() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame().getSchedulerWidget().clean());
		// Imports the class folder, which holds only the PAF from writeOnePaf.
		importPafs(folder.getRoot());

		// allpafout.rdb, renamed with a %, has a PS and an SS row; one box per PS row
		RdbFile rdb = new RdbFile(new File(folder.getRoot(), "allpafout.rdb%").getPath());
		assertEquals(2, rdb.getNbLines());
		assertEquals("PS", rdb.getContent("stype", 0));
		assertEquals("HD_0001", rdb.getContent("star_id", 0));
		assertEquals(paf.getAbsolutePath(), rdb.getContent("paf_name", 0));
		assertEquals("3600.0", rdb.getContent("dpavgt", 0));
		assertEquals("02:04:41.580", rdb.getContent("alpha", 0));
		assertEquals("SS", rdb.getContent("stype", 1));
		assertEquals("REF_0001a", rdb.getContent("star_id", 1));
		assertTrue(frame().isShowing());
		assertEquals(Arrays.asList("HD_0001"), boxLabels());
		Rectangle box = buttons().get(0).m_nsBox.getRect();
		// start_sidt is stored in hours; times 3600 gives the LST seconds that fix the box's left
		// edge.
		assertEquals(pixelOf(rdb.getDoubleContent("start_sidt", 0) * 3600), box.x);

		// a click on the box reloads target and reference from the PAF's rows, LST at its middle
		double alpha = ModelTargetStar.getInstance().getAlphaDegre();
		double refDelta = GroupModelReferenceStar.getInstance().getModelReferenceStar(0).getDeltaDegre();
		SwingUtilities.invokeAndWait(() -> {
			// The name and LST are changed first so the reload after the click can be seen.
			ModelTargetStar.getInstance().setObjectName("Another");
			ModelObservationMoment.getInstance().setLocalSideralTime_sec(0);
			clickOn(box);
		});
		assertEquals("HD_0001", ModelTargetStar.getInstance().getObjectName());
		assertEquals(alpha, ModelTargetStar.getInstance().getAlphaDegre(), 1e-6);
		assertEquals("REF_0001a", GroupModelReferenceStar.getInstance().getModelReferenceStar(0).getObjectName());
		assertEquals(refDelta, GroupModelReferenceStar.getInstance().getModelReferenceStar(0).getDeltaDegre(), 1e-6);
		// middle_sidt in hours, converted to seconds and truncated, is the moment the click sets.
		assertEquals((int) (rdb.getDoubleContent("middle_sidt", 0) * 3600), ModelObservationMoment.getInstance().getLocalSideralTime_sec());

		// Remove Selected PAF asks first; "No" keeps the file, "Yes" deletes it and the box
		new Answers().when(Answers.titled("Ask for PAF removing"), w -> press((Container) w, "No"))
				.around(() -> schedulerMenu("Remove Selected PAF"));
		assertTrue(paf.exists());
		new Answers().when(Answers.titled("Ask for PAF removing"), w -> press((Container) w, "Yes"))
				.around(() -> schedulerMenu("Remove Selected PAF"));
		assertFalse(paf.exists());
		// Redraw rebuilds the boxes from the remaining PAFs; none is left.
		SwingUtilities.invokeAndWait(() -> schedulerMenu("Redraw"));
		assertTrue(boxLabels().isEmpty());
	}

	/** The PAF files open now: none stays open after an import. */
	private static long openPafFiles() throws Exception {
		// Each entry under /proc/self/fd is a link to a file this process holds open; the ones
		// ending in .paf are counted, and unreadable links count as none. This only works on
		// Linux.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().endsWith(".paf");
				} catch (IOException e) {
					return false;
				}
			}).count();
		}
	}

	/**
	 * The catalog columns that a PAF keeps as ##USER.DATA lines come back with its target when
	 * its box is clicked; a PAF then written for that target keeps its own date.
	 */
	@Test
	public void aClickOnAnImportedBoxReloadsTheCatalogColumnsOfItsPaf() throws Exception {
		File dir = otherFolder.getRoot();
		PafCreationTest.exportFromCatalog(dir, "3600");
		SwingUtilities.invokeAndWait(() -> frame().getSchedulerWidget().clean());
		importPafs(dir);
		assertEquals(0, openPafFiles());
		// The period_1 catalog column, kept in the PAF as a ##USER.DATA line, reappears as a
		// column of the import's RDB.
		assertEquals("200.0", new RdbFile(new File(dir, "allpafout.rdb%").getPath()).getContent("period_1", 0));

		GroupModelOrbitalParams planets = GroupModelOrbitalParams.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			// Planets are reset to zero so that the click, by loading period_1, must bring back
			// one planet with P = 200 days.
			planets.setCurrentNumberOfPlanets(0);
			clickOn(buttons().get(0).m_nsBox.getRect());
		});
		assertEquals(1, planets.getCurrentNumberOfPlanets());
		assertEquals(200.0, planets.getModelOrbitalParams(0).getP_day(), 0);

		SwingUtilities.invokeAndWait(() -> {
			// Moves to the next day and sets both spectral types, then clears the boxes before a
			// second PAF is written into the same folder.
			ApesTestSupport.menuItem("Setup", "Set a date", "Day After").doClick();
			ModelTargetStar.getInstance().setValue(EnumTargetStar.SPECTRALTYPE_STR, "G5V");
			GroupModelReferenceStar.getInstance().getModelReferenceStar(0).setValue(EnumReferenceStar.SPECTRALTYPE_STR, "G5V");
			frame().getSchedulerWidget().clean();
		});
		PafCreationTest.exportCurrentTarget(dir, "1800");
		importPafs(dir);
		RdbFile rdb = new RdbFile(new File(dir, "allpafout.rdb%").getPath());
		// Two PAFs with a PS and an SS row each give 4 rows; rows 0 and 2 are the PS rows, and
		// their dates must differ.
		assertEquals(4, rdb.getNbLines());
		assertTrue(rdb.getContent("date", 0) + " " + rdb.getContent("date", 2), !rdb.getContent("date", 0).equals(rdb.getContent("date", 2)));
	}

	@Test
	public void aClickOnTheBoxOfTheTemplateTargetReloadsNothing() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame().getSchedulerWidget().clean();
			// Loads the template target and sets both spectral types, as the export's combo boxes
			// would, so the export can run on it.
			ApesTestSupport.menuItem("Help", "Demo", "Open a template target").doClick();
			// the luminosity class, as chosen in the export's combo boxes
			ModelTargetStar.getInstance().setValue(EnumTargetStar.SPECTRALTYPE_STR, "G5V");
			GroupModelReferenceStar.getInstance().getModelReferenceStar(0).setValue(EnumReferenceStar.SPECTRALTYPE_STR, "G5V");
		});
		PafCreationTest.exportCurrentTarget(otherFolder.getRoot(), "3600");
		// The export of a template target adds a box, but a click on it must change neither the
		// target nor the moment.
		Rectangle box = buttons().get(0).m_nsBox.getRect();
		String target = ModelTargetStar.getInstance().getObjectName();
		int moment = ModelObservationMoment.getInstance().getLocalSideralTime_sec();
		SwingUtilities.invokeAndWait(() -> clickOn(box));
		assertEquals(target, ModelTargetStar.getInstance().getObjectName());
		assertEquals(moment, ModelObservationMoment.getInstance().getLocalSideralTime_sec());
	}

	/** Remove Selected PAF drops the box's click listener too: a click where it was reloads nothing. */
	@Test
	public void aClickWhereARemovedBoxWasReloadsNothing() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame().getSchedulerWidget().clean());
		// The export adds the single box whose rectangle is clicked before and after removal.
		PafCreationTest.exportFromCatalog(otherFolder.getRoot(), "3600");
		Rectangle box = buttons().get(0).m_nsBox.getRect();
		SwingUtilities.invokeAndWait(() -> clickOn(box));
		// The earlier click selected the box, so Remove Selected PAF acts on it; "Yes" confirms.
		new Answers().when(Answers.titled("Ask for PAF removing"), w -> press((Container) w, "Yes"))
				.around(() -> schedulerMenu("Remove Selected PAF"));
		SwingUtilities.invokeAndWait(() -> {
			ModelTargetStar.getInstance().setObjectName("Another");
			clickOn(box);
		});
		// The name set just before the click survives, and no click listener remains on the
		// widget.
		assertEquals("Another", ModelTargetStar.getInstance().getObjectName());
		assertTrue(buttons().isEmpty());
	}
}
