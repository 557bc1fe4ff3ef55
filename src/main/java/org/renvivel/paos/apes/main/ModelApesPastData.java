/*
 * Loads a catalog of past baseline measurements from an RDB file and draws, for the current
 * target, each measurement's projected baseline angle on the orbital-motion and parallactic
 * canvases. loadPastDataFile fills the shared list with one PastData per readable row, turns the
 * usePastData flag on only when no row had a null value, and then fires a change event. The three
 * draw methods read that list, keep rows whose target name equals the current target and whose MJD
 * is not older than the preference window, convert each baseline vector into an orientation angle
 * through ModelProjectedBaseLineAndDelay, and refresh the canvases after the last row.
 */
package org.renvivel.paos.apes.main;

import ch.unige.obs.skops.gui.LogMessagesFrame;
import ch.unige.obs.skops.ioCatalog.RdbFile;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.models.ModelObservatoryPosition;
import ch.unige.obs.skops.mvc.MvcModelBasicAbstract;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.renvivel.paos.apes.baseline.ModelProjectedBaseLineAndDelay;
import org.renvivel.paos.apes.models.GroupModelOrbitalParams;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelReferenceStar;
import org.renvivel.paos.apes.models.ModelTargetStar;
import org.renvivel.paos.apes.preferences.EnumPreferences;
import org.renvivel.paos.apes.preferences.ModelPreferences;
import org.renvivel.paos.apes.uif.ApesUif;

import uk.ac.starlink.pal.Pal;

public class ModelApesPastData extends MvcModelBasicAbstract {

	/**
	 * One catalog row: its fields are set once in the constructor and only read back through
	 * getters.
	 */
	private class PastData {
		private String target;
		private String reference;
		private double mjd;
		private double Beast_m;
		private double Bnorth_m;
		private double Bup_m;
		private double errDphi_microarcsec;
		
		public PastData(String target, String reference, double mjd, double Beast_m, double Bnorth_m, double Bup_m, double errDphi_microarcsec) {
			super();
			this.target = target;
			this.reference = reference;
			this.mjd = mjd;
			this.Beast_m = Beast_m;
			this.Bnorth_m = Bnorth_m;
			this.Bup_m = Bup_m;
			this.errDphi_microarcsec = errDphi_microarcsec;
		}



		public String getTarget() {
			return target;
		}



		public String getReference() {
			return reference;
		}



		public double getMjd() {
			return mjd;
		}



		public double getBeast_m() {
			return Beast_m;
		}



		public double getBnorth_m() {
			return Bnorth_m;
		}



		public double getBup_m() {
			return Bup_m;
		}



		public double getErrDphi_microarcsec() {
			return errDphi_microarcsec;
		}

		
	}
	
	/**
	 * Rows of the latest load; each load clears it first, so a load that stops on a missing or
	 * non-RDB file leaves it empty.
	 */
	private ArrayList<PastData> pastDataArray;
	/**
	 * Gates drawPastDataOnParallacticCanvas and drawPastDataOnOrbitalMotionCanvas, but not
	 * drawPastData; a failed load does not reset it.
	 */
	private boolean usePastData;
	
	private static ModelApesPastData instance=null;
	
	/** 
	 * The static method which enable to get the unique instance of this model.  
	 * @return the unique instance of ModelApesPastData. 
	 */
	static public ModelApesPastData getInstance(){
		// The single instance is created on the first call and returned on every later one.
		if (null == instance){
			instance = new ModelApesPastData();
		}
		return instance;
	}
	
	private ModelApesPastData() {
		super();
		pastDataArray = new ArrayList<PastData>();
		pastDataArray.clear();
		usePastData = false;
	}
	
