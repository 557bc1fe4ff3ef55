/*
 * Draws the star's barycentric orbital displacement in milliarcseconds on four layers: the full
 * trajectory, the observing-run segment, the observation-limit segment, and the projected
 * baselines at the current moment. The canvas listens to six model singletons. An event from
 * ModelObservationMoment only redraws the baseline layer, while any other relevant event first
 * rebuilds the trajectory, run, limit and past-data drawings. Segments of the trajectory are
 * chosen by turning MJDs into array indices through ModelOrbitalMotion.getIndexFromMjd. Each
 * star's baseline is drawn as a coloured line whose length follows its normalized weight.
 */
package org.renvivel.paos.apes.uif;

import ch.unige.obs.skops.modelEnums.EnumObservationDate;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;
import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;
import ch.unige.obs.skops.util.ApplicationColors;
import ch.unige.obs.skops.util.Coordinates;

import java.awt.Color;
import java.util.Arrays;

import org.renvivel.paos.apes.astrometry.ModelOrbitalMotion;
import org.renvivel.paos.apes.baseline.ModelBaseLine;
import org.renvivel.paos.apes.etc.EnumEtcResult;
import org.renvivel.paos.apes.etc.GroupModelEtcResult;
import org.renvivel.paos.apes.main.ModelApesPastData;
import org.renvivel.paos.apes.modelEnums.EnumObservationMoment;
import org.renvivel.paos.apes.modelEnums.EnumOrbitalParams;
import org.renvivel.paos.apes.models.GroupModelOrbitalParams;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelObservationMoment;
import org.renvivel.paos.apes.preferences.EnumPreferences;
import org.renvivel.paos.apes.preferences.ModelPreferences;
import org.renvivel.paos.apes.util.ApesCanvas;

public class OrbitalMotionCanvas extends ApesCanvas implements InterfaceMvcListener {

	private static final long serialVersionUID = 3481575221050460574L;
	/**
	 * The plot area is 280 by 280 pixels, and the offsets add margins, so the canvas is 54+280+15
	 * = 349 wide and 30+280+30 = 340 tall.
	 */
	private static int xPreferredSize = 280;
	private static int yPreferredSize = 280;

	private static int xOffsetLeft = 54;
	private static int xOffsetRight = 15;
	private static int yOffset = 30;

	/**
	 * Each drawing step clears and redraws only its own layer, so the other drawings survive;
	 * destroyUpperLayers removes everything above the trajectory layer.
	 */
	private final int TRAJECTORYLAYER = 1;
	private final int RUNLAYER = 2;
	private final int LIMITLAYER = 3;
	private final int BASELINEPROJECTIONLAYER = 4;

	public OrbitalMotionCanvas() {

		super(xOffsetLeft + xPreferredSize + xOffsetRight, yOffset + yPreferredSize + yOffset);

		
		double[] abscissaTicks = { -2.0, 0., 2.0 };
		String[] abscissaValues = { "-2", "0", "2" };
		double[] ordinateTicks = { -2.0, 0., 2.0 };
		String[] ordinateValues = { "-2", "0", "+2" };
		String xLabel = "\u0394\u03B1 cos(\u03B4) [mas]";
		String yLabel = "\u0394\u03B4 [mas]";

		setViewScreenCoordinates(xOffsetLeft, xOffsetLeft+ xPreferredSize, yOffset, yOffset+ yPreferredSize);
		// The default view is -2 to +2 mas on both axes, with the y pair given as +2 then -2
		// against the screen range set above.
		setUserCoordinates(-2, +2, 2, -2);
		setTitle("Barycentric Orbital Motion");

		setXLabel(xLabel);
		setYLabel(yLabel);

		setTics(ApesCanvas.XTOP, abscissaTicks, abscissaValues);
		setTics(ApesCanvas.YLEFT, ordinateTicks, ordinateValues);

		// listeners
		ModelObservationDate.getInstance().addValueListener(this);
		ModelObservationMoment.getInstance().addValueListener(this);
		ModelOrbitalMotion.getInstance().addValueListener(this);
		ModelPreferences.getInstance().addValueListener(this);
		ModelApesPastData.getInstance().addValueListener(this);
		ModelBaseLine.getInstance().addValueListener(this);

	}

