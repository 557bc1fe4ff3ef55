/*
 * Checks that LimitObservabilityPanel follows the shared date model when a ten-night run is set
 * and the date is stepped by one day. The test fills the model, then finds the panel's
 * MvcSliderAndField controls with collect. It reads the central slider's range and value, the
 * days-before slider's maximum and the model's formatted limits. 60370 is the MJD of 01/03/2024,
 * so the run from 01/03 to 10/03 spans 60370 to 60379.
 */
package org.renvivel.paos.apes.uif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.Test;

import ch.unige.obs.skops.modelEnums.EnumObservationDate;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.mvc.Controller;
import ch.unige.obs.skops.mvc.MvcSliderAndField;
import ch.unige.obs.skops.util.TimeConversion;

public class LimitObservabilityPanelTest {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	public void aDayStepInATenNightRunOpensTheSlidersOnTheRun() {
		ModelObservationDate date = ModelObservationDate.getInstance();
		LimitObservabilityPanel panel = new LimitObservabilityPanel(new Controller(date));

		date.setMjdRunStart(TimeConversion.convertFormattedDateToMjd("01/03/2024"));
		date.setMjdRunStop(TimeConversion.convertFormattedDateToMjd("10/03/2024"));
		date.setModifiedJulianDay(TimeConversion.convertFormattedDateToMjd("01/03/2024"));
		// Two days after the central night, so once the date is stepped the limits run from 02/03
		// to 04/03.
		date.setValue(EnumObservationDate.DAYSAFTER_INT, 2);
		// Steps the date from 01/03 (60370) to 02/03 (60371).
		date.setDayOffset(1);

		List<MvcSliderAndField> sliders = new ArrayList<MvcSliderAndField>();
		collect(panel, sliders);
		// Sliders are listed in depth-first component order, so the first one found is taken as
		// days-before and the second as the central slider.
		MvcSliderAndField daysBefore = sliders.get(0);
		MvcSliderAndField central = sliders.get(1);
		assertTrue(central.isEnabled());
		assertEquals(60370, central.getJSlider().getMinimum()); // 01/03/2024
		assertEquals(60379, central.getJSlider().getMaximum()); // 10/03/2024
		assertEquals(60371, central.getJSlider().getValue());
		assertEquals(10, daysBefore.getJSlider().getMaximum());
		assertEquals("02/03/2024", date.getLimitMiniFormatted());
		assertEquals("04/03/2024", date.getLimitMaxiFormatted());
	}

	@SuppressWarnings("rawtypes")
	private static void collect(Component component, List<MvcSliderAndField> found) {
		// Recurses only through JPanel children, so a slider inside any other kind of container is
		// not collected.
		if (component instanceof MvcSliderAndField) {
			found.add((MvcSliderAndField) component);
		} else if (component instanceof JPanel) {
			for (Component child : ((JPanel) component).getComponents()) {
				collect(child, found);
			}
		}
	}
}
