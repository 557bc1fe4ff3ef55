// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import ch.unige.obs.skops.models.ModelObservationDate;

/** A month calendar: clicking a day makes it the observation date (the night starting that evening). Built hidden. */
public class DateChooser extends JFrame {
	private static final long serialVersionUID = 1L;
	/** MJD of 1970-01-01. */
	private static final long MJD_EPOCH_DAY = 40587;

	private final JLabel title = new JLabel("", SwingConstants.CENTER);
	private final JPanel grid = new JPanel(new GridLayout(7, 7, 2, 2));
	private YearMonth shown;

	public DateChooser() {
		super("Observation Date");
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		JPanel navigation = new JPanel(new BorderLayout());
		JPanel back = new JPanel(new GridLayout(1, 2));
		JPanel forward = new JPanel(new GridLayout(1, 2));
		back.add(navigationButton("<<", "Previous year", -12));
		back.add(navigationButton("<", "Previous month", -1));
		forward.add(navigationButton(">", "Next month", 1));
		forward.add(navigationButton(">>", "Next year", 12));
		title.setFont(title.getFont().deriveFont(Font.BOLD));
		navigation.add(back, BorderLayout.WEST);
		navigation.add(title, BorderLayout.CENTER);
		navigation.add(forward, BorderLayout.EAST);
		JButton today = new JButton("Today");
		today.addActionListener(e -> pick(LocalDate.now()));
		JPanel content = new JPanel(new BorderLayout(4, 4));
		content.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		content.add(navigation, BorderLayout.NORTH);
		content.add(grid, BorderLayout.CENTER);
		content.add(today, BorderLayout.SOUTH);
		setContentPane(content);
		shown = YearMonth.from(currentDate());
		fill();
		pack();
		ModelObservationDate.getInstance().addValueListener(e -> {
			shown = YearMonth.from(currentDate());
			fill();
		});
	}

	/** Opens on the month of the current observation date. */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			shown = YearMonth.from(currentDate());
			fill();
			setExtendedState(NORMAL);
		}
		super.setVisible(visible);
	}

	private JButton navigationButton(String text, String tip, int months) {
		JButton button = new JButton(text);
		button.setToolTipText(tip);
		button.setMargin(new Insets(2, 4, 2, 4));
		button.addActionListener(e -> {
			shown = shown.plusMonths(months);
			fill();
		});
		return button;
	}

	/** The date of the current observation night. */
	static LocalDate currentDate() {
		return LocalDate.ofEpochDay((long) Math.floor(ModelObservationDate.getInstance().getModifiedJulianDate()) - MJD_EPOCH_DAY);
	}

	/** Rebuilds the day grid (weeks start on Monday). */
	private void fill() {
		title.setText(shown.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + shown.getYear());
		grid.removeAll();
		for (DayOfWeek d : DayOfWeek.values()) {
			JLabel name = new JLabel(d.getDisplayName(TextStyle.SHORT, Locale.ENGLISH), SwingConstants.CENTER);
			grid.add(name);
		}
		LocalDate first = shown.atDay(1);
		int blanks = first.getDayOfWeek().getValue() - 1;
		for (int i = 0; i < blanks; i++) {
			grid.add(new JLabel());
		}
		LocalDate selected = currentDate();
		LocalDate today = LocalDate.now();
		for (int day = 1; day <= shown.lengthOfMonth(); day++) {
			LocalDate date = shown.atDay(day);
			JButton button = new JButton(String.valueOf(day));
			button.setMargin(new Insets(2, 2, 2, 2));
			if (date.equals(selected)) {
				button.setBackground(new Color(90, 130, 220));
				button.setForeground(Color.WHITE);
				button.setOpaque(true);
			} else if (date.equals(today)) {
				button.setForeground(Color.RED);
			}
			button.addActionListener(e -> pick(date));
			grid.add(button);
		}
		for (int i = blanks + shown.lengthOfMonth(); i < 42; i++) {
			grid.add(new JLabel());
		}
		grid.revalidate();
		grid.repaint();
	}

	private void pick(LocalDate date) {
		shown = YearMonth.from(date);
		ModelObservationDate.getInstance().setModifiedJulianDay(date.toEpochDay() + MJD_EPOCH_DAY);
		fill();
	}
}
