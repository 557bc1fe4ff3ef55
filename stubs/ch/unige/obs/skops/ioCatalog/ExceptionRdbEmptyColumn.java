// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.ioCatalog;

/** A mandatory cell is empty (or holds no number where one is needed). Index -1: not a per-planet column. */
public class ExceptionRdbEmptyColumn extends Exception {
	private static final long serialVersionUID = 1L;
	private final String symbolicName;
	private final String userName;
	private final int index;
	private final int line;

	public ExceptionRdbEmptyColumn(String symbolicName, String userName, int index, int line, String why) {
		super(why + ": symbolic name " + symbolicName + ", column \"" + userName + (index == -1 ? "" : "_" + index)
				+ "\", data line " + line);
		this.symbolicName = symbolicName;
		this.userName = userName;
		this.index = index;
		this.line = line;
	}

	public int getIndex() {
		return index;
	}

	public String getSymbolicName() {
		return symbolicName;
	}

	/** The column name without the "_index" suffix. */
	public String getUserName() {
		return userName;
	}

	public int getLine() {
		return line;
	}
}
