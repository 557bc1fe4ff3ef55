/*
 * Configures the catalog table for this tool and turns a row selection into loading one target
 * with its reference stars. One lazily created instance maps every column constant to a
 * ColumnDescription built from the Preferences returned by getPreferences. It sorts the columns
 * into five tabs and hands the map and the tab titles to nameTranslationEditorMap. When a table
 * row is picked, a listener works out the target row, the clamped reference number and the
 * reference count, and passes them with the table's file to ApesImportation.
 */
package org.renvivel.paos.apes.ioUser;

import ch.unige.obs.skops.ioCatalog.ColumnDescription;
import ch.unige.obs.skops.ioSwing.AbstractCatalogManagement;
import ch.unige.obs.skops.ioSwing.RdbTableModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.paos.apes.models.ModelGlobals;

public class CatalogManagement extends AbstractCatalogManagement<EnumColumnNames> {

	/**
	 * The single shared instance, set on the first getInstance call.
	 */
	private static CatalogManagement instance;
	
	/**
	 * Holds one ColumnDescription for each EnumColumnNames constant after construction; it is
	 * created with room for 256 entries, although the enum has 40 constants.
	 */
	private HashMap<EnumColumnNames, ColumnDescription<EnumColumnNames>> hashMapSymbolicNameColumnDescription;

	private Preferences preferences;

	/**
	 * Creates the instance once; every later call returns that object and skips the column setup.
	 */
	public static CatalogManagement getInstance() {
		if (null == instance) {
			instance = new CatalogManagement();
		}
		return instance;
	}

	private CatalogManagement() {
		this.hashMapSymbolicNameColumnDescription = new HashMap<>(256);
		
		this.preferences = getPreferences();
		// The map is filled before it is passed on below, and the returned titles are indexed by
		// group number, so title 0 labels group 0.
		final ArrayList<String> titleTabList = this.initialiseHashMapSymbolicNameColumnDescription(
				preferences, this.hashMapSymbolicNameColumnDescription);

		this.nameTranslationEditorMap.setHashMapSymbolicNameColumnDescription(this.hashMapSymbolicNameColumnDescription);
		this.nameTranslationEditorMap.setTabName(titleTabList);
	}
	
	
	