	/**
	 * Sizes the view from the larger of the xi and eta maximum absolute offsets, passing 1.2 times
	 * that value to leave a margin: 0.8 mas gives 0.96 mas.
	 */
	private void setScaleOfOrbitalMotionCanvas() {

		ModelOrbitalMotion mom = ModelOrbitalMotion.getInstance();

		double maxDelta = mom.getXiAbsMaxDeltaOrbitalCoord_mas();

		// take the larger of the two axes
		if (mom.getEtaAbsMaxDeltaOrbitalCoord_mas() > maxDelta)
			maxDelta = mom.getEtaAbsMaxDeltaOrbitalCoord_mas();

		double displayField_mas = 2.0;

		 if (maxDelta >= 1.0)
		 {
		 displayField_mas = (int) ((maxDelta + 1) * 1.2)  ;
		 }
		 else if (maxDelta > 0.5) displayField_mas =  1.0 ;
		 else if (maxDelta > 0.25) displayField_mas =  0.5 ;
		 else if (maxDelta > 0.125) displayField_mas =  0.25 ;
		 else if (maxDelta > 0.06) displayField_mas =  0.125 ;
		 else if (maxDelta > 0.03) displayField_mas =  0.06 ;
		 else if (maxDelta > 0.015) displayField_mas =  0.03 ;
		 else displayField_mas =  0.005 ;

		adjustScaleSquareCenteredCanvasRadianToMas(maxDelta * 1.2);

		// The background is rebuilt after rescaling so the frame and tick labels match the new
		// scale.
		initBackground(getGraphics());

	}

	/**
	 * With no planets it resets the default scale, writes a three-line message, drops the upper
	 * layers and returns; otherwise it rescales and draws the summed track.
	 */
	private void plotOrbitalCanvas(int nbPlanet, MvcModelWithEnumAbstract<EnumOrbitalParams> model) {

		clearLayer(TRAJECTORYLAYER);

		if (nbPlanet == 0) {

			setDefaultScaleSquareCenteredCanvas();
			
			
			initBackground(getGraphics());  /// created the bounding rectangle
	
			drawCenteredBigText(TRAJECTORYLAYER, "No", 3, Color.WHITE);
			drawCenteredBigText(TRAJECTORYLAYER, "Orbital", 4, Color.WHITE);
			drawCenteredBigText(TRAJECTORYLAYER, "Parameters", 5, Color.WHITE);

			// also clear higher level layers
			destroyUpperLayers(TRAJECTORYLAYER);
			return;

		}
		
		
		ModelOrbitalMotion mom = ModelOrbitalMotion.getInstance();
		GroupModelOrbitalParams gm = GroupModelOrbitalParams.getInstance();

		setScaleOfOrbitalMotionCanvas(); /// created the bounding rectangle
		// the trajectory layer starts again from the new background, with the new tics
		clearLayer(TRAJECTORYLAYER);

		// The semi-major axis line is drawn only when exactly one planet is present, using planet
		// 0's parameters.
		if (nbPlanet == 1)
			drawUserLine(TRAJECTORYLAYER,
					mom.computeXiEtaSemiMajorAxisBegin(gm.getModelOrbitalParams(0), gm.getModelResultsOrbitalsParams(0)),
					mom.computeXiEtaSemiMajorAxisEnd(gm.getModelOrbitalParams(0), gm.getModelResultsOrbitalsParams(0)),
					Color.white);

		drawConnectedUserPolyLine(TRAJECTORYLAYER, mom.getXiOrbitalCoord_mas(), mom.getEtaOrbitalCoord_mas(),
				mom.getXiOrbitalCoord_mas().length, 0.2F, 4, ApplicationColors.getTargetColor() );

		// draw cursor at the end
		drawUserArrow(TRAJECTORYLAYER, mom.getXiOrbitalCoord_mas()[mom.getXiOrbitalCoord_mas().length - 2],
				mom.getEtaOrbitalCoord_mas()[mom.getEtaOrbitalCoord_mas().length - 2],
				mom.getXiOrbitalCoord_mas()[mom.getXiOrbitalCoord_mas().length - 1],
				mom.getEtaOrbitalCoord_mas()[mom.getEtaOrbitalCoord_mas().length - 1], 20.0, 10.0, Color.WHITE);

	}

