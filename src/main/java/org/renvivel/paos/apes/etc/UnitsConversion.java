/*
 * Stateless static conversions between angle units (radians, degrees, arcseconds, milliarcseconds,
 * microarcseconds) and between lengths (microns, meters, astronomical units, solar radii). Each
 * method multiplies or divides by one fixed factor.
 */
package org.renvivel.paos.apes.etc;

/**
 *
 * This class contains a set of static methods for units conversion.
 *
 */

public class UnitsConversion {

	// Angle Translation
	// Sexagesimal unit (°'')
	public static double Radian2Degree(double angleInRad){
		return angleInRad / Math.PI * 180;
	}

	public static double Degree2Radian(double angleInDeg){
		return angleInDeg / 180 * Math.PI;
	}
	
	public static double Degree2Arcsec(double angleInDeg){
		return angleInDeg * 3600;
	}

	public static double Arcsec2Degree(double angleInArcsec){
		return angleInArcsec / 3600;
	}

	public static double Degree2mas(double angleInDeg){
		return angleInDeg * 3600 * 1000;
	}

	public static double mas2Degree(double angleInMAS){
		// 3.6E6 is 3600 times 1000, the milliarcseconds in a degree.
		return angleInMAS / 3.6E6;
	}

	public static double Degree2muarcsec(double angleInDeg){
		return angleInDeg * 3600 * 1E6;
	}

	/**
	 * Divides by 3.6E9, the micro-arcseconds in a degree.
	 */
	public static double muarcsec2Degree(double angleInMuArcSec){
		return angleInMuArcSec / 3.6E9;
	}

	
	//Radian unit
	public static double Arcsec2Radian(double angleInArcSec){
		// 648000 is 180 times 3600, the arcseconds in pi radians; for example, 3600 arcsec gives
		// 3600/648000*pi = pi/180 rad.
		return angleInArcSec / 648000d * Math.PI;
	}

	public static double Radian2Arcsec(double angleInRad){
		return angleInRad * 648000d / Math.PI;
	}

	public static double mas2Radian(double angleInMAS){
		// 6.48E8 is 648000 times 1000, the milliarcseconds in pi radians.
		return angleInMAS / 6.48E8 * Math.PI;
	}

	public static double Radian2mas(double angleInRad){
		return angleInRad * 6.48E8 / Math.PI;
	}

	public static double muarcsec2Radian(double angleInMuArcSec){
		// 6.48E11 is 648000 times 1E6, the microarcseconds in pi radians.
		return angleInMuArcSec / 6.48E11 * Math.PI;
	}

	public static double Radian2muarcsec(double angleInRad){
		return angleInRad * 6.48E11 / Math.PI;
	}
	
	
	
	public static double Microns2Meter(double Microns){
		return Microns * 1E-6d;
	}

	public static double Meter2Microns(double Meter){
		return Meter * 1E6;
	}

	public static double AstronomicalUnit2meter(double AstronomicalUnit){
		return AstronomicalUnit * 1.49597870660E11;
	}

	public static double meter2AstroAnomicalUnit(double Meter){
		return Meter / 1.49597870660E11;
	}

	// R(sun) = 6.96E8 m
	public static double SolarRadius2meter(double SolarRadius){
		return SolarRadius * 6.96E8;
	}

	public static double meter2SolarRadius(double Meter){
		return Meter / 6.96E8;
	}
	
	public static double SolarRadius2AstroAnomicalUnit(double SolarRadius){
		// Chains the solar radius and AU factors, so 1 solar radius gives about 6.96E8/1.496E11 =
		// 0.00465 AU.
		return SolarRadius * 6.96E8 / 1.49597870660E11 ;
	}

	public static double AstroAnomicalUnit2SolarRadius(double AU){
		return AU * 1.49597870660E11 / 6.96E8;
	}

}
