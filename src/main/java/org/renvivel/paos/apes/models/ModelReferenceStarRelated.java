/*
 * Holds a reference star's separation in arcsec, position angle in degrees and distance in parsecs
 * from the target, and mirrors changes back into the ModelReferenceStar with the same index. Its
 * setValue override is the hook: a changed distance becomes a parallax, and a changed angle or
 * separation becomes a new position derived from the target's coordinates. Values equal to the
 * stored ones are ignored, which stops updates echoing between the two models.
 */
package org.renvivel.paos.apes.models;

import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;

import org.renvivel.paos.apes.modelEnums.EnumReferenceStar;
import org.renvivel.paos.apes.modelEnums.EnumReferenceStarRelated;

public class ModelReferenceStarRelated extends MvcModelWithEnumAbstract<EnumReferenceStarRelated> {

    /**
     * Index of the matching ModelReferenceStar in GroupModelReferenceStar.
     */
    private int myIndexNumber = 0;

    public ModelReferenceStarRelated(int index) {
        super();

        this.myIndexNumber = index;
        this.values = new Object[EnumReferenceStarRelated.values().length];
        this.setValueRaw(EnumReferenceStarRelated.POSITIONANGLE_DEG_DBL, 0.0);
        this.setValueRaw(EnumReferenceStarRelated.SEPARATION_ASEC_DBL, 0.0);
        this.setValueRaw(EnumReferenceStarRelated.DISTANCEPARSEC_DBL, 0.0);
    }

    /**
     * Inverse of the star model's separation step: east offset is rho times sin(pa), north offset
     * is rho times cos(pa); rho 10 and pa 90 with the target at dec 60 give 10 arcsec east, which
     * becomes 10/3600/0.5, or 0.00556 deg of RA, with declination unchanged.
     */
    private void computeAlphaDelta() {
        double newRADegre = 0.0;
        double newDecDegre = 0.0;
        ModelTargetStar modelTarget = ModelTargetStar.getInstance();
        double rho = 0.0;
        double pa = 0.0;
        double dalphas = 0.0;
        double ddelta = 0.0;

        pa = this.getDoubleValue(EnumReferenceStarRelated.POSITIONANGLE_DEG_DBL) % 360.0;
        rho = this.getDoubleValue(EnumReferenceStarRelated.SEPARATION_ASEC_DBL);

        dalphas = rho * Math.sin(Math.toRadians(pa));
        ddelta = rho * Math.cos(Math.toRadians(pa));
        System.out.println("**computeAlphaDelta");
        System.out.println("MODEL REF STAR RELATED  rho    [arcsec] : " + rho + "  pa[deg] : " + pa);
        System.out.println("MODEL REF STAR RELATED  dalphas[arcsec] : " + dalphas + "  ddelta[arcsec] : " + ddelta);

        newDecDegre = modelTarget.getDeltaDegre() + (ddelta / 3600.0);
        dalphas = (dalphas / 3600.0) / Math.cos(Math.toRadians(modelTarget.getDeltaDegre()));
        // newRADegre is kept in 0..360, and the division by 15 at the write turns
        // it into hours.
        newRADegre = (modelTarget.getAlphaDegre() + dalphas + 360.0) % 360.0;


        ModelReferenceStar modelReferenceStar = GroupModelReferenceStar.getInstance().getModelReferenceStar(this.myIndexNumber);
        // Declination is written raw and RA through setValue, with degrees divided by 15 into
        // hours.
        modelReferenceStar.setValueRaw(EnumReferenceStar.DELTA_DEG_DBL, newDecDegre);
        modelReferenceStar.setValue(EnumReferenceStar.ALPHA_HOUR_DBL, newRADegre / 15.0);
    }

    public double getSeparationArcsec() {
    	
        return this.getDoubleValue(EnumReferenceStarRelated.SEPARATION_ASEC_DBL);
    }

    public double getPositionAngle_deg() {
        return this.getDoubleValue(EnumReferenceStarRelated.POSITIONANGLE_DEG_DBL);
    }

    public void setSeparationArcsec(double seppArcsec) {
        this.setValue(EnumReferenceStarRelated.SEPARATION_ASEC_DBL, seppArcsec);

    }

    public void setPhiDegre(double phi) {
        this.setValue(EnumReferenceStarRelated.POSITIONANGLE_DEG_DBL, phi);
    }

    @Override
    public void setValue(EnumReferenceStarRelated key, Object newValue) {
        System.out.println("ModelReferenceStarRelated: setValue of:" + key + " = " + newValue + "  orginal value = " + getValue(key));
        // A value equal to the stored one returns here without storing or recomputing.
        if (!this.values[key.ordinal()].equals(newValue)) {
            super.setValue(key, newValue);
            if (key == EnumReferenceStarRelated.DISTANCEPARSEC_DBL) {
                // newValue must be a Double; 50 pc becomes 20 mas, written through setValue on the
                // star rather than through setParallax_Mas.
                GroupModelReferenceStar.getInstance().getModelReferenceStar(this.myIndexNumber).setValue(EnumReferenceStar.PARALLAX_MAS_DBL, 1000.0 / ((Double) newValue).doubleValue());
            } else {
                this.computeAlphaDelta();
            }
        }
    }
}
