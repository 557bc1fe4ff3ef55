package org.renvivel.paos.apes.etc;

/**
 * Atmospheric contribution to the differential phase error.
 */
public class DifferentialPhaseAtmosphericalError {
    /**
     * Compute the differential phase averaging time from 1451**2*1/D0**(4/3)*(lambda/B)**2
     * @param d0_micron D0 in um
     * @param lam_micron lambda, in the same units as baseline_micron
     * @param baseline_micron B, in the same units as lam_micron
     * @return return time in second
     */
    public static double computeDifferentialPhaseAtmosphericTime_sec(double d0_micron, double lam_micron, double baseline_micron) {
        // The exponent must stay a double division: -4/3 in integer arithmetic is -1. Only the
        // ratio lambda/B enters, so its units cancel. A baseline of zero gives infinity. Example:
        // 1451**2 = 2105401.
        return Math.pow(1451, 2)*Math.pow(d0_micron, -4/3.)*Math.pow(lam_micron/baseline_micron, 2);
    }

    /**
     * Compute the error on the differential phase due to atmospheric noise from 1451*lambda*d0**-(2/3)*(Dit)**-1/2
     * @param d0_micron D0 in um
     * @param lam_micron lambda in um
     * @param dit_sec dit in s
     * @return error in microarcsec
     */
    public static double computeErrorOnDifferentialPhaseAtmosphericalNoise_microarcsec(double d0_micron, double lam_micron, double dit_sec) {
        // The result scales with lam_micron, so it takes lambda's units. A dit_sec of zero divides
        // by zero and gives infinity.
        return 1451.*lam_micron*Math.pow(d0_micron, -2/3.)/Math.sqrt(dit_sec) ;
    }
}
