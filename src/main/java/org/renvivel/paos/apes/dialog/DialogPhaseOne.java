package org.renvivel.paos.apes.dialog;

import ch.unige.obs.skops.gui.LogMessagesFrame;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.renvivel.paos.apes.uif.ApesUif;

import uk.ac.starlink.pal.Pal;
import uk.ac.starlink.pal.palError;

/**
 * Dialog to select the Phase I date range, with validate, cancel and back buttons
 */
public class DialogPhaseOne
    extends JDialog
    implements PropertyChangeListener {

    private static final long serialVersionUID = -357440235620469414L;
    /** The bold font to use to display text. */
    private Font              boldFont        = new Font("TimesRoman", Font.BOLD, 16);
    private JOptionPane       optionPane;

    // titles of the three buttons
    private String            btnString1      = "Validate";
    private String            btnString2      = "Cancel";
    /**
     * The three titles are what getValue returns after a button press, so callers tell Validate,
     * Cancel and Back apart by these strings.
     */
    private String            btnString3      = "Back";

    private JFormattedTextField ftfStartDate;
    private JFormattedTextField ftfStopDate;

    /** Creates the reusable dialog. */
    public DialogPhaseOne(final double startMjd) {
        // Modal on the main frame: setVisible(true) blocks until propertyChange hides the dialog.
        // Unlike DialogPafSelection, this is not a single instance; each one is built for its own
        // start date.
        super(ApesUif.getInstance(), true);
        // put everything in
        final JPanel dialogPanelTop = this.createPhaseOneDialogPanel(startMjd);
        final Object[] message = new Object[] { dialogPanelTop };

        // Create an array specifying the number of dialog buttons and their text.
        final Object[] options = { this.btnString1, // validate button
                        this.btnString2, // cancel button
                        this.btnString3 // back to previous step button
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
        this.addWindowListener(new WindowAdapter() {

            // Closing the window sets CLOSED_OPTION, which goes through propertyChange like a
            // button press; getValue answers Cancel for it.
            @Override
            public void windowClosing(final WindowEvent we) {
                /*
                 * Instead of directly closing the window, we're going to change the
                 * JOptionPane's value property.
                 */
                DialogPhaseOne.this.optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
            }
        });

        // Register an event handler that reacts to option pane state changes.
        this.optionPane.addPropertyChangeListener(this);

    }

    /** This method reacts to state changes in the option pane. */
    @Override
    public void propertyChange(final PropertyChangeEvent e) {
        final String prop = e.getPropertyName();

        // Acts only while shown and only on this pane's value properties, so resetValue on a
        // hidden dialog does nothing.
        if (this.isVisible() && (e.getSource() == this.optionPane) && (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
            final Object value = this.optionPane.getValue();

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
        // The pane fires only when the value changes; reset before showing again so that a
        // repeated choice still hides the dialog.
        this.optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
    }

    /**
     * @param startMjd the elected start date for Phase One (MJD)
     * @return panel for start date
     */
    private JPanel createPhaseOneDialogPanel(final double startMjd) {

        /** Start and stop date Text Fields */
        this.ftfStartDate = new JFormattedTextField();
        // No formatter is set on these fields, so the text is free and getStartDate and
        // getStopDate return it unchecked.
        this.ftfStopDate = new JFormattedTextField();

        // These placeholders are shown if the PAL conversion fails.
        String startDateString = "00/00/0000";
        String stopDateString = "00/00/0000";
        Pal pal = new Pal();
        try {
            // stop date is 182 days after the start date
            startDateString = pal.Djcal(startMjd).toString();
            // The stop date is the start plus 182 days; for example, a start of 2460000.5 gives
            // 2460182.5. If the start conversion succeeds but this one fails, only the stop field
            // keeps its placeholder.
            stopDateString = pal.Djcal(startMjd + 182).toString();
        } catch (palError e1) {
            LogMessagesFrame.getInstance().appendBeepDate(2,"Error PAL (positional Astrometric Library):" + e1);
            e1.printStackTrace();
        }

        this.ftfStartDate.setValue(startDateString);
        this.ftfStartDate.setFont(this.boldFont);
        this.ftfStartDate.setColumns(10);
        this.ftfStartDate.setHorizontalAlignment(JTextField.CENTER);

        this.ftfStopDate.setValue(stopDateString);
        this.ftfStopDate.setFont(this.boldFont);
        this.ftfStopDate.setColumns(10);
        this.ftfStopDate.setHorizontalAlignment(JTextField.CENTER);


        final JPanel textLabelPanel = new JPanel();
        textLabelPanel.add(this.ftfStartDate);
        textLabelPanel.add(new JLabel(" to "));
        textLabelPanel.add(this.ftfStopDate);
        textLabelPanel.setBorder(BorderFactory.createTitledBorder("Phase I"));

        final JPanel textAndChoices = new JPanel();
        textAndChoices.setLayout(new BoxLayout(textAndChoices, BoxLayout.Y_AXIS));
        // help text shown on top of the dialog
        final JEditorPane editorPane = new JEditorPane();
        final JScrollPane pane = new JScrollPane(editorPane);
        editorPane.setContentType("text/html");
        editorPane.setEditable(false);
        // Resolved relative to this class's package. A load failure is dropped and leaves the help
        // pane empty.
        final URL url = DialogPhaseOne.class.getResource("html/PhaseOne.html");
        try {
            editorPane.setPage(url);
        } catch (final IOException ex) {
        }
        // height of the text panel
        pane.setPreferredSize(new Dimension(512, 220));
        textAndChoices.add(pane);

        final JPanel textPanelTop = new JPanel();
        textPanelTop.setLayout(new BoxLayout(textPanelTop, BoxLayout.X_AXIS));
        textPanelTop.add(textLabelPanel);
        textAndChoices.add(textPanelTop);

        return textAndChoices;
    }

    /**
     * @return start date
     */
    public String getStartDate() {
        return this.ftfStartDate.getText();
    }
    
    /**
     * @return stop date
     */
    public String getStopDate() {
        return this.ftfStopDate.getText();
        
    }

    /** @return base line, always empty */
    public String getBaseLine() {
    return "";
    }

}
