package org.renvivel.paos.apes.etc;

//--------------------------------------------------------------------------
/**
 * The class that computes the photon noise phase error
 * 
 */
public class PhotonNoisePhaseError {

    /* (rad/)Frame Statistical photon noise error */
    private static double sigmaPhi_radPerFramePN = 0.;
    /* (microarcsec/frame) */
    private static double sigmaPhi_microarcsecPerFramePN = 0.;

    /**
     * Solve for the photon noise phase error.
     * 
     * @param targetAndSkyPhotonCount
     *            = target + sky photons/frames
     * 
     * @param quantumEfficiency
     *            the quantum efficiency
     * 
     * @param lam0
     *            [microns]
     * @param baselineBdpx
     *            the baseline length used to scale the phase error
     * 
     * @return the photon noise phase error [microarcsec/frame]
     * 
     * 
     */
    public static double computePhotonNoisePhaseError_microarcsecPerFramePN(
	    double targetAndSkyPhotonCount, double quantumEfficiency, double lam0,
	    double baselineBdpx) {
	// sigma = lam0 / (2π · QE · N · Bdpx) rad; lam0 and baselineBdpx need the same unit. With QE
	// 0.63, N 1000, lam0 2.19 and Bdpx 100 this gives about 5.53e-6 rad. A zero QE or count gives
	// Infinity.
	sigmaPhi_radPerFramePN = (1 / (2. * Math.PI))* (1./ (quantumEfficiency* targetAndSkyPhotonCount))  *
	// Beam size in diameter corresponds to Lambda/Bdpx
		(lam0 / baselineBdpx);
	// Both static fields are overwritten on every call and shared by all callers.
	sigmaPhi_microarcsecPerFramePN = UnitsConversion
		.Radian2muarcsec(sigmaPhi_radPerFramePN);

	return sigmaPhi_microarcsecPerFramePN;
    }

}
