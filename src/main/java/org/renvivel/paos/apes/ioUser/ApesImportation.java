/*
 * Copies one target row, the reference-star rows below it and the planet columns of that target
 * from a symbolic table into shared singleton models, or fills the same models with fixed demo
 * values. Each load has two phases. First it disables notification on every model it touches and
 * writes all values. Then it re-enables each model and fires it with one shared random UUID, so
 * listeners see a finished state tagged as a single change. The scheduler entry point unpacks its
 * argument and hands it to the table loader, which relies on two private helpers for
 * reference-star coordinates and one for the planet count. An ExceptionRdbEmptyColumn raised while
 * reading stops the table load where it is and shows an error dialog naming the column.
 */
package org.renvivel.paos.apes.ioUser;

import ch.unige.obs.skops.gui.LogMessagesFrame;
import ch.unige.obs.skops.ioCatalog.ExceptionRdbEmptyColumn;
import ch.unige.obs.skops.ioCatalog.RdbFileSymbolic;
import ch.unige.obs.skops.util.TimeConversion;

import java.util.ArrayList;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.renvivel.paos.apes.etc.GroupModelEtcResult;
import org.renvivel.paos.apes.etc.ModelEtcResult;
import org.renvivel.paos.apes.main.AssociatedData;
import org.renvivel.paos.apes.modelEnums.EnumOrbitalParamsGroup;
import org.renvivel.paos.apes.modelEnums.EnumReferenceStar;
import org.renvivel.paos.apes.modelEnums.EnumTargetStar;
import org.renvivel.paos.apes.models.GroupModelOrbitalParams;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelGlobals;
import org.renvivel.paos.apes.models.ModelObservationMoment;
import org.renvivel.paos.apes.models.ModelOrbitalParams;
import org.renvivel.paos.apes.models.ModelReferenceStar;
import org.renvivel.paos.apes.models.ModelTargetStar;

/**
 * This class is in charge of applying values that come from a rdbFile symbolic (or from a
 * reference star selection in the implementation scheduler), to the model
 *
 *
 **/
public class ApesImportation {

	/**
	 * Singleton instance
	 */
	private static ApesImportation instance;
	/**
	 * Singleton constructor
	 */
	public static ApesImportation getInstance(){
		// Created on the first call and reused after that. The class holds no other state: every
		// load writes the shared model singletons, not fields of this object.
		if(null ==instance){
			instance = new ApesImportation();
		}
		return instance;
	}
	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private ApesImportation(){
	
	}
	
	
	
	/**
	 * This method is triggered when the object selected in the scheduler must overwrite the Apes Lib Objects. 
	 * 	This method is called by the scheduler
	 * 
	 * @param _source : the associated data including the reference star selected
	 */
	public void selectedFromScheduler(Object _source){
		 // _source must be an AssociatedData. The casts here and below throw ClassCastException
		 // for any other type.
		 System.out.println("ApesImportation:selectedFromShedule: "); 
		 System.out.println(" targetLine  = "+((AssociatedData)_source).getTargetLine()+" refStarLine = "+((AssociatedData)_source).getRefStarLine()+" referenceStarNumber  = "+((AssociatedData)_source).getRefStarNumber());
		 // A template target has no table behind it: there is nothing to reload.
		 if (((AssociatedData)_source).getRdbFileSymbolic() == null) {
			 // Returning here also leaves the selected reference-star index and every model
			 // exactly as they were before the call.
			 return;
		 }
		 
		  // set the reference star
		 GroupModelReferenceStar.getInstance().setReferenceStarIndex(((AssociatedData)_source).getRefStarNumber());
		 
		 // The loader sets the reference-star index again, after it has stored the new star count.
		 // A sidereal time of zero or less leaves the observation moment unchanged.
		 initObjectsParamsFromTable(((AssociatedData)_source).getRdbFileSymbolic(),
				 					((AssociatedData)_source).getTargetLine(),
				 					((AssociatedData)_source).getRefStarLine(),
				 					((AssociatedData)_source).getRefStarNumber(),
				 					((AssociatedData)_source).getNbRefStars(),
				 					((AssociatedData)_source).getLST_sec() );
		 
	}
	
	
	
