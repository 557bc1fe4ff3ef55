/*
 * Filters file-chooser entries down to directories whose name begins with a given prefix and that
 * hold a readable file with a given name; getDescription returns the label given at construction.
 */
package org.renvivel.paos.apes.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**

  <hr>

  This FileFilter is used by the methods {@link
  javax.swing.JFileChooser.setFileFilter()}

  <hr>
*/
public class FileFilterForPrefixedDirectoryAndExistingFile extends FileFilter {

    private String prefix=null;
    private String existingFile=null;
    private String description=null;

    public FileFilterForPrefixedDirectoryAndExistingFile (String prefix, String existingFile, 
							  String description) {
	this.prefix=prefix;
	this.existingFile=existingFile;
	this.description=description;
    }

    /** Accept prefixed directory containing a readable existingFile*/
    @Override
    public boolean accept (File f) {
	// The checks short-circuit in order, so a null f is never dereferenced; the inner file is
	// found by joining the directory's absolute path, a slash and existingFile.
	if ((f != null) 
	    && (f.isDirectory()) 
	    && (f.getName().startsWith(prefix))
	    && new File(f.getAbsoluteFile()+"/"+existingFile).canRead()){
	    return true;
	}
	return false;
    }

    @Override
    public String getDescription () {
	return description;
    }
}
