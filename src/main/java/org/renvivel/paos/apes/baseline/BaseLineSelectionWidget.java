/*
 * Builds a Swing panel with a station map, read-only fields for the current baseline (name,
 * length, north/east/up components) and a slider whose positions step through the authorised
 * baselines, sorted by angle or by length according to a radio pair. The shared ModelBaseLine
 * singleton holds the selection. Slider moves write their index into it, and change events from it
 * or from the observing run model come back through valueChanged. Every refresh goes through
 * updateWidgetState, which resizes the slider, repositions it from the model's current baseline
 * name and refills the fields. The widget changes the slider only through the quiet setters, so a
 * refresh never writes back into the model.
 */
package org.renvivel.paos.apes.baseline;

import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.renvivel.paos.apes.orm.EnumObservingRunManagement;
import org.renvivel.paos.apes.orm.ModelObservingRunManagement;

//===============================================================
public class BaseLineSelectionWidget extends JPanel implements InterfaceMvcListener {
	
	private static final long serialVersionUID = 8576560592612745135L;
	private Font boldFont = new Font ("TimesRoman", Font.BOLD, 16);
	/**
	 * Background tint given to every field built by setNumericField and setStringField.
	 */
	private Color readOnlyColor = new Color (0.98f, 0.921f, 0.843f);

	// special widget to display available baselines
	private BaseLineSelectionPanel paranalMap = null;

	// components of the panel to select the baseline
	private JSlider selectionSlider;
	private JRadioButton  angleSelection;
	private JRadioButton  pathSelection;
	// components of the panel to display info about the selected baseline
	private JFormattedTextField nameField;
	private JFormattedTextField lengthField;
	private JFormattedTextField xVectorField;
	private JFormattedTextField yVectorField;
	private JFormattedTextField zVectorField;

	// singleton
	private ModelBaseLine modelBaseLine = ModelBaseLine.getInstance();


	//---------------------------------------------------------------
	public BaseLineSelectionWidget () {
		// The map must exist before the listeners are registered below, because valueChanged calls
		// methods on it.
		paranalMap = new BaseLineSelectionPanel ();
		
		this.setLayout (new BoxLayout (this, BoxLayout.Y_AXIS));
		
		JPanel paranalMapPane = new JPanel ();
		paranalMapPane.add (paranalMap);
		paranalMapPane.setBorder (BorderFactory.createTitledBorder ("Paranal map"));
		
		// These builders assign the field and slider members that fillDataFields and
		// updateWidgetState read, so they must run before any event can arrive.
		JPanel dataPane   = createDataPane ();
		JPanel sliderPane = createSliderPane ();

		this.add (paranalMapPane);

		this.add (dataPane);
		this.add (sliderPane);
		
		// Registration comes last: from here on, events from either singleton call valueChanged,
		// which expects the whole panel to be built.
		ModelObservingRunManagement.getInstance ().addValueListener (this);
		ModelBaseLine.getInstance ().addValueListener (this);
	}

	//---------------------------------------------------------------
	public void selectVLT () {
		// Model first, then map, then updateWidgetState re-reads the model so the slider range and
		// fields match the new station set; the three methods below follow the same order.
		modelBaseLine.selectVLT ();
		paranalMap.selectVLT ();
		updateWidgetState ();
	}

	//---------------------------------------------------------------
	public void unselectVLT () {
		modelBaseLine.unselectVLT ();
		paranalMap.unselectVLT ();
		updateWidgetState ();
	}

	//---------------------------------------------------------------
	public void disableAllStations () {
		modelBaseLine.disableAllStations ();
		paranalMap.disableAllStations ();
		updateWidgetState ();
	}

	//---------------------------------------------------------------
	public void enableAllStations () {
		modelBaseLine.enableAllStations ();
		paranalMap.enableAllStations ();
		updateWidgetState ();
	}
	
	//---------------------------------------------------------------
	public void setPositionSliderFromBaseLineNameQuiet (String baseLineName) {
		// The index found for the name becomes both the model's current index and the slider
		// position; a negative index makes fillDataFields blank the fields, while the slider
		// clamps it to its minimum.
		int n = modelBaseLine.getBaseLineArrayIndexesFromBaseLineName (baseLineName);
		modelBaseLine.setIndexBaseLineArrayCrt (n);
		// Set quietly so SliderListener does not write the same index back through
		// setBaseLineFromBaseLineArrayIndex.
		setSliderValueQuiet (selectionSlider, n);
		fillDataFields ();
	}

	//---------------------------------------------------------------
	private void setSliderValueQuiet (JSlider slider, int n) {
		// The listeners are taken off, then put back in their original order after the value is
		// set, so no ChangeEvent reaches them for this change.
		ChangeListener [] listeners = slider.getChangeListeners ();
		for (ChangeListener listener : listeners)
			slider.removeChangeListener (listener);

		slider.setValue (n);

		for (ChangeListener listener : listeners)
			slider.addChangeListener (listener);
	}

