/*
 * Shows the exposure-time-calculator results for each reference star as two rows of read-only
 * coloured fields: error on differential phase, and averaging time. Two radio buttons let the user
 * choose which of the two quantities is computed. The choice is kept in the ModelEtc singleton and
 * mirrored in user Preferences. The constructor restores the saved mode, pushes it into the model,
 * and then subscribes to every per-star result model and to ModelEtc. valueChanged either resyncs
 * the buttons (ModelEtc events) or redraws the result fields (all other events).
 */
package org.renvivel.paos.apes.uif;

import ch.unige.obs.skops.mvc.Controller;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;
import ch.unige.obs.skops.util.ApplicationColors;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.renvivel.paos.apes.etc.EnumEtc;
import org.renvivel.paos.apes.etc.GroupModelEtcResult;
import org.renvivel.paos.apes.etc.ModelEtc;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelGlobals;
import org.renvivel.paos.apes.models.ModelObservationMoment;

public class AstrometryResultPanel extends JPanel
   implements InterfaceMvcListener{
	private static final long serialVersionUID = 7857929766269970992L;
    /**
     * Set during field initialization, before the constructor body runs, through the overridable
     * getPreferences, so a subclass can supply another preferences node.
     */
    Preferences preferences=getPreferences();
     
	/**
	 * Read once, so the size of both field arrays and every loop bound below is fixed for the
	 * panel's lifetime.
	 */
	private final int maxReferenceStars=ModelGlobals.getInstance().getMaxNumberOfReferencesStars();
    
	//Panel computation
	private NumberFormat errorOnDifferentialPhaseFormat,differentialPhaseAveragingTimeFormat;
    private JRadioButton etcComputeErrorRB, etcComputeTimeRB;
	/**
	 * Slot i shows reference star i and uses ApplicationColors.getColor(i), so both rows line up
	 * column by column.
	 */
	private JFormattedTextField[] errorOnDifferentialPhaseField=new JFormattedTextField[maxReferenceStars];
	private JFormattedTextField[] differentialPhaseAveragingTimeField=new JFormattedTextField[maxReferenceStars];
	
	

	public AstrometryResultPanel () {
        
    	//Creation of the bold font
        Font boldFont = new Font("TimesRoman",Font.BOLD, 20);
                
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        //Radio ButtonGroup for choosing computation mode 
        
        //Error Value part
        JPanel etcR=new JPanel(new GridLayout(0,1));
        etcComputeErrorRB = new JRadioButton("Compute Error on Differential Phase \u03c3_\u0394\u03d5 [\u03bcarsec]: ");
        etcR.add(etcComputeErrorRB);
        add(etcR);
        JPanel etcV=new JPanel(new GridLayout(1,3,5,5));
        
        //Creation of the format handler to show the float number with 0 digit
        errorOnDifferentialPhaseFormat = NumberFormat.getNumberInstance();
        // With zero fraction digits and no grouping, a value of 1234.6 is shown as "1235".
        errorOnDifferentialPhaseFormat.setMaximumFractionDigits(0);
        errorOnDifferentialPhaseFormat.setMinimumFractionDigits(0); 
        errorOnDifferentialPhaseFormat.setGroupingUsed(false); 

         
        for(int i=0;i<maxReferenceStars;i++){
        	errorOnDifferentialPhaseField[i]= new JFormattedTextField(errorOnDifferentialPhaseFormat);
            errorOnDifferentialPhaseField[i].setColumns(5);
            errorOnDifferentialPhaseField[i].setFont(boldFont);
            errorOnDifferentialPhaseField[i].setHorizontalAlignment(JTextField.CENTER);
            errorOnDifferentialPhaseField[i].setEditable(false);
            errorOnDifferentialPhaseField[i].setBackground(ApplicationColors.getColor(i));
            // The text colour is the RGB inverse of the background, so a background of (255,200,0)
            // gives text of (0,55,255).
            errorOnDifferentialPhaseField[i].setForeground(new Color(255-ApplicationColors.getColor(i).getRed(),
            		255-ApplicationColors.getColor(i).getGreen(),
            		255-ApplicationColors.getColor(i).getBlue()));
            etcV.add(errorOnDifferentialPhaseField[i]);
        }

        add(etcV);

        //Time Value part
        etcR=new JPanel(new GridLayout(0,1));
        etcComputeTimeRB = new JRadioButton("Compute Differential Phase Averaging Time (T_\u0394\u03d5)  [minutes]: ");
        etcR.add(etcComputeTimeRB);
        add(etcR);
        etcV=new JPanel(new GridLayout(1,3,5,5));
        
        //Creation of the format handler to show the time with 1 digit
        differentialPhaseAveragingTimeFormat = NumberFormat.getNumberInstance();
        // Minimum and maximum are both one digit, so 600 s (10 minutes) shows "10.0" and 750 s
        // shows "12.5".
        differentialPhaseAveragingTimeFormat.setMaximumFractionDigits(1);
        differentialPhaseAveragingTimeFormat.setMinimumFractionDigits(1); 
        differentialPhaseAveragingTimeFormat.setGroupingUsed(false); 
         
        
        for(int i=0;i<maxReferenceStars;i++){
        	differentialPhaseAveragingTimeField[i]= new JFormattedTextField(differentialPhaseAveragingTimeFormat);
        	differentialPhaseAveragingTimeField[i].setColumns(5);
        	differentialPhaseAveragingTimeField[i].setFont(boldFont);
        	differentialPhaseAveragingTimeField[i].setHorizontalAlignment(JTextField.CENTER);
        	differentialPhaseAveragingTimeField[i].setEditable(false);
        	differentialPhaseAveragingTimeField[i].setBackground(ApplicationColors.getColor(i));
        	differentialPhaseAveragingTimeField[i].setForeground(new Color(255-ApplicationColors.getColor(i).getRed(),
            		255-ApplicationColors.getColor(i).getGreen(),
            		255-ApplicationColors.getColor(i).getBlue()));
            etcV.add(differentialPhaseAveragingTimeField[i]);
        }
 
        add(etcV);
        
        //Creation of the border of the pane
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createRaisedBevelBorder(),
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder("Exposure Time Calculator Results"),
                        BorderFactory.createEmptyBorder(5,5,5,5))));

        //Radio ButtonGroup for choosing computation mode 
        ButtonGroup group = new ButtonGroup();
        // The ButtonGroup keeps the two buttons mutually exclusive, so only one mode is selected
        // at a time.
        group.add(etcComputeTimeRB);
        group.add(etcComputeErrorRB);
        // A saved preference takes precedence; the model's current value is used only when no
        // preference has been stored yet.
        boolean etcComputeTime=preferences.
        		getBoolean(EnumEtc.COMPUTETIME_BOOL.toString(), ModelEtc.getInstance().getBooleanValue(
        		        				EnumEtc.COMPUTETIME_BOOL));
  
        // These selections happen before the item listeners are attached, so restoring the state
        // does not trigger a write back to the model or preferences.
        etcComputeTimeRB.setSelected(etcComputeTime);
        etcComputeErrorRB.setSelected(!etcComputeTime);
        // Copies the restored mode into the model so that it agrees with the buttons. This panel
        // is not yet registered on ModelEtc, so the call does not come back into valueChanged.
        ModelEtc.getInstance().setValue(EnumEtc.COMPUTETIME_BOOL, etcComputeTime);
        //Radio ButtonGroup listener for choosing computation mode 
        addListenerForComputationModeSelection() ;


        //Access to the  Models 
		int maxNumberOfReferencesStars=ModelGlobals.getInstance().getMaxNumberOfReferencesStars();
		Controller[] ctrlEtcResult=new Controller[maxNumberOfReferencesStars];
		GroupModelEtcResult grEtcResult=GroupModelEtcResult.getInstance();
		// Registers this panel on each star's result model, so any change to a result reaches the
		// non-ModelEtc branch of valueChanged.
		for(int i=0;i<maxNumberOfReferencesStars ;i++ ){
		    ctrlEtcResult[i]=new Controller(grEtcResult.getModelEtcResult(i));
		    ctrlEtcResult[i].getModel().addValueListener(this);
		}

        //Add a listener to follow changes of the computation mode
        ModelEtc.getInstance().addValueListener(this);

		
	}
	
    /**
     * Returns the user node for the package of ModelEtc. Subclasses can override this to store the
     * mode elsewhere.
     */
    protected Preferences getPreferences() {
    	return Preferences.userNodeForPackage(ModelEtc.class);
    }
    
	/***************************************************************************\
	 ******************* S U B R O U T I N E S  ********************************
	\***************************************************************************/
    private void displayErrorOnDifferentialPhase(){
    						
			//get the GroupModelReferenceStar instance
			GroupModelReferenceStar grReferenceStars=GroupModelReferenceStar.getInstance();
			// The loop indexes arrays of size maxReferenceStars, so this count must not exceed
			// that maximum.
			int nbRef=grReferenceStars.getCurrentNumberOfReferenceStars();
			//get the GroupModelEtcResult instance
			GroupModelEtcResult groupEtcResult=GroupModelEtcResult.getInstance();
			//Display of the error for each reference star
			for(int i=0;i<nbRef;i++){
				double err=groupEtcResult.getModelEtcResult(i).getErrorOnDifferentialPhase_microarcsec();
				// A NaN result is shown as the literal text "Infinity" instead of going through
				// the number format.
				if(Double.isNaN(err)){
				    errorOnDifferentialPhaseField[i].setText("Infinity");
				}else{
					// setValue formats the number with zero decimals, unlike setText.
					errorOnDifferentialPhaseField[i].setValue(new Double(err));
				}

		     }

    }
    private void displayDifferentialPhaseAveragingTime(){
			//get the GroupModelReferenceStar instance
			GroupModelReferenceStar grReferenceStars=GroupModelReferenceStar.getInstance();
			int nbRef=grReferenceStars.getCurrentNumberOfReferenceStars();
			//get the GroupModelEtcResult instance
			GroupModelEtcResult grEtcResult=GroupModelEtcResult.getInstance();
			//Display of the averaging time for each reference star
			for(int i=0;i<nbRef;i++){
				double t=grEtcResult.getModelEtcResult(i).getDifferentialPhaseAveragingTime_sec();
				// The threshold is 21600 s. For example, 25000 s shows "> 6[h] !", while exactly
				// 21600 s shows "360.0" minutes.
				if(t>  (6*3600) /* 6h */){
					differentialPhaseAveragingTimeField[i].setText("> 6[h] !");
				}else{
					differentialPhaseAveragingTimeField[i].setValue(new Double(t/60.));
				}
			}

    }
    /**
     * Blanks every slot in both rows, including those of stars that are currently in use.
     */
    private void clearFieldsOnAstrometryPane(){
		for(int i=0;i<maxReferenceStars;i++){
			errorOnDifferentialPhaseField[i].setText("");	
			differentialPhaseAveragingTimeField[i].setText("");	
		}
		
    }
    private void clearUnusedFieldsOnAstrometryPane(){
		//get the GroupModelReferenceStar instance
		GroupModelReferenceStar grReferenceStars=GroupModelReferenceStar.getInstance();
		int nbRef=grReferenceStars.getCurrentNumberOfReferenceStars();
		// Starts at the current star count. With a maximum of 3 and one star, slots 1 and 2 are
		// blanked, so values left over from removed stars disappear.
		for(int i=nbRef;i<maxReferenceStars;i++){
			errorOnDifferentialPhaseField[i].setText("");	
			differentialPhaseAveragingTimeField[i].setText("");	
		}
    }
    


	/* *************************************************************
	************ L I S T E N E R  **********************************
	****************************************************************/
    private void addListenerForComputationModeSelection() {
    	ComputationModeSelectionListener computationModeSectionListener = new ComputationModeSelectionListener(); 
    	etcComputeErrorRB.addItemListener(computationModeSectionListener);  	
    	etcComputeTimeRB.addItemListener(computationModeSectionListener);  	
    }
	
    /**
     * Shared by both radio buttons. It turns the user's click into a model update and a preference
     * write.
     */
    private class ComputationModeSelectionListener implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent e) {
			// Switching buttons in a ButtonGroup fires DESELECTED on one button and SELECTED on
			// the other. Filtering here gives a single update per switch.
			if (e.getStateChange() != ItemEvent.SELECTED) return; // Only when selected, not when deselected
			// Writing to the model notifies valueChanged, which sets the buttons again to match
			// the value just written.
			ModelEtc.getInstance().setValue(EnumEtc.COMPUTETIME_BOOL, etcComputeTimeRB.isSelected());
            preferences.putBoolean(EnumEtc.COMPUTETIME_BOOL.toString(), etcComputeTimeRB.isSelected());
		}
    	
    }

    

    
	
	
	//******** Model Listener ************************
	public void valueChanged(MvcChangeEvent event){
		if(event.getDebug())
		    System.out.println("---------------> "+this.getClass()+".valueChanged(event)  from = "+
		    		event.getSource()+" enumId = "+event.getId());
		
	    
		// Compares by identity with the singleton; any other source is treated as a result-model
		// change.
		if(event.getSource()==ModelEtc.getInstance()){
			
			ModelEtc modelEtc=ModelEtc.getInstance(); 
			etcComputeTimeRB.setSelected(modelEtc.getBooleanValue(EnumEtc.COMPUTETIME_BOOL));
	        etcComputeErrorRB.setSelected(!modelEtc.getBooleanValue(EnumEtc.COMPUTETIME_BOOL));
            // Keeps the preference in step when the mode is changed through the model rather than
            // through the buttons.
            preferences.putBoolean(EnumEtc.COMPUTETIME_BOOL.toString(), etcComputeTimeRB.isSelected());
			
		}else{
			//Change in a reference star value
			// An LST equal to -1 means there is no valid observation moment
            int lst_sec=ModelObservationMoment.getInstance().getLocalSideralTime_sec(); 
		    // When no valid observation moment exists, every result field is emptied instead of
		    // showing stale numbers.
		    if(lst_sec==-1){
	            clearFieldsOnAstrometryPane();
	        }else{
	        	// Show the error
	        	displayErrorOnDifferentialPhase();
	        	// Show the time
	        	displayDifferentialPhaseAveragingTime();
	        	// Clear the fields where no reference star is added
		        clearUnusedFieldsOnAstrometryPane();
	        }
		}
	}  

}
