// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.elevationPlot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import ch.unige.obs.skops.astro.Airmass;
import ch.unige.obs.skops.astro.AstronomicalData;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.models.ModelObservatoryPosition;

/**
 * The target's elevation over the 24 h from local mean noon of the observation date to the next one,
 * with the night and twilights shaded, the current moment, the observability window and the
 * averaging time. Pressing or dragging the mouse picks a moment for the registered listeners.
 */
public class ElevationPlotPanel extends JPanel implements InterfaceElevationPlotListener {
	private static final long serialVersionUID = 1L;
	/** Sidereal seconds per UT second. */
	private static final double SIDEREAL_RATE = 1.00273790935;
	private static final int LEFT = 30;
	private static final int RIGHT = 10;
	private static final int TOP = 16;
	private static final int BOTTOM = 16;
	/** Sun below -0.833, -6, -12, -18 degrees. */
	private static final double[] SUN_LIMITS = { -0.833, -6, -12, -18 };
	private static final Color DAY = new Color(250, 250, 235);
	private static final Color[] SHADES = { new Color(205, 215, 235), new Color(150, 165, 205), new Color(95, 110, 160),
			new Color(45, 55, 100) };

	private final boolean interactive;
	private final boolean showTwilights;
	private final EventListenerList motionListeners = new EventListenerList();

	private double alpha_rad = Double.NaN;
	private double delta_rad = Double.NaN;
	private int localSideralTime_sec = -1;
	private int lastY = 0;
	private String firstStation = "";
	private String secondStation = "";
	private double integrationTime_sec = -1;
	private double maxIntegrationTime_sec = -1;
	private int lstMini_sec = -1;
	private int lstMaxi_sec = -1;