	//-------------------------------------------------------------------
	private void updateWidgetState () {
		// The name is read before the range changes, then the slider is placed at that name's
		// index in the current order, so a re-sort or a new station set keeps the same baseline
		// selected.
		String BaseLineName = modelBaseLine.getBaseLine();
			// Example: a maximum index of 5 gives the slider six positions, 0 to 5.
			setSliderMinMaxQuiet (selectionSlider, 0, modelBaseLine.getIndexMaxOfAuthorisedBaseLines());
			setPositionSliderFromBaseLineNameQuiet (BaseLineName);
			fillDataFields ();
	}
	
	//---------------------------------------------------------------
	private void setSliderMinMaxQuiet (JSlider slider, int min, int max) {
		ChangeListener [] listeners = slider.getChangeListeners ();
		for (ChangeListener listener : listeners)
			slider.removeChangeListener (listener);

			slider.setMinimum (min);
			slider.setMaximum (max);

		for (ChangeListener listener : listeners)
			slider.addChangeListener (listener);
	}

	//---------------------------------------------------------------
	private void fillDataFields () {
		// data about the selected baseline
		int n = modelBaseLine.getIndexBaseLineArrayCrt ();
		// A negative index means no current baseline, shown as an empty name and zeros.
		if (n >= 0) {
			nameField.setValue (modelBaseLine.getBaseLine ());
			// The Double goes through the field's NumberFormat, so it is shown with exactly two
			// decimals.
			lengthField.setValue (new Double (modelBaseLine.getBaseLine (n).getBaseLineLength ()));
			xVectorField.setValue (new Double (modelBaseLine.getBaseLine (n).getNorth ()));
			yVectorField.setValue (new Double (modelBaseLine.getBaseLine (n).getEast ()));
			zVectorField.setValue (new Double (modelBaseLine.getBaseLine (n).getUp ()));
		}
		else {
			nameField.setValue ("");
			lengthField.setValue (new Double (0.0));
			xVectorField.setValue (new Double (0.0));
			yVectorField.setValue (new Double (0.0));
			zVectorField.setValue (new Double (0.0));
		}
	}

	//---------------------------------------------------------------
	private JFormattedTextField setNumericField (JFormattedTextField field) {
		// Example: 12.3456 shows as 12.35 and 1234.5 as 1234.50, with no grouping separator; the
		// decimal mark follows the default locale.
		NumberFormat decimalFormat = NumberFormat.getNumberInstance ();
		decimalFormat.setMaximumFractionDigits (2);
		decimalFormat.setMinimumFractionDigits (2);
		decimalFormat.setGroupingUsed (false);
		// The argument is ignored and a new field is built, so callers must assign the returned
		// field.
		field = new JFormattedTextField (decimalFormat);
		field.setColumns (5);
		field.setFont (boldFont);
		field.setHorizontalAlignment (JTextField.CENTER);
		field.setForeground (Color.black);
		field.setBackground (readOnlyColor);
		field.setEditable (false);
		return field;
	}
	
	//---------------------------------------------------------------
	private JFormattedTextField setStringField (JFormattedTextField field) {
		// As in setNumericField, a new field replaces the argument; it has no formatter and shows
		// the string as given.
		field = new JFormattedTextField ();
		field.setColumns (5);
		field.setFont (boldFont);
		field.setHorizontalAlignment (JTextField.CENTER);
		field.setForeground (Color.black);
		field.setBackground (readOnlyColor);
		field.setEditable (false);
		return field;
	}
	
	//---------------------------------------------------------------
	private JPanel createDataPane () {
		JPanel pane = new JPanel ();
		pane.setLayout (new BoxLayout (pane, BoxLayout.X_AXIS));
		JLabel Label1 = new JLabel (" Name: ");
		JLabel Label2 = new JLabel (" |B|: ");
		JLabel Label3 = new JLabel (" Bnorth: ");
		JLabel Label4 = new JLabel (" Beast: ");
		JLabel Label5 = new JLabel (" Bup: ");
		// The returned fields are assigned back to the members because the builders create new
		// instances.
		nameField    = setStringField (nameField);
		lengthField  = setNumericField (lengthField);
		xVectorField = setNumericField (xVectorField);
		yVectorField = setNumericField (yVectorField);
		zVectorField = setNumericField (zVectorField);
		pane.add (Label1);
		pane.add (nameField);
		pane.add (Label2);
		pane.add (lengthField);
		pane.add (Label3);
		pane.add (xVectorField);
		pane.add (Label4);
		pane.add (yVectorField);
		pane.add (Label5);
		pane.add (zVectorField);
		pane.setBorder (BorderFactory.createTitledBorder ("Baseline"));
		return pane;
	}
	
