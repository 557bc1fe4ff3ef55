/*
 * Writes two PAF files with the PAF creation test's export helper into a class-level temporary
 * folder. It then clicks Run > Export items, while an Answers watcher fills the PAF selection
 * dialog and approves file choosers. The PDF checks read raw page content with PdfReader and look
 * for strings in parentheses. The list check reads the ASCII window's text area. Other tests write
 * PAFs with edited LST start times into a per-test folder, or pass an RdbFile straight to
 * SchedulerPDF, to check how lines are split across pages.
 */
package org.renvivel.paos.apes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.renvivel.paos.apes.orm.ObservingRunWizardTest.press;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.paos.apes.ApesTestSupport;
import org.renvivel.paos.apes.dialog.DialogPafSelection;
import org.renvivel.paos.apes.orm.ObservingRunWizardTest;
import org.renvivel.paos.apes.orm.ObservingRunWizardTest.Answers;
import org.renvivel.paos.apes.orm.PafCreationTest;
import org.renvivel.paos.apes.scheduler.SchedulerPDF;

import ch.unige.obs.skops.ioCatalog.RdbFile;

import com.lowagie.text.pdf.PdfReader;

/**
 * Run > Export > Observing Schedule (PDF file) and PAF's List (ASCII list), on
 * two PAFs written by PAF Creation. Needs a display (xvfb-run).
 */
public class ScheduleExportTest {

	/**
	 * Shared by all tests. Holds the two PAFs written once in class setup, and the schedule files
	 * exported from them.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A fresh folder for each test, for the edited PAFs and their schedule.
	 */
	@Rule
	public TemporaryFolder lstFolder = new TemporaryFolder();

	private static File[] pafs;

	/** Two exports at the same moment: the second PAF gets the suffix _1. */
	@BeforeClass
	public static void writeTwoPafs() throws Exception {
		// The two values, 3600 and 1800, are checked later in the schedule's DIT column.
		PafCreationTest.exportFromCatalog(folder.getRoot(), "3600");
		PafCreationTest.exportFromCatalog(folder.getRoot(), "1800");
		pafs = folder.getRoot().listFiles((d, n) -> n.endsWith(".paf"));
		// Files sort by path. "x.paf" comes before "x_1.paf" because '.' sorts before '_', so
		// pafs[1] is the suffixed file.
		Arrays.sort(pafs);
		assertEquals(2, pafs.length);
		assertTrue(pafs[1].getName(), pafs[0].getName().replace(".paf", "_1.paf").equals(pafs[1].getName()));
	}

	/** The selection dialog validated with the PAF directory typed in. */
	private static Answers selectPafs() {
		// Matches the selection dialog by class, types the PAF folder into its first formatted
		// field and presses Validate. The Answers object is returned, so callers can chain the
		// save step.
		return new Answers().when(Answers.dialog(DialogPafSelection.class), w -> {
			ObservingRunWizardTest.nth((Container) w, JFormattedTextField.class, 0).setText(folder.getRoot().getPath());
			press((Container) w, "Validate");
		});
	}

	@Test
	public void theScheduleIsAPdfWithTheLstGridTheBarsAndTheTable() throws Exception {
		// The second step matches any window that contains a file chooser. Before approving, it
		// checks that the proposed file is ObservingSchedule.pdf in the PAF folder.
		selectPafs().when(w -> !ApesTestSupport.find((Container) w, JFileChooser.class).isEmpty(), w -> {
			JFileChooser chooser = ApesTestSupport.find((Container) w, JFileChooser.class).get(0);
			assertEquals(new File(folder.getRoot(), "ObservingSchedule.pdf"), chooser.getSelectedFile());
			chooser.approveSelection();
		}).around(() -> ApesTestSupport.menuItem("Run", "Export", "Observing Schedule (PDF file)").doClick());

		File pdf = new File(folder.getRoot(), "ObservingSchedule.pdf");
		assertTrue(pdf.exists());
		// The export also leaves this file in the PAF folder.
		assertTrue(new File(folder.getRoot(), "allpafout.rdb%").exists());
		PdfReader reader = new PdfReader(pdf.getPath());
		assertEquals(1, reader.getNumberOfPages());
		// The raw content stream is decoded one byte per character. Text drawn on the page then
		// appears as literal strings in parentheses, which is what the checks below search for.
		String page = new String(reader.getPageContent(1), StandardCharsets.ISO_8859_1);
		assertTrue(page.contains("Observing Schedule for Prima"));
		assertTrue(page.contains(pafs[0].getName()));
		assertTrue(page.contains(pafs[1].getName()));
		assertTrue(page.contains("(60[m])") && page.contains("(30[m])")); // DIT column: 3600 s and 1800 s
		assertTrue(page.contains("(18:00)") && page.contains("(23:00)")); // the 6 h LST grid
		reader.close();
	}

