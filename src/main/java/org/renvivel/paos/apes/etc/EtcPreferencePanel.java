/*
 * Builds the ETC settings panel, made of two parts. The top part has two radio buttons that choose
 * between computing the differential phase error and computing the averaging time, and read-only
 * fields that show the catalog column names each mode uses. The lower part has one editable number
 * field for each ETC parameter. Each value starts from the preferences node and falls back to the
 * ModelEtc singleton's current value. Each edit is pushed into ModelEtc and written back to the
 * preferences under the same key. Events from ModelEtc keep the radio buttons in step with the
 * model, and events from ModelTargetStar refresh the column names.
 */
package org.renvivel.paos.apes.etc;

import ch.unige.obs.skops.ioCatalog.RdbFileSymbolic;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import org.renvivel.paos.apes.ioUser.EnumColumnNames;
import org.renvivel.paos.apes.models.ModelTargetStar;

public class EtcPreferencePanel extends JPanel implements InterfaceMvcListener, PropertyChangeListener, ActionListener {
    private static final long serialVersionUID = -3982687679075538876L;

    /**
     * Holds both the numeric parameters and COMPUTETIME_BOOL, each under its EnumEtc name as the
     * key.
     */
    Preferences      preferences;

    /**
     * List of all Etc parameters description order associated with their symbolic name
     */
    private HashMap<EnumEtc, EtcParamDescription> hashMapSymbolicNameEtcParamDescription = new HashMap<EnumEtc, EtcParamDescription>(50);
    /**
     * Keys are the text field widgets themselves, so propertyChange can map an event source back
     * to its parameter; only fields created for Double defaults are entered here.
     */
    private HashMap<Object, EnumEtc> hashMapJFormattedTextFieldSymbolicName = new HashMap<Object, EnumEtc>(50);

    /**
     * Exactly one of the two radio buttons is selected at a time, because both are put in the same
     * ButtonGroup.
     */
    private JRadioButton etcComputeErrorRB ;
    private JRadioButton etcComputeTimeRB ;
    /**
     * These four fields are read-only and show column names rather than numbers.
     */
    private JFormattedTextField  jftfERRORDIFFERENTIALPHASE;
    private JFormattedTextField  jftfMAGK;
    private JFormattedTextField  jftfSTELLARRADIUS;
    private JFormattedTextField  jftfTOTALINTEGRATIONTIME;

 /* Constructor */
    public EtcPreferencePanel() {

        // Must run before createGui, because building the mode panel and the parameter fields
        // reads this node.
        preferences = getPreferences();

        createGui();
        // Must come after createGui, because valueChanged writes to the radio buttons and text
        // fields that createGui creates.
        addListener();
    }

    /**
     * Load the preferences node used by this panel.
     */
    protected Preferences getPreferences() {
        // ModelEtc and EnumEtc share this package, so this is the same node that
        // EtcParamDescription reads its _DEFAULT keys from.
        return Preferences.userNodeForPackage(ModelEtc.class);
    }

    /**
    * Create graphical rendering
    */
    private void createGui() {
        // The BoxLayout stacks components in the order they are added, so the mode panel appears
        // above the parameter list.
        JPanel panelTop = createComputationModePanel();
        JPanel panelMiddle = createParametersPanel();
        this.setBackground(Color.white);
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(panelTop);
        this.add(panelMiddle);
    }