	private void plotRunOnOrbitalMotionCanvas() {

		ModelOrbitalMotion mom = ModelOrbitalMotion.getInstance();

		// The run's start and stop MJDs become indices into the coordinate arrays, and the segment
		// between them is drawn wide and yellow over the track.
		int runStartIndex = mom.getIndexFromMjd(
				ModelObservationDate.getInstance().getDoubleValue(EnumObservationDate.MJDRUNSTART_DBL));
		int runEndIndex = mom.getIndexFromMjd(
				ModelObservationDate.getInstance().getDoubleValue(EnumObservationDate.MJDRUNSTOP_DBL));

		clearLayer(RUNLAYER);

		drawConnectedUserPolyLine(RUNLAYER, mom.getXiOrbitalCoord_mas(), mom.getEtaOrbitalCoord_mas(),
				mom.getXiOrbitalCoord_mas().length, runStartIndex, runEndIndex, 0.6F, 20, Color.YELLOW);

	}

	private void plotObservationLimitsOnOrbitalMotionCanvas(double obsStart, double obsEnd) {

		ModelOrbitalMotion mom = ModelOrbitalMotion.getInstance();

		clearLayer(LIMITLAYER);

		// The observation window between the two MJD limits is drawn as a thin black segment.
		drawConnectedUserPolyLine(LIMITLAYER, mom.getXiOrbitalCoord_mas(), mom.getEtaOrbitalCoord_mas(),
				mom.getXiOrbitalCoord_mas().length, mom.getIndexFromMjd(obsStart), mom.getIndexFromMjd(obsEnd), 1.0F, 3,
				Color.BLACK);

	}

	/**
	 * Sums every planet's offset at this MJD to get the star's total displacement; with no planets
	 * it returns before clearing the layer.
	 */
	private void drawProjectedBaseLineOnOrbitalMotionCanvas(double mjd, int nbPlanet, boolean visible, int selectedStar) {

		if (nbPlanet <= 0)
			return;

		ModelOrbitalMotion mom = ModelOrbitalMotion.getInstance();
		Coordinates oco = new Coordinates(0, 0);

		for (int loop = 0; loop < nbPlanet; loop++) {

			Coordinates co = mom.computeXiEtaOrbitalCoordMas(mjd,
					GroupModelOrbitalParams.getInstance().getModelOrbitalParams(loop),
					GroupModelOrbitalParams.getInstance().getModelResultsOrbitalsParams(loop));
			oco.setX(oco.getX() + co.getX());
			oco.setY(oco.getY() + co.getY());

		}

		// sort by weights
		int[] order = new int[selectedStar];
		order = getOrder(selectedStar);
		

		clearLayer(BASELINEPROJECTIONLAYER);

		GroupModelEtcResult group = GroupModelEtcResult.getInstance();

		// order runs from lightest to heaviest weight, so looping backwards draws the heaviest
		// first and the lightest last. The line length is weight times 50 (0.4 gives 20), and the
		// colour is keyed to the star's index j.
		for (int i = order.length - 1; i >= 0; i--) {
			int j = order[i];
			
			double w = group.getModelEtcResult( j ).getDoubleValue(EnumEtcResult.NORMALIZEDMEASUREMENTWEIGHTALONGPROJECTEDBASELINE);
			double pa = group.getModelEtcResult( j ).getDoubleValue(EnumEtcResult.BASELINEORIENTATION_RAD );

			drawUserOrientedLine(BASELINEPROJECTIONLAYER, oco.getX(), oco.getY(), pa,
					w*50,
					ApplicationColors.getColor( j ) );
		
			
		}
		
		// The current position is drawn last so it sits over the baseline lines; visible comes
		// from the ONNIGHT flag.
		drawUserpoint(BASELINEPROJECTIONLAYER, oco, visible);

	}

	/**
	 * Returns the star indices 0..size-1 sorted by ascending normalized weight: weights [0.5, 0.2,
	 * 0.9] give [1, 0, 2]. Arrays.sort on objects is stable, so equal weights keep index order.
	 */
	private int[] getOrder(int size) {

		DoubleToSort[] toSort = new DoubleToSort[size];
		int[] ret = new int[size];
		for (int i = 0; i < size; i++)
			toSort[i] = new DoubleToSort(GroupModelEtcResult.getInstance().getModelEtcResult( i ).getDoubleValue(EnumEtcResult.NORMALIZEDMEASUREMENTWEIGHTALONGPROJECTEDBASELINE), i);

		Arrays.sort(toSort);

		for (int i = 0; i < size; i++) {
		
				ret[i] = toSort[i].getIndex();
		
		}

		return ret;

	}

