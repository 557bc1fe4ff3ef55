package org.renvivel.paos.apes.uif;

import ch.unige.obs.skops.elevationPlot.ElevationPlotPanel;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.models.ModelObservatoryPosition;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.renvivel.paos.apes.baseline.BaseLineSelectionFrame;
import org.renvivel.paos.apes.baseline.ModelBaseLine;
import org.renvivel.paos.apes.demo.ApesDemonstrationFrame;
import org.renvivel.paos.apes.etc.GroupModelEtcResult;
import org.renvivel.paos.apes.help.AboutApesFrame;
import org.renvivel.paos.apes.models.ModelObservationMoment;
import org.renvivel.paos.apes.models.ModelTargetStar;
import org.renvivel.paos.apes.orm.PafMakerFrame;
import org.renvivel.paos.apes.preferences.ApesPreferencesFrame;
import org.renvivel.paos.apes.preferences.EnumPreferences;
import org.renvivel.paos.apes.preferences.ModelPreferences;
import org.renvivel.paos.apes.scheduler.SchedulerWidgetFrame;
import org.renvivel.paos.apes.util.ApesCanvas;

/**
 * Main window of APES.
 */
public class ApesUif extends JFrame
{
    private static final long serialVersionUID = 7602454412795407668L;

    /** General informations panel */
    private GeneralInformationsPanel generalInformationsPanel;

    /** Apes menus*/
    private ApesMenus apesMenus;

    /** This panel contains the differentials rates curves */
    public PrimaPanel primaPanel;

    /** Singleton instance of Apesuif*/
    private static ApesUif instance = null;

    /**
     * Get the unique instance of this class
     * @return return the instance of ApesUif
     */
    public static ApesUif getInstance()
    {
        if (null == instance)
        {
            instance = new ApesUif();
        }
        return instance;
    }

