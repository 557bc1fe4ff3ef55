/*
 * Shows a window with an editable, word-wrapping text area to which callers append lines of
 * output, each also echoed to standard output. Save As opens a file chooser limited to .txt and
 * preset to the output file, then writes the whole text area to the chosen file after confirming
 * any overwrite. Dismiss only hides the window. The constructor builds and shows the window, so
 * the text area exists before any append call. Beeps are rate-limited through the last-beep
 * timestamp.
 */
package org.renvivel.paos.apes.util;

import ch.unige.obs.skops.util.FileFilterGeneral;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

public class TextVisualiserFrame extends JFrame {

  private static final long serialVersionUID = 6246549297196924786L;
  private JTextArea textArea;
  private JScrollPane areaScrollPane;
  private long tunixLastBeep;
  private File outputFile;


  /**
   * outputFile only preselects the target in the Save As dialog; tunixLastBeep starting at 0 lets
   * the first beep sound.
   */
  public TextVisualiserFrame(File outputFile) {
    super("ASCIIWindow");
    this.outputFile = outputFile;
    tunixLastBeep=0;
    JMenuBar menuBar=new JMenuBar();
    setJMenuBar(menuBar);
    JMenuItem menuSave=new JMenuItem("Save As");
    menuBar.add(menuSave);
    menuSave.addActionListener(new ActionListener() {
	@Override
	public void actionPerformed(ActionEvent e) {
	  saveAs();
	}
      });
    JMenuItem menuDismiss=new JMenuItem("Dismiss");
    menuBar.add(menuDismiss);
    menuDismiss.addActionListener(new ActionListener() {
	@Override
	public void actionPerformed(ActionEvent e) {
	  // Hiding keeps the frame and its text, so later appends still go into the same area.
	  setVisible(false);
	}
      });
    JScrollPane dataPanel = createDataPanel();
    Border raisedBevel = BorderFactory.createRaisedBevelBorder();
    Border loweredBevel = BorderFactory.createLoweredBevelBorder();
    Border border = BorderFactory.createCompoundBorder(raisedBevel, loweredBevel);
    Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    // The empty border adds a 5-pixel margin outside the raised-then-lowered bevel pair.
    dataPanel.setBorder(BorderFactory.createCompoundBorder(emptyBorder, border));
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    
    contentPane.add(dataPanel, BorderLayout.CENTER);
    pack();
    setVisible(true);
  }

  // Create the scrollable text area holding the output text

  private JScrollPane createDataPanel() {

    textArea = new JTextArea(20,80);
    textArea.setFont(new Font("Monospaced",Font.PLAIN,14));
    textArea.setEditable(true);
    // Wrapping at word boundaries keeps long output lines inside the visible width.
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    areaScrollPane = new JScrollPane(textArea);

    areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    return areaScrollPane;
  }


  public void append(String aString) {
    System.out.println(aString);
    // A newline follows each string, so each call starts its own line in the area.
    textArea.append(aString+"\n");
  }

  public void appendAndBeep(String aString) {
    append(aString);
    sendABeep();
  }

  public void appendWithDate(String aString) {
    Date theDate = new Date();
    System.out.println(aString);
    // The dashed date header is written only to the text area; standard output gets just the
    // message.
    textArea.append("-----"+theDate+"----------------------------------------------\n"+aString+"\n");
  }

  public void sendABeep() {
    // send a beep, at most one per second
    long tunix = Calendar.getInstance().getTimeInMillis();
    // The timestamp is updated on every call, beep or not. Calls spaced 600 ms apart keep
    // resetting the wait, so only the first of them beeps.
    if (tunix - tunixLastBeep > 1000) {
      Toolkit tk = Toolkit.getDefaultToolkit();
      tk.beep();
    }
    tunixLastBeep=tunix;
  }

  public void saveAs() {
    JFileChooser fileChooser = new JFileChooser();

    FileFilterGeneral txtFilter=new FileFilterGeneral();
    txtFilter.addExtension("txt");
    txtFilter.setDescription("Output List (Text File)");
    fileChooser.setFileFilter(txtFilter);
    // Preselecting outputFile proposes its name and folder as the save target.
    fileChooser.setSelectedFile(outputFile);    
    int resultFileChooser = fileChooser.showSaveDialog(this);
    if (resultFileChooser == JFileChooser.APPROVE_OPTION) {
      File fileSelected = fileChooser.getSelectedFile();
      saveDataPanelContentInFile(fileSelected);
    } else {
      System.out.println("Save command cancelled by user.");
    }   
  }


  public void saveDataPanelContentInFile(File file) {      
    // Any answer other than Yes, including closing the dialog, returns without touching the file.
    if (file.exists()) {
      int answer = JOptionPane.showConfirmDialog(null,
						 "The file \""+file.getAbsolutePath()+"\" allready exists\n"+
						 "OK to overwrite?\n",
						 "File exists",JOptionPane.YES_NO_OPTION);
      System.out.println("answer = "+answer);
      if (answer != JOptionPane.YES_OPTION) return;
    }        
    // try-with-resources closes both writers on every path; FileWriter replaces any previous
    // content of the file.
    try (FileWriter fw = new FileWriter(file);
      BufferedWriter  bw = new BufferedWriter(fw)) {
      String contentString = textArea.getText();
      bw.write(contentString,0,contentString.length());
      // close flushes the buffered text to the file; when the write fails, the try closes it.
      bw.close();
    } catch (IOException ex) {
      System.out.println("*--ERREUR--writeFile--*:" + ex);
      JOptionPane.showMessageDialog(null,
				    "IOException when writing on:\n"+file.getAbsolutePath()+"\n"+
				    "The error is:"+ex+"\n",
				    "IOException",JOptionPane.ERROR_MESSAGE);
      // After a write error, the file is closed and the success message is skipped.
      return;
    }
    // Reached only after a successful write, because the catch block returns first.
    JOptionPane.showMessageDialog(null,
				  "File written on:\n"+file.getAbsolutePath()+"\n",
				  "File written",JOptionPane.INFORMATION_MESSAGE);
  }

}
