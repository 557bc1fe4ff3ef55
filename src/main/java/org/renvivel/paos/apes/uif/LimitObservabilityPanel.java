package org.renvivel.paos.apes.uif;

import ch.unige.obs.skops.modelEnums.EnumObservationDate;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.mvc.Controller;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;
import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;
import ch.unige.obs.skops.mvc.MvcSliderAndField;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/** MVC Viewer representing the panel with the observability limits of the current run (central date, days before and after).
**/
public class LimitObservabilityPanel extends JPanel implements InterfaceMvcListener{
	private UUID lastUUID = null; 
	/** Serial Version UID */
	private static final long serialVersionUID = -7002258460714616407L;
	
	/** JSlider to set the Date of the current Run  */
	private MvcSliderAndField<EnumObservationDate> date;
	
	/** JSlider to set the Days before the current Date  */
	private MvcSliderAndField<EnumObservationDate> daysBefore;
	
	/** JSlider to set the Days after the current Date  */
	private MvcSliderAndField<EnumObservationDate> daysAfter;
		
	/** Controller of the observation date */
	private Controller<EnumObservationDate> controllerObservationDate;
	
	/** Model provided by the controller during construction */
	private MvcModelWithEnumAbstract<EnumObservationDate> model;



	
	
	/** Constructor of this viewer
	 * @param controllerObservationDate  */
	public LimitObservabilityPanel(Controller<EnumObservationDate> controllerObservationDate){

		this.controllerObservationDate = controllerObservationDate;
		this.model = controllerObservationDate.getModel();
		
		makeViewer();
		// Registered after makeViewer, which creates the sliders that valueChanged uses and
		// registers them as model listeners first.
		model.addValueListener(this);

	}

	
	
	//
	// ************************************************************************************************
	// Private methodes implementation for the UIF
	// ************************************************************************************************
	//
	/** Create all the UIF and populate the JPanel.... */
	private void makeViewer(){
	
		// Minimum, maximum and value all start at the current MJD truncated to int. The range is
		// widened only when valueChanged sees a run longer than one day.
		date =  new MvcSliderAndField<EnumObservationDate>(EnumObservationDate.MODIFIEDJULIANDATE_DBL, controllerObservationDate, 365, "Central Date", 
				model.getIntValue(EnumObservationDate.MODIFIEDJULIANDATE_DBL),
				model.getIntValue(EnumObservationDate.MODIFIEDJULIANDATE_DBL),
				model.getIntValue(EnumObservationDate.MODIFIEDJULIANDATE_DBL),                               
				"**/**/****","");
		daysBefore = new MvcSliderAndField<EnumObservationDate>(EnumObservationDate.DAYSBEFORE_INT, controllerObservationDate, 10, "Days Before", 0,0,0.0,"***","%1$3.0f");
		daysAfter = new MvcSliderAndField<EnumObservationDate>(EnumObservationDate.DAYSAFTER_INT, controllerObservationDate, 10, "Days After", 0,0,0.0,"***","%1$3.0f");
		final JButton oneDay = new JButton("<html>Reset to<br>One Day</html>");
		oneDay.setMaximumSize(new Dimension(100,400));
		oneDay.addActionListener(new ActionListener() {
			// Resets only the slider positions of both day counts to zero; the central date is
			// left unchanged.
			public void actionPerformed(ActionEvent e){daysBefore.getJSlider().setValue(0);daysAfter.getJSlider().setValue(0);}});
		JPanel center = new JPanel();
		center.setLayout(new BoxLayout(center,BoxLayout.X_AXIS));
		center.add(daysBefore);
		center.add(date);
		center.add(daysAfter);
		center.add(oneDay);
		
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		add(center);
		
		setBorder(BorderFactory.createTitledBorder("Observability Limit for the Current Run"));
		addListenersToModel();

	}
	
	

	/** Add the listener for the different graphics element to the model */
	private void addListenersToModel(){

		model.addValueListener(date);
		model.addValueListener(daysBefore);
		model.addValueListener(daysAfter);
	}



	
	/** Set the limit of the slider 
	 * @param min 
	 * @param max  */
	private void setLimitDateSlider(int min, int max) {
		date.getJSlider().setMinimum(min);
		date.getJSlider().setMaximum(max);
	}
	
	
	/** Set the limit of the slider 
	 * @param daysMax Number max of days*/
	private void setDaysBeforeSlider(int daysMax) {
		daysBefore.getJSlider().setMinimum(0);
		daysBefore.getJSlider().setMaximum(daysMax);
	}
	
	
	/** Set the limit of the slider 
	 * @param daysMax Number max of days*/
	private void setDaysAfterSlider(int daysMax) {
		daysAfter.getJSlider().setMinimum(0);
		daysAfter.getJSlider().setMaximum(daysMax);
	}




	
	//
	// ************************************************************************************************
	// Public classes inherited from MVCViewer
	// ************************************************************************************************
	//
	/**Value changed function that cause each viewer to be told that a value has beeen changed. */
	@Override
	public void valueChanged(MvcChangeEvent evt) {
		
		if (evt.getDebug()){
			System.out.println("---------------> "+ this.getClass() + ".valueChanged(event)  from = " + evt.getSource() + " enumId = " + evt.getId() + " UUID = " + evt.getUUID()); 
		}
		// An event carrying the same UUID object as the previous one is ignored. Events with a
		// null UUID are always processed.
		if (evt.getUUID() != null && evt.getUUID() == lastUUID) {
			System.out.println("---------------> Do Nothing because UUID == lastUUID (lastUUID="+lastUUID+")");
			return;
		}
		this.lastUUID = evt.getUUID();
		
		// Start and stop MJD of the current run
		int min = (int) ((ModelObservationDate)(Object)model).getMjdRunStart();
		int max = (int) ((ModelObservationDate)(Object)model).getMjdRunStop();
		// For a one-day run, all three sliders are disabled and their limits are left unchanged.
		if (min == max){
			date.setEnabled(false);
			daysBefore.setEnabled(false);
			daysAfter.setEnabled(false);
		} else {
			date.setEnabled(true);
			daysBefore.setEnabled(true);
			daysAfter.setEnabled(true);
			setLimitDateSlider(min,max);
			// Day count includes both ends. For example, min 60000 and max 60009 give a maximum of
			// 10.
			setDaysBeforeSlider(max-min+1);
			setDaysAfterSlider(max-min+1);
		}
	}
	
	/** Debug method printing the stack frames of the application. */
	public void showTrace(){
		// Prints only the frames whose text starts with org.renvivel.paos.apes.
		StackTraceElement stackElements[] = new Throwable().getStackTrace();
		System.out.println("+--------STACK LimitObservabilityPanel------------------------------------------+");
		for (int i = 0; i<stackElements.length;i++){
			if (stackElements[i].toString().startsWith("org.renvivel.paos.apes")){
				System.out.println("| "+stackElements[i]);}
		}
		System.out.println("+---END--STACK LimitObservabilityPanel------------------------------------------+");
	}
	
	


	
	

}
