// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.mvc;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSlider;

import ch.unige.obs.skops.util.TimeConversion;

/** A labelled slider and text field that show one key of a model and report edits to its controller. */
public class MvcSliderAndField<E extends Enum<E>> extends JPanel implements InterfaceMvcListener {
	private static final long serialVersionUID = 1L;
	private final E key;
	private final Controller<E> controller;
	private final String mask;
	private final String format;
	private final JSlider slider;
	private final JFormattedTextField field;
	private boolean reloading = false;
	private int shownMinimum;
	private int shownMaximum;

	public MvcSliderAndField(E key, Controller<E> controller, int columns, String label, int min, int max, double value,
			String mask, String format) {
		this.key = key;
		this.controller = controller;
		this.mask = mask;
		this.format = format;
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(label));
		slider = new JSlider(min, max, (int) Math.max(min, Math.min(max, Math.round(value))));
		field = new JFormattedTextField();
		field.setColumns(Math.max(mask.length(), 6));
		field.setText(display(value));
		add(slider, BorderLayout.CENTER);
		add(field, BorderLayout.EAST);
		shownMinimum = min;
		shownMaximum = max;
		// a value clamped by a new range set by the program is not an edit
		slider.addChangeListener(e -> {
			boolean rangeChanged = slider.getMinimum() != shownMinimum || slider.getMaximum() != shownMaximum;
			shownMinimum = slider.getMinimum();
			shownMaximum = slider.getMaximum();
			if (!reloading && !rangeChanged && slider.getValue() != (int) Math.round(modelValue())) {
				report(slider.getValue());
			}
		});
		field.addActionListener(e -> fieldEdited());
		field.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				fieldEdited();
			}
		});
	}

	public void setTick(int minorTickSpacing, int majorTickSpacing) {
		slider.setMinorTickSpacing(minorTickSpacing);
		slider.setMajorTickSpacing(majorTickSpacing);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
	}

	/** Month ticks for a day-of-year slider. */
	public void setCalendarTicks(int year) {
		setTick(7, 30);
	}

	public JSlider getJSlider() {
		return slider;
	}

	public JFormattedTextField getJFormattedTextField() {
		return field;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		slider.setEnabled(enabled);
		field.setEnabled(enabled);
	}

	@Override
	public void valueChanged(MvcChangeEvent event) {
		reload();
	}

	/** Shows the model's value in both the slider and the field. */
	private void reload() {
		double value = modelValue();
		reloading = true;
		try {
			slider.setValue((int) Math.round(value));
			field.setText(display(value));
		} finally {
			reloading = false;
		}
	}

	private double modelValue() {
		Object value = controller.getModel().getValue(key);
		return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
	}

	private void fieldEdited() {
		if (reloading) {
			return;
		}
		try {
			double value = parse(field.getText());
			if (value != modelValue()) {
				report(value);
			}
		} catch (RuntimeException e) {
			field.setText(display(modelValue()));
		}
	}

	/** Sends the value with the type the model holds for the key, then shows what the model kept. */
	private void report(double value) {
		Object current = controller.getModel().getValue(key);
		Object typed = current instanceof Integer ? Integer.valueOf((int) Math.round(value)) : Double.valueOf(value);
		controller.notifyValueChanged(key, typed);
		reload();
	}

	private boolean isDate() {
		return mask.contains("/");
	}

	private boolean isSexagesimal() {
		return format.startsWith("%t") || (format.isEmpty() && mask.contains(":"));
	}

	private String display(double value) {
		if (isDate()) {
			return TimeConversion.convertMjdToFormattedDate(value);
		}
		if (isSexagesimal()) {
			return format.startsWith("%t") ? TimeConversion.convertSecToFormattedSimpleHMS((int) Math.round(value * 3600.0))
					: TimeConversion.convertSecToFormattedSimpleDMS(value * 3600.0);
		}
		if (format.isEmpty()) {
			return String.valueOf(value);
		}
		return String.format(Locale.US, format, value).trim();
	}

	private double parse(String text) {
		if (isDate()) {
			return TimeConversion.convertFormattedDateToMjd(text);
		}
		if (isSexagesimal()) {
			return TimeConversion.convertFormattedAngleToSecOfAngle(text) / 3600.0;
		}
		return Double.parseDouble(text.trim());
	}
}
