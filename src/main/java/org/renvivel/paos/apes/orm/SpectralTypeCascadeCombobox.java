/*
 * Builds a panel of two linked combo boxes for choosing a spectral type. The first box offers a
 * luminosity class, and picking one fills the second with the SpectralTypeChecker presentation
 * values of that class. The class-to-list table is built once in the constructor, and a listener
 * on the first box swaps the second box's model on each selection.
 */
package org.renvivel.paos.apes.orm;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class SpectralTypeCascadeCombobox  extends JPanel {
  private static final long serialVersionUID = 5819404919178532548L;
	
  private JComboBox mainCb;
  private JComboBox subCb;
  /**
   * Keyed by the class labels in items; Unknown has no entry.
   */
  private Hashtable<String, String[]> subItems = new Hashtable<String, String[]>();
  private String[] items = {"Unknown","V", "IV", "III", "II", "I"};


  public SpectralTypeCascadeCombobox() {
    SpectralTypeChecker stc = SpectralTypeChecker.getInstance();
    // The leading space keeps classes apart: " V" matches B2 V but not B2 IV, and " I" matches
    // neither II nor III.
    String[] vi = stc.getSubset(" V");
    String[] ivi = stc.getSubset(" IV");

    String[] iii = stc.getSubset(" III");

    String[] ii = stc.getSubset(" II");

    String[] i = stc.getSubset(" I");

    subItems.put(items[1], vi);
    subItems.put(items[2], ivi);
    subItems.put(items[3], iii);
    subItems.put(items[4], ii);
    subItems.put(items[5], i);
    mainCb = new JComboBox(items);
    mainCb.setPreferredSize(new Dimension(120, 20));
    mainCb.setMinimumSize(new Dimension(120, 20));

    subCb = new JComboBox();
    subCb.setPreferredSize(new Dimension(200, 20));
    subCb.setMinimumSize(new Dimension(200, 20));

    mainCb.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox) e.getSource();
        String roman = (String) cb.getSelectedItem();
        Object[] subns = subItems.get(roman);
        // Unknown finds no list, so the second box is emptied.
        if (subns == null) {
          subCb.setModel(new DefaultComboBoxModel());
        } else {
          subCb.setModel(new DefaultComboBoxModel(subns));
        }
      }
    });
    this.add(mainCb);
    this.add(subCb);

  }

  public JComboBox getMainCb() {
    return mainCb;
  }

  public JComboBox getSubCb() {
    return subCb;
  }
  
  /**
   * idx must be 1 to 5, since index 0, Unknown, has no list to look up.
   */
  public String getFirstSelectable(int idx) {
    return subItems.get(items[idx])[0];
  }
  
  public void reset() {
    // Listeners are taken off first so that setSelectedIndex does not fire them. The boxes are
    // then set directly to what selecting Unknown would give, and the same listeners are put back.
    ActionListener[] mals = mainCb.getActionListeners();
    ActionListener[] sals = subCb.getActionListeners();
    for (ActionListener al: mals) mainCb.removeActionListener(al);
    for (ActionListener al: sals) subCb.removeActionListener(al);
    mainCb.setSelectedIndex(0);
    subCb.setModel(new DefaultComboBoxModel());
    for (ActionListener al: mals) mainCb.addActionListener(al);
    for (ActionListener al: sals) subCb.addActionListener(al);
  }
}
