// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/** A file chooser filter accepting directories and files with one of the given extensions. */
public class FileFilterGeneral extends FileFilter {
	private final ArrayList<String> extensions = new ArrayList<String>();
	private String description;

	public FileFilterGeneral() {
	}

	/** Adds an extension given without the dot, e.g. "rdb". */
	public void addExtension(String extension) {
		String clean = extension.startsWith(".") ? extension.substring(1) : extension;
		extensions.add(clean.toLowerCase(Locale.ROOT));
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 && extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
	}

	/** The description followed by the extensions, e.g. "Rdb files (*.rdb)". */
	@Override
	public String getDescription() {
		StringBuilder list = new StringBuilder();
		for (String extension : extensions) {
			list.append(list.length() == 0 ? "" : ", ").append("*.").append(extension);
		}
		return (description == null ? "" : description + " ") + "(" + list + ")";
	}
}
