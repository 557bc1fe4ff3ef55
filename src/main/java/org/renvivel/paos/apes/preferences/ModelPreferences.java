package org.renvivel.paos.apes.preferences;

import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;

import java.io.IOException;
import java.io.InputStream;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Model that handle the preferences and some default values for some fields.
 * The user preferences are kept by the Java preferences structure when the application is closed.
 * All the other preferences are re-initialized on each launch.
 */
public class ModelPreferences extends MvcModelWithEnumAbstract<EnumPreferences> {

    Preferences preferences;

    /**
     * This is a private constructor; the only instance comes from getInstance.
     */
    private ModelPreferences() {

        // This must come first, since the working directory default below reads from it.
        this.preferences = getPreferences();
        // Init the values array dimension
        this.values = new Object[EnumPreferences.values().length];

        // View part...
        setValueRaw(EnumPreferences.SHOWASTROMETRY_BOOL,true);
        setValueRaw(EnumPreferences.SHOWSCHEDULER_BOOL,false);
        setValueRaw(EnumPreferences.SHOWDETAILEDETC_BOOL,false);
        setValueRaw(EnumPreferences.SHOWADDITIONNALPARAMETERS_BOOL,false);
        setValueRaw(EnumPreferences.SHOWEPHEMERIDS_BOOL,false);
        setValueRaw(EnumPreferences.PREFBASELINE_STR, "A0-J4");

        // Others
        setValueRaw(EnumPreferences.PASTDATALIMIT_DBL, 2.0);
        // Only the working directory reads its persisted value here; the user's home is the
        // fallback.
        setValueRaw(EnumPreferences.WORKINGDIRECTORY_STR, preferences.get(EnumPreferences.WORKINGDIRECTORY_STR.toString(), System.getProperty("user.home")));
        setValueRaw(EnumPreferences.CATALOGDEMO_STR, "UNDEF");
        setValueRaw(EnumPreferences.PASTDATACATALOGDEMO_STR, "UNDEF");
        setValueRaw(EnumPreferences.ANGLERANGE_DBL, 15.0);

        //--- 2 values could be set by a configuration file content
        //--- if it doesn't exist, no default file is set
        try {
            // The path is resolved relative to this class's package.
            InputStream is = this.getClass().getResourceAsStream("cf/" + "PathAndFiles.cf");
            ConfigurationFile myAccess = new ConfigurationFile(is);
            myAccess.readJarConfigFile();
            // A missing key yields "Sorry no default" instead of the "UNDEF" set above.
            String defaultCatalogFile = myAccess.getContent("catalogDemoFile", "Sorry no default");
            String defaultPastDataCatalogFile = myAccess.getContent("pastDataCatalogDemoFile", "Sorry no default");
            setValueRaw(EnumPreferences.CATALOGDEMO_STR, defaultCatalogFile);
            setValueRaw(EnumPreferences.PASTDATACATALOGDEMO_STR, defaultPastDataCatalogFile);
        } catch (IOException e) {
            System.out.println("*--ERREUR--Preferences--*:" + e);
        }
        String cwd = System.getProperty("user.dir");
        System.out.println("CWD  = " + cwd);
        String home = System.getProperty("user.home");
        System.out.println("HOME = " + home);
    }

    private static ModelPreferences instance;

    /**
     * Created lazily on the first call, with no synchronization.
     */
    public static ModelPreferences getInstance() {
        if (null == instance) {
            instance = new ModelPreferences();
        }
        return instance;
    }

    /**
     * This updates the model and persists the value, but does not flush.
     */
    public void setBaseLine(String baseLineInterferometryShort) {
        setValueRaw(EnumPreferences.PREFBASELINE_STR, baseLineInterferometryShort);
        //-- set it in the persistent preferences 
        preferences.put(EnumPreferences.PREFBASELINE_STR.toString(), baseLineInterferometryShort);
    }

    public void setPrefStrValue(EnumPreferences id, String value) {
        System.out.println("store " + value + " in key=" + id.toString() + "  file=" + preferences.absolutePath());
        preferences.put(id.toString(), value);
        try {
            // Forces the write to the backing store; a failure is only printed.
            preferences.sync();
            preferences.flush();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }

    public void setPrefDblValue(EnumPreferences id, double value) {
        // Stored as text, which getDouble parses back.
        preferences.put(id.toString(), "" + value);
    }

    public void setPrefBoolValue(EnumPreferences id, boolean value) {
        // Stored as "true" or "false", the form getBoolean reads.
        preferences.put(id.toString(), "" + value);
    }

    public String getPrefStrValue(EnumPreferences id) {
        // The persisted value wins; the model value is used only when the key is absent.
        return preferences.get(id.toString(), getStringValue(id));
    }

    public double getPrefDblValue(EnumPreferences id) {
        return preferences.getDouble(id.toString(), getDoubleValue(id));
    }

    public boolean getPrefBoolValue(EnumPreferences id) {
        return preferences.getBoolean(id.toString(), getBooleanValue(id));
    }

    /**
     * This method will allow child classes to change the way the user preferences are handled.
     * 
     * @return the preferences node used to persist the user preferences
     */
    protected Preferences getPreferences() {
        
        // One node per package, shared by every class in this package.
        return Preferences.userNodeForPackage(ModelPreferences.class);
    }

}
