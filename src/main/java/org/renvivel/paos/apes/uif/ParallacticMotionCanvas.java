/*
 * Draws the selected reference star's parallactic motion relative to the target on a square canvas
 * in arcsec, and redraws whenever one of six registered models reports a change. valueChanged is
 * the single entry point. It picks the reference star and its exposure-time result by the same
 * group index, replots the trajectory, run segment, observation limits and past data, then redraws
 * the projected-baseline marker and refreshes. Each plotting method clears its own layer first, so
 * a layer holds only that method's latest drawing. When the reference-star group is empty, the
 * methods stop after clearing, and the trajectory layer shows a message instead.
 */
package org.renvivel.paos.apes.uif;

import ch.unige.obs.skops.modelEnums.EnumObservationDate;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;
import ch.unige.obs.skops.util.ApplicationColors;
import ch.unige.obs.skops.util.Coordinates;

import java.awt.Color;
import java.text.NumberFormat;

import org.renvivel.paos.apes.astrometry.ModelParallacticMotion;
import org.renvivel.paos.apes.baseline.ModelBaseLine;
import org.renvivel.paos.apes.etc.EnumEtcResult;
import org.renvivel.paos.apes.etc.GroupModelEtcResult;
import org.renvivel.paos.apes.etc.ModelEtcResult;
import org.renvivel.paos.apes.main.ModelApesPastData;
import org.renvivel.paos.apes.modelEnums.EnumObservationMoment;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelObservationMoment;
import org.renvivel.paos.apes.models.ModelReferenceStar;
import org.renvivel.paos.apes.preferences.EnumPreferences;
import org.renvivel.paos.apes.preferences.ModelPreferences;
import org.renvivel.paos.apes.util.ApesCanvas;

public class ParallacticMotionCanvas extends ApesCanvas implements InterfaceMvcListener{

    private static final long serialVersionUID = -4618343696347181374L;

    /**
     * The plot area is 280 by 280 pixels; with the margins the component asks for 54+280+15 = 349
     * pixels wide and 30+280+30 = 340 high.
     */
    private static int xPreferredSize = 280;
    private static int yPreferredSize = 280;
    private static int xOffsetLeft      = 54;
    private static int xOffsetRight      = 15;
    private static int yOffset      = 30;
    /**
     * Separate layer numbers let each part be cleared and redrawn on its own; past-data marks
     * share LIMITLAYER with the observation limits.
     */
    private final int TRAJECTORYLAYER = 1;
    private final int RUNLAYER = 2;
    private final int LIMITLAYER = 3;
    private final int BASELINEPROJECTIONLAYER = 4;


    // ----------------------------------------------------------------------
    // constructor
    // ----------------------------------------------------------------------
    public ParallacticMotionCanvas() {
        super(xOffsetLeft+xPreferredSize+xOffsetRight, yOffset+yPreferredSize+yOffset);
        // Starting tics are ±1 arcsec converted to radians and labelled in arcsec;
        // plotParallacticCanvas later passes its own tic values to adjustScaleLabelSquareCanvas on
        // each full replot.
        double x[] = {Math.toRadians(-1.0/3600.0), 0.0, Math.toRadians(1.0/3600.0)};
        String xLabel[] = {"-1", "0", "1"};
        double y[] = {Math.toRadians(-1.0/3600.0), 0.0, Math.toRadians(1.0/3600.0)};
        String yLabel[] = {"-1", "0", "1"};
        String xAxis = "\u0394\u03b1"+" cos("+'\u03b4'+") [arcsec]";
        String yAxis = '\u0394'+"\u03b4 [arcsec]";
        setViewScreenCoordinates(xOffsetLeft, xOffsetLeft+xPreferredSize, yOffset, yOffset+yPreferredSize);
        setUserCoordinates(-5e-06, 5e-06, 5e-06, -5e-06);
        setTitle("Relative Parallactic Motion (Reference - Target)");
        setXLabel(xAxis);
        setYLabel(yAxis);
        setTics(ApesCanvas.XTOP, x, xLabel);
        setTics(ApesCanvas.YLEFT, y, yLabel);
        // installation des listeners
        ModelObservationDate.getInstance().addValueListener(this);
        ModelObservationMoment modelObservationMoment = ModelObservationMoment.getInstance();
        modelObservationMoment.addValueListener(this);
        ModelParallacticMotion.getInstance().addValueListener(this);
        ModelPreferences.getInstance().addValueListener(this);
        ModelApesPastData.getInstance().addValueListener(this); 
        ModelBaseLine.getInstance().addValueListener(this); 
    }


