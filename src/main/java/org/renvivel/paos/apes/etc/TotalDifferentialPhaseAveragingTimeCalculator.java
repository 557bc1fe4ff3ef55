/*
 * Declares an empty class with no fields or methods.
 */
package org.renvivel.paos.apes.etc;

public class TotalDifferentialPhaseAveragingTimeCalculator {

}
