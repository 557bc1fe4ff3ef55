/*
 * A Swing panel shows three stacked rows of read-only fields: time of observation, observing
 * context, and target plus reference star. It registers itself with five singleton models. Each
 * change event from any of them makes valueChanged re-read every model it needs and rewrite all
 * the fields, whichever model fired. The MJD, hour angle and reference-star values are all derived
 * from the current sidereal time, the MJD and the day fraction held by ModelObservationDate and
 * ModelObservationMoment.
 */
package org.renvivel.paos.apes.uif;

import ch.unige.obs.skops.astro.Airmass;
import ch.unige.obs.skops.astro.AstronomicalData;
import ch.unige.obs.skops.modelEnums.EnumObservationDate;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.models.ModelObservatoryPosition;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;
import ch.unige.obs.skops.util.TimeConversion;

import java.awt.Color;
import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.renvivel.paos.apes.astrometry.ModelParallacticMotion;
import org.renvivel.paos.apes.baseline.ModelBaseLine;
import org.renvivel.paos.apes.modelEnums.EnumObservationMoment;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelObservationMoment;
import org.renvivel.paos.apes.models.ModelReferenceStar;
import org.renvivel.paos.apes.models.ModelTargetStar;
import org.renvivel.paos.apes.orm.EnumObservingRunManagement;
import org.renvivel.paos.apes.orm.ModelObservingRunManagement;

import uk.ac.starlink.pal.Pal;
import uk.ac.starlink.pal.palError;

/** <b>MVC viewer to display all the informations about the app (Time,Lst,Date, Object informations etc...).</b><br><br>
 * 
 * This viewer is a JPanel and displays, using simple JFormattedTextFields,
 * the information contained in the different models. 
 * It listens to the models and is updated whenever one of them changes.
**/
public class GeneralInformationsPanel extends JPanel implements InterfaceMvcListener {

	/** Serial Version UID */
	private static final long serialVersionUID = 7496626149685249867L;  

	/** All the fields to display the informations on the UIF */
	private JFormattedTextField dateUtFTF, dateField, universalTimeFTF, modifiedJulianDayFTF, yearFTF, siteField, baseLineField, runField, localSideralTimeFTF, localMiddleNightSideralTimeFTF, localCivilTimeFTF, targetField, rightAscensionField, declinationField, airMassFTF, hourAngleFTF, roFTF, paFTF, kMagFTF, deltaKMagFTF;
	
	/** Default format for the header  fields used to format the field  */
	private NumberFormat modifiedJulianDayFormat;
	
	/**
	 * Panel background, also applied to every field by setField so that fields blend into their
	 * rows; it is a field initializer, so it is set before the constructor builds any row.
	 */
	Color bgPanelColor = Color.white;
	
	
	//
	// ************************************************************************************************
	// Constructor of class
	// ************************************************************************************************
	//
	/** General Constructor. Build the UIF elements. */
	public GeneralInformationsPanel(){
		
		// Shared by the MJD and year fields, this formatter always renders exactly five decimals
		// in the default locale, e.g. 58000.25 becomes 58000.25000 with locale grouping.
		modifiedJulianDayFormat = NumberFormat.getNumberInstance();
		modifiedJulianDayFormat.setMaximumFractionDigits(5);
		modifiedJulianDayFormat.setMinimumFractionDigits(5);
		
		// Rows stack top to bottom in the order added: time, observation, object.
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		// The three create methods assign every display field, so they must run before the
		// listener registrations below, because valueChanged writes into all of them.
		add(createTimeLine());
		add(createObservationLine());
		add(createObjectLine());
		
		
		// Declaring the mvc models listeners
		ModelObservatoryPosition.getInstance().addValueListener(this);
		ModelObservationDate.getInstance().addValueListener(this);
		ModelObservationMoment.getInstance().addValueListener(this);
		ModelTargetStar.getInstance().addValueListener(this);
		// ModelObservingRunManagement, GroupModelReferenceStar and ModelParallacticMotion are read
		// in valueChanged but not listened to, so their changes appear only once one of these five
		// models fires.
		ModelBaseLine.getInstance().addValueListener(this);
		
	}

	
	
