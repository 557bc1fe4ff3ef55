/*
 * Keeps, in one shared instance, a reference-star model and a related model for each of the five
 * slots fixed by ModelGlobals. It also records which slot is current and how many slots are in
 * use. Each slot's two models are built with their own slot index. The current-slot getters read
 * REFERENCESTARINDEX on every call, so after setReferenceStarIndex they return the other slot's
 * objects without copying anything. The index starts at 0 and is used unchecked, so it has to stay
 * within 0 to 4.
 */
package org.renvivel.paos.apes.models;

import static org.renvivel.paos.apes.modelEnums.EnumReferenceStarsGroup.*;

import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;

import org.renvivel.paos.apes.modelEnums.EnumReferenceStarsGroup;

/**
 * This class contains the models of all the possible reference stars
 * parameters
 * 
 */

public class GroupModelReferenceStar extends
        MvcModelWithEnumAbstract<EnumReferenceStarsGroup> {

    /**
     * Parallel arrays: position i in both belongs to the same reference star.
     */
    private ModelReferenceStar[] modelReferenceStar;
    private ModelReferenceStarRelated[] modelReferenceStarRelated;

    private static GroupModelReferenceStar instance = null;

    /**
     * Get the only instance of this class
     */
    public static GroupModelReferenceStar getInstance() {
        if (null == instance) {
            instance = new GroupModelReferenceStar();
        }
        return instance;
    }

    /**
     * Constructor
     */
    private GroupModelReferenceStar() {
        // Creates one storage cell per enum constant, which must be allocated before the two
        // setValueRaw calls that follow.
        values = new Object[EnumReferenceStarsGroup.values().length];
        // init content
        setValueRaw(REFERENCESTARINDEX, 0);
        setValueRaw(CURRENTNUMBEROFREFERENCESTARS_INT, 0);
        // init models
        int n = ModelGlobals.getInstance().getMaxNumberOfReferencesStars();
        modelReferenceStar = new ModelReferenceStar[n];
        modelReferenceStarRelated = new ModelReferenceStarRelated[n];
        for (int i = 0; i < n; i++) {
            // Each model receives its own slot number, so it matches its array position.
            modelReferenceStar[i] = new ModelReferenceStar(i);
            modelReferenceStarRelated[i] = new ModelReferenceStarRelated(i);
        }
    }

    ////////////////////////////////////////
    //  Models getter section
    ////////////////////////////////////////

    public ModelReferenceStar getModelReferenceStar(int referenceStarIndex) {
        return modelReferenceStar[referenceStarIndex];
    }

    public ModelReferenceStarRelated getModelReferenceStarRelated(
            int referenceStarIndex) {
        return modelReferenceStarRelated[referenceStarIndex];
    }

    public ModelReferenceStar getCurrentModelReferenceStar() {
        // Looks the index up at call time, so whichever index was last set picks the slot, for
        // example setting 2 makes this return modelReferenceStar[2].
        int index = (Integer) getValue(REFERENCESTARINDEX);
        return modelReferenceStar[index];
    }

    public ModelReferenceStarRelated getCurrentModelReferenceStarRelated() {
        int index = (Integer) getValue(REFERENCESTARINDEX);
        return modelReferenceStarRelated[index];
    }

    ////////////////////////////////////////
    //  Getter section
    ////////////////////////////////////////

    public int getReferenceStarIndex() {
        // Unboxes the stored Integer, which starts at 0 from the constructor.
        return (Integer) getValue(REFERENCESTARINDEX);
    }

    public int getCurrentNumberOfReferenceStars() {
        return (Integer) getValue(CURRENTNUMBEROFREFERENCESTARS_INT);
    }

    ////////////////////////////////////////
    //  Setter section
    ////////////////////////////////////////

    public void setReferenceStarIndex(int referenceStarIndex) {
        // There is no range check here. A value such as 7 is stored as given and only fails later,
        // with ArrayIndexOutOfBoundsException, in the current-slot getters.
        setValue(REFERENCESTARINDEX, referenceStarIndex);
    }

    public void setCurrentNumberOfReferenceStars(
            int currentNumberOfReferenceStars) {
        // Only records the count. It does not touch, create or clear any slot models.
        setValue(CURRENTNUMBEROFREFERENCESTARS_INT,
                currentNumberOfReferenceStars);
    }

}
