// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.ioCatalog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

import ch.unige.obs.skops.gui.LogMessagesFrame;

/**
 * A TAB-separated .rdb table: optional "#" comment lines, a header of column names, a definition
 * line of dashes, then the data lines (0-based). Starlink tables are read too: free lines may come
 * before the header (the header is the line just before the first dashes line) and "[EOD]" ends
 * the data. Cells are trimmed text; "" is an empty cell.
 */
public class RdbFile {
	private static final Pattern DEFINITION_FIELD = Pattern.compile("-+|\\d*[NnSsMmDd<>]|\\d+");

	private String name;
	private final ArrayList<String> columns = new ArrayList<String>();
	private final HashMap<String, Integer> columnIndex = new HashMap<String, Integer>();
	private final ArrayList<ArrayList<String>> lines = new ArrayList<ArrayList<String>>();

	/** The file is not readable or has no header + dashes line. */
	public static class RdbNotRdbFile extends Exception {
		private static final long serialVersionUID = 1L;

		public RdbNotRdbFile(String message) {
			super(message);
		}
	}

	/** A cell read as a number is empty or not a number. */
	public static class RdbNullValue extends Exception {
		private static final long serialVersionUID = 1L;

		public RdbNullValue(String message) {
			super(message);
		}
	}

	/** Message = the missing column names. */
	public static class rdbNoExistingColumn extends Exception {
		private static final long serialVersionUID = 1L;

		public rdbNoExistingColumn(String message) {
			super(message);
		}
	}

	/** Message = the empty columns of the line. */
	public static class rdbNullColumn extends Exception {
		private static final long serialVersionUID = 1L;

		public rdbNullColumn(String message) {
			super(message);
		}
	}

	/** An empty table, filled with addLine. */
	public RdbFile() {
		this.name = "";
	}

	public RdbFile(String fileName) throws RdbNotRdbFile {
		this.name = fileName;
		ArrayList<String> text = new ArrayList<String>();
		try (BufferedReader reader = Files.newBufferedReader(new File(fileName).toPath(), StandardCharsets.ISO_8859_1)) {
			String line;
			while ((line = reader.readLine()) != null) {
				text.add(line);
			}
		} catch (IOException | RuntimeException e) {
			throw new RdbNotRdbFile("cannot read \"" + fileName + "\": " + e);
		}
		int definition = -1;
		int header = -1;
		for (int i = 0; i < text.size() && definition == -1; i++) {
			String line = text.get(i);
			if (isComment(line)) {
				continue;
			}
			if (isDefinitionLine(line) && header != -1) {
				definition = i;
			} else {
				header = i;
			}
		}
		if (definition == -1) {
			throw new RdbNotRdbFile("\"" + fileName + "\" has no header line followed by a dashes line");
		}
		for (String column : text.get(header).split("\t", -1)) {
			addColumn(column.trim());
		}
		for (int i = definition + 1; i < text.size(); i++) {
			String line = text.get(i);
			if (line.trim().equals("[EOD]")) {
				break;
			}
			if (line.trim().isEmpty() && line.indexOf('\t') == -1 || isComment(line)) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			ArrayList<String> row = newRow();
			for (int c = 0; c < cells.length && c < columns.size(); c++) {
				row.set(c, cells[c].trim());
			}
			lines.add(row);
		}
	}

	private static boolean isComment(String line) {
		return line.startsWith("#");
	}

	/** Every field is a dashes run or an RDB width/type ("10N", "S"), and one holds a dash or a type letter. */
	private static boolean isDefinitionLine(String line) {
		boolean marked = false;
		String[] fields = line.trim().split("\t", -1);
		if (line.trim().isEmpty()) {
			return false;
		}
		for (String field : fields) {
			String f = field.trim();
			if (!DEFINITION_FIELD.matcher(f).matches()) {
				return false;
			}
			marked |= !f.matches("\\d+");
		}
		return marked;
	}

	private int addColumn(String column) {
		Integer index = columnIndex.get(column);
		if (index != null) {
			return index;
		}
		columns.add(column);
		columnIndex.put(column, columns.size() - 1);
		for (ArrayList<String> row : lines) {
			row.add("");
		}
		return columns.size() - 1;
	}

