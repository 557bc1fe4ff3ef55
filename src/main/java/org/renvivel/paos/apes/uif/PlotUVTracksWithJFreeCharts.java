/*
 * Keeps one JFreeChart XY chart of the target star's u-v tracks in metres and fills its data
 * series. The single instance builds the chart, ties six series to fixed renderer indices and
 * fills the tracks once. Later calls to computeUVTracksWithJFreeCharts refill the tracks, and
 * computeUVDotsWithJFreeCharts moves the current dots. Both read the target star's arrays from
 * GroupProjectedBaseLineAndDelay, and the chart follows them through the shared series. getPanels1
 * hands out the panel for display.
 */
package org.renvivel.paos.apes.uif;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;

import org.renvivel.paos.apes.baseline.GroupProjectedBaseLineAndDelay;
import org.renvivel.paos.apes.baseline.ModelProjectedBaseLineAndDelay;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;

public class PlotUVTracksWithJFreeCharts {
    
    /**
     * The order in which series are added to this collection gives the renderer indices 0 to 5
     * used in the constructor.
     */
    private XYSeriesCollection dataset1 = new XYSeriesCollection();

    /**
     * With autoSort false, points keep their insertion order, so each track is joined in sample
     * order rather than sorted by u.
     */
    private XYSeries uvTracksPos = new  XYSeries( "UV Tracks Pos",false);
    private XYSeries uvTracksNeg = new  XYSeries( "UV Tracks Neg",false);
    private XYSeries uvTracksZeroPos = new  XYSeries( "UV Tracks Zero Pos",false);
    private XYSeries uvTracksZeroNeg = new  XYSeries( "UV Tracks Zero Neg",false);
    private XYSeries uvDotPos = new  XYSeries( "UV Dot Pos",false);
    private XYSeries uvDotsNeg = new  XYSeries( "UV Dot Neg",false);
    
    private JFreeChart chart1;
    private ChartPanel panels1;
    
    private static PlotUVTracksWithJFreeCharts plotUVTracksWithJFreeCharts;
    
