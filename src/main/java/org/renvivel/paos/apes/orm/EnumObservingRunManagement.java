package org.renvivel.paos.apes.orm;

// This enum contains the names of the values managed through the enum based model
public enum EnumObservingRunManagement {
    // The enum used here has a part of the intrinsic type integrated in the name of the enum.
    ALLOWSBASESELECTION_BOOL, // whether other ORM baseline selections are allowed
    /**
     * The model allocates one slot per constant, so a new constant stays null unless the model's
     * constructor sets it.
     */
    ORMBASELINE_STR, // ORM stands for Observing Run Management
    RUNNAME_STR // the ORM run name
}
