package org.renvivel.paos.apes.etc;

import java.util.prefs.Preferences;

/**
 * In the context of ETC (Exposure Time Calculator), stores the different characteristics
 * of each etc parameter.
 */
public class EtcParamDescription {
    /**
     * Name of the parameter, as they appears in ModelEtc
     */
    private EnumEtc symbolicName ;
    /**
     * Description to be shown in the preference panel.
     */
    private String description ;
    /**
     * Default value displayed in the GUI
     */
    private Object defaultContent ;
    /**
     * Swing widget associated with this attribut, or null.
     * Implemented as a generic type to allow easy change of the GUI widget.
     */
    private Object widget;

    /**
     * Set once, in the constructor, from getPreferences().
     */
    Preferences preferences;

    public EtcParamDescription(EnumEtc symbolicName, String description, Object defaultContent, Object widget) {
        super();
        this.symbolicName = symbolicName;
        this.description = description;
        this.defaultContent = defaultContent;
        this.widget = widget;
        // getPreferences() can be overridden and runs here during construction, so an override
        // sees subclass fields before they are initialised.
        preferences = getPreferences();
    }

    /**
     * Return the preferences node used to read the stored default values.
     */
    protected Preferences getPreferences() {
        return Preferences.userNodeForPackage(EnumEtc.class);
    }


    /**
     * @return the symbolicName
     */
    public EnumEtc getSymbolicName() {
        return symbolicName;
    }


    /**
     * @param symbolicName the symbolicName to set
     */
    public void setSymbolicName(EnumEtc symbolicName) {
        this.symbolicName = symbolicName;
    }


    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }


    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }


    public Object getDefaultContent() {
        return defaultContent;
    }

    /**
     * @return the value associated to this entry
     */
    public double getDoubleDefaultContent() {
        // Reads the key name + "_DEFAULT". When that key is absent, it falls back to
        // defaultContent, which must then be a non-null Double or the cast and unboxing throw.
        return preferences.getDouble(symbolicName.toString()+"_DEFAULT", (Double)defaultContent);
    }

    /**
     * Allow to change the default content
     * @param value the new default value
     */
    public void setDoubleDefaultContent(double value) {
        // This changes only the fallback. A value stored under the _DEFAULT key still takes
        // precedence in getDoubleDefaultContent.
        defaultContent=value ;
    }

    /**
     * @return the widget
     */
    public Object getWidget() {
        return widget;
    }


    /**
     * @param widget the widget to set
     */
    public void setWidget(Object widget) {
        this.widget = widget;
    }
}
