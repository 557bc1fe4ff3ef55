// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.ioCatalog;

import ch.unige.obs.skops.gui.LogMessagesFrame;

/**
 * An .rdb table read by symbolic column: the NameTranslator gives the column name in the file.
 * Per-planet columns are "name_index", the placeholder "&lt;_X&gt;" being dropped from the name.
 * WithError readers throw on an empty cell; WithWarn readers log a warning and use the default content.
 */
public class RdbFileSymbolic<E extends Enum<E> & InterfaceColumnNames> extends RdbFile {
	private final NameTranslator<E> nameTranslator;

	public RdbFileSymbolic(String fileName, NameTranslator<E> nameTranslator) throws RdbNotRdbFile {
		super(fileName);
		this.nameTranslator = nameTranslator;
	}

	public NameTranslator<E> getNameTranslator() {
		return nameTranslator;
	}

	private String baseName(E symbolicName) {
		return nameTranslator.getUserNameFromSymbolicName(symbolicName).replace("<_X>", "");
	}

	private String columnName(E symbolicName, int index) {
		return index == -1 ? nameTranslator.getUserNameFromSymbolicName(symbolicName) : baseName(symbolicName) + "_" + index;
	}

	public String getContent(E symbolicName, int line) {
		return getContent(columnName(symbolicName, -1), line);
	}

	public String getContentWithError(E symbolicName, int line) throws ExceptionRdbEmptyColumn {
		return contentWithError(symbolicName, -1, line);
	}

	public String getContentWithWarn(E symbolicName, int line) {
		return contentWithWarn(symbolicName, -1, line);
	}

	public String getContentWithWarn(E symbolicName, int index, int line) {
		return contentWithWarn(symbolicName, index, line);
	}

	public double getDoubleContentWithError(E symbolicName, int line) throws ExceptionRdbEmptyColumn {
		String content = contentWithError(symbolicName, -1, line);
		try {
			return Double.parseDouble(content);
		} catch (NumberFormatException e) {
			throw emptyColumn(symbolicName, -1, line, "Not a number (\"" + content + "\")");
		}
	}

	public double getDoubleContentWithWarn(E symbolicName, int line) {
		return doubleWithWarn(symbolicName, -1, line);
	}

	public double getDoubleContentWithWarn(E symbolicName, int index, int line) {
		return doubleWithWarn(symbolicName, index, line);
	}

	private String contentWithError(E symbolicName, int index, int line) throws ExceptionRdbEmptyColumn {
		String content = getContent(columnName(symbolicName, index), line);
		if (content.isEmpty()) {
			throw emptyColumn(symbolicName, index, line,
					columnExists(columnName(symbolicName, index)) ? "Empty mandatory value" : "Missing mandatory column");
		}
		return content;
	}

	private ExceptionRdbEmptyColumn emptyColumn(E symbolicName, int index, int line, String why) {
		ExceptionRdbEmptyColumn e = new ExceptionRdbEmptyColumn(symbolicName.name(),
				index == -1 ? columnName(symbolicName, -1) : baseName(symbolicName), index, line, why);
		LogMessagesFrame.getInstance().appendBeepDate(2, "RdbFileSymbolic: " + e.getMessage() + " of " + getName());
		return e;
	}

	private String contentWithWarn(E symbolicName, int index, int line) {
		String column = columnName(symbolicName, index);
		String content = getContent(column, line);
		if (content.isEmpty()) {
			content = symbolicName.getDefaultContent();
			warn(column, line, (columnExists(column) ? "empty value" : "no such column") + ", default \"" + content + "\" used");
		}
		return content;
	}

	private double doubleWithWarn(E symbolicName, int index, int line) {
		String column = columnName(symbolicName, index);
		String content = contentWithWarn(symbolicName, index, line);
		try {
			return Double.parseDouble(content);
		} catch (NumberFormatException e) {
			String fallback = symbolicName.getDefaultContent();
			double value;
			try {
				value = Double.parseDouble(fallback);
			} catch (NumberFormatException e2) {
				value = Double.NaN;
			}
			warn(column, line, "not a number \"" + content + "\", " + value + " used");
			return value;
		}
	}

	private void warn(String column, int line, String what) {
		LogMessagesFrame.getInstance().appendQuietDate(1,
				"RdbFileSymbolic: column \"" + column + "\", data line " + line + ": " + what + " (" + getName() + ")");
	}
}
