/*
 * Builds and maintains one hidden, reusable Swing window of read-only fields for four tabs:
 * exposure-time results, astrometry, orbital elements, and parallax with proper motion. The
 * constructor builds every field once. It sizes the per-planet and per-reference-star arrays from
 * the global maxima and then registers the window as a listener on four model singletons.
 * updateETC and updateAstrometryElements copy current values from model and calculator singletons
 * into those fields. They run when the window is shown through setDetailedEtcPanelVisible, or when
 * a non-group model changes while it is visible. Changes from the planet or reference-star groups
 * only re-enable and reselect tabs, where tab k shows array slot k-1.
 */
package org.renvivel.paos.apes.uif;

import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;
import ch.unige.obs.skops.util.ApplicationColors;
import ch.unige.obs.skops.util.Coordinates;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.renvivel.paos.apes.atmosphere.EnumAtmosphericParameters;
import org.renvivel.paos.apes.atmosphere.ModelAtmosphericParameters;
import org.renvivel.paos.apes.baseline.GroupProjectedBaseLineAndDelay;
import org.renvivel.paos.apes.baseline.ModelProjectedBaseLineAndDelay;
import org.renvivel.paos.apes.baseline.ProjectedAngle;
import org.renvivel.paos.apes.etc.GroupModelEtcResult;
import org.renvivel.paos.apes.etc.ModelEtcResult;
import org.renvivel.paos.apes.etc.PrimaETC;
import org.renvivel.paos.apes.etc.UnitsConversion;
import org.renvivel.paos.apes.models.GroupModelOrbitalParams;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelGlobals;
import org.renvivel.paos.apes.models.ModelObservationMoment;
import org.renvivel.paos.apes.models.ModelOrbitalParams;
import org.renvivel.paos.apes.models.ModelReferenceStar;
import org.renvivel.paos.apes.models.ModelTargetStar;

public class DetailedEtcFrame extends javax.swing.JFrame implements InterfaceMvcListener{

	private static final long serialVersionUID = -3145614345328586658L;

	/**
	 * Read once in the constructor; both the field arrays and the tab counts are fixed to these
	 * maxima, so later changes to the global limits are not reflected in this window.
	 */
	private int maxReferenceStars;
	private int maxPlanets;
	/**
	 * Background for every read-only field; the SNR helpers also restore it after a red warning,
	 * so it must stay the default used by initDetailedEtcField callers.
	 */
	private Color readOnlyColor = new java.awt.Color(0.98f, 0.921f, 0.843f);
	private Font boldFont = new java.awt.Font("TimesRoman", Font.BOLD, 16);
	/**
	 * Scratch size reused by setWidth; each call replaces it with a copy of a panel's preferred
	 * size before changing the width.
	 */
	private Dimension dim;
	/**
	 * Fixed preferred widths applied by setWidth to the label column and the value column of every
	 * ETC sub-panel, so all panels line up regardless of label length.
	 */
	private int labelWidthPixels = 220;
	private int contentWidthPixels = 120;
	/**
	 * Each of these three formats is one shared instance passed to many fields. Changing its digit
	 * settings later would alter how all those fields render.
	 */
	private NumberFormat numberFormat; //format for doubles
	private NumberFormat numberMilliFormat; //format for micro or milli fields
	private NumberFormat numberLongFormat;  //format for long fields
	
	//variables for AstrometryResult field
	
	private JFormattedTextField SU2V2Field;
	/**
	 * Target astrometry fields are created in createTargetAstrometryPanel and cleared together by
	 * clearFieldsOnAstrometryPane when no sidereal time is available.
	 */
	private JFormattedTextField ThetaField;
	private JFormattedTextField UField;
	private JFormattedTextField VField;
	private JFormattedTextField OPDField;
	/**
	 * Per-reference-star arrays indexed by star slot 0..maxReferenceStars-1. Slot i appears on tab
	 * i+1 of the astrometry pane, and tab 0 holds the target.
	 */
	private JFormattedTextField OPDDeltaField[];
	private JFormattedTextField DeltaThetaArcsecField[];
	private JFormattedTextField DeltaXiArcsecField[];
	private JFormattedTextField DeltaEtaArcsecField[];
	
	//variables for orbits
	
	private JFormattedTextField eccField[];
	/**
	 * Per-planet arrays, like eccField above, are indexed by planet slot 0..maxPlanets-1. Slot i
	 * is shown on tab i+1 because tab 0 of the orbital pane is the "No Planet" placeholder.
	 */
	private JFormattedTextField inc_degField[];
	private JFormattedTextField omega_degField[];
	private JFormattedTextField OMEGA_degField[];
	private JFormattedTextField a_mauField[];
	private JFormattedTextField P_dayField[];
	private JFormattedTextField T0Field[];
	
	//Variables for parallax and proper motion
	private JFormattedTextField targetAlphaPMmasyField;
	/**
	 * Target values are single fields. The reference-star arrays below are indexed like the
	 * astrometry arrays, and the parallax tab offset is the same: tab 0 is the target.
	 */
	private JFormattedTextField targetDeltaPMmasyField;
	private JFormattedTextField targetParallaxMasField;
	private JFormattedTextField refStarAlphaPMmasyField[];
	private JFormattedTextField refStarDeltaPMmasyField[];
	private JFormattedTextField refStarParallaxMasField[];

	// Variable for field on the ETC field
	//Atmosphere parameters
	
	private JFormattedTextField targetDITMilliSecDetailedEtcField;
	/**
	 * Fields of the ETC tab; each is created by initDetailedEtcField inside one sub-panel builder
	 * and refreshed only by updateETC.
	 */
	private JFormattedTextField refStarDITMilliSecDetailedEtcField;
	private JFormattedTextField targetNDITDetailedEtcField;
	private JFormattedTextField refStarNDITDetailedEtcField;
	private JFormattedTextField nReadsPerT0DetailedEtcField;
	private JFormattedTextField sigmaDetTargetDetailedEtcField;
	private JFormattedTextField sigmaDetRefDetailedEtcField;
	private JFormattedTextField seeingArcsecDetailedEtcField;
	private JFormattedTextField coherenceTimeDetailedEtcField;
	private JFormattedTextField isoplaneticAngleDetailedEtcField;
	
	//Target and reference star
	private JFormattedTextField targetmagKDetailedEtcField;
	private JFormattedTextField refStarmagKDetailedEtcField;
	private JFormattedTextField targetRefSeparationArcsecDetailedEtcField;
	
	//Adpative optics performances
	private JFormattedTextField targetStrehlRatioDetailedEtcField;
	private JFormattedTextField refStrehlRatioDetailedEtcField;
	
	//Resulting performance
	private JFormattedTextField DifferentialPhaseAveragingTimeSecDetailedEtcField;
	
	/**
	 * Receives the same ETC result value as fixedStDevDPhiMicroarcsecDetailedEtcField, but is
	 * shown in the "Resulting performance" panel.
	 */
	private JFormattedTextField StDevDPhiMicroarcsecDetailedEtcField;
	
	//Instrument Performance on the target
	private JFormattedTextField targetSNRPerPixPerFrameDetailedEtcField;
	private JFormattedTextField targetNStellarPerPixPerFrameDetailedEtcField;
	private JFormattedTextField targetSigmaStellarPerPixDetailedEtcField;
	private JFormattedTextField targetSigmaThermalPerPixDetailedEtcField;
	private JFormattedTextField targetSigmaPhiMicroarcsecPerFramePNDetailedEtcField;
	
	//Instrument Performance on the reference
	private JFormattedTextField refStarNRPerPixPerFrameDetailedEtcField;
	private JFormattedTextField refStarNStellarPixDetailedEtcField;
	private JFormattedTextField refStarSigmaStellarDetailedEtcField;
	private JFormattedTextField refStarSigmaThermalDetailedEtcField;
	private JFormattedTextField refStarSigmaPhiMicroarcsecPerFramePNDetailedEtcField;
	
	/**
	 * The fixed* and averaging-time fields feed the two differential-phase panels; several of them
	 * mirror values also written to the resulting-performance fields.
	 */
	private JFormattedTextField fixedStDevDPhiMicroarcsecDetailedEtcField;
	private JFormattedTextField differentialPhaseAtmosphericAveragingTimeSecDetailedEtcField;
	private JFormattedTextField differentialPhasePhotonsAveragingTimeSecDetailedEtcField;
	private JFormattedTextField fixedDifferentialPhaseAveragingTimeSecDetailedEtcField;
	private JFormattedTextField stDevDPhiMicroarcsecPNDetailedEtcField;
	private JFormattedTextField stDevDPhiMicroarcsecATMDetailedEtcField;
	