    /**
     * Draws the whole relative trajectory in a square window fitted around it, and prints the
     * star's offset, separation and position angle at the current time. The current time is the
     * date's MJD plus the moment's day fraction, turned into one sample index used for both the xi
     * and eta arrays.
     */
    private void plotParallacticCanvas(ModelReferenceStar modelReferenceStar) {
        double[] xParalacticLabelSquareCanvas = new double[3];
        String[] xParallacticTxtLabelSquareCanvas= new String[3];
        double[] yParalacticLabelSquareCanvas = new double[3]; 
        String[] yParallacticTxtLabelSquareCanvas= new String[3];
        clearLayer(TRAJECTORYLAYER);
        
        // In case the number of reference stars is zero, show a message instead of the trajectory
        if (GroupModelReferenceStar.getInstance().getCurrentNumberOfReferenceStars()==0) {
            // With no reference star the default square scale is restored and "No Reference Star"
            // is written on three rows in place of the trajectory.
            setDefaultScaleSquareCenteredCanvas();
            initBackground(getGraphics());
            drawCenteredBigText(TRAJECTORYLAYER, "No" , 3 , Color.white);
            drawCenteredBigText(TRAJECTORYLAYER, "Reference" , 4 , Color.white);
            drawCenteredBigText(TRAJECTORYLAYER, "Star" , 5 , Color.white);
            destroyUpperLayers(TRAJECTORYLAYER);
            return;
        } 
        ModelParallacticMotion modelParallacticMotion = ModelParallacticMotion.getInstance();
        ModelObservationMoment modelObservationMoment = ModelObservationMoment.getInstance();
        ModelObservationDate modelObservationDate = ModelObservationDate.getInstance();
        double dayFraction = modelObservationMoment.getDoubleValue(EnumObservationMoment.DAYFRACTION_DBL);
        double mjd = modelObservationDate.getDoubleValue(EnumObservationDate.MODIFIEDJULIANDATE_DBL) + dayFraction;
        int mjdIndex = modelParallacticMotion.getIndexFromMjd(mjd);
        clearLayer(TRAJECTORYLAYER);
            double minXi = modelReferenceStar.getXiMinDeltaParallacticCoord_Rad();
            double maxXi = modelReferenceStar.getXiMaxDeltaParallacticCoord_Rad();
            double minEta = modelReferenceStar.getEtaMinDeltaParallacticCoord_Rad();
            double maxEta = modelReferenceStar.getEtaMaxDeltaParallacticCoord_Rad();
            // The window is made square. Half the larger of the xi and eta spans becomes the
            // half-width for both axes, with a floor of 0.005 arcsec so a nearly static trajectory
            // still gets a usable scale. Example: xi from -0.1 to 0.3 and eta from 0.0 to 0.2
            // arcsec give a half-field of 0.2, centred on xi 0.1 and eta 0.1.
            double bigHalfField = maxXi - minXi > maxEta - minEta ?  maxXi - minXi : maxEta - minEta;
            bigHalfField /= 2;
            if (bigHalfField < Math.toRadians(0.005/3600.0)) {
                bigHalfField = Math.toRadians(0.005/3600.0);
            }
            double centerXi = (maxXi + minXi) / 2.0;
            double centerEta = (maxEta + minEta) / 2.0;

            minXi = centerXi - bigHalfField;
            maxXi = centerXi + bigHalfField;
            minEta = centerEta - bigHalfField;
            maxEta = centerEta + bigHalfField;

            // Adds a 10% margin on each side, and the same gap serves eta because the window is
            // square. With the 0.4 arcsec window above the gap is 0.04, so the outer xi tics fall
            // at -0.14 and 0.34 arcsec.
            final double ADDXIGAP = ((maxXi-minXi)*0.10);     
            xParalacticLabelSquareCanvas[0] = minXi - ADDXIGAP;
            // The middle tic sits at the star's position at the current time; it is given an empty
            // label below, so it marks the spot without text.
            xParalacticLabelSquareCanvas[1] = modelReferenceStar.getXiDeltaParallacticCoord_Rad()[mjdIndex];
            xParalacticLabelSquareCanvas[2] = maxXi + ADDXIGAP;

            // Eta tics are stored top to bottom, so slot 0 holds the upper bound and slot 2 the
            // lower, the reverse of the xi order.
            yParalacticLabelSquareCanvas[2] = minEta - ADDXIGAP;
            yParalacticLabelSquareCanvas[1] = modelReferenceStar.getEtaDeltaParallacticCoord_Rad()[mjdIndex];
            yParalacticLabelSquareCanvas[0] = maxEta + ADDXIGAP;
            
            
            NumberFormat txtFormat = NumberFormat.getNumberInstance();
            txtFormat.setMaximumFractionDigits(3);
            txtFormat.setMinimumFractionDigits(3);
            // Labels convert radians to degrees and then to arcsec (times 3600), shown with
            // exactly three decimals.
            xParallacticTxtLabelSquareCanvas[0] = txtFormat.format((Math.toDegrees(xParalacticLabelSquareCanvas[0])*3600.0));
            xParallacticTxtLabelSquareCanvas[1] = "";
            xParallacticTxtLabelSquareCanvas[2] = txtFormat.format((Math.toDegrees(xParalacticLabelSquareCanvas[2])*3600.0));
            yParallacticTxtLabelSquareCanvas[0] = txtFormat.format((Math.toDegrees(yParalacticLabelSquareCanvas[0])*3600.0));
            yParallacticTxtLabelSquareCanvas[1] = "";
            yParallacticTxtLabelSquareCanvas[2] = txtFormat.format((Math.toDegrees(yParalacticLabelSquareCanvas[2])*3600.0));
            double deltaX = (Math.toDegrees(xParalacticLabelSquareCanvas[1])*3600.0);
            double deltaY = (Math.toDegrees(yParalacticLabelSquareCanvas[1])*3600.0);
            
            double distance = Math.sqrt ((deltaX*deltaX)+(deltaY*deltaY));
            // atan2(Δα*, Δδ) measures the angle from +Δδ toward +Δα*. For Δα* 0.3 and Δδ 0.4
            // arcsec this gives ρ 0.500 and P.A. 36.870 deg. The result lies between -180 and 180,
            // not between 0 and 360.
            double positionAngle = Math.toDegrees(Math.atan2(deltaX,deltaY));
            
            NumberFormat txtFormat6 = NumberFormat.getNumberInstance();
            txtFormat6.setMaximumFractionDigits(3);
            txtFormat6.setMinimumFractionDigits(3);
            String deltaRaStarTxt = txtFormat6.format(deltaX);
            String deltaDecStarTxt = txtFormat6.format(deltaY);
            String distanceStarTxt = txtFormat6.format(distance);
            String paTxt = txtFormat.format(positionAngle);
            adjustScaleLabelSquareCanvas(xParalacticLabelSquareCanvas, 
                                xParallacticTxtLabelSquareCanvas,
                                yParalacticLabelSquareCanvas, 
                                yParallacticTxtLabelSquareCanvas); 
            initBackground(getGraphics());
            clearLayer(TRAJECTORYLAYER);

             // The full trajectory goes on the lowest layer, and the run and limit segments are
             // drawn over it later. The end arrow that follows uses the last two samples, so the
             // coordinate arrays need at least two entries.
             drawConnectedUserPolyLine(TRAJECTORYLAYER,modelReferenceStar.getXiDeltaParallacticCoord_Rad(),modelReferenceStar.getEtaDeltaParallacticCoord_Rad(),modelReferenceStar.getEtaDeltaParallacticCoord_Rad().length, 0.2f, 4, ApplicationColors.getTargetColor());

            // draw an arrow at the end of the trajectory
            drawUserArrow(TRAJECTORYLAYER,modelReferenceStar.getXiDeltaParallacticCoord_Rad()[modelReferenceStar.getXiDeltaParallacticCoord_Rad().length-2],modelReferenceStar.getEtaDeltaParallacticCoord_Rad()[modelReferenceStar.getEtaDeltaParallacticCoord_Rad().length-2],modelReferenceStar.getXiDeltaParallacticCoord_Rad()[modelReferenceStar.getXiDeltaParallacticCoord_Rad().length-1],modelReferenceStar.getEtaDeltaParallacticCoord_Rad()[modelReferenceStar.getEtaDeltaParallacticCoord_Rad().length-1], 20.0, 10.0, Color.white);

            // The readouts are placed at fixed offsets from the component's current width, so they
            // move with it when it is resized horizontally.
            drawString(TRAJECTORYLAYER,"\u0394\u03b1* [arcsec] : "+deltaRaStarTxt,this.getSize().width-280,50);
            drawString(TRAJECTORYLAYER,"\u0394\u03b4  [arcsec] : "+deltaDecStarTxt,this.getSize().width-280,70);
            drawString(TRAJECTORYLAYER,"\u03c1 [arcsec] : "+distanceStarTxt,this.getSize().width-115,50);
            drawString(TRAJECTORYLAYER,"P.A. [deg] : "+paTxt,this.getSize().width-115,70);
            
    }

