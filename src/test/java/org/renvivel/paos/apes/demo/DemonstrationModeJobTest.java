/*
 * Opens the demonstration window from the Help menu and moves the sliders and radio buttons of its
 * Target, Reference Stars, Planets and Observatory tabs, checking that each move reaches the
 * shared models. Widgets are found by their titled-border text or button text, in component order,
 * so tabs holding widgets with the same title are told apart by list position. The test runs on
 * the test thread and reads the models right after each call, relying on each setValue or doClick
 * updating them before it returns.
 */
package org.renvivel.paos.apes.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.junit.Test;
import org.renvivel.paos.apes.ApesTestSupport;
import org.renvivel.paos.apes.astrometry.ModelOrbitalMotion;
import org.renvivel.paos.apes.models.GroupModelOrbitalParams;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelTargetStar;

import ch.unige.obs.skops.models.ModelObservatoryPosition;
import ch.unige.obs.skops.mvc.MvcSliderAndField;

/** Help -> Demonstration mode, its four tabs write the models. */
public class DemonstrationModeJobTest {

	@Test
	public void theSlidersOfTheFourTabsWriteTheModels() {
		ApesTestSupport.startedProgram();
		ApesTestSupport.menuItem("Help", "Demonstration mode").doClick();
		ApesDemonstrationFrame frame = ApesDemonstrationFrame.getInstance();
		assertTrue(frame.isVisible());

		// Target
		slider(frame, "Alpha").get(0).getJSlider().setValue(12);
		// The alpha slider counts in hours: 12 h × 15 = 180 degrees.
		assertEquals(180.0, ModelTargetStar.getInstance().getAlphaDegre(), 1e-9);
		slider(frame, "Delta").get(0).getJSlider().setValue(-30);
		assertEquals(-30.0, ModelTargetStar.getInstance().getDeltaDegre(), 1e-9);

		// Reference stars: two stars, their parallactic motion is computed before the ETC reads it
		radios(frame, "2").get(0).doClick();
		GroupModelReferenceStar stars = GroupModelReferenceStar.getInstance();
		assertEquals(2, stars.getCurrentNumberOfReferenceStars());
		// Non-null shows the second star's parallactic motion was computed when the count changed.
		assertNotNull(stars.getModelReferenceStar(1).getXiDeltaParallacticCoord_Rad());
		slider(frame, "Separation Angle [asec]").get(0).getJSlider().setValue(30);
		assertEquals(30.0, stars.getModelReferenceStarRelated(0).getSeparationArcsec(), 1e-9);
		// 30" at PA 0 puts the reference north of the target
		assertEquals(-30.0 + 30.0 / 3600.0, stars.getModelReferenceStar(0).getDeltaDegre(), 1e-6);
		// its computed data show where the edit put it
		List<JTextField> computed = new ArrayList<JTextField>();
		// The read-only text fields of the reference star viewer show its computed alpha and then
		// delta, in that order.
		for (JTextField field : ApesTestSupport.find(ApesTestSupport.find(frame.getContentPane(), ViewerReferenceStar.class).get(0), JTextField.class)) {
			if (!field.isEditable()) {
				computed.add(field);
			}
		}
		assertEquals(stars.getModelReferenceStar(0).getFormattedAlpha(), computed.get(0).getText());
		assertEquals(stars.getModelReferenceStar(0).getFormattedDelta(), computed.get(1).getText());

		// Planets: a period, then one planet gives the reflex motion
		slider(frame, "Period [day]").get(0).getJSlider().setValue(400);
		slider(frame, "Semi-Major Axis [mau]").get(0).getJSlider().setValue(2000);
		// The second radio button labelled "1" is in the Planets tab.
		radios(frame, "1").get(1).doClick();
		assertEquals(1, GroupModelOrbitalParams.getInstance().getCurrentNumberOfPlanets());
		assertEquals(400.0, GroupModelOrbitalParams.getInstance().getModelOrbitalParams(0).getP_day(), 0.0);
		// More than 100 samples with a non-zero peak: the single planet gives a real reflex
		// motion.
		double[] xi = ModelOrbitalMotion.getInstance().getXiOrbitalCoord_mas();
		assertTrue(xi.length > 100);
		assertTrue(max(xi) > 0);
		// a second planet, whose period is not set yet: both planet tabs open
		radios(frame, "2").get(1).doClick();
		for (JTabbedPane tabs : ApesTestSupport.find(frame.getContentPane(), JTabbedPane.class)) {
			// Only the tab pane that has "Planet 2" at index 2 is the planets pane; tab 1 is then
			// Planet 1.
			if (tabs.indexOfTab("Planet 2") == 2) {
				assertTrue(tabs.isEnabledAt(1) && tabs.isEnabledAt(2));
			}
		}

		// Observatory
		slider(frame, "Latitude").get(0).getJSlider().setValue(-30);
		assertEquals(-30.0, ModelObservatoryPosition.getInstance().getLatitudeDegre(), 1e-9);
	}

	/**
	 * Returns the largest absolute value, not the largest signed one; an empty array gives
	 * NEGATIVE_INFINITY.
	 */
	private static double max(double[] values) {
		double max = Double.NEGATIVE_INFINITY;
		for (double v : values) {
			max = Math.max(max, Math.abs(v));
		}
		return max;
	}

	/**
	 * Matches sliders by their TitledBorder title; a slider with another kind of border would fail
	 * the cast.
	 */
	@SuppressWarnings("rawtypes")
	private static List<MvcSliderAndField> slider(ApesDemonstrationFrame frame, String title) {
		List<MvcSliderAndField> found = new ArrayList<MvcSliderAndField>();
		for (MvcSliderAndField slider : ApesTestSupport.find(frame.getContentPane(), MvcSliderAndField.class)) {
			if (((TitledBorder) slider.getBorder()).getTitle().equals(title)) {
				found.add(slider);
			}
		}
		return found;
	}

	/**
	 * Buttons come back in component order, which the callers use to pick a tab by list position.
	 */
	private static List<JRadioButton> radios(ApesDemonstrationFrame frame, String text) {
		List<JRadioButton> found = new ArrayList<JRadioButton>();
		for (JRadioButton radio : ApesTestSupport.find(frame.getContentPane(), JRadioButton.class)) {
			if (radio.getText().equals(text)) {
				found.add(radio);
			}
		}
		return found;
	}
}
