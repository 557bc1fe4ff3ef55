package org.renvivel.paos.apes.main;

import ch.unige.obs.skops.ioCatalog.RdbFile;
import ch.unige.obs.skops.util.TimeConversion;

import java.io.File;

import org.renvivel.paos.apes.dialog.DialogPafSelection;
import org.renvivel.paos.apes.modelEnums.EnumReferenceStar;
import org.renvivel.paos.apes.modelEnums.EnumTargetStar;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelReferenceStar;
import org.renvivel.paos.apes.models.ModelTargetStar;
import org.renvivel.paos.apes.orm.EnumObservingRunManagement;
import org.renvivel.paos.apes.orm.ModelObservingRunManagement;
import org.renvivel.paos.apes.orm.PafToRdb;
import org.renvivel.paos.apes.preferences.EnumPreferences;
import org.renvivel.paos.apes.preferences.ModelPreferences;
import org.renvivel.paos.apes.scheduler.SchedulerPDF;
import org.renvivel.paos.apes.util.TextVisualiserFrame;

/**
 * Description: this class deals with the export of retrieved data into "User
 * files".
 */
public class ApesExportation {

	/**
	 * Create PDF schedule from a list of PAFs, and write it on disk
	 */
	public static void createPDF() {
		
		DialogPafSelection dias = DialogPafSelection.getInstance();
		dias.setVisible(true);
		// The choice is read and then cleared, so the next opening of the shared dialog does not
		// see this one's button.
		String buttonValue = dias.getValue();
		dias.resetValue();
		
		// Only "Validate" goes on to produce output; any other value returns doing nothing. The
		// value must not be null, since compareTo would throw.
		if (buttonValue.compareTo("Validate")==0) {

			printToPDF();
			
		}		
	}