    /**
     * Highlights in yellow the part of the trajectory between the run's start and stop MJDs by
     * passing their sample indices to the polyline call. The indices are looked up before the
     * empty-group check, so the lookup runs even when nothing is drawn.
     */
    private void plotRunOnParallacticMotionCanvas(ModelReferenceStar modelReferenceStar) {
        ModelParallacticMotion modelParallacticMotion = ModelParallacticMotion.getInstance();
        ModelObservationDate modelObservationDate = ModelObservationDate.getInstance();
        double runMjdStart = modelObservationDate.getDoubleValue(EnumObservationDate.MJDRUNSTART_DBL);
        double runMjdStop = modelObservationDate.getDoubleValue(EnumObservationDate.MJDRUNSTOP_DBL);
        int runMjdStartIndex = modelParallacticMotion.getIndexFromMjd(runMjdStart);
        int runMjdStopIndex = modelParallacticMotion.getIndexFromMjd(runMjdStop);
        clearLayer(RUNLAYER);
        // In case the number of reference stars is zero, do nothing
        if (GroupModelReferenceStar.getInstance().getCurrentNumberOfReferenceStars()==0) {
            System.out.println("ParallacticMotionCanvas:plotRunOnParallacticMotionCanvas: do nothing because currentNumberOfReferenceStars == 0");
            return;
        }
        float lineWidth= 0.6f;
        int dotWidth= 20;
        drawConnectedUserPolyLine(RUNLAYER,modelReferenceStar.getXiDeltaParallacticCoord_Rad(),modelReferenceStar.getEtaDeltaParallacticCoord_Rad(),modelReferenceStar.getEtaDeltaParallacticCoord_Rad().length,runMjdStartIndex,runMjdStopIndex, lineWidth, dotWidth, Color.yellow);
    }