	/**
	 * initialiseHashMapSymbolicNameColumnDescription 
	 * @param preferences 
	 * @param hashMapEnumColumnNameColumnDescription 
	 * @return the list of tab titles 
	 */
	public ArrayList<String> initialiseHashMapSymbolicNameColumnDescription(
			Preferences preferences,
			HashMap<EnumColumnNames, ColumnDescription<EnumColumnNames>> hashMapEnumColumnNameColumnDescription) {

		ArrayList<String> titleTabList = new ArrayList<>();
		// Clearing first lets the method run again on a map that already holds descriptions
		// without leaving old entries.
		hashMapEnumColumnNameColumnDescription.clear();
		
		// Instantiate empty column desciption for each key:
		for (EnumColumnNames symbolicName : EnumColumnNames.values()) {
			// After this loop every constant has an entry, so each get call below finds a
			// description instead of null. A constant added to the enum gets a description here
			// but is given no group unless a line below names it.
			hashMapEnumColumnNameColumnDescription.put(symbolicName, new ColumnDescription<EnumColumnNames>(preferences, symbolicName));
		}
		
		// first group parameters tab 1
		int group = 0;
		// Each title is added just before its group's assignments, so a group number equals the
		// position of its title, from 0 Mandatory Params to 4 Errors. Only this first group uses
		// setTrueParameters; groups 1 to 4 use setFalseParameters.
		titleTabList.add("Mandatory Params");
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.KINDOFLINE).setTrueParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.OBJECTCODE).setTrueParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.RIGHTASCENSION).setTrueParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.DECLINATION).setTrueParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.COORDINATESSYSTEM).setTrueParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.EQUINOXCOORDINATES_str).setTrueParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.EPOCHCOORDINATES_dbl).setTrueParameters(group);

		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.ALPHAPROPERMOTION_masperyear)
				.setTrueParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.DELTAPROPERMOTION_masperyear)
				.setTrueParameters(group);

		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.SPECTRALTYPE).setTrueParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.MAGK).setTrueParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.MAGV).setTrueParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.MAGH).setTrueParameters(group);

		// second group tab 2 (alternative parameters)
		group += 1;
		titleTabList.add("Alternatif Params");
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.DELTAALPHA_asec).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.DELTADELTA_asec).setFalseParameters(group);

		// third group tab 3
		group += 1;
		titleTabList.add("Optional Orbital Params");
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.ECCENTRICITY).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.INCLINATION_deg).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.OMEGA_LC_deg).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.OMEGA_UC_deg).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.SEMIMAJORAXIS_mau).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.PERIODDAY).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.T0_jd).setFalseParameters(group);

		// fourth group tab 4
		group += 1;
		titleTabList.add("Optional Target Params");
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.PARALLAX).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.ERRORDIFFERENTIALPHASE).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.STELLARRADIUS).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.TOTALINTEGRATIONTIME).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.CODEOFTHEGROUP).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.EFFECTIVETEMPERATURE).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.EFFECTIVEWAVELENGTH).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.TARGETMASSSTAR).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.TARGETMASSPLANET).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.ROTATIONALVELOCITY).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.METALLICITY).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.CHROMOSPHERICACTIVITY).setFalseParameters(group);
		// RADIALVELOCITY is declared among the orbital constants in the enum but is grouped here
		// with target parameters; tab placement comes only from these calls, not from enum order.
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.RADIALVELOCITY).setFalseParameters(group);
		
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.COMMENT).setFalseParameters(group);

		
		group += 1;
		// The error columns form group 4, including RADIALVELOCITYERROR, whose value column is in
		// group 3.
		titleTabList.add("Errors");
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.PARALLAXERROR).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.ALPHAPROPERMOTIONERROR).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.DELTAPROPERMOTIONERROR).setFalseParameters(group);
		hashMapEnumColumnNameColumnDescription.get(EnumColumnNames.RADIALVELOCITYERROR).setFalseParameters(group);
		
		// Five titles are returned for groups 0 to 4, and the 13, 2, 7, 14 and 4 columns assigned
		// to them cover all 40 constants exactly once.
		return titleTabList;

	}

	
	
	
	/**
	 * These four overrides report every mode flag asked of this catalog as true.
	 */
	@Override
	public boolean getGroupMode() {
		return true;
	}
	
	@Override
	public boolean getSendMode() {
		return true;
	}

	@Override
	public boolean getSingleSelectionMode() {
		return true;
	}

	@Override
	public boolean useCheckBoxSelectionMode() {
		return true;
	}

	
	

	/**
	 * @param jtableCatalog
	 * @param rdbTableModel
	 */
	@Override
	public void addListSelectionListener(final JTable jtableCatalog, final RdbTableModel<EnumColumnNames> rdbTableModel) {
		
		// Each call registers a new listener with its own lastSelectedRow, so registering twice on
		// one table runs selectFromTable twice for each change.
		jtableCatalog.getSelectionModel().addListSelectionListener(new ToolSelectionListener(rdbTableModel));

	}


	   
	/**
	 * Forwards each newly selected row to selectFromTable once.
	 */
	private class ToolSelectionListener implements ListSelectionListener {
			
			private RdbTableModel<EnumColumnNames> rdbTableModel;

			/**
			 * No selection index is -1, so the first selection always gets through.
			 */
			private int lastSelectedRow = -1;
			
			public ToolSelectionListener(final RdbTableModel<EnumColumnNames> rdbTableModel) {
				this.rdbTableModel = rdbTableModel;
			}
			  public void valueChanged(ListSelectionEvent e) {
			      ListSelectionModel lsm = (ListSelectionModel)e.getSource();
			      // An empty selection only logs and leaves lastSelectedRow as it is, so picking
			      // that same row again afterwards counts as no change.
			      if (lsm.isSelectionEmpty()) {
			          System.out.println("No rows are selected.");
			      } else {
			          // When several rows are selected, only the lowest index is used.
			          int selectedRow = lsm.getMinSelectionIndex();
			          // Swing can send several events for one change, and comparing with the last
			          // row keeps the import from running again for the same row.
			          if (selectedRow != lastSelectedRow) {
			        	  lastSelectedRow = selectedRow;
				          System.out.println("Row " + selectedRow + " is now selected.");
				          selectFromTable(this.rdbTableModel, selectedRow);
			          }
			      }
			  }
			}
		
		/**
		 * Works out the target and reference rows that the selected row belongs to and hands them
		 * on for import; rows and reference numbers both count from 0.
		 */
		private void selectFromTable(final RdbTableModel<EnumColumnNames> rdbTableModel, final int selectedRow ) {
			ModelGlobals modelGlobals = ModelGlobals.getInstance();
			// This limit clamps both the reference number and the reference count below.
			int nbReferenceStarMaxForTool = modelGlobals.getMaxNumberOfReferencesStars();
			
			// Stays -1 and is passed to the import unchanged.
			int themeIndex = -1;
			int targetLineInTable = rdbTableModel.getTargetLineFromLine(selectedRow); // get the target star id no for selected
			// line
			int referenceLineInTableNo = rdbTableModel.getReferenceNumberFromLine(selectedRow);
			// Clamp example: with a limit of 4, reference number 6 becomes 3, the last allowed
			// index.
			if (referenceLineInTableNo > nbReferenceStarMaxForTool - 1) {
				referenceLineInTableNo = nbReferenceStarMaxForTool - 1;
			}
			// Reference lines follow their target, with reference k sitting k+1 rows below it: a
			// target on row 3 with reference 1 gives row 5.
			int indexOfReferenceLineInTable = targetLineInTable + referenceLineInTableNo + 1;
			int nbReferenceStarInTable = rdbTableModel.getNbReferenceLineFromLine(selectedRow);
			// Example: seven reference lines in the table with a limit of 4 pass 4 on.
			if (nbReferenceStarInTable > nbReferenceStarMaxForTool) {
				nbReferenceStarInTable = nbReferenceStarMaxForTool;
			}
			System.out.println("CatalogManagement:selectFromTable: (row and ref star number start at 0) Row selected:" + selectedRow+ " target is on row:" + targetLineInTable + " reference No:" + referenceLineInTableNo + " Nb of ref star (max):" + nbReferenceStarInTable + " Max of ref star for this tool:" + nbReferenceStarMaxForTool);
			// Hands the table's file, the computed rows, the reference number, the count and the
			// -1 theme index to the ApesImportation singleton.
			ApesImportation.getInstance().initObjectsParamsFromTable(
					rdbTableModel.getRdbFile(),
					targetLineInTable, 
					indexOfReferenceLineInTable, 
					referenceLineInTableNo, 
					nbReferenceStarInTable, 
					themeIndex);

		}

}