	//---------------------------------------------------------------
	private JPanel createSliderPane () {
		JPanel panel = new JPanel ();
		panel.setLayout (new BoxLayout (panel, BoxLayout.Y_AXIS));

		// radio buttons
		JPanel paneRadioBox = new JPanel ();
		paneRadioBox.setLayout (new BoxLayout (paneRadioBox, BoxLayout.X_AXIS));
		JLabel selectLabel = new JLabel ("Selection by: ");
		angleSelection = new JRadioButton ("baseline angle");
		pathSelection  =  new JRadioButton ("baseline length");
		// The initial radio choice mirrors the static sort mode kept on BaseLine, which may have
		// been set before this widget existed.
		if (BaseLine.getCurrentTypeOfSorting ().equals (BaseLine.SortMode.BY_ANGLE)) angleSelection.setSelected (true);
		else pathSelection.setSelected (true);
		// One listener serves both buttons; the ButtonGroup below makes them exclusive, so each
		// switch fires a deselect and a select event.
		RadioListener radioListener = new RadioListener ();
		angleSelection.addItemListener (radioListener);
		pathSelection.addItemListener (radioListener);
		paneRadioBox.add (selectLabel);
		paneRadioBox.add (angleSelection);
		paneRadioBox.add (pathSelection);

		// slider
		selectionSlider = new JSlider (SwingConstants.HORIZONTAL, 0, 100, 0);
		selectionSlider.setMinimum (0);
		selectionSlider.setMaximum (modelBaseLine.getIndexMaxOfAuthorisedBaseLines ());
		SliderListener sliderListener = new SliderListener ();
		selectionSlider.addChangeListener (sliderListener);

		panel.add (paneRadioBox);
		panel.add (selectionSlider);

		ButtonGroup group = new ButtonGroup();
		group.add(angleSelection);
		group.add(pathSelection);
		panel.setBorder (BorderFactory.createTitledBorder ("Base Line Selection"));
		return panel;
	}

	//---------------------------------------------------------------
	private void selectAngle () {
		// The sort mode is static on BaseLine, so it is shared globally; sorting reorders the
		// model's array and updateWidgetState then moves the slider to the same baseline's new
		// index.
		BaseLine.setCurrentTypeOfSorting (BaseLine.SortMode.BY_ANGLE);
		modelBaseLine.sortBaseLineSelection ();
		updateWidgetState ();
	}

	//---------------------------------------------------------------
	private void selectPath () {
		BaseLine.setCurrentTypeOfSorting (BaseLine.SortMode.BY_BASELINELENGTH);
		modelBaseLine.sortBaseLineSelection ();
		updateWidgetState ();
	}

	//---------------------------------------------------------------
	@Override
	public void valueChanged (MvcChangeEvent event) {
		// Debug tracing only; it does not change what follows.
		if (event.getDebug ())
			System.out.println ("---------------> "+getClass ()+".valueChanged(event)  from = "+event.getSource ()+" enumId = "+event.getId ());
		ModelObservingRunManagement modelORM = ModelObservingRunManagement.getInstance ();
		// The local shadows the field but refers to the same singleton.
		ModelBaseLine modelBaseLine = ModelBaseLine.getInstance ();
		// observing run management: default baseline
		if (event.getSource () == modelORM) {
			String baseLine = modelORM.getStringValue (EnumObservingRunManagement.ORMBASELINE_STR);
			// use the single default baseline when baseline selection is not allowed
			if (! modelORM.getBooleanValue (EnumObservingRunManagement.ALLOWSBASESELECTION_BOOL) &&
					baseLine.length () != 0) {
				modelBaseLine.setSingleBaseLine (baseLine);
				// The slider and fields are refreshed from the model before the map is limited to
				// the same baseline.
				updateWidgetState ();
				paranalMap.setOnlyOneBaseLine (baseLine);
			}
			// allow to select any baseline
			else {
				enableAllStations ();
				unselectVLT ();
			}
		}
		// Not an else: the two sources are checked separately.
		if (event.getSource () == modelBaseLine) {
			updateWidgetState ();
		}
	}

	//---------------------------------------------------------------
	private class RadioListener implements ItemListener {

		//-----------------------------------------------------------
		@Override
		public void itemStateChanged (ItemEvent event) {
			// Any event other than angle becoming selected runs selectPath, including angle being
			// deselected; because a switch ends with the newly selected button's event, the final
			// sort mode follows the chosen button.
			if (event.getItemSelectable () == angleSelection && event.getStateChange () == ItemEvent.SELECTED)
				selectAngle ();
			else
				selectPath ();
		}
	}

	//---------------------------------------------------------------
	private class SliderListener implements ChangeListener {
		//----------------------------------------------------------
		@Override
		public void stateChanged (ChangeEvent e) {
			// The cast relies on this listener being attached only to a JSlider.
			JSlider sourceSlider = (JSlider) e.getSource ();
			int n = sourceSlider.getValue ();

			if (sourceSlider == selectionSlider) {
				// The model takes the slider position as an array index, and the fields are then
				// refilled from the model.
				modelBaseLine.setBaseLineFromBaseLineArrayIndex (n);
				fillDataFields ();
			}
		}
	}
}
