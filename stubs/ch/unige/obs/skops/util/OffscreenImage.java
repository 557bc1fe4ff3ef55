// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** Holds an off-screen image and its graphics for double buffering. */
public class OffscreenImage {
	private BufferedImage image;
	private Graphics2D graphics;

	public OffscreenImage() {
	}

	/**
	 * Makes a blank (transparent) image of that size (at least 1x1), unless the current one already
	 * has that size: then it is kept with its content, so that successive drawings add up.
	 */
	public void setOffscreenImage(int width, int height) {
		if (image != null && image.getWidth() == Math.max(1, width) && image.getHeight() == Math.max(1, height)) {
			return;
		}
		destroyOffscreenImage();
		image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		graphics = image.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}

	/** The graphics of the current image, null when there is none. */
	public Graphics2D getOffscreenGraphics() {
		return graphics;
	}

	/** The current image, null before the first set or after destroy. */
	public BufferedImage getOffscreenImage() {
		return image;
	}

	public void destroyOffscreenImage() {
		if (graphics != null) {
			graphics.dispose();
		}
		graphics = null;
		image = null;
	}
}