	@Test
	public void thePafListShowsThePathOfEachSelectedPaf() throws Exception {
		// Only the selection dialog needs an answer; the list opens as an ordinary frame.
		selectPafs().around(() -> ApesTestSupport.menuItem("Run", "Export", "PAF's List (ASCII list)").doClick());

		JFrame list = null;
		// If several showing frames have this title, the last one found is used.
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing() && "ASCIIWindow".equals(f.getTitle())) {
				list = (JFrame) f;
			}
		}
		// The first line is a heading and each later line is one PAF path.
		String[] lines = ApesTestSupport.find(list.getContentPane(), JTextArea.class).get(0).getText().split("\n");
		assertEquals(" - All PAF Files in " + folder.getRoot().getPath() + " - ", lines[0]);
		// The paths appear in the same sorted order as the files written in setup.
		assertEquals(Arrays.asList(pafs[0].getAbsolutePath(), pafs[1].getAbsolutePath()), Arrays.asList(lines).subList(1, lines.length));
		assertFalse("nothing written before Save As", new File(folder.getRoot(), "PAFlist.txt").exists());
	}

	/** The save dialog of the schedule approved with its default file in lstFolder. */
	private Answers approveSchedule(Answers answers) {
		// Approves whatever file the chooser proposes. The tests then read ObservingSchedule.pdf
		// from the folder the PAFs came from.
		return answers.when(w -> !ApesTestSupport.find((Container) w, JFileChooser.class).isEmpty(),
				w -> ApesTestSupport.find((Container) w, JFileChooser.class).get(0).approveSelection());
	}

	private String pageText(PdfReader reader, int page) throws Exception {
		// Page numbers start at 1.
		return new String(reader.getPageContent(page), StandardCharsets.ISO_8859_1);
	}

	/** PAFs starting at LST -1.5 h and 25 h: each page's window is that of its folded first time. */
	@Test(timeout = 120000)
	public void startTimesBelowZeroOrFromTwentyFourHoursGetTheirOwnPage() throws Exception {
		String paf = new String(Files.readAllBytes(pafs[0].toPath()), StandardCharsets.ISO_8859_1);
		for (String[] nameStart : new String[][] { { "a.paf", "-1.5" }, { "b.paf", "25.0" } }) {
			// The regex escapes the dots. ".*" stops at the line end, so only the rest of the
			// first EXPOSURE.LST.START line is replaced with the new value.
			Files.write(lstFolder.newFile(nameStart[0]).toPath(), paf.replaceFirst("EXPOSURE\\.LST\\.START .*", "EXPOSURE.LST.START  " + nameStart[1] + ";")
					.getBytes(StandardCharsets.ISO_8859_1));
		}
		approveSchedule(new Answers().when(Answers.dialog(DialogPafSelection.class), w -> {
			ObservingRunWizardTest.nth((Container) w, JFormattedTextField.class, 0).setText(lstFolder.getRoot().getPath());
			press((Container) w, "Validate");
		})).around(() -> ApesTestSupport.menuItem("Run", "Export", "Observing Schedule (PDF file)").doClick());

		PdfReader reader = new PdfReader(new File(lstFolder.getRoot(), "ObservingSchedule.pdf").getPath());
		assertEquals(2, reader.getNumberOfPages());
		// −1.5 h folds to 22.5, so the first page shows 22:30 on its 18:00 grid. 25 h folds to 1,
		// so the second page runs from 0:00 with 01:00 marked.
		assertTrue(pageText(reader, 1).contains("(18:00)") && pageText(reader, 1).contains("(22:30)") && pageText(reader, 1).contains("a.paf"));
		assertTrue(pageText(reader, 2).contains("(0:00)") && pageText(reader, 2).contains("(01:00)") && pageText(reader, 2).contains("b.paf"));
		reader.close();
	}

	/** The last line of the table, out of the first page's window, gets its own page. */
	@Test
	public void aLastLineOutOfTheWindowIsPrintedOnTheNextPage() throws Exception {
		RdbFile rdb = new RdbFile();
		// Column names of the schedule table. The two rows start at 1.0 h and 7.0 h, with LST
		// windows 00:00–03:00 and 06:00–09:00.
		Vector<String> columns = new Vector<String>(Arrays.asList("stype", "date", "star_id", "paf_name", "dpavgt", "start_sidt", "lst_min", "lst_max"));
		rdb.addLine(columns, new Vector<String>(Arrays.asList("PS", "12/03/2010", "HD_1", "first.paf", "1800", "1.0", "00:00", "03:00")));
		rdb.addLine(columns, new Vector<String>(Arrays.asList("PS", "12/03/2010", "HD_2", "second.paf", "1800", "7.0", "06:00", "09:00")));
		// SchedulerPDF is called directly on the event thread; only its save chooser needs an
		// answer.
		approveSchedule(new Answers()).around(() -> SchedulerPDF.createObservingSchedulePDF(rdb, lstFolder.getRoot().getPath(), "two windows"));

		PdfReader reader = new PdfReader(new File(lstFolder.getRoot(), "ObservingSchedule.pdf").getPath());
		assertEquals(2, reader.getNumberOfPages());
		assertTrue(pageText(reader, 1).contains("first.paf"));
		// The second row's window starts at 6:00, so that page's grid shows (6:00).
		assertTrue(pageText(reader, 2).contains("(6:00)") && pageText(reader, 2).contains("second.paf"));
		reader.close();
	}
}
