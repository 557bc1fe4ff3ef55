package org.renvivel.paos.apes.orm;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

/**
 * A spectral type panel. The panel contains two spectral type text field and two box 
 * which help the user to select an appropriate spectral type. The spectral Type panel
 *  is validated if the spectral types entered are correct.<br> 
 * The class offers and method to get the spectral type of the target and the reference star
 *  and offers an interface which provides the ability to add a listener.
 * @see InterfaceSpectralTypeListener
 * 
 */
public class SpectralTypePanel extends JPanel
{
// class variables ////////////////////////////////////////////////////////////

  /** Serial UID */
  private static final long serialVersionUID = 5819404919178532548L;

// instance variables //////////////////////////////////////////////////////////

  /** Spectral type for the observed target */
  private JFormattedTextField targetSpType_ftf;
  
  /** Spectral type for the reference star */
  private JFormattedTextField refStarSpType_ftf;
  
  /** General Font  */
  private Font boldFont = new Font("TimesRoman", Font.BOLD, 16);
  
  private SpectralTypeCascadeCombobox targetSpTypePanel, 
                                      refStarSpTypePanel;
  
  protected EventListenerList spectralTypeStatusListenerList =
    new EventListenerList();

// constructors ////////////////////////////////////////////////////////////////

  /**
   * Constructor
   */
  public SpectralTypePanel()
  {
    JPanel panel1 = new JPanel(new GridLayout(2,1));
    JPanel panel2 = new JPanel(new GridLayout(2,1));
    JPanel panel3 = new JPanel(new GridLayout(2,1));
    JLabel target_label = new JLabel("Target: "),
           refStar_label = new JLabel("Reference : ");

    target_label.setBackground(Color.blue);
    refStar_label.setBackground(Color.green);
    
    // The field is built with "Undefined" but the next setText makes "Unknown" the text first
    // shown and first returned by the getters.
    targetSpType_ftf = new JFormattedTextField("Undefined");
    targetSpType_ftf.setColumns(6);
    targetSpType_ftf.setFont(boldFont);
    targetSpType_ftf.setHorizontalAlignment(SwingConstants.CENTER);
    targetSpType_ftf.setBackground(Color.white);
    targetSpType_ftf.setEditable(true);
    targetSpType_ftf.setText("Unknown");
    
    targetSpTypePanel = new SpectralTypeCascadeCombobox();

    panel1.add(target_label);

    panel2.add(targetSpType_ftf);
    
    panel3.add(targetSpTypePanel);

       // Picking a sub type writes the checker's normalised form of that item into the target
       // field and then revalidates both fields.
       targetSpTypePanel.getSubCb().addActionListener(new ActionListener()
         {
           public void actionPerformed(ActionEvent e)
           {
             String str = (String)((JComboBox)e.getSource()).getSelectedItem();
             
             targetSpType_ftf.setText((SpectralTypeChecker.getInstance()).getValue(str));
             
             checkName();
           }
         });

    refStarSpType_ftf = new JFormattedTextField("Undefined");
    refStarSpType_ftf.setColumns(6);
    refStarSpType_ftf.setFont(boldFont);
    refStarSpType_ftf.setHorizontalAlignment(SwingConstants.CENTER);
    refStarSpType_ftf.setBackground(Color.white);
    // Unlike the target field, the reference field cannot be typed into, so only its combo boxes
    // or setRefStarSpectralType change it.
    refStarSpType_ftf.setEditable(false);
    refStarSpType_ftf.setText("Unknown");
    
    refStarSpTypePanel = new SpectralTypeCascadeCombobox();

    panel1.add(refStar_label);

    panel2.add(refStarSpType_ftf);
    
    panel3.add(refStarSpTypePanel);

    refStarSpTypePanel.getSubCb().addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String str = (String)((JComboBox)e.getSource()).getSelectedItem();
        
        refStarSpType_ftf.setText((SpectralTypeChecker.getInstance()).getValue(str));
        
        checkName();
      }
    });

    this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    this.add(panel1);
    this.add(panel2);
    this.add(panel3);
        
    setBorder(BorderFactory.createTitledBorder("Spectral Type"));
    
    targetSpTypePanel.getMainCb().addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String str = (String)((JComboBox)e.getSource()).getSelectedItem();
        
        // Choosing "Unknown" in the main box empties the field. The following checkName then
        // validates that empty text.
        if (str.equals("Unknown"))
        targetSpType_ftf.setText("");
        
        checkName();
      }
    });

    refStarSpTypePanel.getMainCb().addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String str = (String)((JComboBox)e.getSource()).getSelectedItem();
        
        if (str.equals("Unknown"))
        refStarSpType_ftf.setText("");
        
        checkName();
      }
    });
    

  }
  
  /***
   * This method checks the spectral type put into the text fields.  If both spectral type
   * are correct, this information is forwarded to the listeners.
   */
  public void checkName ()
  { 
    // Listeners are told only about success. An invalid entry turns the field red but sends no
    // event.
    boolean checkTarget, checkRefStar;

    // check the type of the target
    checkTarget = checkTargetName();

    // check the type of the reference star, only when the target is fine
    checkRefStar = checkTarget && checkRefStarName(); 
    
    // Short-circuit: when the target fails, the reference field is not checked and its background
    // keeps its last colour.
    if (checkTarget && checkRefStar)
    {
      // fire the status to the listeners
      fireSpectralTypeStatus();
    }
  }
  
  /***
   * This method checks the spectral type put into the target text field.  
   *
   * @return true the spectral type is fine
   */
  public boolean checkTargetName ()
  {
    // On success the field text is replaced by the checker's normalised value. On failure the
    // typed text stays and only the background turns red.
    String targetSpType = targetSpType_ftf.getText();

    // check the name  of the object
    targetSpType = (SpectralTypeChecker.getInstance()).getValue(targetSpType);

    // if the name is good, there is a valid answer and a color has to be
    // displayed if not the answer is null and a red color is drawn
    if ( targetSpType != null )
    {
      targetSpType_ftf.setBackground(Color.white);
      targetSpType_ftf.setText(targetSpType);
      return true;
    }
    else
    {
      targetSpType_ftf.setBackground(Color.red);
      return false;
    }
  }
  
 /***
  * This method checks the spectral type put into the star text field.  
  *
  * @return true the spectral type is fine
  */
  public boolean checkRefStarName ()
  {
    String refStarSpType = refStarSpType_ftf.getText();
    
    // check the name  of the object
    refStarSpType = (SpectralTypeChecker.getInstance()).getValue(refStarSpType);

    if (refStarSpType != null)
    {
      refStarSpType_ftf.setBackground(Color.white);
      refStarSpType_ftf.setText(refStarSpType);
      return true;
    }
    else
    {
      refStarSpType_ftf.setBackground(Color.red);
      return false;
    }
  }
   
 // public methods
   
   /***
    * This method sets the spectral type of the target
    *
    * @param spectralType
    */
   public void setTargetSpectralType (String spectralType)
   {
     // Validates the target field only and never notifies listeners. Call checkName to do that.
     targetSpType_ftf.setText(spectralType); 
     checkTargetName();
   }
   
   /***
    * This method sets the reference star spectral type
    *
    * @param spectralType
    */
   public void setRefStarSpectralType (String spectralType)
   {
     refStarSpType_ftf.setText(spectralType);
     checkRefStarName();
   }
   
   /***
    * This method gets the spectral type of the target
    *
    * @return String
    */
   public String getTargetSpectralType ()
   {
     // Returns the raw field text, which may be invalid or empty if the last check failed.
     return targetSpType_ftf.getText();
   }
   
   /***
    * This method gets the spectral type of the reference star
    *
    * @return String
    */
   public String getRefStarSpectralType ()
   {
     return refStarSpType_ftf.getText();
   }
   
   /***
    * This method resets the selection boxes and the field backgrounds.
    */
   public void reset()
   {
     // The text fields keep their contents; only the boxes and the backgrounds are reset.
     targetSpTypePanel.reset();
     
     refStarSpTypePanel.reset();
     
     targetSpType_ftf.setBackground(Color.white);
     refStarSpType_ftf.setBackground(Color.white);
     
   }
   
   //////////////
   // Listeners//
   //////////////
   
   /**
    * Adds the specified spectral type state listener to receive events from
    * the spectral type panel
    *
    * @param sfl the listener to be added.
    */
   public void addStatusListener(InterfaceSpectralTypeListener sfl)
   {
     spectralTypeStatusListenerList.add(InterfaceSpectralTypeListener.class, sfl);
   }

   /**
    * Forwards the status change to all the listeners
    */
   public void fireSpectralTypeStatus()
   {
     // getListeners returns a fresh array, so listeners added while firing are not called this
     // round.
     InterfaceSpectralTypeListener[] listeners = spectralTypeStatusListenerList.
                                             getListeners(InterfaceSpectralTypeListener.class

       ) ;

     for (int i = 0; i < listeners.length; i++)
       listeners[i].setSpectralTypeValid() ;
   }

}
