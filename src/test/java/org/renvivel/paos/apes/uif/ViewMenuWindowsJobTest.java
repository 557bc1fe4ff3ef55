/*
 * Opens windows from the View menu with the template target loaded and compares what each shows
 * with the model singletons behind it. Menu items are clicked on the event thread through click.
 * momentAtHourAngle places the observation moment at a chosen hour angle. Chart series are read
 * straight from their JFreeChart datasets. Each window a test opens is recorded with
 * hideAfterwards and hidden by the @After method, and since JUnit creates a new instance per test,
 * the shown list starts empty each time.
 */
package org.renvivel.paos.apes.uif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.paos.apes.ApesTestSupport;
import org.renvivel.paos.apes.baseline.GroupProjectedBaseLineAndDelay;
import org.renvivel.paos.apes.baseline.ModelProjectedBaseLineAndDelay;
import org.renvivel.paos.apes.etc.GroupModelEtcResult;
import org.renvivel.paos.apes.etc.PrimaETC;
import org.renvivel.paos.apes.modelEnums.EnumTargetStar;
import org.renvivel.paos.apes.models.ModelObservationMoment;
import org.renvivel.paos.apes.models.ModelTargetStar;
import org.renvivel.paos.apes.preferences.EnumPreferences;
import org.renvivel.paos.apes.preferences.ModelPreferences;
import org.renvivel.paos.apes.util.ApesCanvas;
import org.renvivel.paos.apes.util.TextVisualiserFrame;

/**
 * The View menu windows with the template target: Sky Calendar, UV Tracks, UVW vs. Time,
 * Star Data and Extended ETC.
 */
public class ViewMenuWindowsJobTest {

	/**
	 * Windows to hide once the current test ends.
	 */
	private final List<Window> shown = new ArrayList<Window>();

	@Before
	public void loadTheTemplateTarget() throws Exception {
		click("Help", "Demo", "Open a template target");
	}

	private static void click(String... menuPath) throws Exception {
		// Makes sure the program is running before each menu click.
		ApesTestSupport.startedProgram();
		SwingUtilities.invokeAndWait(() -> ApesTestSupport.menuItem(menuPath).doClick());
	}

	/** Moves the observation moment, as dragging on the elevation plot does, to the hour angle given. */
	private static int momentAtHourAngle(double hours) throws Exception {
		// LST is RA in hours plus the hour angle, wrapped to 0–24 h and rounded to whole seconds;
		// adding 24 keeps negative angles positive before the modulo. With the template's RA of
		// 02h04m41.58s (about 2.0782 h), −2 h gives 0.0782 h, or 282 s.
		int lst = (int) Math.round((ModelTargetStar.getInstance().getAlphaDegre() / 15 + hours + 24) % 24 * 3600);
		SwingUtilities.invokeAndWait(() -> ModelObservationMoment.getInstance().setLocalSideralTime_sec(lst));
		return lst;
	}

	private void hideAfterwards(Window w) {
		shown.add(w);
	}

	@org.junit.After
	public void hide() throws Exception {
		// Hidden on the event thread after the test body has finished.
		SwingUtilities.invokeAndWait(() -> shown.forEach(w -> w.setVisible(false)));
	}

	@Test
	public void theSkyCalendarShowsTheTarget() throws Exception {
		click("View", "Sky Calendar");
		SkyCalendarFrame frame = SkyCalendarFrame.getInstance();
		hideAfterwards(frame);
		assertTrue(frame.isVisible());
		SkyCalendarPanel calendar = ApesTestSupport.find(frame.getContentPane(), SkyCalendarPanel.class).get(0);
		assertEquals(ModelTargetStar.getInstance().getAlphaDegre(), calendar.getAlphaTarget_deg(), 0.0);
		assertEquals(ModelTargetStar.getInstance().getDeltaDegre(), calendar.getDeltaTarget_deg(), 0.0);
		BufferedImage image = new BufferedImage(calendar.getWidth(), calendar.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> calendar.paint(image.getGraphics()));
	}

