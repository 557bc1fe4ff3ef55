/*
 * Drives the Apes, Help and Window menus through ApesTestSupport.menuItem and checks the frames
 * those items open or hide. The About and Tutorial pages are read through page, which waits for
 * their HTML to load. The expert panel is checked at a known sidereal time. The Debug Test item is
 * checked by capturing standard output after a demo catalog is opened. The last test chains
 * opening, bringing to front and minimizing, so its steps rely on their order.
 */
package org.renvivel.paos.apes.uif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JFormattedTextField;

import org.junit.Test;
import org.renvivel.paos.apes.ApesTestSupport;
import org.renvivel.paos.apes.help.AboutApesFrame;
import org.renvivel.paos.apes.help.TutorialApesFrame;
import org.renvivel.paos.apes.ioUser.CatalogManagement;
import org.renvivel.paos.apes.models.ModelObservationMoment;

import ch.unige.obs.skops.gui.LogMessagesFrame;

/** About, Tutorial, Help -> Debug and the Window menu. */
public class HelpDebugWindowJobTest {

	@Test
	public void aboutAndTutorialShowTheirPages() throws Exception {
		ApesTestSupport.menuItem("Apes", "About Apes").doClick();
		assertTrue(AboutApesFrame.getInstance().isVisible());
		assertTrue(page(AboutApesFrame.getInstance()).contains("Astrometric PrEparation Software"));
		ApesTestSupport.menuItem("Help", "Tutorial").doClick();
		assertTrue(TutorialApesFrame.getInstance().isVisible());
		assertTrue(page(TutorialApesFrame.getInstance()).contains("APES in a few steps"));
	}

	@Test
	public void theExpertPanelShowsTheTargetElevationAtTheMoment() {
		ApesTestSupport.menuItem("Help", "Debug", "Expert panel").doClick();
		assertTrue(ExpertFrame.getInstance().isVisible());
		ModelObservationMoment moment = ModelObservationMoment.getInstance();
		// Moving to 3600 first makes the following 0 differ from the current value, whatever the
		// moment held before.
		moment.setLocalSideralTime_sec(3600);
		moment.setLocalSideralTime_sec(0);
		// the default target (0h, 0 deg) on the meridian of Paranal (latitude -24.627 deg)
		JFormattedTextField[] fields = ApesTestSupport.find(ExpertFrame.getInstance().getContentPane(), JFormattedTextField.class)
				.toArray(new JFormattedTextField[0]);
		// At LST 0, a target at RA 0 has hour angle 0, so its elevation is 90 − |−24.627 − 0| =
		// 65.373 deg, shown as 65.4. The second formatted field in search order is the one
		// compared.
		assertEquals("65.4", fields[1].getText().trim());
	}

	@Test
	public void debugTestListsTheOpenedCatalogAndMinimizeHidesTheWindows() throws Exception {
		ApesTestSupport.menuItem("Help", "Demo", "Open a template science target catalog").doClick();
		// The catalog opened by the demo item is the first entry in the list of opened frames.
		JFrame catalog = (JFrame) CatalogManagement.getInstance().getOpenedTargetSelectionToolFrameList().get(0);
		assertTrue(catalog.isVisible());

		// The Debug Test item prints to System.out. The stream is swapped for an auto-flushing
		// buffer and restored in finally, so a failing click cannot leave the output redirected.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			ApesTestSupport.menuItem("Help", "Debug", "Test").doClick();
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		// The printout must list the first catalog file and its first line.
		assertTrue(text.contains("test: rdbFile No 0 name="));
		assertTrue(text.contains("test:    line No 0 "));

		// Opens the log window and the expert panel so the Window items have several frames to act
		// on.
		ApesTestSupport.menuItem("Help", "Debug", "Log Messages").doClick();
		ApesTestSupport.menuItem("Help", "Debug", "Expert panel").doClick();
		assertTrue(LogMessagesFrame.getInstance().isVisible());
		ApesTestSupport.menuItem("Window", "Bring All Windows To Front").doClick();
		assertTrue(ExpertFrame.getInstance().isVisible() && catalog.isVisible());

		// Minimize All must hide each secondary frame opened here while the main window stays
		// visible.
		ApesTestSupport.menuItem("Window", "Minimize All Windows").doClick();
		assertFalse(LogMessagesFrame.getInstance().isVisible());
		assertFalse(ExpertFrame.getInstance().isVisible());
		assertFalse(catalog.isVisible());
		assertTrue(ApesUif.getInstance().isVisible());
	}

	/** The text of the page, once it is loaded (HTML pages load in the background). */
	private static String page(JFrame frame) throws InterruptedException {
		JEditorPane pane = ApesTestSupport.find(frame.getContentPane(), JEditorPane.class).get(0);
		// Polls up to 50 × 100 ms = 5 s until the document holds at least 10 characters; on
		// timeout the text is returned as it stands.
		for (int i = 0; i < 50 && pane.getDocument().getLength() < 10; i++) {
			Thread.sleep(100);
		}
		// Runs of whitespace are collapsed so a phrase split across HTML lines matches with single
		// spaces.
		return pane.getText().replaceAll("\\s+", " ");
	}
}