    /**
     * Creates a new ApesUif.
     *
     */
    private ApesUif()
    {
        // call the super class constructor
        super("Astrometric observation PrEparation Software - APES - v1.0");
        // Every top-level singleton frame is created before the menus and before preferences set
        // its visibility. That way each constructor has already run when a menu or preference
        // first touches it.
        initialiseAllTopLevelFrames();
        // initialize the menu and setting this menu into ApesUif
        apesMenus = new ApesMenus(this);
        // Order matters below: the contents are built and the frame is packed before the canvas
        // backgrounds are initialised. AWT returns null from getGraphics until the frame is
        // displayable, and pack() makes it so.
        this.setJMenuBar(apesMenus);

        // create components and initialize the different panels
        Component contents = createComponents();

        // insert the contents into the GUI
        this.getContentPane().add(contents, BorderLayout.CENTER);

        // resize and display the GUI window at its natural size
        this.pack();

        // Init the Parallactic  motion DifferentialCanvas
         primaPanel.getParallacticMotionCan().initBackground
        (primaPanel.getParallacticMotionCan().getGraphics());
        // Init the Orbital motion DifferentialCanvas
        primaPanel.getOrbitalMotionCan().initBackground
        (primaPanel.getOrbitalMotionCan().getGraphics());

        // Closing the main window exits the application. The window listener added below runs
        // first and disposes the frame.
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        apesMenus.addListenerOnMenus();
        addListenerForExitManagement();
        // display the GUI window
        this.setVisible(true);
        // The secondary frames are shown or hidden only after the main window is visible, each
        // from its own boolean preference.
        setTopLevelFrameVisibility();

    }
    /**
     * Disposes the window when it is closing
     */
    private void addListenerForExitManagement()
    {
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                dispose();
            }
        });
    }

    /**
     * Sets the visibility of the top level frames from the preferences
     */
    private void setTopLevelFrameVisibility()
    {
        ModelPreferences modelPreferences = ModelPreferences.getInstance();
        System.out.println("ApesUif:modelPreferences "+modelPreferences.modelToString());
        SkyCalendarFrame.getInstance().setEphemeridsPanelVisible(modelPreferences.getBooleanValue(EnumPreferences.SHOWEPHEMERIDS_BOOL));
        DetailedEtcFrame.getInstance().setDetailedEtcPanelVisible(modelPreferences.getBooleanValue(EnumPreferences.SHOWDETAILEDETC_BOOL));
        SchedulerWidgetFrame.getInstance().setSchedulerVisible(modelPreferences.getBooleanValue(EnumPreferences.SHOWSCHEDULER_BOOL));
    }
    /**
     * initializeElevationPLotPanel
     * @return the elevation plot panel connected to its models
     */
    private ElevationPlotPanel initializeElevationPLotPanel()
    {
        // First the ElevationPlotPanel
        ElevationPlotPanel elevationPlotPanel =
            new ElevationPlotPanel(800, 150, true, true);

        // connect the ModelTargetStar to the elevationPlotPanel
        ModelTargetStar.getInstance().addTargetChangedListener(
            elevationPlotPanel);

        // addSideralTimeChangedListener
        ModelObservationMoment modelObservationSideralTime =
            ModelObservationMoment.getInstance();
        // The plot is registered as a listener on each model singleton (target, sidereal time,
        // date, site, baseline, exposure results), so it is notified of every change.
        modelObservationSideralTime.addSideralTimeChangedListener(elevationPlotPanel);

        // addDateChangedListener
        ModelObservationDate modelObservationDate = ModelObservationDate.getInstance();
        modelObservationDate.addDateChangedListener(elevationPlotPanel);

        // addObservatoryLocationChangedListener
        ModelObservatoryPosition modelObservatoryPosition =
            ModelObservatoryPosition.getInstance();
        modelObservatoryPosition.addObservatoryLocationChangedListener(elevationPlotPanel);

        // the modelBaseLine
        ModelBaseLine modelBaseLine = ModelBaseLine.getInstance();
        modelBaseLine.addBaseLineChangedListener
        (elevationPlotPanel);       
        
        // the modelExpositionParameters
        GroupModelEtcResult groupModelEtcResult =     GroupModelEtcResult.getInstance();
        groupModelEtcResult.addExpositionParametersChangedListener(
            elevationPlotPanel);

        // The link is two-way: the moment model also listens to mouse motion on the plot.
        elevationPlotPanel.addElevationPlotMotionListener(
            ModelObservationMoment.getInstance());

        return elevationPlotPanel;
    }

    /**
     * initialise all TopLevelFrames
     */
    private void initialiseAllTopLevelFrames()
    {
        ApesPreferencesFrame.getInstance();
        BaseLineSelectionFrame.getInstance();
        SkyCalendarFrame.getInstance();
        ExpertFrame.getInstance();
        DetailedEtcFrame.getInstance();
        SchedulerWidgetFrame.getInstance();
        PafMakerFrame.getInstance();
        AboutApesFrame.getInstance();
        ApesDemonstrationFrame.getInstance();
    }

    /**
     * createComponents
     * @return  the Component containing all panels
     */
    private Component createComponents() 
    {
        // One GridBagLayout instance lays out both the main panel and the elevation plot holder.
        // Constraints are stored per component, so each component needs its own setConstraints
        // call.
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        int y = 0;
        
        JPanel panel = new JPanel();
        panel.setLayout(gridbag);
        
        GridBagConstraints c2=new GridBagConstraints();
        c2.anchor = GridBagConstraints.CENTER;
        c2.fill = GridBagConstraints.HORIZONTAL;
        
        // This overrides the HORIZONTAL fill set above, so every row of the main panel fills in
        // both directions.
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        
        //  INFORMATIONS PANEL 
        ++y;
        this.generalInformationsPanel=new GeneralInformationsPanel();
        // The rows get vertical weights 5, 500 and 0. Extra height is split about 1% to the
        // information panel, 99% to the elevation plot, and none to the PRIMA panel.
        buildConstraints(c, 0, y, 10, 1, 100, 5);
        gridbag.setConstraints(generalInformationsPanel, c);
        panel.add(generalInformationsPanel);
        
        //  Elevation Plot PANEL 
        ++y;
        ElevationPlotPanel elevationPlotPanel=this.initializeElevationPLotPanel();
        
        // create a panel holding the elevation plot
        JPanel elevationPlotPanelRigth = new JPanel();
        elevationPlotPanelRigth.setLayout(gridbag);
        GridBagConstraints cpDifCanRigth = new GridBagConstraints();
        cpDifCanRigth.anchor = GridBagConstraints.CENTER;
        cpDifCanRigth.fill = GridBagConstraints.BOTH;
        buildConstraints(cpDifCanRigth, 0, 0, 1, 1, 1, 1);
        gridbag.setConstraints(elevationPlotPanel, cpDifCanRigth);
        elevationPlotPanelRigth.add(elevationPlotPanel);

        // define the border of the elevation plot panel
        elevationPlotPanelRigth.setBorder(
            BorderFactory.createRaisedBevelBorder());
        // The raised bevel set just before is kept as the middle layer. From outside in: title,
        // bevel, 5-pixel padding.
        elevationPlotPanelRigth.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Elevation plot"),
                BorderFactory.createCompoundBorder(
                    elevationPlotPanelRigth.getBorder(),
                BorderFactory.createEmptyBorder(5, 5, 5, 5))));
        // insert the elevation plot panel into the window
        c.fill = GridBagConstraints.BOTH;
        buildConstraints(c, 0, y, 10, 1, 100, 500);
        gridbag.setConstraints(elevationPlotPanelRigth, c);
        panel.add(elevationPlotPanelRigth);
        
        //  PRIMA PANEL 
        ++y;
        primaPanel = new PrimaPanel();
        buildConstraints(c, 0, y, 10, 1, 100, 0);
        gridbag.setConstraints(primaPanel, c);
        panel.add(primaPanel);
        String configuration="apes";
        // Only the value "basic" hides the PRIMA panel. Any other value, or null, shows it.
        if (configuration != null)
        {
            if (configuration.compareTo("basic")==0)
            {
                primaPanel.setVisible(false);	
            }
            else
            {
                primaPanel.setVisible(true);
            }
        }
        else
        {
            primaPanel.setVisible(true);
        }
        return panel;
    }

    /**
     * Build grid constraints parameter
     * @param gbc the GridBagConstraints
     * @param gx  current count of columns
     * @param gy  current count of rows
     * @param gw  number of columns occupied by this object (width)
     * @param gh  number of rows occupied by this object (height)
     * @param wx  horizontal weight
     * @param wy  vertical weight
     */
    private void buildConstraints
    (GridBagConstraints gbc, int gx, int gy, int gw, int gh, int wx, int wy )
    {
    	// The constraints object is changed in place and reused for the next row. This is safe
    	// because GridBagLayout.setConstraints stores a copy.
    	gbc.gridx = gx;
    	gbc.gridy = gy;
    	gbc.gridwidth = gw;
    	gbc.gridheight = gh;
    	gbc.weightx = wx;
    	gbc.weighty = wy;
    }

   
    
   /**
 * @param primaPanelVisible , boolean which define  if this panel is visible or not 
 *  
 */
