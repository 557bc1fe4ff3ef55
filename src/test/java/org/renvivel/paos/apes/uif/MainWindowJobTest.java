/*
 * Checks the main window's views with the demo's template target loaded before each test. The
 * header, the parallactic and orbital trajectories and the ETC result panel are compared with
 * values recomputed here from the target, the reference star and the model singletons. Widgets are
 * found by type through ApesTestSupport.find, or by their label through fieldAfter. Tests that
 * change shared state, such as the run dates or the ETC compute mode, restore it in finally so
 * that later tests start from the template target.
 */
package org.renvivel.paos.apes.uif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.text.NumberFormat;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;
import org.renvivel.paos.apes.ApesTestSupport;
import org.renvivel.paos.apes.astrometry.ModelOrbitalMotion;
import org.renvivel.paos.apes.astrometry.ModelParallacticMotion;
import org.renvivel.paos.apes.etc.EnumEtc;
import org.renvivel.paos.apes.etc.GroupModelEtcResult;
import org.renvivel.paos.apes.etc.ModelEtc;
import org.renvivel.paos.apes.models.GroupModelOrbitalParams;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelReferenceStar;
import org.renvivel.paos.apes.models.ModelTargetStar;
import org.renvivel.paos.apes.preferences.EnumPreferences;
import org.renvivel.paos.apes.preferences.ModelPreferences;

import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.util.Coordinates;

/**
 * The main window with the template target loaded: header, parallactic-motion view,
 * orbital-motion view and ETC result with its compute mode.
 */
public class MainWindowJobTest {

	@Before
	public void loadTheTemplateTarget() throws Exception {
		ApesTestSupport.startedProgram();
		// invokeAndWait returns only after the click's listeners have run on the event thread, so
		// the models are loaded before each test body starts.
		SwingUtilities.invokeAndWait(() -> ApesTestSupport.menuItem("Help", "Demo", "Open a template target").doClick());
	}

	/** The field placed right after the label of that text. */
	static JFormattedTextField fieldAfter(Container root, String label) {
		// Matches the trimmed label text exactly and returns the next sibling in the same parent.
		// The count − 1 bound skips a label in the last slot, a sibling of another type raises
		// ClassCastException, and no match raises IllegalArgumentException naming the label.
		for (JLabel l : ApesTestSupport.find(root, JLabel.class)) {
			if (l.getText().trim().equals(label)) {
				Container parent = l.getParent();
				for (int i = 0; i < parent.getComponentCount() - 1; i++) {
					if (parent.getComponent(i) == l) {
						return (JFormattedTextField) parent.getComponent(i + 1);
					}
				}
			}
		}
		throw new IllegalArgumentException(label);
	}

	private static double arcsec(double rad) {
		// For example, 1e-5 rad is about 0.00057 deg, or 2.06 arcsec.
		return Math.toDegrees(rad) * 3600.0;
	}

	@Test
	public void theHeaderShowsTheTargetAndItsReferenceAtTheDate() throws Exception {
		Container header = ApesTestSupport.find(ApesUif.getInstance().getContentPane(), GeneralInformationsPanel.class).get(0);
		assertEquals("DemoStar", fieldAfter(header, "Target:").getText());
		assertEquals("02h04m41.580s", fieldAfter(header, "\u03b1(2000):").getText());
		assertEquals("-04:13:15.010", fieldAfter(header, "\u03b4(2000):").getText());
		assertEquals(5.8, ((Number) fieldAfter(header, "K:").getValue()).doubleValue(), 0.0);
		assertEquals(-0.8, ((Number) fieldAfter(header, "\u0394K:").getValue()).doubleValue(), 1e-9);
		ModelReferenceStar reference = GroupModelReferenceStar.getInstance().getModelReferenceStar(0);
		// The reference's offset arrays are sampled per date, and the index for the current MJD
		// picks the point the header should show.
		int index = ModelParallacticMotion.getInstance().getIndexFromMjd(ModelObservationDate.getInstance().getModifiedJulianDate());
		// ρ is the target–reference distance in the tangent plane: the hypotenuse of the ξ and η
		// offsets in arcsec.
		double rho = Math.hypot(arcsec(reference.getXiDeltaParallacticCoord_Rad()[index]), arcsec(reference.getEtaDeltaParallacticCoord_Rad()[index]));
		assertEquals(rho, ((Number) fieldAfter(header, "Ref: \u03c1 [arcsec]:").getValue()).doubleValue(), 1e-9);

		// no target yet, the header says so
		SwingUtilities.invokeAndWait(() -> ModelTargetStar.getInstance().setObjectName("Undefined"));
		assertEquals("---", fieldAfter(header, "Target:").getText());
		assertEquals("---", fieldAfter(header, "K:").getText());
	}

