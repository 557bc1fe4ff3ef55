package org.renvivel.paos.apes.preferences;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.Preferences;

import javax.swing.JFormattedTextField;
import javax.swing.SwingConstants;

/**
 * 
 * <br>
 * This class allow to define a field that keep the user choice even after restarting the application
 *
 *
 */
class JPCFormattedTextField extends JFormattedTextField implements PropertyChangeListener {

    private static final long serialVersionUID = -8242407293128203377L;

    private EnumPreferences idEnum;

    Preferences preferences;

    private Font boldFont = new Font("TimesRoman", Font.BOLD, 16); //$NON-NLS-1$

    /**
     * The constructor initialize the field with the values stored in the preferences
     * 
     * @param id
     *            the linked id enum value
     * @param p
     *            the preferences instance
     */
    public JPCFormattedTextField(EnumPreferences id, Preferences p) {

        this.preferences = p;
        this.idEnum = id;
        // The stored string is used when present, otherwise the model default.
        String currentValue = ModelPreferences.getInstance().getPrefStrValue(idEnum);
        // Put value in the model preferences
        ModelPreferences.getInstance().setValueRaw(idEnum, currentValue);
        
        
        // Put value in the user java preferences
        p.put(idEnum.toString(), currentValue);
        
        
        // setValue fires a "value" change, but no listener is attached yet, so nothing is stored
        // twice.
        this.setValue(currentValue);
        this.setFont(boldFont);
        this.setHorizontalAlignment(SwingConstants.CENTER);

        this.setColumns(12);

        // The listener gets every property change, not only "value", and each one stores the
        // current text.
        this.addPropertyChangeListener(this);

    }

    @Override
    public void propertyChange(PropertyChangeEvent arg0) {
        // This stores the displayed text, which may differ from the committed value.
        this.storeValue(this.getText());
    }

    /**
     * Store the given string value in the preferences manager and also in the model
     * @param s
     *            the string value to store
     */
    private void storeValue(String s) {
        // Put value in the model preferences
        System.out.println("JPCFormattedTextField:storeValue:modelPreferences.setValue key=" + idEnum.toString() + "  value=" + s); 		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        ModelPreferences.getInstance().setValue(idEnum, s);
        
        // Put value in the user java preferences
        System.out.println("JPCFormattedTextField:storeValue:preferences.put key=" + idEnum.toString() + "  value=" + s); 		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        preferences.put(idEnum.toString(), s);
    }
}
