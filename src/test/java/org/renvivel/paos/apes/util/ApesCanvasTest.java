package org.renvivel.paos.apes.util;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

import ch.unige.obs.skops.util.Coordinates;

/** The user-to-pixel scale of the canvas under the motion plots and the UV/OPD windows. */
public class ApesCanvasTest {

	@Test
	public void aCanvasWiderThanHighPutsItsPointsOnTheHeightOfThePlot() {
		// plot area x 40..260, y 15..85
		ApesCanvas canvas = new ApesCanvas(300, 100);
		canvas.setSize(300, 100);
		// +1 at the top
		canvas.setUserCoordinates(0, 1, 1, 0);
		canvas.drawUserDot(1, new Coordinates(0.5, 0.5), 6, Color.red);
		BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
		canvas.refresh(image.getGraphics());
		assertEquals(Color.red.getRGB(), image.getRGB(150, 50));
	}
}
