/*
 * Starts the program through the shared test support and checks that the header panel shows the
 * current observation date as formatted text. It then clicks Setup > Set a date > Day After and
 * checks that both the date model's MJD and the header moved by exactly one day. The finally block
 * clicks Day Before, so the shared date singleton returns to its starting day for later tests that
 * reuse the same running program.
 */
package org.renvivel.paos.apes.main;

import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JFormattedTextField;

import org.junit.Test;
import org.renvivel.paos.apes.ApesTestSupport;
import org.renvivel.paos.apes.uif.ApesUif;
import org.renvivel.paos.apes.uif.GeneralInformationsPanel;

import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.util.TimeConversion;

public class ApesStartTest {

	@Test
	public void theMainWindowShowsTheDateAndDayAfterMovesIt() {
		ApesUif window = ApesTestSupport.startedProgram();
		assertTrue(window.isVisible());
		ModelObservationDate date = ModelObservationDate.getInstance();
		double mjd = date.getModifiedJulianDate();
		assertTrue(headerShows(window, TimeConversion.convertMjdToFormattedDate(mjd)));

		ApesTestSupport.menuItem("Setup", "Set a date", "Day After").doClick();
		try {
			assertTrue(date.getModifiedJulianDate() == mjd + 1);
			assertTrue(headerShows(window, TimeConversion.convertMjdToFormattedDate(mjd + 1)));
		} finally {
			// Undoes the Day After click even when an assertion above fails, keeping the date
			// unchanged for other tests.
			ApesTestSupport.menuItem("Setup", "Set a date", "Day Before").doClick();
		}
	}

	private static boolean headerShows(ApesUif window, String text) {
		// Uses the first GeneralInformationsPanel under the content pane. The result is true as
		// soon as any formatted field's trimmed text equals the expected string.
		GeneralInformationsPanel header = ApesTestSupport.find(window.getContentPane(), GeneralInformationsPanel.class).get(0);
		List<JFormattedTextField> fields = ApesTestSupport.find(header, JFormattedTextField.class);
		for (JFormattedTextField field : fields) {
			if (field.getText().trim().equals(text)) {
				return true;
			}
		}
		return false;
	}
}