	//
	// ************************************************************************************************
	// Private methods
	// ************************************************************************************************
	//
	/** Configure a read-only display field. 
	 * @param defaultFTF */
	private void setField(JFormattedTextField defaultFTF, int colormn, Font font, Color col) {
		// The column count sets the preferred width in characters, which is what sizes each field
		// in its FlowLayout row.
		defaultFTF.setColumns(colormn);
		defaultFTF.setFont(font);
		defaultFTF.setHorizontalAlignment(JFormattedTextField.LEFT);
		defaultFTF.setForeground(col);
		defaultFTF.setBackground(bgPanelColor);
		// Non-editable and borderless, the field looks like a label; values only arrive from
		// valueChanged.
		defaultFTF.setEditable(false);
		defaultFTF.setBorder(javax.swing.BorderFactory.createEmptyBorder());
		
	}
	
	
	
	/** Create the UIF for the General time selection (Date, MJD, JD...). 
	 * @return  */
	private JPanel createTimeLine(){
		// The time row uses 16-point bold, larger than the 14 points of the other two rows.
		java.awt.Font labelFont = new java.awt.Font("TimesRoman", Font.BOLD, 16);
		java.awt.Color valueColor = new java.awt.Color(  1,1, 112);
		
		JPanel panel = new JPanel();
		panel.setBackground(bgPanelColor);
		JLabel dateUtLabel = new JLabel(" Date (UT):");
		dateUtLabel.setFont(labelFont);
		dateUtFTF = new JFormattedTextField();
		setField(dateUtFTF, 8, labelFont,valueColor);
				
		panel.add(dateUtLabel);
		panel.add(dateUtFTF);  
		
		
		JLabel utLabel = new JLabel(" UT:");
		utLabel.setFont(labelFont);
		universalTimeFTF = new JFormattedTextField();
		setField(universalTimeFTF, 6, labelFont,valueColor);
		panel.add(utLabel);
		panel.add(universalTimeFTF);
		
		JLabel mjdLabel = new JLabel(" MJD:");
		mjdLabel.setFont(labelFont);
		// With the five-digit formatter attached, valueChanged can pass the raw double to
		// setValue.
		modifiedJulianDayFTF = new JFormattedTextField(modifiedJulianDayFormat);
		setField(modifiedJulianDayFTF, 9, labelFont,valueColor);
		panel.add(mjdLabel);
		panel.add(modifiedJulianDayFTF);
		
		JLabel yearLabel = new JLabel(" YEAR:");
		yearLabel.setFont(labelFont);
		// Although it shares the MJD formatter, valueChanged fills this field through setText with
		// its own "J" plus "%.5f" string.
		yearFTF = new JFormattedTextField(modifiedJulianDayFormat);
		setField(yearFTF, 10, labelFont,valueColor);
		panel.add(yearLabel);
		panel.add(yearFTF);

		return panel;
	}
		
	
	