	@Test
	public void theParallacticTrajectoryFollowsTheRelativeProperMotion() {
		ModelTargetStar target = ModelTargetStar.getInstance();
		ModelReferenceStar reference = GroupModelReferenceStar.getInstance().getModelReferenceStar(0);
		double[] xi = reference.getXiDeltaParallacticCoord_Rad();
		double[] eta = reference.getEtaDeltaParallacticCoord_Rad();
		double meanXi = 0, meanEta = 0;
		for (int i = 0; i < xi.length; i++) {
			meanXi += arcsec(xi[i]) / xi.length;
			meanEta += arcsec(eta[i]) / eta.length;
		}
		// the window spans whole years, so the parallax averages out: the mean is the J2000 offset
		// moved by the relative proper motion (-50, +100) mas/yr up to the window's middle
		double mjd = ModelObservationDate.getInstance().getModifiedJulianDate();
		// Only whole years count, because the cast drops the fractional part of the preference.
		double years = (int) ModelPreferences.getInstance().getDoubleValue(EnumPreferences.PASTDATALIMIT_DBL);
		// The middle MJD is mjd + (365 − 365·years)/2, the midpoint between 365·years days before
		// the date and 365 days after it; with years = 3 that is mjd − 365. It becomes a Julian
		// epoch by counting 365.25-day years from MJD 51544.5 (J2000).
		double middle = 2000.0 + (mjd + (365 - 365 * years) / 2 - 51544.5) / 365.25;
		// The RA offset is scaled by cos δ to make it an angle on the sky, like ξ; both offsets
		// are in arcsec.
		double dAlpha = (reference.getAlphaDegre() - target.getAlphaDegre()) * Math.cos(Math.toRadians(target.getDeltaDegre())) * 3600;
		double dDelta = (reference.getDeltaDegre() - target.getDeltaDegre()) * 3600;
		// Proper motion in arcsec per year times years since 2000: −0.050 in ξ and +0.100 in η.
		// The 0.1 arcsec tolerance allows for what the averaging leaves.
		assertEquals(dAlpha - 0.050 * (middle - 2000), meanXi, 0.1);
		assertEquals(dDelta + 0.100 * (middle - 2000), meanEta, 0.1);
	}

	@Test
	public void theOrbitIsDrawnWithItsSemiMajorAxisEndAtApastron() {
		ModelOrbitalMotion orbit = ModelOrbitalMotion.getInstance();
		GroupModelOrbitalParams planets = GroupModelOrbitalParams.getInstance();
		// the axis runs from periastron B,A*(1-e) to apastron -B,-A*(1+e)
		Coordinates end = orbit.computeXiEtaSemiMajorAxisEnd(planets.getModelOrbitalParams(0), planets.getModelResultsOrbitalsParams(0));
		// Apastron distance in mas: 2.92 mau × 775 mas per au ≈ 2.26 mas semi-major axis, times 1
		// + e = 1.9, is about 4.30 mas.
		double apastron = Math.hypot(end.getX(), end.getY());
		double[] xi = orbit.getXiOrbitalCoord_mas();
		double[] eta = orbit.getEtaOrbitalCoord_mas();
		double farthest = 0, nearestToEnd = Double.MAX_VALUE;
		for (int i = 0; i < xi.length; i++) {
			farthest = Math.max(farthest, Math.hypot(xi[i], eta[i]));
			nearestToEnd = Math.min(nearestToEnd, Math.hypot(xi[i] - end.getX(), eta[i] - end.getY()));
		}
		// Both checks allow 2 % of the apastron distance for the finite sampling of the drawn
		// orbit.
		assertEquals(farthest, apastron, 0.02 * apastron);
		assertTrue(nearestToEnd < 0.02 * apastron);
		// 2.92 mau at 775 mas parallax, e = 0.9
		assertEquals(2.92 * 0.775 * 1.9, apastron, 0.3);
	}

