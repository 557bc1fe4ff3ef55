/*
 * Offers a modal choice among four working modes: Phase I, Phase II, one night run and close
 * observing run. Each mode is a radio button beside a titled description, below an HTML help page.
 * A single lazily created instance is reused, so the chosen button carries over between showings.
 * As in the Phase II dialog, pressing Validate or Cancel or closing the window sets the option
 * pane's value, and propertyChange hides the dialog, ending the caller's modal wait. The caller
 * then reads getValue and the four selection queries.
 */
package org.renvivel.paos.apes.dialog;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import org.renvivel.paos.apes.uif.ApesUif;

public class DialogSelectAWizard extends JDialog implements PropertyChangeListener {

	private static final long serialVersionUID = 2315354262449223649L;

        /**
         * Its value becomes the pressed button's label or the close handler's Integer, and
         * getValue reads it.
         */
        private JOptionPane optionPane;

        private String btnString1 = "Validate";
        private String btnString2 = "Cancel";
	private JRadioButton phaseOneRadioButton;
	private JRadioButton phaseTwoRadioButton;
	private JRadioButton oneNightRadioButton;
	private JRadioButton closeObservingRunRadioButton;
	/**
	 * The shared dialog, created on the first getInstance call and never replaced.
	 */
	private static DialogSelectAWizard instance;

	public static DialogSelectAWizard getInstance(){
		// The panel and option pane are built only once; later calls return the same dialog, with
		// its previous selection and, until resetValue, its previous value.
		if(null == instance) instance = new DialogSelectAWizard();
		return instance;
	}

	/** Creates the reusable option pane for choosing among available demonstrations. */
        private DialogSelectAWizard() {
		// Modal, with the application frame as owner, so showing it blocks the caller until
		// propertyChange hides it.
		super(ApesUif.getInstance(), true);	
                JPanel dialogPanel = createWizardDialogPanel();

                Object[] array = {dialogPanel};
                // The pane's value becomes the pressed label itself, so getValue yields Validate
                // or Cancel.
                Object[] options = {btnString1, btnString2};


                optionPane = new JOptionPane(array,
                                    JOptionPane.QUESTION_MESSAGE,
                                    JOptionPane.YES_NO_OPTION,
                                    null,
                                    options,
                                    options[0]);
                setContentPane(optionPane);

                // Closing the window sets the value to the Integer -1, so the same hide path runs.
                // getValue then answers Cancel, as for the Cancel button.
                setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                addWindowListener(new WindowAdapter() {
                        public void windowClosing(WindowEvent we) {
				/* Instead of directly closing the window,
                                   we're going to change the JOptionPane's
                                   value property.
                                */
				optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
                        }
                });

                // Needed so that a button press hides the dialog rather than only setting the
                // value.
                optionPane.addPropertyChangeListener(this);
        }

        /** This method reacts to state changes in the option pane. */
        public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();

                // Changes made while the dialog is hidden, such as the one from resetValue, are
                // skipped.
                if (isVisible() && e.getSource() == optionPane && (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
			Object value = optionPane.getValue();

                        if (value == JOptionPane.UNINITIALIZED_VALUE) {
                                return;
			} else { setVisible(false); }
		}
	}


        /** A window closed instead of answered gives Cancel. */
        public String getValue() {
		Object value = optionPane.getValue();
		return (value instanceof String) ? (String)value : btnString2;
	}


	/**
	 * Because the instance is reused, call this before showing it again so that the previous
	 * answer is not read back.
	 */
	public void resetValue() {
		optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
	}


