/*
 * Keys for a planet's four computed Thiele-Innes constants, in milliarcseconds.
 */
package org.renvivel.paos.apes.astrometry;

public enum EnumResultsOrbitalsParams {

  A_MAS_DBL,
  B_MAS_DBL,
  F_MAS_DBL,
  G_MAS_DBL,
  
}
