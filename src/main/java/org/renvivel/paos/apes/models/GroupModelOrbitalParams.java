/*
 * Keeps, in one shared instance, an orbital-parameter model and an orbital-results model for each
 * planet slot, plus a count of planets in use. The constructor sizes both arrays from ModelGlobals
 * at five slots and fills every slot at once. The index getters therefore return live objects for
 * indices 0 to 4. The count is stored separately and never resizes the arrays.
 */
package org.renvivel.paos.apes.models;

import static org.renvivel.paos.apes.modelEnums.EnumOrbitalParamsGroup.*;

import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;

import org.renvivel.paos.apes.astrometry.ModelResultsOrbitalsParams;
import org.renvivel.paos.apes.modelEnums.EnumOrbitalParamsGroup;

/**
 * This class contains the models of all the possible planets orbital parameters
 * 
 */

public class GroupModelOrbitalParams extends
        MvcModelWithEnumAbstract<EnumOrbitalParamsGroup> {
    /**
     * Parallel arrays: index i in both refers to the same planet slot.
     */
    private ModelOrbitalParams[] modelOrbitalParams;
    private ModelResultsOrbitalsParams[] modelResultsOrbitalsParams;

    private static GroupModelOrbitalParams instance = null;

    /**
     * Get the only instance of this class
     */
    public static GroupModelOrbitalParams getInstance() {
        // The instance is created on the first call, and later calls return that same object.
        if (null == instance) {
            instance = new GroupModelOrbitalParams();
        }
        return instance;
    }

    /**
     * Constructor
     */
    private GroupModelOrbitalParams() {
        // Creates one storage cell per enum constant, which must exist before setValueRaw below
        // writes into it.
        values = new Object[EnumOrbitalParamsGroup.values().length];
        // init content
        setValueRaw(CURRENTNUMBEROFPLANETS_INT, 0);
        // init models
        int n = ModelGlobals.getInstance().getMaxNumberOfPlanets();
        modelOrbitalParams = new ModelOrbitalParams[n];
        modelResultsOrbitalsParams = new ModelResultsOrbitalsParams[n];
        for (int i = 0; i < n; i++) {
            modelOrbitalParams[i] = new ModelOrbitalParams();
            modelResultsOrbitalsParams[i] = new ModelResultsOrbitalsParams();
        }
    }

    ////////////////////////////////////////
    //  Models getter section
    ////////////////////////////////////////

    public ModelOrbitalParams getModelOrbitalParams(int planetIndex) {
        // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException, and it is not checked
        // against the current planet count.
        return modelOrbitalParams[planetIndex];
    }

    public ModelResultsOrbitalsParams getModelResultsOrbitalsParams(
            int planetIndex) {
        return modelResultsOrbitalsParams[planetIndex];
    }

    ////////////////////////////////////////
    //  Getter section
    ////////////////////////////////////////

    public int getCurrentNumberOfPlanets() {
        // Unboxes the stored Integer, which the constructor seeds with 0 and the setter only ever
        // fills from an int.
        return (Integer) getValue(CURRENTNUMBEROFPLANETS_INT);
    }

    ////////////////////////////////////////
    //  Setter section
    ////////////////////////////////////////

    public void setCurrentNumberOfPlanets(int currentNumberOfPlanets) {
        setValue(CURRENTNUMBEROFPLANETS_INT, currentNumberOfPlanets);
    }
}
