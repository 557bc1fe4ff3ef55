/*
 * Keeps one lazily created Swing frame that wraps a SchedulerWidget in a scroll pane and offers
 * menu items to hide it, import, redraw, clean and remove the selected PAF. Import shows
 * DialogPafSelection, and only a "Validate" answer leads on: PafToRdb turns the selection into an
 * RDB file, which is read with a NameTranslator covering every EnumColumnNames constant. Each line
 * whose stype starts with "T" or "PS" becomes one box in the widget, and then all boxes are drawn.
 * Lines holding null values are skipped and logged, and a single warning dialog is shown at the
 * end.
 */
package org.renvivel.paos.apes.scheduler;

import ch.unige.obs.skops.gui.LogMessagesFrame;
import ch.unige.obs.skops.ioCatalog.ColumnDescription;
import ch.unige.obs.skops.ioCatalog.NameTranslator;
import ch.unige.obs.skops.ioCatalog.RdbFile;
import ch.unige.obs.skops.ioCatalog.RdbFileSymbolic;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import org.renvivel.paos.apes.dialog.DialogPafSelection;
import org.renvivel.paos.apes.ioUser.EnumColumnNames;
import org.renvivel.paos.apes.main.AssociatedData;
import org.renvivel.paos.apes.orm.PafToRdb;

/**
 * Frame displaying the scheduler of the imported PAF files.
 */
public class SchedulerWidgetFrame extends JFrame
{
    private static final long serialVersionUID = 6282405121306813243L;

    /** the instance which represent the SchedulerField */
    private SchedulerWidget schedulerWidget;

    /** Singleton instance */
    private static SchedulerWidgetFrame instance = null;

    /** 
     * Get the unique instance of this class
     * @return return the instance of SchedulerWidgetFrame
     */
    public static SchedulerWidgetFrame  getInstance()
    {
        // Built on the first call; every later call returns the same frame, and with it the same
        // widget and the boxes it already holds.
        if (instance == null)
        {
            instance = new SchedulerWidgetFrame();
        }
        return instance;
    }

    /**
     * Constructor
     */
    private SchedulerWidgetFrame()
    {
        super("Scheduler");
        // With a non-focusable window state, showing the frame does not move keyboard focus away
        // from the window that had it.
        setFocusableWindowState(false);
        final int widgetWidth = 800;
        final int widgetHeight = 300;
        this.setPreferredSize(new Dimension(widgetWidth, widgetHeight));
        // Closing this frame from its title bar hides it, as the "Dismiss" item does.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        this.setMenu();

        // Create a SchedulerWidget.
        System.out.println("create gui");
        // The widget is twice the viewport in each direction (1600x600 against 800x300), so the
        // scroll pane shows a quarter of it at a time.
        schedulerWidget = new SchedulerWidget(2 * widgetWidth, 2 * widgetHeight);

        // Create a JScrollPane and add the SchedulerWidget to it.
        JScrollPane scrollPane_SchedulerWidget = new JScrollPane(schedulerWidget);
        scrollPane_SchedulerWidget.setPreferredSize(new Dimension(widgetWidth, widgetHeight));
        this.getContentPane().add(scrollPane_SchedulerWidget);
        this.pack();
        // Built hidden; only setSchedulerVisible(true) or a validated import shows it.
        this.setVisible(false);
    }

