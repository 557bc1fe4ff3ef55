/*
 * Drives the three Set a date menu items and checks the date each one leaves in the shared
 * observation-date model. Expected dates are built with java.time and turned into MJDs by adding
 * MJD_OF_1970 to the epoch day. Open windows are found by title with shownFrame, and headerShows
 * searches the header's fields for the formatted date. The Today item runs after each test, so a
 * chosen date does not carry into the next test.
 */
package org.renvivel.paos.apes.uif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.time.LocalDate;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;
import org.renvivel.paos.apes.ApesTestSupport;

import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.util.TimeConversion;

/** Setup -> Set a date -> Calendar, Interactive, Today. */
public class SetADateJobTest {
	/**
	 * MJD of 1970-01-01: epoch day 19783 (2024-03-01) plus 40587 gives MJD 60370.
	 */
	private static final long MJD_OF_1970 = 40587;
	private final ModelObservationDate date = ModelObservationDate.getInstance();

	@After
	public void backToToday() {
		ApesTestSupport.menuItem("Setup", "Set a date", "Today").doClick();
	}

	@Test
	public void aDayPickedInTheCalendarBecomesTheDateOfTheHeader() {
		ApesUif window = ApesTestSupport.startedProgram();
		ApesTestSupport.menuItem("Setup", "Set a date", "Calendar ...").doClick();
		JFrame calendar = shownFrame("Observation Date");
		LocalDate today = LocalDate.now();
		// Day buttons carry bare numbers, and the 28th exists in every month.
		for (JButton day : ApesTestSupport.find(calendar.getContentPane(), JButton.class)) {
			if (day.getText().equals("28")) {
				day.doClick();
			}
		}
		// Expected date: the 28th of the current month.
		double mjd = today.withDayOfMonth(28).toEpochDay() + MJD_OF_1970;
		assertEquals(mjd, date.getModifiedJulianDate(), 0.0);
		assertTrue(headerShows(window, TimeConversion.convertMjdToFormattedDate(mjd)));
	}

	@Test
	public void aNightClickedInTheInteractiveCalendarBecomesTheDate() {
		ApesTestSupport.startedProgram();
		ApesTestSupport.menuItem("Setup", "Set a date", "Interactive ...").doClick();
		JFrame frame = shownFrame("Interactive Calendar");
		Component chart = ((java.awt.Container) frame.getContentPane()).getComponent(1);
		int year = LocalDate.now().getYear();
		int days = LocalDate.of(year, 1, 1).lengthOfYear();
		// The chart is taken as 40 px of margin plus one column per night of the year, each column
		// at least 1 px wide.
		double columnWidth = Math.max(1.0, (chart.getWidth() - 40) / (double) days);
		// the column of the 100th night of the year
		int x = 30 + (int) (99.5 * columnWidth);
		// Presses the middle of column 99, counted from 0. For a 770 px chart and 365 nights each
		// column is 2 px, so x = 30 + 199 = 229.
		chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, 100, 1, false, MouseEvent.BUTTON1));
		assertEquals(LocalDate.ofYearDay(year, 100).toEpochDay() + MJD_OF_1970, date.getModifiedJulianDate(), 0.0);
	}

	@Test
	public void todayComesBackFromAnyDate() {
		ApesTestSupport.startedProgram();
		double today = LocalDate.now().toEpochDay() + MJD_OF_1970;
		// Moving far from today first means Today must actually change the date.
		date.setModifiedJulianDay(today - 400);
		ApesTestSupport.menuItem("Setup", "Set a date", "Today").doClick();
		// Floor, because Today may set a time within the day.
		assertEquals(today, Math.floor(date.getModifiedJulianDate()), 0.0);
	}

	private static JFrame shownFrame(String title) {
		for (Frame frame : Frame.getFrames()) {
			if (frame.isVisible() && title.equals(frame.getTitle())) {
				return (JFrame) frame;
			}
		}
		// Raised as AssertionError so a missing window counts as a test failure.
		throw new AssertionError("no window " + title);
	}

	private static boolean headerShows(ApesUif window, String text) {
		GeneralInformationsPanel header = ApesTestSupport.find(window.getContentPane(), GeneralInformationsPanel.class).get(0);
		for (JFormattedTextField field : ApesTestSupport.find(header, JFormattedTextField.class)) {
			// Any header field whose trimmed text matches is enough.
			if (field.getText().trim().equals(text)) {
				return true;
			}
		}
		return false;
	}
}
