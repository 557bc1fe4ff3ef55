package org.renvivel.paos.apes.preferences;

import java.util.prefs.Preferences;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 
 * This class define a slider that keep the user choice even after restarting the application.
 *
 *
 */
class JPCSlider extends JSlider implements ChangeListener {

	private static final long serialVersionUID = 3433090403936583180L;

	private EnumPreferences idEnum;

	Preferences preferences;

	/**
	 * The constructor initialize the slider with the values stored in the preferences
	 * 
	 * @param id
	 *            the linked id enum value
	 * @param p
	 *            the preferences instance
	 * @param min
	 *            the minimum acceptable value
	 * @param max
	 *            the maximum acceptable value
	 */
	public JPCSlider(EnumPreferences id, Preferences p, int min, int max) {
		super(JSlider.HORIZONTAL);
		this.preferences = p;
		this.idEnum = id;
		ModelPreferences instance = ModelPreferences.getInstance();
		// Min and max are set before setValue, so the stored value is not clamped to the default 0
		// to 100 range.
		this.setMinimum(min);
		this.setMaximum(max);
		// The cast truncates toward zero, so a stored 15.7 becomes 15.
		int prefAsDbl = (int) instance.getPrefDblValue(id);
		this.storeValue(prefAsDbl);
		this.setValue(prefAsDbl);
		// The listener is attached last so the initial setValue does not store again.
		this.addChangeListener(this);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// This fires on every step while dragging, and each step writes to the preferences.
		this.storeValue(this.getValue());
	}

	/**
	 * Store the given integer value in the preferences manager and also in the model
	 * @param i
	 *            the int value to store
	 */
	private void storeValue(int i) {
		System.out.println("JPCSlider:stateChanged:modelPreferences.setValue key=" + idEnum.toString() + "  value=" + i); 		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ModelPreferences.getInstance().setValue(idEnum, new Double(i));
		
		System.out.println("JPCSlider:stateChanged:preferences.putDouble key=" + idEnum.toString() + "  value=" + i); 		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Stored as a double to match getPrefDblValue, though the slider only holds ints.
		preferences.putDouble(idEnum.toString(), i);
	}
}