	private ArrayList<String> newRow() {
		ArrayList<String> row = new ArrayList<String>(columns.size());
		for (int c = 0; c < columns.size(); c++) {
			row.add("");
		}
		return row;
	}

	/** The file name as given ("" for a table built in memory). */
	public String getName() {
		return name;
	}

	/** Number of data lines. */
	public int getNbLines() {
		return lines.size();
	}

	public boolean isEmpty() {
		return lines.isEmpty();
	}

	public boolean columnExists(String columnName) {
		return columnIndex.containsKey(columnName);
	}

	/** All column names, in header order. */
	public Vector<String> getAllKeysVector() {
		return new Vector<String>(columns);
	}

	/** The cell text; "" for an empty cell or a column that does not exist. */
	public String getContent(String columnName, int line) {
		Integer index = columnIndex.get(columnName);
		return index == null ? "" : lines.get(line).get(index);
	}

	/** The cell as a number; an empty cell, a missing column or a non-number throws RdbNullValue. */
	public double getDoubleContent(String columnName, int line) throws RdbNullValue {
		String content = getContent(columnName, line);
		if (content.isEmpty()) {
			throw new RdbNullValue("empty value in column \"" + columnName + "\", data line " + line
					+ (columnExists(columnName) ? "" : " (no such column)") + " of " + name);
		}
		try {
			return Double.parseDouble(content);
		} catch (NumberFormatException e) {
			throw new RdbNullValue("not a number \"" + content + "\" in column \"" + columnName + "\", data line " + line
					+ " of " + name);
		}
	}

	public void checkForExistingColumn(String[] columnNames) throws rdbNoExistingColumn {
		StringBuilder missing = new StringBuilder();
		for (String column : columnNames) {
			if (!columnExists(column)) {
				missing.append(missing.length() == 0 ? "" : ", ").append(column);
			}
		}
		if (missing.length() > 0) {
			throw new rdbNoExistingColumn(missing.toString());
		}
	}

	public void checkForNullColumn(String[] columnNames, int line) throws rdbNullColumn {
		StringBuilder empty = new StringBuilder();
		for (String column : columnNames) {
			if (getContent(column, line).isEmpty()) {
				empty.append(empty.length() == 0 ? "" : ", ").append(column);
			}
		}
		if (empty.length() > 0) {
			throw new rdbNullColumn(empty.toString());
		}
	}

	/** Appends a data line; columns[i] holds values[i]. New columns go at the end, empty on earlier lines. */
	public void addLine(Vector<String> columnNames, Vector<String> values) {
		int[] where = new int[columnNames.size()];
		for (int i = 0; i < columnNames.size(); i++) {
			where[i] = addColumn(String.valueOf(columnNames.get(i)).trim());
		}
		ArrayList<String> row = newRow();
		for (int i = 0; i < where.length; i++) {
			Object value = i < values.size() ? values.get(i) : null;
			row.set(where[i], value == null ? "" : String.valueOf(value).replace('\t', ' ').replace('\n', ' ').replace('\r', ' ').trim());
		}
		lines.add(row);
	}

	/** Writes header, dashes line and data lines; an existing file is replaced only when overwrite is true. */
	public void writeRdbFile(String fileName, boolean overwrite) {
		File file = new File(fileName);
		if (file.exists() && !overwrite) {
			LogMessagesFrame.getInstance().appendQuietDate(1, "RdbFile: \"" + fileName + "\" exists and is kept (not overwritten)");
			return;
		}
		StringBuilder header = new StringBuilder();
		StringBuilder dashes = new StringBuilder();
		for (int c = 0; c < columns.size(); c++) {
			String sep = c == 0 ? "" : "\t";
			header.append(sep).append(columns.get(c));
			dashes.append(sep).append("-".repeat(Math.max(1, columns.get(c).length())));
		}
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(file.toPath(), StandardCharsets.ISO_8859_1))) {
			out.print(header + "\n");
			out.print(dashes + "\n");
			for (ArrayList<String> row : lines) {
				out.print(String.join("\t", row) + "\n");
			}
			if (out.checkError()) {
				throw new IOException("write error");
			}
			this.name = fileName;
		} catch (IOException e) {
			LogMessagesFrame.getInstance().appendBeepDate(2, "RdbFile: cannot write \"" + fileName + "\": " + e);
		}
	}
}