	/** Create the UIF for the line of Observation information. 
	 * @return  */
	private JPanel createObservationLine(){
		java.awt.Font labelFont = new java.awt.Font("TimesRoman", Font.BOLD, 14);
		java.awt.Color valueColor = new java.awt.Color( 20,54, 80);
		
		JPanel panel                  = new JPanel();
		panel.setBackground(bgPanelColor);
		JLabel siteLabel              = new JLabel(" Site:");
		siteLabel.setFont(labelFont);
		siteField                     = new JFormattedTextField();
		setField(siteField, 5, labelFont,valueColor);
		// This must follow setField, which sets LEFT alignment; swapping the two lines would lose
		// the centering.
		siteField.setHorizontalAlignment(JFormattedTextField.CENTER);
		panel.add(siteLabel);
		panel.add(siteField);
		
		JLabel baseLineLabel          = new JLabel(" BaseLine:");
		baseLineLabel.setFont(labelFont);
		baseLineField                 = new JFormattedTextField();
		setField(baseLineField, 4, labelFont,valueColor);
		baseLineField.setHorizontalAlignment(JFormattedTextField.CENTER);
		panel.add(baseLineLabel);
		panel.add(baseLineField);
		
		JLabel lstLabel               =  new JLabel(" LST:");
		lstLabel.setFont(labelFont);
		localSideralTimeFTF           = new JFormattedTextField();
		setField(localSideralTimeFTF, 6, labelFont,valueColor);
		panel.add(lstLabel);
		panel.add(localSideralTimeFTF);
		
		JLabel lstNightLabel               =  new JLabel(" LST (midnight):");
		lstNightLabel.setFont(labelFont);
		localMiddleNightSideralTimeFTF    = new JFormattedTextField();
		setField(localMiddleNightSideralTimeFTF, 6, labelFont,valueColor);
		panel.add(lstNightLabel);
		panel.add(localMiddleNightSideralTimeFTF);
		
				
		JLabel civilTLabel            =  new JLabel(" LCT:");
		civilTLabel.setFont(labelFont);
		localCivilTimeFTF            = new JFormattedTextField();
		setField(localCivilTimeFTF, 6, labelFont,valueColor);
		panel.add(civilTLabel);
		panel.add(localCivilTimeFTF);
		
		JLabel periodLabel = new JLabel(" Period:");
		periodLabel.setFont(labelFont);
		runField = new JFormattedTextField();
		setField(runField, 16, labelFont,valueColor);

		panel.add(periodLabel);
		panel.add(runField);
		
		JLabel dayLabel = new JLabel(" Nights:");
		dayLabel.setFont(labelFont);
		dateField = new JFormattedTextField();
		setField(dateField, 16, labelFont,valueColor);
		panel.add(dayLabel);
		panel.add(dateField);
		
		//Initialisation by default of time informations
		localSideralTimeFTF.setText("---- ---");
		// universalTimeFTF belongs to the time row; this line works only because the constructor
		// calls createTimeLine before createObservationLine.
		universalTimeFTF.setText("---");
		localCivilTimeFTF.setText("---");
		
		return panel;		
	}


		
	/** Create the UIF for the line of Object informations. 
	 * @return The Jpanel containing the fields. */
	private JPanel createObjectLine(){
		java.awt.Font labelFont = new java.awt.Font("TimesRoman", Font.BOLD, 14);
		java.awt.Color valueColor = new java.awt.Color(  20,54, 80);
		
		JPanel panel       = new JPanel();
		panel.setBackground(bgPanelColor);
		JLabel targetLabel = new JLabel(" Target:");
		targetLabel.setFont(labelFont);
		targetField        = new JFormattedTextField();
		setField(targetField, 10, labelFont,valueColor);
		targetField.setHorizontalAlignment(JFormattedTextField.CENTER);
		panel.add(targetLabel);
		panel.add(targetField);

		JLabel kMagLabel = new JLabel(" K:");
		kMagLabel.setFont(labelFont);
		kMagFTF = new JFormattedTextField();
		setField(kMagFTF, 4, labelFont,valueColor);
		panel.add(kMagLabel);
		panel.add(kMagFTF);
		
		JLabel asscJ2000Label    = new JLabel(" \u03b1(2000):");
		asscJ2000Label.setFont(labelFont);
		rightAscensionField = new JFormattedTextField();
		setField(rightAscensionField, 9, labelFont,valueColor);
		panel.add(asscJ2000Label);
		panel.add(rightAscensionField);
		
		JLabel decJ2000Label                = new JLabel(" \u03b4(2000):");
		decJ2000Label.setFont(labelFont);
		declinationField             = new JFormattedTextField();
		setField(declinationField, 8, labelFont,valueColor);
		panel.add(decJ2000Label);
		panel.add(declinationField);
		
		JLabel airMassLabel             = new JLabel (" Airmass:");
		airMassLabel.setFont(labelFont);
		// "-.--" is the initial placeholder until the first event supplies an airmass.
		airMassFTF                 = new JFormattedTextField("-.--");
		setField(airMassFTF, 3, labelFont,valueColor);
		panel.add(airMassLabel);
		panel.add(airMassFTF);
				
		JLabel hourAngleLabel       = new JLabel(" HA:");
		hourAngleLabel.setFont(labelFont);
		hourAngleFTF           = new JFormattedTextField();
		setField(hourAngleFTF, 6, labelFont,valueColor);
		panel.add(hourAngleLabel);
		panel.add(hourAngleFTF);
		
						
		// Get the polar coordinates of the reference star.	
		JLabel refRhoLabel = new JLabel("Ref: \u03c1 [arcsec]:");
		refRhoLabel.setFont(labelFont);
		roFTF = new JFormattedTextField();
		setField(roFTF, 4, labelFont,valueColor);
		panel.add(refRhoLabel);
		panel.add(roFTF);
				
		JLabel refThetaLabel = new JLabel(" P.A. [deg]:");
		refThetaLabel.setFont(labelFont);
		paFTF = new JFormattedTextField();
		setField(paFTF, 4, labelFont,valueColor);
		panel.add(refThetaLabel);
		panel.add(paFTF);


		JLabel deltaKMagLabel   = new JLabel(" \u0394K:");
		deltaKMagLabel.setFont(labelFont);
		deltaKMagFTF = new JFormattedTextField();
		setField(deltaKMagFTF, 4, labelFont,valueColor);
		panel.add(deltaKMagLabel);
		panel.add(deltaKMagFTF);
		
		return panel;
	}

	
	
