package org.renvivel.paos.apes.baseline;

import org.renvivel.paos.apes.etc.UnitsConversion;
import org.renvivel.paos.apes.models.ModelReferenceStar;

/**
 * Class to deal with computation of the baseline position angle projected 
 * on the sky delta_phi=Reta*cos(theta_rad)+Rxi*sin(theta_rad)
 */
public class ProjectedAngle 
{
    /**
     * Static results of the last call, shared by all callers.
     */
    private static double dphi_arcsec;
    private static double dopd_m;

    /**
     * Compute the projected angle offset of the reference star along the baseline
     * and the resulting OPD for the projected baseline Bp_m
     */
    public static void computeProjectedAngle(ModelReferenceStar rs, double Bp_m, double theta_deg, double mjd)
    {
        double dxi_arcsec = UnitsConversion.Radian2Arcsec(rs.getXiDeltaParallacticCoordRadian(mjd));
        double det_arcsec = UnitsConversion.Radian2Arcsec(rs.getEtaDeltaParallacticCoordRadian(mjd));
        
        double theta_rad = UnitsConversion.Degree2Radian(theta_deg);
        // With theta = 0 only the eta offset counts; with 90 deg only xi counts.
        dphi_arcsec = Math.cos(theta_rad)*det_arcsec + Math.sin(theta_rad)*dxi_arcsec;
        // Small-angle delay: 1 arcsec on a 100 m baseline gives about 4.85e-4 m.
        dopd_m = UnitsConversion.Arcsec2Radian(dphi_arcsec) * Bp_m;
    }

    public static double getDphi_arcsec() {return dphi_arcsec;}
    public static double getDopd_m() {return dopd_m;}
    
}
