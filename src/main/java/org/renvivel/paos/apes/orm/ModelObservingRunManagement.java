/*
 * Holds the shared observing-run state (baseline permission, baseline and run name) in one lazily
 * created instance on top of the enum-keyed model base class. Its constructor seeds the defaults:
 * selection allowed, baseline "UNDEF" and the same undefined run name that closing a run restores.
 */
package org.renvivel.paos.apes.orm;

import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;

// Observing Run Management
public class ModelObservingRunManagement extends MvcModelWithEnumAbstract<EnumObservingRunManagement> {


    private static ModelObservingRunManagement instance;

    public static ModelObservingRunManagement getInstance() {
        if(null==instance) {
            instance = new ModelObservingRunManagement();
        }
        return instance;
    }

    /**
     * private constructor
     */
    private ModelObservingRunManagement() {
        String runName = "Undef (see Run-Wizard menu)";
        values = new Object[EnumObservingRunManagement.values().length]; // one slot per enum value

        // Defaults are written with setValueRaw, while later changes go through setValue with
        // firing control.
        setValueRaw(EnumObservingRunManagement.ALLOWSBASESELECTION_BOOL, true);
        setValueRaw(EnumObservingRunManagement.ORMBASELINE_STR, "UNDEF");
        setValueRaw(EnumObservingRunManagement.RUNNAME_STR, runName);
    }
}
