/*
 * Builds six JFreeChart line charts of the target star's projected baseline (Bp, theta, U, V, OPD
 * and DOPD) against a time axis derived from hour angle, each pairing a full track with a
 * single-point dot for the current time. The constructor puts series into datasets, builds the
 * charts, then fills the tracks at the HA scale. Tracks and dots are both read from the
 * projected-baseline model and both call initializeTargetParameters first, so their times use the
 * same offsets. setAssociatedChart replaces every chart and panel, so callers must fetch panels
 * through the getters again after calling it.
 */
package org.renvivel.paos.apes.uif;

import ch.unige.obs.skops.astro.AstronomicalData;

import org.renvivel.paos.apes.baseline.GroupProjectedBaseLineAndDelay;
import org.renvivel.paos.apes.baseline.ModelProjectedBaseLineAndDelay;
import org.renvivel.paos.apes.models.ModelTargetStar;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class PlotUVW_DopdTracksWithJFreeCharts
{


	// Create series
	private XYSeriesCollection dataset2 = new XYSeriesCollection();
	private XYSeriesCollection dataset3 = new XYSeriesCollection();
	private XYSeriesCollection dataset4 = new XYSeriesCollection();
	private XYSeriesCollection dataset5 = new XYSeriesCollection();
	private XYSeriesCollection dataset6 = new XYSeriesCollection();
	private XYSeriesCollection dataset7 = new XYSeriesCollection();
	
	/**
	 * Track series: one point per sampled hour angle strictly inside ±4.5 h, cleared and refilled
	 * by computeUVW_DopdTracksWithJFreeCharts.
	 */
	private XYSeries opdVsTime = new XYSeries("OPD");
	private XYSeries dopdVsTime = new XYSeries("DOPD");
	private XYSeries uVsTime = new XYSeries("U");
	private XYSeries vVsTime = new XYSeries("V");
	private XYSeries bpVsTime = new XYSeries("Bp");
	private XYSeries thetaVsTime = new XYSeries("Theta");

	/**
	 * Dot series: each holds one point after computeUVW_DopdDotsWithJFreeCharts runs, since that
	 * method clears it before adding.
	 */
	private XYSeries opdDot = new XYSeries("OPD_dot");
	private XYSeries dopdDot = new XYSeries("DOPD_dot");
	private XYSeries uDot = new XYSeries("U_dot");
	private XYSeries vDot = new XYSeries("V_dot");
	private XYSeries bpDot = new XYSeries("Bp_dot");
	private XYSeries thetaDot = new XYSeries("Theta_dot");
	
	// Create Charts
	private JFreeChart chart2;
	private JFreeChart chart3;
	private JFreeChart chart4;
	private JFreeChart chart5;
	private JFreeChart chart6;
	private JFreeChart chart7;

	// Create Panel
	private ChartPanel panels2;
	private ChartPanel panels3;
	private ChartPanel panels4;
	private ChartPanel panels5;
	private ChartPanel panels6;
	private ChartPanel panels7;
	
	/**
	 * Times of the target's transit in hours on each scale, recomputed by
	 * initializeTargetParameters from the current target and night.
	 */
	private double targetLst_hour;
	private double lstMidCivilNight_hour;
	private double deltaLstHour;
	private double deltaUtcHour;
	private double utcHour;
	private double lctHour;

	/**
	 * Time-scale ids passed to computeTimeAccordingToTheScale; any other value falls back to hour
	 * angle.
	 */
	public final int HA_SCALE = 0;
	public final int UTC_SCALE = 1;
	public final int LST_SCALE = 2;
	public final int LCT_SCALE = 3;
	
	/**
	 * Created on the first getInstance call, which also builds the charts and fills the tracks
	 * from the model's current state.
	 */
	private static PlotUVW_DopdTracksWithJFreeCharts instance = null;


	public static PlotUVW_DopdTracksWithJFreeCharts getInstance()
	{
		if (null == instance)
		{
			instance = new PlotUVW_DopdTracksWithJFreeCharts();
		}
		return instance;
	}//.

	/**
	 * Each dataset gets its track first and its dot second, so the shared renderer's rules for
	 * series 0 (lines only) and series 1 (shapes only) land on them.
	 */
	private PlotUVW_DopdTracksWithJFreeCharts()
	{
		dataset2.addSeries(bpVsTime);
		dataset2.addSeries(bpDot);

		dataset3.addSeries(thetaVsTime);
		dataset3.addSeries(thetaDot);

		dataset4.addSeries(uVsTime);
		dataset4.addSeries(uDot);

		dataset5.addSeries(vVsTime);
		dataset5.addSeries(vDot);

		dataset6.addSeries(opdVsTime);
		dataset6.addSeries(opdDot);

		dataset7.addSeries(dopdVsTime);
		dataset7.addSeries(dopdDot);
		
		setAssociatedChart("HA [h]");

		computeUVW_DopdTracksWithJFreeCharts(HA_SCALE);
	}//PlotUVW_DopdTracksWithJFreeCharts

	/**
	 * Rebuilds all six charts and panels with the given x-axis label; the datasets are reused, so
	 * the plotted data carries over, but the panels are new objects and panels already placed in a
	 * window keep the old label. The three trailing false flags turn off legend, tooltips and
	 * URLs.
	 */
	public void setAssociatedChart(String labelHourAngle)
	{
		System.out.println("setAssociatedChart label="+labelHourAngle);

		chart2 = ChartFactory.createXYLineChart(
				"", labelHourAngle,  "Bp [m]", dataset2,
				PlotOrientation.VERTICAL, false,false, false);		
		chart3 = ChartFactory.createXYLineChart(
				"", labelHourAngle,  "theta [deg]" , dataset3,
				PlotOrientation.VERTICAL, false, false, false);
		chart4 = ChartFactory.createXYLineChart(
				"", labelHourAngle,  "U [m]", dataset4,
				PlotOrientation.VERTICAL, false, false,  false);	
		chart5 = ChartFactory.createXYLineChart(
				"", labelHourAngle,   "V [m]" , dataset5,
				PlotOrientation.VERTICAL, false, false,  false);
		chart6 = ChartFactory.createXYLineChart(
				"", labelHourAngle,  "OPD [m]"  , dataset6,
				PlotOrientation.VERTICAL, false,false,  false);	
		chart7 = ChartFactory.createXYLineChart(
				"", labelHourAngle,   "DOPD [mm]" , dataset7,
				PlotOrientation.VERTICAL, false, false,  false);

		// Put the charts in panels
		panels2 = new ChartPanel(chart2);
		panels3 = new ChartPanel(chart3);
		panels4 = new ChartPanel(chart4);
		panels5 = new ChartPanel(chart5);
		panels6 = new ChartPanel(chart6);
		panels7 = new ChartPanel(chart7);

		// Set renderer on the chart.
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
        // tracks (series 0) as lines only, dots (series 1) as shapes only
		renderer.setSeriesShapesVisible(0, false);
		renderer.setSeriesLinesVisible(1,false);

		chart2.getXYPlot().setRenderer(renderer);
		chart3.getXYPlot().setRenderer(renderer);
		chart4.getXYPlot().setRenderer(renderer);
		chart5.getXYPlot().setRenderer(renderer);
		chart6.getXYPlot().setRenderer(renderer);
		chart7.getXYPlot().setRenderer(renderer);
	}//setAssociatedChart

	/**
	 * Right ascension in degrees divided by 15 gives the LST of transit in hours, e.g. 90° gives 6
	 * h. If mid civil night is at LST 7200 s, that is 7200/86400*24 = 2 h, so transit is 4
	 * sidereal hours later; that gap is converted to UTC hours by 86400 over the sidereal-second
	 * count per UTC day and added to the UTC and local civil times of mid civil night. Results are
	 * not wrapped, so they can fall outside 0–24 h.
	 */
	private void initializeTargetParameters()
	{
		targetLst_hour = ModelTargetStar.getInstance().getAlphaDegre()/ 15.0;
		lstMidCivilNight_hour = AstronomicalData.getLstMidCivilNight_sec()/ 86400.0 *24;
		deltaLstHour = targetLst_hour - lstMidCivilNight_hour;
		deltaUtcHour =  deltaLstHour* 86400.0/AstronomicalData.getNbSideralSecInAnUtcDay();
		
		utcHour = AstronomicalData.getUtcMidCivilNight_sec()/ 86400.0*24 + deltaUtcHour;
		lctHour = AstronomicalData.getLctMidCivilNight_sec()/ 86400.0*24  + deltaUtcHour;
	}

	/**
	 * Shifts the hour angle by the transit time on the chosen scale; e.g. on LST_SCALE with a 6 h
	 * transit, an hour angle of −1 h plots at 5 h.
	 */
	private double computeTimeAccordingToTheScale(double haCoord, int timeScaleId)
	{
		double time = haCoord;
		switch (timeScaleId)
		{
		case UTC_SCALE	:
			time = utcHour + haCoord;
			break;
		case LST_SCALE	:
			time = targetLst_hour + haCoord;
			break;
		case LCT_SCALE	:
			time =lctHour + haCoord;
			break;
		case HA_SCALE	:
		default			:
			time = haCoord;
			break;
		}
		return time;
	}

	/**
	 * Change notification is switched off for the clear and the adds so listeners are not told
	 * about every point; it is switched back on at the end. The dot series are left untouched, so
	 * after a scale change the dot keeps its old time until the dots method runs again.
	 */
	public void computeUVW_DopdTracksWithJFreeCharts(int timeScaleId)
	{
		ModelProjectedBaseLineAndDelay targetBaseLineParameters = GroupProjectedBaseLineAndDelay.getInstance().getPblTargetStar();

		double []haCoord = targetBaseLineParameters.getHaCoord();
		double []uCoord = targetBaseLineParameters.getUCoord();
		double []vCoord = targetBaseLineParameters.getVCoord();

		double []opdCoord = targetBaseLineParameters.getOPDCoord();
		double []deltaOpdCoord = targetBaseLineParameters.getDeltaOPD();

		// Only the samples computed; the last array slot is never written.
		int nbSteps = targetBaseLineParameters.getIndexCoordMax();

		opdVsTime.setNotify(false);
		dopdVsTime.setNotify(false);
		uVsTime.setNotify(false);
		vVsTime.setNotify(false);
		bpVsTime.setNotify(false);
		thetaVsTime.setNotify(false);

		opdVsTime.clear();
		dopdVsTime.clear();
		uVsTime.clear();
		vVsTime.clear();
		bpVsTime.clear();
		thetaVsTime.clear();

		// Must run before the loop, because every time computed below depends on these offsets.
		initializeTargetParameters ();
		 
		for (int i = 0; i < nbSteps; i++)
		{
			//Keep only dots within 4.5 hours before and after the transit. 
			double haCoord_hour = haCoord[i]/3600;
			if ( haCoord_hour > -4.5 && haCoord_hour < 4.5 )
			{

				// sqrt(u^2+v^2)
				double b = Math.sqrt(uCoord[i]*uCoord[i] + vCoord[i]*vCoord[i]);
				// atan2(u, v) measures the angle from the V axis towards U, in (−180°, 180°]; u =
				// v gives 45°, and u = v = 0 gives 0°.
				double theta_deg = (Math.atan2(uCoord[i],vCoord[i])/ Math.PI)* 180;

				// The delta OPD is measured from the target, so the target's own stays 0: this
				// track is the zero line on which the current-time dot sits.
				double dopd = 1000*deltaOpdCoord[i];  //deltaOpdCoord is in [m], set it in [mm]     

				double time = computeTimeAccordingToTheScale(haCoord_hour, timeScaleId);
				
				opdVsTime.add(time, opdCoord[i]);
				dopdVsTime.add(time, dopd);
				uVsTime.add(time, uCoord[i]);
				vVsTime.add(time, vCoord[i]);
				bpVsTime.add(time, b);
				thetaVsTime.add(time, theta_deg);
			}//if time within 4.5 hours
		}//for each coordinates

		opdVsTime.setNotify(true);
		dopdVsTime.setNotify(true);
		uVsTime.setNotify(true);
		vVsTime.setNotify(true);
		bpVsTime.setNotify(true);
		thetaVsTime.setNotify(true);
	}//computeUVW_DopdTracksWithJFreeCharts

	/**
	 * Places one dot per chart at the sample whose index the model returns for the time stamp,
	 * truncated to an int. The hour-angle window of the tracks is not applied, so the dot can fall
	 * outside the plotted track. b and theta use the same formulas as the tracks, so the dot lies
	 * on its track.
	 */
	public void computeUVW_DopdDotsWithJFreeCharts(int timeScaleId, double timeStamp)
	{		
		ModelProjectedBaseLineAndDelay targetBaseLineParameters = GroupProjectedBaseLineAndDelay.getInstance().getPblTargetStar();

		double []haCoord = targetBaseLineParameters.getHaCoord();
		double []uCoord = targetBaseLineParameters.getUCoord();
		double []vCoord = targetBaseLineParameters.getVCoord();

		double []opdCoord = targetBaseLineParameters.getOPDCoord();
		double []deltaOpdCoord = targetBaseLineParameters.getDeltaOPD();


		int index = targetBaseLineParameters.getIndexFromSt((int)timeStamp);
		double haCoord_hour = haCoord[index] / 3600;

		initializeTargetParameters ();
		 
		double time = computeTimeAccordingToTheScale(haCoord_hour, timeScaleId);
		
		double b = Math.sqrt(uCoord[index]*uCoord[index] + vCoord[index]*vCoord[index]);
		double theta_deg = (Math.atan2(uCoord[index],vCoord[index])/Math.PI) * 180;
	
		opdDot.clear();
		opdDot.add(time,opdCoord[index]);
		dopdDot.clear();
		dopdDot.add(time,1000*deltaOpdCoord[index]);  //deltaOpdCoord is in [m], set it in [mm]
		uDot.clear();
		uDot.add(time,uCoord[index]);
		vDot.clear();
		vDot.add(time,vCoord[index]);
		bpDot.clear();
		bpDot.add(time,b);	
		thetaDot.clear();
		thetaDot.add(time, theta_deg);
		
		// Debug trace of the placed dot on stdout.
		System.out.println("Time="+time+"    opd="+opdCoord[index]+"    index="+index);
	}//computeUVW_DopdDotsWithJFreeCharts
	
	/**
	 * @return Returns the panels2.
	 */
	public ChartPanel getPanels2()
	{
		// Bp panel; a new object after each setAssociatedChart call.
		return panels2;
	}//getPanels2

	/**
	 * @return Returns the panels3.
	 */
	public ChartPanel getPanels3()
	{
		// Theta panel, in degrees.
		return panels3;
	}//getPanels3

	/**
	 * @return Returns the panels4.
	 */
	public ChartPanel getPanels4()
	{
		// U panel.
		return panels4;
	}//getPanels4

	/**
	 * @return Returns the panels5.
	 */
	public ChartPanel getPanels5()
	{
		// V panel.
		return panels5;
	}//getPanels5

	/**
	 * @return Returns the panels6.
	 */
	public ChartPanel getPanels6()
	{
		// OPD panel, in metres.
		return panels6;
	}//getPanels6

	/**
	 * @return Returns the panels7.
	 */
	public ChartPanel getPanels7()
	{
		// DOPD panel, in millimetres.
		return panels7;
	}//getPanels7
}//PlotUVW_DopdTracksWithJFreeCharts
