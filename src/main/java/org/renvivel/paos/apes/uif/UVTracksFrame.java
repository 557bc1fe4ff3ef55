package org.renvivel.paos.apes.uif;

import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.models.ModelObservatoryPosition;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.renvivel.paos.apes.baseline.ModelBaseLine;
import org.renvivel.paos.apes.models.ModelObservationMoment;
import org.renvivel.paos.apes.models.ModelTargetStar;

public class UVTracksFrame extends JFrame implements InterfaceMvcListener {
	private static final long serialVersionUID = -7546155182503999100L;
    
    //==========================================================================================
    // ATTRIBUTES
    //==========================================================================================
	
	PlotUVTracksWithJFreeCharts plotUVTracksWithJFreeCharts; 

	//Singleton
    //==========================================================================================
    
    private static UVTracksFrame instance;
    public static UVTracksFrame getInstance() {
    	if (null == instance)
    		instance = new UVTracksFrame();
    	return instance;
    }

    //==========================================================================================
    // CONSTRUCTORS
    //==========================================================================================

    /**
     * Constructor
     */
    private UVTracksFrame() {
    	super ("UV-Tracks");
    	
    	// Creation of the menu bar:
    	JMenuBar JBar = new JMenuBar();
    	setJMenuBar(JBar);

    	// Creation of the items of the menu:
    	JMenuItem Ditem = new JMenuItem("Dismiss");
    	JBar.add(Ditem);
        Ditem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
    			UVTracksFrame.this.setVisible(false);
			}
    	});

    	plotUVTracksWithJFreeCharts = PlotUVTracksWithJFreeCharts.getInstance();
         
        //Create a panel that uses a one-column GridLayout.
        JPanel panelWithCharts = new JPanel();
        // Zero rows with one column: the grid has a single column and adds a row per component.
        panelWithCharts.setLayout(new GridLayout(0, 1));
        this.setResizable(true);
        
        // The preferred size is set before pack(), so pack() sizes the frame to 500 x 500.
        this.setPreferredSize(new Dimension(500, 500));

        panelWithCharts.add(plotUVTracksWithJFreeCharts.getPanels1());
      
        this.getContentPane().add(panelWithCharts);
        
        pack(); // redimensionne la fenetre
        
        // The frame never takes keyboard focus, so toFront() raises it without pulling
        // focus from the window the user is typing in.
        this.setFocusableWindowState(false);

		//Listen to model changes
        ModelObservationMoment.getInstance().addValueListener(this);
        ModelObservatoryPosition.getInstance().addValueListener(this);
        ModelTargetStar.getInstance().addValueListener(this);
        ModelBaseLine.getInstance().addValueListener(this);
        //Listen to date changes
        ModelObservationDate.getInstance().addValueListener(this);
    }

    public void setUVTracksPanelVisible (boolean b) {
        setVisible (b);
        if (b) {
            setExtendedState (Frame.NORMAL);
            // events are skipped while hidden: the tracks and dots are brought up to date here
            plotUVTracksWithJFreeCharts.computeUVTracksWithJFreeCharts();
            plotUVTracksWithJFreeCharts.computeUVDotsWithJFreeCharts(ModelObservationMoment.getInstance().getLocalSideralTime_sec());
        }
    }

	
    //==========================================================================================
    // METHODS InterfaceController
    //==========================================================================================

    public void valueChanged(MvcChangeEvent event) {
    	if (event.getDebug())
    		System.out.println("---------------> "+getClass()+".valueChanged(event)  from = " + event.getSource() + " enumId = " + event.getId());
    	// Hidden frames skip all recomputation; showing the frame recomputes.
    	if (isVisible() == false)
    		return;
		System.out.println("UV toFront");
    	this.toFront();
		// Tracks are recomputed on every event from any listened model, and the dots with them,
		// since they lie on the tracks.
		plotUVTracksWithJFreeCharts.computeUVTracksWithJFreeCharts();
		double currentTime_sec = ModelObservationMoment.getInstance().getLocalSideralTime_sec(); 
		// plot positions on tracks for the current sidereal time
		plotUVTracksWithJFreeCharts.computeUVDotsWithJFreeCharts(currentTime_sec);
    }

}