	/**
	 * Reads the columns target, reference, mjd, Beast_m, Bnorth_m, Bup_m and errDphi_microarcsec
	 * from every row of the named RDB file.
	 */
	public void loadPastDataFile(String filename) {
		pastDataArray.clear();
		
		RdbFile file = null;
		boolean rdbNullValueFlag = false;

		// A missing file is only logged: no dialog, no change event and the flag is not touched.
		if (! (new File(filename).exists()) ) {
			LogMessagesFrame.getInstance().appendQuietDate(1, "ModelApesPastData:loadPastDataFile: Past Data catalog \"" + filename + "\" doesn't exist"  );
			return;
		}
		System.out.println("ModelApesPastData:loadPastDataFile:fileName=" + filename);
		
		try {
			file = new RdbFile(filename);
		} catch (RdbFile.RdbNotRdbFile rdbNotRdbFileException) {
			LogMessagesFrame.getInstance().appendQuietDate(2, "ModelApesPastData:loadPastDataFile:Past Data catalog \"" + filename + "\" is not a RDB File"  + rdbNotRdbFileException);
			rdbNotRdbFileException.printStackTrace();
			return;
		}
		
		// A null in any of the seven columns throws before the add, so only that row is skipped
		// and the loop goes on with the next one.
		for(int i=0; i< file.getNbLines();i++) {
			try {
				String target = file.getContent("target",i);
				String reference = file.getContent("reference", i);
				double mjd = file.getDoubleContent("mjd", i);
				double Beast_m = file.getDoubleContent("Beast_m", i);
				double Bnorth_m = file.getDoubleContent("Bnorth_m", i);
				double Bup_m = file.getDoubleContent("Bup_m", i);
				double errDphi_microarcsec = file.getDoubleContent("errDphi_microarcsec", i);

				pastDataArray.add(new PastData(target, reference, mjd, Beast_m, Bnorth_m, Bup_m, errDphi_microarcsec));
				
			} catch (RdbFile.RdbNullValue rdbNullValueException) {
				LogMessagesFrame.getInstance().appendBeepDate(2,"loadPastDataFile(): "+ rdbNullValueException);
				rdbNullValueFlag = true;
			}
		}
		// With one or more null rows the other rows stay loaded, but the method returns before
		// enabling the flag or firing the change event.
		if (rdbNullValueFlag) {
			JOptionPane.showMessageDialog(null,
					"Warning there is few null value in your past data catalog:\n" + filename  + "\n" + "More detail in the Log Message window",
					"Null Value in Past Data Catalog", JOptionPane.WARNING_MESSAGE);
			return;
		}
		usePastData = true;
		fireValueChanged();
	}
	
	
	
	/**
	 * Draws the matching rows on both canvases, whatever the value of usePastData; it returns at
	 * once if no rows are loaded.
	 */
	public void drawPastData() {
		
		if (pastDataArray.isEmpty() ){
			return;
		}
		
		ApesUif uif = ApesUif.getInstance();
		ModelTargetStar target = ModelTargetStar .getInstance();
		ModelObservatoryPosition observatory = ModelObservatoryPosition.getInstance();
		ModelObservationDate observationDate = ModelObservationDate .getInstance();

		ModelProjectedBaseLineAndDelay postData = new ModelProjectedBaseLineAndDelay();

		ModelReferenceStar referenceStar = GroupModelReferenceStar
		.getInstance().getCurrentModelReferenceStar();
		
		String targetName = target.getObjectName();
		double years = ModelPreferences.getInstance().getDoubleValue(EnumPreferences.PASTDATALIMIT_DBL);
		// Rows older than the window are skipped; with years = 2 and an observation MJD of 60000,
		// the limit is 60000 - 730 = 59270.
		double pastDataLimit = observationDate.getModifiedJulianDate()-365.0*years;


		int nbPlanets = GroupModelOrbitalParams.getInstance().getCurrentNumberOfPlanets();

		Pal pal = new Pal();

		Iterator<PastData> it = pastDataArray.iterator(); 
		while (it.hasNext()) {
			PastData pastData = it.next();
			// The target match is an exact, case-sensitive string comparison with the current
			// object name.
			if (pastData.getTarget().compareTo(targetName) == 0){
				double Beast = pastData.getBeast_m();
				double Bnorth = pastData.getBnorth_m();
				double Bup = pastData.getBup_m();
				double mjd =  pastData.getMjd();
				double errDphi = pastData.getErrDphi_microarcsec();
				
				if (mjd >= pastDataLimit) {

					// Pal.Gmst gives the Greenwich mean sidereal time in radians; adding the
					// longitude gives the local sidereal time, and subtracting the right ascension
					// gives the hour angle.
					double gmst = pal.Gmst(mjd);
					double longi = Math.toRadians(observatory.getLongitudeDegre());
					double sesa = gmst + longi;
					double lha = sesa - target.getAlphaRadian();

					// The shared projector takes the vector in north, east, up order; each row
					// sets its vector before computeUVBTheta, so no value carries over from the
					// previous row.
					postData.setBVect(Bnorth, Beast, Bup);
					postData.computeUVBTheta(target.getAlphaRadian(), target.getDeltaRadian(), observatory.getLatitudeRadian(), lha);

					// The orientation comes back in degrees, and the canvas methods are given
					// radians.
					double angle = Math.toRadians(postData.getBaselineOrientation_deg());

					uif.primaPanel.getOrbitalMotionCan()
					.drawPastDataProjectedBaseLineOnOrbitalMotionCanvas(
							nbPlanets, mjd, angle, errDphi);

					uif.primaPanel.getParallacticMotionCan()
					.drawPastDataProjectedBaseLineOnParallacticCanvas(
							referenceStar, mjd, angle, errDphi);

				}

			}
		}
		// Both canvases are refreshed once, after every row is drawn, and also when no row
		// matched.
		uif.primaPanel.getOrbitalMotionCan().refresh(
				uif.primaPanel.getOrbitalMotionCan().getGraphics());

		uif.primaPanel.getParallacticMotionCan().refresh(
				uif.primaPanel.getParallacticMotionCan().getGraphics());

	}
	
