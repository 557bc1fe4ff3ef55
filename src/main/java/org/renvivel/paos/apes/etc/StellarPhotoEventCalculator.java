package org.renvivel.paos.apes.etc;

import cern.jet.math.Arithmetic;

/**
% 
% Compute the number of photo events from the star (per beam) per second and per pixel
%
%   INPUTS :
%   BandLambda         not used
%   seeing             Local value of the seeing in arcseconds
%   airmass            not used
%   zenithAngle        not used
%   telescopeType      Unit Telescope ("UT") or Auxiliary Telescope ("AT")
%   transfiltre        not used
%   mag_star           target star magnitude
%   ATelQt             telescope throughput
%   nbsubap            number of pixels
%   tqs                global throuput (QE)
%   refinst            instrument throughput
%   BandWidth          number of spectral bands
%   earthFlux          flux factor of the band
%   Pourcent           Percentage of light included in a single pixel
%   tdet               detector overall transmission
%   lambdainum         wavelength in microns
%   DIT                detector integration time
%
%   OUTPUT :
%   NStellarPerSecPerPix
**/

public class StellarPhotoEventCalculator {


	// Physical Constants and Value
	private static double hpla;		// Constante de Planck			(m2kg/s)
	private static double cvel;		// Celerite de la lumiere		(m/s)
	private static double bandlf0;	// Frequence du Filtre V		(USI)

	private static double diam[];	// telescope diameters (m) : UT, AT

	private static int jtel;		// 0 : UT : 1 : AT

	// For Strehl Correction
	private static double nbact;    	// number of actuators along the diameter of the pupil for ground based adaptive optics
	private static double strehlRatio;     

	// Ouput
	private static double NStellarPerSec;
	private static double NStellarPerSecPerPix;

	
	
	/**
	 * BandLambda, airmass, zenithAngle and transfiltre are not read. The result is multiplied by
	 * DIT, so it is per second only when DIT is 1.
	 */
	public static double computeNStellarPerSecPerPix(double BandLambda,double seeing,double airmass,double zenithAngle,String telescopeType,double transfiltre,
														double mag_star,double ATelQt,double nbsubap,double tqs,double refinst,double BandWidth,
														double earthFlux,double Pourcent,double tdet, double lambdainum, double DIT){

		// ----------------- Constant	
		hpla = PhysicalConstants.getHpla();				// (m2kg/s)
		cvel = PhysicalConstants.getCvel();				// (m/s)
		bandlf0	= PhysicalConstants.getBandlf0();	

		// Any other telescopeType leaves jtel at its value from the previous call. That is 0 (UT)
		// if it was never set.
		if (telescopeType.compareTo("UT")==0){
			jtel=0;
		}
		if (telescopeType.compareTo("AT")==0){
			jtel=1;
		}
		
		// Diameters in metres, indexed by jtel: 0 is UT (8.2), 1 is AT (1.8).
		diam = new double[2];
		diam[0] = 8.2;
		diam[1] = 1.8;
		String filitel="AT";

		// ----------------- Calcul

		// Calcul the Strehl Ratio
		nbact = 2;
		// The Strehl correction assumes 2 actuators across the pupil.
		strehlRatio =  StrehlRatio(lambdainum, mag_star, seeing, diam[jtel], nbact );
	
		// Calculate the Flux from the Star
		// TODO QUANTUM EFFICIENCY NEED TO BE CHECKED AND UPDATED ???	
		NStellarPerSec = Math.pow(10,bandlf0)* Math.pow(10,-0.4*mag_star) * earthFlux * Math.PI* Math.pow((diam[jtel]/2),2) * ATelQt * strehlRatio * tqs * tdet * DIT * refinst /(hpla * cvel / UnitsConversion.Microns2Meter(lambdainum)); 

		// The energy above was divided by h*c/lambda (lambda in metres), giving photon counts.
		// Here it is shared out per pixel. Example: Pourcent 0.5, BandWidth 1, nbsubap 4 keep 1/8
		// of NStellarPerSec.
		return NStellarPerSecPerPix = Pourcent * NStellarPerSec / BandWidth / nbsubap;
		
	}
	
	
	
	/**
	 * SR = e^-a + (1 - e^-a)/(1 + (d/r0)^2). For a >= 0 it lies between 1/(1 + (d/r0)^2) and 1. A
	 * fainter star (larger magnitude) raises a and lowers SR.
	 */
	private static double StrehlRatio(double lambdainum, double mag_star,double seeing, double diam, double nbact){
		double aalpha; 
		double d_r0; // d/r0
		double SR;
		// Example: 8.2 m, seeing 1 arcsec (4.848e-6 rad), lambda 0.5 um gives d/r0 = 8.2 *
		// 4.848e-6 / 0.5e-6, about 79.5. Longer wavelengths shrink it by (lambda/0.5)^-1.2.
		d_r0 = diam / 0.5E-6 * UnitsConversion.Arcsec2Radian(seeing) * Math.pow((lambdainum/0.5),-1.2) ;		
		aalpha =0.8700 * Math.pow(nbact,-5.0/6.0) * Math.pow(d_r0,5.0/3.0) + 1.59E-8 * Math.pow(d_r0,2) * Math.pow((lambdainum/0.5),-2) * Math.pow(10,(0.4*mag_star)) * nbact -Arithmetic.log10(0.93);
		SR = Math.exp(-aalpha) + (1-Math.exp(-aalpha)) /(1+Math.pow(d_r0,2));
		return SR;
	}

	
	// Output to Public Global Variables

	public static double getStrehlRatio(){
		return strehlRatio;
	}



}
