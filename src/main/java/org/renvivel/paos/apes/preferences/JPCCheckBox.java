package org.renvivel.paos.apes.preferences;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;

/**
 * This class define a check box that keep the user choice even after restarting the application.
 */
class JPCCheckBox extends JCheckBox implements ItemListener {

	private static final long serialVersionUID = 4372236726108875736L;

	private EnumPreferences idEnum;

	Preferences preferences;

	/**
	 * The constructor initialize the check box with this label and with the values stored in the preferences
	 * 
	 * @param id
	 *            the linked id enum value
	 * @param p
	 *            the preferences instance
	 * @param label
	 *            the label to display
	 */
	public JPCCheckBox(EnumPreferences id, Preferences p, String label) {
		super(label);
		this.preferences = p;
		this.idEnum = id;
		// The stored value wins over the model default.
		boolean isSelected = ModelPreferences.getInstance().getPrefBoolValue(idEnum);
		// Writing it back at once stores a key that was still absent.
		this.storeValue(isSelected);
		this.setSelected(isSelected);
		// The listener is attached last so the initial setSelected does not store a second time.
		this.addItemListener(this);
	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {
		this.storeValue(this.isSelected());
	}

	/**
	 * Store the given boolean value in the preferences manager and also in the model
	 * 
	 * @param b
	 *            the boolean value to store
	 */
	private void storeValue(boolean b) {
		// Put value in the model preferences
		System.out.println("JPCCheckBox:storeValue:modelPreferences.setValue key=" + idEnum.toString() + "  value=" + b); 		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ModelPreferences.getInstance().setValue(idEnum, b);
		
		// Put value in the user java preferences
		System.out.println("JPCCheckBox:storeValue:preferences.putBoolean key=" + idEnum.toString() + "  value=" + b); 		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The key is the enum constant name, the same one that getPrefBoolValue reads.
		preferences.putBoolean(idEnum.toString(), b);
		
	}
}