    /**
     * Set the menu 
     * 
     */
    private void setMenu()
    {
        JMenuBar menuBar = new JMenuBar();
        this.setJMenuBar(menuBar);
        // The glue pushes every menu item added after it to the right end of the bar.
        menuBar.add(Box.createHorizontalGlue());
        JMenuItem closeButton = new JMenuItem("Dismiss");
        menuBar.add(closeButton);
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                setVisible(false);
            }
        });
        JMenuItem importButton = new JMenuItem("Import");
        menuBar.add(importButton);
        importButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                System.out.println("importButton click");
                getpafSelection();
            }
        });
        JMenuItem redrawButton = new JMenuItem("Redraw");
        menuBar.add(redrawButton);
        redrawButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                schedulerWidget.redraw();
            }
        });
        JMenuItem cleanButton_ = new JMenuItem("Clean");
        menuBar.add(cleanButton_);
        cleanButton_.addActionListener(new ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                schedulerWidget.clean();
            }
        });
        JMenuItem removeSelectedPafButton = new JMenuItem("Remove Selected PAF");
        menuBar.add(removeSelectedPafButton);
        removeSelectedPafButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                schedulerWidget.removeSelectedPaf();
            }
        });
    }

    /**
     * Set the visibility of this panel
     * @param visible status of this panel
     */
    public void setSchedulerVisible(boolean visible)
    {
        this.setVisible(visible);
        if (visible)
        {
            this.setExtendedState(JFrame.NORMAL);
        }
    }

    /**
     * opens the {@link DialogPafSelection} and performs the expected action depending on the
     * user input
     */
    public void getpafSelection()
    {
        DialogPafSelection dialogPafSelection = DialogPafSelection.getInstance();
        dialogPafSelection.setVisible(true);
        // The value is read once, as soon as setVisible returns, and reset before it is tested.
        String paramIn = dialogPafSelection.getValue();
        dialogPafSelection.resetValue();
        System.out.println("..getpafSelection value="+paramIn);
        // Only the exact text "Validate" imports and shows the frame; any other value leaves both
        // unchanged.
        if (paramIn.compareTo("Validate") == 0)
        {
          importPAF();
          setSchedulerVisible(true);
        }
    }

    /** Import paf file and show scheduler*/
    private void importPAF()
    {
        DialogPafSelection dialogPafSelection = DialogPafSelection.getInstance();
        // The base directory is only logged here; PafToRdb receives the whole dialog instead.
        String prefix = dialogPafSelection.getBaseDirectory();
        System.out.println("get PAF files in: " + prefix);
        // convert the PAF files to RDB
        String rdbfilename = PafToRdb.convert(dialogPafSelection);
        // open the RDBFile and plot all the scheduler Window
        File file = new File(rdbfilename);
        // If no file exists at the returned path, nothing is plotted and no message appears.
        if ( file.exists())
        {

                HashMap<EnumColumnNames, ColumnDescription> hashMapToset =
                    new HashMap<EnumColumnNames, ColumnDescription>();
                // Each enum constant is mapped to a ColumnDescription built with a null first
                // argument, so the translator covers every column name.
                for (EnumColumnNames enumColumnName : EnumColumnNames.values())
                {
                    ColumnDescription columnDescription=new ColumnDescription(null,enumColumnName);
                    hashMapToset.put(enumColumnName, columnDescription);
                }
                NameTranslator nameTranslator=new NameTranslator(hashMapToset);
                RdbFileSymbolic<EnumColumnNames> rdbFile;
                try
                {
                    rdbFile = new RdbFileSymbolic<EnumColumnNames>(rdbfilename, nameTranslator);
                    this.plotSchedulerFromRdbFileSymbolic(rdbFile);
                    // Runs only when reading and plotting ended without RdbNotRdbFile, e.g.
                    // out.rdb becomes out.rdb%.
                    file.renameTo(new File(rdbfilename+"%"));
                }
                catch (RdbFile.RdbNotRdbFile e)
                {
                    // A file that is not RDB prints a stack trace only; getpafSelection still
                    // shows the frame afterwards.
                    e.printStackTrace();
                }

        }
    }

    /**
     * Reads the input the RdbFile, parses the information and puts them in the scheduler panel
     * 
     * @param rdbFileSymbolic the RDB file object to display
     */
    private void plotSchedulerFromRdbFileSymbolic(RdbFileSymbolic<EnumColumnNames> rdbFileSymbolic)
    {
        boolean warningNullValue=false;
        // Each qualifying line is handled alone: lastLine is always startLine + 1, with one
        // measure at position 0.
        for (int nbLine = 0; nbLine < rdbFileSymbolic.getNbLines(); nbLine++)
        {
            // Rows whose stype has another prefix are skipped without any log entry or warning.
            if (rdbFileSymbolic.getContent("stype", nbLine).startsWith("T")||rdbFileSymbolic.getContent("stype", nbLine).startsWith("PS"))
            {
                double startAngle;
                double endAngle;

                // The dpavgt value is cut to an int, e.g. 12.7 gives 12 seconds.
                int averagingTime_sec;
                final int startLine = nbLine;
                int lastLine = nbLine + 1;
                int numberOfMeasuresInaFile = 1;
                int firstMeasurePosition = 0;

                try
                {

                    final double c_to_s = 3600.d;

                    // Sidereal values are scaled by 3600, e.g. 1.5 gives 5400.0; the later int
                    // casts drop fractions, so 5400.9 gives 5400.
                    startAngle = c_to_s * rdbFileSymbolic.getDoubleContent("start_sidt", nbLine);
                    endAngle = c_to_s * rdbFileSymbolic.getDoubleContent("middle_sidt", nbLine);

                    // TODO averagingTime_sec is a double
                    averagingTime_sec =
                        (int) (rdbFileSymbolic.getDoubleContent("dpavgt", nbLine));

                }
                catch (RdbFile.RdbNullValue e)
                {
                    LogMessagesFrame.getInstance().appendBeepDate(2,
                        "trouble with the PAF File: " + rdbFileSymbolic.getContent("paf_name", nbLine));

                    LogMessagesFrame.getInstance().appendQuiet(4, "plotSchedulerForRdbFile() " + e);
                    warningNullValue=true;
                    // A null in any of the three values drops only this row; the flag makes one
                    // dialog appear after the loop rather than one per row.
                    continue;
                }
                File pafFileName = new File(rdbFileSymbolic.getContent("paf_name", startLine));
                // The truncated middle_sidt value goes into AssociatedData as its last argument,
                // while the start value is passed separately to addABox.
                AssociatedData associatedData =
                    new AssociatedData(rdbFileSymbolic,
                        pafFileName, 
                        startLine, 
                        lastLine, 
                        firstMeasurePosition,
                        numberOfMeasuresInaFile, 
                        (int) endAngle);
                boolean silently = true;
                // Only a box built from the file's last line is added with silently false; if that
                // line is skipped or has another stype, every box is added silently.
                if (nbLine == rdbFileSymbolic.getNbLines() - 1)
                {
                    silently = false;
                }
                System.out.println("plotSchedulerForRdbFile rdbFile="+rdbFileSymbolic);
                schedulerWidget.addABox(associatedData, (int) startAngle,
                    averagingTime_sec, rdbFileSymbolic.getContent("star_id", startLine), silently);

            }
        }
        // Runs even when no row qualified, so the widget redraws whatever it already held.
        schedulerWidget.drawAllBoxes();
        if (warningNullValue)
        {
            // With a null parent, Swing places the dialog on a default frame rather than on this
            // one.
            JOptionPane.showMessageDialog(
                null,
                "Warning there is few null value in PAF files.\n" +
                    "More detail in the Log Message window",
                    "Null Value in PAF Files",
                    JOptionPane.WARNING_MESSAGE);
        }
        
    }
    /**
     * @return the scheduler widget
     */
    public SchedulerWidget getSchedulerWidget()
    {
        // This is the widget created in the constructor; the field is not reassigned anywhere in
        // this class.
        return schedulerWidget;
    }    
}