    /**
     * The instance is created on the first call. Because the constructor already computes the
     * tracks, the target star's projected-baseline data must be available by then.
     */
    public static PlotUVTracksWithJFreeCharts getInstance(){
        if (null == plotUVTracksWithJFreeCharts) {
            plotUVTracksWithJFreeCharts = new PlotUVTracksWithJFreeCharts();
        }
        return plotUVTracksWithJFreeCharts;
    }
    // ---------------------------------------------------------------------------
    // private to enforce singleton pattern
    // ---------------------------------------------------------------------------
    private PlotUVTracksWithJFreeCharts() {
        // The add order fixes the indices: 0 and 1 are the tracks, 2 and 3 the zero hour-angle
        // points, 4 and 5 the current dots.
        dataset1.addSeries(uvTracksPos);
        dataset1.addSeries(uvTracksNeg);
        dataset1.addSeries(uvTracksZeroPos);
        dataset1.addSeries(uvTracksZeroNeg);
        dataset1.addSeries(uvDotPos);
        dataset1.addSeries(uvDotsNeg);
        chart1 = ChartFactory.createXYLineChart(
            "",      //  chart title
            "U [m]",                    //  X-Axis label
            "V [m]",                    //  Y-Axis label
            dataset1,                    //  data
            PlotOrientation.VERTICAL,
            false,                       //  include legend
            false,
            false
        );
        chart1.setBackgroundPaint(Color.white);
        panels1 = new ChartPanel(chart1);
        panels1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4), BorderFactory.createLineBorder(Color.black)));
        panels1.setSize(new Dimension(300, 300));
        XYLineAndShapeRenderer xYLineAndShapeRenderer = new XYLineAndShapeRenderer();
        // Tracks are drawn as lines only and dots as shapes only; the two zero series keep both
        // lines and shapes.
        xYLineAndShapeRenderer.setSeriesShapesVisible(0, false);
        xYLineAndShapeRenderer.setSeriesShapesVisible(1, false);
        xYLineAndShapeRenderer.setSeriesShapesVisible(2, false);
        xYLineAndShapeRenderer.setSeriesShapesVisible(3, false);
        xYLineAndShapeRenderer.setSeriesLinesVisible(4, false);
        xYLineAndShapeRenderer.setSeriesLinesVisible(5, false);
        xYLineAndShapeRenderer.setSeriesPaint(0, Color.blue);
        xYLineAndShapeRenderer.setSeriesPaint(1, Color.red);
        xYLineAndShapeRenderer.setSeriesPaint(2, Color.black);
        xYLineAndShapeRenderer.setSeriesPaint(3, Color.black);
        xYLineAndShapeRenderer.setSeriesPaint(4, Color.green);
        xYLineAndShapeRenderer.setSeriesPaint(5, Color.green);
        XYPlot plot1 = chart1.getXYPlot();
        plot1.setRenderer(xYLineAndShapeRenderer);
        plot1.setBackgroundPaint(Color.lightGray);
        plot1.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
        plot1.setDomainGridlinePaint(Color.white);
        plot1.setRangeGridlinePaint(Color.white);
        plot1.setBackgroundPaint(Color.white);
        plot1.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot1.setRangeGridlinePaint(Color.LIGHT_GRAY);
        // A cross for the u=0 and v=0 axes, spanning -200 to 200 m whatever the data range.
        final XYLineAnnotation uLine = new XYLineAnnotation(-200, 0, 200, 0);
        final XYLineAnnotation vLine = new XYLineAnnotation(0, -200, 0, 200);
        plot1.addAnnotation(uLine);
        plot1.addAnnotation(vLine);

        computeUVTracksWithJFreeCharts();
    }
    
    
    /**
     * Rebuilds the four track series from the target star's hour-angle, u and v arrays, keeping
     * only samples whose hour angle lies strictly inside ±4.5 h.
     */
    public void computeUVTracksWithJFreeCharts() {
        ModelProjectedBaseLineAndDelay  targetStar = GroupProjectedBaseLineAndDelay.getInstance().getPblTargetStar();
        double[] hACoords = targetStar.getHaCoord();        
        double[] uCoords = targetStar.getUCoord();
        double[] vCoords = targetStar.getVCoord();
        // only the samples computed; the last array slot is never written
        int numberOfSamples = targetStar.getIndexCoordMax();
        // Notifications stay off while the series are cleared and refilled, so listeners are not
        // told about every single point.
        uvTracksPos.setNotify(false);
        uvTracksNeg.setNotify(false);
        uvTracksZeroNeg.setNotify(false);
        uvTracksZeroPos.setNotify(false);
        uvTracksPos.clear();
        uvTracksNeg.clear();
        uvTracksZeroNeg.clear();
        uvTracksZeroPos.clear();
        for (int i = 0; i < numberOfSamples; i++) {
            // Hour angle is divided by 3600 before the ±4.5 test, so the stored value is in
            // seconds: 16200 gives 4.5 h, which the strict bounds exclude.
            double ha = hACoords[i]/3600.00;
            if (ha > (-4.5) && ha < 4.5) {
                uvTracksPos.add(uCoords[i], vCoords[i]);
                // Each point is also added mirrored as (-u, -v), so the second track is the first
                // reflected through the origin.
                uvTracksNeg.add(-uCoords[i], -vCoords[i]);
                // This is an exact equality test, so a zero hour-angle point appears only when a
                // sample falls exactly on 0.
                if (ha==0) {
                    uvTracksZeroNeg.add(-uCoords[i], -vCoords[i]);
                    uvTracksZeroPos.add(uCoords[i], vCoords[i]);
                }
            }
        }
        uvTracksPos.setNotify(true);
        uvTracksNeg.setNotify(true);
        uvTracksZeroNeg.setNotify(true);
        uvTracksZeroPos.setNotify(true);
    }  

    
    
    /**
     * Moves each of the two dots to the sample for currentSt and to its mirror. The int cast
     * truncates, so 3725.9 looks up the index for 3725. These series keep notifications on, so
     * each clear and add reaches the chart.
     */
    public void computeUVDotsWithJFreeCharts(double currentSt) {
        ModelProjectedBaseLineAndDelay  targetStar = GroupProjectedBaseLineAndDelay.getInstance().getPblTargetStar();
        double[] uCoords = targetStar.getUCoord();
        double[] vCoords = targetStar.getVCoord();
        int indexFromSt = targetStar.getIndexFromSt((int) currentSt);
        uvDotPos.clear();
        uvDotPos.add(uCoords[indexFromSt], vCoords[indexFromSt]);
        uvDotsNeg.clear();
        uvDotsNeg.add(-uCoords[indexFromSt], -vCoords[indexFromSt]);
    }  

    // accessor
    
    public ChartPanel getPanels1() {
        // Returns the one panel built in the constructor.
        return panels1;
    }

}