	/**
	 * Sidereal time arrives in seconds; right ascension is converted from radians to seconds of
	 * time as alpha*86400/(2π). For alpha = π/2 that is 21600 s, so st = 3600 gives ha = -18000
	 * (-5 h). Only one full day is added or removed, so the result lies in -43200..43200 when the
	 * raw difference lies within -129600..129600.
	 */
	private int getHaFromSt(int st) { 
		// Hour angle = sidereal time - right ascension (in seconds), brought into the -43200 .. 43200 interval
		int ha = st - (int) Math.round(ModelTargetStar.getInstance().getAlphaRadian() * 86400 / (2*Math.PI));
		// Example: st = 82800 (23 h) and alpha = 3600 s (1 h) give 79200, which is above 43200 and
		// becomes -7200 (-2 h).
		if (ha>(86400/2)) {
			ha-=86400;
		} else if (ha<(-86400/2)) {
			ha+=86400;
		}
		return ha;
	}


	
	//
	// ************************************************************************************************
	// Public inherits classes
	// ************************************************************************************************
	//
	/** Receives all the changed events and update the UIF accordingly. */
	public void valueChanged(MvcChangeEvent evt){

		if (evt.getDebug()){
			System.out.println("---------------> "+ this.getClass() + ".valueChanged(event)  from = " + evt.getSource() + " enumId = " + evt.getId()); 
		}
		
		// Getting the different modelStat, necessary for the time output
		ModelObservationDate modelObservationDate       = ModelObservationDate.getInstance();
		ModelObservationMoment modelObservationMoment   = ModelObservationMoment.getInstance();
		// Sidereal time in whole seconds drives the hour angle, the airmass and the LST display.
		int st                                          = modelObservationMoment.getIntValue(EnumObservationMoment.LOCALSIDERALTIME_SEC);
		double mjd                                      = modelObservationDate.getDoubleValue(EnumObservationDate.MODIFIEDJULIANDATE_DBL);
		if (modelObservationMoment.getIntValue(EnumObservationMoment.XMOUSEPOSITION) == 0){
			System.out.println("General information valueChanged zero");
		}
		
		// The day fraction from the moment model is added to the date's MJD, e.g. 58000.0 + 0.25
		// gives 58000.25 (06:00 UT). This combined value also selects the parallactic sample
		// further down.
		double dayFraction                              = modelObservationMoment.getDoubleValue(EnumObservationMoment.DAYFRACTION_DBL);
		mjd                                             = mjd + dayFraction;
		// The offset is converted from hours to seconds, e.g. -4 h gives -14400.
		double localOffsetTime                          = modelObservationDate.getDoubleValue(EnumObservationDate.OFFSETTIME_HOURS) * 3600;
		
		
		int ha                                          = getHaFromSt(st);
		// Java's % keeps the sign of the dividend, so negative hour angles stay negative here and
		// only values above 43200 are shifted down by one day.
		ha                                              = ha%86400;
		if (ha > 86400/2) {
			ha-=86400;
		}


		int mini = modelObservationDate.getIntValue(EnumObservationDate.MJDLIMITMINI_DBL);
		int max  = modelObservationDate.getIntValue(EnumObservationDate.MJDLIMITMAXI_DBL);
		// Equal lower and upper MJD limits mean a single night. Only then are the per-instant
		// date, MJD, epoch, UT and LCT fields meaningful.
		boolean oneDay = mini==max;
		
		
		// Airmass of the target at the current sidereal time
		String airmassStr = Airmass.convertAlphaRadDeltaRadLstSecToFormattedAirmass(ModelTargetStar.getInstance().getAlphaRadian(), ModelTargetStar.getInstance().getDeltaRadian(), st);
		// A blank airmass string is shown as "---" so the field never looks empty.
		if (airmassStr.trim().length() == 0) {
			airmassStr = "---";
		}
		airMassFTF.setText(airmassStr);
		// The hour angle is shown signed, in hours and minutes.
		hourAngleFTF.setValue(TimeConversion.convertSecToSignedFormattedHM(ha));
		localSideralTimeFTF.setValue(TimeConversion.convertSecToFormattedSimpleHMS(st));

		
		if (oneDay){
			// One day, we detail everything.
			Pal pal = new Pal();
			try {
				// Djcal turns the MJD into a calendar date. On palError the stack trace is printed
				// and the field keeps its previous text.
				dateUtFTF.setText(pal.Djcal(mjd).toString());
			} catch (palError e) {
				e.printStackTrace();
			}
			modifiedJulianDayFTF.setValue(mjd);
			yearFTF.setText("J"+String.format("%.5f", pal.Epj(mjd)));
			// The int cast truncates the fraction of a second, e.g. 0.25 × 86400 = 21600 gives
			// 06:00:00.
			universalTimeFTF.setText(TimeConversion.convertSecToFormattedSimpleHMS((int) (dayFraction * 86400)));
			// The sum is brought back into one day when the offset crosses midnight, e.g. 01:00 UT
			// with -4 h gives 21:00. The int cast truncates toward zero.
			localCivilTimeFTF.setText(TimeConversion.convertSecToFormattedSimpleHMS((int) ((dayFraction * 86400 + localOffsetTime + 86400) % 86400)));
		} else {
			// More then one day, this information are meanless.
			dateUtFTF.setText("---");
			// Over several nights a single instant has no meaning, so every per-instant field gets
			// a placeholder.
			modifiedJulianDayFTF.setText("---");
			yearFTF.setText("---");
			universalTimeFTF.setText("---");
			localCivilTimeFTF.setText("---");			
		}
		
		ModelTargetStar stm                   = ModelTargetStar.getInstance();
		ModelObservatoryPosition obspos      = ModelObservatoryPosition.getInstance();
		ModelBaseLine blm 					= ModelBaseLine.getInstance();
		
		// Update the run name
		ModelObservingRunManagement rm = ModelObservingRunManagement.getInstance();
		String runName = rm.getStringValue(EnumObservingRunManagement.RUNNAME_STR);
		// The run name is shown exactly as stored in the run-management model.
		runField.setText(runName);
		
		
		siteField.setText(obspos.getSiteName());
		
		// When both formatted limits are equal, the range ends at getLimitMiniDayFaterFormatted
		// instead of repeating the same date.
		if (modelObservationDate.getLimitMiniFormatted().compareTo(modelObservationDate.getLimitMaxiFormatted()) == 0){
			dateField.setText(modelObservationDate.getLimitMiniFormatted() + " to " + modelObservationDate.getLimitMiniDayFaterFormatted());
		} else {
			dateField.setText(modelObservationDate.getLimitMiniFormatted() + " to " + modelObservationDate.getLimitMaxiFormatted());
		}
		
		// No target defined yet
		if ( stm.getObjectName().equals("Undefined") ){
			targetField.setText("---");
			kMagFTF.setText("---");
			rightAscensionField.setText("---");
			declinationField.setText("---");
		}else{
			targetField.setText(stm.getObjectName());
			// No formatter was given to kMagFTF, so the magnitude is rendered by the field's
			// default formatting.
			kMagFTF.setValue(stm.getMagK());
			rightAscensionField.setText(stm.getFormattedAlphaMilli());	
		
			declinationField.setText(stm.getFormattedDeltaMilli());
		}
		
		// The baseline....
		if (obspos.getSiteName().compareTo("Paranal") == 0) {
			// A blank baseline at Paranal is flagged with "! UNDEF !" instead of being left empty.
			if (blm.getBaseLine().trim().length() == 0) {
				baseLineField.setText("! UNDEF !");
			} else {
				baseLineField.setText(blm.getBaseLine());
			}
		}
		
		// The sidereal time at the middle of the plotted canvas is shown signed in hours and
		// minutes.
		localMiddleNightSideralTimeFTF.setValue(TimeConversion.convertSecToSignedFormattedHM(AstronomicalData.getLstAtCanvasMiddle_sec()));

		// Update the reference star fields with restpect to the actual date...
		
		int Nindex                            = ModelParallacticMotion.getInstance().getIndexFromMjd(mjd);
		int refIndex = GroupModelReferenceStar.getInstance().getReferenceStarIndex();
		ModelReferenceStar refStar    = GroupModelReferenceStar.getInstance().getModelReferenceStar(refIndex);
		
		// If the parallactic coordinates are available, get the ro and theta..
		if (refStar.getXiDeltaParallacticCoord_Rad() == null) {
			roFTF.setText("---");
			paFTF.setText("---");
			deltaKMagFTF.setText("---");
		} else {
			double xiNorth    = refStar.getXiDeltaParallacticCoord_Rad()[Nindex];
			double etaNorth   = refStar.getEtaDeltaParallacticCoord_Rad()[Nindex];
			
			// Radian to arcsec
			xiNorth  = Math.toDegrees(xiNorth)*3600;
			etaNorth = Math.toDegrees(etaNorth)*3600;
			


			// ro is the separation. atan2(xi, eta) measures the angle from the eta axis toward the
			// xi axis, in -180..180. For example, xi = eta = 1 gives ro 1.414 and 45°, and xi = 1,
			// eta = 0 gives 90°.
			double ro    = Math.sqrt(xiNorth*xiNorth+etaNorth*etaNorth);
			double theta = Math.toDegrees(Math.atan2(xiNorth, etaNorth));

			roFTF.setValue(ro);
			paFTF.setValue(theta);
			// ΔK is reference minus target, e.g. 9.0 - 7.5 = 1.5, meaning the reference is 1.5
			// magnitudes fainter.
			deltaKMagFTF.setValue(refStar.getMagK() - stm.getMagK());
		}
		

	}

}
