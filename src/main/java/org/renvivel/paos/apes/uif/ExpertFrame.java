package org.renvivel.paos.apes.uif;

import ch.unige.obs.skops.astro.Airmass;
import ch.unige.obs.skops.astro.AstronomicalData;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.models.ModelObservatoryPosition;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;
import ch.unige.obs.skops.util.TimeConversion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.renvivel.paos.apes.baseline.ModelBaseLine;
import org.renvivel.paos.apes.modelEnums.EnumObservationMoment;
import org.renvivel.paos.apes.models.ModelObservationMoment;
import org.renvivel.paos.apes.models.ModelTargetStar;

/**
 * Single frame showing the target's azimuth, elevation and related tool values for the current
 * observation moment, refreshed from the observation moment, date and target star models.
 */
public class ExpertFrame extends JFrame implements InterfaceMvcListener{
	private static final long serialVersionUID = 3824638570918119124L;
	
	//Components of the Expert frame
	private JFormattedTextField aziFtf;
	private JFormattedTextField eleFtf;
	private JFormattedTextField shadow1Ftf;
	private JFormattedTextField shadow2Ftf;
	private JFormattedTextField dlLimitFtf;
	private JFormattedTextField xMouseFtf;
	private JFormattedTextField yMouseFtf;
	private JFormattedTextField xSizeFtf;
	
	private JFormattedTextField lstLeftFtf;
	private JFormattedTextField utcLeftFtf;

	private NumberFormat format;

	private static ExpertFrame instance;
	/**
	 * Created lazily on first call without synchronisation, so this must be called from a single
	 * thread such as the Swing event thread.
	 */
	public static ExpertFrame getInstance(){
		if(null==instance){
			instance=new ExpertFrame();
		}
		return instance;
	}
	
	/**
	 * Private so getInstance is the only way to get the frame; it starts hidden.
	 */
	private ExpertFrame(){
	
		 //Creation of the JFrame
        super("Expert Panel");
        
 
        // A menu is created to close the frame
        JMenuBar menuBar = new JMenuBar();
        setJMenuBar(menuBar); 
    	JMenuItem dismissItem = new JMenuItem("Dismiss");
    	menuBar.add(dismissItem);  
    	dismissItem.addActionListener(new ActionListener(){
    			public void actionPerformed(ActionEvent e){
    				// Dismiss only hides the frame, so the single instance and its model listeners
    				// stay alive and its fields keep updating while hidden.
    				setVisible(false);
    			}
    	}
    	);

        // Creation of a JPanel
        JPanel p=new JPanel();
        p.setLayout(new BoxLayout(p,BoxLayout.Y_AXIS));
        p.add(createComponentsAziEle());
        getContentPane().add(p);
        // pack sizes the frame to its fields before it is first shown.
        pack();
          
    	//Add a listener to redraw the pane when something is changed in the Model.  
        setVisible(false);
		// Registered after the fields exist, because valueChanged writes into them.
		ModelObservationMoment.getInstance().addValueListener(this);
		ModelObservationDate.getInstance().addValueListener(this);
		ModelTargetStar.getInstance().addValueListener(this);



        
	}

