package org.renvivel.paos.apes.preferences;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * 
 * This class allow to create a label that is linked on a specific preference
 * variable.
 *
 *
 */
class JPCLabel extends JLabel {

	private static final long serialVersionUID = -5675028165682567191L;

	private EnumPreferences idEnum;
	private String defaultValue;

	private Font boldFont = new Font("TimesRoman", Font.BOLD, 16);

	/**
	 * Constructor of the label that is linked on a specific preference variable.
	 * The label displays a predefined text 
	 * 
	 * @param idEnum
	 *            = The linked ENUM
	 * 
	 */
	public JPCLabel(EnumPreferences idEnum) {
		this.idEnum = idEnum;
		// The default comes from the model only; no persistent preference is read for a label.
		defaultValue = ModelPreferences.getInstance().getStringValue(idEnum);
		// Writing it back fixes the value that setDefaultValue restores later.
		this.resetValue(defaultValue);
		this.setText(defaultValue);
		this.setFont(boldFont);
		this.setHorizontalAlignment(SwingConstants.CENTER);
		// A line border goes outside the current border, then 5 pixels of inner padding.
		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black),
				BorderFactory.createCompoundBorder(this.getBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5))));
	}

	public EnumPreferences getIdEnum() {
		return idEnum;
	}

	/**
	 * This resets only the model value; the displayed text is left as it is.
	 */
	public void setDefaultValue() {
		resetValue(defaultValue);
	}

	private void resetValue(String message) {
		ModelPreferences.getInstance().setValue(idEnum, message);
	}

}
