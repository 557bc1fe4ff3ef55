/*
 * Drives the baseline selection window of the running program: opens it from the main menu, clicks
 * stations on its map with mouse events built by hand, and checks what ModelBaseLine,
 * ModelStations, the vector fields, the length slider and the window's own menu then hold. The
 * models and the frame are singletons shared by every test, so each change outlives its test; the
 * @After method clicks the items that enable all stations and disable VLT use, then sets A0-J4, so
 * each test starts from the same baseline. Clicks go through invokeAndWait, so the model has
 * reacted before an assertion reads it.
 */
package org.renvivel.paos.apes.baseline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;
import org.renvivel.paos.apes.ApesTestSupport;
import org.renvivel.paos.apes.models.ModelTargetStar;

/** Setup -> Select a baseline, with the map, the slider and the Expert Mode menu. */
public class BaselineSelectionJobTest {
	/**
	 * Both are the program's own singletons, the same objects the map and the menu items change.
	 */
	private final ModelBaseLine model = ModelBaseLine.getInstance();
	private final ModelStations stations = ModelStations.getInstance();

	/**
	 * Runs even when a test fails, since a failed test can leave stations out of use or the VLTs
	 * on.
	 */
	@After
	public void restoreDefaultBaseline() throws Exception {
		// on the event thread, as the clicks: the next test must not see it half done
		SwingUtilities.invokeAndWait(() -> {
			frameItem("Enable All stations").doClick();
			frameItem("Disabled use of VLTs").doClick();
			model.setBaseLine("A0-J4");
		});
	}

	@Test
	public void twoLeftClicksOnTheMapMakeTheBaselineAndTheFieldsShowItsVector() throws Exception {
		// The menu item shows the singleton frame; the assertion below is the check that it did.
		SwingUtilities.invokeAndWait(() -> ApesTestSupport.menuItem("Setup", "Select a baseline").doClick());
		assertTrue(BaseLineSelectionFrame.getInstance().isVisible());

		// Two left clicks on different stations give a baseline named first-second in click order,
		// here G2-J2.
		click("G2", false);
		click("J2", false);
		assertEquals("G2-J2", model.getBaseLine());
		// G2 - J2 in metres, from StationCoordinates.cf: north -12.289 + 62.151, east 38.063 - 114.460
		assertEquals(49.862, model.getBVect()[0], 1e-9);
		assertEquals(-76.397, model.getBVect()[1], 1e-9);
		// The fields come in component order: the first shows the baseline name, the second its
		// length, hypot(49.862, 76.397) ≈ 91.23 m.
		JFormattedTextField[] fields = ApesTestSupport.find(widget(), JFormattedTextField.class).toArray(new JFormattedTextField[0]);
		assertEquals("G2-J2", fields[0].getText());
		assertEquals(Math.hypot(49.862, 76.397), ((Number) fields[1].getValue()).doubleValue(), 1e-9);
	}

	@Test
	public void stationsOfOneFamilyDoNotPairAndARightClickTakesAStationOutOfUse() throws Exception {
		SwingUtilities.invokeAndWait(() -> ApesTestSupport.menuItem("Setup", "Select a baseline").doClick());
		click("G2", false);
		click("J2", false);
		// The third click pairs A0 with J2, so G2 is the end that gets dropped.
		click("A0", false);
		assertEquals("A0-J2", model.getBaseLine());
		// A0-A1 is not allowed, so A1 pairs with the other end, J2
		click("A1", false);
		assertEquals("A1-J2", model.getBaseLine());
		// the family rule: J1/J2 pair only with J3..J6, G2 with another G
		assertFalse(model.isBaseAllowed("J1", "J2"));
		assertTrue(model.isBaseAllowed("J1", "J3"));
		assertFalse(model.isBaseAllowed("G0", "G1"));
		assertTrue(model.isBaseAllowed("G1", "G2"));

		// right = true builds a META_DOWN_MASK, BUTTON3 click, which toggles the station's use
		// rather than picking it.
		click("A1", true);
		assertFalse(stations.isStationInUse(model.getStationIndexFromStationName("A1")));
		String moved = model.getBaseLine();
		assertFalse(moved.contains("A1"));
		// the map and the model agree on the baseline that replaced it
		int index = model.getIndexBaseLineArrayCrt();
		assertTrue(index >= 0);
		assertEquals(moved, model.getBaseLine(index).getBaseLineName());
		// a left click on a station out of use is ignored
		click("A1", false);
		assertEquals(moved, model.getBaseLine());
		// A second right click puts A1 back in use, so the station state this test changed is
		// restored.
		click("A1", true);
		assertTrue(stations.isStationInUse(model.getStationIndexFromStationName("A1")));
	}

