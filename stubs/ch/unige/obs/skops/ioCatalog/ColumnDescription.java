// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.ioCatalog;

import java.util.prefs.Preferences;

/**
 * One symbolic column: its name in the files (stored under the key symbol.name() of the preferences,
 * else the enum's default), its description, its default content, and where the column-name editor
 * shows it (group = tab index, -1 = no tab; mandatory columns are flagged).
 */
public class ColumnDescription<E extends Enum<E> & InterfaceColumnNames> {
	private final E symbolicName;
	private String userName;
	private boolean mandatory = false;
	private int group = -1;

	/** prefs may be null: the enum's default name is used. */
	public ColumnDescription(Preferences prefs, E symbolicName) {
		this.symbolicName = symbolicName;
		String name = prefs == null ? null : prefs.get(symbolicName.name(), null);
		this.userName = (name == null || name.trim().isEmpty()) ? symbolicName.getUserName() : name.trim();
	}

	/** A mandatory column shown in tab group. */
	public void setTrueParameters(int group) {
		this.mandatory = true;
		this.group = group;
	}

	/** An optional column shown in tab group. */
	public void setFalseParameters(int group) {
		this.mandatory = false;
		this.group = group;
	}

	public E getSymbolicName() {
		return symbolicName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDescription() {
		return symbolicName.getDescription();
	}

	public String getDefaultContent() {
		return symbolicName.getDefaultContent();
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public int getGroup() {
		return group;
	}
}
