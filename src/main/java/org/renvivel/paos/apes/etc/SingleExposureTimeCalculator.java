package org.renvivel.paos.apes.etc;

/**
%  Single_ExpTime = ComputeSingleExposureTime_sec(MagStar);
% 
%  MagStar  in magnitude (mag)
%  
%  Single_ExpTime  in seconde (s)
% 
%  The Single Exposure time depends on Star Magnitude
**/

public class SingleExposureTimeCalculator {

	/**
	 * Step rule on magnitude: up to 5 gives 1 ms, up to 7 gives 2 ms, up to 9 gives 4 ms, up to 25
	 * gives 10 ms. Above 25, or NaN, keeps the 1 ms default.
	 */
	public static double computeSingleExposureTime_sec(double magStar){

		// Using Rule of Thumb...
		double single_ExpTime_sec = 0.001;

		if (magStar<=5) {
			single_ExpTime_sec = 0.001;			
		}

		if (magStar>5 && magStar<=7){
			single_ExpTime_sec = 0.002;      
		}

		if (magStar>7 && magStar<=9){
			single_ExpTime_sec = 0.004;      
		}
		
		if (magStar>9 && magStar<=25){
			single_ExpTime_sec = 0.010;      
		}		

		return single_ExpTime_sec;
		
	}
}