	/**
	 * Builds the help page on top and one row per mode below it, each row a radio button followed
	 * by its titled description panel.
	 */
	private JPanel createWizardDialogPanel() {

		JPanel phaseOnePanel = new JPanel();
		phaseOnePanel.add(new JLabel("Choose any date in a given period, any baseline. Make PAFs"));
		phaseOnePanel.setBorder(BorderFactory.createTitledBorder("Phase I"));

		JPanel phaseTwoPanel = new JPanel();
		phaseTwoPanel.add(new JLabel("Select predefined period and baseline (ESO Runs). Make PAFs"));
		phaseTwoPanel.setBorder(BorderFactory.createTitledBorder("Phase II"));

		JPanel oneNightPanel = new JPanel();
		oneNightPanel.add(new JLabel("Select a night, select a baseline, make PAFs"));
		oneNightPanel.setBorder(BorderFactory.createTitledBorder("One night run"));

		JPanel closeObservingRunPanel = new JPanel();
		closeObservingRunPanel.add(new JLabel("Free acces to APES, you can modify input data, you CAN NOT make PAFs"));
		closeObservingRunPanel.setBorder(BorderFactory.createTitledBorder("Close Observing Run - Enter demonstration mode"));

		JPanel wizardPanel = new JPanel();
		wizardPanel.setLayout(new BoxLayout(wizardPanel, BoxLayout.Y_AXIS));

		JEditorPane leftHead = new JEditorPane();
		JScrollPane scroller = new JScrollPane(leftHead);
		leftHead.setContentType("text/html");
		leftHead.setEditable(false);
		// Resolved relative to this class's package on the classpath.
		URL helpURL = DialogSelectAWizard.class.getResource("html/SelectAWizard.html"); 
		try {		
			leftHead.setPage(helpURL);
		} catch (IOException ioe) {
			// page is optional; ignore load failure
		}
		// Sets the preferred size of the help area; the four mode rows are laid out below it.
		scroller.setPreferredSize(new Dimension(512, 220));
		wizardPanel.add(scroller);

		JPanel phaseOneRow = new JPanel();
		phaseOneRow.setLayout(new BoxLayout(phaseOneRow, BoxLayout.X_AXIS));
		phaseOneRadioButton = new JRadioButton();
		phaseOneRow.add(phaseOneRadioButton);
		phaseOneRow.add(phaseOnePanel);

		JPanel phaseTwoRow = new JPanel();
		phaseTwoRow.setLayout(new BoxLayout(phaseTwoRow, BoxLayout.X_AXIS));
		phaseTwoRadioButton = new JRadioButton();
		phaseTwoRow.add(phaseTwoRadioButton);
		phaseTwoRow.add(phaseTwoPanel);

		JPanel oneNightRow = new JPanel();
		oneNightRow.setLayout(new BoxLayout(oneNightRow, BoxLayout.X_AXIS));
		oneNightRadioButton = new JRadioButton();
		oneNightRow.add(oneNightRadioButton);
		oneNightRow.add(oneNightPanel);

		JPanel closeObservingRunRow = new JPanel();
		closeObservingRunRow.setLayout(new BoxLayout(closeObservingRunRow, BoxLayout.X_AXIS));
		closeObservingRunRadioButton = new JRadioButton();
		closeObservingRunRow.add(closeObservingRunRadioButton);
		closeObservingRunRow.add(closeObservingRunPanel);

		wizardPanel.add(phaseOneRow);
		wizardPanel.add(phaseTwoRow);
		wizardPanel.add(oneNightRow);
		wizardPanel.add(closeObservingRunRow);

		// The group lets only one of the four buttons be selected, and phase one is selected
		// below, so one mode is always chosen from the start.
		ButtonGroup group = new ButtonGroup();
		group.add(phaseOneRadioButton);
		group.add(phaseTwoRadioButton);
		group.add(oneNightRadioButton);
		group.add(closeObservingRunRadioButton);
		phaseOneRadioButton.setSelected(true);

		return wizardPanel;
	}


        /**
         * Read by the caller after Validate; at most one of the four queries returns true because
         * of the button group.
         */
        public boolean isPhaseOneRadioButtonSelected() {
		return(phaseOneRadioButton.isSelected());
	}


        public boolean isPhaseTwoRadioButtonSelected() {
		return(phaseTwoRadioButton.isSelected());
	}


        public boolean isCloseObservingRunButtonSelected() {
		return(closeObservingRunRadioButton.isSelected());
        }


        public boolean isOneNightButtonSelected() {
		return(oneNightRadioButton.isSelected());
        }


}