	@Test
	public void aDateOutsideAMultiNightRunMovesBothTrajectories() throws Exception {
		ModelObservationDate date = ModelObservationDate.getInstance();
		double today = date.getModifiedJulianDate();
		// Today's position on both grids, taken before the date moves.
		int parallacticNow = ModelParallacticMotion.getInstance().getIndexFromMjd(today);
		int orbitalNow = ModelOrbitalMotion.getInstance().getIndexFromMjd(today);
		try {
			// a run of 30 nights that ended before today, then a date 100 days on
			SwingUtilities.invokeAndWait(() -> {
				date.setMjdRunStart(today - 40);
				date.setMjdRunStop(today - 10);
				date.setModifiedJulianDay(today + 100);
			});
			// The new date must map to the index today had before, so each grid is rebuilt around
			// the moved date instead of staying on the old one.
			assertEquals(parallacticNow, ModelParallacticMotion.getInstance().getIndexFromMjd(today + 100));
			assertEquals(orbitalNow, ModelOrbitalMotion.getInstance().getIndexFromMjd(today + 100));
		} finally {
			// Restores the date and a one-night range so later tests see the template setup.
			SwingUtilities.invokeAndWait(() -> {
				date.setModifiedJulianDay(today);
				date.resetToOneDay();
			});
		}
	}

	@Test
	public void theEtcResultFollowsTheComputeMode() throws Exception {
		AstrometryResultPanel panel = ApesTestSupport.find(ApesUif.getInstance().getContentPane(), AstrometryResultPanel.class).get(0);
		List<JRadioButton> modes = ApesTestSupport.find(panel, JRadioButton.class);
		List<JFormattedTextField> fields = ApesTestSupport.find(panel, JFormattedTextField.class);
		// Expected texts use the default-locale number format: whole numbers without grouping, and
		// exactly one decimal.
		NumberFormat whole = NumberFormat.getNumberInstance();
		whole.setMaximumFractionDigits(0);
		whole.setGroupingUsed(false);
		NumberFormat tenth = NumberFormat.getNumberInstance();
		tenth.setMinimumFractionDigits(1);
		tenth.setMaximumFractionDigits(1);
		tenth.setGroupingUsed(false);
		try {
			// error mode: the error for the target's 1800 s
			SwingUtilities.invokeAndWait(() -> modes.get(0).doClick());
			double error = GroupModelEtcResult.getInstance().getModelEtcResult(0).getErrorOnDifferentialPhase_microarcsec();
			assertEquals(whole.format(error), fields.get(0).getText());
			// Field 5 holds the time in minutes: the target's 1800 s give 30.0.
			assertEquals(tenth.format(30.0), fields.get(5).getText());
			assertEquals("", fields.get(1).getText());

			// time mode: the time to reach the target's 10 microarcsec, persisted
			SwingUtilities.invokeAndWait(() -> modes.get(1).doClick());
			assertTrue(ModelEtc.getInstance().getBooleanValue(EnumEtc.COMPUTETIME_BOOL));
			// The mode is also written to the user preferences node of the ModelEtc package, so it
			// outlives the run; the finally block puts error mode back.
			assertTrue(Preferences.userNodeForPackage(ModelEtc.class).getBoolean(EnumEtc.COMPUTETIME_BOOL.toString(), false));
			double time = GroupModelEtcResult.getInstance().getModelEtcResult(0).getDifferentialPhaseAveragingTime_sec();
			assertEquals(whole.format(10), fields.get(0).getText());
			// Above 6 h (21600 s), the field must show the warning text instead of minutes.
			assertEquals(time > 6 * 3600 ? "> 6[h] !" : tenth.format(time / 60), fields.get(5).getText());
			// A time that differs from 1800 s shows the value was computed for the 10 microarcsec
			// goal rather than copied from the target's exposure.
			assertTrue(Math.abs(time - 1800) > 1);
		} finally {
			SwingUtilities.invokeAndWait(() -> modes.get(0).doClick());
		}
	}

}
