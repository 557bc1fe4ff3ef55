/*
 * Builds the application's menu bar and connects its items to the rest of the program. The
 * constructor fills the bar through the create methods, which assign every item field. Only the
 * two File items get their listeners there. Every other item stays inert until addListenerOnMenus
 * is called, and a second call would attach each of those listeners again. Most listeners show a
 * singleton frame or call a model singleton. The File and Demo items share one path: a catalog
 * file is chosen or downloaded, then passed to readTable or to the past-data model.
 */
package org.renvivel.paos.apes.uif;

import ch.unige.obs.skops.gui.DateChooser;
import ch.unige.obs.skops.gui.InteractiveCalendarFrame;
import ch.unige.obs.skops.gui.LogMessagesFrame;
import ch.unige.obs.skops.ioCatalog.RdbFile;
import ch.unige.obs.skops.ioSwing.TargetSelectionToolFrame;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.util.FileFilterGeneral;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.renvivel.paos.apes.baseline.BaseLineSelectionFrame;
import org.renvivel.paos.apes.demo.ApesDemonstrationFrame;
import org.renvivel.paos.apes.help.AboutApesFrame;
import org.renvivel.paos.apes.help.TutorialApesFrame;
import org.renvivel.paos.apes.ioUser.ApesImportation;
import org.renvivel.paos.apes.ioUser.CatalogManagement;
import org.renvivel.paos.apes.ioUser.EnumColumnNames;
import org.renvivel.paos.apes.main.ApesExportation;
import org.renvivel.paos.apes.main.ModelApesPastData;
import org.renvivel.paos.apes.orm.ObservingRunManagement;
import org.renvivel.paos.apes.preferences.ApesPreferencesFrame;
import org.renvivel.paos.apes.preferences.EnumPreferences;
import org.renvivel.paos.apes.preferences.ModelPreferences;
import org.renvivel.paos.apes.scheduler.SchedulerWidgetFrame;

/**
 * Menu bar for the main window; it holds item fields so that creation (in the create methods) and
 * listener wiring (in addListenerOnMenus) can happen at different times.
 */
public class ApesMenus extends JMenuBar {

	private static final long serialVersionUID = -7720365029380397600L;

	/**
	 * Each item field is assigned during construction and dereferenced in addListenerOnMenus, so
	 * an item that is not created before that call makes it throw a NullPointerException.
	 */
	private JMenuItem menuApesItemPreferences;
	private JMenuItem menuApesItemAboutApes;
	private JMenuItem menuApesItemExit;

	/**
	 * Despite the File prefix, these two items are placed in the Run menu by createMenuRun.
	 */
	private JMenuItem menuFileItemCreateObservingRun;
	private JMenuItem menuFileItemImportPafFile;
	 
	private JMenuItem menuExportItemHardcopy;
	private JMenuItem menuExportItemPafFilesList;
	
	private JMenuItem menuViewItemStarData;
	
	private JMenuItem menuViewItemAstrometryPanel;
	private JMenuItem menuViewItemSchedulerPanel;
	private JMenuItem menuViewItemDetailETCPanel;
	private JMenuItem menuViewItemEphemeridsPanel;
	private JMenuItem menuViewItemUVW_Dopd;
	private JMenuItem menuViewItemUVTracks;

	private JMenuItem menuViewItemExpertPanel;

	private JMenuItem menuSetupItemSelectBaseLine;
	
	/**
	 * Shown in the File menu, and its listener is attached inside createMenuFile rather than in
	 * addListenerOnMenus.
	 */
	private JMenuItem menuSetupItemOpenInputCatalog;
	
	/**
	 * The Open item sits in the File menu, while the Display and Undisplay items are added to the
	 * View menu by createMenuWiew.
	 */
	private JMenuItem menuSetupItemOpenPastData;
	private JMenuItem menuSetupItemUndisplayPastData;
	private JMenuItem menuSetupItemDisplayPastData;

	private JMenuItem menuDateItemCalendar;
	private JMenuItem menuDateItemInteractive;
	private JMenuItem menuDateItemToday;
	private JMenuItem menuDateItemDayMinusOne;
	private JMenuItem menuDateItemDayPlusOne;

	private JMenuItem menuWindowsItemMinimizeAllWindows;
	private JMenuItem menuWindowsItemBringAllWindowsToFront;

