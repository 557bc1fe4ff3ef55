package org.renvivel.paos.apes.etc;

/*
 * Placeholder for the overhead algorithm; nothing is implemented yet.
 */

public class OverheadEstimator{
}
