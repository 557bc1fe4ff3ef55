/*
 * Gathers PAF files from the base directory chosen in a selection dialog and reads each one as
 * descriptor/value lines. It keeps the files whose observation dates match the dialog's flags and
 * writes them as rows of one RDB table, allpafout.rdb, in that directory. convert drives the whole
 * path: it stores the dialog in a static field, fills the descriptor-to-column maps, builds the
 * static file list, then parses every listed file in turn. Each accepted PAF gives two rows, one
 * tagged PS for the primary target and one tagged SS for descriptors of the secondary target, with
 * descriptor names turned into catalog column names on the way. All state is static and is rebuilt
 * at the start of each call.
 */
package org.renvivel.paos.apes.orm;

import ch.unige.obs.skops.ioCatalog.RdbFile;
import ch.unige.obs.skops.util.TimeConversion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.renvivel.paos.apes.dialog.DialogPafSelection;

public class PafToRdb {
	// For each PAF Descriptor in the PAF fill a hashtable with a name unique to
	// this descriptor
	private static HashMap<String, String> pafDescriptorTranslator = new HashMap<String, String>(
			500);
	/**
	 * Reverse map from column name to descriptor; several descriptors share a column name, and for
	 * those the last one put wins, e.g. r ends up mapped to OCS.TARG2.STELLAR.RADIUS.
	 */
	private static HashMap<String, String> columnNameTranslator = new HashMap<String, String>(
			500);
	/**
	 * Dialog of the current convert call; its flags steer both the file listing and the date
	 * filter, so it must be set before createList runs.
	 */
	private static DialogPafSelection pafSelectionDialog;
	/**
	 * PAF files to parse, in the order they were found; cleared at the start of every listing.
	 */
	private static Vector<File> fileList = new Vector<File>();

	// we retrieve the list according to all_paf , all_run_paf flags
	// returns the name of the RDB file
	public static String convert(DialogPafSelection dialogPafSelection) {
		String rdb_file_name;

		// QUERY ROOT DIRECTORY of PAF FILES
		File file;
		// Stored first because createList and the per-file filter read the flags from this field.
		pafSelectionDialog = dialogPafSelection;
		file = new File(pafSelectionDialog.getBaseDirectory());
		// Name of the output RDB file
		rdb_file_name = pafSelectionDialog.getBaseDirectory()
				+ "/allpafout.rdb";

		// Re-putting the same pairs on every call leaves the maps as they were, so repeated
		// conversions see the same translation.
		initPafDescriptorColumnNameTranslator();
		// RDB OUTPUT FILE
		RdbFile rdbFile = new RdbFile();
		// Create file list according to flag selected
		createList(file);

		// Parses every listed file and appends the rows of those that pass the date filter.
		selectPafFiles(rdbFile);

		if (rdbFile.isEmpty()) {
			JOptionPane.showMessageDialog(null, "Sorry no matching.\n",
					"No matching", JOptionPane.WARNING_MESSAGE);
		} else {
			rdbFile.writeRdbFile(rdb_file_name, true);
		}

		return rdb_file_name;
	}

	/**
	 * Rebuilds fileList: the base directory's own PAFs always come first, and with the all-run
	 * flag the PAFs directly inside each subdirectory follow; deeper levels are not searched.
	 */
	private static void createList(File file) {
		File[] sub_file;
		int i;
		fileList.removeAllElements();
		// In any case we treat the current directory
		addPafFileInThisDirectoryToFileList(file);

		if (pafSelectionDialog.getallRunPAFFlag()) {
			// Subdirectories are visited in listFiles order, which is not sorted here.
			sub_file = file.listFiles();
			for (i = 0; i < sub_file.length; i++) {
				if (sub_file[i].isDirectory()) {
					addPafFileInThisDirectoryToFileList(sub_file[i]);
				}
			}// END FOR loop on number of file

		}
	}