	/**
	 * The first three Demo items form the Demo submenu under Help; Demonstration mode is added
	 * directly to the Help menu.
	 */
	private JMenuItem menuDemoItemOpenDemoStar;
	private JMenuItem menuDemoItemOpenDemoInputCatalog;
	private JMenuItem menuDemoItemOpenDemoPastDataCatalog;
	private JMenuItem menuDemoItemDemonstrationMode;
	
	
	/**
	 * Ends up referring to the Tutorial item; the disabled Help Apes item created before it keeps
	 * no field, so no listener is ever attached to it.
	 */
	private JMenuItem menuHelpItemHelpApes;
	private JMenuItem menuHelpItemQuickReference;
	private JMenuItem menuHelpItemWhatNewInApes;
	
	private JMenuItem menuHelpItemViewLogMessagesPanel;

	private JMenuItem menuTestItemTest;

	/**
	 * Created once in createMenuDate and shown again on every Calendar choice, so the same window
	 * and whatever state it holds are reused.
	 */
	private JFrame dateChooser;

	/**
	 * Passed as the owner frame to CatalogManagement when readTable opens a catalog.
	 */
	private JFrame parentFrame;

	
	/**
	 * Only builds the menus; the caller must still invoke addListenerOnMenus once, or every item
	 * except the two File items does nothing when chosen.
	 */
	public ApesMenus(JFrame parentFrame) {
		
		this.parentFrame = parentFrame;

		// The order of these calls fixes the left-to-right order of the menus in the bar.
		add ( createMenuApes() );	
		add ( createMenuFile() );
		add ( createMenuRun() );
		add ( createMenuSetup() );
		add ( createMenuWiew() );
		add ( createMenuWindows() );
		add ( createMenuHelp() );	
	}

	/**
	 * Builds the Apes menu in the order About Apes, Preferences, EXIT; its listeners are attached
	 * later.
	 */
	private JMenu createMenuApes() {
		
		JMenu menuApes = new JMenu("Apes");
				
		//======== Menu item: menuApesItemAboutApes ========
		menuApesItemAboutApes = new JMenuItem("About Apes");
		menuApesItemAboutApes.setEnabled(true);
		menuApes.add( menuApesItemAboutApes);
		
		menuApesItemPreferences = new JMenuItem("Preferences");
		menuApes.add( menuApesItemPreferences );	

		menuApesItemExit = new JMenuItem("EXIT");
		menuApes.add( menuApesItemExit );
	
		return menuApes;
	}
		
