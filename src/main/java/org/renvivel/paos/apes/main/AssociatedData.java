/*
 * Holds, unchanged after construction, an RDB file, a PAF file and the line and star indices that
 * link them, along with an LST value in seconds. All of it is set in the constructor and read back
 * through getters only.
 */
package org.renvivel.paos.apes.main;

import ch.unige.obs.skops.gui.LogMessagesFrame;
import ch.unige.obs.skops.ioCatalog.RdbFileSymbolic;

import java.io.File;

import org.renvivel.paos.apes.ioUser.EnumColumnNames;

public class AssociatedData {

	private RdbFileSymbolic<EnumColumnNames> rdbFileSymbolic;
	private File pafFile;
	private int targetLine;
	private int refStarLine;
	private int refStarNumber;
	private int nbRefStars;
	private int lst_sec;

	/**
	 * Arguments map in order to the fields: ii is the target line, jj the reference star line.
	 */
	public AssociatedData(RdbFileSymbolic<EnumColumnNames> rdb, File associatedFile, int ii, int jj, int refStarN, int nbRefStars_, int lst_sec_) {
		rdbFileSymbolic = rdb;
		pafFile = associatedFile;
		targetLine = ii;
		refStarLine = jj;
		refStarNumber = refStarN;
		nbRefStars = nbRefStars_;
		lst_sec = lst_sec_;
		// Both messages go out at level 0 through appendQuiet. Only the RDB file and the PAF file
		// are logged.
		LogMessagesFrame.getInstance().appendQuiet(0,"New AssociatedData: rdbFileSymbolic="+rdb);
		LogMessagesFrame.getInstance().appendQuiet(0,"New AssociatedData: pafFile="+associatedFile);


	}
	public RdbFileSymbolic<EnumColumnNames> getRdbFileSymbolic() {return rdbFileSymbolic;}
	public File getPafFile() {return pafFile;}
	public int getTargetLine() {return targetLine;}
	public int getRefStarLine() {return refStarLine;}
	public int getRefStarNumber() {return refStarNumber;}
	public int getNbRefStars() {return nbRefStars;}
	public int getLST_sec() {return lst_sec;}

}
