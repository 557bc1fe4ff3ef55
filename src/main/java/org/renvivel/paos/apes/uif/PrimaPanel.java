/*
 * Assembles the "Astrometric Motion" panel: a top row holds the parallactic and orbital motion
 * canvases, each framed, next to a result panel with a PAF panel beneath it, and under that row
 * sits a limit-observability panel that starts hidden. Getters give other code the two canvases
 * and the limit panel, and printLayers dumps both canvases' layers to stdout.
 */
package org.renvivel.paos.apes.uif;

import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.mvc.Controller;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.renvivel.paos.apes.util.ApesCanvas;

public class PrimaPanel extends JPanel
{
	private static final long serialVersionUID = 2252221702101914992L;

	private OrbitalMotionCanvas orbitalMotionCan;
	private ParallacticMotionCanvas parallacticMotionCan;
	private LimitObservabilityPanel limitObservabilityPanel;
	
	public PrimaPanel() 
	{
		// Builds the whole component tree once, at construction.
		createComponentsAstrometry();
	}//PrimaPanel

	public void createComponentsAstrometry()
	{
		parallacticMotionCan = new ParallacticMotionCanvas();

		orbitalMotionCan = new OrbitalMotionCanvas();
		JPanel cc = new JPanel();				
		cc.setLayout(new BoxLayout(cc, BoxLayout.X_AXIS));
		cc.add(putABorderOnMyCanvas(parallacticMotionCan));
		cc.add(putABorderOnMyCanvas(orbitalMotionCan));

		// Canvas/Panels
		AstrometryResultPanel resultPanel = new AstrometryResultPanel();
		AstrometryMakeAPafPanel makeAPafPanel = new AstrometryMakeAPafPanel();

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(resultPanel, BorderLayout.CENTER);		
		p.add( makeAPafPanel, BorderLayout.SOUTH);	

		// The limit panel's controller is bound to the observation-date model.
		Controller controller = new Controller(ModelObservationDate.getInstance());
		limitObservabilityPanel = new LimitObservabilityPanel(controller);
		

		// At top : Paralactic Motion, Orbital Motion and PAF 		
		JPanel canvPell = new JPanel();				
		canvPell.setLayout(new BoxLayout(canvPell, BoxLayout.X_AXIS));
		canvPell.add(cc);
		canvPell.add(p);
		
		// A vertical box stacks the top row above the limit panel.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(canvPell);
		add(limitObservabilityPanel);
		// Starts hidden; BoxLayout gives it no space while it is invisible, and it can be shown
		// later through getLimitObservabilityPanel.
		limitObservabilityPanel.setVisible(false);
		setBorder(BorderFactory.createTitledBorder("Astrometric Motion"));
	}//createComponentsAstrometry

	/**
	 * Wraps a canvas in a vertical box panel with a raised bevel outside and a 5-pixel empty
	 * margin inside.
	 */
	private JPanel putABorderOnMyCanvas(ApesCanvas can)
	{
		JPanel pCarre = new JPanel();
		pCarre.setLayout(new BoxLayout(pCarre,BoxLayout.Y_AXIS));
		pCarre.add(can);
		pCarre.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
				BorderFactory.createEmptyBorder(5,5,5,5)));
		return pCarre;
	}//putABorderOnMyCanvas

	public void printLayers()
	{
		System.out.println("---------- orbitalMotionCan layers     --------");
		orbitalMotionCan.printLayers();
		System.out.println("---------- parallacticMotionCan layers --------");
		parallacticMotionCan.printLayers();
	}//printLayers

	public ParallacticMotionCanvas getParallacticMotionCan()
	{
		return parallacticMotionCan;
	}//getParallacticMotionCan


	public OrbitalMotionCanvas getOrbitalMotionCan()
	{
		return orbitalMotionCan;
	}//getOrbitalMotionCan


	/**
	 * @return Returns the limitObservabilityPanel.
	 */
	public LimitObservabilityPanel getLimitObservabilityPanel()
	{
		return limitObservabilityPanel;
	}//getLimitObservabilityPanel
}//PrimaPanel
