/*
 * Builds the single preferences window, whose four tabs are General, ETC, Atm and Angular Limit.
 * The check boxes, working-directory field and sliders are bound to one java.util.prefs node and
 * to the ModelPreferences singleton. Ticking a check box shows or hides a panel in another
 * singleton frame. Moving a slider writes its whole-number value to the node. The working
 * directory is checked at startup and after each chooser pick, and falls back to the user's home
 * directory when it is not a writable directory. All components are created first, then laid out
 * into tabs, then the check-box listeners are attached.
 */
package org.renvivel.paos.apes.preferences;

import ch.unige.obs.skops.mvc.Controller;
import ch.unige.obs.skops.mvc.MvcSliderAndField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.renvivel.paos.apes.atmosphere.AtmosphericParametersPreferencesPanel;
import org.renvivel.paos.apes.etc.EtcPreferencePanel;
import org.renvivel.paos.apes.scheduler.SchedulerWidgetFrame;
import org.renvivel.paos.apes.uif.ApesUif;
import org.renvivel.paos.apes.uif.DetailedEtcFrame;
import org.renvivel.paos.apes.uif.SkyCalendarFrame;
import org.renvivel.paos.apes.util.FileFilterForPrefixedDirectory;

public class ApesPreferencesFrame extends JFrame
{

  /** serialVersionUID */
  private static final long serialVersionUID = 1661434835959682639L;
  /**
   * Node read once in the constructor. It is shared by the check boxes, the working-directory
   * field and both slider listeners, which store values under the EnumPreferences constant's
   * toString() as key.
   */
  private final Preferences preferences;
  private final ModelPreferences modelPreferences;

  /**
   * Width forced onto the General tab's preferred size. The height stays whatever the layout
   * computed.
   */
  private final int contentWidthPixels = 600;
  private JTabbedPane tabbedPane;
  /**
   * Created in createOutputDirectorySelectRunDialogPanel and kept as a field so the Choose
   * button's listener can reopen the same chooser, which remembers the last directory it showed.
   */
  private JFileChooser fc;
  
  
  private JPCCheckBox
                 showAstrometryCB,
                 showSchedulerCB,
                 showAdditionalParameterCB,
                 showDetailedEtcCB,
                 showEphemeridsCB;
  
  private MvcSliderAndField<EnumPreferences> pastDataLimitSlider;
  private JPCFormattedTextField workingDirectoryFTF;
  private JPCLabel catalogDemoLabelField,
                   pastDataCatalogDemoLabelField;
  
  
  private  MvcSliderAndField<EnumPreferences> angleRange_slider;

  private static ApesPreferencesFrame instance=null;

  
  /**
   * Builds the frame lazily on the first call; every later call returns that same hidden-or-shown
   * window. The constructor is private, so this is the only way to get one.
   */
  public static ApesPreferencesFrame getInstance()
  {
    if (null==instance)
    {
      instance=new ApesPreferencesFrame();
    }
    return instance;
  }
  
  /** constructor */
  private ApesPreferencesFrame()
  {
    // These two fields must be set before createComponents, because every JPC component and slider
    // built there takes the node or the model.
    modelPreferences=ModelPreferences.getInstance();
    preferences = getPreferences();

        
    // Must run before the pane builders below, which only lay out the fields this call creates;
    // swapping the order would add null components.
    createComponents();
        JPanel generalPreferencesPanel = createGeneralPreferencesPane();
        JPanel etcPreferencesPanel = createETCPane();
        JPanel atmosphericParametersPreferencesPanel = createAtmosphericParametersPane();
        JPanel angularLimitPanel = createAngularLimitPane();

        tabbedPane = new JTabbedPane();
        tabbedPane.addTab("General", null, generalPreferencesPanel,"General setting for Display");
        tabbedPane.addTab("ETC", null, etcPreferencesPanel,"Exposure Time calculator");
        tabbedPane.addTab("Atm", null, atmosphericParametersPreferencesPanel,"Atmospherical Parameters");
        tabbedPane.addTab("Angular Limit", null, angularLimitPanel,"contraints");


        JMenuBar menubar = new JMenuBar();
        setJMenuBar(menubar);

        JMenuItem dismissItem = new JMenuItem("Dismiss");

        menubar.add(dismissItem);

    // Dismiss only hides the window. The singleton and its component state survive for the next
    // getInstance().setVisible(true).
    dismissItem.addActionListener(new ActionListener()
                                   {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                         setVisible(false);
                                     }
                                   });
        
