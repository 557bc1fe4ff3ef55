/*
 * Builds a preferences form with one labelled three-decimal field per atmospheric parameter and
 * links it to the ModelAtmosphericParameters singleton. Each field starts from the value stored
 * under the parameter's name in the user preferences, falling back to the model's current value.
 * Two maps tie things together: one maps the enum constant to its
 * AtmosphericParametersDescription, which holds the field as its widget, and the other maps the
 * field back to the constant. A committed edit writes the parsed number into the model, and any
 * change from the model rewrites every field.
 */
package org.renvivel.paos.apes.atmosphere;

import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AtmosphericParametersPreferencesPanel extends JPanel  implements InterfaceMvcListener, PropertyChangeListener {
	
	private static final long serialVersionUID = 1397448020790075428L;
	//access to the user preferences
	Preferences preferences; // java.util.prefs.Preferences
	//tablename EnumAtmosphericParameters, widget content
	private HashMap<EnumAtmosphericParameters, AtmosphericParametersDescription> hashMapSymbolicNameAtmParamDescription = new HashMap<EnumAtmosphericParameters, AtmosphericParametersDescription>(50);
	//tablesymbolicname EnumAtmosphericParameters
	 private HashMap<Object, EnumAtmosphericParameters> hashMapJFormattedTextFieldSymbolicName =new HashMap<Object, EnumAtmosphericParameters>(50);



	/**
	 * Default constructor -> builds the parameter fields and listens to the model
	 */
	public AtmosphericParametersPreferencesPanel() {
		super();
		// Must be set before createGui, since getDoublePreference reads it while the fields are
		// built.
		preferences = getPreferences();
	
		createGui();
		addListener();
	} // AtmosphericParametersPreferencesPanel
	
	
	/**
	 * @return the preferences node of the atmospheric model package
	 */
	protected Preferences getPreferences() {
		// This is the same node AtmosphericParametersDescription uses, because both classes sit in
		// one package.
		return Preferences.userNodeForPackage( ModelAtmosphericParameters.class );
	}


	/**
	 * create the Gui
	 */
	private void createGui() {
		JPanel panel = createParametersPanel();
		setLayout( new BoxLayout(this,BoxLayout.Y_AXIS) );
		add(panel);
	}
	/**
	 * create the Atmospheric parameters  panels
	 * @return the parameters panel
	 */
	private JPanel createParametersPanel() {

		JPanel jp = new JPanel();
		jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
		hashMapSymbolicNameAtmParamDescription.clear();
		
		initDoubleValue(jp, EnumAtmosphericParameters.SEEING_DBL, "Seeing @0.5 microns [arcsec]");
		initDoubleValue(jp, EnumAtmosphericParameters.COHERENCETIME_DBL, "T0_jd (Coherence Time@0.5 microns) [ms]");
		initDoubleValue(jp, EnumAtmosphericParameters.ISOPLANETICANGLE_DBL, "Isoplanetic angle @0.5 microns [arcsec]");



		
		jp.setBorder( BorderFactory.createTitledBorder( "Atmospheric parameters" ) );
		return jp;
	}

	private void initDoubleValue(JPanel jp, EnumAtmosphericParameters symbolicName, String description) {
		// The fallback is boxed as a Double so that addAField sees a Double and creates a text
		// field. The widget starts null and is filled in there.
		hashMapSymbolicNameAtmParamDescription.put(symbolicName ,new AtmosphericParametersDescription(symbolicName,  description, new Double(getDoublePreference(symbolicName)), null) );

		// ajout du champs		
		addAField( jp, symbolicName);
	}

	/**
	 * get the double perference 
	 * @param symbolicName
	 * @return
	 */
	private double getDoublePreference(EnumAtmosphericParameters symbolicName) {
		ModelAtmosphericParameters modelAtmosphericParameters = ModelAtmosphericParameters.getInstance();
		// The key is the constant's name, e.g. "SEEING_DBL". With no stored or parsable value, the
		// model's value is used, which is 1.0 for seeing by default.
		return preferences.getDouble( symbolicName.toString(), modelAtmosphericParameters.getDoubleValue(symbolicName) );
	}


	/**
	 * Add a field
	 * @param jp
	 * @param symbolicName
	 */
	private void addAField(JPanel jp, EnumAtmosphericParameters symbolicName) {
		//format pour les double
		NumberFormat  df =  NumberFormat.getNumberInstance();
		// Exactly three decimals with no grouping, in the default locale, so 1234.5 shows as
		// "1234.500" in an English locale.
		df.setMaximumFractionDigits( 3 );
		df.setMinimumFractionDigits( 3 );
		df.setGroupingUsed(false);

		
		AtmosphericParametersDescription atmParamDescription = hashMapSymbolicNameAtmParamDescription.get(symbolicName);
		// Zero rows allows any number of rows; each row holds a label and, for Double values, a
		// field.
		JPanel jplin = new JPanel(new GridLayout(0,2));
		JLabel jl;
		JFormattedTextField tf;
			jl = new JLabel(" " + atmParamDescription.getDescription() + " : ");
			jplin.add(jl);
		
		if (atmParamDescription.getDefaultContent() instanceof Double) {
			tf = new JFormattedTextField( df );
			tf.setColumns( 12 );
			tf.setMaximumSize( new Dimension(200,40) );
			tf.setHorizontalAlignment( JFormattedTextField.CENTER );
			tf.setBackground(Color.white);
			// setText shows the raw double, e.g. "1.0", without committing a value. No "value"
			// event fires, and getValue stays null until an edit is committed or valueChanged sets
			// it, after which the field reads "1.000".
			tf.setText(""+atmParamDescription.getDoubleDefaultContent());
			jplin.add(tf);
			atmParamDescription.setWidget(tf);
			tf.addPropertyChangeListener("value", this);
			hashMapJFormattedTextFieldSymbolicName.put(tf, symbolicName);
		}

		jp.add(jplin);

	}

	/**
	 * add this class as a listener to the correct model
	 * same than AtmosphericParametersPanel
	 */
	protected void addListener() {
		ModelAtmosphericParameters.getInstance().addValueListener(this);
	}


	/**
	 * value changed
	 * @param event
	 */
	public void valueChanged(MvcChangeEvent event) {
		
		ModelAtmosphericParameters modelAtmosphericParameters  = ModelAtmosphericParameters.getInstance();
		// Only events from the singleton refresh the fields; each field is rewritten from the
		// model, and equal values fire no "value" event.
		if( event.getSource() == modelAtmosphericParameters  )  {
			AtmosphericParametersDescription atmParamDescription;
			for(EnumAtmosphericParameters symbolicName : hashMapSymbolicNameAtmParamDescription.keySet()) {

				atmParamDescription =  hashMapSymbolicNameAtmParamDescription.get(symbolicName);
				JFormattedTextField tf= (JFormattedTextField) atmParamDescription.getWidget();
				tf.setValue( modelAtmosphericParameters.getDoubleValue(symbolicName));
			}
		}


	}

	/**
	 * Async message from a JFormattedTextField
	 */
	public void propertyChange(PropertyChangeEvent e) {
		Number res;
		// The committed value is a Long or a Double from NumberFormat parsing, hence the Number
		// type. The source field is then mapped back to its constant.
		res= (Number) ((JFormattedTextField) e.getSource()).getValue();
		EnumAtmosphericParameters symbolicName =hashMapJFormattedTextFieldSymbolicName.get((JFormattedTextField) e.getSource());
		ModelAtmosphericParameters modelAtmosphericParameters  = ModelAtmosphericParameters.getInstance();
		modelAtmosphericParameters.setValue(symbolicName, res.doubleValue());
		System.out.println("propertyChange setvalue de "+symbolicName+"  value="+res);

	}


	
	
}