	/**
	 * Adds the files of one directory whose path ends in .paf, sorted by pathname so they are
	 * parsed in a stable order; the suffix test is case-sensitive, so a name ending in .PAF is not
	 * taken.
	 */
	private static void addPafFileInThisDirectoryToFileList(File file) {
		File[] sub_file;
		String filename;
		sub_file = file.listFiles();
		Arrays.sort(sub_file);
		for (int i = 0; i < sub_file.length; i++) {
			filename = sub_file[i].getAbsolutePath();
			if (filename.endsWith(".paf")) {
				System.out.println("------addToFileList add: " + filename);
				fileList.addElement(sub_file[i]);
			}
		}
	}

	private static void selectPafFiles(RdbFile rdbFile) {
		for (int i = 0; i < fileList.size(); i++) {
			System.out.println("selectPafFiles --------------------->"
					+ fileList.elementAt(i));
			selectPafFileAccordingToTheConstraints(fileList.elementAt(i),
					rdbFile);
		}
	}

	/**
	 * 
	 *      Treate one file from the list and print a line or not according to
	 *         the constraints
	 */
	private static void selectPafFileAccordingToTheConstraints(
			File pafFileName, RdbFile rdbFile) {
		boolean writeEnable = false;
		// The placeholder stays when the file has no such descriptor; reorderFmtDate turns it into
		// 0/00/00, which sorts before any four-digit year.
		String obsDate = "00/00/0000";
		String obsDateMin = "00/00/0000";
		String obsDateMax = "00/00/0000";
		try (FileReader fr = new FileReader(pafFileName);
				BufferedReader inBuff = new BufferedReader(fr)) {

			String datum;
			String[] splitLine;
			// The primary row's columns and values are parallel vectors, index i of one naming the
			// cell at index i of the other; the secondary row has its own pair, and both start
			// with the stype cell, PS or SS.
			Vector columns = new Vector();
			Vector secondaryColumns = new Vector();
			Vector columnValues = new Vector();
			Vector secondaryColumnValues = new Vector();
			columns.add("stype");
			columnValues.add("PS");
			secondaryColumns.add("stype");
			secondaryColumnValues.add("SS");
			while ((datum = inBuff.readLine()) != null) {

				// Comments are skipped, but not the catalog columns that the PAF maker writes as
				// "##USER.DATA.<column>" lines.
				if (datum.matches("^\\s*#.*") && !datum.startsWith("##USER.DATA.")) {
					continue;
				}

				// Splits at the first run of whitespace only, so a value may contain spaces, and a
				// line with no value is dropped; e.g. OCS.TARG1.NAME "HD 1234"; gives key
				// OCS.TARG1.NAME and value HD 1234 once the quotes and semicolon are removed.
				splitLine = datum.split("\\s+", 2);
				if (splitLine.length < 2) {
					continue;
				}
				splitLine[0] = splitLine[0].trim();
				splitLine[1] = splitLine[1].replace("\"", "").trim();
				splitLine[1] = splitLine[1].replace(";", "");
				// The three dates are also kept aside for the filter below; they still go into the
				// row like any other descriptor.
				if (splitLine[0].compareTo("DATE.OBSERVATION") == 0) {
					obsDate = splitLine[1];
				}
				if (splitLine[0].compareTo("DATE.OBSERVATION.RANGE.MIN") == 0) {
					obsDateMin = splitLine[1];
				}
				if (splitLine[0].compareTo("DATE.OBSERVATION.RANGE.MAX") == 0) {
					obsDateMax = splitLine[1];
				}

				if (splitLine[0].startsWith("##USER.DATA.")) {
					// User data are catalog cells, kept as written. A target reloaded from the
					// scheduler also carries the descriptors of its own PAF (date,
					// OCS.TARG1.ALPHAPMC in sexagesimal form, ...): this PAF's, read above, stay.
					if (columns.contains(translatePafDescriptorToColumnName(splitLine[0]))) {
						continue;
					}
				} else if (splitLine[0].endsWith(".ALPHA")
						|| splitLine[0].endsWith(".DELTA")
						|| splitLine[0].endsWith(".ALPHAPMC")
						|| splitLine[0].endsWith(".DELTAPMC")) {
					// The value must parse as a double; TimeConversion turns it into the
					// coordinate string stored in the row.
					splitLine[1] = TimeConversion
							.convertEsoConventionToCoord(Double
									.valueOf(splitLine[1]));
				} else if (splitLine[0].endsWith(".PARALLAX")
						|| splitLine[0].endsWith(".PMA")
						|| splitLine[0].endsWith(".PMD")) {
					// From arcsec to mas
					splitLine[1] = ""
							+ (Double.valueOf(splitLine[1]).doubleValue() * 1000);
				}

				// User-data keys never start with OCS.TARG2., so they always go to the primary
				// row, and the else-if chain above leaves them unconverted.
				if (splitLine[0].startsWith("OCS.TARG2.")) {

					// Secondary-target descriptors map to the same column names as primary ones
					// (star_id, alpha, ...), which is why they are kept in a separate row.
					splitLine[0] = translatePafDescriptorToColumnName(splitLine[0]);
					secondaryColumns.add(splitLine[0]);
					secondaryColumnValues.add(splitLine[1]);
				} else {
					splitLine[0] = translatePafDescriptorToColumnName(splitLine[0]);
					columns.add(splitLine[0]);
					columnValues.add(splitLine[1]);
				}

			}
			// Flags are tested in priority order: all-run, all, one night, few nights; if none is
			// set, the file is not written. Every date is first turned into yyyy/mm/dd so that
			// string order matches date order.
			writeEnable = false;
			if (pafSelectionDialog.getallRunPAFFlag() == true) {
				writeEnable = true;
			} else // -----------------------------------------------------
			// case not all_run_paf
			{
				if (pafSelectionDialog.getallPAFFlag() == true) {
					writeEnable = true;
				} else if (pafSelectionDialog.getOneNightFlag() == true) {
					if (pafSelectionDialog.getAllValidExpoOneNightFlag() == true) {
						// One night with valid exposure range: kept when min <= night <= max.
						// Example: min 01/03/2021, max 03/03/2021 and night 02/03/2021 give
						// 2021/03/01 <= 2021/03/02 <= 2021/03/03, so the file is written.
						if (reorderFmtDate(obsDateMin).compareTo(
								reorderFmtDate(pafSelectionDialog
										.getFirstNight())) <= 0
								&& reorderFmtDate(obsDateMax).compareTo(
										reorderFmtDate(pafSelectionDialog
												.getFirstNight())) >= 0) {
							writeEnable = true;
						}
					} else {
						// Kept only when the observation date equals the first night.
						if (reorderFmtDate(obsDate).compareTo(
								reorderFmtDate(pafSelectionDialog
										.getFirstNight())) == 0) {
							writeEnable = true;
						}
					}
				} else if (pafSelectionDialog.getfewNightsFlag() == true) {
					// RANGE Accepted
					if (pafSelectionDialog.getAllValidExpoFewNightFlag() == true) {
						// Kept when either end of the exposure range lies within [first night,
						// last night], bounds included.
						if (((reorderFmtDate(obsDateMin)
								.compareTo(reorderFmtDate(pafSelectionDialog
										.getFirstNight())) >= 0) && (reorderFmtDate(
								obsDateMin).compareTo(reorderFmtDate(pafSelectionDialog
								.getLastNight())) <= 0))
								|| ((reorderFmtDate(obsDateMax)
										.compareTo(reorderFmtDate(pafSelectionDialog
												.getFirstNight())) >= 0) && (reorderFmtDate(
										obsDateMax).compareTo(reorderFmtDate(pafSelectionDialog
										.getLastNight())) <= 0))) {
							writeEnable = true;
						}

					} else {
						// Kept when the observation date lies within [first night, last night],
						// bounds included.
						if ((reorderFmtDate(obsDate).compareTo(
								reorderFmtDate(pafSelectionDialog
										.getFirstNight())) >= 0)
								&& (reorderFmtDate(obsDate).compareTo(
										reorderFmtDate(pafSelectionDialog
												.getLastNight())) <= 0)) {
							writeEnable = true;
						}
					}
				}

			}

			if (writeEnable == true) {
				// paf_name is added only to the primary row, after all descriptors; the secondary
				// row is added right after it.
				columns.add("paf_name");
				columnValues.add(pafFileName.getAbsolutePath());
				rdbFile.addLine(columns, columnValues);
				rdbFile.addLine(secondaryColumns, secondaryColumnValues);
				System.out
						.println("writeEnable:=========================================================>"
								+ pafFileName.getAbsolutePath());
			}

		} catch (IOException e) {

			// A read failure leaves this file out, and selectPafFiles goes on to the next one.
			System.out.println("*--ERREUR--readFile--*:" + e);
			JOptionPane.showMessageDialog(null, "This PAF file could not be read and is left out:\n" + pafFileName + "\n" + e,
					"PAF not read", JOptionPane.WARNING_MESSAGE);
		}

	}

