// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.ioSwing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import ch.unige.obs.skops.ioCatalog.InterfaceColumnNames;
import ch.unige.obs.skops.ioCatalog.RdbFileSymbolic;

/**
 * A read-only table over an RdbFileSymbolic: table row = data line. The columns are those of the
 * given list found in the file, titled by their file names; a per-planet column shows as name_1,
 * name_2, ... An optional first check-box column marks the selected lines. A line whose kind-of-line
 * cell starts with "R" (or "SS") is a reference star of the nearest other line above it, its target.
 */
public class RdbTableModel<E extends Enum<E> & InterfaceColumnNames> extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private final RdbFileSymbolic<E> rdbFile;
	private final E kindOfLineColumn;
	private final ArrayList<String> shownColumns = new ArrayList<String>();
	private final boolean checkBoxColumn;
	private final Set<Integer> markedLines = new HashSet<Integer>();

	public RdbTableModel(RdbFileSymbolic<E> rdbFile, ArrayList<E> columns, E kindOfLineColumn, boolean checkBoxColumn) {
		this.rdbFile = rdbFile;
		this.kindOfLineColumn = kindOfLineColumn;
		this.checkBoxColumn = checkBoxColumn;
		for (E symbol : columns) {
			String name = rdbFile.getNameTranslator().getUserNameFromSymbolicName(symbol);
			if (rdbFile.columnExists(name)) {
				addShown(name);
			}
			String base = name.replace("<_X>", "");
			for (int i = 1; rdbFile.columnExists(base + "_" + i); i++) {
				addShown(base + "_" + i);
			}
		}
	}

	private void addShown(String name) {
		if (!shownColumns.contains(name)) {
			shownColumns.add(name);
		}
	}

	public RdbFileSymbolic<E> getRdbFile() {
		return rdbFile;
	}

	private int offset() {
		return checkBoxColumn ? 1 : 0;
	}

	@Override
	public int getRowCount() {
		return rdbFile.getNbLines();
	}

	@Override
	public int getColumnCount() {
		return shownColumns.size() + offset();
	}

	@Override
	public String getColumnName(int column) {
		return column < offset() ? "" : shownColumns.get(column - offset());
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column < offset() ? Boolean.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		if (column < offset()) {
			return markedLines.contains(row);
		}
		return rdbFile.getContent(shownColumns.get(column - offset()), row);
	}

	/** Ticks the check box of the given lines only. */
	public void setMarkedLines(Set<Integer> lines) {
		Set<Integer> changed = new HashSet<Integer>(markedLines);
		changed.addAll(lines);
		markedLines.clear();
		markedLines.addAll(lines);
		if (checkBoxColumn) {
			for (int row : changed) {
				fireTableCellUpdated(row, 0);
			}
		}
	}

	/** A reference-star line: kind of line "R..." or "SS...". */
	public boolean isReferenceLine(int line) {
		String kind = rdbFile.getContent(kindOfLineColumn, line).trim().toUpperCase();
		return kind.startsWith("R") || kind.startsWith("SS");
	}

	/** The target line of a line: itself, or the nearest non-reference line above it. */
	public int getTargetLineFromLine(int line) {
		int target = line;
		while (target > 0 && isReferenceLine(target)) {
			target--;
		}
		return isReferenceLine(target) ? line : target;
	}

	/** 0 for a target line, else the rank (from 0) of the reference line after its target. */
	public int getReferenceNumberFromLine(int line) {
		int target = getTargetLineFromLine(line);
		return line == target ? 0 : line - target - 1;
	}

	/** The number of reference lines that follow the target of this line. */
	public int getNbReferenceLineFromLine(int line) {
		int target = getTargetLineFromLine(line);
		int n = 0;
		while (target + n + 1 < rdbFile.getNbLines() && isReferenceLine(target + n + 1)) {
			n++;
		}
		return n;
	}
}
