/*
 * Shows a time-scale combo box above a three-by-two grid of six chart panels taken from the shared
 * PlotUVW_DopdTracksWithJFreeCharts instance. One instance, built on the first getInstance(),
 * listens to the observation moment, observation date, observatory position and target star
 * models. While the window is visible, each event raises it and recomputes the tracks, then the
 * current-time dots, for the selected time-scale index. Choosing a scale passes its label to the
 * plotter, refills the grid with the panels the plotter then returns, and recomputes. Events are
 * skipped while the window is hidden, so showing it through setUVW_DopdPanelVisible recomputes.
 */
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

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.renvivel.paos.apes.models.ModelObservationMoment;
import org.renvivel.paos.apes.models.ModelTargetStar;

public class UVW_DopdFrame extends JFrame implements InterfaceMvcListener {
	private static final long serialVersionUID = -7546155182503999100L;
    
    //==========================================================================================
    // ATTRIBUTES
    //==========================================================================================
	
	private	PlotUVW_DopdTracksWithJFreeCharts plotUVW_DopdTracksWithJFreeCharts = PlotUVW_DopdTracksWithJFreeCharts.getInstance(); 
	/**
	 * The selected index (0 HA, 1 UTC, 2 LST, 3 LCT) goes to the compute methods; the selected
	 * label string goes to setAssociatedChart.
	 */
	private JComboBox time1ComboBox;
	/**
	 * Assigned after the combo listener is installed. The listener only reads it when the user
	 * picks an entry, by which time the constructor has set it.
	 */
	private JPanel pane1;
	//Singleton
    //==========================================================================================
    
    private static UVW_DopdFrame instance;
    public static UVW_DopdFrame getInstance() {
    	if (null == instance) {
    		instance = new UVW_DopdFrame();
    	}
    	return instance;
    }

    //==========================================================================================
    // CONSTRUCTORS
    //==========================================================================================