	/**
	 * @param interactive   whether the mouse picks the moment
	 * @param showTwilights whether the twilights are shaded (else only the night)
	 */
	public ElevationPlotPanel(int width, int height, boolean interactive, boolean showTwilights) {
		this.interactive = interactive;
		this.showTwilights = showTwilights;
		setPreferredSize(new Dimension(width, height));
		setMinimumSize(new Dimension(Math.min(width, 300), Math.min(height, 100)));
		setBackground(Color.WHITE);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				picked(e.getX(), e.getY());
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				picked(e.getX(), e.getY());
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public void addElevationPlotMotionListener(InterfaceTargetDraggedListener listener) {
		motionListeners.add(InterfaceTargetDraggedListener.class, listener);
	}

	// ---------------------------------------------------------------- listener interface

	public void targetChanged(double alpha_rad, double delta_rad) {
		this.alpha_rad = alpha_rad;
		this.delta_rad = delta_rad;
		repaint();
	}

	public void sideralTimeChanged(int localSideralTime_sec) {
		this.localSideralTime_sec = localSideralTime_sec;
		repaint();
	}

	public void baseLineChanged(String firstStationName, String secondStationName) {
		firstStation = firstStationName == null ? "" : firstStationName;
		secondStation = secondStationName == null ? "" : secondStationName;
		repaint();
	}

	public void expositionParametersChanged(double integrationTime_sec, double maxIntegrationTime_sec, int lstMini_sec,
			int lstMaxi_sec) {
		this.integrationTime_sec = integrationTime_sec;
		this.maxIntegrationTime_sec = maxIntegrationTime_sec;
		this.lstMini_sec = lstMini_sec;
		this.lstMaxi_sec = lstMaxi_sec;
		repaint();
	}

	/** The cursor keeps its LST; the listeners get the new UT and night flag of that LST (same LST, so no echo). */
	public void dateChanged(double modifiedJulianDate) {
		resendMoment();
		repaint();
	}

	public void observatoryLocationChanged(double longitude_deg, double latitude_deg) {
		resendMoment();
		repaint();
	}

	// ---------------------------------------------------------------- time scale

	private int plotWidth() {
		return Math.max(1, getWidth() - LEFT - RIGHT);
	}

	private int plotHeight() {
		return Math.max(1, getHeight() - TOP - BOTTOM);
	}

	private static double mjd() {
		return ModelObservationDate.getInstance().getModifiedJulianDate();
	}

	private static double leftUtc_sec() {
		return AstronomicalData.getUtcAtCanvasLeftSide_sec();
	}

	/** UT (s from 0h UT of the date) at a plot x (0 = left edge). */
	private double utcAt(double x) {
		return leftUtc_sec() + x / plotWidth() * 86400.0;
	}

	private double xAt(double utc_sec) {
		return (utc_sec - leftUtc_sec()) / 86400.0 * plotWidth();
	}

	/** Plot x of the first moment of the window having this LST. */
	private double xOfLst(double lst_sec, double lstLeft_sec) {
		double d = ((lst_sec - lstLeft_sec) % 86400 + 86400) % 86400;
		return xAt(leftUtc_sec() + d / SIDEREAL_RATE);
	}

	private double yAt(double elevation_deg) {
		return TOP + plotHeight() * (1 - elevation_deg / 90.0);
	}

	private static double elevation_deg(double lst_sec, double alpha_rad, double delta_rad) {
		return Math.toDegrees(Airmass.convertHaRadDecRadToElevationRad(lst_sec / 86400.0 * 2 * Math.PI - alpha_rad, delta_rad));
	}

	// ---------------------------------------------------------------- mouse

	private void picked(int mouseX, int mouseY) {
		if (!interactive) {
			return;
		}
		int w = plotWidth();
		int h = plotHeight();
		int x = Math.max(0, Math.min(w, mouseX - LEFT));
		int y = Math.max(0, Math.min(h, mouseY - TOP));
		lastY = y;
		fireMoment(utcAt(x), x, y);
	}

	private void fireMoment(double utc_sec, int x, int y) {
		double mjd = mjd();
		int lst = (int) Math.floor(AstronomicalData.convertUtcToLst_sec(mjd, utc_sec)) % 86400;
		boolean onNight = AstronomicalData.sunAltitude_deg(mjd, utc_sec) < -12;
		localSideralTime_sec = lst;
		TargetEvent event = new TargetEvent(this, lst, utc_sec / 86400.0, x, y, plotWidth(), plotHeight(), onNight);
		for (InterfaceTargetDraggedListener l : motionListeners.getListeners(InterfaceTargetDraggedListener.class)) {
			l.targetDragged(event);
		}
		repaint();
	}

	private void resendMoment() {
		if (localSideralTime_sec < 0 || motionListeners.getListenerCount() == 0) {
			return;
		}
		double lstLeft = AstronomicalData.convertUtcToLst_sec(mjd(), leftUtc_sec());
		double x = xOfLst(localSideralTime_sec, lstLeft);
		double utc = utcAt(x);
		double mjd = mjd();
		TargetEvent event = new TargetEvent(this, localSideralTime_sec, utc / 86400.0, (int) Math.round(x), lastY, plotWidth(),
				plotHeight(), AstronomicalData.sunAltitude_deg(mjd, utc) < -12);
		for (InterfaceTargetDraggedListener l : motionListeners.getListeners(InterfaceTargetDraggedListener.class)) {
			l.targetDragged(event);
		}
	}

	// ---------------------------------------------------------------- painting

	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setFont(getFont().deriveFont(Font.PLAIN, 10f));
		int w = plotWidth();
		int h = plotHeight();
		double mjd = mjd();
		double left = leftUtc_sec();
		double lstLeft = AstronomicalData.convertUtcToLst_sec(mjd, left);

		paintSky(g, mjd, w, h);
		paintGrid(g, w, h);
		paintObservability(g, lstLeft, w, h);
		paintElevation(g, lstLeft, w);
		paintCursor(g, lstLeft, w, h);
		paintAxes(g, left, lstLeft, w, h);
		paintTexts(g, w);
		g.dispose();
	}