	/**
	 * load the ModelTargetStar, ModelReferenceStars and ModelOrbitalParams with the value of the selected object.
	 *
	 * @param _rdbFile : associated rdb file
	 * @param _targetLine : index of the first object containing the value for the target
	 * @param _referenceStarLine index of the first object containing the value for the reference star
	 * @param _referenceStarNumber the reference star selected
	 * @param _numberOfReferenceStars the number of reference stars for this object
	 * @param _sidTime_sec : the siderale time in second
	 */
	public void initObjectsParamsFromTable(	RdbFileSymbolic<EnumColumnNames> _rdbFile,
			 								int _targetLine, 
			 								int _referenceStarLine,
			 								int _referenceStarNumber,
			 								int _numberOfReferenceStars,
			 								int _sidTime_sec){
		// Console banners and the stack print below mark in the output where each reload starts
		// and which caller triggered it.
		System.out.println("++++++++++++______________________________________________________________+++++++++++++++");
		System.out.println("++++++++++++______________    initObjectsParamsFromTable _________________+++++++++++++++");
		System.out.println("++++++++++++______________________________________________________________+++++++++++++++");
		System.out.println("++++++++++++______________    rdbFile = "+_rdbFile.getName());
		  // Prints only frames from this application's packages, which shows the caller chain that
		  // led to this reload.
		  showTrace(); 
		// Every read below may raise ExceptionRdbEmptyColumn. When one does, control jumps to the
		// catch at the end. Values written before the failing read stay in the models, and later
		// ones are never written.
		try {
			//------------------------------------------------------------------------------
			//   TARGET STAR
			//------------------------------------------------------------------------------
		
			ModelTargetStar modelTargetStar=ModelTargetStar.getInstance();

			// prevent notification for each time firePropertyChange is fired
			modelTargetStar.setFireValueEnabled(false); 
			// Resets the model fields, then empties the raw key/content store, before the loop
			// below refills that store from the new row.
			modelTargetStar.resetModel();
			modelTargetStar.clearData();
			// copy the full line to the modelTargetStar data field so information can be retrieved by a model report.
			Vector allVector_forCopy = _rdbFile.getAllKeysVector();
			// Copies every column of the target row by key, using the plain getContent reader, so
			// empty cells are stored as they are instead of raising a warning or an error.
			for (int i_col=0;i_col<allVector_forCopy.size();i_col++){
				modelTargetStar.addDataKeyContent((String) allVector_forCopy.elementAt(i_col), _rdbFile.getContent((String) allVector_forCopy.elementAt(i_col), _targetLine));
			}
			
			// Stores the row indices and the table on the model itself, so the source of the
			// loaded target can be found from the model later.
			modelTargetStar.setTargetLine(_targetLine);
			modelTargetStar.setReferenceStarLine(_referenceStarLine);
			modelTargetStar.setRdbFileSymbolic(_rdbFile);
			
		    // The object code is read with the error-level accessor, like the magnitudes,
		    // coordinate system, equinox, epoch and coordinates below. The proper motions, radius,
		    // phase error, parallax, spectral type, velocities and integration time use the
		    // warn-level accessor.
		    String codeTarget = _rdbFile.getContentWithError(EnumColumnNames.OBJECTCODE,_targetLine);
			modelTargetStar.setObjectName(codeTarget);
			
			// log the target code
			LogMessagesFrame.getInstance().appendQuiet(4,"");
			LogMessagesFrame.getInstance().appendQuiet(4,"");
			LogMessagesFrame.getInstance().appendQuietDate(0,"ApesImportation:initObjectsParamsFromTable: codeTarget = "+codeTarget);

			// Expert-mode settings left from a previous target are cleared before the new values
			// go in.
			modelTargetStar.clearExpertMode(); 
			
			
			// apply new values to the model
			
			modelTargetStar.setAlphaProperMotionMilliArcsecPerYear(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.ALPHAPROPERMOTION_masperyear, _targetLine));
			modelTargetStar.setDeltaProperMotionMilliArcsecPerYear(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.DELTAPROPERMOTION_masperyear, _targetLine));
			
			// The target magnitudes use the error-level reader. The matching reference-star
			// magnitudes further down use the warn-level reader.
			modelTargetStar.setMagK(_rdbFile.getDoubleContentWithError(EnumColumnNames.MAGK,_targetLine));
			modelTargetStar.setMagV(_rdbFile.getDoubleContentWithError(EnumColumnNames.MAGV,_targetLine));
			modelTargetStar.setMagH(_rdbFile.getDoubleContentWithError(EnumColumnNames.MAGH,_targetLine));
			
