/*
 * Shows the observatory position as a combo box of named sites, plus an "Undefined" entry, above
 * two slider-and-field controls for longitude and latitude in degrees. The sliders are bound to
 * the controller's model and registered as its listeners, so they follow its changes. Choosing a
 * site stores the site name in the position model and copies that site's time zone name into the
 * observation date model. Whenever the position model reports a change, the combo box is set to
 * the site whose coordinates match exactly, or to "Undefined".
 */
package org.renvivel.paos.apes.demo;

import ch.unige.obs.skops.modelEnums.EnumObservatoryPosition;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.models.ModelObservatoryPosition;
import ch.unige.obs.skops.mvc.Controller;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;
import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;
import ch.unige.obs.skops.mvc.MvcSliderAndField;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ViewerObservatoryPosition extends JPanel implements ActionListener, InterfaceMvcListener {
	private static final long serialVersionUID = -7018529866321873920L;
	private MvcSliderAndField<EnumObservatoryPosition> longitude;
	private MvcSliderAndField<EnumObservatoryPosition> latitude;
	/**
	 * Created by createComboBoxSite during makeViewer, before the model listener is registered, so
	 * valueChanged never finds it unset.
	 */
	JComboBox jcb;

	//MVC model attribute
	private MvcModelWithEnumAbstract<EnumObservatoryPosition> model;
	private Controller<EnumObservatoryPosition> controller;

	//Set the controller and model attributes then call the makeviewer function
	public ViewerObservatoryPosition(Controller<EnumObservatoryPosition> controller){
		this.controller = controller;
		this.model = controller.getModel();
		makeViewer();
	}

	private void makeViewer(){

		// Longitude Latitude sliders along with 
		// observatory selected from combo box
		JPanel conteneurTemp = new JPanel(); //MAIN PANEL
		conteneurTemp.setLayout(new BoxLayout(conteneurTemp, BoxLayout.Y_AXIS));
		JPanel combo = new JPanel();
		combo.add(this.createComboBoxSite());
		conteneurTemp.add(combo);
    	
		//Sites Longitude and Latitude tick slider panel
		//Panel left === Longitude panel
		this.longitude = new MvcSliderAndField<EnumObservatoryPosition>(EnumObservatoryPosition.LONGITUDE_DEG, this.controller, 90, "Longitude (+East)",
				-180, 180, this.model.getDoubleValue(EnumObservatoryPosition.LONGITUDE_DEG), "****:**:**", 
				"");
		this.longitude.setTick(30, 90);
		//Panel right === Latitude panel
		this.latitude = new MvcSliderAndField<EnumObservatoryPosition>(EnumObservatoryPosition.LATITUDE_DEG, this.controller, 90, "Latitude",
				-80, 80, this.model.getDoubleValue(EnumObservatoryPosition.LATITUDE_DEG), "***:**:**", 
				"");
		this.latitude.setTick(10, 20);    	
		JPanel superPanel = new JPanel();
		superPanel.setLayout(new BoxLayout(superPanel, BoxLayout.X_AXIS));
		superPanel.add(longitude);
		superPanel.add(latitude);
		conteneurTemp.add(superPanel);
		this.setLayout(new BorderLayout());
		this.add(conteneurTemp, BorderLayout.NORTH);
		this.addListenersToModel();
	}

	private JComboBox createComboBoxSite() {
		// List of predefine observatory sites
		ArrayList observatories = ModelObservatoryPosition.getInstance().getObservatoryListName();

		// "Undefined" is appended after the named sites, so it is always the last entry.
		jcb = new JComboBox(observatories.toArray());
		jcb.addItem("Undefined");
		// If the preferential name is not in the list, the non-editable combo box keeps its
		// current selection.
		jcb.setSelectedItem(ModelObservatoryPosition.getInstance().getPreferentialSiteName());
		// The action listener is added after the initial selection, so building the view does not
		// write a site into the model.
		jcb.addActionListener(this);
		return jcb;
	}

	public void addListenersToModel(){
		model.addValueListener(this.longitude);
		model.addValueListener(this.latitude);
		// Besides the sliders, this viewer listens to the position singleton itself, which drives
		// the site lookup in valueChanged.
		ModelObservatoryPosition.getInstance().addValueListener(this);
	}

	// Observatory combo box selection
	public void actionPerformed(ActionEvent event){
		JComboBox jcb = (JComboBox) event.getSource();
		String site = (String) jcb.getSelectedItem();
		System.out.println("JComboBox actionPerformed site=" + site);
		ModelObservatoryPosition modOP = ModelObservatoryPosition.getInstance();
		ModelObservationDate modOD = ModelObservationDate.getInstance();
		modOP.setSiteName(site);
		// Runs after setSiteName, so the time zone that gets copied is the one for the newly
		// chosen site.
		modOD.setTimeZoneName(modOP.getTimeZoneName());
	}

	// Find site name corresponding exactly to longitude and latitude in model 
	public void valueChanged(final MvcChangeEvent evt) {
		if (evt.getDebug()) System.out.println("---------------> " + this.getClass() + ".valueChanged(event)  from = " + evt.getSource() + " enumId = " + evt.getId());
		ModelObservatoryPosition modelObservatoryPosition = ModelObservatoryPosition.getInstance();
		ArrayList<String> observatories = modelObservatoryPosition.getObservatoryListName();
		for (String site:observatories){
			double longitudeDegre = modelObservatoryPosition.getObservatoryLongitudeDegre(site);
			double latitudeDegre = modelObservatoryPosition.getObservatoryLatitudeDegre(site);
			// Uses exact double equality, so a position that differs from a listed site by any
			// fraction of a degree shows "Undefined". The first site in the list that matches
			// wins.
			if (longitudeDegre == modelObservatoryPosition.getLongitudeDegre() && 
					latitudeDegre  == modelObservatoryPosition.getLatitudeDegre() ) {
				jcb.setSelectedItem(site);
				return;
			} 
		}
		jcb.setSelectedItem("Undefined");
	}	

}