	/** Day, twilights and night from the sun events of the date. */
	private void paintSky(Graphics2D g, double mjd, int w, int h) {
		g.setColor(DAY);
		g.fillRect(LEFT, TOP, w, h);
		double[] events = AstronomicalData.getSunAltitudeEventsUtc_sec(mjd);
		double middle = leftUtc_sec() + 43200;
		for (int k = 0; k < SUN_LIMITS.length; k++) {
			if (!showTwilights && k != 2) {
				continue;
			}
			double start = events == null ? Double.NaN : events[k];
			double end = events == null ? Double.NaN : events[7 - k];
			if (Double.isNaN(start) || Double.isNaN(end)) {
				if (AstronomicalData.sunAltitude_deg(mjd, middle) >= SUN_LIMITS[k]) {
					continue;
				}
				if (Double.isNaN(start)) {
					start = leftUtc_sec();
				}
				if (Double.isNaN(end)) {
					end = leftUtc_sec() + 86400;
				}
			}
			int x0 = LEFT + (int) Math.round(Math.max(0, xAt(start)));
			int x1 = LEFT + (int) Math.round(Math.min(w, xAt(end)));
			if (x1 > x0) {
				g.setColor(showTwilights ? SHADES[k] : SHADES[3]);
				g.fillRect(x0, TOP, x1 - x0, h);
			}
		}
	}

