package org.renvivel.paos.apes.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**

  <hr>

  This FileFilter is used by the methods {@link
  javax.swing.JFileChooser.setFileFilter()}

  <hr>
*/
public class FileFilterForPrefixedDirectory extends FileFilter {

    private String prefix=null;
    private String description=null;

    public FileFilterForPrefixedDirectory (String prefix, String description) {
	this.prefix=prefix;
	this.description=description;
    }

    /** Accept prefixed directory*/
    @Override
	public boolean accept (File f) {
	// Only directories whose name starts with prefix pass, so plain files are hidden in the
	// chooser. prefix must be non-null.
	if ((f != null) && (f.isDirectory()) && (f.getName().startsWith(prefix))) {
	    return true;
	}
	return false;
    }

    @Override
	public String getDescription () {
	return description;
    }
}
