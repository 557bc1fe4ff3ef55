package org.renvivel.paos.apes.etc;

/**
% 
%  NThermalPerPix = ComputeNThermalPerSecPerPix(wavelenghtcentrale, bandpassum, temperature, emissivity, A, DIT, tf, Npix);
% 
%  wavelenghtcentrale  in microns
%  bandpassum          in microns
%  temperature         in Kelvin
%  emissivity          number between 0 to 1
%  A                   in m^2
%  DIT                 detect integration time (in sec)
%  tf                  Quantum efficiency
%  Npix                number of pixel for the interferograme
%  
%  NThermalPerPix                 number of thermal event per pixel during whole The DIT
% 
**/

public class ThermalPhotoEventsCalculator {

	
	/**
	 * Integrates the Planck curve over the band on 99 channels between 100 wavelength limits. The
	 * result is multiplied by DIT and divided by tf and Npix, so it is a count per pixel over the
	 * whole DIT.
	 */
	public static double computeNThermalPerSecPerPix(double wavelenghtcentrale, double bandpassum, double temperature, double emissivity, double A,double DIT, double tf,double Npix){

		// Local Variables
		int Nchannels = 100;  // number of channle across the filter
		double[] FilterWaveLenghtLimite= new double[Nchannels];
		double[] FilterWaveLenghtCentre= new double[Nchannels-1];
		double[] DFilterWaveLenght= new double[Nchannels-1];

		
		// Calculation
		double NThermal_SecPerPix;
		double accumulator;
		// Constantes Physiques
		double hpla;
		double cvel;
		
		// TAKE CARE: in the Blachbody Function : to avoid over flow in FA=FA.*DFilterWaveLenght; DFilterWaveLenght must be small
		// Computing the matrix of Nfilter+1 limites wawelenght of filter channel ("matrice des Chanels");
		double stepFilterWaveLenght=UnitsConversion.Microns2Meter(wavelenghtcentrale+bandpassum/2d-(wavelenghtcentrale-bandpassum/2d))/(Nchannels-1) ;
		FilterWaveLenghtLimite[0]   = UnitsConversion.Microns2Meter(wavelenghtcentrale-bandpassum/2d);
		for (int i=1; i<Nchannels;i++){
			FilterWaveLenghtLimite[i] = FilterWaveLenghtLimite[0]+i*stepFilterWaveLenght;
			FilterWaveLenghtCentre[i-1] = (FilterWaveLenghtLimite[i]+FilterWaveLenghtLimite[i-1])/2;			// On a un veritable echantillonage (Fe/2)
			DFilterWaveLenght[i-1]  = FilterWaveLenghtLimite[i]-FilterWaveLenghtLimite[i-1];
		}

		double [] NThermalPht;
		// Compute NThermal in (number of photon in filter channel per m2)
		NThermalPht = Blackbody(FilterWaveLenghtCentre,temperature);
		for (int i=0; i<(Nchannels-1);i++){
			NThermalPht[i]  = NThermalPht[i]*DFilterWaveLenght[i];
		}
		
		accumulator=0;
		for (int i=0; i<(Nchannels-1);i++){
			accumulator += NThermalPht[i];
		}
		// The band total overwrites element 0. Only element 0 is read after this point.
		NThermalPht[0]=accumulator;

		// Constantes Physiques
		hpla = PhysicalConstants.getHpla();
		cvel = PhysicalConstants.getCvel();
		// Thermal Calculation
		NThermal_SecPerPix = DIT *(NThermalPht[0]*Math.pow(UnitsConversion.Microns2Meter(wavelenghtcentrale),2)*emissivity* A / (hpla*cvel/UnitsConversion.Microns2Meter(wavelenghtcentrale)) ) / tf / Npix;

		return NThermal_SecPerPix;
	}
	

	/**
	 * Planck radiance 2*h*c^2*lambda^-5 / (exp(h*c/(lambda*k*T)) - 1), wavelengths in metres. The
	 * input array is only read.
	 */
	private static double[] Blackbody(double[] wavelenght, double temperature){
    
		// This program will compute the black body emissibity curve at a set  
		// temperature for the given wavelengths.  
        double hpla,kbol,cvel; 
        double[] bb1;
        double[] bb;
        int i;

        // We use S.I. units (wavelengths in meters)
        double[] lambdas=wavelenght;
        
        // Variable Initialisation
        hpla=PhysicalConstants.getHpla();
        kbol=PhysicalConstants.getKbol();
        cvel=PhysicalConstants.getCvel();

        //     Calculate the unitless array hpla*cvel/kbol/t/lambdas
        bb1=new double[lambdas.length];
        for(i=0;i<lambdas.length;i++) {
        	// Example: h*c/k is about 0.014388 m*K, so T = 290 K and lambda = 2.2 um give about
        	// 22.6.
        	bb1[i]  = hpla * cvel / kbol / temperature / (lambdas[i]);
        }

        //     ***
        //     Heavyside Step Function (caps the exponent at 500)
        
        double[] fa1 = new double[lambdas.length];
        double[] fa2 = new double[lambdas.length];
        for(i=0;i<lambdas.length;i++) {	
        	// Caps the exponent at 500. exp(500), about 1.4e217, stays finite, while exp above
        	// about 709.8 overflows a double. At temperature 0, bb1 is infinite and Infinity*0
        	// gives NaN.
        	if (bb1[i]<=500){
        		fa1[i] = 1d;
        		fa2[i] = 0d;
        	}
        	else{
        		fa1[i]=0d;
        		fa2[i]=1d;
        	}
        }
    
        //     ***
        //     Calculate the black body curve
        bb=new double[lambdas.length];
        for(i=0;i<lambdas.length;i++) { 
        	bb[i]   = 2 * hpla * (Math.pow(cvel,2)) *  ( Math.pow(lambdas[i],(-5) ) ) / (Math.exp(bb1[i] * fa1[i] + 500 * fa2[i]) - 1);
        }

        
        return bb;	
	}
	
	
}