	@Test
	public void theSliderRunsOverTheAllowedBaselinesByLengthAndTheExpertMenuChangesThem() throws Exception {
		SwingUtilities.invokeAndWait(() -> ApesTestSupport.menuItem("Setup", "Select a baseline").doClick());
		// The widget holds one slider; get(0) throws if the frame has none.
		JSlider slider = ApesTestSupport.find(widget(), JSlider.class).get(0);
		// Selecting the "baseline length" sort makes slider position i stand for getBaseLine(i).
		for (JRadioButton radio : ApesTestSupport.find(widget(), JRadioButton.class)) {
			if (radio.getText().equals("baseline length")) {
				radio.doClick();
			}
		}
		int max = model.getIndexMaxOfAuthorisedBaseLines();
		assertEquals(max, slider.getMaximum());
		// Position 0 is read first so the longest baseline, at max, can be compared with it.
		slider.setValue(0);
		double shortest = model.getBaseLine(0).getBaseLineLength();
		slider.setValue(max);
		assertEquals(model.getBaseLine(max).getBaseLineName(), model.getBaseLine());
		assertTrue(model.getBaseLine(max).getBaseLineLength() > shortest);
		// Each neighbouring pair is checked, so the whole list is in non-decreasing length order.
		for (int i = 1; i <= max; i++) {
			assertTrue(model.getBaseLine(i - 1).getBaseLineLength() <= model.getBaseLine(i).getBaseLineLength());
		}

		// Enabling VLTs puts stations 0 and 3 in use, which adds baselines, and the slider maximum
		// must follow the new count.
		SwingUtilities.invokeAndWait(() -> frameItem("Allows use of VLTs").doClick());
		assertTrue(stations.isStationInUse(0) && stations.isStationInUse(3));
		assertTrue(model.getIndexMaxOfAuthorisedBaseLines() > max);
		assertEquals(model.getIndexMaxOfAuthorisedBaseLines(), slider.getMaximum());
		click("W1", false);
		click("Z1", false);
		assertEquals("W1-Z1", model.getBaseLine());

		// With every station out of use no baseline is allowed: the maximum index drops to -1 and
		// the name is empty.
		SwingUtilities.invokeAndWait(() -> frameItem("Disabled All stations").doClick());
		assertEquals(-1, model.getIndexMaxOfAuthorisedBaseLines());
		assertEquals("", model.getBaseLine());
	}