	/**
	 * Example: 5/3/2021 gives 2021/03/05. Day and month are padded to two digits but the year is
	 * not, so the string order holds for four-digit years. Input without two slashes throws
	 * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
	 */
	private static String reorderFmtDate(String in) {
		// turns "dd/mm/yyyy" into "yyyy/mm/dd" so that dates compare as strings
		System.out.println("reorderFmtDate:>" + in + "<--------------");
		String[] tokenNl;
		tokenNl = in.trim().split("/");

		int iyy = (Integer.valueOf(tokenNl[2])).intValue();
		int im = (Integer.valueOf(tokenNl[1])).intValue();
		int id = (Integer.valueOf(tokenNl[0])).intValue();

		// With a minimum of two integer digits and no fraction digits, 3 formats as 03.
		NumberFormat nfmt = NumberFormat.getInstance();
		nfmt.setMinimumIntegerDigits(2);
		nfmt.setMaximumFractionDigits(0);
		String out = "" + iyy + "/" + nfmt.format(im) + "/" + nfmt.format(id);
		System.out.println("reorderFmtDate:>" + out + "<");
		return out;
	}

	/**
	 * TARG1 and TARG2 descriptors map to shared column names, and both R and STELLAR.RADIUS give
	 * r.
	 */
	private static void initPafDescriptorColumnNameTranslator() {
		// keywords for PAF keywords that have a particular ASM field name, may
		// not be the same than PAIS one

		addPafDescriptorColumnNameTranslator("OCS.TARG1.NAME", "star_id");
		addPafDescriptorColumnNameTranslator("OCS.TARG1.ALPHA", "alpha");
		addPafDescriptorColumnNameTranslator("OCS.TARG1.DELTA", "delta");
		addPafDescriptorColumnNameTranslator("OCS.TARG1.PMA", "mualpha");
		addPafDescriptorColumnNameTranslator("OCS.TARG1.PMD", "mudelta");
		addPafDescriptorColumnNameTranslator("OCS.TARG1.VMAG", "magV");
		addPafDescriptorColumnNameTranslator("OCS.TARG1.KMAG", "magK");
		addPafDescriptorColumnNameTranslator("OCS.TARG1.HMAG", "magH");
		addPafDescriptorColumnNameTranslator("OCS.TARG1.PARALLAX",
				"parallax");
		addPafDescriptorColumnNameTranslator("OCS.TARG1.R", "r");
		addPafDescriptorColumnNameTranslator("OCS.TARG1.EQUINOX", "equinox");
		addPafDescriptorColumnNameTranslator("OCS.TARG1.EPOCH", "epoch");
		addPafDescriptorColumnNameTranslator("OCS.TARG1.EPOCHSYSTEM",
				"coord_syst");
		// Integration time is the one field whose column differs between targets: target_dit for
		// the primary, ref_dit for the secondary.
		addPafDescriptorColumnNameTranslator("OCS.TARG1.INTEGRATION.TIME",
				"target_dit");
		addPafDescriptorColumnNameTranslator("OCS.TARG1.STELLAR.RADIUS", "r");
		// Secondary
		addPafDescriptorColumnNameTranslator("OCS.TARG2.NAME", "star_id");
		addPafDescriptorColumnNameTranslator("OCS.TARG2.ALPHA", "alpha");
		addPafDescriptorColumnNameTranslator("OCS.TARG2.DELTA", "delta");
		addPafDescriptorColumnNameTranslator("OCS.TARG2.PMA", "mualpha");
		addPafDescriptorColumnNameTranslator("OCS.TARG2.PMD", "mudelta");
		addPafDescriptorColumnNameTranslator("OCS.TARG2.VMAG", "magV");
		addPafDescriptorColumnNameTranslator("OCS.TARG2.KMAG", "magK");
		addPafDescriptorColumnNameTranslator("OCS.TARG2.HMAG", "magH");
		addPafDescriptorColumnNameTranslator("OCS.TARG2.PARALLAX",
				"parallax");
		addPafDescriptorColumnNameTranslator("OCS.TARG2.R", "r");
		addPafDescriptorColumnNameTranslator("OCS.TARG2.EQUINOX", "equinox");
		addPafDescriptorColumnNameTranslator("OCS.TARG2.EPOCH", "epoch");
		addPafDescriptorColumnNameTranslator("OCS.TARG2.EPOCHSYSTEM",
				"coord_syst");
		addPafDescriptorColumnNameTranslator("OCS.TARG2.INTEGRATION.TIME",
				"ref_dit");
		addPafDescriptorColumnNameTranslator("OCS.TARG2.STELLAR.RADIUS", "r");

		addPafDescriptorColumnNameTranslator("BASELINE.CALIBRATOR",
				"B_calib");
		addPafDescriptorColumnNameTranslator("OCS.DPAVGT", "dpavgt");
		addPafDescriptorColumnNameTranslator("LST.RANGE.MIN", "lst_min");
		addPafDescriptorColumnNameTranslator("LST.RANGE.MAX", "lst_max");
		addPafDescriptorColumnNameTranslator("ISS.CONF.STATION1", "station1");
		addPafDescriptorColumnNameTranslator("ISS.CONF.STATION2", "station2");

		addPafDescriptorColumnNameTranslator("EXPOSURE.UT.START", "start_ut");
		addPafDescriptorColumnNameTranslator("EXPOSURE.MJD.START", "start_mjd");
		addPafDescriptorColumnNameTranslator("EXPOSURE.LST.START", "start_sidt");
		addPafDescriptorColumnNameTranslator("EXPOSURE.LST.MIDDLE",
				"middle_sidt");
		addPafDescriptorColumnNameTranslator("COMMENT.USER", "comment");
		// PAF Descriptor
		addPafDescriptorColumnNameTranslator("DATE.OBSERVATION", "date");
		addPafDescriptorColumnNameTranslator("DATE.OBSERVATION.RANGE.MIN",
				"date_min");
		addPafDescriptorColumnNameTranslator("DATE.OBSERVATION.RANGE.MAX",
				"date_max");

	}