	/**
	 * Trigger SchedulerPDF to make the PDF observation schedule
	 */
	private static void printToPDF() {
		
		// Get baseDirectory and PAF selection criteria
		DialogPafSelection dias = DialogPafSelection.getInstance();
		String baseDirectory = dias.getBaseDirectory();
		System.out.println("get PAF files in: "+baseDirectory);
		
		// Filter wanted PAF files and compile them into RDB file
		String rdbFileName = PafToRdb.convert(dias);
		// If the conversion left no file under this name, nothing is produced and no message is
		// given.
		File rdbFile = new File(rdbFileName);
		
		// From the RDB file, create a PDF
		if ( rdbFile.exists() ) {
			
			// On RdbNotRdbFile the file keeps its plain name, because the rename below is skipped.
			try {
				
				// trigger SchedulerPDF for schedule creation
				SchedulerPDF.createObservingSchedulePDF(new RdbFile(rdbFileName),baseDirectory,getTitleFromPafSelection(baseDirectory));

				// change rdb file suffix
				rdbFile.renameTo(new File(rdbFileName+"%"));

			} catch (RdbFile.RdbNotRdbFile e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Create PAF listing selection from a list of PAFs, and write it on disk
	 */
	public static void createPafListing() {
		
		DialogPafSelection dias = DialogPafSelection.getInstance();
		dias.setVisible(true);
		String buttonValue = dias.getValue();
		dias.resetValue();
		
		// Same rule as createPDF: only "Validate" leads to a listing.
		if (buttonValue.compareTo("Validate")==0) {

			printPafListing();
			
		}		
	}

	/**
	 * Make the text listing of the selected PAF files
	 */
	private static void printPafListing() {
		
		// Get baseDirectory and PAF selection criteria
		DialogPafSelection dias = DialogPafSelection.getInstance();
		String baseDirectory = dias.getBaseDirectory();
		System.out.println("get PAF files in: "+baseDirectory);
		
		// Filter wanted PAF files and compile them into RDB file
		String rdbFileName = PafToRdb.convert(dias);
		File rdbFile = new File(rdbFileName);
		
		// From the RDB file, create the text listing
		if ( rdbFile.exists() ) {
			
			try {
				
				RdbFile rdb=new RdbFile(rdbFileName);
				
				// create text listing
				File textFile=new File(
						ModelPreferences.getInstance().getStringValue(EnumPreferences.WORKINGDIRECTORY_STR) +
						"/"+"PAFlist.txt");
				// The file name is fixed, so every listing goes to the same PAFlist.txt in the
				// working directory.
				TextVisualiserFrame tf=new TextVisualiserFrame(textFile);
				tf.append(getTitleFromPafSelection(baseDirectory));
				// Only lines 0, 2, 4, ... are listed.
				for (int i=0;i<rdb.getNbLines();i+=2) {
					System.out.println("test:    line No "+ i +" "+rdb.getContent("paf_name", i));
					tf.append(rdb.getContent("paf_name", i));
				}
				
				// change rdb file suffix
				rdbFile.renameTo(new File(rdbFileName+"%"));

			} catch (RdbFile.RdbNotRdbFile e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Create a listing of current target and reference stars
	 */
	public static void createStarDataListing(){
		
		// get necessary models
		ModelTargetStar ts=ModelTargetStar.getInstance();
		ModelReferenceStar rs=GroupModelReferenceStar.getInstance().getCurrentModelReferenceStar();

		// create output file
		String fileName = ModelPreferences.getInstance().getStringValue(EnumPreferences.WORKINGDIRECTORY_STR)+
		                  "/"+
		                  "StarData_"+ts.getObjectName().replaceAll(" ", "_")+".txt";
		// Only the spaces of the object name are replaced, the directory is kept. For example,
		// object "Alpha Cen" gives StarData_Alpha_Cen.txt.
		File textFile=new File(fileName);
		TextVisualiserFrame tf=new TextVisualiserFrame(textFile);

		// Write the selected StarData
		tf.append("TARGET STAR");
		tf.append("----------------------------------------------------------");
		// A key whose name contains HOUR_DBL is read as hours, and one containing DEG_DBL as
		// degrees. Both are converted to seconds for formatting, e.g. 1.5 h gives 5400 s, shown as
		// 01:30:00. Such keys must hold a Double, otherwise the cast throws.
		for (EnumTargetStar e : EnumTargetStar.values()) {
			if (e.toString().contains("HOUR_DBL")) {
				tf.append(String.format("%-35s = %-20s %-20s",e.toString(),ts.getValue(e),
						TimeConversion.convertSecToFormattedHMSMilli(((Double) ts.getValue(e)).doubleValue()*3600)));
			}
			else if (e.toString().contains("DEG_DBL")) {
				tf.append(String.format("%-35s = %-20s %-20s",e.toString(),ts.getValue(e),
						TimeConversion.convertSecToFormattedSimpleDMSMilli(((Double) ts.getValue(e)).doubleValue()*3600)));
			}
			else {
				tf.append(String.format("%-35s = %-20s",e.toString(),ts.getValue(e)));
			}
		}
		tf.append("");
		tf.append("REFERENCE STAR");
		tf.append("----------------------------------------------------------");
		// Same formatting rules as the target star block, applied to the current reference star.
		for (EnumReferenceStar e : EnumReferenceStar.values()) {
			if (e.toString().contains("HOUR_DBL")) {
				tf.append(String.format("%-35s = %-20s %-20s",e.toString(),rs.getValue(e),
						TimeConversion.convertSecToFormattedHMSMilli(((Double) rs.getValue(e)).doubleValue()*3600)));
			}
			else if (e.toString().contains("DEG_DBL")) {
				tf.append(String.format("%-35s = %-20s %-20s",e.toString(),rs.getValue(e),
						TimeConversion.convertSecToFormattedSimpleDMSMilli(((Double) rs.getValue(e)).doubleValue()*3600)));
			}
			else {
				tf.append(String.format("%-35s = %-20s",e.toString(),rs.getValue(e)));
			}
		}

	}


	/**
	 * getTiltlefromPafSelection
	 * 
	 * @param baseDirectory
	 * @return title
	 * 
	 * Retreive PAF selection crietria to return the title for reports
	 */
	private static String getTitleFromPafSelection(String baseDirectory) {

		// The flags are tested in a fixed priority: all-run, all, one night, few nights. The first
		// one set decides the title. If none is set, the title is empty.
		DialogPafSelection dias = DialogPafSelection.getInstance();
		String title="";
		String runName=ModelObservingRunManagement.getInstance().getStringValue(EnumObservingRunManagement.RUNNAME_STR);
		if (dias.getallRunPAFFlag()) {
			title=" - All PAF Files in "+baseDirectory+" - ";
		}
		else if (dias.getallPAFFlag()) {
			title=" - All PAF Files in XXXXX - ";
		}
		else if (dias.getOneNightFlag()) {
			if (dias.getAllValidExpoOneNightFlag()) {
				title=" - All PAF Files valid for the "+dias.getFirstNight()+" (run:"+runName+") - ";
			}
			else {
				title=" - All PAF Files scheduled for the "+dias.getFirstNight()+" (run:"+runName+") - ";
			}
		}
		else if (dias.getfewNightsFlag()) {
			if (dias.getAllValidExpoFewNightFlag()) {
				title=" - All PAF Files optimum from "+
				dias.getFirstNight()+" to "+dias.getLastNight()+" (run:"+runName+") - ";
			}
			else {
				title=" - All PAF Files scheduledfrom "+
				dias.getFirstNight()+" to "+dias.getLastNight()+" (run:"+runName+") - ";
			}
		}
		return title;
	}


}