	/**
	 * Builds the File menu, the only menu whose listeners are attached at creation time. Both of
	 * its items start the chooser in the stored working directory and write the chosen file's
	 * folder back to that preference.
	 */
	private JMenu createMenuFile() {

		JMenu menuFile = new JMenu("File");
		
		menuSetupItemOpenInputCatalog = new JMenuItem("Open a Target catalog");
		menuFile.add( menuSetupItemOpenInputCatalog);
		
		menuSetupItemOpenInputCatalog.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {
	        	
		    	// The same preference is read and written by both File listeners, so opening a
		    	// past-data file also moves the starting folder for the next target catalog, and
		    	// the reverse.
		    	File fil = new File( ModelPreferences.getInstance().getPrefStrValue(EnumPreferences.WORKINGDIRECTORY_STR) );
		    	JFileChooser fc = new JFileChooser( fil );
		    	System.out.println("menuSetupItemOpenInputCatalog JFileChooser setSelectedFile = " + fil );
		    	
		    	// limits the display to rdb file only
		    	FileFilterGeneral filterInputCatalog = new FileFilterGeneral();
		    	filterInputCatalog.addExtension("rdb");
		    	filterInputCatalog.setDescription("Input catalog (rdb or starlink compatible)");
		    	// Only the active filter is set, so the chooser still offers its default all-files
		    	// choice next to this one.
		    	fc.setFileFilter(filterInputCatalog);

		        // The modal dialog blocks until it is closed; it is centred on the ApesUif
		        // singleton, not on parentFrame.
		        int returnVal = fc.showOpenDialog( ApesUif.getInstance());
		        if (returnVal == JFileChooser.APPROVE_OPTION) {
		            File file = fc.getSelectedFile();
		            // The directory is stored before the catalog is read, so it stays remembered
		            // even if reading the file then fails.
		            ModelPreferences.getInstance().setPrefStrValue( EnumPreferences.WORKINGDIRECTORY_STR , file.getParent() );
		            // The absolute path is passed so the catalog is found regardless of the
		            // process working directory.
		            readTable( file.getAbsolutePath() );
		        } 
		        else { System.out.println("Open command cancelled by user."); }
	        }
	    });
		
		menuSetupItemOpenPastData = new JMenuItem("Open a Past Data catalog");
		menuFile.add( menuSetupItemOpenPastData);

		menuSetupItemOpenPastData.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {

		    	File fil = new File( ModelPreferences.getInstance().getPrefStrValue(EnumPreferences.WORKINGDIRECTORY_STR) );
		    	JFileChooser fc = new JFileChooser( fil );
		    	System.out.println("menuSetupItemOpenPastData JFileChooser setSelectedFile = " + fil );
		    	
		    	// limits the display to rdb file only
		    	FileFilterGeneral filterPastData = new FileFilterGeneral();
		    	filterPastData.addExtension("rdb");
		    	filterPastData.setDescription("Past Data catalog (rdb or starlink compatible)");
		    	fc.setFileFilter(filterPastData);

		        int returnVal = fc.showOpenDialog( ApesUif.getInstance() );
		        if (returnVal == JFileChooser.APPROVE_OPTION) {
		            File file = fc.getSelectedFile();
		            ModelPreferences.getInstance().setPrefStrValue( EnumPreferences.WORKINGDIRECTORY_STR , file.getParent() );
		            // Past data goes straight to the past-data model rather than through
		            // readTable, so it does not open a catalog frame.
		            ModelApesPastData.getInstance().loadPastDataFile( file.getAbsolutePath() ); 
		        }
		        else { System.out.println("Open command cancelled by user."); }
			}		
	    });

		return menuFile;

	}
	
	/**
	 * Builds the Run menu with the Wizard and Import items and nests the Export submenu at its
	 * end.
	 */
	private JMenu createMenuRun() {

		JMenu menuRun = new JMenu("Run");
		
		menuFileItemCreateObservingRun = new JMenuItem("Wizard");
		menuRun.add(menuFileItemCreateObservingRun);
	
		menuFileItemImportPafFile = new JMenuItem("Import PAF's");
		menuRun.add(menuFileItemImportPafFile);

		// Create menu Export
		menuRun.add(createMenuExport() );	
		
		return menuRun;		
	}

	private JMenu createMenuExport() {

		JMenu menuExport = new JMenu("Export");
		
		menuExportItemHardcopy = new JMenuItem("Observing Schedule (PDF file)");
		menuExport.add(menuExportItemHardcopy);

		menuExportItemPafFilesList = new JMenuItem("PAF's List (ASCII list)");
		menuExport.add(menuExportItemPafFilesList);
		
		return menuExport;		
	}

	/**
	 * Builds the View menu: five window items, then a separator, then the two past-data switches.
	 */
	private JMenu createMenuWiew() {

		JMenu menuView = new JMenu("View");
		
		menuViewItemEphemeridsPanel = new JMenuItem("Sky Calendar");
		menuView.add(menuViewItemEphemeridsPanel);

		menuViewItemUVTracks = new JMenuItem("UV Tracks");
		menuView.add(menuViewItemUVTracks);
				
		menuViewItemUVW_Dopd = new JMenuItem("UVW vs. Time");
		menuView.add(menuViewItemUVW_Dopd);

		menuViewItemStarData = new JMenuItem("Star Data (ASCII list)");
		menuView.add(menuViewItemStarData);
		
		// created but not added to the menu
		menuViewItemAstrometryPanel = new JMenuItem("Astrometry");

		menuViewItemSchedulerPanel = new JMenuItem("Observation Scheduler");
		menuView.add(menuViewItemSchedulerPanel);

		menuViewItemDetailETCPanel = new JMenuItem("Extended ETC");
		menuView.add(menuViewItemDetailETCPanel);

		// Separates the items that show windows from the two items that switch past data on or
		// off.
		menuView.addSeparator();
		
		menuSetupItemUndisplayPastData = new JMenuItem("Undisplay Past Data");
		menuView.add(menuSetupItemUndisplayPastData);

		menuSetupItemDisplayPastData = new JMenuItem("Display Past Data");
		menuView.add(menuSetupItemDisplayPastData);

		
		return menuView;		
	}


	/**
	 * Puts the date submenu first and the baseline item after it.
	 */
	private JMenu createMenuSetup() {

		JMenu menuSetup = new JMenu("Setup");

		menuSetup.add(createMenuDate());
		
		menuSetupItemSelectBaseLine = new JMenuItem("Select a baseline");
		menuSetup.add(menuSetupItemSelectBaseLine);

		return menuSetup;		
	}
	
	/**
	 * Builds the date submenu and registers the whole submenu, not its single items, with the
	 * observing-run manager.
	 */
	private JMenu createMenuDate() {

		JMenu menuDate = new JMenu("Set a date");
		
		// The chooser frame is made here, so it exists before any listener can show it.
		dateChooser = new DateChooser();
		
		menuDateItemCalendar = new JMenuItem("Calendar ...");
		menuDate.add(menuDateItemCalendar);

		menuDateItemInteractive = new JMenuItem("Interactive ...");
		menuDate.add(menuDateItemInteractive);

		menuDateItemToday = new JMenuItem("Today");
		menuDate.add(menuDateItemToday);

		menuDateItemDayMinusOne = new JMenuItem("Day Before");
		menuDate.add(menuDateItemDayMinusOne);

		menuDateItemDayPlusOne = new JMenuItem("Day After");
		menuDate.add(menuDateItemDayPlusOne);

		// disable menu Date in run mode
		ObservingRunManagement.getInstance().addComponentDisabledInRunMode(menuDate);

		// keep menu Date enabled in run mode for one night
		ObservingRunManagement.getInstance().addComponentEnabledInRunModeForOneNight(menuDate);
		
		return menuDate;		
	}
	
	/**
	 * Builds the Window menu, whose two items act on a fixed set of singleton frames plus every
	 * open target catalog frame.
	 */
	private JMenu createMenuWindows() {

		JMenu menuWindows = new JMenu("Window");
		
		menuWindowsItemMinimizeAllWindows = new JMenuItem("Minimize All Windows");
		menuWindows.add(menuWindowsItemMinimizeAllWindows);

		menuWindowsItemBringAllWindowsToFront = new JMenuItem("Bring All Windows To Front");
		menuWindows.add(menuWindowsItemBringAllWindowsToFront);

		return menuWindows;		
	}
	
	/**
	 * Called only from createMenuHelp, so the Demo submenu appears inside Help rather than in the
	 * bar.
	 */
	private JMenu createMenuDemo() {

		JMenu menuDemo = new JMenu("Demo");
		
		menuDemoItemOpenDemoStar = new JMenuItem("Open a template target");
		menuDemo.add(menuDemoItemOpenDemoStar);

		menuDemoItemOpenDemoInputCatalog = new JMenuItem("Open a template science target catalog");
		menuDemo.add(menuDemoItemOpenDemoInputCatalog);

		menuDemoItemOpenDemoPastDataCatalog = new JMenuItem("Load a template past measurement catalog");
		menuDemo.add(menuDemoItemOpenDemoPastDataCatalog);

		return menuDemo;		
	}
	
	/**
	 * Builds the Help menu in this order: Help Apes, Tutorial, Quick Reference, What's New,
	 * Demonstration mode, then the Debug and Demo submenus.
	 */
	private JMenu createMenuHelp() {

		JMenu menuHelp = new JMenu("Help");
	
		//======== Menu item: menuHelpItemHelpApes ========
		menuHelpItemHelpApes = new JMenuItem("Help Apes");
		// This first item is disabled, and the field is reassigned just below, so nothing
		// references it afterwards.
		menuHelpItemHelpApes.setEnabled(false);
		menuHelp.add( menuHelpItemHelpApes );
		
		// the field now refers to the Tutorial item, which gets the listener
		menuHelpItemHelpApes = new JMenuItem("Tutorial");
		menuHelp.add( menuHelpItemHelpApes );

		menuHelpItemQuickReference = new JMenuItem("Quick Reference");
		// Disabled at creation, so its listener in addListenerOnMenus cannot be reached from the
		// menu.
		menuHelpItemQuickReference.setEnabled(false);
		menuHelp.add( menuHelpItemQuickReference );
		
		
		menuHelpItemWhatNewInApes = new JMenuItem("What's New In Apes");
		menuHelpItemWhatNewInApes.setEnabled(false);
		menuHelp.add(menuHelpItemWhatNewInApes);
		
		menuDemoItemDemonstrationMode = new JMenuItem("Demonstration mode");
		// Registered with the observing-run manager so it can be disabled while a run is active,
		// like the date submenu.
		ObservingRunManagement.getInstance().addComponentDisabledInRunMode(menuDemoItemDemonstrationMode);
		menuHelp.add(menuDemoItemDemonstrationMode);
		
		menuHelp.add(createMenuDebug());		
		menuHelp.add(createMenuDemo());
		
		return menuHelp;		
	}
	
	/**
	 * Builds the Debug submenu with the Expert panel, the log window and the Test printout.
	 */
	private JMenu createMenuDebug() {

		JMenu menuDebug = new JMenu("Debug");
		
		menuViewItemExpertPanel = new JMenuItem("Expert panel");
		menuDebug.add(menuViewItemExpertPanel);

		menuHelpItemViewLogMessagesPanel = new JMenuItem("Log Messages");
		menuDebug.add(menuHelpItemViewLogMessagesPanel);
		
		menuTestItemTest = new JMenuItem("Test");
		menuDebug.add(menuTestItemTest);
		
		return menuDebug;		
	}
	
	/* ======================================================================
	 * Menu listeners
	 */
	
	public void addListenerOnMenus() {

		//======== Menu item: Apes -> Preferences ========
		menuApesItemPreferences.addActionListener(new ActionListener() {
	        // The preferences frame is a singleton, so choosing the item again shows the same
	        // window instead of creating a new one.
	        public void actionPerformed(ActionEvent evt) {
				ApesPreferencesFrame.getInstance().setVisible(true);
			}
	     });

		//======== Menu item: Apes -> About Apes ========
		menuApesItemAboutApes.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {
				AboutApesFrame.getInstance().setVisible(true);
			}
		});

		//======== Menu item: Apes -> EXIT ========
		menuApesItemExit.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {
				// The main window is disposed first, then System.exit ends the JVM with status 0,
				// which closes every other frame as well.
				ApesUif.getInstance().dispose();
				System.exit(0);
	        }
	    });

		//======== Menu item: Run -> Wizard ========
		menuFileItemCreateObservingRun.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
		    	
		    	// Opening a run is delegated entirely to the observing-run manager.
		    	ObservingRunManagement.getInstance().selectAWizard(); 
		    }
		});
		
		//======== Menu item: Run -> Import PAF files ========
		menuFileItemImportPafFile.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {
	          
	        	// PAF import goes through the scheduler frame singleton, which handles the
	        	// selection of files.
	        	SchedulerWidgetFrame.getInstance().getpafSelection();
	        }
	    });
		
		//======== Menu item: Run -> Export -> Hardcopy ========
		menuExportItemHardcopy.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {
	        	
				// The export actions are static calls on ApesExportation and need no instance
				// state from this menu bar.
				ApesExportation.createPDF() ;
	        }
	    });
		
		//======== Menu item: Run -> Export -> PAF Files list ========
		menuExportItemPafFilesList.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {
	        	
				ApesExportation.createPafListing();
	        }
	    });
		
		//======== Menu item: View -> Star Data ========
		menuViewItemStarData.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {
	        	
				ApesExportation.createStarDataListing();
	        }
	    });

		menuViewItemAstrometryPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Shows the panel through the main window singleton rather than through a frame of
				// its own.
				ApesUif.getInstance().showPrimaPanel(true);
			}
		});

		//======== Menu item: View -> Scheduler ========
		menuViewItemSchedulerPanel.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {
	        	// Each View listener calls a visibility setter on a frame singleton, so repeated
	        	// choices reuse one window per view.
	        	SchedulerWidgetFrame.getInstance().setSchedulerVisible(true); 
			}
	    });
	
		//======== Menu item: Help -> Debug -> Expert ========
		menuViewItemExpertPanel.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {

	        	ExpertFrame.getInstance().setExpertPanelVisible(true); 
	        }
	    });

		//======== Menu item: View -> Detail ETC ========
		menuViewItemDetailETCPanel.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {
				DetailedEtcFrame.getInstance().setDetailedEtcPanelVisible(true); 
			}
	    });
	
		//======== Menu item: View -> Sky Calendar ========
		menuViewItemEphemeridsPanel.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {

	        	SkyCalendarFrame.getInstance().setEphemeridsPanelVisible(true); 
	        }
	    });

		//======== Menu item: View -> UVW vs. Time ========
		menuViewItemUVW_Dopd.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {

	        	UVW_DopdFrame.getInstance().setUVW_DopdPanelVisible(true); 
	        }
	    });

		//======== Menu item: View -> UV Tracks ========
		menuViewItemUVTracks.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {

	        	UVTracksFrame.getInstance().setUVTracksPanelVisible(true); 
	        }
	    });

		//======== Menu item: Setup -> Set a date -> Calendar ========
		menuDateItemCalendar.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {

	        	// Shows the DateChooser built in createMenuDate, not a new one.
	        	dateChooser.setVisible(true);
	        }
	    });

		//======== Menu item: Setup -> Set a date -> Interactive ========
		menuDateItemInteractive.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {

	        	// The interactive calendar is a singleton from the skops library, unlike the
	        	// per-menu-bar DateChooser.
	        	InteractiveCalendarFrame.getInstance().setVisible(true);
	        }
	    });

		//======== Menu item: Setup -> Set a date -> Today ========
		menuDateItemToday.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {

	     	   // The three quick date items only call the shared observation-date model; any
	     	   // window that shows the date learns of the change through that model.
	     	   ModelObservationDate.getInstance().resetToday();
	        }
	    });
		
		//======== Menu item: Setup -> Set a date -> -1 day ========
		menuDateItemDayMinusOne.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {

	     	   // Passes -1 to the date model; Day After below passes +1 to the same method.
	     	   ModelObservationDate.getInstance().setDayOffset( -1 );
	        }
	    });
		
		//======== Menu item: Setup -> Set a date -> +1 day ========
		menuDateItemDayPlusOne.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {

	     	   ModelObservationDate.getInstance().setDayOffset( 1 );
	        }
	    });
		
		//======== Menu item: Setup -> Select a baseline ========
		menuSetupItemSelectBaseLine.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {

	     	   BaseLineSelectionFrame.getInstance().setVisible(true);
	        }
	    });
		
		//======== Menu item: View -> Undisplay Past Data ========
		menuSetupItemUndisplayPastData.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {
	        	
	        	// Display and Undisplay set the same flag on the past-data model; neither one
	        	// loads or unloads a file.
	        	ModelApesPastData.getInstance().setUsePastData(false) ;
	        }
	    });
		
		//======== Menu item: View -> Display Past Data ========
		menuSetupItemDisplayPastData.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {

	        	ModelApesPastData.getInstance().setUsePastData(true); 
	        }
	    });

		//======== Menu item: Windows -> Minimize All Windows ========
		menuWindowsItemMinimizeAllWindows.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {

	     	  // Hides these five singleton frames through their own visibility setters rather than
	     	  // by iconifying them.
	     	  DetailedEtcFrame.getInstance().setDetailedEtcPanelVisible(false); 
	     	  SchedulerWidgetFrame.getInstance().setSchedulerVisible(false);
	     	  SkyCalendarFrame.getInstance().setEphemeridsPanelVisible(false);
	     	  ExpertFrame.getInstance().setExpertPanelVisible(false);
	     	  LogMessagesFrame.getInstance().setLogMessagesVisible(false);
	     	  
	     	  // The list is fetched again for each check and each element, and each element is
	     	  // cast to TargetSelectionToolFrame, so any other type in the list throws
	     	  // ClassCastException.
	     	  for( int i = 0 ; i < CatalogManagement.getInstance().getOpenedTargetSelectionToolFrameList().size() ; i++ ) { 
	     		  ((TargetSelectionToolFrame)(CatalogManagement.getInstance().getOpenedTargetSelectionToolFrameList().get(i))).setTargetSelectionToolVisible(false) ;
	     	  }
	        }
	    });
		
		//======== Menu item: Windows -> Bring All Windows To Front ========
		menuWindowsItemBringAllWindowsToFront.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {
	        	
	     	  // Each toFront call comes after the previous one, so frames later in this sequence,
	     	  // and the catalog frames last of all, are asked to rise above the earlier ones.
	     	  DetailedEtcFrame.getInstance().toFront(); 
	     	  SchedulerWidgetFrame.getInstance().toFront();
	     	  ExpertFrame.getInstance().toFront();
	     	  SkyCalendarFrame.getInstance().toFront(); 
	     	  LogMessagesFrame.getInstance().toFront();
	     	  
	     	  // Here the elements are cast to JFrame, so every list entry must be both a JFrame
	     	  // and a TargetSelectionToolFrame for the two Window items to work.
	     	  for( int i = 0 ;i < CatalogManagement.getInstance().getOpenedTargetSelectionToolFrameList().size() ; i++ ) { 
		     	  ((JFrame)(CatalogManagement.getInstance().getOpenedTargetSelectionToolFrameList().get(i))).toFront() ; 
	     	  }
	        }
	    });
		
		//======== Menu item: Demo -> Open a demo star ========
		menuDemoItemOpenDemoStar.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {
	        	
				// The template target is built by the importation singleton without any file
				// download.
				ApesImportation.getInstance().initObjectForDemo();
	        }
	    });
		
		//======== Menu item: Demo -> Open a demo catalog ========
		menuDemoItemOpenDemoInputCatalog.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {
	
			   // The relative name is resolved against the process working directory, and
			   // FileOutputStream replaces any existing file with that name there.
			   String demoCatalogName = "catalog_demo.rdb"; // name of the demonstration target catalog
			   
			   ModelPreferences prefInstance = ModelPreferences.getInstance();
			   // The download address comes from preferences, so changing that preference changes
			   // which catalog the demo loads.
			   String url = prefInstance.getStringValue(EnumPreferences.CATALOGDEMO_STR);
			 
			   System.out.println("get remote file: " + url);

			   // Any IOException, including one from a malformed address, ends in the dialog and
			   // an early return, so readTable is never called after a failed download; a partly
			   // written file may stay on disk.
			   try {
			    download(url, demoCatalogName);
			   }
			   catch (IOException fnfe) {
			    System.out.println("No such file:" + url);
			    JOptionPane.showMessageDialog(null, "No such file:" + url, "File Not found", JOptionPane.ERROR_MESSAGE);
			    return;
			   }

			   // The same relative name is read back, so the read depends on the working directory
			   // being unchanged since the download.
			   readTable( demoCatalogName );
			  }
	    });
	
		
		//======== Menu item: Demo -> Open a demo past measurement catalog ========
		menuDemoItemOpenDemoPastDataCatalog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
			   
			   // Same download-then-load path as the demo target catalog, but the file goes to the
			   // past-data model instead of readTable.
			   String demoCatalogName = "past_measurements.rdb"; // name of the demonstration past measurement catalog
			   
			   ModelPreferences prefInstance = ModelPreferences.getInstance();
			   String url = prefInstance.getStringValue(EnumPreferences.PASTDATACATALOGDEMO_STR);
			 
			   System.out.println("get remote file: " + url);

			   try {
			    download(url, demoCatalogName);
			   }
			   catch (IOException fnfe) {
			    System.out.println("No such file:" + url);
			    JOptionPane.showMessageDialog(null, "No such file:" + url, "File Not found", JOptionPane.ERROR_MESSAGE);
			    return;
			   }

			   // Loaded by relative name from the working directory that the download wrote into.
			   ModelApesPastData.getInstance().loadPastDataFile( demoCatalogName );
			  }
		});
		
		//======== Menu item: Help -> Demonstration Mode ========		
		menuDemoItemDemonstrationMode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {

				// Registered in createMenuHelp to be disabled in run mode, so this listener is
				// reached only outside a run.
				ApesDemonstrationFrame.getInstance().setDemonstrationPaneVisible(true);
			}
		});

		//======== Menu item: Help -> Tutorial ========
		menuHelpItemHelpApes.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {
	        	
				// Attached to the Tutorial item, because the field was reassigned to it in
				// createMenuHelp.
				TutorialApesFrame.getInstance().setVisible(true);
			}
	    });

		//======== Menu item: Help -> Quick Reference ========
		menuHelpItemQuickReference.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {
			}
		});

		//======== Menu item: Help -> What's New In Apes ========
		menuHelpItemWhatNewInApes.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {
			}
	    });

		//======== Menu item: Help -> Debug -> Log Messages ========
		menuHelpItemViewLogMessagesPanel.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {

	        	// Also hidden by Minimize All Windows and raised by Bring All Windows To Front.
	        	LogMessagesFrame.getInstance().setLogMessagesVisible(true); 
	        }
	    });
		
		//======== Menu item: Help -> Debug -> Test (for debug purpose only) ========
		menuTestItemTest.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent evt) {

	        	// Runs the console dump of the open catalogs; it changes nothing in the GUI.
	        	myTestFunction();
	        }
	    });
	
		
	}
	
	/**
	 * Opens a catalog with every EnumColumnNames constant as the column list; it is shared by the
	 * user File item and the demo item.
	 */
	private void readTable( String catFile ) {
		
		ArrayList<EnumColumnNames> arrayList = new ArrayList<EnumColumnNames>();

		// values() yields the constants in declaration order, so the list passed on follows that
		// order.
		for(EnumColumnNames s : EnumColumnNames.values()) { 
			arrayList.add(s);
		}
		
		// The three constants after the list are passed separately from the full column list;
		// parentFrame is given as the owner of the catalog window.
		CatalogManagement.getInstance().openCatalogOnGui( parentFrame , catFile , arrayList,
				EnumColumnNames.KINDOFLINE,EnumColumnNames.RIGHTASCENSION,EnumColumnNames.DECLINATION );
	}
	
	/**
	 * Prints to standard output the code, alpha and delta columns of every line of every open
	 * catalog frame's RdbFile, between two marker lines.
	 */
	public void myTestFunction() {
		
		// Test function to print the content of all the opened file (target catalogue)

   	   System.out.println("test: rdbFile vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv");
   	   
   	   // The outer index i numbers the catalogs in the order of the open-frames list and appears
   	   // as "rdbFile No i".
   	   for( int i = 0 ; i < CatalogManagement.getInstance().getOpenedTargetSelectionToolFrameList().size() ; i++ ) {
   	   
   		   RdbFile rdbFile = ((TargetSelectionToolFrame)(CatalogManagement.getInstance().getOpenedTargetSelectionToolFrameList().get(i))).getRdbFile();
   		   
   		   System.out.println("test: --------------------------------------------------");
   		   // Each catalog starts with its name printed between two dashed lines, so the output for
   		   // one catalog is easy to pick out.
   		   System.out.println("test: rdbFile No " + i + " name=" + rdbFile.getName());
   		   System.out.println("test: --------------------------------------------------");
   		   
   	   // Lines are read by index from 0 to getNbLines() - 1.
   	   for( int j = 0 ; j < rdbFile.getNbLines() ; j++ ) {
   		   
   		   // The three values are joined by single spaces in the fixed order code, alpha, delta;
   		   // the column names are hard-coded.
   		   String text = "";
   		   text = text + rdbFile.getContent( "code" , j );
   		   text = text + " " + rdbFile.getContent( "alpha" , j );
   		   text = text + " " + rdbFile.getContent( "delta" , j );
		   
   		   System.out.println("test:    line No " + j + " " + text) ;
   	   }
   	   }

   	   System.out.println("test: rdbFile ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");

	}
	
	// utility method: copies the content at the given URL into a local file
	public void download(String address, String localFileName) throws IOException {
		  // Both streams stay null until opened, so the finally block closes only the ones that
		  // were actually created.
		  BufferedInputStream in = null;
		  BufferedOutputStream out = null;
		  try {
		   // A bad address fails here, before any stream or local file is opened.
		   URL url = new URL(address);
		   in = new BufferedInputStream(url.openStream());
		   System.out.println("Url connection opened for input");
		   out = new BufferedOutputStream(
		     new FileOutputStream(localFileName));
		   System.out.println("File opened for output");
		   // The body is copied in chunks of up to 4096 bytes.
		   byte[] buffer = new byte[4096];
		   int numRead;
		   // read returns -1 only at end of stream and may fill less than the buffer, so only
		   // numRead bytes are written; a 10000-byte body could arrive as 4096, 4096 and 1808.
		   while ((numRead = in.read(buffer,0,buffer.length)) != -1) {

		     out.write(buffer, 0, numRead);
		   }
		   // Closing the output also flushes its buffer, so the local file is complete only after
		   // this call; the finally block closes the streams again, which the Closeable contract
		   // makes a no-op.
		   in.close();
		   out.close();
		  } catch (MalformedURLException mue) {
		   // MalformedURLException is a subclass of IOException, so the single catch in each demo
		   // listener also covers a bad address read from preferences.
		   mue.printStackTrace();
		   throw mue;
		  } catch (IOException ioe) {
		   // Both are rethrown so that the menu listeners can show their "File Not found" dialog
		   // and skip loading the catalog.
		   throw ioe;
		  } finally {
		   // a failed read or an output file that cannot be made still closes what was opened
		   if (in != null) in.close();
		   if (out != null) out.close();
		  }
		 }  
}
