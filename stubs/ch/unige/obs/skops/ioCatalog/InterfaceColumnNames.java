// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.ioCatalog;

/** A symbolic catalog column: its default name in the file, its description and its default cell text. */
public interface InterfaceColumnNames {
	String getUserName();

	String getDescription();

	String getDefaultContent();
}