    add(tabbedPane);
    // Packed to its preferred size but left hidden; callers must make it visible themselves.
    this.pack();
    setVisible(false);
    // Attached last, so only check-box changes made after construction reach the other frames.
    addListenerOnCheckBoxes();
  }
  
  // Preferences node backing the preference components; overridable by subclasses
  protected Preferences getPreferences()
  {
    // Default node is the user node for ModelPreferences' package; a subclass may return another
    // node, which then backs every component in the frame.
    return Preferences.userNodeForPackage(ModelPreferences.class);
  }
  
  private void createComponents()
  {
    // One controller wraps the model singleton and is shared by both sliders.
    Controller controller = new Controller (ModelPreferences.getInstance());


    showAstrometryCB=new JPCCheckBox(EnumPreferences.SHOWASTROMETRY_BOOL, preferences, "Show Astrometry pannel (mandatory for PRIMA)");
    showSchedulerCB=new JPCCheckBox(EnumPreferences.SHOWSCHEDULER_BOOL, preferences, "Show Observation Scheduler pannel");
    showAdditionalParameterCB=new JPCCheckBox(EnumPreferences.SHOWADDITIONNALPARAMETERS_BOOL, preferences, "Show Additional Parameters pannel");
    showDetailedEtcCB=new JPCCheckBox(EnumPreferences.SHOWDETAILEDETC_BOOL, preferences, "Show Detailed ETC pannel (Astrometry pannel has to be visible)");
    showEphemeridsCB=new JPCCheckBox(EnumPreferences.SHOWEPHEMERIDS_BOOL, preferences, "Show Ephemerids pannel");
    
    
    // Copies the value from getPrefDblValue into the model before the slider is built, so the
    // slider's starting position and the model agree.
    ModelPreferences.getInstance().setValueRaw(EnumPreferences.PASTDATALIMIT_DBL, modelPreferences.getPrefDblValue(EnumPreferences.PASTDATALIMIT_DBL));

    // The range is 1 to 10 years. The format "%1$8.1f" shows a value of 3 as "     3.0",
    // right-aligned in 8 characters.
    pastDataLimitSlider =new
    MvcSliderAndField<EnumPreferences>( EnumPreferences.PASTDATALIMIT_DBL,
                                        controller,
                                        10, // columns nb
                                        "Back in time [years]",
                                        1,  // min value
                                        10, // max value
                                        modelPreferences.getPrefDblValue(EnumPreferences.PASTDATALIMIT_DBL),  // value
                                        "******.*",
                                        "%1$8.1f");
    pastDataLimitSlider.setTick(1,2);
    // Snapping makes the JSlider settle on tick positions when released, so the stored value is a
    // tick value.
    pastDataLimitSlider.getJSlider().setSnapToTicks(true);
    pastDataLimitSlider.getJSlider().addChangeListener(new ChangeListener()
    {
      @Override
      public void stateChanged(ChangeEvent e)
      {
        System.out.println("pastDataLimitSlider:stateChanged:preferences.putDouble key="+EnumPreferences.PASTDATALIMIT_DBL.toString()+"  value="+pastDataLimitSlider.getJSlider().getValue());
        // JSlider values are ints, so the stored double is always whole; 4 becomes 4.0. This runs
        // on every change event, including those fired during a drag.
        preferences.putDouble(EnumPreferences.PASTDATALIMIT_DBL.toString(), pastDataLimitSlider.getJSlider().getValue());
      }
    });
    
    
    // Working Dir
    workingDirectoryFTF =
        new JPCFormattedTextField( EnumPreferences.WORKINGDIRECTORY_STR, preferences);

    // Read-only labels that show the demo catalog URLs; nothing in this frame edits them.
    catalogDemoLabelField    = new JPCLabel(EnumPreferences.CATALOGDEMO_STR);
    pastDataCatalogDemoLabelField    = new JPCLabel(EnumPreferences.PASTDATACATALOGDEMO_STR);

    
    
    // Same seeding as for the past-data slider, so the model holds the stored angle before its
    // slider exists.
    ModelPreferences.getInstance().setValueRaw(EnumPreferences.ANGLERANGE_DBL, modelPreferences.getPrefDblValue(EnumPreferences.ANGLERANGE_DBL));

    // The range 0 to 180 is a half-width in degrees, so 30 means plus or minus 30 degrees.
    angleRange_slider =new
    MvcSliderAndField<EnumPreferences>( EnumPreferences.ANGLERANGE_DBL,
                                        controller,
                                        10, // columns nb
                                        "Angle range (+/- [degrees])",
                                        0,  // min value
                                        180, // max value
                                        modelPreferences.getPrefDblValue(EnumPreferences.ANGLERANGE_DBL),  // value
                                        "******.*",
                                        "%1$8.1f");
    angleRange_slider.setTick(10,20);
    // No snap-to-ticks here, so any integer from 0 to 180 can be stored.
    angleRange_slider.getJSlider().addChangeListener(new ChangeListener()
    {
      @Override
      public void stateChanged(ChangeEvent e)
      {
        System.out.println("pastDataLimitSlider:stateChanged:preferences.putDouble key="+EnumPreferences.ANGLERANGE_DBL.toString()+"  value="+angleRange_slider.getJSlider().getValue());
        preferences.putDouble(EnumPreferences.ANGLERANGE_DBL.toString(), angleRange_slider.getJSlider().getValue());
      }
    });
    
    
    File workingDirectoryFile=new File(ModelPreferences.getInstance().getPrefStrValue(EnumPreferences.WORKINGDIRECTORY_STR));
    // canWrite() is false for a path that does not exist, so a missing, read-only or plain-file
    // path all take this branch.
    if (! ((workingDirectoryFile.canWrite()) && (workingDirectoryFile.isDirectory())))
    {
      File homeDirectoryFile = new File(System.getProperty("user.home"));
      workingDirectoryFTF.setText(homeDirectoryFile.getAbsolutePath());
      // The fallback goes into the model as well as the field, because
      // createGeneralPreferencesPane later reads the model value and overwrites the field text
      // with it.
      ModelPreferences.getInstance().setValueRaw(EnumPreferences.WORKINGDIRECTORY_STR, homeDirectoryFile.getAbsolutePath());
    }

  }

 
  private JPanel createGeneralPreferencesPane()
  {
    JPanel generalPreferencesPanel = new JPanel();
    generalPreferencesPanel.setLayout(new BoxLayout(generalPreferencesPanel, BoxLayout.Y_AXIS));
    
    // Zero rows with one column lets the grid grow one row per added check box.
    JPanel pannelsJp=new JPanel(new GridLayout(0,1));
    pannelsJp.setBorder(BorderFactory.createTitledBorder("Pannels"));
    pannelsJp.add(showAstrometryCB);
    pannelsJp.add(showSchedulerCB);
    pannelsJp.add(showDetailedEtcCB);
    pannelsJp.add(showAdditionalParameterCB);
    pannelsJp.add(showEphemeridsCB);
    
    JPanel historicJp=new JPanel();
    historicJp.setBorder(BorderFactory.createTitledBorder("Historic (trajectory length and past data)"));
    historicJp.setLayout(new BoxLayout(historicJp, BoxLayout.X_AXIS));
    historicJp.add(pastDataLimitSlider);
    
    JPanel demoFilesJp=new JPanel(new GridLayout(0,1)); 
    demoFilesJp.setBorder(BorderFactory.createTitledBorder("Demo Files URL (only for information)"));
    JLabel catalog = new JLabel("Catalog demo:");
    JLabel pastDataCatalog = new JLabel("Past Data Catalog demo:"); 
    demoFilesJp.add(catalog);
    demoFilesJp.add(catalogDemoLabelField);
    demoFilesJp.add(pastDataCatalog);
    demoFilesJp.add(pastDataCatalogDemoLabelField);
    
    // Reads the model value after createComponents has applied any home-directory fallback, so the
    // field and chooser start from a usable directory.
    JPanel outputJp=createOutputDirectorySelectRunDialogPanel(modelPreferences.getStringValue(EnumPreferences.WORKINGDIRECTORY_STR));
    
    generalPreferencesPanel.add(pannelsJp);
    generalPreferencesPanel.add(historicJp);
    generalPreferencesPanel.add(outputJp);
    generalPreferencesPanel.add(demoFilesJp);
    
    JPanel result = new JPanel();
    result.setLayout(new BorderLayout());
    result.add(generalPreferencesPanel, BorderLayout.NORTH);

    // Copies the computed preferred size and replaces only its width with 600.
    Dimension d = new Dimension (result.getPreferredSize());
    d.width = contentWidthPixels;
    result.setPreferredSize(d);
  
    return result;
  }
  
  private JPanel createETCPane()
  {
    EtcPreferencePanel ETCPreferencesPanel = new EtcPreferencePanel();


    JPanel titleJP=new JPanel();
    titleJP.setBackground(Color.white);
    titleJP.setLayout(new BoxLayout(titleJP, BoxLayout.Y_AXIS));
    
    titleJP.add(ETCPreferencesPanel);
    

    JPanel result = new JPanel();
    result.setLayout(new BorderLayout());
    result.add(titleJP, BorderLayout.NORTH);
    
    return result;
  }
  
  private JPanel createAtmosphericParametersPane()
  {
    AtmosphericParametersPreferencesPanel atmosphericParametersPreferencesPanel = new AtmosphericParametersPreferencesPanel();


    JPanel titleJP=new JPanel();
    titleJP.setBackground(Color.white);
    titleJP.setLayout(new BoxLayout(titleJP, BoxLayout.Y_AXIS));
    
    titleJP.add(atmosphericParametersPreferencesPanel);
    

    JPanel result = new JPanel();
    result.setLayout(new BorderLayout());
    result.add(titleJP, BorderLayout.NORTH);
    
    return result;
  }

  private JPanel createAngularLimitPane()
  {
    JPanel wholePanel=new JPanel();
    wholePanel.setLayout(new BoxLayout(wholePanel, BoxLayout.Y_AXIS));
    

    JEditorPane ep = new JEditorPane();
    //Create a scroll pane and add the editor pane to it.
    JScrollPane scrollPane = new JScrollPane(ep);
    scrollPane.setBorder(BorderFactory.createTitledBorder("Info"));
    ep.setContentType("text/html");
    ep.setEditable(false);
    // Resolved relative to this class's package on the classpath.
    URL helpURL = ApesPreferencesFrame.class.getResource("html/PreferencesAngularLimit.html");
    try
    {
      // A load failure is caught and ignored, leaving the Info pane blank instead of stopping the
      // frame's construction.
      ep.setPage(helpURL);
    } catch (IOException e) {}
    
    // Fixed size keeps the help pane from pushing the slider below the visible area.
    scrollPane.setPreferredSize(new Dimension(400, 420));

    
    
    JPanel jp=new JPanel(new GridLayout(0,1));
    jp.setBorder(BorderFactory.createTitledBorder("Observation Moment"));
    jp.add(angleRange_slider);
    
    wholePanel.add(scrollPane);
    wholePanel.add(jp);

    JPanel result = new JPanel();
    result.setLayout(new BorderLayout());
    result.add(wholePanel, BorderLayout.NORTH);
    
    return result;

  }


  /**
   * The argument sets both the field's initial text and the chooser's starting directory.
   */
  private JPanel createOutputDirectorySelectRunDialogPanel(String workingDirectory)
  {
    workingDirectoryFTF.setColumns(25);
    workingDirectoryFTF.setHorizontalAlignment(SwingConstants.CENTER);
    workingDirectoryFTF.setText(workingDirectory);

    //Create a file chooser
     
    fc = new JFileChooser(workingDirectory);
    // Only directories can be picked, because the result is used as the working directory.
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);  
    
    // Filter built with an empty prefix and the description "Output Directory".
    FileFilterForPrefixedDirectory fileFilter=new FileFilterForPrefixedDirectory("", "Output Directory");
    fc.setFileFilter(fileFilter);

    JButton outputDir_jb = new JButton("Choose");

    outputDir_jb.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        //Handle open button action.
        int returnVal = fc.showOpenDialog(ApesPreferencesFrame.this);
   
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
          File file = fc.getSelectedFile();
          System.out.println("createOutputDirectorySelectRunDialogPanel:select: " + file.getName()) ;
          System.out.println("createOutputDirectorySelectRunDialogPanel:select: " + file.getAbsolutePath()) ;
          // Same rule as at startup: anything that is not a writable directory is replaced by the
          // user's home directory, with no message shown.
          if ((! file.canWrite()) || (! file.isDirectory()))
          {
            file = new File(System.getProperty("user.home"));
            System.out.println("createOutputDirectorySelectRunDialogPanel:reset to (because no permission or no dir):" + file) ;
          }
          workingDirectoryFTF.setText(file.getAbsolutePath());
          // Field and model are updated together so both show the same path. Cancelling the dialog
          // leaves them unchanged.
          ModelPreferences.getInstance().setValueRaw(EnumPreferences.WORKINGDIRECTORY_STR,file.getAbsolutePath());
        }
        else
        {
          System.out.println("Open command cancelled by user.");
        }
      }
    });

    JPanel result = new JPanel();
    result.setLayout(new BoxLayout(result,BoxLayout.X_AXIS));
    result.add(workingDirectoryFTF);
    result.add(outputDir_jb);
    result.setBorder(BorderFactory.createTitledBorder("Working Directory (Catalogs and PAF Files access)"));

    return result;
  }


  
  /**
   * Returns the model captured in the constructor, the same instance as
   * ModelPreferences.getInstance() at that time.
   */
  public ModelPreferences getModelPreferences()
  {
    return this.modelPreferences;
  }
  
  
  private void addListenerOnCheckBoxes()
  {
    // One listener serves all five boxes and tells them apart by the identity of the event source.
    PreferencesShowPannelCheckBoxListener prefShowCBListener=new PreferencesShowPannelCheckBoxListener();
    showAstrometryCB.addItemListener(prefShowCBListener);
    
    showSchedulerCB.addItemListener(prefShowCBListener);
    showAdditionalParameterCB.addItemListener(prefShowCBListener);
    showDetailedEtcCB.addItemListener(prefShowCBListener);
    showEphemeridsCB.addItemListener(prefShowCBListener);
    
  }
  
  private class PreferencesShowPannelCheckBoxListener implements ItemListener
  {
    @Override
    public void itemStateChanged(ItemEvent ie)
    {
      JCheckBox source=(JCheckBox)ie.getSource();
      // SELECTED means show and DESELECTED means hide. Each tick or untick fires exactly one of
      // these events.
      boolean needIsVisible=(ie.getStateChange()==ItemEvent.SELECTED);
      
      // The tests are separate ifs, but each source is one distinct box, so at most one branch
      // runs per event.
      if (source==showAstrometryCB)
      {
        ApesUif.getInstance().showPrimaPanel(needIsVisible);
      }
     
      if (source==showSchedulerCB)
      {
        SchedulerWidgetFrame.getInstance().setSchedulerVisible(needIsVisible);
      }
      if (source==showAdditionalParameterCB)
      {
        // nothing is done for this panel
      }
      if (source==showDetailedEtcCB)
      {
        DetailedEtcFrame.getInstance().setDetailedEtcPanelVisible(needIsVisible);
      }
      
      if (source==showEphemeridsCB)
      {
        SkyCalendarFrame.getInstance().setEphemeridsPanelVisible(needIsVisible);
      }
      
      
    }
    
  }

}
