/*
 * Holds one atmospheric parameter's label, fallback value and display widget, and reads its stored
 * default from the user preferences node of this package. That node is the same one
 * ModelAtmosphericParameters.class resolves to.
 */
package org.renvivel.paos.apes.atmosphere;

import java.util.prefs.Preferences;

public class AtmosphericParametersDescription {
	//symbolic name of the parameter
	private EnumAtmosphericParameters symbolicName;
	private String description; 
	private Object defaultContent;
	private Object widget;
	//access to the user preferences
	Preferences preferences; // java.util.prefs.Preferences

	public AtmosphericParametersDescription(EnumAtmosphericParameters symbolicName, String description, Object defaultContent, Object widget) {
		super();
		this.symbolicName = symbolicName;
		this.description = description;
		this.defaultContent = defaultContent;
		this.widget = widget;
		preferences = getPreferences();
	}

	protected Preferences getPreferences() {
		return Preferences.userNodeForPackage(EnumAtmosphericParameters.class);
	}


	public EnumAtmosphericParameters getSymbolicName() {
		return symbolicName;
	}
	public void setSymbolicName(EnumAtmosphericParameters symbolicName) {
		this.symbolicName = symbolicName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Object getDefaultContent() {
		return defaultContent;
	}
	
	public double getDoubleDefaultContent() {
		// Reads the key made of the constant name plus "_DEFAULT", e.g. "SEEING_DBL_DEFAULT". When
		// that key is absent or not a number, the in-memory defaultContent is returned, and it
		// must then be a Double or the cast throws.
		return preferences.getDouble(symbolicName.toString()+"_DEFAULT", ((Double) defaultContent).doubleValue());
	}
	public void setDoubleDefaultContent(double d) {
			// Autoboxes to Double, so the cast in getDoubleDefaultContent holds; a stored
			// preference still takes precedence over this value.
			defaultContent=  d ;
	}
	
	public Object getWidget() {
		return widget;
	}
	public void setWidget(Object widget) {
		this.widget = widget;
	}

}
