package org.renvivel.paos.apes.models;

/**
 * This class contains the global limits used in the whole interface
 * 
 */

public class ModelGlobals {
    /**
     * The group models read these when they are constructed, to size their fixed arrays.
     */
    private final int maxNumberOfReferenceStars = 5;
    private final int maxNumberOfPlanets = 5;
    /**
     * This is the only adjustable limit, in seconds. For example, 7200 s = 2 h.
     */
    private int maxIntegrationTimeSec = 7200;

    private static ModelGlobals instance = null;

    /**
     * Get the only instance of this class
     */
    public static ModelGlobals getInstance() {
        if (null == instance) {
            instance = new ModelGlobals();
        }
        return instance;
    }

    public int getMaxNumberOfReferencesStars() {
        return maxNumberOfReferenceStars;
    }

    public int getMaxNumberOfPlanets() {
        return maxNumberOfPlanets;
    }

    public int getMaxIntegrationTime_sec() {
        return maxIntegrationTimeSec;
    }

    /**
     * @param maxIntegrationTimeSec
     *            the maxIntegrationTimeSec to set
     */
    public void setMaxIntegrationTimeSec(int maxIntegrationTimeSec) {
        this.maxIntegrationTimeSec = maxIntegrationTimeSec;
    }
}