	@Test
	public void theUvTrackIsTheTargetsTrackWithinFourAndAHalfHours() throws Exception {
		click("View", "UV Tracks");
		hideAfterwards(UVTracksFrame.getInstance());
		int lst = momentAtHourAngle(1.0);

		ModelProjectedBaseLineAndDelay pbl = GroupProjectedBaseLineAndDelay.getInstance().getPblTargetStar();
		XYSeriesCollection data = (XYSeriesCollection) PlotUVTracksWithJFreeCharts.getInstance().getPanels1().getChart().getXYPlot().getDataset();
		// Series 0 is the track, series 1 its mirror and series 4 the dot for the current moment.
		XYSeries track = data.getSeries(0), mirror = data.getSeries(1), dot = data.getSeries(4);
		List<Integer> inside = new ArrayList<Integer>();
		for (int i = 0; i < pbl.getIndexCoordMax(); i++) {
			// Only samples within 4.5 h (16200 s) of hour angle are plotted.
			if (Math.abs(pbl.getHaCoord()[i]) < 4.5 * 3600) {
				inside.add(i);
			}
		}
		assertEquals(inside.size(), track.getItemCount());
		assertEquals(inside.size(), mirror.getItemCount());
		for (int k = 0; k < inside.size(); k++) {
			assertEquals(pbl.getUCoord()[inside.get(k)], track.getX(k).doubleValue(), 0.0);
			assertEquals(pbl.getVCoord()[inside.get(k)], track.getY(k).doubleValue(), 0.0);
			// The mirror series carries −v at each plotted point.
			assertEquals(-pbl.getVCoord()[inside.get(k)], mirror.getY(k).doubleValue(), 0.0);
		}
		int now = pbl.getIndexFromSt(lst);
		// The moment was set to HA +1 h; 86 s is allowed for the spacing between samples.
		assertEquals(3600, pbl.getHaCoord()[now], 86);
		assertEquals(pbl.getUCoord()[now], dot.getX(0).doubleValue(), 0.0);
	}

	@Test
	public void theUvwChartsFollowTheChosenTimeScale() throws Exception {
		click("View", "UVW vs. Time");
		UVW_DopdFrame frame = UVW_DopdFrame.getInstance();
		hideAfterwards(frame);
		momentAtHourAngle(-2.0);
		ModelProjectedBaseLineAndDelay pbl = GroupProjectedBaseLineAndDelay.getInstance().getPblTargetStar();
		XYSeries u = null;
		for (ChartPanel chart : ApesTestSupport.find(frame.getContentPane(), ChartPanel.class)) {
			if ("U [m]".equals(chart.getChart().getXYPlot().getRangeAxis().getLabel())) {
				u = ((XYSeriesCollection) chart.getChart().getXYPlot().getDataset()).getSeries(0);
			}
		}
		int first = 0;
		// Skips samples at or below −4.5 h (−16200 s).
		while (pbl.getHaCoord()[first] <= -4.5 * 3600) {
			first++;
		}
		int count = 0;
		for (int i = first; i < pbl.getIndexCoordMax() && pbl.getHaCoord()[i] < 4.5 * 3600; i++) {
			count++;
		}
		assertEquals(count, u.getItemCount());
		// By default the x axis is hour angle in hours.
		assertEquals(pbl.getHaCoord()[first] / 3600, u.getX(0).doubleValue(), 1e-9);
		assertEquals(pbl.getUCoord()[first], u.getY(0).doubleValue(), 0.0);
		assertEquals(pbl.getUCoord()[first + count - 1], u.getY(count - 1).doubleValue(), 0.0);

		@SuppressWarnings("unchecked")
		JComboBox<String> scale = ApesTestSupport.find(frame.getContentPane(), JComboBox.class).get(0);
		final XYSeries series = u;
		SwingUtilities.invokeAndWait(() -> scale.setSelectedItem("LST [h]"));
		double raHours = ModelTargetStar.getInstance().getAlphaDegre() / 15;
		// On the LST scale, each x is shifted by the target's RA in hours.
		assertEquals(raHours + pbl.getHaCoord()[first] / 3600, series.getX(0).doubleValue(), 1e-9);
		// Back to the hour-angle scale so later tests find the default.
		SwingUtilities.invokeAndWait(() -> scale.setSelectedItem("HA [h]"));
	}