	/***************************************************************************\
	 ******************* S U B R O U T I N E S  ********************************
	\***************************************************************************/
    public void setExpertPanelVisible(boolean show){
    	setVisible(show);
    	// Restores the frame to normal size if it was iconified when it is shown again.
    	if(show)
    		setExtendedState(JFrame.NORMAL);
    }
    
	
	/*****************************************************************************/
    private JPanel createComponentsAziEle(){
    	
    	JPanel p=null;
        //Creation of the bold font
        Font f = new Font("TimesRoman",Font.BOLD, 15);
        
         //Creation of the left panel
        JPanel leftPane=new JPanel(new GridLayout(0,1));
        
        //Creation of the right panel
        JPanel rightPane=new JPanel(new GridLayout(0,1));
        
        //Creation of the label for the azi
        JLabel aziLabel=new JLabel(" Azi (S=0;+E):");
        aziLabel.setFont(f);
        leftPane.add(aziLabel);
        
        //Creation of the label for the ele
        JLabel eleLabel=new JLabel(" Ele:");
        eleLabel.setFont(f);
        leftPane.add(eleLabel);
        
        //Creation of the label for the shadow 1 indicator
        JLabel shadow1Label=new JLabel(" Shadow 1:");
        shadow1Label.setFont(f);
        leftPane.add(shadow1Label);

        //Creation of the label for the shadow 2 indicator
        JLabel shadow2Label=new JLabel(" Shadow 2:");
        shadow2Label.setFont(f);
        leftPane.add(shadow2Label);

        
        //Creation of the label for the DL Limit
        JLabel dlLimitLabel=new JLabel(" DL limit:");
        dlLimitLabel.setFont(f);
        leftPane.add(dlLimitLabel);

        // One format with one decimal is shared by every field, e.g. 12.345 is shown as "12.3".
        format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        format.setMinimumFractionDigits(1); 
        
        //Creation of the field for the azi
        aziFtf= new JFormattedTextField(format);
        aziFtf.setFont(f);
        aziFtf.setColumns(8);
        aziFtf.setHorizontalAlignment(JTextField.CENTER);
        aziFtf.setForeground(Color.red);
        aziFtf.setBackground(Color.white);
        aziFtf.setEditable(false);
        rightPane.add(aziFtf);
        
        //Creation of the field for the ele
        eleFtf= new JFormattedTextField(format);
        eleFtf.setFont(f);
        eleFtf.setColumns(8);
        eleFtf.setHorizontalAlignment(JTextField.CENTER);
        eleFtf.setForeground(Color.red);
        eleFtf.setBackground(Color.white);
        eleFtf.setEditable(false);
        rightPane.add(eleFtf);

        //Creation of the field for the shadow 1
        shadow1Ftf= new JFormattedTextField(format);
        shadow1Ftf.setFont(f);
        shadow1Ftf.setColumns(8);
        shadow1Ftf.setHorizontalAlignment(JTextField.CENTER);
        shadow1Ftf.setForeground(Color.red);
        shadow1Ftf.setBackground(Color.white);
        shadow1Ftf.setEditable(false);
        rightPane.add(shadow1Ftf);

      //Creation of the field for the shadow 2
        shadow2Ftf= new JFormattedTextField(format);
        shadow2Ftf.setFont(f);
        shadow2Ftf.setColumns(8);
        shadow2Ftf.setHorizontalAlignment(JTextField.CENTER);
        shadow2Ftf.setForeground(Color.red);
        shadow2Ftf.setBackground(Color.white);
        shadow2Ftf.setEditable(false);
        rightPane.add(shadow2Ftf);
        
        //Creation of the field for the DL limit angle
        dlLimitFtf= new JFormattedTextField(format);
        dlLimitFtf.setFont(f);
        dlLimitFtf.setColumns(8);
        dlLimitFtf.setHorizontalAlignment(JTextField.CENTER);
        dlLimitFtf.setForeground(Color.red);
        dlLimitFtf.setBackground(Color.white);
        dlLimitFtf.setEditable(false);
        rightPane.add(dlLimitFtf);
        
        //Creation of the field for the X Mouse Position
        JLabel xMouseLabel=new JLabel(" X target:");
        xMouseLabel.setFont(f);
        leftPane.add(xMouseLabel);
        xMouseFtf= new JFormattedTextField(format);
        xMouseFtf.setFont(f);
        xMouseFtf.setColumns(8);
        xMouseFtf.setHorizontalAlignment(JTextField.CENTER);
        xMouseFtf.setForeground(Color.red);
        xMouseFtf.setBackground(Color.white);
        xMouseFtf.setEditable(false);
        rightPane.add(xMouseFtf);
        
        //Creation of the field for the Y Mouse position
        JLabel yMouseLabel=new JLabel(" Y target:");
        yMouseLabel.setFont(f);
        leftPane.add(yMouseLabel);        
        yMouseFtf= new JFormattedTextField(format);
        yMouseFtf.setFont(f);
        yMouseFtf.setColumns(8);
        yMouseFtf.setHorizontalAlignment(JTextField.CENTER);
        yMouseFtf.setForeground(Color.red);
        yMouseFtf.setBackground(Color.white);
        yMouseFtf.setEditable(false);
        rightPane.add(yMouseFtf);

        //Creation of the field for the X size
        JLabel xSizeLabel=new JLabel(" X size:");
        xSizeLabel.setFont(f);
        leftPane.add(xSizeLabel);        
        xSizeFtf= new JFormattedTextField(format);
        xSizeFtf.setFont(f);
        xSizeFtf.setColumns(8);
        xSizeFtf.setHorizontalAlignment(JTextField.CENTER);
        xSizeFtf.setForeground(Color.red);
        xSizeFtf.setBackground(Color.white);
        xSizeFtf.setEditable(false);
        rightPane.add(xSizeFtf);
 
        //Creation of the field for the LST at Left
        JLabel lstLeftLabel=new JLabel(" LST Left:");
        lstLeftLabel.setFont(f);
        leftPane.add(lstLeftLabel);        
        lstLeftFtf= new JFormattedTextField(format);
        lstLeftFtf.setFont(f);
        lstLeftFtf.setColumns(8);
        lstLeftFtf.setHorizontalAlignment(JTextField.CENTER);
        lstLeftFtf.setForeground(Color.red);
        lstLeftFtf.setBackground(Color.white);
        lstLeftFtf.setEditable(false);
        rightPane.add(lstLeftFtf);
 
        //Creation of the field for the UTC at Left
        JLabel utcLeftLabel=new JLabel(" UTC Left:");
        utcLeftLabel.setFont(f);
        leftPane.add(utcLeftLabel);        
        utcLeftFtf= new JFormattedTextField(format);
        utcLeftFtf.setFont(f);
        utcLeftFtf.setColumns(8);
        utcLeftFtf.setHorizontalAlignment(JTextField.CENTER);
        utcLeftFtf.setForeground(Color.red);
        utcLeftFtf.setBackground(Color.white);
        utcLeftFtf.setEditable(false);
        rightPane.add(utcLeftFtf);
 
        
 
        
        //Creation of the JPanel to store both column
        p=new JPanel();
        p.setLayout(new BorderLayout());
        p.add(leftPane,BorderLayout.CENTER);
        p.add(rightPane,BorderLayout.LINE_END);
        p.setBorder(BorderFactory.createTitledBorder("Tool Infos"));
        /*
        *Initialize the fields
         */
          aziFtf.setText("---.-");
        eleFtf.setText("---.-");
        shadow1Ftf.setText("---.-");
        shadow2Ftf.setText("---.-");
        dlLimitFtf.setText("---.-");

         
    	// Only the five angle fields start with placeholders; the others stay empty until the
    	// first valid moment.
    	return p;
    }

    
    //******** Model Listener ************************
	public void valueChanged(MvcChangeEvent event){
		if(event.getDebug())
		    System.out.println("---------------> "+this.getClass()+".valueChanged(event)  from = "+
				event.getSource()+" enumId = "+event.getId());
	   	//Access to the Model 
		ModelObservatoryPosition.getInstance();
		ModelTargetStar mTargetStar=ModelTargetStar.getInstance();
		ModelBaseLine.getInstance();
		ModelObservationMoment modelMoment=ModelObservationMoment.getInstance();
		

		int lst_sec=modelMoment.getLocalSideralTime_sec(); 
		// Only the five angle fields are reset here; the mouse, size, LST and UTC fields keep
		// their last values.
		if(lst_sec==-1){
			//New target star out of the frame => reinitialization
			aziFtf.setText("---.-");
			eleFtf.setText("---.-");
			shadow1Ftf.setText("---.-");
			shadow2Ftf.setText("---.-");
			dlLimitFtf.setText("---.-");

		}else{
			//New target star 
			//Azi and Ele compuation
			double ha=((double)lst_sec / 3600/12)*Math.PI-mTargetStar.getAlphaRadian();
			// ha is the hour angle in radians: LST seconds become hours, and 12 h maps to π, e.g.
			// 21600 s gives π/2; the right ascension is subtracted without normalising, so ha may
			// be negative. The azimuth is shown in degrees under the label "Azi (S=0;+E)".
			double azi=Math.toDegrees(Airmass.convertHaRadDecRadToAzimutRad(ha,mTargetStar.getDeltaRadian()));
			double ele=Math.toDegrees(Airmass.convertHaRadDecRadToElevationRad(ha,mTargetStar.getDeltaRadian()));

	        //Display of the azi and ele
	        aziFtf.setValue(new Double(azi));
	        eleFtf.setValue(new Double(ele));

	        xMouseFtf.setValue(ModelObservationMoment.getInstance().getValue(EnumObservationMoment.XMOUSEPOSITION));
	        yMouseFtf.setValue(ModelObservationMoment.getInstance().getValue(EnumObservationMoment.YMOUSEPOSITION));	
	        xSizeFtf.setValue(ModelObservationMoment.getInstance().getValue(EnumObservationMoment.CANVASWIDTH));
	        // setText bypasses the one-decimal format; the time is shown as the HMS string.
	        lstLeftFtf.setText(TimeConversion.convertSecToFormattedSimpleHMS(AstronomicalData.getLstAtCanvasLeftSide_sec()));
	        utcLeftFtf.setText(TimeConversion.convertSecToFormattedSimpleHMS(AstronomicalData.getUtcAtCanvasLeftSide_sec()));

	        // A visible frame is raised on each valid update; a hidden one stays hidden.
	        if (isVisible()==true){
	        	toFront() ;
	
	        }

		} 
		
	}    
	
	
}