    /**
     * Constructor
     */
    private UVW_DopdFrame() {
    	super ("UV, OPD & DOPD");
    	
    	// Creation of the menu bar:
    	JMenuBar JBar = new JMenuBar();
    	setJMenuBar(JBar);

    	// Creation of the items of the menu:
    	JMenuItem Ditem = new JMenuItem("Dismiss");
    	JBar.add(Ditem);
        Ditem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
    			UVW_DopdFrame.this.setVisible(false);
			}
    	});

        //Create a panel that uses BoxLayout.
        final JPanel mainPanel = (JPanel) this.getContentPane();

        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(BorderFactory.createTitledBorder("Nights"));

        //Create the combo box.
        JPanel boxPanel = new JPanel(new GridLayout(0,2));
        // With GridLayout(0,2), the label and the combo box share a single row of two cells.
        boxPanel.add(new JLabel("Time Scale"));
        
        String[] typepannel = {"HA [h]", "UTC [h]", "LST [h]", "LCT [h]"};
        time1ComboBox = new JComboBox(typepannel);
        //Set up the ComboBox.
        time1ComboBox.setFocusable(false);

        // Set before the listener is attached, so this selection triggers no rebuild while pane1
        // is still null.
        time1ComboBox.setSelectedIndex(0);

        time1ComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	 // The label goes to the plotter first. The grid is then emptied and refilled in
            	 // the same order as the constructor, panels 2 to 7, with whatever panels the
            	 // plotter returns for the new label.
            	 plotUVW_DopdTracksWithJFreeCharts.setAssociatedChart((String)time1ComboBox.getSelectedItem());
            	 
                 pane1.removeAll();
                 pane1.add(plotUVW_DopdTracksWithJFreeCharts.getPanels2());
                 pane1.add(plotUVW_DopdTracksWithJFreeCharts.getPanels3());
                 pane1.add(plotUVW_DopdTracksWithJFreeCharts.getPanels4());
                 pane1.add(plotUVW_DopdTracksWithJFreeCharts.getPanels5());
                 pane1.add(plotUVW_DopdTracksWithJFreeCharts.getPanels6());
                 pane1.add(plotUVW_DopdTracksWithJFreeCharts.getPanels7());
                 // Repacks so the window fits the replaced panels.
                 UVW_DopdFrame.this.pack();

                 // Tracks are computed before dots, since the dots for currentTime_sec lie on the
                 // tracks.
                 plotUVW_DopdTracksWithJFreeCharts.computeUVW_DopdTracksWithJFreeCharts(time1ComboBox.getSelectedIndex());
          		 double currentTime_sec = ModelObservationMoment.getInstance().getLocalSideralTime_sec(); 
            	plotUVW_DopdTracksWithJFreeCharts.computeUVW_DopdDotsWithJFreeCharts(time1ComboBox.getSelectedIndex(), currentTime_sec);
            }
                     
        });
        boxPanel.add(time1ComboBox);
        
        // Three rows of two: the six panels fill the grid row by row, 2 and 3 in the first row, 4
        // and 5 in the second, 6 and 7 in the third.
        pane1 = new JPanel(new GridLayout(3,2));

        this.setResizable(true);
        
        // pack() below reads this 600 by 800 preferred size.
        this.setPreferredSize(new Dimension(600, 800));

        pane1.add(plotUVW_DopdTracksWithJFreeCharts.getPanels2());
        pane1.add(plotUVW_DopdTracksWithJFreeCharts.getPanels3());
        pane1.add(plotUVW_DopdTracksWithJFreeCharts.getPanels4());
        pane1.add(plotUVW_DopdTracksWithJFreeCharts.getPanels5());
        pane1.add(plotUVW_DopdTracksWithJFreeCharts.getPanels6());
        pane1.add(plotUVW_DopdTracksWithJFreeCharts.getPanels7());
        
        
        mainPanel.add(boxPanel);
        mainPanel.add(Box.createVerticalStrut(10));
        mainPanel.add(pane1);
        
        pack(); // redimensionne la fenetre
        
        // The window never takes keyboard focus, so toFront() in valueChanged raises it without
        // pulling focus away.
        this.setFocusableWindowState(false);

		//Listen to model changes
        ModelObservationMoment.getInstance().addValueListener(this);
        ModelObservationDate.getInstance().addValueListener(this);
        ModelObservatoryPosition.getInstance().addValueListener(this);
        ModelTargetStar.getInstance().addValueListener(this);
    }

    public void setUVW_DopdPanelVisible (boolean b) {
        setVisible (b);
        if (b) {
            // Restores the window from iconified when it is shown.
            setExtendedState (Frame.NORMAL);
            // events are skipped while hidden: the tracks and dots are brought up to date here
            plotUVW_DopdTracksWithJFreeCharts.computeUVW_DopdTracksWithJFreeCharts(time1ComboBox.getSelectedIndex());
            // The tracks and dots are recomputed on showing, because events were skipped while the
            // window was hidden.
            plotUVW_DopdTracksWithJFreeCharts.computeUVW_DopdDotsWithJFreeCharts(time1ComboBox.getSelectedIndex(), ModelObservationMoment.getInstance().getLocalSideralTime_sec());
        }
    }

	
    //==========================================================================================
    // METHODS InterfaceController
    //==========================================================================================

    public void valueChanged(MvcChangeEvent event) {
    	if (event.getDebug())
    		System.out.println("---------------> "+getClass()+".valueChanged(event)  from = " + event.getSource() + " enumId = " + event.getId());
    	// Hidden frames skip all recomputation until setUVW_DopdPanelVisible(true) is called.
    	if (isVisible() == false)
    		return;
		System.out.println("tracks toFront");
    	// Every model event raises the window above others.
    	this.toFront();
    	// The time scale comes from the combo box on every event. The dots follow the tracks on
    	// every event, since they lie on them.
    	plotUVW_DopdTracksWithJFreeCharts.computeUVW_DopdTracksWithJFreeCharts(time1ComboBox.getSelectedIndex());
		// The dots are placed at the current local sidereal time, read in seconds.
		double currentTime_sec = ModelObservationMoment.getInstance().getLocalSideralTime_sec(); 
		// plot positions on tracks for the current sidereal time
		plotUVW_DopdTracksWithJFreeCharts.computeUVW_DopdDotsWithJFreeCharts(time1ComboBox.getSelectedIndex(),currentTime_sec);
    }

}
