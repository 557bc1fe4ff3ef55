/*
 * Shows the model's seeing, coherence time and isoplanetic angle as three editable number fields
 * in one row and keeps them in step with the model both ways. A committed edit reaches
 * propertyChange, which passes the parsed number to the controller keyed by the matching enum
 * constant. A model change reaches valueChanged, which reloads all three fields from
 * controller.getModel(). The controller is the only link to the model, and the constructor already
 * reads from controller.getModel(), so the controller needs its model before this panel is built.
 */
package org.renvivel.paos.apes.atmosphere;

import ch.unige.obs.skops.mvc.Controller;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;

import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class 
AtmosphericParametersPanel 
extends     JPanel
implements  PropertyChangeListener,  InterfaceMvcListener {

private static final long serialVersionUID = -750721698719903321L;


private Font boldFont = new Font("TimesRoman",Font.BOLD,16);

// r0, tau0, theta0
private JFormattedTextField seeing_asecFtf;
private JFormattedTextField coherenceTime_msFtf;
private JFormattedTextField isoplaneticAngle_arcsecFtf;

private  Controller<EnumAtmosphericParameters> controller;

public AtmosphericParametersPanel(Controller<EnumAtmosphericParameters> c) {

	controller = c;
	this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

	// One format is shared by all three fields: one to three integer digits and exactly one
	// fraction digit. So 2.6 shows as "2.6", 20 as "20.0", and 0.83 is rounded to "0.8".
	NumberFormat textFormat = NumberFormat.getInstance();
	textFormat.setMaximumIntegerDigits(3);
	textFormat.setMinimumIntegerDigits(1);
	textFormat.setMaximumFractionDigits(1);
	textFormat.setMinimumFractionDigits(1);

	// Seeing_asec
	seeing_asecFtf = new JFormattedTextField(textFormat);
	// Initial values are set before the listener is added, so filling the fields does not notify
	// the controller.
	seeing_asecFtf.setValue(controller.getModel().getDoubleValue(EnumAtmosphericParameters.SEEING_DBL));
	seeing_asecFtf.setFont(boldFont);
	// Caps the size so the X-axis BoxLayout does not stretch the field across the panel.
	seeing_asecFtf.setMaximumSize(new java.awt.Dimension(100, 30));
	seeing_asecFtf.setHorizontalAlignment(JFormattedTextField.CENTER);
	seeing_asecFtf.addPropertyChangeListener("value", this);

	// Coherence time
	coherenceTime_msFtf = new JFormattedTextField(textFormat);
	coherenceTime_msFtf.setValue(controller.getModel().getDoubleValue(EnumAtmosphericParameters.COHERENCETIME_DBL));
	coherenceTime_msFtf.setFont(boldFont);
	coherenceTime_msFtf.setMaximumSize(new java.awt.Dimension(100, 30));
	coherenceTime_msFtf.setHorizontalAlignment(JFormattedTextField.CENTER);
	coherenceTime_msFtf.addPropertyChangeListener("value", this);

	// Isoplanetic angle
	isoplaneticAngle_arcsecFtf = new JFormattedTextField(textFormat);
	isoplaneticAngle_arcsecFtf.setValue(controller.getModel().getDoubleValue(EnumAtmosphericParameters.ISOPLANETICANGLE_DBL));
	isoplaneticAngle_arcsecFtf.setFont(boldFont);
	isoplaneticAngle_arcsecFtf.setMaximumSize(new java.awt.Dimension(100, 30));
	isoplaneticAngle_arcsecFtf.setHorizontalAlignment(JFormattedTextField.CENTER);
	isoplaneticAngle_arcsecFtf.addPropertyChangeListener("value", this);

	JLabel jc;

	// Seeing
	jc = new JLabel("r0 [arcsec]:");
	this.add(jc);
	this.add(seeing_asecFtf);
	jc.setToolTipText("Seeing");

	// Coherence time
	jc = new JLabel("  \u03C40 [ms]:");
	this.add(jc);
	this.add(coherenceTime_msFtf);
	jc.setToolTipText("Coherence Time");

	// Isoplanetic Angle
	jc = new JLabel( "  \u03980 [arcsec]:");
	this.add(jc);
	this.add(isoplaneticAngle_arcsecFtf);
	jc.setToolTipText("Isoplanetic Angle");

	// Panel border-> default JComponent
	this.setBorder(
			BorderFactory.createCompoundBorder(
					BorderFactory.createRaisedBevelBorder(),
					BorderFactory.createCompoundBorder(
							BorderFactory.createTitledBorder("Atmospheric parameters @550nm:"),
							BorderFactory.createEmptyBorder(5,5,5,5))));
	// Registered last because valueChanged reads all three fields, which must already exist.
	controller.addListenerToModel(this);	
}// AtmosphericParametersPanel

/**
 * StateChanged -> user has put a value in one of the JFormattedTextField 
 */
public void propertyChange(PropertyChangeEvent evt) {
	System.out.println("--------AtmosphericParametersPanel--------- propertyChange");

	// Sources are matched by identity, one field per parameter. The number is the field's
	// committed value, as its format parsed it.
	if (evt.getSource() == seeing_asecFtf) {
		// NumberFormat parsing yields a Long for whole input such as "2", so the value is read as
		// a Number and widened with doubleValue.
		controller.notifyValueChanged(EnumAtmosphericParameters.SEEING_DBL, ((Number) seeing_asecFtf.getValue()).doubleValue());
	} // seeing_asecFtf
	else if (evt.getSource() == coherenceTime_msFtf) {
		controller.notifyValueChanged(EnumAtmosphericParameters.COHERENCETIME_DBL, ((Number) coherenceTime_msFtf.getValue()).doubleValue());
	} // coherenceTime_msFtf
	else if (evt.getSource() == isoplaneticAngle_arcsecFtf) {
		controller.notifyValueChanged(EnumAtmosphericParameters.ISOPLANETICANGLE_DBL, ((Number) isoplaneticAngle_arcsecFtf.getValue()).doubleValue());
	} // isoplaneticAngle_arcsecFtf
	else
		System.err.println("--------AtmosphericParametersPanel--------- BUG event.getSource() undefined");
}// propertyChange

// interface for the view
public   void 	valueChanged( MvcChangeEvent event ) {

	// Tracing is printed only for events flagged as debug.
	if( event.getDebug() ) 
		System.out.println("---------------> " + this.getClass() + ".valueChanged(event)  from = " 
				+ event.getSource() + " enumId = " + event.getId());

	// Every model event reloads all three fields whatever its id. setValue fires no "value" event
	// when the new value equals the old one, so only fields whose value changed are forwarded back
	// to the controller.
	seeing_asecFtf.setValue( controller.getModel().getDoubleValue(EnumAtmosphericParameters.SEEING_DBL) );
	coherenceTime_msFtf.setValue(  controller.getModel().getDoubleValue(EnumAtmosphericParameters.COHERENCETIME_DBL) );
	isoplaneticAngle_arcsecFtf.setValue(  controller.getModel().getDoubleValue(EnumAtmosphericParameters.ISOPLANETICANGLE_DBL) );
}


}
