// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import ch.unige.obs.skops.astro.AstronomicalData;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.models.ModelObservatoryPosition;

/**
 * A year chart of the nights at the current site: one column per night (twilights shaded, local
 * mean time 16h to 8h going down) with the moon illumination on top. Clicking or dragging on a
 * column makes that night the observation date.
 */
public class InteractiveCalendarFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	private static final long MJD_EPOCH_DAY = 40587;
	/** A new moon (2000-01-06 18:14 UT) and the synodic month. */
	private static InteractiveCalendarFrame instance;

	private final JLabel title = new JLabel("", SwingConstants.CENTER);
	private final JLabel picked = new JLabel(" ", SwingConstants.CENTER);
	private final Chart chart = new Chart();
	private int year;

	public static synchronized InteractiveCalendarFrame getInstance() {
		if (instance == null) {
			instance = new InteractiveCalendarFrame();
		}
		return instance;
	}

	private InteractiveCalendarFrame() {
		super("Interactive Calendar");
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		year = DateChooser.currentDate().getYear();
		JButton previous = new JButton("<");
		previous.setToolTipText("Previous year");
		previous.addActionListener(e -> setYear(year - 1));
		JButton next = new JButton(">");
		next.setToolTipText("Next year");
		next.addActionListener(e -> setYear(year + 1));
		title.setFont(title.getFont().deriveFont(Font.BOLD));
		JPanel navigation = new JPanel(new BorderLayout());
		navigation.add(previous, BorderLayout.WEST);
		navigation.add(title, BorderLayout.CENTER);
		navigation.add(next, BorderLayout.EAST);
		JPanel content = new JPanel(new BorderLayout(4, 4));
		content.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		content.add(navigation, BorderLayout.NORTH);
		content.add(chart, BorderLayout.CENTER);
		content.add(picked, BorderLayout.SOUTH);
		setContentPane(content);
		ModelObservationDate.getInstance().addValueListener(e -> refresh());
		ModelObservatoryPosition.getInstance().addValueListener(e -> {
			chart.nights = null;
			refresh();
		});
		refresh();
		pack();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			year = DateChooser.currentDate().getYear();
			chart.nights = null;
			refresh();
			setExtendedState(NORMAL);
		}
		super.setVisible(visible);
	}

	private void setYear(int newYear) {
		year = newYear;
		chart.nights = null;
		refresh();
	}

	private void refresh() {
		title.setText(ModelObservatoryPosition.getInstance().getSiteName() + " \u2013 nights of " + year);
		LocalDate date = DateChooser.currentDate();
		picked.setText(String.format("Observation night: %s (MJD %d), moon %d %%", date, date.toEpochDay() + MJD_EPOCH_DAY,
				Math.round(100 * AbstractSkyCalendarPanel.moonIllumination(date.toEpochDay() + MJD_EPOCH_DAY + 1.0 - leftFraction()))));
		chart.repaint();
	}

	/** UT of local mean noon, as a day fraction. */
	private static double leftFraction() {
		return AstronomicalData.getUtcAtCanvasLeftSide_sec() / 86400.0;
	}


	/** The chart itself. */
	private class Chart extends JPanel {
		private static final long serialVersionUID = 1L;
		private static final int LEFT = 30;
		private static final int TOP = 26;
		private static final int BOTTOM = 18;
		/** Hours after local mean noon shown: 16h to 8h local mean time. */
		private static final double FIRST_HOUR = 4;
		private static final double HOURS = 16;
		/** Sun events per night of the year, see AstronomicalData.getSunAltitudeEventsUtc_sec. */
		private double[][] nights;
		private int nightsYear;

		Chart() {
			setPreferredSize(new Dimension(LEFT + 2 * 366 + 10, 320));
			setBackground(Color.WHITE);
			setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			MouseAdapter mouse = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					pick(e.getX());
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					pick(e.getX());
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
		}

		private int days() {
			return LocalDate.of(year, 1, 1).lengthOfYear();
		}

		private double columnWidth() {
			return Math.max(1.0, (getWidth() - LEFT - 10) / (double) days());
		}

		private void pick(int x) {
			int day = (int) Math.floor((x - LEFT) / columnWidth());
			if (day < 0 || day >= days()) {
				return;
			}
			LocalDate date = LocalDate.ofYearDay(year, day + 1);
			if (!date.equals(DateChooser.currentDate())) {
				ModelObservationDate.getInstance().setModifiedJulianDay(date.toEpochDay() + MJD_EPOCH_DAY);
			}
		}

		private void compute() {
			int n = days();
			nights = new double[n][];
			nightsYear = year;
			long first = LocalDate.of(year, 1, 1).toEpochDay() + MJD_EPOCH_DAY;
			for (int i = 0; i < n; i++) {
				nights[i] = AstronomicalData.getSunAltitudeEventsUtc_sec(first + i);
			}
		}

		@Override
		protected void paintComponent(Graphics graphics) {
			super.paintComponent(graphics);
			if (nights == null || nightsYear != year) {
				compute();
			}
			Graphics2D g = (Graphics2D) graphics;
			g.setFont(getFont().deriveFont(Font.PLAIN, 10f));
			FontMetrics fm = g.getFontMetrics();
			int n = days();
			double cw = columnWidth();
			int h = getHeight() - TOP - BOTTOM;
			double left = AstronomicalData.getUtcAtCanvasLeftSide_sec();
			double top = left + FIRST_HOUR * 3600;
			long first = LocalDate.of(year, 1, 1).toEpochDay() + MJD_EPOCH_DAY;
			for (int i = 0; i < n; i++) {
				int x0 = LEFT + (int) Math.round(i * cw);
				int x1 = LEFT + (int) Math.round((i + 1) * cw);
				g.setColor(new Color(250, 250, 235));
				g.fillRect(x0, TOP, x1 - x0, h);
				for (int k = 0; k < 4; k++) {
					double start = nights[i][k];
					double end = nights[i][7 - k];
					if (Double.isNaN(start) || Double.isNaN(end)) {
						continue;
					}
					int y0 = TOP + (int) Math.round((start - top) / (HOURS * 3600) * h);
					int y1 = TOP + (int) Math.round((end - top) / (HOURS * 3600) * h);
					y0 = Math.max(TOP, y0);
					y1 = Math.min(TOP + h, y1);
					if (y1 > y0) {
						g.setColor(AbstractSkyCalendarPanel.SHADES[k]);
						g.fillRect(x0, y0, x1 - x0, y1 - y0);
					}
				}
				int grey = (int) Math.round(40 + 215 * AbstractSkyCalendarPanel.moonIllumination(first + i + 1.0 - leftFraction()));
				g.setColor(new Color(grey, grey, Math.min(255, grey + 10)));
				g.fillRect(x0, TOP - 10, x1 - x0, 8);
			}
			// months
			g.setColor(Color.DARK_GRAY);
			for (Month m : Month.values()) {
				int day = LocalDate.of(year, m, 1).getDayOfYear() - 1;
				int x = LEFT + (int) Math.round(day * cw);
				g.drawLine(x, TOP, x, TOP + h + 3);
				g.drawString(m.getDisplayName(TextStyle.SHORT, Locale.ENGLISH), x + 2, TOP + h + 3 + fm.getAscent());
			}
			g.drawString("moon", 0, TOP - 2);
			// hours (local mean time)
			for (int hr = 0; hr <= HOURS; hr += 2) {
				int y = TOP + (int) Math.round(hr / HOURS * h);
				g.drawLine(LEFT - 3, y, LEFT, y);
				String s = String.valueOf((int) ((12 + FIRST_HOUR + hr) % 24)) + "h";
				g.drawString(s, LEFT - 4 - fm.stringWidth(s), y + fm.getAscent() / 2 - 1);
			}
			g.drawRect(LEFT, TOP, (int) Math.round(n * cw), h);
			// the current night
			LocalDate date = DateChooser.currentDate();
			if (date.getYear() == year) {
				int x = LEFT + (int) Math.round((date.getDayOfYear() - 0.5) * cw);
				g.setColor(Color.RED);
				g.drawLine(x, TOP - 12, x, TOP + h);
			}
		}
	}
}