			modelTargetStar.setStellarRadius_RSol(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.STELLARRADIUS,_targetLine));
			modelTargetStar.setErrorOnDifferentialPhase(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.ERRORDIFFERENTIALPHASE,_targetLine));
			modelTargetStar.setParallax_Mas(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.PARALLAX,_targetLine));
			
			modelTargetStar.setValue(EnumTargetStar.SPECTRALTYPE_STR,_rdbFile.getContentWithWarn(EnumColumnNames.SPECTRALTYPE,_targetLine));
			modelTargetStar.setValue(EnumTargetStar.RADIALVELOCITY_KMS_DBL, _rdbFile.getDoubleContentWithWarn(EnumColumnNames.RADIALVELOCITY,_targetLine));				
			modelTargetStar.setValue(EnumTargetStar.RADIALVELOCITYERROR_KMS_DBL, _rdbFile.getDoubleContentWithWarn(EnumColumnNames.RADIALVELOCITYERROR,_targetLine));
			
			modelTargetStar.setTotalIntegrationTime_sec(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.TOTALINTEGRATIONTIME,_targetLine));

			// Each later coordinate step reads from the same row, _targetLine.
			modelTargetStar.setCoordinatesSystem(_rdbFile.getContentWithError(EnumColumnNames.COORDINATESSYSTEM,_targetLine));
		
	
			// equinox coordinates
			String tempEquinoxInfo = _rdbFile.getContentWithError(EnumColumnNames.EQUINOXCOORDINATES_str,_targetLine);
			// Splits a prefixed equinox. A leading digit means the whole cell is the number and
			// the system defaults to "J": "2000" gives 2000.0 and "J". Otherwise the first
			// character is the system letter and the rest is the number: "B1950" gives 1950.0 and
			// "B". substring(0, 1) needs at least one character. A non-numeric remainder makes
			// Double.valueOf throw NumberFormatException, which the catch below does not handle.
			String tempEquinoxLetter =tempEquinoxInfo.substring(0, 1);
			if (tempEquinoxLetter.matches("\\d")){
				modelTargetStar.setEquinox(Double.valueOf(tempEquinoxInfo));
				modelTargetStar.setEquinoxSystem("J");

			}
			else{
				modelTargetStar.setEquinox(Double.valueOf(tempEquinoxInfo.substring(1)));
				modelTargetStar.setEquinoxSystem(tempEquinoxLetter);
			}
			
			
			// epoch coordinates
			String tempEpochInfo = _rdbFile.getContentWithError(EnumColumnNames.EPOCHCOORDINATES_dbl,_targetLine);
			// Same split as the equinox. For example, "J2015.5" gives epoch 2015.5 with system
			// "J", and "2015.5" gives the same result.
			String tempEpochLetter =tempEpochInfo.substring(0, 1);
			if (tempEpochLetter.matches("\\d")){
				modelTargetStar.setEpoch(Double.valueOf(tempEpochInfo));
				modelTargetStar.setEpochSystem("J");
			}
			else{
				modelTargetStar.setEpoch(Double.valueOf(tempEpochInfo.substring(1)));
				modelTargetStar.setEpochSystem(tempEpochLetter);
			}

			
			// retrieve coordinates
			String alpha_deg = _rdbFile.getContentWithError(EnumColumnNames.RIGHTASCENSION,_targetLine);
			String delta_deg = _rdbFile.getContentWithError(EnumColumnNames.DECLINATION,_targetLine);
			
			// Right ascension and declination are passed to the model as the formatted strings
			// from the table, and the model converts them.
			modelTargetStar.setAlphaDegre(alpha_deg);
			modelTargetStar.setDeltaDegre(delta_deg);
			// Called only after the proper motions, equinox, epoch and both coordinates above have
			// been set on the model.
			modelTargetStar.correctProperMotion(); // recalculate alphaJ2000_deg and deltaJ2000_deg

			// The debug line compares the model's parsed alpha in degrees with the raw table
			// string.
			System.out.println("ApesImportation:initObjectsParamsFromTable: alpha target="+modelTargetStar.getAlphaDegre()+" "+_rdbFile.getContentWithWarn(EnumColumnNames.RIGHTASCENSION,_targetLine));
				
				
			//--------------------------------------------------------------------------
			//  Reference Stars
			//--------------------------------------------------------------------------
			for (int i_refStar = 0 ; i_refStar<_numberOfReferenceStars;i_refStar++){
				
				// Reference star i sits on row _targetLine + i + 1, right after the target row.
				// With target row 10 and three stars, rows 11, 12 and 13 are read into models 0, 1
				// and 2. The ETC result at the same index receives that star's integration time.
				ModelReferenceStar modelReferenceStar = GroupModelReferenceStar.getInstance().getModelReferenceStar(i_refStar);
				ModelEtcResult modelEtcResult         = GroupModelEtcResult.getInstance().getModelEtcResult(i_refStar);
				
				// Each reference model is silenced and reset before its fields are overwritten, so
				// it neither notifies on each setter nor keeps values from the previous target.
				modelReferenceStar.setFireValueEnabled(false);
				modelReferenceStar.resetModel();
				System.out.println("ApesImportation:initObjectsParamsFromTable: Read param for reference star="+(i_refStar +1)+"/"+_numberOfReferenceStars);
				// The object code is mandatory on every reference row. Each reference row also
				// needs its coordinate system, equinox and epoch. The other per-star fields only
				// warn when empty.
				modelReferenceStar.setObjectName(_rdbFile.getContentWithError(EnumColumnNames.OBJECTCODE,_targetLine+i_refStar +1));
				
				
				modelReferenceStar.setAlphaProperMotionMilliArcsecPerYear(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.ALPHAPROPERMOTION_masperyear,_targetLine+i_refStar +1));
				modelReferenceStar.setDeltaProperMotionMilliArcsecPerYear(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.DELTAPROPERMOTION_masperyear,_targetLine+i_refStar +1));
				
				// the reference star integration time is used as max differential averaging time
				modelEtcResult.setMaxDiffAveragingTimeSec(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.TOTALINTEGRATIONTIME,_targetLine+i_refStar +1));
								
				// The reference magnitudes use the warn-level reader, unlike the target
				// magnitudes.
				modelReferenceStar.setMagK(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.MAGK,_targetLine+i_refStar +1));
				modelReferenceStar.setMagV(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.MAGV,_targetLine+i_refStar +1));
				modelReferenceStar.setMagH(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.MAGH,_targetLine+i_refStar +1));
				
				modelReferenceStar.setStellarRadius_RSol(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.STELLARRADIUS,_targetLine+i_refStar +1));
				                                     
				modelReferenceStar.setParallax_Mas(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.PARALLAX,_targetLine+i_refStar +1));
				
				
				modelReferenceStar.setValue(EnumReferenceStar.SPECTRALTYPE_STR,_rdbFile.getContentWithWarn(EnumColumnNames.SPECTRALTYPE,_targetLine+i_refStar +1));
				modelReferenceStar.setValue(EnumReferenceStar.RADIALVELOCITY_KMS_DBL, _rdbFile.getDoubleContentWithWarn(EnumColumnNames.RADIALVELOCITY,_targetLine+i_refStar +1));				
				modelReferenceStar.setValue(EnumReferenceStar.RADIALVELOCITYERROR_KMS_DBL,_rdbFile.getDoubleContentWithWarn(EnumColumnNames.RADIALVELOCITYERROR,_targetLine+i_refStar +1));
				
				modelReferenceStar.setCoordinatesSystem(_rdbFile.getContentWithError(EnumColumnNames.COORDINATESSYSTEM,_targetLine+i_refStar +1));
							

				// Same prefix split as for the target equinox and epoch, applied to the reference
				// row.
				String tempRefEquinoxInfo = _rdbFile.getContentWithError(EnumColumnNames.EQUINOXCOORDINATES_str,_targetLine+i_refStar +1);
				String tempRefEquinoxLetter =tempRefEquinoxInfo.substring(0, 1);
			
				if (tempRefEquinoxLetter.matches("\\d")){
					modelReferenceStar.setEquinox(Double.valueOf(tempRefEquinoxInfo));
					modelReferenceStar.setEquinoxSystem("J");

				}
				else{
					modelReferenceStar.setEquinox(Double.valueOf(tempRefEquinoxInfo.substring(1)));
					modelReferenceStar.setEquinoxSystem(tempRefEquinoxLetter);
				}
				
				
				// epoch coordinates
				String tempRefEpochInfo = _rdbFile.getContentWithError(EnumColumnNames.EPOCHCOORDINATES_dbl,_targetLine+i_refStar +1);
				String tempRefEpochLetter =tempRefEpochInfo.substring(0, 1);
				if (tempRefEpochLetter.matches("\\d")){
					modelReferenceStar.setEpoch(Double.valueOf(tempRefEpochInfo));
					modelReferenceStar.setEpochSystem("J");
				}
				else{
					modelReferenceStar.setEpoch(Double.valueOf(tempRefEpochInfo.substring(1)));
					modelReferenceStar.setEpochSystem(tempRefEpochLetter);
				}
				
				// references star coordinates
				double alphaRefStar_deg = getAlphaReference_deg( _rdbFile,modelTargetStar,_targetLine ,i_refStar);
				double deltaRefStar_deg = getDeltaReference_deg( _rdbFile,modelTargetStar,_targetLine ,i_refStar);
				System.out.println("ApesImportation:initObjectsParamsFromTable: reference star, targetLine="+_targetLine+" cpt="+i_refStar+" Alpha="+alphaRefStar_deg+" Delta="+deltaRefStar_deg);
				// Coordinates are set before correctProperMotion, matching the order used for the
				// target.
				modelReferenceStar.setAlphaDeltaDegre(alphaRefStar_deg, deltaRefStar_deg);
				modelReferenceStar.correctProperMotion();
				// Notification is switched back on here, but this model's explicit fire waits for
				// the notification phase below.
				modelReferenceStar.setFireValueEnabled(true);

			}
			
			
			// set the reference star selected
			
			GroupModelReferenceStar groupModelReferenceStars = GroupModelReferenceStar.getInstance();
			// The group is silenced so that setting the count and the selected index does not
			// notify before the other models are filled.
			groupModelReferenceStars.setFireValueEnabled(false);
			
			// The count is stored before the selected index. The demo path passes index 0 with a
			// count of 1, so the index is zero-based like i_refStar.
			groupModelReferenceStars.setCurrentNumberOfReferenceStars(_numberOfReferenceStars);
			groupModelReferenceStars.setReferenceStarIndex(_referenceStarNumber);
			//--------------------------------------------------------------------------
			// Orbital params
			//--------------------------------------------------------------------------
			int numberOfPlanets=getCurrentNumberOfValidPlanets(_rdbFile,_targetLine);
			for (int i_planet = 0 ; i_planet<numberOfPlanets;i_planet++){
				// Model i_planet is filled from the columns with suffix i_planet + 1. The
				// three-argument reader takes that suffix before the row index, so planet model 0
				// reads the "_1" columns of the target row.
				ModelOrbitalParams modelOrbitalParams = GroupModelOrbitalParams.getInstance().getModelOrbitalParams(i_planet);
				modelOrbitalParams.setFireValueEnabled(false);
				modelOrbitalParams.resetModel();
			    // The table holds T0 as a Julian Date. Subtracting 2400000.5 gives a Modified
			    // Julian Date: 2454460.5 becomes 54460.0, the same scale the demo path sets
			    // directly.
			    modelOrbitalParams.setT0_day(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.T0_jd,i_planet +1,_targetLine)-2400000.5);
				modelOrbitalParams.setP_day(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.PERIODDAY,i_planet +1,_targetLine));
				modelOrbitalParams.setEcc(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.ECCENTRICITY,i_planet +1,_targetLine));
				modelOrbitalParams.setA_mau(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.SEMIMAJORAXIS_mau,i_planet +1,_targetLine));
				modelOrbitalParams.setinc_deg(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.INCLINATION_deg,i_planet +1,_targetLine));
				modelOrbitalParams.setomega_deg(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.OMEGA_LC_deg,i_planet +1,_targetLine));
				modelOrbitalParams.setOMEGA_deg(_rdbFile.getDoubleContentWithWarn(EnumColumnNames.OMEGA_UC_deg,i_planet +1,_targetLine));
				modelOrbitalParams.setFireValueEnabled(true);
			}

			//      Set the number of planets
			GroupModelOrbitalParams groupModelOrbitalParams = GroupModelOrbitalParams.getInstance();
			groupModelOrbitalParams.setFireValueEnabled(false);
			
			// The group's planet count is written after the per-planet models, while the group is
			// still silent.
			groupModelOrbitalParams.setValue(EnumOrbitalParamsGroup.CURRENTNUMBEROFPLANETS_INT,numberOfPlanets);
			
			// modify the sideral time if time is > 0
			
			if (_sidTime_sec >0) {
				
				System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ sideralTime_sec>0 = "+_sidTime_sec);
				// Silenced here and fired only at the very end, under the same condition. A
				// sidereal time of zero or less leaves the observation moment untouched and
				// unfired.
				ModelObservationMoment.getInstance().setFireValueEnabled(false);
				ModelObservationMoment.getInstance().setLocalSideralTime_sec(_sidTime_sec);

			}
			// One id is shared by every fire below, so each notification of this load carries the
			// same change source.
			UUID sourceThatChangedDataUUID = UUID.randomUUID();

			System.out.println("---------------------------------------------------------------------------------------------");
			System.out.println("ApesImportation:initObjectsParamsFromTable:fireValueChanged on groupModelReferenceStar");
			System.out.println("---------------------------------------------------------------------------------------------");
			// Fire order is: reference group, each reference star, target, orbital group, each
			// planet, then the observation moment. Reordering these changes the order in which
			// listeners see the new data.
			groupModelReferenceStars.setFireValueEnabled(true);
			groupModelReferenceStars.fireValueChangedConditional(null,sourceThatChangedDataUUID);
			for (int i_refStar = 0 ; i_refStar<_numberOfReferenceStars;i_refStar++){
				
				System.out.println("---------------------------------------------------------------------------------------------");
				System.out.println("ApesImportation:initObjectsParamsFromTable:fireValueChanged on modelReferenceStar No "+i_refStar);
				System.out.println("---------------------------------------------------------------------------------------------");
				// Uses the same indices as the filling loop, so exactly the models written above
				// are re-enabled and fired.
				GroupModelReferenceStar.getInstance().getModelReferenceStar(i_refStar).setFireValueEnabled(true);
				GroupModelReferenceStar.getInstance().getModelReferenceStar(i_refStar).fireValueChangedConditional(null,sourceThatChangedDataUUID);
			}
			System.out.println("---------------------------------------------------------------------------------------------");
			System.out.println("ApesImportation:initObjectsParamsFromTable:fireValueChanged on modelTargetStar");
			System.out.println("---------------------------------------------------------------------------------------------");
			// The target fires only after all reference stars, so its listeners already see the
			// new reference values.
			modelTargetStar.setFireValueEnabled(true);
			modelTargetStar.fireValueChangedConditional(null,sourceThatChangedDataUUID);
			
			
			System.out.println("---------------------------------------------------------------------------------------------");
			System.out.println("ApesImportation:initObjectsParamsFromTable:fireValueChanged on groupModelOrbitalParams");
			System.out.println("---------------------------------------------------------------------------------------------");
			// The orbital group and its planets fire after the target, one model for each planet
			// counted above.
			groupModelOrbitalParams.setFireValueEnabled(true);
			groupModelOrbitalParams.fireValueChangedConditional(null,sourceThatChangedDataUUID);
			for (int i_planet = 0 ; i_planet<numberOfPlanets;i_planet++){
				System.out.println("---------------------------------------------------------------------------------------------");
				System.out.println("ApesImportation:initObjectsParamsFromTable:fireValueChanged on modelOrbitalParams No "+i_planet);
				System.out.println("---------------------------------------------------------------------------------------------");

				GroupModelOrbitalParams.getInstance().getModelOrbitalParams(i_planet).setFireValueEnabled(true);
				GroupModelOrbitalParams.getInstance().getModelOrbitalParams(i_planet).fireValueChangedConditional(null,sourceThatChangedDataUUID);
			}
			
			
			// modify the sideral time if time is > 0
			
			if (_sidTime_sec >0) {
				
				System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ sideralTime_sec>0 = "+_sidTime_sec);
				
				// Mirrors the disable step above, with the same condition on _sidTime_sec.
				ModelObservationMoment.getInstance().setFireValueEnabled(true);
				ModelObservationMoment.getInstance().fireValueChangedConditional(null,sourceThatChangedDataUUID);

			}
	
		} catch (ExceptionRdbEmptyColumn e) {
			// getIndex() is -1 for a column without a planet suffix. Any other value is appended
			// as "_n", so index 2 shows the column name followed by "_2".
			e.printStackTrace();
			String indexStr="";
			if (e.getIndex()!=-1){
				indexStr="_"+e.getIndex();
			}
			// A modal dialog with no parent frame. It blocks until dismissed, and the load is not
			// resumed afterwards.
			JOptionPane.showMessageDialog(	null,
					"At least, one mandatory column contains an empty string:"+"\n\n"+
							"Symbolic Name = "+e.getSymbolicName()+"\n"+
							"Column Name = "+e.getUserName()+indexStr+"\n"+"\n"+
							"More information in the \"Apes->Help->Debug->Log Messages\" window."+"\n"+
							"WARNING the actual target is corrupted, please reload a trusted target",
							"Mandatory value undefined",
							JOptionPane.ERROR_MESSAGE);
			
		}

	}
	
	/**
	 * @param _rdbFile
	 * @return the number of defined planet for this object
	 * @throws ExceptionRdbEmptyColumn: if one of the cells is empty
	 * 
	 */
	private int getCurrentNumberOfValidPlanets(RdbFileSymbolic<EnumColumnNames> _rdbFile, int _targetLine) throws ExceptionRdbEmptyColumn {
		// Counts planets by probing the suffixed columns "_1" up to "_max". A planet counts when
		// all checked columns pass; the first planet that fails ends the count.
		int maxNumberPlanet= ModelGlobals.getInstance().getMaxNumberOfPlanets();
		int returnNumber =0;
		 // Only period, small omega and T0 decide whether a planet counts. Eccentricity, axis,
		 // inclination and large Omega are read later without this check.
		 ArrayList<EnumColumnNames> columnNeed = new ArrayList<>();
		 columnNeed.add(EnumColumnNames.PERIODDAY);
		 columnNeed.add(EnumColumnNames.OMEGA_LC_deg);
		 columnNeed.add(EnumColumnNames.T0_jd);
		 
		 // go through all the columns, without the <_X> suffix
		 planets:
		 for (int i_planets=1;i_planets<=maxNumberPlanet;i_planets++){
			 for (EnumColumnNames symbolicName : columnNeed){
				// The user column name carries a "<_X>" placeholder. It is removed and the planet
				// suffix is appended, so a name like "X<_X>" becomes "X_2" for planet 2.
				String userName = _rdbFile.getNameTranslator().getUserNameFromSymbolicName(symbolicName);
				
				userName = userName.replaceAll("<_X>", "");
				// The test below is short-circuited: a missing column is never read. The value
				// tests use startsWith, so "-1.5" and "-12" also end the count, as does "0.05". A
				// cell of just "0" does not end it.
				userName=userName+"_"+i_planets;
				// stop checking this planet if the column is missing or the value starts with -1 or 0.0
				if (!_rdbFile.columnExists(userName)||
					_rdbFile.getContentWithWarn(symbolicName, i_planets, _targetLine).startsWith("-1")||
					_rdbFile.getContentWithWarn(symbolicName, i_planets, _targetLine).startsWith("0.0")
						){
					// The planets are loaded from "_1" up to the count, so this planet and the
					// later ones are left out. For example, with max 3, a period of "-1" on
					// planet 2 and all valid values on planet 3, the result is 1.
					returnNumber=i_planets-1;
					// The labeled break leaves both loops at once, so no later planet is examined
					// after the first failure.
					break planets;
				}
				// Updated after each passing column. Once all three columns of planet n pass, the
				// running count equals n.
				returnNumber=i_planets;
			 }
		 }
		 
		// Console trace of the final count for this target.
		System.out.println("ApesImportation:getCurrentNumberOfValidPlanets:This target has "+returnNumber+" Planets");
		return returnNumber;

	}


	/**
	 * calculate and return the alpha of the reference star from the value read in the file,
	 * or from the target alpha plus the offset column if no value is given
	 */
	private static double getAlphaReference_deg( RdbFileSymbolic<EnumColumnNames> _rdbFile,
			ModelTargetStar modelTargetStar,
			int _targetLine ,
			int _refStarNumber) throws ExceptionRdbEmptyColumn{
		
		
		// Read with plain getContent, so an empty cell does not raise anything here. An empty or
		// "~" cell selects the offset fallback instead.
		double alpha_deg;
		String refStarAlpha = _rdbFile.getContent(EnumColumnNames.RIGHTASCENSION,_targetLine+_refStarNumber +1);
		// case if there is an alpha refstar in the table
		if (refStarAlpha.trim().length()!=0&&!refStarAlpha.trim().equals("~")){			
			// Converts sexagesimal hours to seconds of time, then to degrees at 15 degrees per
			// hour: 3600 seconds of time times 15 divided by 3600 gives 15 degrees.
			alpha_deg=TimeConversion.convertFormattedHourToSecOfTime(refStarAlpha) *15.0/ (3600.0);
			
		}
		else{
			// warning proper motion is not taken in account
			alpha_deg=modelTargetStar.getAlphaDegre()+_rdbFile.getDoubleContentWithError(EnumColumnNames.DELTAALPHA_asec, _targetLine+_refStarNumber+1)/3600.0/Math.cos(modelTargetStar.getDeltaRadian());
			// Console note that proper motion is not applied when the offset branch is taken.
			System.out.println("ApesImportation:getAlphaReference_deg:!!!!!! pm not taken in account");
			
		}
	
	
		// Java's % keeps the sign of the left operand, hence the second one: 370 becomes 10 and
		// -5 becomes 355.
		return (alpha_deg%360.0+360.0)%360.0;
		

	}

	/**
	 * calculate and return the delta of the reference star from the value read in the file,
	 * or from the target delta plus the offset column if no value is given
	 */
	private static double getDeltaReference_deg( RdbFileSymbolic<EnumColumnNames> _rdbFile,
											 ModelTargetStar modelTargetStar,
											 int _targetLine ,
											 int _refStarNumber) throws ExceptionRdbEmptyColumn{
		
		
		double delta_deg;
		// The same absence rule as alpha: empty or "~" means the position comes from the target
		// plus an offset.
		String refStarDelta = _rdbFile.getContent(EnumColumnNames.DECLINATION,_targetLine+_refStarNumber +1);
		if (refStarDelta.trim().length()!=0&&!refStarDelta.trim().equals("~")){	
			// Converts sexagesimal degrees to arcseconds, then to degrees at 3600 arcseconds per
			// degree: 15195.01 arcsec gives about 4.22084 degrees.
			delta_deg=TimeConversion.convertFormattedAngleToSecOfAngle(refStarDelta)/3600.0;
		}
		else{
			// None reference star defined, warning PROPERMOTION is not take into accound!!!		
			delta_deg=modelTargetStar.getDeltaDegre()+_rdbFile.getDoubleContentWithError(EnumColumnNames.DELTADELTA_asec, _targetLine+_refStarNumber+1)/3600.0;
			System.out.println("ApesImportation:getDeltaReference_deg:!!!!!! pm not taken in account");
			
		}
	
		// Java's % keeps the sign of the left operand: 95 gives 5, -95 gives -5, and values
		// strictly between -90 and 90 are returned unchanged.
		return delta_deg%90.0;
		

	}
	
	
	/**
	 * 
	 * set the ModelObject with constant value for demo or tutorial purpose
	 */
	public void initObjectForDemo(){
		// Console banner marking the start of a demo load.
		System.out.println("++++++++++++______________________________________________________________+++++++++++++++");
		System.out.println("++++++++++++______________    initObjectForDemo          _________________+++++++++++++++");
		System.out.println("++++++++++++______________________________________________________________+++++++++++++++");
	


			//------------------------------------------------------------------------------
			//   TARGET STAR
			//------------------------------------------------------------------------------
		
			ModelTargetStar modelTargetStar=ModelTargetStar.getInstance();

			// prevent notification for each time firePropertyChange is fired
			modelTargetStar.setFireValueEnabled(false); 
			// Only the raw key/content store is emptied here. The named fields are overwritten one
			// by one below.
			modelTargetStar.clearData();

			
			// Row indices of -1 and a null table record that no table backs the demo target.
			modelTargetStar.setTargetLine(-1);
			modelTargetStar.setReferenceStarLine(-1);
			modelTargetStar.setRdbFileSymbolic(null);
			
		    String codeTarget = "DemoStar";
			modelTargetStar.setObjectName(codeTarget);
			
		
			modelTargetStar.clearExpertMode(); 
			
			
			// apply new values to the model
			
			modelTargetStar.setAlphaProperMotionMilliArcsecPerYear(100);
			modelTargetStar.setDeltaProperMotionMilliArcsecPerYear(100);
			
			modelTargetStar.setMagK(5.8);
			modelTargetStar.setMagV(7.6);
			modelTargetStar.setMagH(6.3);
			
			modelTargetStar.setStellarRadius_RSol(0.9);
			modelTargetStar.setErrorOnDifferentialPhase(10);
			modelTargetStar.setCoordinatesSystem("ICRS");
			modelTargetStar.setParallax_Mas(775);
			
			modelTargetStar.setValue(EnumTargetStar.SPECTRALTYPE_STR,"G5");
			modelTargetStar.setValue(EnumTargetStar.RADIALVELOCITY_KMS_DBL, 0d);				
			modelTargetStar.setValue(EnumTargetStar.RADIALVELOCITYERROR_KMS_DBL, 0d);
			
			modelTargetStar.setTotalIntegrationTime_sec(1800);
		
	
			// equinox coordinates
			String tempEquinoxInfo = "J2000";
			String tempEquinoxLetter =tempEquinoxInfo.substring(0, 1);
			if (tempEquinoxLetter.matches("\\d")){
				modelTargetStar.setEquinox(Double.valueOf(tempEquinoxInfo));
				modelTargetStar.setEquinoxSystem("J");

			}
			else{
				modelTargetStar.setEquinox(Double.valueOf(tempEquinoxInfo.substring(1)));
				modelTargetStar.setEquinoxSystem(tempEquinoxLetter);
			}
			
			
			// epoch coordinates
			String tempEpochInfo = "J2000";
			String tempEpochLetter =tempEpochInfo.substring(0, 1);
			if (tempEpochLetter.matches("\\d")){
				modelTargetStar.setEpoch(Double.valueOf(tempEpochInfo));
				modelTargetStar.setEpochSystem("J");
			}
			else{
				modelTargetStar.setEpoch(Double.valueOf(tempEpochInfo.substring(1)));
				modelTargetStar.setEpochSystem(tempEpochLetter);
			}

			
			// coordinates
			String alpha_deg = "2h04m41.580s";
			String delta_deg = "-04:13:15.010";
			
			modelTargetStar.setAlphaDegre(alpha_deg);
			modelTargetStar.setDeltaDegre(delta_deg);
			modelTargetStar.correctProperMotion(); // recalculate alphaJ2000_deg and deltaJ2000_deg

			
				
			//--------------------------------------------------------------------------
			//  Reference Stars
			//--------------------------------------------------------------------------
			int numberOfReferenceStars = 1;
			int referenceStarNumber=0;
			for (int i_refStar = 0 ; i_refStar<numberOfReferenceStars;i_refStar++){
				
				ModelReferenceStar modelReferenceStar = GroupModelReferenceStar.getInstance().getModelReferenceStar(i_refStar);
				ModelEtcResult modelEtcResult 		  = GroupModelEtcResult.getInstance().getModelEtcResult(i_refStar);
				
				modelReferenceStar.setFireValueEnabled(false);
				System.out.println("ApesImportation:initObjectsParamsFromTable: Read param for reference star="+(i_refStar +1)+"/"+numberOfReferenceStars);
				modelReferenceStar.setObjectName("ReferenceStarDemo");
				
				
				modelReferenceStar.setAlphaProperMotionMilliArcsecPerYear(50);
				modelReferenceStar.setDeltaProperMotionMilliArcsecPerYear(200);
				
				// The demo reference star's integration time limit, in seconds, stands in for the
				// table's integration-time column.
				modelEtcResult.setMaxDiffAveragingTimeSec(100);
								
				modelReferenceStar.setMagK(5);
				modelReferenceStar.setMagV(7);
				modelReferenceStar.setMagH(6);
				
				modelReferenceStar.setStellarRadius_RSol(0.5);
				                                     
				modelReferenceStar.setParallax_Mas(4);
				
				
				modelReferenceStar.setValue(EnumReferenceStar.SPECTRALTYPE_STR,"G5");
				modelReferenceStar.setValue(EnumReferenceStar.RADIALVELOCITY_KMS_DBL, 0d);				
				modelReferenceStar.setValue(EnumReferenceStar.RADIALVELOCITYERROR_KMS_DBL,0d);
							

				String tempRefEquinoxInfo = "J2000";
				String tempRefEquinoxLetter =tempRefEquinoxInfo.substring(0, 1);
			
				if (tempRefEquinoxLetter.matches("\\d")){
					modelReferenceStar.setEquinox(Double.valueOf(tempRefEquinoxInfo));
					modelReferenceStar.setEquinoxSystem("J");

				}
				else{
					modelReferenceStar.setEquinox(Double.valueOf(tempRefEquinoxInfo.substring(1)));
					modelReferenceStar.setEquinoxSystem(tempRefEquinoxLetter);
				}
				
				
				// epoch coordinates
				String tempRefEpochInfo = "J2000";
				String tempRefEpochLetter =tempRefEpochInfo.substring(0, 1);
				if (tempRefEpochLetter.matches("\\d")){
					modelReferenceStar.setEpoch(Double.valueOf(tempRefEpochInfo));
					modelReferenceStar.setEpochSystem("J");
				}
				else{
					modelReferenceStar.setEpoch(Double.valueOf(tempRefEpochInfo.substring(1)));
					modelReferenceStar.setEpochSystem(tempRefEpochLetter);
				}
				
				// references star coordinates
				
				
				double alphaRefStar_deg = 31.17547826567215;
				double deltaRefStar_deg = -4.220836111028961;
				modelReferenceStar.setAlphaDeltaDegre(alphaRefStar_deg, deltaRefStar_deg);
				modelReferenceStar.correctProperMotion();
				modelReferenceStar.setFireValueEnabled(true);

			}
			
			
			// set the reference star selected
			
			GroupModelReferenceStar groupModelReferenceStars = GroupModelReferenceStar.getInstance();
			groupModelReferenceStars.setFireValueEnabled(false);
			
			groupModelReferenceStars.setCurrentNumberOfReferenceStars(numberOfReferenceStars);
			groupModelReferenceStars.setReferenceStarIndex(referenceStarNumber);
			//--------------------------------------------------------------------------
			// Orbital params
			//--------------------------------------------------------------------------
			int numberOfPlanets=1;
			for (int i_planet = 0 ; i_planet<numberOfPlanets;i_planet++){
				ModelOrbitalParams modelOrbitalParams = GroupModelOrbitalParams.getInstance().getModelOrbitalParams(i_planet);
				modelOrbitalParams.setFireValueEnabled(false);
			    modelOrbitalParams.setP_day(200);
				modelOrbitalParams.setT0_day(54460);
				modelOrbitalParams.setEcc(0.9);
				modelOrbitalParams.setA_mau(2.92);
				modelOrbitalParams.setinc_deg(20);
				modelOrbitalParams.setomega_deg(-51);
				modelOrbitalParams.setOMEGA_deg(36);
				modelOrbitalParams.setFireValueEnabled(true);
			}

			//      Set the number of planets
			GroupModelOrbitalParams groupModelOrbitalParams = GroupModelOrbitalParams.getInstance();
			groupModelOrbitalParams.setFireValueEnabled(false);
			
			groupModelOrbitalParams.setValue(EnumOrbitalParamsGroup.CURRENTNUMBEROFPLANETS_INT,numberOfPlanets);
			
			// The notification phase matches the table path, minus the observation-moment step,
			// since the demo sets no sidereal time.
			UUID sourceThatChangedDataUUID = UUID.randomUUID();

			System.out.println("---------------------------------------------------------------------------------------------");
			System.out.println("ApesImportation:initObjectsParamsFromTable:fireValueChanged on groupModelReferenceStar");
			System.out.println("---------------------------------------------------------------------------------------------");
			// Same firing order as the table path: reference group, reference star, target,
			// orbital group, planet.
			groupModelReferenceStars.setFireValueEnabled(true);
			groupModelReferenceStars.fireValueChangedConditional(null,sourceThatChangedDataUUID);
			for (int i_refStar = 0 ; i_refStar<numberOfReferenceStars;i_refStar++){
				
				System.out.println("---------------------------------------------------------------------------------------------");
				System.out.println("ApesImportation:initObjectsParamsFromTable:fireValueChanged on modelReferenceStar No "+i_refStar);
				System.out.println("---------------------------------------------------------------------------------------------");
				GroupModelReferenceStar.getInstance().getModelReferenceStar(i_refStar).setFireValueEnabled(true);
				GroupModelReferenceStar.getInstance().getModelReferenceStar(i_refStar).fireValueChangedConditional(null,sourceThatChangedDataUUID);
			}
			System.out.println("---------------------------------------------------------------------------------------------");
			System.out.println("ApesImportation:initObjectsParamsFromTable:fireValueChanged on modelTargetStar");
			System.out.println("---------------------------------------------------------------------------------------------");
			modelTargetStar.setFireValueEnabled(true);
			modelTargetStar.fireValueChangedConditional(null,sourceThatChangedDataUUID);
			
			
			System.out.println("---------------------------------------------------------------------------------------------");
			System.out.println("ApesImportation:initObjectsParamsFromTable:fireValueChanged on groupModelOrbitalParams");
			System.out.println("---------------------------------------------------------------------------------------------");
			groupModelOrbitalParams.setFireValueEnabled(true);
			groupModelOrbitalParams.fireValueChangedConditional(null,sourceThatChangedDataUUID);
			for (int i_planet = 0 ; i_planet<numberOfPlanets;i_planet++){
				System.out.println("---------------------------------------------------------------------------------------------");
				System.out.println("ApesImportation:initObjectsParamsFromTable:fireValueChanged on modelOrbitalParams No "+i_planet);
				System.out.println("---------------------------------------------------------------------------------------------");

				GroupModelOrbitalParams.getInstance().getModelOrbitalParams(i_planet).setFireValueEnabled(true);
				GroupModelOrbitalParams.getInstance().getModelOrbitalParams(i_planet).fireValueChangedConditional(null,sourceThatChangedDataUUID);
			}
		
	}
	/**
	 * Prints the current call stack, taken from a new Throwable, keeping only frames in the
	 * org.renvivel.paos.apes package. The first frame printed is showTrace itself.
	 */
	public void showTrace(){
		// A new Throwable captures the stack at this point without being thrown, and its first
		// element is showTrace itself.
		StackTraceElement[] t = new Throwable().getStackTrace();
System.out.println("+--------STACK------------------------------------------+");

		for (int i=0;i<t.length;i++){
			// Frames are kept by testing whether their text starts with the application package,
			// so library and JDK frames are skipped.
			if (t[i].toString().startsWith("org.renvivel.paos.apes")||(t[i].toString().startsWith("org.renvivel.paos.apes"))){
				System.out.println("| "+t[i]);
			}
		}
System.out.println("+---END--STACK------------------------------------------+");

	}

}
