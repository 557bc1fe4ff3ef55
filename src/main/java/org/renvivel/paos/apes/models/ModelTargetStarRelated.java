/*
 * Singleton model for values derived from the target star. A change of distance also updates the
 * parallax in ModelTargetStar, so the two models stay consistent.
 */
package org.renvivel.paos.apes.models;

import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;

import org.renvivel.paos.apes.modelEnums.EnumTargetStar;
import org.renvivel.paos.apes.modelEnums.EnumTargetStarRelated;

public class ModelTargetStarRelated extends MvcModelWithEnumAbstract<EnumTargetStarRelated> {

    /** The only instance of this singleton. */
    private static ModelTargetStarRelated instance;

    public static ModelTargetStarRelated getInstance() {
        if (null == instance)
            instance = new ModelTargetStarRelated();
        return (instance);
    }

    private ModelTargetStarRelated() {
        values = new Object[EnumTargetStarRelated.values().length];
        // Only the distance gets a starting value: 100 parsecs.
        values[EnumTargetStarRelated.DISTANCEPARSEC_DBL.ordinal()]=100.;
    }

    @Override
    public void setValue(EnumTargetStarRelated key, Object newValue) {
        System.out.println("ModelTargetStarRelated: setValue of:"+key+" = "+newValue+"  orginal value = "+getValue(key));
        // An equal value is ignored, so nothing is stored or synced. For example, setting 100.0 on
        // a fresh model does nothing.
        if (!values[key.ordinal()].equals(newValue)) {
            super.setValue(key, newValue);

            // Keep the parallax in sync with the distance
            if (key==EnumTargetStarRelated.DISTANCEPARSEC_DBL) {
                // Parallax in mas is 1000 divided by the distance in parsecs, so 50 pc gives 20
                // mas. This uses setValue rather than setParallax_Mas, so the distance is not
                // written back here.
                double parallaxMas=1000d/((Double)newValue).doubleValue();
                ModelTargetStar.getInstance().setValue(EnumTargetStar.PARALLAX_MAS_DBL, parallaxMas);
            }
        }
    }
}
