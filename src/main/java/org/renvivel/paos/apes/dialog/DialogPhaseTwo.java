/*
 * Shows a modal Phase II dialog in which the user picks observing periods from the authorised
 * baselines. Each period is one row, in date order, with a checkbox, the baseline name and its
 * begin and end dates, shown below an HTML help page. The constructor builds the rows and wraps
 * them in a JOptionPane with Validate, Cancel and Back buttons. A button press or a window close
 * sets the pane's value, and propertyChange then hides the dialog, which ends the modal wait of
 * whoever showed it. RadioListener keeps the selection non-empty and limited to rows that share
 * one baseline name. The caller then reads getValue and, after Validate, getStartDate, getStopDate
 * and getBaseLine, which scan the row vector built by the constructor.
 */
package org.renvivel.paos.apes.dialog;

import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.renvivel.paos.apes.baseline.BaseLine;
import org.renvivel.paos.apes.baseline.ModelBaseLine;
import org.renvivel.paos.apes.uif.ApesUif;

public class DialogPhaseTwo extends JDialog implements PropertyChangeListener {
	
	private static final long serialVersionUID = 4345692159057589781L;

        /**
         * Holds the answer: its value property becomes the label of the pressed button, or the
         * Integer set by the close handler, and getValue reads it.
         */
        private JOptionPane optionPane;

        private String btnString1 = "Validate";
        private String btnString2 = "Cancel";
	private String btnString3 = "Back";
	/**
	 * Indexed by a baseline's position in the baseline array, not by period number; only positions
	 * up to the authorised maximum are filled.
	 */
	private JCheckBox[] blaCheckBox = new JCheckBox[518];

	// index, checkbox, baseline, begindate, enddate
	private Vector<AssociatedDataForPeriodCheckBox> associatedDataForPeriodCheckBox;


        /** Creates the reusable option pane for Phase II selection. */
        public DialogPhaseTwo(double startMjd) {
                // Modal, with the application frame as owner, so showing it blocks the caller
                // until propertyChange hides it.
                super(ApesUif.getInstance(), true);
		associatedDataForPeriodCheckBox = new Vector<AssociatedDataForPeriodCheckBox>();

                JPanel dialogPanel = createPhaseTwoDialogPanel(startMjd);

                Object[] array = {dialogPanel};
                // The pane sets its value to the pressed option object itself, so getValue returns
                // one of these three labels; the initial value passed below makes Validate the
                // default.
                Object[] options = {btnString1, btnString2, btnString3};

                optionPane = new JOptionPane(array,
                                    JOptionPane.QUESTION_MESSAGE,
                                    JOptionPane.YES_NO_OPTION,
                                    null,
                                    options,
                                    options[0]);
                setContentPane(optionPane);

                // Closing the window goes through the value property, so the same hide path runs.
                // The value is then the Integer -1, not a button label, and getValue answers Cancel.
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

                // Without this registration a button press would set the value but never hide the
                // dialog.
                optionPane.addPropertyChangeListener(this);
        }

