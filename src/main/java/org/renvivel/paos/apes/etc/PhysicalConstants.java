package org.renvivel.paos.apes.etc;

//--------------------------------------------------------------------------
/**
 * The physical constant for the computation of the exposure time and the Atmospheric model.
 */
public class PhysicalConstants {

    /** planck constant*/
    static double hpla=6.6262e-34;
    /** speed of light in vacuum */
    static double cvel=2.99792458e8;	
    /** Boltzmann's constant*/
    static double kbol= 1.38062e-23;
    /**  Atmospheric noise amplitude parameter for 0 water vapor*/
    static double bandlf0=-9.4;
   
	/**
	 * Holds no instance state. The values are static SI numbers (J·s, m/s, J/K) and not final, so
	 * any class in this package can change them for all callers.
	 */
	public PhysicalConstants() {
	
	}



	/**
	 * @return the hpla
	 */
	public static double getHpla() {
		return hpla;
	}



	/**
	 * @return the cvel
	 */
	public static double getCvel() {
		return cvel;
	}



	/**
	 * @return the kbol
	 */
	public static double getKbol() {
		return kbol;
	}



	/**
	 * @return the bandlf0
	 */
	public static double getBandlf0() {
		return bandlf0;
	}
    
    

}