	@Test
	public void theStarDataListTheTargetAndItsReference() throws Exception {
		click("View", "Star Data (ASCII list)");
		TextVisualiserFrame listing = null;
		// Keeps the last showing listing window in window order.
		for (Window w : Window.getWindows()) {
			if (w instanceof TextVisualiserFrame && w.isShowing()) {
				listing = (TextVisualiserFrame) w;
			}
		}
		hideAfterwards(listing);
		String text = ApesTestSupport.find(listing.getContentPane(), JTextArea.class).get(0).getText();
		assertTrue(text, text.startsWith("TARGET STAR\n"));
		// (?s) lets .* cross lines, and " ?" allows one or two spaces after the equals sign.
		assertTrue(text, text.matches("(?s).*\nOBJECTNAME_STRING +=  ?DemoStar.*"));
		assertTrue(text, text.matches("(?s).*\nALPHA_HOUR_DBL +=  ?[0-9.]+ +02h04m41\\.580s.*"));
		assertTrue(text, text.matches("(?s).*\nDELTA_DEG_DBL +=  ?-4\\.2[0-9]+ +-04:13:15\\.010.*"));
		// the reference block: the template reference star 8 arcsec east of its target
		assertTrue(text, text.matches("(?s).*\nREFERENCE STAR\n.*\nALPHA_HOUR_DBL +=  ?[0-9.]+ +02h04m42\\.115s.*"));
		// The reference block lists its own K magnitude, 5.0.
		assertTrue(text, text.matches("(?s).*REFERENCE STAR\n.*\nMAGK_DBL +=  ?5\\.0 *\n.*"));
	}

	/** The field beside a label of the Extended ETC (labels and fields are in two sibling columns). */
	private static JFormattedTextField etcField(Container root, String label) {
		for (JLabel l : ApesTestSupport.find(root, JLabel.class)) {
			Container labels = l.getParent();
			// Uses only a label whose column has exactly one sibling column, and returns the field
			// at the same index in that sibling.
			if (l.getText().equals(label) && labels.getParent().getComponentCount() == 2) {
				Container fields = (Container) labels.getParent().getComponent(1);
				for (int i = 0; i < labels.getComponentCount(); i++) {
					if (labels.getComponent(i) == l) {
						return (JFormattedTextField) fields.getComponent(i);
					}
				}
			}
		}
		throw new IllegalArgumentException(label);
	}

	@Test
	public void theExtendedEtcShowsTheEtcOfTheMoment() throws Exception {
		click("View", "Extended ETC");
		JFrame frame = DetailedEtcFrame.getInstance();
		hideAfterwards(frame);
		// filled as soon as it opens
		assertEquals(5.8, ((Number) etcField(frame.getContentPane(), "Target K band magnitude").getValue()).doubleValue(), 0.0);
		assertEquals(5.0, ((Number) etcField(frame.getContentPane(), "Reference K band magnitude").getValue()).doubleValue(), 0.0);
		// The separation and error below are read after the moment moves to HA +0.5 h.
		momentAtHourAngle(0.5);
		double separation = ((Number) etcField(frame.getContentPane(), "Target-reference separation [arcsec]").getValue()).doubleValue();
		// The field must show PrimaETC's separation exactly.
		assertEquals(PrimaETC.getInstance().getTargetRefSeparationArcsec(), separation, 0.0);
		// The template pair is 0.535 s of RA apart, which is 8.025 arcsec, about 8.0 arcsec on the
		// sky at δ ≈ −4.2°, within 1 arcsec of 7.5.
		assertEquals(7.5, separation, 1.0);
		assertEquals(GroupModelEtcResult.getInstance().getModelEtcResult(0).getErrorOnDifferentialPhase_microarcsec(),
				((Number) etcField(frame.getContentPane(), "\u03c3_\u0394\u03d5  [\u03bcarcsec]").getValue()).doubleValue(), 0.0);
	}

	/** The track and dot series of the UVW chart whose axis has that label. */
	private static XYSeriesCollection uvwChart(String axis) {
		for (ChartPanel chart : ApesTestSupport.find(UVW_DopdFrame.getInstance().getContentPane(), ChartPanel.class)) {
			if (axis.equals(chart.getChart().getXYPlot().getRangeAxis().getLabel())) {
				return (XYSeriesCollection) chart.getChart().getXYPlot().getDataset();
			}
		}
		throw new IllegalArgumentException(axis);
	}

	@Test
	public void theDopdTrackIsTheLineOfItsCurrentTimeDot() throws Exception {
		click("View", "UVW vs. Time");
		hideAfterwards(UVW_DopdFrame.getInstance());
		momentAtHourAngle(1.0);
		XYSeries track = uvwChart("DOPD [mm]").getSeries(0), dot = uvwChart("DOPD [mm]").getSeries(1);
		// More than 100 points, so the loop below checks a real track.
		assertTrue(track.getItemCount() > 100);
		for (int k = 0; k < track.getItemCount(); k++) {
			// Every track point has the dot's value, so the track is a flat line through the dot.
			assertEquals(dot.getY(0).doubleValue(), track.getY(k).doubleValue(), 0.0);
		}
	}