    /**
     * Create panel containing one field for each ETC parameter.
     */
    private JPanel createParametersPanel() {
        JPanel jPanel = new JPanel();
        jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));
        // Rebuilding replaces all descriptions, but the field-to-name map is not cleared here.
        hashMapSymbolicNameEtcParamDescription.clear();
        // The order of these calls is the top-to-bottom display order of the fields.
        initDoubleValue(jPanel,EnumEtc.OVERHEAD_DBL, "Overheads []");
        initDoubleValue(jPanel,EnumEtc.NREADS_DBL, "Nreads per t0 []");
        initDoubleValue(jPanel,EnumEtc.VLTITRANSMISSION_DBL, "VLTI Transmission []");
        initDoubleValue(jPanel,EnumEtc.INSTRUMENTALFRINGESCONTRAST_DBL, "Instrumental Fringes Contrast []");
        initDoubleValue(jPanel,EnumEtc.FSUFRINGESCONTRAST_DBL, "FSU Fringes Contrast []");
        initDoubleValue(jPanel,EnumEtc.SPECTROCHANELNUMBER_DBL, "Spectro channel number []");
        initDoubleValue(jPanel,EnumEtc.FSUTRANSMISSION_DBL, "FSU Transmission []");
        initDoubleValue(jPanel,EnumEtc.DETECTORDYNAMIQUE_DBL, "Detector dynamic [e-]");
        initDoubleValue(jPanel,EnumEtc.DETECTORREADOUTNOISE_DBL, "Detector ReadOut Noise []");
        initDoubleValue(jPanel,EnumEtc.QUANTUMEFFICIANCY_DBL, "Quantum Efficiancy in JHK Band []");
        initDoubleValue(jPanel,EnumEtc.DARKCURRENT_DBL, "Dark Current in K Band [e-/s/pix]");
        initDoubleValue(jPanel,EnumEtc.NPIXABCD_DBL, "NPixABCD []");
        initDoubleValue(jPanel,EnumEtc.FSUTEMPERATURE_DBL, "FSU Temperature [K]");
        initDoubleValue(jPanel,EnumEtc.LABORATORYTEMPERATURE_DBL, "Laboratory Temperature [K]");
        initDoubleValue(jPanel,EnumEtc.MINIMUMDIT_DBL, "Minimun DIT [s]");
        initDoubleValue(jPanel,EnumEtc.MAXIMUMDIT_DBL, "Maximum DIT [s]");
        initDoubleValue(jPanel,EnumEtc.NUMBEROFTELESCOPES_DBL, "Nb of telescopes");
        initDoubleValue(jPanel,EnumEtc.LAMBDAMICRON_DBL, "lambda [micron]");
        initDoubleValue(jPanel,EnumEtc.LAMBDAWIDTHMICRON_DBL, "lambda width [micron]");
        initDoubleValue(jPanel,EnumEtc.FIBERCOUPLING_DBL, "Fiber Coupling");
        initDoubleValue(jPanel,EnumEtc.ATMOSPHERICTRANSMISSION_DBL, "Atmospheric Transmission in K Band []");
        jPanel.setBorder(BorderFactory.createTitledBorder("Etc Parameters"));
        return jPanel;
    }

    private void initDoubleValue(JPanel jPanel, EnumEtc enumEtc, String description) {
        // The double from getDoublePreference is boxed to a Double, which is what lets the
        // instanceof check in addAField create a field for it.
        hashMapSymbolicNameEtcParamDescription.put(enumEtc, new EtcParamDescription(enumEtc, description, getDoublePreference(enumEtc), null));
        addAField(jPanel, enumEtc);
    }

    /**
     * Returns the stored preference under the plain enum name, or ModelEtc's current value when no
     * such key exists.
     */
    private double getDoublePreference(EnumEtc enumEtc) {
        ModelEtc modelEtc = ModelEtc.getInstance();
        return this.preferences.getDouble(enumEtc.toString(),
                modelEtc.getDoubleValue(enumEtc));
    }

    private void addAField(JPanel jPanelField, EnumEtc enumEtc) {
        // Once a value is committed, the field shows exactly three decimals with no grouping; for
        // example, 12.5 is shown as 12.500.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(3);
        format.setMinimumFractionDigits(3);
        format.setGroupingUsed(false);
        EtcParamDescription etcParamDescription = hashMapSymbolicNameEtcParamDescription.get(enumEtc);
        JPanel jPanel = new JPanel(new GridLayout(0, 2));
        jPanel.add(new JLabel(" " + etcParamDescription.getDescription() + " : "));
        JFormattedTextField jTextField = null ;
        // A parameter whose default is not a Double gets only a label, with no field and no
        // listener.
        if (etcParamDescription.getDefaultContent() instanceof Double) {
            jTextField = new JFormattedTextField(format);
            jTextField.setColumns(12);
            jTextField.setMaximumSize(new Dimension(200,40));
            jTextField.setHorizontalAlignment(SwingConstants.CENTER) ;
            jTextField.setBackground(Color.white);
            // The text is set directly, so the field's value stays null until the user commits an
            // edit. The shown number comes from the key name plus _DEFAULT, and falls back to the
            // content loaded from the plain key.
            jTextField.setText("" + etcParamDescription.getDoubleDefaultContent());
            jPanel.add(jTextField);
            etcParamDescription.setWidget(jTextField);
            // Listening to the "value" property only means propertyChange fires when an edit is
            // committed, not on every keystroke.
            jTextField.addPropertyChangeListener("value", this);
            hashMapJFormattedTextFieldSymbolicName.put(jTextField,enumEtc);
        }
        jPanelField.add(jPanel);
    }

    /**
     * Create panel containing field.
     * Use a JRadioButton to select between computation mode.
     */
    private JPanel createComputationModePanel() {
        // Create Radio Buttons
        etcComputeErrorRB = new JRadioButton("Compute Error on Differential Phase");
        etcComputeTimeRB = new JRadioButton("Compute Differential Phase Averaging Time");

        // Add radio buttons to a radio group
        ButtonGroup etcComputeRBG = new ButtonGroup();
        etcComputeRBG.add(etcComputeErrorRB);
        etcComputeRBG.add(etcComputeTimeRB);

        // Set default radio button and start ETC with that option

        boolean etcComputeTimeInitBool ;

        // A saved preference takes priority over the model's current value.
        etcComputeTimeInitBool  = preferences.getBoolean(EnumEtc.COMPUTETIME_BOOL.toString(),
                ModelEtc.getInstance().getBooleanValue(EnumEtc.COMPUTETIME_BOOL));

        etcComputeTimeRB.setSelected(etcComputeTimeInitBool );
        etcComputeErrorRB.setSelected(!etcComputeTimeInitBool );
        // Calling setSelected does not fire ActionEvents, and the listeners are added only
        // afterwards, so the model has to be given the initial mode directly here.
        ModelEtc.getInstance().setValueRaw(EnumEtc.COMPUTETIME_BOOL, etcComputeTimeInitBool);

        // Register a listener for the radio buttons.
        etcComputeErrorRB.addActionListener(this);
        etcComputeTimeRB.addActionListener(this);

        JPanel panelRadioButtonTop = new JPanel();
        panelRadioButtonTop.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        // Add Radio Buttons to the panel
        panelRadioButtonTop.add(etcComputeTimeRB);

        //Columns used to compute the time
        JPanel panelCPVERTICAL = new JPanel();
        panelCPVERTICAL.setLayout(new BoxLayout(panelCPVERTICAL, BoxLayout.Y_AXIS));
        
        // These three columns feed the averaging-time mode and are shown under the time radio
        // button.
        jftfERRORDIFFERENTIALPHASE = addAFieldForModePanel(panelCPVERTICAL, EnumColumnNames.ERRORDIFFERENTIALPHASE);
        jftfMAGK = addAFieldForModePanel(panelCPVERTICAL, EnumColumnNames.MAGK);
        jftfSTELLARRADIUS = addAFieldForModePanel(panelCPVERTICAL, EnumColumnNames.STELLARRADIUS);
        
        JPanel panelCPHORIZONTAL = new JPanel();
        panelCPHORIZONTAL.setLayout(new FlowLayout(FlowLayout.LEFT));
        panelCPHORIZONTAL.add(panelCPVERTICAL);
        JPanel panelCP = new JPanel();
        panelCP.setLayout(new BoxLayout(panelCP, BoxLayout.Y_AXIS));
        panelCP.add(panelCPHORIZONTAL);
        
        //Envoie panelHorComputeTime + panelCP
        JPanel panelHorComputeTime = new JPanel(); 
        // This fixed 50x10 empty panel serves only as an indent, so the column fields sit to the
        // right of their radio button.
        panelHorComputeTime.setPreferredSize(new Dimension(50,10));
        panelHorComputeTime.setMaximumSize(new Dimension(50,10));
        
        JPanel panelHor1a = new JPanel();
        panelHor1a.setLayout(new BoxLayout(panelHor1a, BoxLayout.X_AXIS));
        panelHor1a.add(panelHorComputeTime);
        panelHor1a.add(panelCP);

        //Envoie jPanelCompute Error
        JPanel jPanelCompute = new JPanel();
        jPanelCompute.setLayout(new FlowLayout(FlowLayout.LEFT));
        jPanelCompute.add(etcComputeErrorRB);

        //Envoie panelVer2
        JPanel panelVer2 = new JPanel();
        panelVer2.setLayout(new BoxLayout(panelVer2, BoxLayout.Y_AXIS));
        // Total integration time is the column the error mode uses, so it is placed under the
        // error radio button.
        jftfTOTALINTEGRATIONTIME = addAFieldForModePanel(panelVer2, EnumColumnNames.TOTALINTEGRATIONTIME);

        //Envoie panelHorComputeError + panelVer2
        JPanel panelHorComputeError = new JPanel(); 
        panelHorComputeError.setPreferredSize(new Dimension(50,10));
        panelHorComputeError.setMaximumSize(new Dimension(50,10));
        
        JPanel panelHor2a = new JPanel();
        panelHor2a.setLayout(new FlowLayout(FlowLayout.LEFT));
        panelHor2a.add(panelHorComputeError);
        panelHor2a.add(panelVer2);

        //Envoie panelUsedPara
        JPanel panelUsedPara = new JPanel();
        panelUsedPara.setLayout(new BoxLayout(panelUsedPara, BoxLayout.Y_AXIS));
        panelUsedPara.add(new JLabel("Columns in use:"));
        panelUsedPara.add(jPanelCompute);
        panelUsedPara.add(panelHor2a);
        // The final order is: the heading, the error radio button with its column, then the time
        // radio button with its columns.
        panelUsedPara.add(panelRadioButtonTop);
        panelUsedPara.add(panelHor1a);
        panelUsedPara.setBorder(BorderFactory.createTitledBorder("Computation Mode"));

        return panelUsedPara; 
        
    }
    
    /**
     * Creates a non-editable, tinted row and returns the field so the caller can keep a reference
     * to it. The field stays blank until updateEtcPPane fills it.
     */
    private JFormattedTextField addAFieldForModePanel(JPanel jPanel, EnumColumnNames enumColumnNames) {
        JPanel rowPanel = new JPanel(new GridLayout(0, 2));
        Color colorField = new Color (0.98F, 0.921F, 0.843F); 
        
        rowPanel.add(new JLabel(" "+enumColumnNames.getDescription()+" : "));


        JFormattedTextField jTextField;
        jTextField = new JFormattedTextField();
        jTextField.setColumns(15);
        jTextField.setEditable(false);
        jTextField.setBackground(colorField);
        jTextField.setMaximumSize(new Dimension(200,40));
        jTextField.setHorizontalAlignment(SwingConstants.CENTER);
        jTextField.setText("");
        rowPanel.add(jTextField);
        jPanel.add(rowPanel);
        return jTextField ;
    }
    // Add a listener to each value changed
    protected void addListener() {
        ModelEtc.getInstance().addValueListener(this);
        ModelTargetStar.getInstance().addValueListener(this);
    }

    @Override
    public void valueChanged(MvcChangeEvent event) {
        // Sources are compared by identity with the singletons, and events from any other source
        // are ignored.
        if (event.getSource()==ModelEtc.getInstance()) {
            ModelEtc modelEtc = ModelEtc.getInstance();
            // Setting the selection here fires no ActionEvent, so updating the radio buttons from
            // the model does not loop back into actionPerformed.
            etcComputeTimeRB.setSelected(modelEtc.getBooleanValue(EnumEtc.COMPUTETIME_BOOL));
            etcComputeErrorRB.setSelected(!modelEtc.getBooleanValue(EnumEtc.COMPUTETIME_BOOL));
        } else if (event.getSource()==ModelTargetStar.getInstance()) {
            updateEtcPPane();
        }
    }

    private void updateEtcPPane() {
        RdbFileSymbolic rdbFilSymbolic = ModelTargetStar.getInstance().getRdbFilSymbolic();
        String userNameERRORDIFFERENTIALPHASE ;
        String userNameMAGK ;
        String userNameSTELLARRADIUS ;
        String userNameTOTALINTEGRATIONTIME ;
        // With no catalog loaded, the fields show the symbolic column names as fixed strings.
        if (rdbFilSymbolic==null) {
            userNameERRORDIFFERENTIALPHASE = "ERRORDIFFERENTIALPHASE";
            userNameMAGK = "MAGK";
            userNameSTELLARRADIUS = "STELLARRADIUS";
            userNameTOTALINTEGRATIONTIME = "TOTALINTEGRATIONTIME";
        } else {
            // With a catalog loaded, each field shows the user's own column name, which the
            // catalog's name translator maps from the symbolic name.
            userNameERRORDIFFERENTIALPHASE = rdbFilSymbolic.getNameTranslator().getUserNameFromSymbolicName(EnumColumnNames.ERRORDIFFERENTIALPHASE);
            userNameMAGK = rdbFilSymbolic.getNameTranslator().getUserNameFromSymbolicName(EnumColumnNames.MAGK);
            userNameSTELLARRADIUS = rdbFilSymbolic.getNameTranslator().getUserNameFromSymbolicName(EnumColumnNames.STELLARRADIUS);
            userNameTOTALINTEGRATIONTIME = rdbFilSymbolic.getNameTranslator().getUserNameFromSymbolicName(EnumColumnNames.TOTALINTEGRATIONTIME);
        }
        jftfERRORDIFFERENTIALPHASE.setText(userNameERRORDIFFERENTIALPHASE);
        jftfMAGK.setText(userNameMAGK);
        jftfSTELLARRADIUS.setText(userNameSTELLARRADIUS);
        jftfTOTALINTEGRATIONTIME.setText(userNameTOTALINTEGRATIONTIME);
        
        
    }


    /**
     * Receive the event that the value of one of the parameter fields has changed.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        JFormattedTextField jFormattedTextField = (JFormattedTextField)event.getSource() ;
        // The number is the field's committed value, as its locale format parsed it, not the raw
        // text.
        Number number = (Number) jFormattedTextField.getValue();
        // The field is found by its widget identity in the map filled by addAField.
        EnumEtc enumEtc = hashMapJFormattedTextFieldSymbolicName.get(jFormattedTextField);
        ModelEtc.getInstance().setValue(enumEtc, number.doubleValue());
        System.out.println("propertyChange setvalue de " + enumEtc + "  value=" + number);
        // Stored under the same plain key that getDoublePreference reads, so the value is used
        // again the next time the panel is built.
        preferences.putDouble(enumEtc.toString(), number.doubleValue());
    }

    /**
     * Receive the event that the ETC use time or error has been modified.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        System.out.println("************************************** COMPUTETIME_BOOL = "+etcComputeTimeRB.isSelected());
        // Both radio buttons send their events here. Only the time button is read, because the
        // ButtonGroup makes the error button its complement.
        ModelEtc.getInstance().setValue(EnumEtc.COMPUTETIME_BOOL, etcComputeTimeRB.isSelected());
        // Saved under the key that createComputationModePanel reads when the panel starts.
        preferences.putBoolean(EnumEtc.COMPUTETIME_BOOL.toString(), etcComputeTimeRB.isSelected());
    }



}
