/*
 * Stores one planet's orbital elements: period, reference epoch, eccentricity, semi-major axis,
 * inclination and the two angles omega and OMEGA. Eccentricity is kept as a percentage, and setEcc
 * and getEcc convert it in each direction. The two angle setters wrap into [0, 360). The
 * semi-major axis has a floor of 1, and the remaining setters store values as given.
 */
package org.renvivel.paos.apes.models;

import static org.renvivel.paos.apes.modelEnums.EnumOrbitalParams.*;

import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;

import org.renvivel.paos.apes.modelEnums.EnumOrbitalParams;

/**
 * This class contains the orbital parameters of one planet
 * 
 */

public class ModelOrbitalParams extends
        MvcModelWithEnumAbstract<EnumOrbitalParams> {

    public ModelOrbitalParams() {
        values = new Object[EnumOrbitalParams.values().length];
        // The value array must exist before resetModel writes into it.
        resetModel();
    }

    public void resetModel() {
        // After a reset, getEcc returns -0.01 and getP_day returns -1. That eccentricity is one
        // setEcc can never store, since it clamps to 0 to 100 percent.
        setValueRaw(ECCENTRICITY_PERCENT_DBL, -1.);
        setValueRaw(INCLINATION_DEG_DBL, 0.);
        setValueRaw(OMEGA_LC_DEG_DBL, 0.);
        setValueRaw(OMEGA_UC_DEG_DBL, 0.);
        // Zero here is below the floor of 1 that setA_mau enforces, so this starting value cannot
        // come from the setter.
        setValueRaw(SEMIMAJORAXIS_MAU_DBL, 0.);
        setValueRaw(PERIOD_DAY_DBL, -1.);
        setValueRaw(TO_MJD_DBL, 0.);
    }

    ////////////////////////////////////////
    //  Getter section
    ////////////////////////////////////////

    public double getP_day() {
        return getDoubleValue(PERIOD_DAY_DBL);
    }

    public double getT0_day() {
        return getDoubleValue(TO_MJD_DBL);
    }

    public double getEcc() {
        // Converts the stored percent back to a fraction: 25 becomes 0.25.
        return getDoubleValue(ECCENTRICITY_PERCENT_DBL) / 100.;
    }

    public double getA_mau() {
        return getDoubleValue(SEMIMAJORAXIS_MAU_DBL);
    }

    public double getInc_deg() {
        return getDoubleValue(INCLINATION_DEG_DBL);
    }

    public double getOmega_deg() {
        return getDoubleValue(OMEGA_LC_DEG_DBL);
    }

    public double getOMEGA_deg() {
        return getDoubleValue(OMEGA_UC_DEG_DBL);
    }

    ////////////////////////////////////////
    //  Setter section
    ////////////////////////////////////////
    public void setP_day(double p) {
        // test boundary?
        setValue(PERIOD_DAY_DBL, p);
    }

    public void setT0_day(double t0) {
        // test boundary?
        setValue(TO_MJD_DBL, t0);
    }

    public void setEcc(double ecc) {
        // Clamps to [0, 1] and then scales to percent: 1.3 becomes 100, -0.2 becomes 0 and 0.25
        // becomes 25.
        double min = (ecc < 0) ? 0. : ecc;
        double max = (min > 1) ? 1. : min;
        setValue(ECCENTRICITY_PERCENT_DBL, max * 100.);
    }

    public void setA_mau(double a) {
        // Applies a floor of 1: 0.4 is stored as 1, while 5 stays 5.
        double min = Math.max(a, 1.);
        setValue(SEMIMAJORAXIS_MAU_DBL, min);
    }

    public void setinc_deg(double inc) {
        // Unlike the angle setters below, inclination is neither wrapped nor clamped.
        setValue(INCLINATION_DEG_DBL, inc);
    }

    public void setomega_deg(double omega) {
        // Java's % keeps the sign of the dividend, so -30 gives -30 and the addition turns it into
        // 330, while 725 gives 5.
        double o = omega % 360.;
        if (o < 0.) {
            o += 360.;
        }
        setValue(OMEGA_LC_DEG_DBL, o);
    }

    public void setOMEGA_deg(double OMEGA) {
        // Wraps the same way as setomega_deg: -90 becomes 270 and 400 becomes 40.
        double o = OMEGA % 360.;
        if (o < 0.) {
            o += 360.;
        }
        setValue(OMEGA_UC_DEG_DBL, o);
    }

}