	@Test
	public void theUvWindowsShownAgainShowTheMomentChosenWhileHiddenAndFollowTheTarget() throws Exception {
		click("View", "UV Tracks");
		click("View", "UVW vs. Time");
		hideAfterwards(UVTracksFrame.getInstance());
		hideAfterwards(UVW_DopdFrame.getInstance());
		// The moment is set while the windows are shown, then the windows are hidden and the
		// moment is moved to +2 h while they stay hidden.
		momentAtHourAngle(-1.0);
		// Dismiss
		SwingUtilities.invokeAndWait(() -> shown.forEach(w -> w.setVisible(false)));
		int lst = momentAtHourAngle(2.0);
		click("View", "UV Tracks");
		click("View", "UVW vs. Time");

		ModelProjectedBaseLineAndDelay pbl = GroupProjectedBaseLineAndDelay.getInstance().getPblTargetStar();
		// Index of the +2 h moment, where both dots must sit after the windows are shown again.
		int now = pbl.getIndexFromSt(lst);
		XYSeriesCollection uv = (XYSeriesCollection) PlotUVTracksWithJFreeCharts.getInstance().getPanels1().getChart().getXYPlot().getDataset();
		assertEquals(pbl.getUCoord()[now], uv.getSeries(4).getX(0).doubleValue(), 0.0);
		assertEquals(pbl.getUCoord()[now], uvwChart("U [m]").getSeries(1).getY(0).doubleValue(), 0.0);

		// another declination, while shown: the dots move with the tracks
		SwingUtilities.invokeAndWait(() -> ModelTargetStar.getInstance().setValue(EnumTargetStar.DELTA_DEG_DBL, -40.0));
		// The same object and index are read again after the declination change, so the dots must
		// carry the V of the updated track.
		assertEquals(pbl.getVCoord()[now], uv.getSeries(4).getY(0).doubleValue(), 0.0);
		assertEquals(pbl.getVCoord()[now], uvwChart("V [m]").getSeries(1).getY(0).doubleValue(), 0.0);
	}

	private static int[] pixels(ApesCanvas canvas) {
		BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		// refresh draws straight into the image. TYPE_INT_RGB backs the raster with a
		// DataBufferInt, so the cast holds.
		canvas.refresh(image.getGraphics());
		return ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
	}

	@Test
	public void theUvTracksAndOpdFrameShownAgainIsRedrawn() throws Exception {
		UVTracksAndOPDFrame frame = UVTracksAndOPDFrame.getInstance();
		hideAfterwards(frame);
		// The moment moves once while the panel is shown and once while it is hidden.
		SwingUtilities.invokeAndWait(() -> frame.showPannelUVTracksAndOPD(true));
		momentAtHourAngle(-1.0);
		SwingUtilities.invokeAndWait(() -> frame.showPannelUVTracksAndOPD(false));
		momentAtHourAngle(2.0);
		SwingUtilities.invokeAndWait(() -> frame.showPannelUVTracksAndOPD(true));
		// The second ApesCanvas in search order is the one compared.
		ApesCanvas uv = ApesTestSupport.find(frame.getContentPane(), ApesCanvas.class).get(1);
		int[] shownAgain = pixels(uv);
		// what the frame draws for the present moment
		SwingUtilities.invokeAndWait(frame::update);
		// The picture shown again must match a fresh redraw pixel for pixel.
		assertArrayEquals(pixels(uv), shownAgain);
	}

	/**
	 * A fresh directory for each test, deleted afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theStarDataFileIsProposedInTheWorkingDirectory() throws Exception {
		File directory = folder.newFolder("my observations");
		ModelPreferences.getInstance().setValueRaw(EnumPreferences.WORKINGDIRECTORY_STR, directory.getAbsolutePath());
		// The space in the object name becomes an underscore in the proposed file name.
		ModelTargetStar.getInstance().setObjectName("Demo Star");
		click("View", "Star Data (ASCII list)");
		// reduce((a, b) -> b) keeps the last showing listing, and get throws if none is showing.
		Window listing = java.util.Arrays.stream(Window.getWindows()).filter(w -> w instanceof TextVisualiserFrame && w.isShowing()).reduce((a, b) -> b).get();
		hideAfterwards(listing);
		// the name that Save As proposes
		java.lang.reflect.Field proposed = TextVisualiserFrame.class.getDeclaredField("outputFile");
		proposed.setAccessible(true);
		assertEquals(new File(directory, "StarData_Demo_Star.txt"), proposed.get(listing));
	}
}
