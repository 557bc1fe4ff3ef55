package org.renvivel.paos.apes.dialog;

import ch.unige.obs.skops.models.ModelObservationDate;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

import org.renvivel.paos.apes.preferences.EnumPreferences;
import org.renvivel.paos.apes.preferences.ModelPreferences;
import org.renvivel.paos.apes.uif.ApesUif;
import org.renvivel.paos.apes.util.FileFilterForPrefixedDirectory;

/**
 * Dialog used to select PAF date
 */
public class DialogPafSelection
    extends JDialog
    implements PropertyChangeListener {

    private static final long      serialVersionUID = -169555718706363010L;

    /** The bold font to use to display text. */
    private Font                   boldFont         = new Font("TimesRoman", Font.BOLD, 16);
    private JOptionPane            optionPane;

    // titles of the two buttons
    private String                 btnString1       = "Validate";
    /**
     * These titles become the option pane values that getValue returns after a button press, so
     * callers comparing against "Validate" or "Cancel" depend on them.
     */
    private String                 btnString2       = "Cancel";

    /** Check box for one night selection */
    private JRadioButton           oneNightSelection;
    /** Check box for few nights selection */
    private JRadioButton           fewNightsSelection;
    /** Check box for ALL PAF files selection */
    private JRadioButton           allPAFSelection;
    /** Check box for ALL PAF files including subdirectories  selection */
    private JRadioButton           allRunPAFSelection;
    /** Text box for the date for the one night (dd/mm/yyyy) */
    private JFormattedTextField    FTFDate;

    /** Check box for One night selection */
    private JRadioButton           AllExpoOneNightSelection;
    private JRadioButton           SelExpoOneNightSelection;
    private JRadioButton           AllExpoFewNightSelection;
    private JRadioButton           SelExpoFewNightSelection;

    /** Base directory for all the runs i.e. All the PAF files */
    private JFormattedTextField    FTFBaseDirectory;

    /** Text box for the first date (dd/mm/yyyy) */
    private JFormattedTextField    FTFFirstDate;
    /** Text box for the second date (dd/mm/yyyy) */
    private JFormattedTextField    FTFLastDate;

    /**
     * Field initialisers run before the constructor body, so this preference is already read when
     * the panels are built from it. It is read once, when the single instance is created.
     */
    private String                 baseDirectory    = ModelPreferences.getInstance().getStringValue(EnumPreferences.WORKINGDIRECTORY_STR);;

    // JFileChooser (for Choose button in Output Directory panel)
    private JFileChooser           fc;
    // This object store the only instance of the dialog
    private static DialogPafSelection instance          = null;

    /**
     * Accessor of the unique instance of the class.
     * @return unique instance of this.
     */
    public static DialogPafSelection getInstance() {
        // Creation is not synchronized, so the first call should come from one thread, such as the
        // event-dispatch thread. The panels are built only once, so entries and selections persist
        // between showings.
        if (null == instance) {
            DialogPafSelection.instance = new DialogPafSelection();
        }
        return DialogPafSelection.instance;
    }

    /** Creates the reusable dialog. */
    private DialogPafSelection() {
        // Modal on the main frame: setVisible(true) blocks the caller until propertyChange hides
        // the dialog.
        super(ApesUif.getInstance(), true);

        // put everything in
        final JPanel dialogPanelTop = this.createPafSelectionDialogPanels();
        final Object[] message = new Object[] { dialogPanelTop };

        // Create an array specifying the number of dialog buttons and their text.
        final Object[] options = { this.btnString1, // validate button
                        this.btnString2, // cancel button
        };

        // Create the JOptionPane.
        this.optionPane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, // no
                                                                                                                  // custom
                                                                                                                  // Icon
                        options, // the titles of buttons
                        options[0]); // default button title

        // Make this dialog display it.
        this.setContentPane(this.optionPane);

        // Handle window closing correctly.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE, closing the window goes through the option pane value. The
        // same propertyChange path then hides the dialog, and the value is CLOSED_OPTION rather
        // than a button title; getValue answers Cancel for it.
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent we) {
                /*
                 * Instead of directly closing the window, we're going to change the
                 * JOptionPane's value property.
                 */
                DialogPafSelection.this.optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
            }
        });

        // Register an event handler that reacts to option pane state changes.
        this.optionPane.addPropertyChangeListener(this);
        this.pack();
    }

    /** This method reacts to state changes in the option pane. */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        final String prop = e.getPropertyName();

        // Acts only while the dialog is shown and only on this pane's own value properties, so a
        // resetValue on the hidden dialog neither hides nor re-triggers anything.
        if (this.isVisible() && (e.getSource() == this.optionPane) && (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
            final Object value = this.optionPane.getValue();

            // resetValue stores UNINITIALIZED_VALUE, which also fires a value change; skipping it
            // keeps a reset from closing an open dialog.
            if (value == JOptionPane.UNINITIALIZED_VALUE) {
                // ignore reset
                return;
            }

            // Hide dialog
            this.setVisible(false);

        }
    }

    /** Return the dialog answer; a window closed instead of answered gives Cancel */
    public String getValue() {
        final Object value = this.optionPane.getValue();
        return (value instanceof String) ? (String) value : this.btnString2;
    }

    /** Reset the dialog answer */
    public void resetValue() {
        // JOptionPane fires a value change only when the value differs, so call this before each
        // showing; otherwise picking the same button as last time would not hide the dialog.
        this.optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
    }

    /*----------------------------------------- Methods for One Night panel */
    /**
     * @return one night selection Flag
     */
    public boolean getOneNightFlag() {
        return (this.oneNightSelection.isSelected());
    }

    /**
     * @return few nights selection Flag
     */
    public boolean getfewNightsFlag() {
        return (this.fewNightsSelection.isSelected());
    }

    /**
     * @return all PAF files in directory selection Flag
     */
    public boolean getallPAFFlag() {
        return (this.allPAFSelection.isSelected());
    }

    /**
     * @return all PAF files in directory and subdirectories selection Flag
     */
    public boolean getallRunPAFFlag() {
        return (this.allRunPAFSelection.isSelected());
    }

    /**
     * True when all valid exposures are wanted for the one-night case; false means only the
     * optimum ones.
     */
    public boolean getAllValidExpoOneNightFlag() {
        return (this.AllExpoOneNightSelection.isSelected());
    }

    public boolean getAllValidExpoFewNightFlag() {
        return (this.AllExpoFewNightSelection.isSelected());
    }

    /** @return Observation date first night String under the form dd/mm/yyyy */
    public String getFirstNight() {
        // Only the one-night choice reads the single-date field. Every other choice, including
        // both all-PAF ones, returns the few-nights first date.
        if (this.getOneNightFlag()) {
            return this.FTFDate.getText();
        } else {
            return this.FTFFirstDate.getText();
        }
        //FIXME  test the null date
    }

    /** @return Observation date last night String under the form dd/mm/yyyy */
    public String getLastNight() {
        // Always the few-nights last date, whatever choice is selected; with one night selected it
        // can differ from getFirstNight.
        return this.FTFLastDate.getText();
    }
    
    /** set the Observation date String under the form dd/mm/yyyy */
    public void setNight(String night) {
        // The getters read getText, so they return the displayed text, which may differ from the
        // value set here once the user edits it.
        this.FTFDate.setValue(night);
    }

    /** set the Observation date first night String under the form dd/mm/yyyy */
    public void setFirstNight(String firstNight) {
        this.FTFFirstDate.setValue(firstNight);
    }

    /** set the Observation date last night String under the form 
     * dd/mm/yyyy
     */
    public void setLastNight(String lastNight) {
        this.FTFLastDate.setValue(lastNight);
    }
    /**
     * Set the panels for the initial selection (two buttons, choice, etc.)
     * @return resulting panel
     */
    private JPanel createPafSelectionDialogPanels() {

        final Dimension textOnlyDimension = new Dimension(180, 20);

        final ModelObservationDate modelObservationDateInstance = ModelObservationDate.getInstance();

        // one night radio button
        this.oneNightSelection = new JRadioButton();

        // date of the one night, initialised with the observation date
        this.FTFDate = new JFormattedTextField(createFormatter("**/**/****"));
        // Two minimum integer digits pad single values, e.g. day 5 becomes "05" while month 11
        // stays "11", and no fraction digits are printed. The year is concatenated directly, so it
        // never gets a locale grouping separator.
        final NumberFormat format = NumberFormat.getInstance();
        format.setMinimumIntegerDigits(2);
        format.setMaximumFractionDigits(0);
        final String sDay = format.format(modelObservationDateInstance.getDay());
        final String sMonth = format.format(modelObservationDateInstance.getMonth());
        this.FTFDate.setValue(sDay + "/" + sMonth + "/" + modelObservationDateInstance.getYear());

        this.FTFDate.setFont(this.boldFont);
        this.FTFDate.setColumns(6);
        this.FTFDate.setHorizontalAlignment(JTextField.CENTER);

        final JPanel DatePanel = new JPanel();
        DatePanel.setLayout(new BoxLayout(DatePanel, BoxLayout.X_AXIS));
        final JLabel labelDate = new JLabel("Night (dd/mm/yyy):");
        labelDate.setPreferredSize(textOnlyDimension);
        DatePanel.add(labelDate);
        DatePanel.add(this.FTFDate);

        // Only Selected Exposures for one night check box
        this.SelExpoOneNightSelection = new JRadioButton("Only optimum exposures for this night");
        this.AllExpoOneNightSelection = new JRadioButton("All valids exposures according to the date range");

        // pnlcontentone
        final JPanel SelectForOneNightPanel = new JPanel();
        SelectForOneNightPanel.setLayout(new BoxLayout(SelectForOneNightPanel, BoxLayout.Y_AXIS));
        SelectForOneNightPanel.add(DatePanel);
        SelectForOneNightPanel.add(this.SelExpoOneNightSelection);
        SelectForOneNightPanel.add(this.AllExpoOneNightSelection);
        SelectForOneNightPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        // This reads back the bevel set just above and nests it inside the title and a 5-pixel
        // padding. Both setBorder calls are needed, in this order.
        SelectForOneNightPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("PAF files in this directory for one Night"),
                                                                            BorderFactory.createCompoundBorder(SelectForOneNightPanel.getBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5))));
        // one night panel
        final JPanel OneNightSelectionPanel = new JPanel();
        OneNightSelectionPanel.setLayout(new BoxLayout(OneNightSelectionPanel, BoxLayout.X_AXIS));
        OneNightSelectionPanel.add(this.oneNightSelection);
        OneNightSelectionPanel.add(SelectForOneNightPanel);

        // few nights radio button
        this.fewNightsSelection = new JRadioButton();

        // first and last nights, initialised with the observation date
        this.FTFFirstDate = new JFormattedTextField(createFormatter("**/**/****"));

        // All three date fields start from the same observation date, read once when the panels
        // are built.
        this.FTFFirstDate.setValue(sDay + "/" + sMonth + "/" + modelObservationDateInstance.getYear());
        this.FTFFirstDate.setFont(this.boldFont);
        this.FTFFirstDate.setColumns(6);
        this.FTFFirstDate.setHorizontalAlignment(JTextField.CENTER);

        final JPanel FirstDatePanel = new JPanel();
        FirstDatePanel.setLayout(new BoxLayout(FirstDatePanel, BoxLayout.X_AXIS));
        final JLabel labelFirstDate = new JLabel("First Night (dd/mm/yyy):");
        labelFirstDate.setPreferredSize(textOnlyDimension);
        FirstDatePanel.add(labelFirstDate);
        FirstDatePanel.add(this.FTFFirstDate);

        this.FTFLastDate = new JFormattedTextField(createFormatter("**/**/****"));
        this.FTFLastDate.setValue(sDay + "/" + sMonth + "/" + modelObservationDateInstance.getYear());
        this.FTFLastDate.setFont(this.boldFont);
        this.FTFLastDate.setColumns(6);
        this.FTFLastDate.setHorizontalAlignment(JTextField.CENTER);

        final JPanel LastDatePanel = new JPanel();
        LastDatePanel.setLayout(new BoxLayout(LastDatePanel, BoxLayout.X_AXIS));
        final JLabel labelLastDate = new JLabel("Last Night (dd/mm/yyy):");
        labelLastDate.setPreferredSize(textOnlyDimension);
        LastDatePanel.add(labelLastDate);
        LastDatePanel.add(this.FTFLastDate);

        // Only Selected Exposures for few nights check box
        this.SelExpoFewNightSelection = new JRadioButton("Only optimum exposures for these nights");
        this.AllExpoFewNightSelection = new JRadioButton("All valids exposures according to the date range");

        final JPanel SelectForFewNightPanel = new JPanel();
        SelectForFewNightPanel.setLayout(new BoxLayout(SelectForFewNightPanel, BoxLayout.Y_AXIS));
        SelectForFewNightPanel.add(FirstDatePanel);
        SelectForFewNightPanel.add(LastDatePanel);
        SelectForFewNightPanel.add(this.SelExpoFewNightSelection);
        SelectForFewNightPanel.add(this.AllExpoFewNightSelection);
        SelectForFewNightPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        // Same nesting as the one-night panel: the bevel must be set first.
        SelectForFewNightPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("PAF files in this directory for more than one night"),
                                                                            BorderFactory.createCompoundBorder(SelectForFewNightPanel.getBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5))));

        // few nights panel
        final JPanel FewNightsSelectionPanel = new JPanel();
        FewNightsSelectionPanel.setLayout(new BoxLayout(FewNightsSelectionPanel, BoxLayout.X_AXIS));
        FewNightsSelectionPanel.add(this.fewNightsSelection);
        FewNightsSelectionPanel.add(SelectForFewNightPanel);

        this.allPAFSelection = new JRadioButton();

        final JPanel AllPAFPanel = new JPanel();
        AllPAFPanel.add(new JLabel("All PAF files for every date in this directory"));

        AllPAFPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        AllPAFPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("All PAF files in this directory"),
                                                                 BorderFactory.createCompoundBorder(AllPAFPanel.getBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5))));

        final JPanel AllPAFSelectionPanel = new JPanel();
        AllPAFSelectionPanel.setLayout(new BoxLayout(AllPAFSelectionPanel, BoxLayout.X_AXIS));
        AllPAFSelectionPanel.add(this.allPAFSelection);
        AllPAFSelectionPanel.add(AllPAFPanel);

        this.allRunPAFSelection = new JRadioButton();

        final JPanel AllRunPAFPanel = new JPanel();
        AllRunPAFPanel.add(new JLabel("All PAF files for every date in this directory and all subdirectories"));

        AllRunPAFPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        AllRunPAFPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("All PAFs files in all subdirectories"),
                                                                    BorderFactory.createCompoundBorder(AllRunPAFPanel.getBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5))));

        final JPanel AllRunPAFSelectionPanel = new JPanel();
        AllRunPAFSelectionPanel.setLayout(new BoxLayout(AllRunPAFSelectionPanel, BoxLayout.X_AXIS));
        AllRunPAFSelectionPanel.add(this.allRunPAFSelection);
        AllRunPAFSelectionPanel.add(AllRunPAFPanel);

        // Output directory
        final JPanel OutputDirectorySelectRunPanel = this.createOutputDirectorySelectRunDialogPanel(this.baseDirectory);

        final JPanel textAndChoices = new JPanel();
        textAndChoices.setLayout(new BoxLayout(textAndChoices, BoxLayout.Y_AXIS));
        // help text shown on top of the dialog
        final JEditorPane editorPane = new JEditorPane();
        final JScrollPane pane = new JScrollPane(editorPane);
        editorPane.setContentType("text/html");
        editorPane.setEditable(false);
        // Resolved relative to this class's package. If the page cannot be loaded, the IOException
        // is dropped, the help pane stays empty and the dialog still opens.
        final URL url = DialogPafSelection.class.getResource("html/PafSelection.html");
        try {
            editorPane.setPage(url);
        } catch (final IOException ex) {
        }

        pane.setPreferredSize(new Dimension(512, 250));
        textAndChoices.add(pane);

        textAndChoices.add(OutputDirectorySelectRunPanel);
        textAndChoices.add(OneNightSelectionPanel);
        textAndChoices.add(FewNightsSelectionPanel);
        textAndChoices.add(AllPAFSelectionPanel);
        textAndChoices.add(AllRunPAFSelectionPanel);

        // One night versus few nights
        final ButtonGroup DateGroup = new ButtonGroup();
        // The four scope buttons are mutually exclusive, and exactly one is selected from the
        // start because the all-subdirectories choice is preselected below.
        DateGroup.add(this.oneNightSelection);
        DateGroup.add(this.fewNightsSelection);
        DateGroup.add(this.allPAFSelection);
        DateGroup.add(this.allRunPAFSelection);

        // All possible dates for all downloaded PAF files
        this.allRunPAFSelection.setSelected(true);

        // Valid Exposures
        // Only for one night
        final ButtonGroup ExpoOneNightGroup = new ButtonGroup();
        // The exposure choices form two groups of their own, independent of the scope group and of
        // each other. Each defaults to all valid exposures.
        ExpoOneNightGroup.add(this.AllExpoOneNightSelection);
        ExpoOneNightGroup.add(this.SelExpoOneNightSelection);
        this.AllExpoOneNightSelection.setSelected(true);

        // Only for few nights
        final ButtonGroup ExpoFewNightsGroup = new ButtonGroup();
        ExpoFewNightsGroup.add(this.AllExpoFewNightSelection);
        ExpoFewNightsGroup.add(this.SelExpoFewNightSelection);
        this.AllExpoFewNightSelection.setSelected(true);

        return textAndChoices;
    }

    /**
     * Output PAF directory selection (OPTIONAL FOR RUN)
     * @return resulting panel
     */
    private JPanel createOutputDirectorySelectRunDialogPanel(final String baseDir) {
        // additional formatted text field
        this.FTFBaseDirectory = new JFormattedTextField();
        this.FTFBaseDirectory.setFont(this.boldFont);
        this.FTFBaseDirectory.setColumns(40);
        this.FTFBaseDirectory.setHorizontalAlignment(JTextField.CENTER);
        this.FTFBaseDirectory.setText(baseDir);

        // create the file choose and its filter
        this.fc = new JFileChooser(baseDir);
        // Only directories can be picked, and the chooser opens at the preferred working
        // directory.
        this.fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        final FileFilterForPrefixedDirectory prefixedDirFilter = new FileFilterForPrefixedDirectory("", "PAF Directory");
        this.fc.setFileFilter(prefixedDirFilter);

        // for the choose button
        final JButton button = new JButton("Choose");
        button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {

                final int returnVal = DialogPafSelection.this.fc.showOpenDialog(DialogPafSelection.this);

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    final File file = DialogPafSelection.this.fc.getSelectedFile();
                    System.out.println("Opening: " + file.getName());
                    System.out.println("Opening: " + file.getAbsolutePath());
                    // Only an approved choice replaces the text; cancelling keeps what is there.
                    DialogPafSelection.this.FTFBaseDirectory.setText(file.getAbsolutePath());
                } else {
                    System.out.println("Open command cancelled by user.");
                }
            }
        });
        final JPanel botpnl = new JPanel();
        botpnl.setLayout(new BoxLayout(botpnl, BoxLayout.X_AXIS));
        botpnl.add(this.FTFBaseDirectory);
        botpnl.add(button);
        botpnl.setBorder(BorderFactory.createTitledBorder("Output Directory"));

        return botpnl;
    }

    /**
     * @param pattern
     * @return a mask formatter for the given pattern
     */
    private MaskFormatter createFormatter(final String pattern) {
        MaskFormatter formatter = null;
        try {
            formatter = new MaskFormatter(pattern);
            // Each "*" in the pattern accepts only a digit, plus, minus or space, and the slashes
            // are literal, so the field holds ten characters: two, slash, two, slash, four.
            formatter.setValidCharacters("0123456789+- ");
        } catch (final ParseException exc) {
            System.err.println("formatter is bad: " + exc.getMessage());
            // A bad pattern ends the whole program here. The fixed pattern used in this class
            // always parses.
            System.exit(-1);
        }
        return formatter;
    }

    /** @return baseDirectory */
    public String getBaseDirectory() {
        // Read from the editable text field, not from baseDirectory, so both typed edits and
        // chooser picks are returned; the preference itself is left unchanged.
        return this.FTFBaseDirectory.getText();
    }
}