	/**
	 * Fills both directions at once; a later put with the same key replaces the earlier value in
	 * either map.
	 */
	private static void addPafDescriptorColumnNameTranslator(String pafDescriptor,
			String fieldName) {
		pafDescriptorTranslator.put(pafDescriptor, fieldName);
		columnNameTranslator.put(fieldName, pafDescriptor);

	}

	/**
	 * User-data keys lose the ##USER.DATA. prefix, and other keys go through the map. A missing or
	 * blank result falls back to the descriptor itself, e.g. an unmapped INS.MODE stays INS.MODE.
	 */
	private static String translatePafDescriptorToColumnName(String pafDescriptor) {
		String out;
		if (pafDescriptor.startsWith("##USER.DATA.")) {
			out = pafDescriptor.substring("##USER.DATA.".length());
		} else {
			out = pafDescriptorTranslator.get(pafDescriptor);
		}
		if (out == null) {
			out = "";
		}
		if (out.trim().length() == 0) {
			out = pafDescriptor;

		}

		return out;

	}

	private static String translateColumnNameToPafDescriptor(String columnName) {
		String out;
		out = columnNameTranslator.get(columnName);
		if (out == null || out.trim().length() == 0) {
			String prefix = "USER.DATA.";
			out = prefix + columnName;
		}
		return out;
	}

}
