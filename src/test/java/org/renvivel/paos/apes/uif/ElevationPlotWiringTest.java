/*
 * Checks that an elevation plot, registered with the moment and date singletons the same way the
 * main window registers it, both drives and follows those models. Each test builds the plot with
 * wiredPlot and sends synthetic mouse events through dispatchEvent on the event thread. The moment
 * then reports its canvas size, day fraction and local sidereal time, and the tests compare these
 * with values recomputed from the canvas's UT scale by expectedUtAndLst. lstDifference compares
 * sidereal times across the midnight wrap. Both tests share the singleton models, so the date test
 * offsets the date back at its end.
 */
package org.renvivel.paos.apes.uif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.renvivel.paos.apes.models.ModelObservationMoment;

import ch.unige.obs.skops.astro.AstronomicalData;
import ch.unige.obs.skops.elevationPlot.ElevationPlotPanel;
import ch.unige.obs.skops.models.ModelObservationDate;

/** The elevation plot wired to the project's models as ApesUif does it. */
public class ElevationPlotWiringTest {

	/**
	 * Two-way wiring: the plot listens to sidereal-time and date changes, and the moment listens
	 * to the plot's mouse motion. setSize gives the unshown panel real bounds, so pixel positions
	 * map onto its 800-wide area.
	 */
	private static ElevationPlotPanel wiredPlot() {
		ElevationPlotPanel plot = new ElevationPlotPanel(800, 150, true, true);
		plot.setSize(800, 150);
		ModelObservationMoment.getInstance().addSideralTimeChangedListener(plot);
		ModelObservationDate.getInstance().addDateChangedListener(plot);
		plot.addElevationPlotMotionListener(ModelObservationMoment.getInstance());
		return plot;
	}

	/**
	 * Sends a left-button event with a click count of one straight to the panel's listeners,
	 * without a visible window.
	 */
	private static void mouse(ElevationPlotPanel plot, int id, int x, int y) {
		plot.dispatchEvent(new MouseEvent(plot, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
				MouseEvent.BUTTON1));
	}

	/** LST (s) expected at the moment's mouse position, from the canvas's UT scale. */
	private static double[] expectedUtAndLst(ModelObservationMoment moment) {
		// UT grows linearly across the canvas, one day over its full width: with a width of 800, x
		// = 300 lies 300/800 × 86400 = 32400 s (9 h) after the left side.
		double ut = AstronomicalData.getUtcAtCanvasLeftSide_sec()
				+ 86400.0 * moment.getxMousePosition() / moment.getCanvasWidth();
		double lst = AstronomicalData.convertUtcToLst_sec(ModelObservationDate.getInstance().getModifiedJulianDate(), ut);
		return new double[] { ut, lst };
	}

	private static double lstDifference(double a, double b) {
		// Distance on the 24 h circle: a = 86300 and b = 100 give d = 86200 and a result of 200 s,
		// not 86200.
		double d = Math.abs(a - b) % 86400;
		return Math.min(d, 86400 - d);
	}

	@Test
	public void draggingOnThePlotSetsTheObservationMoment() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ElevationPlotPanel plot = wiredPlot();
			ModelObservationMoment moment = ModelObservationMoment.getInstance();

			mouse(plot, MouseEvent.MOUSE_PRESSED, 300, 70);
			// The reported canvas may be narrower than the panel, so the expectations below use
			// getCanvasWidth rather than 800.
			assertTrue(moment.getCanvasWidth() > 600 && moment.getCanvasWidth() <= 800);
			assertTrue(moment.getCanvasHeight() > 0 && moment.getCanvasHeight() <= 150);
			double[] pressed = expectedUtAndLst(moment);
			assertEquals(pressed[0] / 86400.0, moment.getDayFraction(), 1e-9);
			// LST is read as whole seconds, hence the 1 s tolerance.
			assertTrue(lstDifference(pressed[1], moment.getLocalSideralTime_sec()) <= 1.0);
			int lstPressed = moment.getLocalSideralTime_sec();

			// 100 px further right: about 100/width of a day later
			mouse(plot, MouseEvent.MOUSE_DRAGGED, 400, 70);
			double[] dragged = expectedUtAndLst(moment);
			assertEquals(dragged[0] / 86400.0, moment.getDayFraction(), 1e-9);
			assertTrue(lstDifference(dragged[1], moment.getLocalSideralTime_sec()) <= 1.0);
			// Sidereal time runs faster than UT by the factor 1.0027379: at a width of 800, 100 px
			// is 10800 s of UT and about 10829.6 s of LST. The 2 s tolerance covers rounding of
			// both int readings.
			double step = 100 * 86400.0 / moment.getCanvasWidth() * 1.0027379;
			assertTrue(Math.abs(lstDifference(moment.getLocalSideralTime_sec(), lstPressed) - step) <= 2.0);
			// on the middle of the canvas (local midnight) it is night at Paranal in any season
			mouse(plot, MouseEvent.MOUSE_DRAGGED, plot.getWidth() / 2, 70);
			assertTrue(moment.isOnNight());
		});
	}

	@Test
	public void aDateChangeReachesThePlotAndTheSkyCalendar() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ElevationPlotPanel plot = wiredPlot();
			SkyCalendarPanel calendar = new SkyCalendarPanel();
			// Sized to its preferred size so that paint below gets a non-empty image.
			calendar.setSize(calendar.getPreferredSize());
			ModelObservationMoment moment = ModelObservationMoment.getInstance();
			mouse(plot, MouseEvent.MOUSE_PRESSED, 400, 70);
			int lst = moment.getLocalSideralTime_sec();
			double dayFraction = moment.getDayFraction();
			double mjd = ModelObservationDate.getInstance().getModifiedJulianDate();

			ModelObservationDate.getInstance().setDayOffset(1);

			assertEquals(mjd + 1, ModelObservationDate.getInstance().getModifiedJulianDate(), 0.0);
			// the moment keeps its LST; its UT is the same LST one night later (about 4 min earlier)
			assertEquals(lst, moment.getLocalSideralTime_sec());
			double ut = moment.getDayFraction() * 86400.0;
			assertTrue(lstDifference(AstronomicalData.convertUtcToLst_sec(mjd + 1, ut), lst) <= 2.0);
			// A sidereal day is about 235.9 s shorter than a solar day, so keeping the same LST
			// one night later pulls UT back by that much; 3 s allows for rounding.
			assertEquals(dayFraction * 86400.0 - 235.9, ut, 3.0);
			// Painting only has to complete without an exception after the date change.
			paint(plot);
			paint(calendar);
			// Offsets the shared date back by one, opposite to the step above, because the
			// singleton outlives this test.
			ModelObservationDate.getInstance().setDayOffset(-1);
		});
	}

	private static void paint(javax.swing.JComponent component) {
		// BufferedImage rejects a zero width or height, so the component must already be sized.
		// The image is discarded, because only painting without an exception is checked.
		BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		component.paint(image.getGraphics());
	}
}
