/*
 * Shows a modal dialog, owned by the ApesUif instance, in which the user sets a date and a
 * baseline for one night beside an HTML help page. The date field starts from a Modified Julian
 * Date that the PAL library converts to a calendar date. A JOptionPane with Validate, Cancel and
 * Back buttons fills the dialog. Once the pane takes a value, propertyChange hides the dialog, and
 * callers read getValue, getStartDate and getBaseLine, calling resetValue before showing it again.
 */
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
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.MaskFormatter;

import org.renvivel.paos.apes.uif.ApesUif;

import uk.ac.starlink.pal.Pal;
import uk.ac.starlink.pal.palError;

//OneNightDialog
public class DialogOneNight extends JDialog implements PropertyChangeListener {

	private static final long serialVersionUID = -7235798719763043439L;

	private Font font = new Font("TimesRoman", Font.BOLD, 16);
	/**
	 * Holds the message panel and buttons, and records which button ended the dialog.
	 */
	private JOptionPane optionPane;

	// all our buttons names
	private String btnString1 = "Validate";
	private String btnString2 = "Cancel";
	private String btnString3 = "Back";
	/**
	 * Masked input fields, whose text getStartDate and getBaseLine return as typed.
	 */
	private JFormattedTextField ftfStartDate;
	private JFormattedTextField tfBaseLine;

	public DialogOneNight(double startMjd) {
		// true makes the dialog modal, so setVisible(true) blocks the caller until propertyChange
		// hides it.
		super(ApesUif.getInstance(), true);

		Object[] array = { createOneNightDialogPanel(startMjd) };
		// Create an array specifying the number of dialog buttons
		// and their text.
		Object[] options = { btnString1, btnString2, btnString3 };

		// Because custom options are given, the buttons are the three strings rather than Yes/No,
		// and Validate is the initial selection.
		optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, options[0]);

		// Make this dialog display it.
		setContentPane(optionPane);

		// Handle window closing correctly.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// With DO_NOTHING_ON_CLOSE the window stays open by itself. Setting CLOSED_OPTION fires
		// propertyChange, which is what hides the dialog; getValue answers Cancel for it.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
			}
		});

		optionPane.addPropertyChangeListener(this);
	}

	/** This method reacts to state changes in the option pane. */
	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();

		// Only value changes made while the dialog is showing close it, so a reset made while
		// hidden has no effect here.
		if (isVisible() && (e.getSource() == optionPane) && (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
			Object value = optionPane.getValue();

			if (value == JOptionPane.UNINITIALIZED_VALUE) {
				// ignore reset
				return;
			}

			// Hiding the modal dialog returns control to the code that showed it.
			setVisible(false);
		}
	}

	/** This method returns the value of the optionPane; a window closed instead of answered gives Cancel. */
	public String getValue() {
		Object value = optionPane.getValue();
		return (value instanceof String) ? (String) value : btnString2;
	}

	/** This method reset the value of optionPane */
	public void resetValue() {
		// Call this before showing the dialog again. The pane fires a change only when its value
		// differs, so pressing the same button a second time without a reset would not hide the
		// dialog.
		optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
	}

	private JPanel createOneNightDialogPanel(double startMjd) {

		System.out.println("----** ** ** ** ------------------ createOneNightDialogPanel mjd=" + startMjd);

		// start
		ftfStartDate = new JFormattedTextField(createDateFormatter("**/**/****"));
		// Kept when PAL reports an error, so the field still gets text that fits its mask.
		String startDate = "00/00/0000";
		Pal pal = new Pal();
		try {
			startDate = pal.Djcal(startMjd).toString();
		} catch (palError e) {
			LogMessagesFrame.getInstance().appendBeepDate(2, "Error PAL (positional Astrometric Library):" + e);
			e.printStackTrace();
		}
		if (startDate.indexOf("/") == 1)
			startDate = "0" + startDate;

		System.out.println("----** ** ** ** ------------------ createOneNightDialogPanel startDate=" + startDate);

		ftfStartDate.setValue(startDate);
		ftfStartDate.setFont(font);
		ftfStartDate.setColumns(10);
		ftfStartDate.setHorizontalAlignment(JFormattedTextField.CENTER);

		// baseline
		tfBaseLine = new JFormattedTextField(createBaseLineFormatter("**-**"));
		// Default baseline, made only of characters that createBaseLineFormatter allows.
		tfBaseLine.setValue("B5-J6");
		tfBaseLine.setFont(font);

		tfBaseLine.setColumns(10);
		tfBaseLine.setHorizontalAlignment(JFormattedTextField.CENTER);

		// ---- date panel
		// ---- -----------------------------------------------------------

		final JPanel datePanel = new JPanel();
		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.Y_AXIS));

		datePanel.add(new JLabel("Date"));
		datePanel.add(ftfStartDate);

		datePanel.add(new JLabel("Baseline"));
		datePanel.add(tfBaseLine);
		datePanel.setBorder(BorderFactory.createTitledBorder("One night"));

		// Stacks the help page above a row holding the date panel; this is the whole message shown
		// in the option pane.
		final JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));

		final JEditorPane jep = new JEditorPane();
		final JScrollPane scrollPane = new JScrollPane(jep);

		jep.setContentType("text/html");
		jep.setEditable(false);
		// The path is resolved relative to this class's package, and if loading fails the help
		// pane is simply left empty.
		URL url = DialogOneNight.class.getResource("html/" + "OneNight" + ".html");
		try {
			jep.setPage(url);
		} catch (final IOException ioe) {
			// the help page stays empty if it cannot be loaded
		}
		scrollPane.setPreferredSize(new Dimension(512, 220));
		rightPanel.add(scrollPane);

		JPanel leftRightPanel = new JPanel();
		leftRightPanel.setLayout(new BoxLayout(leftRightPanel, BoxLayout.X_AXIS));
		leftRightPanel.add(datePanel);
		rightPanel.add(leftRightPanel);

		return rightPanel;
	}

	/**
	 * A '*' in the mask accepts any character, so setValidCharacters limits the date to digits and
	 * spaces. A bad mask ends the program with status -1.
	 */
	private MaskFormatter createDateFormatter(String s) {
		MaskFormatter formatter = null;
		try {
			formatter = new MaskFormatter(s);
			formatter.setValidCharacters("0123456789 ");
		} catch (ParseException exc) {
			System.err.println("formatter is bad: " + exc.getMessage());
			System.exit(-1);
		}
		return formatter;
	}

	private MaskFormatter createBaseLineFormatter(String s) {
		MaskFormatter formatter = null;
		try {
			formatter = new MaskFormatter(s);
			// Restricts every baseline position to these letters and digits.
			formatter.setValidCharacters("ABCDEGHIJKLM0123456");
		} catch (ParseException exc) {
			System.err.println("formatter is bad: " + exc.getMessage());
			System.exit(-1);
		}
		return formatter;
	}

	/**
	 * Returns the displayed text, which can still hold the mask's placeholder spaces where the
	 * user typed nothing.
	 */
	public String getStartDate() {
		return ftfStartDate.getText();
	}

	public String getStopDate() {
		return ftfStartDate.getText();
	}

	public String getBaseLine() {
		return tfBaseLine.getText();
	}
}