    /**
     * Draws in black the trajectory segment between the two given MJDs; valueChanged passes the
     * observation date's mini and maxi limits.
     */
    private void plotObservationLimitsOnParallacticMotionCanvas(ModelReferenceStar modelReferenceStar, double limitMjdMini, double obsLimiteMjdMaxi) {

        ModelParallacticMotion modelParallacticMotion = ModelParallacticMotion.getInstance();
        clearLayer(LIMITLAYER);
        // In case the number of reference stars is zero, do nothing
        if (GroupModelReferenceStar.getInstance().getCurrentNumberOfReferenceStars()==0) {
            System.out.println("ParallacticMotionCanvas:plotObservationLimitsOnParallacticMotionCanvas: do nothing because currentNumberOfReferenceStars == 0");
            return;
        }
        int obsLimiteMjdMiniIndex = modelParallacticMotion.getIndexFromMjd(limitMjdMini);
        int obsLimiteMjdMaxiIndex = modelParallacticMotion.getIndexFromMjd(obsLimiteMjdMaxi);
        drawConnectedUserPolyLine(LIMITLAYER,modelReferenceStar.getXiDeltaParallacticCoord_Rad(),modelReferenceStar.getEtaDeltaParallacticCoord_Rad(),modelReferenceStar.getEtaDeltaParallacticCoord_Rad().length,obsLimiteMjdMiniIndex,obsLimiteMjdMaxiIndex, 1.0f, 3, Color.black);
    }

