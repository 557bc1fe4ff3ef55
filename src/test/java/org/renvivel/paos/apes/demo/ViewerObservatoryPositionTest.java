package org.renvivel.paos.apes.demo;

import static org.junit.Assert.assertEquals;

import javax.swing.JComboBox;

import org.junit.Test;

import ch.unige.obs.skops.modelEnums.EnumObservationDate;
import ch.unige.obs.skops.modelEnums.EnumObservatoryPosition;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.models.ModelObservatoryPosition;
import ch.unige.obs.skops.mvc.Controller;

/**
 * Builds a ViewerObservatoryPosition on the shared site model and checks that a site name set on
 * the model moves the combo box and gives the observation date model that site's time offset for a
 * January date, and that a longitude change away from every predefined site shows "Undefined"
 * while leaving the latitude as it was.
 */
public class ViewerObservatoryPositionTest {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	public void theSiteComboFollowsTheModelAndGivesTheDateItsTimeZone() {
		ModelObservatoryPosition site = ModelObservatoryPosition.getInstance();
		ModelObservationDate date = ModelObservationDate.getInstance();
		site.setSiteName("Paranal");
		date.setModifiedJulianDay(60320); // 11/01/2024, southern summer
		ViewerObservatoryPosition viewer = new ViewerObservatoryPosition(new Controller(site));
		// The combo box is the first child of the first child of the viewer's first component.
		JComboBox combo = (JComboBox) ((java.awt.Container) ((java.awt.Container) viewer.getComponent(0)).getComponent(0)).getComponent(0);

		site.setSiteName("Mauna Kea");
		assertEquals("Mauna Kea", combo.getSelectedItem());
		assertEquals(-10.0, date.getDoubleValue(EnumObservationDate.OFFSETTIME_HOURS), 0.0);

		site.setSiteName("La Silla");
		assertEquals(-3.0, date.getDoubleValue(EnumObservationDate.OFFSETTIME_HOURS), 0.0); // Chilean summer time

		// a slider move off every predefined site
		site.setValue(EnumObservatoryPosition.LONGITUDE_DEG, -70.0);
		assertEquals("Undefined", combo.getSelectedItem());
		// Only the longitude moved, so the latitude set with La Silla stays unchanged.
		assertEquals(-29.2584, site.getLatitudeDegre(), 0.0);
	}
}