	@Test
	public void aNewMapShowsItsStationsAndReadsTheAzimuthBeforeAnyRedraw() throws Exception {
		// The program must be started so the singleton models the map reads exist.
		ApesTestSupport.startedProgram();
		SwingUtilities.invokeAndWait(() -> {
			// A map made outside any frame and painted straight into an image: the pixel at A0's
			// centre must already be green on this first paint.
			BaseLineSelectionPanel map = new BaseLineSelectionPanel();
			map.setSize(map.getPreferredSize());
			BufferedImage image = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB);
			map.paint(image.getGraphics());
			PolygonButton a0 = map.pb[model.getStationIndexFromStationName("A0")];
			assertEquals(Color.green.getRGB(), image.getRGB(a0.getXCenter(), a0.getYCenter()));

			// kept in a hidden frame, since the map stays a listener of the baseline model
			JFrame frame = new JFrame();
			frame.add(map);
			frame.pack();
			// A mouse move at (20, 20) on this new map must not throw; invokeAndWait would rethrow
			// it wrapped in an InvocationTargetException.
			map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 20, 20, 0, false));
		});
	}

	@Test
	public void aStationTakenOutOfUseMovesTheBaselineToTheNextInTheSortedList() throws Exception {
		SwingUtilities.invokeAndWait(() -> ApesTestSupport.menuItem("Setup", "Select a baseline").doClick());
		click("G2", false);
		click("J2", false);
		assertEquals("G2-J2", model.getBaseLine());
		int g2 = model.getStationIndexFromStationName("G2");
		int k = model.getIndexBaseLineArrayCrt();
		assertEquals("G2-J2", model.getBaseLine(k).getBaseLineName());
		// the next one in the sorted list that does not use G2
		int next = k + 1;
		while (model.getBaseLine(next).getStartIndex() == g2 || model.getBaseLine(next).getStopIndex() == g2) {
			next++;
		}
		String expected = model.getBaseLine(next).getBaseLineName();

		// Taking G2 out of use must move the baseline to that next entry of the sorted list.
		click("G2", true);
		assertEquals(expected, model.getBaseLine());
	}

	@Test
	public void aProjectionBuiltBeforeAnyBaselineEventUsesTheCurrentBaseline() {
		ApesTestSupport.startedProgram();
		// Built with index 0 before any baseline change event has reached it, so it can only know
		// the baseline it read when constructed.
		ModelProjectedBaseLineAndDelay fresh = new ModelProjectedBaseLineAndDelay(ModelTargetStar.getInstance(), 0);
		// The change event with null arguments makes the shared group recompute, so its target
		// projection is fresh too.
		ModelTargetStar.getInstance().fireValueChanged(null, null);
		ModelProjectedBaseLineAndDelay target = GroupProjectedBaseLineAndDelay.getInstance().getPblTargetStar();
		// A coordinate above 1 m at sample 500 shows the projection uses a real, non-zero
		// baseline.
		assertTrue(target.getProjectedBaselineCoordFromIndex_m(500) > 1);
		// Exact equality: the new projection and the group's give the same u and OPD samples.
		assertArrayEquals(target.getUCoord(), fresh.getUCoord(), 0.0);
		assertArrayEquals(target.getOPDCoord(), fresh.getOPDCoord(), 0.0);
	}

	private static BaseLineSelectionWidget widget() {
		return BaseLineSelectionFrame.getInstance().getBaseLineSelectionWidget();
	}

	/** A click on a station of the map, as the mouse gives it, on the event thread. */
	private void click(String station, boolean right) throws Exception {
		// pb is indexed by station index, the same index ModelBaseLine gives for a name; the click
		// lands on the polygon's centre.
		BaseLineSelectionPanel map = ApesTestSupport.find(widget(), BaseLineSelectionPanel.class).get(0);
		PolygonButton button = map.pb[model.getStationIndexFromStationName(station)];
		// A single click (count 1) sent straight to the panel, as the mouse would deliver it.
		SwingUtilities.invokeAndWait(() -> map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
				right ? InputEvent.META_DOWN_MASK : 0, button.getXCenter(), button.getYCenter(), 1, false,
				right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1)));
	}

	/**
	 * Looks only in the first menu of the frame's menu bar; an unknown text throws with that text
	 * as message.
	 */
	private static JMenuItem frameItem(String text) {
		for (JMenuItem item : ApesTestSupport.find(BaseLineSelectionFrame.getInstance().getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class)) {
			if (item.getText().equals(text)) {
				return item;
			}
		}
		throw new IllegalArgumentException(text);
	}
}