	/**
	 * Same filter and angle computation as drawPastData, but draws only on the parallactic canvas
	 * and returns when usePastData is false.
	 */
	public void drawPastDataOnParallacticCanvas() {
		
		if (pastDataArray.isEmpty() ){
			return;
		}
		
		if (usePastData == false ){
			return;
		}
		
		ApesUif uif = ApesUif.getInstance();
		ModelTargetStar target = ModelTargetStar.getInstance();
		ModelObservatoryPosition observatory = ModelObservatoryPosition.getInstance();
		ModelObservationDate observationDate = ModelObservationDate.getInstance();

		ModelProjectedBaseLineAndDelay postData = new ModelProjectedBaseLineAndDelay();

		ModelReferenceStar referenceStar = GroupModelReferenceStar
		.getInstance().getCurrentModelReferenceStar();
		
		String targetName = target.getObjectName();
		double years = ModelPreferences.getInstance().getDoubleValue(EnumPreferences.PASTDATALIMIT_DBL);
		double pastDataLimit = observationDate.getModifiedJulianDate()-365.0*years;


		Pal pal = new Pal();

		Iterator<PastData> it = pastDataArray.iterator(); 
		while (it.hasNext()) {
			PastData pastData = it.next();
			if (pastData.getTarget().compareTo(targetName) == 0){
				double Beast = pastData.getBeast_m();
				double Bnorth = pastData.getBnorth_m();
				double Bup = pastData.getBup_m();
				double mjd =  pastData.getMjd();
				double errDphi = pastData.getErrDphi_microarcsec();
				
				if (mjd >= pastDataLimit) {

					double gmst = pal.Gmst(mjd);
					double longi = Math.toRadians(observatory.getLongitudeDegre());
					double sesa = gmst + longi;
					double lha = sesa - target.getAlphaRadian();

					postData.setBVect(Bnorth, Beast, Bup);
					postData.computeUVBTheta(target.getAlphaRadian(), target.getDeltaRadian(), observatory.getLatitudeRadian(), lha);

					double angle = Math.toRadians(postData.getBaselineOrientation_deg());

					uif.primaPanel.getParallacticMotionCan()
							.drawPastDataProjectedBaseLineOnParallacticCanvas(
									referenceStar, mjd, angle, errDphi);
				}

			}
		}
		uif.primaPanel.getParallacticMotionCan().refresh(
				uif.primaPanel.getParallacticMotionCan().getGraphics());

	}
	/**
	 * Same filter and angle computation as drawPastData, but draws only on the orbital-motion
	 * canvas and returns when usePastData is false.
	 */
	public void drawPastDataOnOrbitalMotionCanvas() {
		
		if (pastDataArray.isEmpty() ){
			return;
		}
		
		if (usePastData==false) 
			return;
		
		ApesUif uif = ApesUif.getInstance();
		ModelTargetStar target = ModelTargetStar.getInstance();
		ModelObservatoryPosition observatory = ModelObservatoryPosition.getInstance();
		ModelObservationDate observationDate = ModelObservationDate.getInstance();

		ModelProjectedBaseLineAndDelay postData = new ModelProjectedBaseLineAndDelay();

		String targetName = target.getObjectName();
		double years = ModelPreferences.getInstance().getDoubleValue(EnumPreferences.PASTDATALIMIT_DBL);
		double pastDataLimit = observationDate.getModifiedJulianDate()-365.0*years;

		// The planet count is passed unchanged to each orbital-canvas draw call.
		int nbPlanets = GroupModelOrbitalParams.getInstance().getCurrentNumberOfPlanets();
		
		Pal pal = new Pal();

		Iterator<PastData> it = pastDataArray.iterator(); 
		while (it.hasNext()) {
			PastData pastData = it.next();
			if (pastData.getTarget().compareTo(targetName) == 0){
				double Beast = pastData.getBeast_m();
				double Bnorth = pastData.getBnorth_m();
				double Bup = pastData.getBup_m();
				double mjd =  pastData.getMjd();
				double errDphi = pastData.getErrDphi_microarcsec();
				
				if (mjd >= pastDataLimit) {

					double gmst = pal.Gmst(mjd);
					double longi = Math.toRadians(observatory.getLongitudeDegre());
					double sesa = gmst + longi;
					double lha = sesa - target.getAlphaRadian();

					postData.setBVect(Bnorth, Beast, Bup);
					postData.computeUVBTheta(target.getAlphaRadian(), target.getDeltaRadian(), observatory.getLatitudeRadian(), lha);

					double angle = Math.toRadians(postData.getBaselineOrientation_deg());

					uif.primaPanel.getOrbitalMotionCan()
							.drawPastDataProjectedBaseLineOnOrbitalMotionCanvas(
									nbPlanets, mjd, angle, errDphi);
				}

			}
		}
		uif.primaPanel.getOrbitalMotionCan().refresh(
				uif.primaPanel.getOrbitalMotionCan().getGraphics());

	}

	/**
	 * The change event fires on every call, even when the value does not change.
	 */
	public void setUsePastData(boolean usePastData) {
		this.usePastData = usePastData;
		fireValueChanged();
	}

	
	
}