	private void paintGrid(Graphics2D g, int w, int h) {
		Stroke old = g.getStroke();
		g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] { 2f, 3f }, 0f));
		g.setColor(new Color(128, 128, 128, 140));
		for (int el = 30; el < 90; el += 30) {
			int y = (int) Math.round(yAt(el));
			g.drawLine(LEFT, y, LEFT + w, y);
		}
		g.setStroke(old);
	}

	/** The LST window where the observation may start/end (green band), wrapped over 24 h; (-1, -1) is none yet. */
	private void paintObservability(Graphics2D g, double lstLeft, int w, int h) {
		if (lstMini_sec == -1 && lstMaxi_sec == -1) {
			return;
		}
		double x0 = xOfLst(lstMini_sec, lstLeft);
		double x1 = xOfLst(lstMaxi_sec, lstLeft);
		g.setColor(new Color(60, 200, 60, 70));
		if (x1 >= x0) {
			g.fillRect(LEFT + (int) x0, TOP, (int) Math.round(x1 - x0), h);
		} else {
			g.fillRect(LEFT, TOP, (int) Math.round(x1), h);
			g.fillRect(LEFT + (int) x0, TOP, (int) Math.round(w - x0), h);
		}
		g.setColor(new Color(0, 140, 0));
		g.drawLine(LEFT + (int) x0, TOP, LEFT + (int) x0, TOP + h);
		g.drawLine(LEFT + (int) x1, TOP, LEFT + (int) x1, TOP + h);
	}

	private void paintElevation(Graphics2D g, double lstLeft, int w) {
		if (Double.isNaN(alpha_rad) || Double.isNaN(delta_rad)) {
			return;
		}
		Path2D.Double path = new Path2D.Double();
		boolean drawing = false;
		for (int x = 0; x <= w; x++) {
			double lst = lstLeft + x * 86400.0 / w * SIDEREAL_RATE;
			double el = elevation_deg(lst, alpha_rad, delta_rad);
			if (el >= 0) {
				if (drawing) {
					path.lineTo(LEFT + x, yAt(el));
				} else {
					path.moveTo(LEFT + x, yAt(el));
					drawing = true;
				}
			} else {
				drawing = false;
			}
		}
		Stroke old = g.getStroke();
		g.setStroke(new BasicStroke(2f));
		g.setColor(new Color(230, 60, 40));
		g.draw(path);
		g.setStroke(old);
	}

	/** The current moment, with the averaging time centred on it. */
	private void paintCursor(Graphics2D g, double lstLeft, int w, int h) {
		if (localSideralTime_sec < 0) {
			return;
		}
		int x = LEFT + (int) Math.round(xOfLst(localSideralTime_sec, lstLeft));
		if (integrationTime_sec > 0) {
			int half = (int) Math.round(integrationTime_sec / 2 / SIDEREAL_RATE / 86400.0 * w);
			boolean tooLong = maxIntegrationTime_sec > 0 && integrationTime_sec > maxIntegrationTime_sec;
			g.setColor(tooLong ? new Color(220, 0, 0, 110) : new Color(255, 200, 0, 130));
			g.fillRect(x - half, TOP + h - 8, 2 * half + 1, 8);
		}
		g.setColor(Color.YELLOW.darker());
		g.drawLine(x, TOP, x, TOP + h);
		if (!Double.isNaN(alpha_rad) && !Double.isNaN(delta_rad)) {
			double el = elevation_deg(localSideralTime_sec, alpha_rad, delta_rad);
			if (el >= 0) {
				int y = (int) Math.round(yAt(el));
				g.setColor(Color.RED);
				g.fillOval(x - 3, y - 3, 7, 7);
			}
		}
	}

	/** Elevation on the left, UT hours below and LST hours above. */
	private void paintAxes(Graphics2D g, double left, double lstLeft, int w, int h) {
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.DARK_GRAY);
		g.drawRect(LEFT, TOP, w, h);
		for (int el = 0; el <= 90; el += 30) {
			int y = (int) Math.round(yAt(el));
			g.drawLine(LEFT - 3, y, LEFT, y);
			String s = el + "\u00b0";
			g.drawString(s, LEFT - 4 - fm.stringWidth(s), y + fm.getAscent() / 2 - 1);
		}
		int step = w < 400 ? 4 : w < 700 ? 2 : 1;
		// UT: full hours
		int firstUtHour = (int) Math.ceil(left / 3600.0);
		for (int hr = firstUtHour; hr * 3600.0 <= left + 86400; hr++) {
			if (Math.floorMod(hr, step) != 0) {
				continue;
			}
			int x = LEFT + (int) Math.round(xAt(hr * 3600.0));
			g.drawLine(x, TOP + h, x, TOP + h + 3);
			String s = String.valueOf(Math.floorMod(hr, 24));
			g.drawString(s, x - fm.stringWidth(s) / 2, TOP + h + 3 + fm.getAscent());
		}
		g.drawString("UT", 2, TOP + h + 3 + fm.getAscent());
		// LST: full hours
		for (int hr = 0; hr <= 25; hr++) {
			double lstHour = Math.ceil(lstLeft / 3600.0) + hr;
			if (Math.floorMod((int) lstHour, step) != 0) {
				continue;
			}
			double x = (lstHour * 3600.0 - lstLeft) / SIDEREAL_RATE / 86400.0 * w;
			if (x > w) {
				break;
			}
			int xi = LEFT + (int) Math.round(x);
			g.drawLine(xi, TOP - 3, xi, TOP);
			String s = String.valueOf(Math.floorMod((int) lstHour, 24));
			g.drawString(s, xi - fm.stringWidth(s) / 2, TOP - 4);
		}
		g.drawString("LST", 2, TOP - 4);
	}

	private void paintTexts(Graphics2D g, int w) {
		FontMetrics fm = g.getFontMetrics();
		StringBuilder text = new StringBuilder();
		if (!firstStation.isEmpty() || !secondStation.isEmpty()) {
			text.append(firstStation).append('-').append(secondStation);
		}
		if (text.length() > 0) {
			String baseLine = "Baseline " + text;
			int x = LEFT + w - 6 - fm.stringWidth(baseLine);
			g.setColor(new Color(255, 255, 255, 200));
			g.fillRect(x - 2, TOP + 2, fm.stringWidth(baseLine) + 4, fm.getHeight());
			g.setColor(Color.DARK_GRAY);
			g.drawString(baseLine, x, TOP + fm.getAscent() + 2);
		}
		ModelObservationDate date = ModelObservationDate.getInstance();
		String day = String.format("%04d-%02d-%02d  %s", date.getYear(), date.getMonth(), date.getDay(),
				ModelObservatoryPosition.getInstance().getSiteName());
		g.setColor(Color.DARK_GRAY);
		g.drawString(day, LEFT + 4, TOP + fm.getAscent() + 2);
	}
}