        /** This method reacts to state changes in the option pane. */
        public void propertyChange(PropertyChangeEvent e) {
                String prop = e.getPropertyName();

                // Changes made while the dialog is hidden are skipped, so resetValue can clear the
                // value between showings with no side effect.
                if (isVisible() && e.getSource() == optionPane && (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
                        Object value = optionPane.getValue();

                        if (value == JOptionPane.UNINITIALIZED_VALUE) {
				 //ignore reset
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
	 * Clears the previous answer, so that when the dialog is shown again a stale Validate is not
	 * read back; while the dialog is hidden, propertyChange ignores this change.
	 */
	public void resetValue() {
		optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
	}


	/** sort available periods by date (original index) and NOT by name */
	private JPanel createPhaseTwoDialogPanel(double startMjd) {
		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.Y_AXIS));
		BaseLine[] baseLineArray = ModelBaseLine.getInstance().getBaseLineArray();
		int lPeriod = 0;
		int lIndex = 0;

               	RadioListener myListener = new RadioListener();
		associatedDataForPeriodCheckBox.clear(); // remove all previously inserted datas
        	ModelBaseLine BSLI = ModelBaseLine.getInstance();
        	// get all parameters and the names of baselines from the config file
		// in order to sort them by date more easyly 
        	BSLI.readConfigFileWithAvailableBaseLines();

		// sort using the original index, which is the date
		for(int i = 0; i <= BSLI.getIndexMaxOfAuthorisedBaseLines(); i++) { // i is the date, whatever baseline is selected
			// Finds the array position whose original index equals date rank i; for example, if
			// baseLineArray[2] has original index 0, it becomes the first row, labelled Period 1.
			for(int j = 0; j <= BSLI.getIndexMaxOfAuthorisedBaseLines(); j++) {
				if( baseLineArray[j].getOriginalIndex() == i ) lIndex = j;
			}
			JPanel dialogPanelPerBaseLine = new JPanel();
                	dialogPanelPerBaseLine.setLayout(new BoxLayout(dialogPanelPerBaseLine, BoxLayout.X_AXIS));

               		blaCheckBox[lIndex] = new JCheckBox();
                	// Only the earliest row starts selected, so the dialog opens with exactly one
                	// period chosen.
                	if(lPeriod == 0) blaCheckBox[lIndex].setSelected(true);
 			else blaCheckBox[lIndex].setSelected(false);
                	blaCheckBox[lIndex].addItemListener(myListener);
                	dialogPanelPerBaseLine.add(blaCheckBox[lIndex]);
                	dialogPanelPerBaseLine.add(new JLabel("  Period " +(lPeriod+1)+ "  " +baseLineArray[lIndex].getBaseLineName()+ "    from   " +baseLineArray[lIndex].getBeginDate()+ "   to   " +baseLineArray[lIndex].getEndDate()+ "  "));
                	dialogPanel.add(dialogPanelPerBaseLine);
			// Ties the row's date-order position to its array position lIndex and keeps the name
			// and dates shown in the label.
			AssociatedDataForPeriodCheckBox periodDataCommonToCheckBox = new AssociatedDataForPeriodCheckBox(lIndex,blaCheckBox[lIndex], baseLineArray[lIndex].getBaseLineName(), baseLineArray[lIndex].getBeginDate(), baseLineArray[lIndex].getEndDate());
			associatedDataForPeriodCheckBox.addElement(periodDataCommonToCheckBox); lPeriod++;
		}
		dialogPanel.setBorder(BorderFactory.createTitledBorder("Phase II"));

		// The help page sits above the list of period rows in a vertical stack.
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		JEditorPane leftHead = new JEditorPane();
                JScrollPane scroller = new JScrollPane(leftHead);
                leftHead.setContentType("text/html");
                leftHead.setEditable(false);
                URL helpURL = DialogPhaseTwo.class.getResource("html/PhaseTwo.html");
                try { leftHead.setPage(helpURL); } catch (IOException ioe) {	/* page is optional; ignore load failure */ }
                // Fixes the preferred size of the help area at 512 by 220 pixels; a longer page
                // scrolls.
                scroller.setPreferredSize(new Dimension(512, 220));
                rightPanel.add(scroller);
		JPanel leftRightPanel = new JPanel();
		leftRightPanel.setLayout(new BoxLayout(leftRightPanel, BoxLayout.X_AXIS));
		leftRightPanel.add(dialogPanel);

		rightPanel.add(leftRightPanel);
		return rightPanel;
	}


	/**
	 * Returns the begin date of the earliest selected row, or an empty string if no row is
	 * selected. The loop bound is read again from the model, so it assumes the authorised maximum
	 * still matches the rows built in the constructor. Example: with rows named A, B, A and both A
	 * rows selected, this gives the first A row's begin date.
	 */
	public String getStartDate() {
		ModelBaseLine BSLI = ModelBaseLine.getInstance();
		for(int i = 0; i <= BSLI.getIndexMaxOfAuthorisedBaseLines(); i++) { 
			if(associatedDataForPeriodCheckBox.get(i).getCheckBox().isSelected()==true) return (associatedDataForPeriodCheckBox.get(i).getBeginDate());
		}
		return("");
	}


	public String getStopDate(){
		ModelBaseLine BSLI = ModelBaseLine.getInstance();
                // Scans backwards so the end date comes from the latest selected row; in the A, B,
                // A example it is the third row's end date.
                for(int i = BSLI.getIndexMaxOfAuthorisedBaseLines(); i >=0; i--) {
                        if(associatedDataForPeriodCheckBox.get(i).getCheckBox().isSelected()==true) return (associatedDataForPeriodCheckBox.get(i).getEndDate());
                }
		return("");
	}


	/**
	 * Gives the name of the earliest selected row; RadioListener keeps every selected row on one
	 * name, so any selected row would give the same answer.
	 */
	public String getBaseLine() {
		ModelBaseLine BSLI = ModelBaseLine.getInstance();
                for(int i = 0; i <= BSLI.getIndexMaxOfAuthorisedBaseLines(); i++) {
                        if(associatedDataForPeriodCheckBox.get(i).getCheckBox().isSelected()==true) return (associatedDataForPeriodCheckBox.get(i).getBaseLine());
                }
		return("");
	}


	/**
	 * Data for one row: index is the position in the baseline array and in blaCheckBox, and the
	 * strings are that baseline's name and dates as read when the panel was built.
	 */
	private class AssociatedDataForPeriodCheckBox {
		int index;
		JCheckBox checkBox;
		String baseLine, beginDate, endDate;
		public AssociatedDataForPeriodCheckBox(int index, JCheckBox checkBox, String baseLine, String beginDate, String endDate) {
			this.index = index; this.checkBox = checkBox;
			this.baseLine = baseLine; this.beginDate = beginDate; this.endDate = endDate;
			// Prints each stored row to standard output.
			System.out.println("on store index="+index+"  baseline="+baseLine);
		}
		public String getBaseLine() { return(this.baseLine); }
		public String getBeginDate() { return(this.beginDate); }
		public String getEndDate() { return(this.endDate); }
		public int getIndex() { return(this.index); }
		public JCheckBox getCheckBox() { return(this.checkBox); }
	}


        /**
         * Makes the checkboxes act like radio buttons grouped by baseline name, with at least one
         * row always selected.
         */
        class RadioListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {

		ModelBaseLine BSLI = ModelBaseLine.getInstance();
		int lIndex = 0;

		// if checkbox deselected --> we do not accept an empty selection
                if(e.getStateChange() == ItemEvent.DESELECTED) {
			// A deselection stands if any row is still selected. This also covers the deselections
			// fired by the loop at the end of this method, because the clicked row stays selected.
			for(int i = 0; i <= BSLI.getIndexMaxOfAuthorisedBaseLines(); i++) {
	                        if(associatedDataForPeriodCheckBox.get(i).getCheckBox().isSelected()==true) return;
			}
			// selects only the first item period 
			associatedDataForPeriodCheckBox.get(0).getCheckBox().setSelected(true);
			// The reselection above fires a SELECTED event back into this listener, which runs the
			// branch below for the first row.
			return;
		}


                // Locates the clicked checkbox's array position; if no match is found, lIndex
                // stays 0.
                ItemSelectable itemClicked = e.getItemSelectable();
		// blaCheckBox is indexed by lIndex, not by the name of the baseline
		for(int i = 0; i <= BSLI.getIndexMaxOfAuthorisedBaseLines(); i++) {
                	if( itemClicked == blaCheckBox[i] && e.getStateChange() == ItemEvent.SELECTED ) lIndex = i;
		}
                // Debug output of the chosen position, as is the comparison printed below.
                System.out.println("RadioListener reference: "+lIndex);
		BaseLine[] baseLineArray = ModelBaseLine.getInstance().getBaseLineArray();
		// unselect everything except lIndex
		for(int i = 0; i <= BSLI.getIndexMaxOfAuthorisedBaseLines(); i++) {
			System.out.println("RadioListener compare: "+baseLineArray[i].getBaseLineName()+" "+baseLineArray[lIndex].getBaseLineName());
        		// Deselects each row whose name differs from the clicked one, while rows with the
        		// same name keep their state. Example: with names A, B, A and the first row
        		// selected, clicking the third row deselects only the B row, leaving both A rows
        		// selected.
        		if(baseLineArray[i].getBaseLineName().compareTo(baseLineArray[lIndex].getBaseLineName())!=0) blaCheckBox[i].setSelected(false);
		}
        }
    }
}