public void showPrimaPanel(boolean primaPanelVisible)
   {
    	if (primaPanelVisible)
    	{
    		primaPanel.setVisible(true);
        // The frame is packed after the panel is shown so the window grows to fit it. This also
        // makes the canvases displayable before getGraphics is called.
        this.pack();
        
        ApesCanvas parallacticMotionCan = primaPanel.getParallacticMotionCan();

        // init the backgrounds if not done yet
        if (parallacticMotionCan.getInitDone() == false){
        	parallacticMotionCan.initBackground(parallacticMotionCan.getGraphics());
          ApesCanvas orbitalMotionCan= primaPanel.getOrbitalMotionCan(); 
          orbitalMotionCan.initBackground(orbitalMotionCan.getGraphics());
        }
    	}else
    	{
       primaPanel.setVisible(false);
     
       this.pack();
      }
   	
   }
   
   /**
 * @param visible , boolean which define if the limit observability panel is visible or not
 * 
 */
public void  showLimitObservabilityPanel(boolean visible)
   {
    	if (visible)
    	{
    		primaPanel.getLimitObservabilityPanel().setVisible(true);
    		// The frame is repacked so the window resizes to match the panel's new visibility.
    		this.pack();
    	}else
    	{
    		primaPanel.getLimitObservabilityPanel().setVisible(false);
    		this.pack();
    	}
   	
   }
  
}