	/**
	 * Kept as members, not locals, because valueChanged must re-select and enable or disable tabs
	 * in them after the frame is built.
	 */
	JTabbedPane orbitalParamstabbedPane;
	JTabbedPane parallaxAndPMTabbedPane;
	JTabbedPane astrometryTabbedPane;
	
	/**
	 * Single shared frame; the "Dismiss" item only hides it, so later calls to getInstance return
	 * the same window with its listeners still registered.
	 */
	private static DetailedEtcFrame instance = null;

	/**
	 * Lazily constructs the frame on first call. That first call also subscribes it to the four
	 * models, so window creation and listener registration happen together.
	 */
	public static DetailedEtcFrame getInstance() {
		if (null == instance) instance = new DetailedEtcFrame();
		return instance;
	}

	private DetailedEtcFrame() {
		// Window title; the frame is not shown here, and callers make it visible through
		// setDetailedEtcPanelVisible.
		super("Extended ETC");
		
		// The window does not take keyboard focus when shown or brought to front, so focus stays
		// in whichever window the user was working in.
		setFocusableWindowState(false);
		
		// Maxima must be read before any create* method runs, since the arrays below and the tab
		// loops are sized from them.
		this.maxReferenceStars = ModelGlobals.getInstance().getMaxNumberOfReferencesStars();
		this.maxPlanets = ModelGlobals.getInstance().getMaxNumberOfPlanets();
		
		//Allocating the arrays of JFormattedTextField
		
		this.OPDDeltaField = new JFormattedTextField[this.maxReferenceStars];
		this.DeltaThetaArcsecField = new JFormattedTextField[this.maxReferenceStars];
		this.DeltaEtaArcsecField = new JFormattedTextField[this.maxReferenceStars];
		this.DeltaXiArcsecField = new JFormattedTextField[this.maxReferenceStars];
		
		this.refStarAlphaPMmasyField = new JFormattedTextField[this.maxReferenceStars];
		this.refStarDeltaPMmasyField = new JFormattedTextField[this.maxReferenceStars];
		this.refStarParallaxMasField = new JFormattedTextField[this.maxReferenceStars];
		
		this.eccField = new JFormattedTextField[this.maxPlanets];
		this.inc_degField = new JFormattedTextField[this.maxPlanets];
		this.omega_degField = new JFormattedTextField[this.maxPlanets];
		this.OMEGA_degField = new JFormattedTextField[this.maxPlanets];
		this.a_mauField = new JFormattedTextField[this.maxPlanets];
		this.P_dayField = new JFormattedTextField[this.maxPlanets];
		this.T0Field = new JFormattedTextField[this.maxPlanets];
		
		// One decimal: a value of 1.234 is displayed as 1.2, with the locale's grouping separator
		// for large values.
		numberFormat = NumberFormat.getNumberInstance( );
		numberFormat.setMaximumFractionDigits( 1);
		numberFormat.setMinimumFractionDigits(1);
		
		// Three decimals, used for millisecond and micro-arcsecond fields: 12.5 shows as 12.500.
		numberMilliFormat = NumberFormat.getNumberInstance( );
		numberMilliFormat.setMaximumFractionDigits( 3);
		numberMilliFormat.setMinimumFractionDigits(3);
		
		// No decimals, used for the NDIT counts: 20.0 shows as 20.
		numberLongFormat = NumberFormat.getNumberInstance( );
		numberLongFormat.setMaximumFractionDigits( 0);
		numberLongFormat.setMinimumFractionDigits(0);
		
		JMenuBar jMenuBar = new javax.swing.JMenuBar();
		setJMenuBar(jMenuBar);
		// The only menu entry hides the frame instead of disposing it, so the singleton and all
		// its fields survive for the next display.
		JMenuItem menuItem = new JMenuItem("Dismiss");
		jMenuBar.add(menuItem);
		menuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setVisible(false);
			}
		});

		// All fields are created inside this call; updates must not run before it completes, or
		// they would find null fields.
		JTabbedPane jtabedPane = createDetailedEtcFields();
		jtabedPane.setBorder(javax.swing.BorderFactory.createRaisedBevelBorder());
        // Wraps the bevel just set with a 5-pixel empty inner border. getBorder reads back the
        // bevel, so the first setBorder must come first.
        jtabedPane.setBorder(javax.swing.BorderFactory.createCompoundBorder(jtabedPane.getBorder(),
                javax.swing.BorderFactory.createEmptyBorder(5,5,5,5)));
		
		// Placed at NORTH so the tabbed pane keeps its preferred height instead of stretching when
		// the window grows.
		this.getContentPane().add(jtabedPane, BorderLayout.NORTH);
		// Sizes the window to its content while it is still hidden.
		pack();
		setVisible(false);
		
		// Registration comes last so that any notification reaching valueChanged finds the tabbed
		// panes and fields already built.
		ModelObservationMoment.getInstance().addValueListener(this);
		ModelTargetStar.getInstance().addValueListener(this);
		GroupModelOrbitalParams.getInstance().addValueListener(this);
		GroupModelReferenceStar.getInstance().addValueListener(this);
		
	}
	
	/**
	 * Copies ETC and astrometry values into the fields. The ETC result is for the reference star
	 * currently selected in GroupModelReferenceStar; the other per-star astrometry fields are
	 * computed for every current reference star.
	 */
	private void updateETC(){
		PrimaETC primaETC = PrimaETC.getInstance();
		int selectedReferenceStarIndex = GroupModelReferenceStar.getInstance().getReferenceStarIndex();
		int currentLstsec = ModelObservationMoment.getInstance().getLocalSideralTime_sec();
		// -1 means the local sidereal time is not available
		if (currentLstsec == -1) {
			// Returns before any ETC field is written, so the ETC tab keeps its previous values
			// while only the astrometry fields are blanked.
			clearFieldsOnAstrometryPane();
			return;
		}
		
		// The ETC result is chosen by the selected reference star index, so the differential-phase
		// values below change when another star is selected.
		ModelEtcResult detailedEtcResult = GroupModelEtcResult.getInstance().getModelEtcResult(selectedReferenceStarIndex);
		
		// Projected baseline and delay for the target star; its sidereal-time index drives all U,
		// V, orientation and OPD values shown below.
		ModelProjectedBaseLineAndDelay baselineTarget = GroupProjectedBaseLineAndDelay.getInstance().getPblTargetStar();
		
		//Update Atmospheric parameters on ETC field
		ModelAtmosphericParameters atmosphericParameter = ModelAtmosphericParameters.getInstance();
		
		// Seeing, coherence time and isoplanatic angle are read from the shared atmospheric model
		// rather than from PrimaETC, so the fields follow that model directly.
		double currentSeeingArcsec = atmosphericParameter.getDoubleValue(EnumAtmosphericParameters.SEEING_DBL);
		double currentCoherenceTimema = atmosphericParameter.getDoubleValue(EnumAtmosphericParameters.COHERENCETIME_DBL);
		double currentIsoplaneticangleArcsec = atmosphericParameter.getDoubleValue(EnumAtmosphericParameters.ISOPLANETICANGLE_DBL);
		
		this.seeingArcsecDetailedEtcField.setValue(currentSeeingArcsec);
		this.coherenceTimeDetailedEtcField.setValue(currentCoherenceTimema);
		this.isoplaneticAngleDetailedEtcField.setValue(currentIsoplaneticangleArcsec);
		
		//update in the GUI what are the current target and reference star magnitudes
		this.targetmagKDetailedEtcField.setValue(primaETC.getTargetMagK());
		this.refStarmagKDetailedEtcField.setValue(primaETC.getRefStarMagK());
		this.targetRefSeparationArcsecDetailedEtcField.setValue(primaETC.getTargetRefSeparationArcsec());
		
		//update in the Adpative optics performances
		this.targetStrehlRatioDetailedEtcField.setValue(primaETC.getTargetStrehlRatio());
		this.refStrehlRatioDetailedEtcField.setValue(primaETC.getRefStrehlRatio());

		
		//update in the GUI the values corresponding to the errors
		//on differential phase
		this.fixedStDevDPhiMicroarcsecDetailedEtcField.
			setValue(detailedEtcResult.getErrorOnDifferentialPhase_microarcsec());

		// The atmospheric averaging time here and
		// DifferentialPhaseAveragingTimeSecDetailedEtcField below both receive
		// getDifferentialPhaseAveragingTime_sec. The same holds for the two fields given
		// getErrorOnDifferentialPhase_microarcsec.
		this.differentialPhaseAtmosphericAveragingTimeSecDetailedEtcField.
			setValue(detailedEtcResult.getDifferentialPhaseAveragingTime_sec());

		
		// Photon-limited and overall averaging times, and the photon-noise error, come from
		// PrimaETC. The atmospheric-noise error comes from the per-reference-star result.
		this.differentialPhasePhotonsAveragingTimeSecDetailedEtcField.
			setValue(primaETC.getDifferentialPhasePhotonsAveragingTimeSec());
		this.fixedDifferentialPhaseAveragingTimeSecDetailedEtcField.
			setValue(primaETC.getDifferentialPhaseAveragingTimeSec());
		this.stDevDPhiMicroarcsecPNDetailedEtcField.
			setValue(primaETC.getErrorOnDifferentialPhasePhotonNoise_microarcsec());
		this.stDevDPhiMicroarcsecATMDetailedEtcField.
			setValue(detailedEtcResult.getErrorOnDifferentialPhaseAtmosphericalNoise_microarcsec());
		this.StDevDPhiMicroarcsecDetailedEtcField.
			setValue(detailedEtcResult.getErrorOnDifferentialPhase_microarcsec());
		this.DifferentialPhaseAveragingTimeSecDetailedEtcField.
			setValue(detailedEtcResult.getDifferentialPhaseAveragingTime_sec());
		
		//update target instrumental performances
		this.nReadsPerT0DetailedEtcField.setValue(primaETC.getNreadsPerCoherenceTime());
		// The calculator works in seconds and the field in milliseconds: 0.0015 s becomes 1.5 and
		// is displayed as 1.500 in the three-decimal format.
		this.targetDITMilliSecDetailedEtcField.setValue(primaETC.getTargetDITSec()*1000);
		this.targetNDITDetailedEtcField.setValue(primaETC.getTargetNDIT());
		this.sigmaDetTargetDetailedEtcField.setValue(primaETC.getTargetDetectorReadOutNoise_e());

		// Goes through a helper that also colors the field red when PrimaETC flags the SNR as too
		// low to find fringes.
		this.setTargetSNRPerPixPerFrameDetailedEtcField(primaETC.getTargetSNRPerPixPerFrame(), 
				primaETC.getTargetSNRPerPixMin2FindFringesWarning());
		this.targetNStellarPerPixPerFrameDetailedEtcField.setValue(primaETC.getTargetNStellarPerPixPerFrame());
		this.targetSigmaStellarPerPixDetailedEtcField.setValue(primaETC.getTargetSigmaStellarPerPix());
		this.targetSigmaThermalPerPixDetailedEtcField.setValue(primaETC.getTargetSigmaThermalPerPix());
		this.targetSigmaPhiMicroarcsecPerFramePNDetailedEtcField.setValue(primaETC.getTargetSigmaPhiMicroarcsecPerFramePN());
	
		//update the reference star instrumental performances
		this.refStarDITMilliSecDetailedEtcField.setValue(primaETC.getRefStarDITSec()*1000);		
		this.refStarNDITDetailedEtcField.setValue(primaETC.getRefStarNDIT());
		this.sigmaDetRefDetailedEtcField.setValue(primaETC.getRefStarDetectorReadOutNoise_e());
		
		// Same helper pattern as for the target, for the reference-star SNR field.
		this.setRefStarSNRPerPixDetailedEtcField(primaETC.getRefStarSNRPerPixPerFrame(), 
				primaETC.getRefStarSNRPerPixMin2FindFringesWarning());
		this.refStarNStellarPixDetailedEtcField.setValue(primaETC.getRefStarNStellarPix());
		this.refStarSigmaStellarDetailedEtcField.setValue(primaETC.getRefStarSigmaStellar());
		this.refStarSigmaThermalDetailedEtcField.setValue(primaETC.getRefStarSigmaThermal());
		this.refStarSigmaPhiMicroarcsecPerFramePNDetailedEtcField.setValue(primaETC.getRefStarSigmaPhiMicroarcsecPerFramePN());
				
		// update the result of the astrometry on the GUI
		int lstIndex = baselineTarget.getIndexFromSt(currentLstsec);
		
		Coordinates uv = baselineTarget.getPointVU(lstIndex);
		double baselineOrientationDegree = baselineTarget.getBaselineOrientationCoordFromIndex_deg(lstIndex);

		// Projected baseline length is the norm of the (U, V) point at this index, for example
		// U=30 m, V=40 m gives 50 m. It is passed to ProjectedAngle for every reference star.
		double baselineLengthMeter = Math.sqrt(uv.getY() * uv.getY() + uv.getX() * uv.getX());
		// Calculate products of the different object
		double su2v2 = Math.sqrt(Math.pow(baselineTarget.getUFromIndex(lstIndex), 2)+
				Math.pow(baselineTarget.getVFromIndex(lstIndex), 2));

		// su2v2 is the same norm computed from the U and V getters: with U=30 and V=40 it is 50.0,
		// displayed as 50.000 in the Bp field.
		this.SU2V2Field.setValue(new Double(su2v2));
		// Orientation shown in the ψ field is the same value as baselineOrientationDegree passed
		// to ProjectedAngle.
		this.ThetaField.setValue(new Double(baselineTarget.getBaselineOrientationCoordFromIndex_deg(lstIndex)));
		
		this.OPDField.setValue(new Double(baselineTarget.getOPDMeterFromIndex(lstIndex)));
		
		// The modified Julian date of the observation is passed both to ProjectedAngle and to the
		// reference stars' ξ/η computations, so all per-star values refer to one date.
		ModelObservationDate currentObservationDate = ModelObservationDate.getInstance();
		double modifiedJulianDate = currentObservationDate.getModifiedJulianDate();
			
		// Only slots below the current count are written; slots for reference stars beyond it are
		// not touched in this loop.
		int currentNumberOfReferencesStars = GroupModelReferenceStar.getInstance().getCurrentNumberOfReferenceStars();
		for (int referenceStarIndex = 0; referenceStarIndex < currentNumberOfReferencesStars ; referenceStarIndex++){
			
			ModelReferenceStar refStar = GroupModelReferenceStar.
				getInstance().getModelReferenceStar(referenceStarIndex);
			// The two getters below take no star argument and read what this call produced, so it
			// must run for each star before they are called.
			ProjectedAngle.computeProjectedAngle(refStar, 
					baselineLengthMeter, baselineOrientationDegree, modifiedJulianDate);
			
			// Metres to millimetres: a delta OPD of 0.0025 m is stored as 2.5 and displayed as
			// 2.500 in the ΔOPD [mm] field.
			this.OPDDeltaField[referenceStarIndex].setValue(
					new Double(1000*ProjectedAngle.getDopd_m()));//in m and in mm
			this.DeltaThetaArcsecField[referenceStarIndex].setValue(
					new Double(ProjectedAngle.getDphi_arcsec()));
			


			// ξ and η offsets are returned in radians and converted to arcseconds for the Δξ and
			// Δη fields.
			this.DeltaXiArcsecField[referenceStarIndex].setValue(
					new Double(
							UnitsConversion.Radian2Arcsec(
							refStar.getXiDeltaParallacticCoordRadian(modifiedJulianDate)))
					);
			this.DeltaEtaArcsecField[referenceStarIndex].setValue(
					new Double(
							UnitsConversion.Radian2Arcsec(
							refStar.getEtaDeltaParallacticCoordRadian(modifiedJulianDate)))
					);
		}
			
		// U and V are taken from the coordinate arrays at the same sidereal-time index used for
		// the other astrometry values.
		this.UField.setValue(new Double(baselineTarget.getUCoord()[lstIndex]));
		this.VField.setValue(new Double(baselineTarget.getVCoord()[lstIndex]));
	}
	
	/**
	 * Writes orbital elements for each current planet, blanks the remaining planet slots, and
	 * writes target and reference-star parallax and proper motion. Extra reference-star slots are
	 * blanked as well.
	 */
	private void updateAstrometryElements(){
		ModelTargetStar modelTargetStar = ModelTargetStar.getInstance();
		
		int orbitalIndex;
		int currentNumberOfPlanets = GroupModelOrbitalParams.getInstance().getCurrentNumberOfPlanets();
		// orbitalIndex is declared outside the loop so the clearing loop below resumes at the
		// first unused slot.
		for (orbitalIndex = 0; orbitalIndex < currentNumberOfPlanets; orbitalIndex++){
			ModelOrbitalParams orbitalParams = 
				GroupModelOrbitalParams.getInstance().getModelOrbitalParams(orbitalIndex);
			this.eccField[orbitalIndex].setValue(new Double(orbitalParams.getEcc()));
			this.inc_degField[orbitalIndex].setValue(new Double(orbitalParams.getInc_deg()));
			this.omega_degField[orbitalIndex].setValue(new Double(orbitalParams.getOmega_deg()));
			this.OMEGA_degField[orbitalIndex].setValue(new Double(orbitalParams.getOMEGA_deg()));
			this.a_mauField[orbitalIndex].setValue(new Double(orbitalParams.getA_mau()));
			this.P_dayField[orbitalIndex].setValue(new Double(orbitalParams.getP_day()));
			this.T0Field[orbitalIndex].setValue(new Double(orbitalParams.getT0_day()));
		}
		// With maxPlanets 3 and one current planet, slot 0 is filled above and slots 1 and 2 are
		// emptied here, so stale values from removed planets disappear.
		for (;orbitalIndex < this.maxPlanets; orbitalIndex++){
			clearPlanetsField(orbitalIndex);
		}
		
		this.targetParallaxMasField.setValue(new Double(modelTargetStar.getParallax_mas()));
		this.targetAlphaPMmasyField.setValue(new Double(modelTargetStar.getAlphaPMMasPerYear()));
		this.targetDeltaPMmasyField.setValue(new Double(modelTargetStar.getDeltaPMMasPerYear()));
		
		int referenceStarIndex;
		int currentNumberOfReferencesStars = GroupModelReferenceStar.getInstance().getCurrentNumberOfReferenceStars();
		// referenceStarIndex carries over into the blanking loop below, like orbitalIndex above.
		for (referenceStarIndex = 0; referenceStarIndex < currentNumberOfReferencesStars; referenceStarIndex++){
			ModelReferenceStar refStar = GroupModelReferenceStar.
				getInstance().getModelReferenceStar(referenceStarIndex);
			this.refStarParallaxMasField[referenceStarIndex].
				setValue(new Double(refStar.getParallax_mas()));
			this.refStarAlphaPMmasyField[referenceStarIndex].
				setValue(new Double(refStar.getAlphaPMMasPerYear()));		
			this.refStarDeltaPMmasyField[referenceStarIndex].
				setValue(new Double(refStar.getDeltaPMMasPerYear()));		
		}
		// Blanks parallax and proper-motion fields for reference-star slots beyond the current
		// count up to the array size.
		for (; referenceStarIndex < this.maxReferenceStars; referenceStarIndex++){			
			this.refStarAlphaPMmasyField[referenceStarIndex].setText("");		
			this.refStarDeltaPMmasyField[referenceStarIndex].setText("");		
			this.refStarParallaxMasField[referenceStarIndex].setText("");
		}
	}
	
	/** set the visibility flag of the detailedEtcPanel
	 * @param isDetailedEtcPanelVisible if true show the frame in its normal state
	 */
	public void setDetailedEtcPanelVisible(boolean isDetailedEtcPanelVisible) {
		// Hiding the frame triggers no refresh; only showing it restores the normal (not
		// minimized) state and then refreshes both tabs, so values are current on display.
		setVisible(isDetailedEtcPanelVisible);
		if (isDetailedEtcPanelVisible) {
			setExtendedState( java.awt.Frame.NORMAL );
			updateETC();
			updateAstrometryElements();
		}
	}
	
	/**
	 * Create  the JPanel displaying the different parameters of the orbital parameters
	 * @return the JPanel
	 */
	private JPanel createOrbitalDetailedEtcFields() {
		
		// Tab count is maxPlanets + 1: the loop runs with <= so that tab 0 is a placeholder and
		// tabs 1..maxPlanets show planet slots 0..maxPlanets-1.
		this.orbitalParamstabbedPane = new javax.swing.JTabbedPane();
		for (int planetIndex = 0; planetIndex <= this.maxPlanets; ++planetIndex) {
			if(planetIndex == 0) {
				JPanel panelNoPlanet = new JPanel();
				// A JTextArea is used so the newlines break the message over several lines; its
				// background is set to the panel's to look like a label.
				JTextArea label = new JTextArea("\n\nNo\nOrbital\nParameters");
				label.setBackground(panelNoPlanet.getBackground());
				label.setFont(new Font("TimesRoman",Font.BOLD,30));
				panelNoPlanet.add(label);
				
				this.orbitalParamstabbedPane.addTab("No Planet", null,panelNoPlanet ,"No Planet");
			}
			else {  
				// planetIndex - 1 converts the tab number back to the zero-based array slot that
				// createOrbitPanel fills.
				JPanel orbitPanel = createOrbitPanel(planetIndex - 1);
				this.orbitalParamstabbedPane.addTab("Planet " + planetIndex, null,orbitPanel ,"Planet " + planetIndex);
			}
		}	
		
		this.orbitalParamstabbedPane.setBorder(javax.swing.BorderFactory.createTitledBorder("Orbital Parameters"));
		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setLayout(new BorderLayout());
		wrapperPanel.add(this.orbitalParamstabbedPane,BorderLayout.NORTH);
		return wrapperPanel;
	}
	
	/**
	 * Create  the JPanel displaying the different parameters of the parallax and proper motion
	 * @return the JPanel
	 */
	private JPanel createParallaxAndPmDetailedEtcFields() {
		// Tab 0 is the target; reference star slot i goes on tab i+1. valueChanged relies on this
		// offset when enabling tabs.
		this.parallaxAndPMTabbedPane = new javax.swing.JTabbedPane();
		parallaxAndPMTabbedPane.addTab("Target", null, 
				createTargetParallaxPanel(), "Target");
		for (int referenceStarIndex = 0; referenceStarIndex < this.maxReferenceStars; ++referenceStarIndex) {
			JPanel refStarAstromTryPanel = createReferenceStarParallaxPanel(referenceStarIndex);
			this.parallaxAndPMTabbedPane.addTab("RefStar " + (referenceStarIndex+1), null,refStarAstromTryPanel ,"RefStar " + (referenceStarIndex+1));
		}	
		
		this.parallaxAndPMTabbedPane.setBorder(javax.swing.BorderFactory.createTitledBorder("Proper Motion and Parallax"));
		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setLayout(new BorderLayout());
		wrapperPanel.add(this.parallaxAndPMTabbedPane,BorderLayout.NORTH);
		return wrapperPanel;
	}
	
	private JPanel createETCDetailedEtcFields() {
		// The first column stacks the environment, differential-phase and resulting-performance
		// panels vertically in this order.
		JPanel col1Panel = new JPanel();
		col1Panel.setLayout(new BoxLayout(col1Panel,BoxLayout.Y_AXIS));
		
		col1Panel.add(createAtmosphericPanel());
		col1Panel.add(createTargetAndReferenceStarPanel());
		col1Panel.add(createAdaptiveOpticsPerformancesPanel());
		col1Panel.add(createDifferentialPhaseAveragingTimePanel());
		col1Panel.add(createDifferentialPhaseAccuracyPanel());
		col1Panel.add(createResultingPerformancePanel());
		
		JPanel col2Panel1 = new JPanel();
		col2Panel1.setLayout(new BoxLayout(col2Panel1,BoxLayout.Y_AXIS));
		col2Panel1.add(createInstrumentPerformanceTargetPanel());
		col2Panel1.add(createInstrumentPerformanceReferencePanel());
		// The instrument-performance panels are wrapped at NORTH of a BorderLayout so they keep
		// their preferred height beside the taller first column.
		JPanel col2Panel = new JPanel();
		col2Panel.setLayout(new BorderLayout());
		col2Panel.add(col2Panel1, BorderLayout.NORTH);
		
		
		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setLayout(new BoxLayout(wrapperPanel,BoxLayout.X_AXIS));
		wrapperPanel.add(col1Panel);
		wrapperPanel.add(col2Panel);
		
		// This extra BorderLayout wrapper at NORTH stops the two columns from stretching
		// vertically inside the tab.
		JPanel wrapperPanel2 = new JPanel();
		wrapperPanel2.setLayout(new BorderLayout());
		wrapperPanel2.add(wrapperPanel,BorderLayout.NORTH);
		return wrapperPanel2;
	}
	
	/**
	 * Create JTabbedPane that combines 4 panels : detailedEtc fields, astrometry results,
	 * orbital parameters and parallax/proper motion
	 * @return component created
	 */
	private JTabbedPane createDetailedEtcFields() {
		// The four builders fill every field member and array slot; tab order here fixes the
		// indices ETC 0, Astrometry 1, Orbital Elements 2, Parallax 3.
		JPanel destailedEtcPanel = createETCDetailedEtcFields();
		JPanel astrometryResultPanel = createAstrometryResultsPanel();
		JPanel orbitalParametersPanel = createOrbitalDetailedEtcFields();
		JPanel parallaxAndPMPanel = this.createParallaxAndPmDetailedEtcFields();
		JTabbedPane tabedPane = new javax.swing.JTabbedPane();
		
		tabedPane.addTab("ETC", null, destailedEtcPanel, "Exposure Time calculator");
		tabedPane.addTab("Astrometry", null, astrometryResultPanel, "Astrometry");
		tabedPane.addTab("Orbital Elements", null, orbitalParametersPanel, "Orbital Elements");
		tabedPane.addTab("Parallax, Proper Motion", null, parallaxAndPMPanel, "Parallax, Proper Motion");
		
		return tabedPane;
	}
	
	/**
	 * create a read-only formatted field with the default parameters
	 * @param f unused, a new field is always created
	 * @return initialized JFormattedTextField
	 */

	private JFormattedTextField setField(JFormattedTextField f) {
		// Each field gets its own three-decimal format with grouping turned off, so 12345.6 shows
		// as 12345.600 without a thousands separator.
		NumberFormat nf = NumberFormat.getNumberInstance( );
		nf.setMaximumFractionDigits( 3);
		nf.setMinimumFractionDigits( 3 ); 
		nf.setGroupingUsed(false);
		
		JFormattedTextField formattedField = new javax.swing.JFormattedTextField(nf);
		// Six columns set the preferred width; unlike initDetailedEtcField, this helper does not
		// add the field to any panel, so callers add it.
		formattedField.setColumns(6);
		formattedField.setFont(this.boldFont);
		formattedField.setHorizontalAlignment(JTextField.CENTER);
		formattedField.setBackground(this.readOnlyColor);
		formattedField.setEditable(false);
		return formattedField;
	}
	
	/**
	 * create the JPanel displaying the results of the astrometry
	 * @return the JPanel
	 */
	private JPanel createTargetAstrometryPanel() {
		// Labels and fields go into two single-column grids, so row i of panel1 labels row i of
		// panel2; adding order must match.
		JPanel panel1 = new JPanel(new GridLayout(0, 1));
		JPanel panel2 = new JPanel(new GridLayout(0, 1));

		panel1.add(new JLabel("Bp [m]: "));
		panel1.add(new JLabel("ψ [deg]: "));
		panel1.add(new JLabel("U [m]: "));
		panel1.add(new JLabel("V [m]: "));
		panel1.add(new JLabel("OPD [m]: "));
		
	
		// The returned field is stored back into the member; the argument passed in does not
		// influence the result.
		this.SU2V2Field = setField(SU2V2Field);
		this.ThetaField = setField(ThetaField);
		this.UField = setField(SU2V2Field);
		this.VField = setField(VField);
		this.OPDField = setField(OPDField);
		
		panel2.add(this.SU2V2Field);
		panel2.add(this.ThetaField);
		panel2.add(this.UField);
		panel2.add(this.VField);
		panel2.add(this.OPDField);
				
		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setLayout(new BorderLayout());
		wrapperPanel.add(panel1,BorderLayout.CENTER);
		// AFTER_LINE_ENDS places the value column after the labels in the reading direction, to
		// the right for left-to-right layouts.
		wrapperPanel.add(panel2,BorderLayout.AFTER_LINE_ENDS);
		wrapperPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Target"));
		
		return wrapperPanel;
	}
	
	/**
	 * create the JPanel displaying to display the results of the astrometry of the reference stars
	 * @param referenceStarIndex the index of the reference stars
	 * @return the JPanel
	 */
	private JPanel createRefStarAstrometryPanel(int referenceStarIndex) {
    	
		// Called once per reference-star slot; it fills that slot in all four astrometry arrays,
		// which must already be allocated.
		JPanel panel1 = new JPanel(new GridLayout(0, 1));
		JPanel panel2 = new JPanel(new GridLayout(0, 1));

		panel1.add(new JLabel("ΔOPD [mm]: "));
		panel1.add(new JLabel("Δϕ [arcsec]: "));
		panel1.add(new JLabel("Δξ [arcsec]: "));
		panel1.add(new JLabel("Δη [arcsec]: "));

		// i choose a foreground suitable for the background
		Color foreground = new Color(255 -ApplicationColors.getColor(referenceStarIndex).getRed(), 
				255 -ApplicationColors.getColor(referenceStarIndex).getGreen(),
				255 -ApplicationColors.getColor(referenceStarIndex).getBlue());
		
		// The foreground computed above is the RGB complement of the slot's color, for example
		// background (255, 200, 0) gives text (0, 55, 255), so each star's fields share its color.
		this.OPDDeltaField[referenceStarIndex] = setField(this.OPDDeltaField[referenceStarIndex]);
		this.OPDDeltaField[referenceStarIndex].
				setBackground(ApplicationColors.getColor(referenceStarIndex));
		this.OPDDeltaField[referenceStarIndex].setForeground(foreground);
		this.DeltaThetaArcsecField[referenceStarIndex] = setField(this.DeltaThetaArcsecField[referenceStarIndex]);
		this.DeltaThetaArcsecField[referenceStarIndex].
			setBackground(ApplicationColors.getColor(referenceStarIndex));
		this.DeltaThetaArcsecField[referenceStarIndex].setForeground(foreground);
		this.DeltaXiArcsecField[referenceStarIndex] = setField(this.DeltaEtaArcsecField[referenceStarIndex]);
		this.DeltaXiArcsecField[referenceStarIndex].
			setBackground(ApplicationColors.getColor(referenceStarIndex));
		this.DeltaXiArcsecField[referenceStarIndex].setForeground(foreground);
		this.DeltaEtaArcsecField[referenceStarIndex] = setField(this.DeltaEtaArcsecField[referenceStarIndex]);
		this.DeltaEtaArcsecField[referenceStarIndex].
			setBackground(ApplicationColors.getColor(referenceStarIndex));
		this.DeltaEtaArcsecField[referenceStarIndex].setForeground(foreground);
		
		
		// Field order matches the four labels above: ΔOPD, Δϕ, Δξ, Δη.
		panel2.add(this.OPDDeltaField[referenceStarIndex]);
		panel2.add(this.DeltaThetaArcsecField[referenceStarIndex]);
		panel2.add(this.DeltaXiArcsecField[referenceStarIndex]);
		panel2.add(this.DeltaEtaArcsecField[referenceStarIndex]);
		
		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setLayout(new BorderLayout());
		wrapperPanel.add(panel1,BorderLayout.CENTER);
		wrapperPanel.add(panel2,BorderLayout.AFTER_LINE_ENDS);
		// Titles are one-based while the index is zero-based: slot 0 is titled "reference star 1".
		wrapperPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
				"reference star " + (referenceStarIndex+1)));
		
		return wrapperPanel;
	}
	
	/**
	 * create the JPanel displaying the results of the astrometry
	 * @return the JPanel
	 */
	private JPanel createAstrometryResultsPanel() {
		// Tab 0 holds the target panel, and reference star slot i goes on tab i+1; valueChanged
		// clamps the selection using this layout.
		this.astrometryTabbedPane = new javax.swing.JTabbedPane();
		astrometryTabbedPane.addTab("Target", null, 
				createTargetAstrometryPanel(), "Target");
		for (int referenceStarIndex = 0; referenceStarIndex < this.maxReferenceStars; ++referenceStarIndex) {
			JPanel refStarAstromTryPanel = createRefStarAstrometryPanel(referenceStarIndex);
			this.astrometryTabbedPane.addTab("RefStar " + (referenceStarIndex+1), null,refStarAstromTryPanel ,"RefStar " + (referenceStarIndex+1));
		}	
		this.astrometryTabbedPane.setBorder(javax.swing.BorderFactory.createTitledBorder("Astrometry results"));
		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setLayout(new BorderLayout());
		wrapperPanel.add(this.astrometryTabbedPane,BorderLayout.NORTH);
		return wrapperPanel;
	}
	
	/**
	 * create the JPanel displaying the orbital parameters of one planet
	 * @return the JPanel
	 */
	private JPanel createOrbitPanel(int planetIndex) {
		// Seven rows in label and field columns; the setField calls and panel2.add order below
		// must follow the label order.
		JPanel panel1 = new JPanel(new GridLayout(0, 1));
		JPanel panel2 = new JPanel(new GridLayout(0, 1));

		panel1.add(new JLabel("eccentricity[0...1]: ")); 
		panel1.add(new JLabel("inclination [deg]: ")); 
		panel1.add(new JLabel("ω[deg]: ")); 
		panel1.add(new JLabel("Ω[deg]: ")); 
		panel1.add(new JLabel("semi major axis[μarcsec]: ")); 
		panel1.add(new JLabel("Period [day]: ")); 
		panel1.add(new JLabel("T0_jd [MJD]: ")); 
		
			
		// Fills slot planetIndex of all seven orbital arrays; the caller passes the zero-based
		// slot, not the tab number.
		this.eccField[planetIndex] = setField(this.eccField[planetIndex]);
		this.inc_degField[planetIndex] = setField(this.inc_degField[planetIndex]);
		this.omega_degField[planetIndex] = setField(this.omega_degField[planetIndex]);
		this.OMEGA_degField[planetIndex] = setField(this.OMEGA_degField[planetIndex]);
		this.a_mauField[planetIndex] = setField(this.a_mauField[planetIndex]);
		this.P_dayField[planetIndex] = setField(this.P_dayField[planetIndex]);
		this.T0Field[planetIndex] = setField(this.T0Field[planetIndex]);
		
		panel2.add(this.eccField[planetIndex]);
		panel2.add(this.inc_degField[planetIndex]);
		panel2.add(this.omega_degField[planetIndex]);
		panel2.add(this.OMEGA_degField[planetIndex]);
		panel2.add(this.a_mauField[planetIndex]);
		panel2.add(this.P_dayField[planetIndex]);
		panel2.add(this.T0Field[planetIndex]);
		
		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setLayout(new BorderLayout());
		wrapperPanel.add(panel1,BorderLayout.CENTER);
		wrapperPanel.add(panel2,BorderLayout.AFTER_LINE_ENDS);
		// The title adds one back, so slot 0 is titled "Planet 1" like its tab.
		wrapperPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Planet " + (planetIndex+1)));
		
		return wrapperPanel;
	}
	/**
	 * create the JPanel displaying the results of the parallax and proper motion for the target star
	 * @return the JPanel
	 */
	private JPanel createTargetParallaxPanel() {
		// Same label/field grid pairing as the other panels: proper motion in α, proper motion in
		// δ, then parallax.
		JPanel panel1 = new JPanel(new GridLayout(0, 1));
		JPanel panel2 = new JPanel(new GridLayout(0, 1));
		
		JLabel alphaPMmasyLabel = new JLabel("μα [mas/yr]: ");
		JLabel deltaPMmasyLabel = new JLabel("μδ [mas/yr]: ");
		JLabel parallaxLabel = new JLabel("π [mas]: ");
		
		panel1.add(alphaPMmasyLabel);
		panel1.add(deltaPMmasyLabel);
		panel1.add(parallaxLabel);
		
		// Default read-only color; unlike reference stars, the target fields get no per-star
		// coloring.
		this.targetAlphaPMmasyField = setField(this.targetAlphaPMmasyField);
		this.targetDeltaPMmasyField = setField(this.targetDeltaPMmasyField);
		this.targetParallaxMasField = setField(this.targetParallaxMasField);
		
		panel2.add(this.targetAlphaPMmasyField);
		panel2.add(this.targetDeltaPMmasyField);
		panel2.add(this.targetParallaxMasField);
		
		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setLayout(new BorderLayout());
		wrapperPanel.add(panel1,BorderLayout.CENTER);
		wrapperPanel.add(panel2,BorderLayout.AFTER_LINE_ENDS);
		wrapperPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Target star"));
		
		return wrapperPanel;
	}
	
	/**
	 * create the JPanel displaying the parallax and proper motion of a reference star
	 * @return the JPanel
	 */
	private JPanel createReferenceStarParallaxPanel(int referenceStarIndex) {
		// Builds the parallax and proper-motion panel for one reference-star slot, matching the
		// astrometry panel for that slot in color.
		JPanel panel1 = new JPanel(new GridLayout(0, 1));
		JPanel panel2 = new JPanel(new GridLayout(0, 1));
		
		JLabel alphaPMmasyLabel = new JLabel("μα [mas/yr]: ");
		JLabel deltaPMmasyLabel = new JLabel("μδ [mas/yr]: ");
		JLabel parallaxLabel = new JLabel("π [mas]: ");

		panel1.add(alphaPMmasyLabel);
		panel1.add(deltaPMmasyLabel);
		panel1.add(parallaxLabel);
			
		// These assignments must precede the coloring below, which calls methods on the new
		// fields.
		this.refStarAlphaPMmasyField[referenceStarIndex] = setField(this.refStarAlphaPMmasyField[referenceStarIndex]);
		this.refStarDeltaPMmasyField[referenceStarIndex] = setField(this.refStarDeltaPMmasyField[referenceStarIndex]);
		this.refStarParallaxMasField[referenceStarIndex] = setField(this.refStarParallaxMasField[referenceStarIndex]);
		
		panel2.add(this.refStarAlphaPMmasyField[referenceStarIndex]);
		panel2.add(this.refStarDeltaPMmasyField[referenceStarIndex]);
		panel2.add(this.refStarParallaxMasField[referenceStarIndex]);
		
		// i choose a foreground suitable for the background
		Color foreground = new Color(255 -ApplicationColors.getColor(referenceStarIndex).getRed(), 
				255 -ApplicationColors.getColor(referenceStarIndex).getGreen(),
				255 -ApplicationColors.getColor(referenceStarIndex).getBlue());

		// Background and complement foreground give the same per-star color scheme as the
		// astrometry panel of this slot.
		this.refStarAlphaPMmasyField[referenceStarIndex].
			setBackground(ApplicationColors.getColor(referenceStarIndex));
		this.refStarAlphaPMmasyField[referenceStarIndex].
			setForeground(foreground);
		this.refStarDeltaPMmasyField[referenceStarIndex].
			setBackground(ApplicationColors.getColor(referenceStarIndex));
		this.refStarDeltaPMmasyField[referenceStarIndex].
			setForeground(foreground);
		this.refStarParallaxMasField[referenceStarIndex]
	        .setBackground(ApplicationColors.getColor(referenceStarIndex));
	    this.refStarParallaxMasField[referenceStarIndex]
			.setForeground(foreground);
		
		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setLayout(new BorderLayout());
		wrapperPanel.add(panel1,BorderLayout.CENTER);
		wrapperPanel.add(panel2,BorderLayout.AFTER_LINE_ENDS);
		wrapperPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("reference star " + (referenceStarIndex+1)));
		
		return wrapperPanel;
	}
	/** clearPlanetsField
	 * Clear parameters of one planet (given by the planet Index)
	 * @param planetIndex index of planet that must be cleared
	 */
	private void clearPlanetsField(int planetIndex){
		// setText("") empties the display. The field's committed value is not changed here, and a
		// later setValue replaces the text.
		this.eccField[planetIndex].setText("");
		this.inc_degField[planetIndex].setText("");
		this.omega_degField[planetIndex].setText("");
		this.OMEGA_degField[planetIndex].setText("");
		this.a_mauField[planetIndex].setText("");
		this.P_dayField[planetIndex].setText("");
		this.T0Field[planetIndex].setText("");
	}
	
	/**
	 * Clear values of fields of the Astrometry panel
	 */
	private void clearFieldsOnAstrometryPane(){
		// Blanks the target fields and every reference-star slot up to the array size, not just
		// the current star count.
		this.SU2V2Field.setText("");
		this.ThetaField.setText("");
		this.UField.setText("");
		this.VField.setText("");
		this.OPDField.setText("");

		for (int referenceStarIndex = 0; referenceStarIndex < this.maxReferenceStars; referenceStarIndex++){
			this.OPDDeltaField[referenceStarIndex].setText("");
			this.DeltaThetaArcsecField[referenceStarIndex].setText("");
			this.DeltaEtaArcsecField[referenceStarIndex].setText("");
			this.DeltaXiArcsecField[referenceStarIndex].setText("");
		}
	}
	/** setWidth
	 * Set the preferred with of the two JPanels : labelsPanel and fieldsPanel
	 * the label width has to bet set too and the content width too
	 * @param labelsPanel the JPanel containing Panels
	 * @param fieldsPanel the JPanel containing fields
	 */
	private void setWidth(JPanel labelsPanel, JPanel fieldsPanel){
		// Keeps each panel's preferred height and forces only the width: a labels panel preferring
		// 300x60 becomes 220x60, a fields panel becomes 120 wide.
		this.dim = new Dimension(labelsPanel.getPreferredSize());
		this.dim.width = this.labelWidthPixels;
		labelsPanel.setPreferredSize(this.dim);

		this.dim = new Dimension(fieldsPanel.getPreferredSize());
		this.dim.width = this.contentWidthPixels;
		fieldsPanel.setPreferredSize(this.dim);
	}
	
	/** createAtmosphericPanel
	 * @return the JPanel displaying the atmospheric parameters on the detailedETC tab pane
	 */
	private JPanel createAtmosphericPanel() {
		// Row order is fixed by adding labels and calling initDetailedEtcField in the same
		// sequence; initDetailedEtcField appends to fieldsPanel.
		JPanel labelsPanel = new JPanel(new GridLayout(0, 1));
		JPanel fieldsPanel = new JPanel(new GridLayout(0, 1));
		
		//set labels
		labelsPanel.add(new JLabel("Seeing [arcsec]"));
		labelsPanel.add(new JLabel("Coherence Time (T0_jd)[ms]"));
		labelsPanel.add(new JLabel("Isoplanetic Angle [arcsec]"));
		
		//set fields 
		this.seeingArcsecDetailedEtcField = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.coherenceTimeDetailedEtcField  = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.isoplaneticAngleDetailedEtcField  = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		
		// Width is set after all rows are added, so the preferred height read inside setWidth
		// already counts every row.
		setWidth(labelsPanel, fieldsPanel);
		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setLayout(new BorderLayout());
		wrapperPanel.add(labelsPanel,BorderLayout.CENTER);
		wrapperPanel.add(fieldsPanel,BorderLayout.AFTER_LINE_ENDS);
		wrapperPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Atmospheric parameters"));
		
		return wrapperPanel;
	}

	/** createTargetAndReferenceStarPanel
	 * @return the JPanel displaying the magnitudes on the detailedETC tab pane
	 */
	private JPanel createTargetAndReferenceStarPanel() {
		JPanel labelsPanel = new JPanel(new GridLayout(0, 1));
		JPanel fieldsPanel = new JPanel(new GridLayout(0, 1));
		
		//set labels
		labelsPanel.add(new JLabel("Target K band magnitude"));
		labelsPanel.add(new JLabel("Reference K band magnitude"));
		labelsPanel.add(new JLabel("Target-reference separation [arcsec]"));
		
		//set fields 
		this.targetmagKDetailedEtcField = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.refStarmagKDetailedEtcField  = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.targetRefSeparationArcsecDetailedEtcField  = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		
		setWidth(labelsPanel, fieldsPanel);
		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setLayout(new BorderLayout());
		wrapperPanel.add(labelsPanel,BorderLayout.CENTER);
		wrapperPanel.add(fieldsPanel,BorderLayout.AFTER_LINE_ENDS);
		wrapperPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Target & reference star"));
		
		return wrapperPanel;
	}

	private JPanel createAdaptiveOpticsPerformancesPanel() {
		JPanel labelsPanel = new JPanel(new GridLayout(0, 1));
		JPanel fieldsPanel = new JPanel(new GridLayout(0, 1));
		
		//set labels
		labelsPanel.add(new JLabel("Target Strehl Ratio [%]"));
		labelsPanel.add(new JLabel("Reference Strehl Ratio [%]"));
		
		//set fields 
		this.targetStrehlRatioDetailedEtcField = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.refStrehlRatioDetailedEtcField = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		setWidth(labelsPanel, fieldsPanel);
		
		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setLayout(new BorderLayout());
		wrapperPanel.add(labelsPanel,BorderLayout.CENTER);
		wrapperPanel.add(fieldsPanel,BorderLayout.AFTER_LINE_ENDS);
		wrapperPanel.setBorder(javax.swing.BorderFactory.
				createTitledBorder("Adaptive optics performances"));
		
		return wrapperPanel;
	}
	
	private JPanel createDifferentialPhaseAveragingTimePanel() {
		JPanel labelsPanel = new JPanel(new GridLayout(0, 1));
		JPanel fieldsPanel = new JPanel(new GridLayout(0, 1));
		
		//set labels
		labelsPanel.add(new JLabel("σ_Δϕ [μarcsec]"));
		labelsPanel.add(new JLabel("< T Δϕ> (atmosphere) [s]"));
		labelsPanel.add(new JLabel("< T Δϕ> (photons) [s]"));
		
		//set fields 
		this.fixedStDevDPhiMicroarcsecDetailedEtcField = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.differentialPhaseAtmosphericAveragingTimeSecDetailedEtcField = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.differentialPhasePhotonsAveragingTimeSecDetailedEtcField = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		setWidth(labelsPanel, fieldsPanel);
		
		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setLayout(new BorderLayout());
		wrapperPanel.add(labelsPanel,BorderLayout.CENTER);
		wrapperPanel.add(fieldsPanel,BorderLayout.AFTER_LINE_ENDS);
		wrapperPanel.setBorder(javax.swing.BorderFactory.
				createTitledBorder("Differential Phase Averaging Time"));
		
		return wrapperPanel;
	}
	
	private JPanel createDifferentialPhaseAccuracyPanel() {
		JPanel labelsPanel = new JPanel(new GridLayout(0, 1));
		JPanel fieldsPanel = new JPanel(new GridLayout(0, 1));
		
		//set labels
		labelsPanel.add(new JLabel("< T Δϕ>  [s]"));
		labelsPanel.add(new JLabel("σ_Δϕ (photons) [μarcsec]"));
		labelsPanel.add(new JLabel("σ_Δϕ (atmosphere) [μarcsec]"));
		
		//set fields 
		this.fixedDifferentialPhaseAveragingTimeSecDetailedEtcField = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		// The two noise contributions use the three-decimal format, while the averaging time above
		// uses one decimal.
		this.stDevDPhiMicroarcsecPNDetailedEtcField  = initDetailedEtcField(this.numberMilliFormat, 
				this.readOnlyColor, fieldsPanel);
		this.stDevDPhiMicroarcsecATMDetailedEtcField  = initDetailedEtcField(this.numberMilliFormat, 
				this.readOnlyColor, fieldsPanel);
		setWidth(labelsPanel, fieldsPanel);
		
		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setLayout(new BorderLayout());
		wrapperPanel.add(labelsPanel,BorderLayout.CENTER);
		wrapperPanel.add(fieldsPanel,BorderLayout.AFTER_LINE_ENDS);
		wrapperPanel.setBorder(javax.swing.BorderFactory.
				createTitledBorder("Differential Phase Accuracy"));
		
		return wrapperPanel;
	}
	
	private JPanel createResultingPerformancePanel() {
		JPanel labelsPanel = new JPanel(new GridLayout(0, 1));
		JPanel fieldsPanel = new JPanel(new GridLayout(0, 1));
		
		//set labels
		labelsPanel.add(new JLabel("σ_Δϕ  [μarcsec]"));
		labelsPanel.add(new JLabel("< T Δϕ>  [s]"));
		
		//set fields 
		this.StDevDPhiMicroarcsecDetailedEtcField = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.DifferentialPhaseAveragingTimeSecDetailedEtcField = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		setWidth(labelsPanel, fieldsPanel);
		
		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setLayout(new BorderLayout());
		wrapperPanel.add(labelsPanel,BorderLayout.CENTER);
		wrapperPanel.add(fieldsPanel,BorderLayout.AFTER_LINE_ENDS);
		wrapperPanel.setBorder(javax.swing.BorderFactory.
				createTitledBorder("Resulting performance"));
		
		return wrapperPanel;
	}
	
	private JPanel createInstrumentPerformanceTargetPanel() {
		JPanel labelsPanel = new JPanel(new GridLayout(0, 1));
		JPanel fieldsPanel = new JPanel(new GridLayout(0, 1));
		
		//set labels		
		labelsPanel.add(new JLabel("Number of reads per Coherence Time : "));
		labelsPanel.add(new JLabel("DIT [ms]: "));
		labelsPanel.add(new JLabel("NDIT : "));
		labelsPanel.add(new JLabel("SNR/pix/Frame"));
		labelsPanel.add(new JLabel("N_stellar [e-/pix/Frame]"));
		labelsPanel.add(new JLabel("σ_stellar [e-/pix/Frame]"));
		labelsPanel.add(new JLabel("σ_thermal [e-/pix/Frame]"));
		labelsPanel.add(new JLabel("σ_detector [e-/pix]"));
		labelsPanel.add(new JLabel("σ_ϕ  [μarcsec/Frame]"));
		
		//set fields 
		this.nReadsPerT0DetailedEtcField = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.targetDITMilliSecDetailedEtcField = initDetailedEtcField(this.numberMilliFormat, 
				this.readOnlyColor, fieldsPanel);
		this.targetNDITDetailedEtcField = initDetailedEtcField(this.numberLongFormat, 
				this.readOnlyColor, fieldsPanel);
		this.targetSNRPerPixPerFrameDetailedEtcField = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.targetNStellarPerPixPerFrameDetailedEtcField = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.targetSigmaStellarPerPixDetailedEtcField = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.targetSigmaThermalPerPixDetailedEtcField = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.sigmaDetTargetDetailedEtcField = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.targetSigmaPhiMicroarcsecPerFramePNDetailedEtcField = initDetailedEtcField(this.numberMilliFormat, 
				this.readOnlyColor, fieldsPanel);
		
		setWidth(labelsPanel, fieldsPanel);
		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setLayout(new BorderLayout());
		wrapperPanel.add(labelsPanel,BorderLayout.CENTER);
		wrapperPanel.add(fieldsPanel,BorderLayout.AFTER_LINE_ENDS);
		wrapperPanel.setBorder(javax.swing.BorderFactory.
				createTitledBorder("Instrument performances on the Target"));
		
		return wrapperPanel;
	}
	
	private JPanel createInstrumentPerformanceReferencePanel() {
		JPanel labelsPanel = new JPanel(new GridLayout(0, 1));
		JPanel fieldsPanel = new JPanel(new GridLayout(0, 1));
		
		//set labels		
		labelsPanel.add(new JLabel("DIT [ms]: "));
		labelsPanel.add(new JLabel("NDIT : "));
		labelsPanel.add(new JLabel("SNR/pix/Frame"));
		labelsPanel.add(new JLabel("N_stellar [e-/pix/Frame]"));
		labelsPanel.add(new JLabel("σ_stellar [e-/pix/Frame]"));
		labelsPanel.add(new JLabel("σ_thermal [e-/pix/Frame]"));		
		labelsPanel.add(new JLabel("σ_detector [e-/pix]"));		
		labelsPanel.add(new JLabel("σ_ϕ [μarcsec/Frame]"));
		
		//set fields 
		this.refStarDITMilliSecDetailedEtcField  = initDetailedEtcField(this.numberMilliFormat, 
				this.readOnlyColor, fieldsPanel);
		// NDIT uses the whole-number format, DIT and σ_ϕ three decimals, the others one decimal.
		this.refStarNDITDetailedEtcField  = initDetailedEtcField(this.numberLongFormat, 
				this.readOnlyColor, fieldsPanel);
		// This field's background is switched between red and the read-only color by
		// setRefStarSNRPerPixDetailedEtcField.
		this.refStarNRPerPixPerFrameDetailedEtcField  = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.refStarNStellarPixDetailedEtcField  = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.refStarSigmaStellarDetailedEtcField  = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.refStarSigmaThermalDetailedEtcField  = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.sigmaDetRefDetailedEtcField  = initDetailedEtcField(this.numberFormat, 
				this.readOnlyColor, fieldsPanel);
		this.refStarSigmaPhiMicroarcsecPerFramePNDetailedEtcField  = initDetailedEtcField(this.numberMilliFormat, 
				this.readOnlyColor, fieldsPanel);
		setWidth(labelsPanel, fieldsPanel);
		
		JPanel wrapperPanel = new JPanel();
		wrapperPanel.setLayout(new BorderLayout());
		wrapperPanel.add(labelsPanel,BorderLayout.CENTER);
		wrapperPanel.add(fieldsPanel,BorderLayout.AFTER_LINE_ENDS);
		wrapperPanel.setBorder(javax.swing.BorderFactory.
				createTitledBorder("Instrument performances on the reference"));
		
		return wrapperPanel;
	}

	/**
	 * Creates a read-only centered field with the given shared format and color, and appends it to
	 * fieldsPanel. The call order therefore decides which label row it sits beside.
	 */
	private JFormattedTextField initDetailedEtcField(NumberFormat theNumberFormat, 
			Color theColor, JPanel fieldsPanel){
		JFormattedTextField jFormattedTextField = new javax.swing.JFormattedTextField(theNumberFormat);
		jFormattedTextField.setFont(this.boldFont);
		jFormattedTextField.setHorizontalAlignment(JTextField.CENTER);
		jFormattedTextField.setBackground(theColor);
		jFormattedTextField.setEditable(false);
		fieldsPanel.add(jFormattedTextField);
		return jFormattedTextField;
	}
	
	private void setTargetSNRPerPixPerFrameDetailedEtcField(double targetSNRPerPixPerFrame, 
			boolean targetSNRPerPixMin2FindFringesWarning){
		// The background is set in both branches so a red warning from an earlier update is reset
		// once the flag clears.
		this.targetSNRPerPixPerFrameDetailedEtcField.setValue(targetSNRPerPixPerFrame);
		if (targetSNRPerPixMin2FindFringesWarning)
			this.targetSNRPerPixPerFrameDetailedEtcField.setBackground(java.awt.Color.red);
		else
			this.targetSNRPerPixPerFrameDetailedEtcField.setBackground(this.readOnlyColor);
	}
	
	private void setRefStarSNRPerPixDetailedEtcField(double refStarNRPerPixPerFrame, 
			boolean refStarSNRPerPixMin2FindFringesWarning){
		// Same warning coloring as the target SNR field, applied to the reference-star SNR field.
		this.refStarNRPerPixPerFrameDetailedEtcField.setValue(refStarNRPerPixPerFrame);
		if (refStarSNRPerPixMin2FindFringesWarning)
			this.refStarNRPerPixPerFrameDetailedEtcField.setBackground(java.awt.Color.red);
		else
			this.refStarNRPerPixPerFrameDetailedEtcField.setBackground(this.readOnlyColor);
	}
	
	
	
	/**
	 * React when the planets or the reference stars are changed, otherwise
	 * refresh the displayed values if the frame is visible.
	 */
	public void valueChanged(MvcChangeEvent event) {
		// Trace output is printed only when the event carries its debug flag.
		if (event.getDebug())System.out.println("---------------> " + getClass() + ".valueChanged(event)  from = " + 
				event.getSource() + " enumId = " + event.getId());
		Object source = event.getSource();
		
		// Planet-count changes only adjust tab selection and enabling in this branch; field values
		// are not refreshed here.
		if (source == GroupModelOrbitalParams.getInstance()){
			int currentNumberOfPlanets = GroupModelOrbitalParams.getInstance().getCurrentNumberOfPlanets();
			int orbitalParamsTabIndex = this.orbitalParamstabbedPane.getSelectedIndex();
			// Clamps the selection to the last valid planet tab, then at least tab 1 when planets
			// exist. With 2 planets, selection 4 becomes 2; with 3 planets, selection 0 becomes 1.
			orbitalParamsTabIndex = Math.min(orbitalParamsTabIndex,currentNumberOfPlanets);
			if (currentNumberOfPlanets > 0){
				orbitalParamsTabIndex = Math.max(orbitalParamsTabIndex,1);
				this.orbitalParamstabbedPane.setSelectedIndex(orbitalParamsTabIndex);
			}
			else{
				this.orbitalParamstabbedPane.setSelectedIndex(0);
			}
			// The "No Planet" tab is enabled only when there are no planets; tabs 1..count are
			// enabled and later tabs disabled.
			this.orbitalParamstabbedPane.setEnabledAt(0, currentNumberOfPlanets == 0);
			for(int planetIndex = 1; planetIndex <= currentNumberOfPlanets; planetIndex++){
				this.orbitalParamstabbedPane.setEnabledAt(planetIndex, true); 
			}

			// Tabs past the current count are disabled: with maxPlanets 3 and 1 planet, tabs 2 and
			// 3 become unselectable.
			int limit = orbitalParamstabbedPane.getTabCount();
			for(int planetIndex = currentNumberOfPlanets + 1; planetIndex < limit ; planetIndex++){
				this.orbitalParamstabbedPane.setEnabledAt(planetIndex, false); 
			}	
		}
		else if (source == GroupModelReferenceStar.getInstance()){
			int currentNumberOfRefStars = GroupModelReferenceStar.getInstance().getCurrentNumberOfReferenceStars();
			int parallaxAndPMTabIndex = this.parallaxAndPMTabbedPane.getSelectedIndex();
			// Tab index equals the reference-star count at most, because tab 0 is the target. With
			// 2 stars, selection 4 becomes 2, and with 0 stars the target tab is selected.
			parallaxAndPMTabIndex = Math.min(parallaxAndPMTabIndex,currentNumberOfRefStars);
			this.parallaxAndPMTabbedPane.setSelectedIndex(parallaxAndPMTabIndex);
			
			// Enables tabs 0..count inclusive, which covers the target tab plus one tab per
			// current reference star.
			for(int referenceStarIndex = 0; referenceStarIndex <= currentNumberOfRefStars ; referenceStarIndex++){
				this.parallaxAndPMTabbedPane.setEnabledAt(referenceStarIndex, true); 
			}
			
			// With 5 tabs and 2 stars, tabs 3 and 4 are disabled.
			for(int referenceStarIndex = currentNumberOfRefStars + 1; referenceStarIndex < this.parallaxAndPMTabbedPane.getTabCount() ; referenceStarIndex++){
				this.parallaxAndPMTabbedPane.setEnabledAt(referenceStarIndex, false);
			}
			// The astrometry pane gets the same clamping and enabling as the parallax pane, since
			// both use the target-then-stars tab layout.
			int astrometryTabIndex = this.astrometryTabbedPane.getSelectedIndex();
			astrometryTabIndex = Math.min(astrometryTabIndex,currentNumberOfRefStars);
			this.astrometryTabbedPane.setSelectedIndex(astrometryTabIndex);
			
			this.astrometryTabbedPane.setEnabledAt(0,true);
			for(int referenceStarIndex = 0; referenceStarIndex <= currentNumberOfRefStars ; referenceStarIndex++){
				this.astrometryTabbedPane.setEnabledAt(referenceStarIndex, true); 
			}
			
			for(int referenceStarIndex = currentNumberOfRefStars + 1; referenceStarIndex < this.astrometryTabbedPane.getTabCount() ; referenceStarIndex++){
				this.astrometryTabbedPane.setEnabledAt(referenceStarIndex, false);
			}
		}
		else if (this.isVisible()){
			// Raises the window on each such change while it is visible.
			this.toFront();
			updateETC();
			updateAstrometryElements();			
		}
	}
}
