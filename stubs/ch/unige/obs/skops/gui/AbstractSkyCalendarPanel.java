// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.swing.JPanel;

import ch.unige.obs.skops.astro.Airmass;
import ch.unige.obs.skops.astro.AstronomicalData;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.models.ModelObservatoryPosition;

/**
 * The sky calendar of the current site around the observation date: one row per night
 * (±{@value #HALF_SPAN} nights), with sunset, twilights and sunrise, the moon illumination, and when
 * the target (from the subclass) is above the horizon and above {@value #GOOD_ELEVATION_DEG}°.
 * Clicking a row makes that night the observation date.
 */
public abstract class AbstractSkyCalendarPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final int HALF_SPAN = 15;
	private static final double GOOD_ELEVATION_DEG = 30;
	private static final double SIDEREAL_RATE = 1.00273790935;
	private static final long MJD_EPOCH_DAY = 40587;
	private static final double NEW_MOON_MJD = 51549.76;
	private static final double SYNODIC_MONTH = 29.530589;
	/** Shown: local mean time 16h to 8h, i.e. 4 h to 20 h after local mean noon. */
	private static final double FIRST_HOUR = 4;
	private static final double HOURS = 16;
	/** Target sampling step, seconds. */
	private static final double STEP = 300;
	private static final int LEFT = 70;
	private static final int RIGHT = 44;
	private static final int TOP = 34;
	private static final int BOTTOM = 20;
	private static final int ROW = 14;
	private static final Color DAY = new Color(250, 250, 235);
	static final Color[] SHADES = { new Color(205, 215, 235), new Color(150, 165, 205), new Color(95, 110, 160),
			new Color(40, 50, 95) };

	/** First night shown (MJD) and, per night, the sun events and the target elevations. */
	private long firstMjd;
	private double[][] sunEvents;
	private double[][] elevations;
	private double alpha_deg = Double.NaN;
	private double delta_deg = Double.NaN;
	private boolean dirty = true;

	public AbstractSkyCalendarPanel() {
		setPreferredSize(new Dimension(LEFT + 16 * 40 + RIGHT, TOP + (2 * HALF_SPAN + 1) * ROW + BOTTOM));
		setBackground(Color.WHITE);
		ModelObservationDate.getInstance().addValueListener(e -> update());
		ModelObservatoryPosition.getInstance().addValueListener(e -> update());
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int row = (e.getY() - TOP) / ROW;
				if (e.getY() >= TOP && row <= 2 * HALF_SPAN && sunEvents != null && row != HALF_SPAN) {
					ModelObservationDate.getInstance().setModifiedJulianDay(firstMjd + row);
				}
			}
		});
	}

	/** Right ascension of the target, degrees. */
	public abstract double getAlphaTarget_deg();

	/** Declination of the target, degrees. */
	public abstract double getDeltaTarget_deg();

	/** Marks the calendar for a new computation from the target, date and site, done when it is next painted. */
	public void update() {
		dirty = true;
		repaint();
	}

	private void compute() {
		dirty = false;
		alpha_deg = getAlphaTarget_deg();
		delta_deg = getDeltaTarget_deg();
		long mjd = (long) Math.floor(ModelObservationDate.getInstance().getModifiedJulianDate());
		double left = AstronomicalData.getUtcAtCanvasLeftSide_sec() + FIRST_HOUR * 3600;
		int rows = 2 * HALF_SPAN + 1;
		int samples = (int) (HOURS * 3600 / STEP) + 1;
		firstMjd = mjd - HALF_SPAN;
		sunEvents = new double[rows][];
		elevations = new double[rows][samples];
		for (int r = 0; r < rows; r++) {
			double night = firstMjd + r;
			sunEvents[r] = AstronomicalData.getSunAltitudeEventsUtc_sec(night);
			double lst0 = AstronomicalData.convertUtcToLst_sec(night, left);
			for (int i = 0; i < samples; i++) {
				double ha = (lst0 + i * STEP * SIDEREAL_RATE) / 86400.0 * 2 * Math.PI - Math.toRadians(alpha_deg);
				elevations[r][i] = Math.toDegrees(Airmass.convertHaRadDecRadToElevationRad(ha, Math.toRadians(delta_deg)));
			}
		}
	}

	/** Illuminated fraction of the moon at an MJD, from its mean phase. */
	static double moonIllumination(double mjd) {
		double age = ((mjd - NEW_MOON_MJD) % SYNODIC_MONTH + SYNODIC_MONTH) % SYNODIC_MONTH;
		return (1 - Math.cos(2 * Math.PI * age / SYNODIC_MONTH)) / 2;
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		if (dirty || sunEvents == null) {
			compute();
		}
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(getFont().deriveFont(Font.PLAIN, 10f));
		FontMetrics fm = g.getFontMetrics();
		int w = Math.max(1, getWidth() - LEFT - RIGHT);
		double left = AstronomicalData.getUtcAtCanvasLeftSide_sec() + FIRST_HOUR * 3600;
		double span = HOURS * 3600;
		DateTimeFormatter format = DateTimeFormatter.ofPattern("EEE dd MMM", Locale.ENGLISH);

		for (int r = 0; r < sunEvents.length; r++) {
			int y = TOP + r * ROW;
			g.setColor(DAY);
			g.fillRect(LEFT, y, w, ROW - 1);
			for (int k = 0; k < 4; k++) {
				double start = sunEvents[r][k];
				double end = sunEvents[r][7 - k];
				if (Double.isNaN(start) || Double.isNaN(end)) {
					continue;
				}
				int x0 = LEFT + (int) Math.round(Math.max(0, (start - left) / span) * w);
				int x1 = LEFT + (int) Math.round(Math.min(1, (end - left) / span) * w);
				if (x1 > x0) {
					g.setColor(SHADES[k]);
					g.fillRect(x0, y, x1 - x0, ROW - 1);
				}
			}
			// the target: thin when above the horizon, thick above the good elevation
			double[] el = elevations[r];
			for (int i = 0; i + 1 < el.length; i++) {
				int x0 = LEFT + (int) Math.round(i * STEP / span * w);
				int x1 = LEFT + (int) Math.round((i + 1) * STEP / span * w);
				double e = (el[i] + el[i + 1]) / 2;
				if (e >= GOOD_ELEVATION_DEG) {
					g.setColor(new Color(60, 220, 60));
					g.fillRect(x0, y + 3, Math.max(1, x1 - x0), ROW - 7);
				} else if (e >= 0) {
					g.setColor(new Color(160, 230, 120));
					g.fillRect(x0, y + ROW / 2 - 1, Math.max(1, x1 - x0), 2);
				}
			}
			LocalDate date = LocalDate.ofEpochDay(firstMjd + r - MJD_EPOCH_DAY);
			g.setColor(r == HALF_SPAN ? Color.RED : Color.DARK_GRAY);
			g.drawString(date.format(format), 2, y + ROW - 3);
			double moon = moonIllumination(firstMjd + r + 1.0 - AstronomicalData.getUtcAtCanvasLeftSide_sec() / 86400.0);
			int grey = (int) Math.round(40 + 215 * moon);
			g.setColor(new Color(grey, grey, Math.min(255, grey + 10)));
			g.fillOval(LEFT + w + 4, y + 1, ROW - 3, ROW - 3);
			g.setColor(Color.DARK_GRAY);
			g.drawOval(LEFT + w + 4, y + 1, ROW - 3, ROW - 3);
			g.drawString(String.valueOf(Math.round(100 * moon)), LEFT + w + ROW + 2, y + ROW - 3);
		}
		int bottom = TOP + sunEvents.length * ROW;
		// the current night
		g.setColor(Color.RED);
		g.drawRect(LEFT - 1, TOP + HALF_SPAN * ROW - 1, w + 1, ROW);
		// hours, local mean time
		g.setColor(Color.DARK_GRAY);
		for (int hr = 0; hr <= HOURS; hr++) {
			int x = LEFT + (int) Math.round(hr / HOURS * w);
			g.drawLine(x, bottom, x, bottom + 3);
			if (hr % 2 == 0) {
				String s = ((int) (12 + FIRST_HOUR + hr) % 24) + "h";
				g.drawString(s, x - fm.stringWidth(s) / 2, bottom + 3 + fm.getAscent());
			}
		}
		g.drawString("LMT", LEFT + w + 14, bottom + 3 + fm.getAscent());
		String head = String.format(Locale.ENGLISH, "%s   target \u03b1 = %.3f\u00b0  \u03b4 = %.3f\u00b0   green: above %.0f\u00b0",
				ModelObservatoryPosition.getInstance().getSiteName(), alpha_deg, delta_deg, GOOD_ELEVATION_DEG);
		g.drawString(head, LEFT, 14);
		g.drawString("moon %", LEFT + w + 2, TOP - 6);
		g.dispose();
	}
}
