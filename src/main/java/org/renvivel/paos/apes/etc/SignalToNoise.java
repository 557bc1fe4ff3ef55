package org.renvivel.paos.apes.etc;

/**
% SNR = SignalToNoise(NStellarPerPix, NThermalPerPix, NReadout, eta, Ndit)
% 
% NStellarPerPix    Number of photo-events from the star (per beam) per pixel during one DIT
% NThermalPerPix    Number of thermal events per pixel during one DIT
% NReadout          Number of detector readout electons per pixel during one Read OUT
% eta               Fraction of the flux that is in the coherent part
% Ndit              Number of DIT (sample point on the interferogram)
% 
**/

public class SignalToNoise {
	
	// We use global Variables for the Deeper ETC
	// TODO More Elegant Way : Hashtable ?
	
	private static double sigma_NStellarPerPix;
	private static double sigma_NThermalPerPix;

	private static double SNRPerPixPerFrame;

	// For Warning  
	private	static	String ETCWarningMessage="";
	
	// Secondary ETC 
	private	static	boolean SNRPerPixPerFrameMin2FindFringesWarning;	 // SNR per pixel per frame to find the fringes

	
	/**
	 * SNR = N / sqrt(N + Nth + R^2) * sqrt(eta*Ndit). Example: N=100, Nth=0, R=0 gives noise 10
	 * and 10 per frame; eta=0.5 and Ndit=8 then give 20. Each call overwrites the static sigmas,
	 * the per-frame SNR and the warning state. All-zero inputs give 0/0, which is NaN.
	 */
	public static double computeSignalToNoise(double NStellarPerPix, double NThermalPerPix, double NReadout, double eta, double Ndit){
			
		// Local Variables
		double sigma_NReadout;
		double SNR;

		// Calculation
		sigma_NStellarPerPix 	= Math.sqrt(NStellarPerPix);
		sigma_NThermalPerPix	= Math.sqrt(NThermalPerPix);
		// Squaring the square roots gives back N and Nth, so this is sqrt(N + Nth + R^2). Negative
		// counts give NaN.
		sigma_NReadout 		= Math.sqrt(Math.pow(sigma_NStellarPerPix,2) + Math.pow(sigma_NThermalPerPix,2) + Math.pow(NReadout,2));
		SNRPerPixPerFrame 	= NStellarPerPix / sigma_NReadout;		// SNR per pixel per frame to find the fringes, TODO for built-in ETC
		SNR 				= NStellarPerPix / sigma_NReadout * Math.sqrt(eta*Ndit);
	
		// ------ ETC Warning or notice
	
		// For ETC Warning TODO ??!!
		double SNRPerPerPixPerDitMin_4_ETC_Tested = 3d;
		// Reset on every call so the warning reflects only the latest computation.
		ETCWarningMessage = "";
		setSNRPerPixPerFrameMin2FindFringesWarning(false);
		// check signal to noise ratio per pixel per frame
		if (SNRPerPixPerFrame < SNRPerPerPixPerDitMin_4_ETC_Tested ){
			ETCWarningMessage = ETCWarningMessage + "-: SNR/pixel too low to detect fringes ";
			setSNRPerPixPerFrameMin2FindFringesWarning(true);
		}

		// -- RETURN
		return SNR;
		
	}

	
	
	// getters

	public static double getSNRPerPixPerFrame(){
		return SNRPerPixPerFrame;
	}

	public static double getSigma_NStellarPerPix(){
		return sigma_NStellarPerPix;
	}
	public static double getSigma_NThermalPerPix(){
		return sigma_NThermalPerPix;
	}
	
	public static void setSNRPerPixPerFrameMin2FindFringesWarning(boolean newSNRPerPixPerFrameMin2FindFringesWarning){
		SNRPerPixPerFrameMin2FindFringesWarning = newSNRPerPixPerFrameMin2FindFringesWarning;
	}
	public static boolean isSNRPerPixPerFrameMin2FindFringesWarning(){
		return SNRPerPixPerFrameMin2FindFringesWarning;
	}

	
}