	/**
	 * Marks the summed orbital position at a past-data MJD on the limit layer, with a yellow arrow
	 * along truePA; that layer is cleared whenever the limit segment is redrawn.
	 */
	public void drawPastDataProjectedBaseLineOnOrbitalMotionCanvas(int nbPlanets, double mjd, double truePA, double errDphi_microarcsec) {

		Coordinates oco = new Coordinates(0, 0);

		ModelOrbitalMotion mom = ModelOrbitalMotion.getInstance();
		for (int loop = 0; loop < nbPlanets; loop++) {

			Coordinates co = mom.computeXiEtaOrbitalCoordMas(mjd,
					GroupModelOrbitalParams.getInstance().getModelOrbitalParams(loop), GroupModelOrbitalParams.getInstance().getModelResultsOrbitalsParams(loop));
			oco.setX(oco.getX() + co.getX());
			oco.setY(oco.getY() + co.getY());

		}
		
		drawUserPoint(LIMITLAYER, oco, Color.YELLOW);
				
		
		boolean arrow = true;
		// The error is divided by 1000 before scaling, so 2000 becomes 2.0.
		double size = scaleItDouble(errDphi_microarcsec / 1000.0);

		drawUserOrientedLineWithArrow(LIMITLAYER, oco.getX(), oco.getY(), truePA, size, Color.YELLOW, arrow);
	}

	public void valueChanged(MvcChangeEvent event) {

		if (event.getDebug()) {
			System.out.println("---------------> " + this.getClass() + ".valueChanged(event)  from = " + event.getSource() + " enumId = "
					+ event.getId());
		}

		// among preferences, only the past data limit matters here
		if (event.getSource() ==  ModelPreferences.getInstance() && event.getId() != EnumPreferences.PASTDATALIMIT_DBL.ordinal() )
			return;

		// The reference-star count sets how many baseline lines are drawn and the size of the sort
		// order.
		int nbReferenceObjects = GroupModelReferenceStar.getInstance().getCurrentNumberOfReferenceStars();
		int nbPlanet = GroupModelOrbitalParams.getInstance().getCurrentNumberOfPlanets();

		// Events from ModelObservationMoment skip this block, so those layers stay as last drawn
		// and only the baseline layer changes.
		if (event.getSource() != ModelObservationMoment.getInstance()) {
			plotOrbitalCanvas(nbPlanet, GroupModelOrbitalParams.getInstance().getModelOrbitalParams(0));
			plotRunOnOrbitalMotionCanvas();

			plotObservationLimitsOnOrbitalMotionCanvas(
					ModelObservationDate.getInstance().getDoubleValue(EnumObservationDate.MJDLIMITMINI_DBL),
					ModelObservationDate.getInstance().getDoubleValue(EnumObservationDate.MJDLIMITMAXI_DBL));

			// Past data is drawn after the limit layer has been cleared and redrawn, so earlier
			// marks are removed first.
			ModelApesPastData.getInstance().drawPastDataOnOrbitalMotionCanvas();
				
			
		}
		// The day fraction is added to the integer-day MJD: 55000 plus 0.25 gives 55000.25.
		double mjdFraction = ModelObservationMoment.getInstance().getDoubleValue(EnumObservationMoment.DAYFRACTION_DBL);

						
		drawProjectedBaseLineOnOrbitalMotionCanvas(
					ModelObservationDate.getInstance().getDoubleValue(EnumObservationDate.MODIFIEDJULIANDATE_DBL) + mjdFraction,
					nbPlanet, ModelObservationMoment.getInstance().getBooleanValue(EnumObservationMoment.ONNIGHT_BOOL), nbReferenceObjects);

		// A single refresh after every layer update puts the changes on screen together.
		refresh(getGraphics());

	}



/**
 * Pairs a weight with its star index, so sorting by weight still tells which star each entry
 * belongs to.
 */
private class DoubleToSort implements Comparable<Object> {
	
	private double value;
	private int index;
	
	public DoubleToSort( double value, int index ) {
		this.value = value;
		this.index = index; 
	}
	
	@Override
	public int compareTo(Object o) throws ClassCastException {

    // Only the value is compared and the index is ignored; equal values return 0, and the stable
    // sort then keeps their original order.
    if (!(o instanceof DoubleToSort)) throw new ClassCastException("A DoubleToSort object expected.");
    double value2 = ((DoubleToSort)o).getValue();
    if (this.value == value2) return 0;
    if (this.value > value2) return 1;
    
    return -1;

}

	
	public double getValue() {
		return value;
	}

	public int getIndex() {
		return index;
	}

	
	
}

}
