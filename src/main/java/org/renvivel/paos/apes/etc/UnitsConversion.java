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
		double resu;
		resu = angleInRad / Math.PI * 180;
		return resu;
	}

	public static double Degree2Radian(double angleInDeg){
		double resu;
		resu = angleInDeg / 180 * Math.PI;
		return resu;
	}
	
	public static double Degree2Arcsec(double angleInDeg){
		double resu;
		resu = angleInDeg * 3600;
		return resu;
	}

	public static double Arcsec2Degree(double angleInArcsec){
		double resu;
		resu = angleInArcsec / 3600;
		return resu;
	}

	public static double Degree2mas(double angleInDeg){
		double resu;
		resu = angleInDeg * 3600 * 1000;
		return resu;
	}

	public static double mas2Degree(double angleInMAS){
		double resu;
		// 3.6E6 is the number of milliarcseconds in one degree (3600 * 1000).
		resu = angleInMAS / 3.6E6;
		return resu;
	}

	public static double Degree2muarcsec(double angleInDeg){
		double resu;
		resu = angleInDeg * 3600 * 1E6;
		return resu;
	}

	/**
	 * Divides by 3.6E9, the micro-arcseconds in a degree.
	 */
	public static double muarcsec2Degree(double angleInMuArcSec){
		double resu;
		resu = angleInMuArcSec / 3.6E9;
		return resu;
	}

	
	//Radian unit
	public static double Arcsec2Radian(double angleInArcSec){
		double resu;
		// 648000 is the number of arcseconds in 180 degrees (180 * 3600), which equals pi radians.
		// Example: 1 arcsec is about 4.848e-6 rad.
		resu = angleInArcSec / 648000d * Math.PI;
		return resu;
	}

	public static double Radian2Arcsec(double angleInRad){
		double resu;
		resu = angleInRad * 648000d / Math.PI;
		return resu;
	}

	public static double mas2Radian(double angleInMAS){
		double resu;
		// 6.48E8 is the number of milliarcseconds in pi radians (648000 * 1000).
		resu = angleInMAS / 6.48E8 * Math.PI;
		return resu;
	}

	public static double Radian2mas(double angleInRad){
		double resu;
		resu = angleInRad * 6.48E8 / Math.PI;
		return resu;
	}

	public static double muarcsec2Radian(double angleInMuArcSec){
		double resu;
		// 6.48E11 is the number of micro-arcseconds in pi radians (648000 * 1E6).
		resu = angleInMuArcSec / 6.48E11 * Math.PI;
		return resu;
	}

	public static double Radian2muarcsec(double angleInRad){
		double resu;
		resu = angleInRad * 6.48E11 / Math.PI;
		return resu;
	}
	
	
	
	public static double Microns2Meter(double Microns){
		double valeurMeter;
		valeurMeter = Microns * 1E-6d;
		return valeurMeter;
	}

	public static double Meter2Microns(double Meter){
		double valeurMicrons;
		valeurMicrons = Meter * 1E6;
		return valeurMicrons;
	}

	public static double AstronomicalUnit2meter(double AstronomicalUnit){
		double valeurMeter;
		// Metres per astronomical unit. The inverse below uses the same constant, so a round trip
		// returns the input up to rounding.
		valeurMeter = AstronomicalUnit * 1.49597870660E11;
		return valeurMeter;
	}

	public static double meter2AstroAnomicalUnit(double Meter){
		double valeurAstroAnomiUnit;
		valeurAstroAnomiUnit = Meter / 1.49597870660E11;
		return valeurAstroAnomiUnit;
	}

	// R(sun) = 6.96E8 m
	public static double SolarRadius2meter(double SolarRadius){
		return SolarRadius * 6.96E8;
	}

	public static double meter2SolarRadius(double Meter){
		return Meter / 6.96E8;
	}
	
	public static double SolarRadius2AstroAnomicalUnit(double SolarRadius){
		// Example: one solar radius is 6.96E8 / 1.49597870660E11, about 4.65e-3 AU.
		return SolarRadius * 6.96E8 / 1.49597870660E11 ;
	}

	public static double AstroAnomicalUnit2SolarRadius(double AU){
		return AU * 1.49597870660E11 / 6.96E8;
	}

}
