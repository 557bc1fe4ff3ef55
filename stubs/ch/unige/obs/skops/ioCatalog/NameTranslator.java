// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.ioCatalog;

import java.util.HashMap;
import java.util.Map;

/**
 * Symbolic column → column name in the file. The names are copied when the translator is built, so a
 * later edit of the names only concerns catalogs opened afterwards.
 */
public class NameTranslator<E extends Enum<E> & InterfaceColumnNames> {
	private final HashMap<E, String> userNames = new HashMap<E, String>();

	public NameTranslator(HashMap<E, ColumnDescription<E>> map) {
		for (Map.Entry<E, ColumnDescription<E>> entry : map.entrySet()) {
			if (entry.getValue() != null) {
				userNames.put(entry.getKey(), entry.getValue().getUserName());
			}
		}
	}

	/** The column name; a symbol missing from the map keeps its enum default. */
	public String getUserNameFromSymbolicName(E symbolicName) {
		String name = userNames.get(symbolicName);
		return name != null ? name : symbolicName.getUserName();
	}
}
