package org.renvivel.paos.apes.uif;

import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;
import ch.unige.obs.skops.util.ApplicationColors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelGlobals;
import org.renvivel.paos.apes.models.ModelTargetStar;
import org.renvivel.paos.apes.orm.PafMakerFrame;

/**
 * Panel with one radio button per possible reference star and an export button. It follows
 * GroupModelReferenceStar to decide which buttons can be chosen.
 */
public class AstrometryMakeAPafPanel extends JPanel implements InterfaceMvcListener
{
    private static final long serialVersionUID = -9152236170171132687L;

    /** Array of radio buttons, one for each reference star */
    private JRadioButton[] makePAFRadioButton;

    /** This button exports the selected PAF to P2PP */
    private JButton makePAFButton;

    /** blue color for button*/
    Color buttonColor = new Color(0.529f,0.808f,1.000f);
       
    /**
     * Constructor
     * Creates a new AstrometryMakeAPafPanel object.
     * 
     */
    public AstrometryMakeAPafPanel()
    {
        
        // The button array is sized once, here. The maximum must be at least 1, because button #1
        // is used unconditionally below.
        int maxNumberOfReferencesStars=ModelGlobals.getInstance().getMaxNumberOfReferencesStars();
        makePAFRadioButton=new JRadioButton[maxNumberOfReferencesStars];
       
        makePAFButton=new JButton("Export to P2PP");
        makePAFButton.setMaximumSize(new Dimension(800, 400));
        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.X_AXIS));
         northPanel.add(makePAFButton);
         // One row with one column per possible star and a vertical gap of 2.
         JPanel currentPanel_CENTER=new JPanel(new GridLayout(1, maxNumberOfReferencesStars,0,2));
         // Create the radio buttons.
         ButtonGroup buttongroup=new ButtonGroup() ;
         for (int inumStar=0;inumStar<maxNumberOfReferencesStars;inumStar++) {
             makePAFRadioButton[inumStar] = new JRadioButton("#"
                        + (inumStar + 1));
             makePAFRadioButton[inumStar]
                        .setBorder(BorderFactory.createLineBorder(
                                ApplicationColors.getColor(inumStar),
                                4));
             
             makePAFRadioButton[inumStar].setHorizontalAlignment(SwingConstants.CENTER) ;
             makePAFRadioButton[inumStar].setBorderPainted(true) ;
             currentPanel_CENTER.add(makePAFRadioButton[inumStar]) ;
             buttongroup.add(makePAFRadioButton[inumStar]) ;
         }
         // Button #1 starts selected and the rest disabled until the model reports more stars. The
         // item listener is attached only later, so this initial selection does not write to the
         // model.
         makePAFRadioButton[0].setSelected(true);
         makePAFRadioButton[0].setEnabled(true);
         for (int inumStar=1;inumStar<maxNumberOfReferencesStars;inumStar++) {
             makePAFRadioButton[inumStar].setEnabled(false);
         }
         // A single column: the radio row on top and the export button below it.
         JPanel paf_Panel = new JPanel(new GridLayout(0, 1));
         paf_Panel.add(currentPanel_CENTER);
         paf_Panel.add(northPanel);
         
        paf_Panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createRaisedBevelBorder(), BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("PAF Creation"),
                BorderFactory.createEmptyBorder(5, 5, 5, 5))));

        MakePAFRadioListener myMakePAFRadioListener = new MakePAFRadioListener();
        for (int inumStar=0;inumStar<maxNumberOfReferencesStars;inumStar++) {
            makePAFRadioButton[inumStar].addItemListener(myMakePAFRadioListener);

        }

        addListenerOnPrimaPanel();
        // Add the observable
        GroupModelReferenceStar.getInstance().addValueListener(this);

        // Place the components within this panel
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(paf_Panel);
    }

   
    
    /** Sets the action listeners on some components */
    private void addListenerOnPrimaPanel()
    {
        // add an ActionListener for make_a_PAF_bouton
        makePAFButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                actionListenerForMakeAPaf();
            }
        });
    }
    
    /** Called when the Make_a_PAF button is pressed */
    private void actionListenerForMakeAPaf()
    {
        System.out.println("makePAFButton click");
        // The export uses the model's index, which the radio listener keeps in step with the
        // selected button.
        int referenceStarIndex=GroupModelReferenceStar.getInstance().getReferenceStarIndex();
    PafMakerFrame.getInstance().makePAF( referenceStarIndex);
    }
    
    /** Select automatically the radio button selected and disable other ones */
    private void setStateOfPAFRadioButton()
    {
        // The star count is clamped to at least 1 and the index to at least 0, so with no stars
        // button #1 stays enabled. The index must stay below the array length. If the selection
        // changes here, the item listener fires and writes the same index back to the model.
        // get the current number of reference stars
        int currentNumberOfReferenceStars=Math.max(1,GroupModelReferenceStar.getInstance().getCurrentNumberOfReferenceStars());
        // get the current PAF selected
        int referenceStarIndex = Math.max(0,GroupModelReferenceStar.getInstance().getReferenceStarIndex());
        // select the current PAF
        makePAFRadioButton[referenceStarIndex].setSelected(true);
        // enable all radioButton to select the PAF
        for (int numberRadioBut=0;numberRadioBut<currentNumberOfReferenceStars;numberRadioBut++) {
            makePAFRadioButton[numberRadioBut].setEnabled(true);
        }
        // disable some of radioButton no occupied .
        for (int numberRadioBut=(currentNumberOfReferenceStars);
                                        numberRadioBut<ModelGlobals.getInstance().getMaxNumberOfReferencesStars();
                                        numberRadioBut++) {
            // Buttons from the current count up to the maximum are disabled, so only occupied
            // slots can be chosen.
            makePAFRadioButton[numberRadioBut].setEnabled(false);
        }
    }
    /**
     * execute operations to keep coherences when the Model is changed
     * @param mvcChangeEvent the big object describing the Model change
     */
    public void valueChanged(MvcChangeEvent mvcChangeEvent)
    {
     if (mvcChangeEvent.getDebug())
      {
       System.out.println("---------------> "+ this.getClass()
                             + ".valueChanged(event)"
                             + "  from = "
                             + mvcChangeEvent.getSource()
                             + " enumId = " + mvcChangeEvent.getId());
        }
     
       setStateOfPAFRadioButton();
    }
    private class MakePAFRadioListener implements ItemListener
    {

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
         */
        public void itemStateChanged(ItemEvent e)
        {
            ModelTargetStar modelTargetStar=ModelTargetStar.getInstance();

            // The ButtonGroup fires DESELECTED for the old button and SELECTED for the new one,
            // and only SELECTED acts. The reference line is target line + index + 1; for example,
            // a target on line 10 with button #2 (index 1) gives line 12.
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                // get the index of the selected reference star radio button
                ItemSelectable ie = e.getItemSelectable();
                // The source button is found by identity to get its index.
                for (int inumStar = 0; inumStar < makePAFRadioButton.length; inumStar++)
                {
                    if ( ie==makePAFRadioButton[inumStar])
                    {
                        System.out.println("makePAFRadioButton: setReferenceStarNumber="+inumStar);
                        // Change the Value of the Model for the Reference Star
                        GroupModelReferenceStar.getInstance()
                                .setReferenceStarIndex(
                                        inumStar);
                       
                    }
                }
                // Set the line for the selected paf
                modelTargetStar
                .setReferenceStarLine(modelTargetStar
                        .getTargetLineInRdbFile()
                        + GroupModelReferenceStar.getInstance()
                                .getReferenceStarIndex()
                        + 1);
                
            }
            else if (e.getStateChange() == ItemEvent.DESELECTED)
            {
                return;
            }
        }
    }

   
}