    /**
     * Marks the sample at the given MJD and draws a line from it along the baseline orientation.
     * Its length is the normalized measurement weight times 50, so a weight of 0.4 gives 20 in the
     * units drawUserOrientedLine takes. The colour follows the reference-star index, and the point
     * style depends on onNight.
     */
    private void drawProjectedBaseLineOnParallacticCanvas(double mjd, ModelReferenceStar modelReferenceStar, ModelEtcResult modelEtcResult, Boolean onNight, int referenceStarIndex) {
        ModelParallacticMotion modelParallacticMotion = ModelParallacticMotion.getInstance();
        clearLayer(BASELINEPROJECTIONLAYER);
        // In case the number of reference stars is zero, do nothing
        if (GroupModelReferenceStar.getInstance().getCurrentNumberOfReferenceStars()==0) {
            return;
        }
        int indexMjd = modelParallacticMotion.getIndexFromMjd(mjd);
        double lineX = modelReferenceStar.getXiDeltaParallacticCoord_Rad()[indexMjd];
        double lineY = modelReferenceStar.getEtaDeltaParallacticCoord_Rad()[indexMjd];
        Coordinates point = new Coordinates(lineX, lineY);
        double length = modelEtcResult.getDoubleValue(EnumEtcResult.NORMALIZEDMEASUREMENTWEIGHTALONGPROJECTEDBASELINE);
        double orientation = modelEtcResult.getDoubleValue(EnumEtcResult.BASELINEORIENTATION_RAD);
        length = length * 50;
        Color color = ApplicationColors.getColor(referenceStarIndex);
        drawUserOrientedLine(BASELINEPROJECTIONLAYER, point.getX(), point.getY(), orientation, length,color);
        drawUserpoint(BASELINEPROJECTIONLAYER, point, onNight);
    }

    
    /**
     * Public, so other code can add a yellow point and arrow at the star's position for a given
     * MJD, using the model's direct MJD-to-coordinate methods rather than a sample index. It draws
     * on LIMITLAYER without clearing it, so its marks last only until
     * plotObservationLimitsOnParallacticMotionCanvas next clears that layer. It has no empty-group
     * check, and it divides the weight by 1000 before scaleItDouble.
     */
    public void drawPastDataProjectedBaseLineOnParallacticCanvas(ModelReferenceStar modelReferenceStar, double darckTimeMjd, double baseLineOrientation, double baseLineMeasurementWeight) {
        final boolean ARROW=true;
        Coordinates coordinates = new Coordinates(modelReferenceStar.getXiDeltaParallacticCoordRadian(darckTimeMjd),modelReferenceStar.getEtaDeltaParallacticCoordRadian(darckTimeMjd));
        drawUserPoint(LIMITLAYER, coordinates, Color.yellow);
        baseLineMeasurementWeight = scaleItDouble(baseLineMeasurementWeight/1000.0);
        System.out.println("drawPastDataProjectedBaseLineOnParallacticCanvas "+coordinates+"   l= "+baseLineMeasurementWeight);
        drawUserOrientedLineWithArrow(LIMITLAYER, coordinates.getX(), coordinates.getY(),baseLineOrientation, baseLineMeasurementWeight,Color.yellow, ARROW);
    }



    /**
     * ModelObservationMoment events skip the four replots, so for them only the
     * baseline-projection layer changes while the trajectory readouts keep their previous values;
     * every other accepted event replots everything. Past data is drawn after the limits because
     * both use LIMITLAYER and the limit plot clears it first.
     */
    public void valueChanged(MvcChangeEvent event) {
        if (event.getDebug()) {
            System.out.println("---------------> "+this.getClass()+".valueChanged(event)  from = "+event.getSource()+ " enumId = "+event.getId());
        }
        if (event.getSource() ==ModelPreferences.getInstance() && event.getId()!= EnumPreferences.PASTDATALIMIT_DBL.ordinal()) {
            return;
        } 
        int currentReferenceStarIndex = GroupModelReferenceStar.getInstance().getReferenceStarIndex();
        ModelObservationDate modelObservationDate = ModelObservationDate.getInstance();
        ModelObservationMoment modelObservationMoment = ModelObservationMoment.getInstance();
        ModelReferenceStar modelReferenceStar = GroupModelReferenceStar.getInstance().getModelReferenceStar(currentReferenceStarIndex);
        ModelEtcResult modelEtcResult = GroupModelEtcResult.getInstance().getModelEtcResult(currentReferenceStarIndex);
        if (!(event.getSource() == ModelObservationMoment.getInstance())) {
            // replot all models 
            plotParallacticCanvas(modelReferenceStar);
            plotRunOnParallacticMotionCanvas(modelReferenceStar);
            plotObservationLimitsOnParallacticMotionCanvas(modelReferenceStar,  modelObservationDate.getDoubleValue(EnumObservationDate.MJDLIMITMINI_DBL), modelObservationDate.getDoubleValue(EnumObservationDate.MJDLIMITMAXI_DBL));
            ModelApesPastData.getInstance().drawPastDataOnParallacticCanvas();
        } 
        // This is the same MJD that plotParallacticCanvas computes, so the baseline marker sits on
        // the sample the readouts describe whenever both are drawn in one call.
        double dayFraction = modelObservationMoment.getDoubleValue(EnumObservationMoment.DAYFRACTION_DBL);
        double mjd = modelObservationDate.getDoubleValue(EnumObservationDate.MODIFIEDJULIANDATE_DBL) + dayFraction;
        Boolean onNight =modelObservationMoment.getBooleanValue(EnumObservationMoment.ONNIGHT_BOOL);
        drawProjectedBaseLineOnParallacticCanvas(mjd, modelReferenceStar, modelEtcResult, onNight ,currentReferenceStarIndex);

        // A single refresh after all the layers are updated repaints everything drawn above at
        // once.
        refresh(getGraphics());
    }

}
