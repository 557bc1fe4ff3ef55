/*
 * Provides a single, lazily created window holding a BaseLineSelectionWidget. Its Expert Mode menu
 * has four items that call the widget's VLT and station selection methods, and a Dismiss item only
 * hides the window. The constructor builds the menus, adds and sizes the widget, applies the
 * initial station and VLT state, then registers with ModelObservationDate. Each change that model
 * reports calls valueChanged, which disables the expert items in observation mode and enables them
 * otherwise.
 */
package org.renvivel.paos.apes.baseline;

import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class BaseLineSelectionFrame extends JFrame implements InterfaceMvcListener {

	private static final long serialVersionUID = 6305767230694900474L;
	private BaseLineSelectionWidget baseLineSelectionWidget;
	/**
	 * Collects each expert item as it is created, so valueChanged can switch all four on or off
	 * together.
	 */
	private ArrayList<JMenuItem> expertMenuItemArray = new ArrayList<JMenuItem>();

	/**
	 * 
	 * Methods following the Singleton pattern! Warning: constructor is private. 
	 **/
	private static BaseLineSelectionFrame instance = null;

	/**
	 * The first call builds the hidden frame; every later call returns that same window.
	 */
	public static BaseLineSelectionFrame getInstance(){
		if (null == instance){
			instance = new BaseLineSelectionFrame();
		}
		return instance;
	}

	private BaseLineSelectionFrame(){

		super("Base Line Selection Frame");
		JMenuBar bar = new JMenuBar();
		setJMenuBar(bar);
		bar.add(createMenuExpert()); // Expert Mode

		// Hiding rather than disposing keeps the single instance reusable for later getInstance
		// callers.
		JMenuItem item = new JMenuItem("Dismiss");
		bar.add(item);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		baseLineSelectionWidget = new BaseLineSelectionWidget();
		this.getContentPane().add(baseLineSelectionWidget);
		
		pack();
		this.setVisible(false);
		
		// This runs after pack, so the window is already sized. unselectVLT runs last, so its
		// setting is applied over the all-enabled state.
		baseLineSelectionWidget.enableAllStations();
		baseLineSelectionWidget.unselectVLT();
		
		ModelObservationDate.getInstance().addValueListener(this);
	}

	private JMenu createMenuExpert(){

		JMenu menu = new JMenu("Expert Mode");

		JMenuItem item = new JMenuItem("Allows use of VLTs");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				baseLineSelectionWidget.selectVLT();
			}
		});
		menu.add(item);
		expertMenuItemArray.add(item);

		item = new JMenuItem("Disabled use of VLTs");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				baseLineSelectionWidget.unselectVLT();
			}
		});
		menu.add(item);
		expertMenuItemArray.add(item);

		item = new JMenuItem("Enable All stations");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				baseLineSelectionWidget.enableAllStations();
			}
		});
		menu.add(item);
		expertMenuItemArray.add(item);

		item = new JMenuItem("Disabled All stations");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				baseLineSelectionWidget.disableAllStations();
			}
		});
		menu.add(item);
		expertMenuItemArray.add(item);
		
		return menu;
	}

	private void enableExpertMenuItems(){
		for(JMenuItem item: expertMenuItemArray){
			item.setEnabled(true);
		}
	}
	
	private void disabledExpertMenuItems(){
		for(JMenuItem item: expertMenuItemArray){
			item.setEnabled(false);
		}
	}

	public BaseLineSelectionWidget getBaseLineSelectionWidget(){
		return baseLineSelectionWidget;
	}
	
	public void valueChanged(MvcChangeEvent event) {
		
		if(event.getDebug()){
			System.out.println("---------------> "+this.getClass()+".valueChanged(event)  from = "+event.getSource()+" enumId = "+event.getId()+" UUID = "+event.getUUID());
		}
		
		// Until the first event reaches this listener, the items keep their default enabled state.
		if(ModelObservationDate.getInstance().isWorkingInObservationMode()){
			disabledExpertMenuItems();
		}
		else{
			enableExpertMenuItems();
		}
	}

}
