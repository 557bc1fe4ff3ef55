/*
 * Holds, as a lazily created singleton, one projected-baseline-and-delay model for the target star
 * and one for each reference star. The number of reference stars is read once from ModelGlobals
 * when the instance is built. Each reference model wraps the matching reference star model and its
 * index, while the target model is given index 0.
 */
package org.renvivel.paos.apes.baseline;

import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelGlobals;
import org.renvivel.paos.apes.models.ModelTargetStar;

//===============================================================
public class GroupProjectedBaseLineAndDelay {
	// models for target and reference stars
	private ModelProjectedBaseLineAndDelay pblTargetStar;
	private ModelProjectedBaseLineAndDelay [] pblReferenceStar; 

	// singleton 
	private static GroupProjectedBaseLineAndDelay instance = null;

	//-----------------------------------------------------------
	public static GroupProjectedBaseLineAndDelay getInstance () {
		if (null == instance) {
			instance = new GroupProjectedBaseLineAndDelay ();
		}
		return instance;
	}
	
	//---------------------------------------------------------------
	private GroupProjectedBaseLineAndDelay () {
		// The count is fixed here, so the array does not grow or shrink if the global maximum
		// changes later.
		int num = ModelGlobals.getInstance ().getMaxNumberOfReferencesStars ();
		// create new models for target and reference stars
		pblTargetStar = new ModelProjectedBaseLineAndDelay (ModelTargetStar.getInstance (), 0);
		pblReferenceStar = new ModelProjectedBaseLineAndDelay[num];
		for (int i=0;i<num;i++)
			pblReferenceStar[i] = new ModelProjectedBaseLineAndDelay (GroupModelReferenceStar.getInstance ().getModelReferenceStar (i), i);
	}
	
	
	//---------------------------------------------------------------
	public ModelProjectedBaseLineAndDelay getPblReferenceStar (int n) {
		// n must lie between 0 and the count read at construction minus one, or the array access
		// throws ArrayIndexOutOfBoundsException.
		return pblReferenceStar[n];
	}

	//---------------------------------------------------------------
	public ModelProjectedBaseLineAndDelay getPblTargetStar () {
		return pblTargetStar;
	}
	
}
