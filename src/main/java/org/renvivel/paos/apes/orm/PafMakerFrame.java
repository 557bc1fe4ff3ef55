/*
 * Builds a single Swing window that gathers the target, one reference star, the ETC results and
 * the observation dates, lets the user adjust DITs, constraints and comments, and writes a .paf
 * parameter file and an .obx file. makePAF fills the fields from shared singleton models, disables
 * validation and shows the window; setSpectralTypeValid, the listener callback registered with the
 * spectral-type panel, re-enables it. Validate hides the window, runs createPafFile, which also
 * adds a scheduler box, then runs createImpexFile with that .paf file or null. Both writers add a
 * number to the file name until it is free in the chosen directory.
 */
package org.renvivel.paos.apes.orm;

import ch.unige.obs.skops.gui.LogMessagesFrame;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.util.TimeConversion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

import org.renvivel.paos.apes.baseline.ModelBaseLine;
import org.renvivel.paos.apes.etc.GroupModelEtcResult;
import org.renvivel.paos.apes.etc.ModelEtcResult;
import org.renvivel.paos.apes.etc.PrimaETC;
import org.renvivel.paos.apes.ioUser.EnumColumnNames;
import org.renvivel.paos.apes.main.AssociatedData;
import org.renvivel.paos.apes.modelEnums.EnumObservationMoment;
import org.renvivel.paos.apes.modelEnums.EnumReferenceStar;
import org.renvivel.paos.apes.modelEnums.EnumTargetStar;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelObservationMoment;
import org.renvivel.paos.apes.models.ModelReferenceStar;
import org.renvivel.paos.apes.models.ModelTargetStar;
import org.renvivel.paos.apes.preferences.EnumPreferences;
import org.renvivel.paos.apes.preferences.ModelPreferences;
import org.renvivel.paos.apes.scheduler.SchedulerWidgetFrame;
import org.renvivel.paos.apes.util.FileFilterForPrefixedDirectory;

import uk.ac.starlink.pal.Pal;
import uk.ac.starlink.pal.palError;

/**
 * Widget displaying the parameters that will be contained in the output file
 * for "phase 2 preparation". View part of a MVC.
 */
public class PafMakerFrame extends JFrame implements ActionListener, InterfaceSpectralTypeListener
{
	private static final long serialVersionUID = 5980663474794760362L;

	/**
	 * Background of the Validate button; readOnlyColor below marks the fields the user cannot
	 * edit.
	 */
	private Color buttonColor = new Color(0.529f, 0.808f, 1.0f);
	private Color readOnlyColor = new Color(0.980f, 0.921f, 0.843f); // RGB 250, 235, 215

	// Field Components
	private Vector<String> allKeys;
	/**
	 * Read-only catalog fields created by createInputCatalogFieldsPanel_UNUSED. makePAF writes
	 * model values into them with setText, and createPafFile copies the name and magnitude texts
	 * straight into the OCS.TARG1 and OCS.TARG2 lines, so whatever text they show is what gets
	 * written.
	 */
	private JFormattedTextField targetCode_ftf;
	private JFormattedTextField targetAlphaCoordinates_ftf;
	private JFormattedTextField referenceCode_ftf;
	private JFormattedTextField referenceAlphaCoordinates_ftf;
	private JFormattedTextField targetDeltaCoordinates_ftf;
	private JFormattedTextField referenceDeltaCoordinates_ftf;

	private JFormattedTextField dateTU_ftf;
	/**
	 * Editable ETC-derived fields. makePAF sets them with setValue. createPafFile reads the
	 * averaging time as a parsed Number but reads the two integration times as displayed text, so
	 * their three-decimal format decides what is written, e.g. 0.004 s appears as 0.004 with the
	 * locale's decimal separator.
	 */
	private JFormattedTextField differentialPhaseAveragingTime_ftf; 
	private JFormattedTextField targetIntegrationTime_ftf;
	private JFormattedTextField referenceIntegrationTime_ftf;
	/**
	 * Sidereal-time window and date range shown to the user and reread on validation. The LST
	 * texts are parsed back to seconds for the .obx STTimeIntervals line and copied verbatim into
	 * the .paf. The date texts are passed through date converters for the .obx and copied verbatim
	 * into the .paf.
	 */
	private JFormattedTextField lstMini_ftf;
	private JFormattedTextField lstMaxi_ftf;
	private JFormattedTextField dateObservationMini_ftf;
	private JFormattedTextField dateObservationMaxi_ftf;

	private JFormattedTextField targetMagV_ftf;
	private JFormattedTextField targetMagK_ftf;
	private JFormattedTextField targetMagH_ftf;
	private JFormattedTextField referenceMagV_ftf;
	private JFormattedTextField referenceMagK_ftf;
	private JFormattedTextField referenceMagH_ftf;
	/**
	 * Read-only baseline shown in the catalog column; both writers take the baseline and station
	 * names from ModelBaseLine, not from this field.
	 */
	private JFormattedTextField baseLine_ftf;
	private JFormattedTextField coordinatesSystem_ftf;
	private JFormattedTextField epoch_ftf;
	private JFormattedTextField equinox_ftf;

	/**
	 * Free comment text; makePAF resets it to its prompt and createPafFile writes whatever it
	 * holds as COMMENT.USER.
	 */
	private JTextArea textArea;
	/**
	 * Shows the ETC warning; makePAF colours it white on red when the ETC returns a non-blank
	 * message.
	 */
	private JTextField etcWarningMessage_tf;
	/**
	 * Observation constraints whose displayed text or selected item is copied unchanged into the
	 * constraint lines of the .obx file.
	 */
	private JComboBox skyTransparencyComboBox;
	private JFormattedTextField seeing_ftf;
	private JFormattedTextField airmass_ftf;
	private JFormattedTextField moonIllumination_ftf;
	private JFormattedTextField moonDistance_ftf;
	/**
	 * Speed selectors for the two DITs; a change recomputes the matching integration-time field
	 * from the ETC value through selectNewDit.
	 */
	private JComboBox ditTarget_ComboBox;
	private JComboBox ditRef_ComboBox;
	/**
	 * Index 0 (J2000) selects catalog coordinates and proper motions, index 1 (Today) the
	 * proper-motion-corrected ones, for the HTML summary and the .obx file.
	 */
	private JComboBox useCoordinates_ComboBox;
	
	/**
	 * Holds the editable spectral types; this frame is registered as its listener and enables
	 * validation when setSpectralTypeValid is called.
	 */
	private SpectralTypePanel spectralTypePanel;
	private JEditorPane htmlEditorPane;
	/**
	 * Source of the working directory used to fill the output directory field, and updated when a
	 * new directory is chosen or the stored one is unusable.
	 */
	private ModelPreferences modelPreferences;

	// Model
	private ModelTargetStar modelTargetStar;

	// PrimaETC
	private PrimaETC apesETC;

	/**
	 * Receives a new box each time createPafFile writes a .paf file.
	 */
	private SchedulerWidgetFrame schedulerWidgetFrame;

	// Constants
	private final int labelWidthPixels = 220;

	// Fonts
	private Font boldFont = new Font("TimesRoman", Font.BOLD, 16);

	// FormatString
	private NumberFormat integerFormat;
	/**
	 * numberFormat (one decimal), numberMilliFormat (three decimals) and integerFormat above are
	 * shared by the formatted fields: magnitudes and averaging time, then DITs, seeing, airmass,
	 * illumination and epoch, then moon distance.
	 */
	private NumberFormat numberFormat;
	private NumberFormat numberMilliFormat;
	/**
	 * Reference-star index passed to the last makePAF call; setSpectralTypeValid writes the
	 * accepted spectral type to the reference star at this index.
	 */
	private int refStarIndex;
	/**
	 * Disabled by makePAF and re-enabled by setSpectralTypeValid, so after makePAF the files can
	 * be written only once the spectral types have been accepted.
	 */
	private JButton validationButton;

	/**
	 * Output directory text. Both file writers build their paths from its current text, so a path
	 * typed here is used even if it was never picked in the dialog.
	 */
	private JFormattedTextField FTFOutputDirectory;
	// Chooser to select the output directory location
	private JFileChooser fc;

	// Singleton Pattern
	private static PafMakerFrame instance = null;
	/**
	 * Creates the frame on the first call and returns that same frame on every later call; the
	 * constructor is private, so this is the only way to obtain one.
	 */
	public static PafMakerFrame getInstance()
	{
		if (null == instance)
		{
			instance = new PafMakerFrame();
		}
		return instance;
	}

	/**
	 * Builds the whole window hidden; makePAF fills it and shows it.
	 */
	private PafMakerFrame()
	{
		super("Output Window For PAF");

		// Data Model
		modelTargetStar = ModelTargetStar.getInstance();
		
		
		// These singletons are kept for the life of the frame; makePAF and the writers read them
		// when they run, so they see the model state of that moment.
		modelPreferences = ModelPreferences.getInstance();

		// PrimaETC
		apesETC = PrimaETC.getInstance();

		// for the creation
		schedulerWidgetFrame = SchedulerWidgetFrame.getInstance();

		// formats
		numberFormat = NumberFormat.getNumberInstance();
		// One decimal place, used for the magnitudes and the averaging time. The locale's grouping
		// is kept, so 7200 shows as "7,200.0" in an English locale; createPafFile reads the
		// field's parsed value, not its text.
		numberFormat.setMaximumFractionDigits(1);
		numberFormat.setMinimumFractionDigits(1);

		integerFormat = NumberFormat.getNumberInstance();
		// No decimals, used only for the moon angular distance field.
		integerFormat.setMaximumFractionDigits(0);
		integerFormat.setMinimumFractionDigits(0);
		
		numberMilliFormat = NumberFormat.getNumberInstance();
		// Always three decimals, e.g. 0.8 shows as 0.800 in an English locale.
		numberMilliFormat.setMaximumFractionDigits(3);
		numberMilliFormat.setMinimumFractionDigits(3);

		// Menu
		JMenuBar jmb = new JMenuBar();
		// The menu bar holds a single Dismiss item that only hides the frame; the singleton and
		// its field values remain for the next makePAF.
		setJMenuBar(jmb);
		JMenuItem dismiss = new JMenuItem("Dismiss");
		jmb.add(dismiss);
		dismiss.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});

		// Layout
		JPanel panel = createOutputWindowForPAF();

		// add title
		panel.setBorder(BorderFactory.createRaisedBevelBorder());
		// The second setBorder replaces the bevel with a compound of that bevel and a 5-pixel
		// empty margin inside it.
		panel.setBorder(BorderFactory.createCompoundBorder(panel.getBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		// at North
		getContentPane().add(panel, BorderLayout.NORTH);
		// pack sizes the frame from the preferred sizes set while the panels were built, such as
		// 400x420 for the HTML pane.
		pack();
		setVisible(false);

		// Must come after createOutputWindowForPAF, which is where spectralTypePanel is created;
		// registering earlier would throw a NullPointerException.
		spectralTypePanel.addStatusListener(this);
	}

	/**
	 * Before showing, checks that the stored working directory is a writable directory. If it is
	 * not, the frame falls back to the user's home directory, stores that path in the preferences
	 * and shows it in the directory field. Hiding skips the check.
	 */
	public void setOutputWindowForPAFVisible(boolean isVisible)
	{
		if (isVisible)
		{
			File outputWorkingDirectory = new File(modelPreferences.getStringValue(EnumPreferences.WORKINGDIRECTORY_STR));
			// A missing path, a read-only directory and a plain file all fail the check.
			if (!outputWorkingDirectory.canWrite() || !outputWorkingDirectory.isDirectory())
			{
				outputWorkingDirectory = new File(System.getProperty("user.home"));
				FTFOutputDirectory.setText(outputWorkingDirectory.getAbsolutePath());
				ModelPreferences.getInstance().setValueRaw(EnumPreferences.WORKINGDIRECTORY_STR, outputWorkingDirectory.getAbsolutePath());
				System.out.println("PafMakerFrame:WORKINGDIRECTORY_STR:" + outputWorkingDirectory);
			}
			// The field is reset to the stored directory even when that directory is valid, so a
			// path typed since the last showing is replaced.
			FTFOutputDirectory.setText(outputWorkingDirectory.getAbsolutePath());
		}
		setVisible(isVisible);
	}

	/**
	 * Fills every field for the target and the reference star at refStarIndex, then shows the
	 * window. The button is disabled, the Epoch combo is reset to J2000 and the HTML summary is
	 * built before the expert-mode check, so in expert mode the method returns without showing the
	 * window and with validation disabled.
	 */
	public void makePAF(int refStarIndex)
	{
		this.refStarIndex = refStarIndex;
		validationButton.setEnabled(false);
		useCoordinates_ComboBox.setSelectedIndex(0);

		// Used only in the log line below.
		int targetLine = modelTargetStar.getTargetLineInRdbFile();

		// The reference star and the ETC result are both taken at refStarIndex, so the coordinates
		// and DITs shown belong to the same pair.
		ModelReferenceStar modelReferenceStar = GroupModelReferenceStar.getInstance().getModelReferenceStar(refStarIndex);
		ModelEtcResult modelEtcResult = GroupModelEtcResult.getInstance().getModelEtcResult(refStarIndex);
		ModelObservationDate modelObservationDate = ModelObservationDate.getInstance();

		// The html editor pane with the description of the data
		htmlEditorPane.setText(setInputCatalogDataHtmlText(modelReferenceStar));

		System.out.println("makePAF  targetr line=" + targetLine + " ref star index=" + refStarIndex);
		System.out.println("alpha t :" + modelTargetStar.getFormattedAlpha() + " " + modelTargetStar.getFormattedDelta());
		System.out.println("alpha r1:" + modelReferenceStar.getFormattedAlpha() + " " + modelReferenceStar.getFormattedDelta());

		if (modelTargetStar.isExpertMode())
		{
			LogMessagesFrame.getInstance().appendBeepDate(1, "Can not make a PAF because you don't select a target\n");
			LogMessagesFrame.getInstance().appendBeepDate(4, "or you are working in expert mode\n");
			JOptionPane.showMessageDialog(null, "Can not make a PAF because you don't select a target or you are working in expert mode.",
					"No target initialised", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Runs the proper-motion computation for both stars at the observation's modified Julian
		// date, after the expert-mode check and before any field is filled.
		double jdObservation = ModelObservationDate.getInstance().getModifiedJulianDate();
		modelTargetStar.computeCoordinatesProperMotionCorrected(jdObservation);
		modelReferenceStar.computeCoordinatesProperMotionCorrected(jdObservation);

		// ----------------- ID and Coordinates -----------------
		String targetCode_str = modelTargetStar.getObjectName();
		targetCode_ftf.setText(targetCode_str);
		// These coordinate fields show the catalog coordinates, not the corrected ones, whatever
		// the Epoch combo says.
		targetAlphaCoordinates_ftf.setText(modelTargetStar.getFormattedAlphaMilli());
		targetDeltaCoordinates_ftf.setText(modelTargetStar.getFormattedDeltaMilli());

		String referenceCode_str = modelReferenceStar.getObjectName();
		referenceCode_ftf.setText(referenceCode_str);
		referenceAlphaCoordinates_ftf.setText(modelReferenceStar.getFormattedAlphaMilli());
		referenceDeltaCoordinates_ftf.setText(modelReferenceStar.getFormattedDeltaMilli());

		// ----------------- Magnitudes -----------------
		targetMagK_ftf.setText("" + modelTargetStar.getMagK());
		targetMagV_ftf.setText("" + modelTargetStar.getMagV());
		targetMagH_ftf.setText("" + modelTargetStar.getMagH());

		referenceMagK_ftf.setText("" + modelReferenceStar.getMagK());
		referenceMagV_ftf.setText("" + modelReferenceStar.getMagV());
		referenceMagH_ftf.setText("" + modelReferenceStar.getMagH());

		// ----------------- Coordinate and constraints -----------------
		coordinatesSystem_ftf.setText(modelTargetStar.getCoordinatesSystem());

		// Spectral types
		spectralTypePanel.reset();
		// After the reset, both catalog spectral types are loaded and checkName is called;
		// validation stays disabled until the panel calls setSpectralTypeValid.
		spectralTypePanel.setTargetSpectralType(modelTargetStar.getStringValue(EnumTargetStar.SPECTRALTYPE_STR));
		spectralTypePanel.setRefStarSpectralType(modelReferenceStar.getStringValue(EnumReferenceStar.SPECTRALTYPE_STR));
		spectralTypePanel.checkName();
		
		// ----------------- Baseline -----------------
		ModelBaseLine modelBaseLine = ModelBaseLine.getInstance();
		String baseline_str = modelBaseLine.getBaseLine();
		baseLine_ftf.setText(baseline_str);
		
		// ----------------- DITS -----------------
		double differentialPhaseAveragingTime_sec = modelEtcResult.getDifferentialPhaseAveragingTime_sec();
		// Caps the ETC averaging time at 7200 s. For an ETC value of 9000 s the field gets 7200.0,
		// and three log lines name the target and the ETC's maximum averaging time; values at or
		// below 7200 pass unchanged.
		if (differentialPhaseAveragingTime_sec > 7200.0)
		{
			differentialPhaseAveragingTime_sec = 7200.0;
			LogMessagesFrame.getInstance().appendBeepDate(1, "On target: " + targetCode_str + "\n");
			LogMessagesFrame.getInstance().appendBeepDate(
					4,
					"The integration Time: " + (int) (modelEtcResult.getMaxDiffAveragingTimeSec()) + "[s]\n");
			LogMessagesFrame.getInstance().appendBeepDate(4,
					"is lowered to: " + differentialPhaseAveragingTime_sec + "[s]");
		}

		// setValue with a double boxes it as a Double. createPafFile later reads this value back
		// as a Number, since an edit commits a Long for a whole number.
		differentialPhaseAveragingTime_ftf.setValue(differentialPhaseAveragingTime_sec);
		// The DIT fields take the raw ETC values; the DIT combo boxes shift from these same ETC
		// values, not from what the fields show.
		targetIntegrationTime_ftf.setValue(modelEtcResult.getTargetDITSec());
		referenceIntegrationTime_ftf.setValue(modelEtcResult.getReferenceStarDITSec());

		// ETC Warning Message
		String ETCWarningMessage_str = apesETC.getETCWarningMessage();
		// A blank or whitespace-only message clears the field to white; any other text is shown
		// white on red.
		if (ETCWarningMessage_str.trim().length() == 0)
		{
			etcWarningMessage_tf.setText("");
			etcWarningMessage_tf.setBackground(Color.white);
		}
		else
		{
			etcWarningMessage_tf.setText(ETCWarningMessage_str);
			etcWarningMessage_tf.setForeground(Color.white);
			etcWarningMessage_tf.setBackground(Color.red);
		}

		// Converts the two MJD limits to calendar dates with the Pal library. If a conversion
		// throws palError, the error is only printed and any date field not yet set keeps its
		// earlier text.
		Pal pal = new Pal();
		// the dates
		try{
			dateObservationMini_ftf.setText(pal.Djcal(modelObservationDate.getMjdLimitMini()).toString());
			dateObservationMaxi_ftf.setText(pal.Djcal(modelObservationDate.getMjdLimitMaxi()).toString());
		}
		catch(palError e){
			System.out.println("*--PAL--ERREUR--*:"+e);
		}
        
		// The LST window comes from the ETC group results in seconds and is formatted as hours and
		// minutes for display.
		GroupModelEtcResult groupModelEtcResult = GroupModelEtcResult.getInstance();
		
		
		// the time in sidereal time
		lstMini_ftf.setText(TimeConversion.convertSecToFormattedHM(groupModelEtcResult.getLstMini_sec()));
		lstMaxi_ftf.setText(TimeConversion.convertSecToFormattedHM(groupModelEtcResult.getLstMaxi_sec()));

		// Reset on every call, so comments typed for a previous pair do not carry over.
		textArea.setText("Comments for this observation:");

		// Shown through the directory check rather than setVisible, so the output directory field
		// is refreshed from the preferences.
		setOutputWindowForPAFVisible(true);
	}

	/**
	 * @return a JPanel with the widgets, layout, textFields and so on, of the window.
	 */
	private JPanel createOutputWindowForPAF()
	{
		// Left column: Epoch combo, HTML summary, spectral-type panel and baseline, stacked
		// vertically. Right column: editable fields, comments, ETC warning and output directory.
		// The validation buttons sit below both columns.
		JPanel catalogPanel = new JPanel();
		catalogPanel.setLayout(new BoxLayout(catalogPanel, BoxLayout.Y_AXIS));
		catalogPanel.add(createCoordinatesComboboxPanel());

		htmlEditorPane = createInputCatalogFieldsEditorPanel();
		htmlEditorPane.setPreferredSize(new Dimension(400, 420));
		JPanel htmlEditorPanePanel = new JPanel();
		htmlEditorPanePanel.add(htmlEditorPane);
		htmlEditorPanePanel.setBorder(BorderFactory.createTitledBorder((Border) null));

		catalogPanel.add(htmlEditorPanePanel);

		// Creates the catalog text fields that makePAF fills and createPafFile reads; without this
		// call those fields stay null and makePAF would throw.
		createInputCatalogFieldsPanel_UNUSED(); // init part of the variables
		spectralTypePanel = new SpectralTypePanel();
		catalogPanel.add(spectralTypePanel);
		
		catalogPanel.add(createBaseLinePanel());
		 
		JPanel northPanel = new JPanel();
		northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
		northPanel.add(createApesFieldsPanel());
		northPanel.add(createUsersCommentsPanel());
		northPanel.add(createETCWarningMessagepanel());

		// The directory panel starts from the stored working directory;
		// setOutputWindowForPAFVisible checks it and refreshes it each time the window is shown.
		northPanel.add(createOutputDirectorySelectRunDialogPanel(modelPreferences.getStringValue(EnumPreferences.WORKINGDIRECTORY_STR)));

		JPanel northLinePanelAlone = new JPanel();
		northLinePanelAlone.setLayout(new BorderLayout());
		northLinePanelAlone.add(northPanel, BorderLayout.NORTH);

		JPanel northLinePanel = new JPanel();
		northLinePanel.setLayout(new BoxLayout(northLinePanel, BoxLayout.X_AXIS));
		northLinePanel.add(catalogPanel);
		northLinePanel.add(northLinePanelAlone);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(northLinePanel, BorderLayout.NORTH);
		mainPanel.add(createValidationPanel(), BorderLayout.CENTER);
		return mainPanel;
	}

	/**
	 * Builds the Epoch selector. Choosing an entry rebuilds the HTML summary for the reference
	 * star that GroupModelReferenceStar reports as current.
	 */
	private JPanel createCoordinatesComboboxPanel()
	{		
		// isProperMotionCorrectedForObservationDay relies on this order: index 1 means Today.
		String[] coordinatesListString =
		{ "J2000", "Today" };
		JPanel coordinatesPanel = new JPanel(new GridLayout(0, 1));

		coordinatesPanel.setBorder(BorderFactory.createTitledBorder("Epoch"));
		useCoordinates_ComboBox = new JComboBox(coordinatesListString);
		useCoordinates_ComboBox.setSelectedIndex(0);
		coordinatesPanel.add(useCoordinates_ComboBox);

		useCoordinates_ComboBox.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						ModelReferenceStar modelReferenceStar = GroupModelReferenceStar.getInstance().getCurrentModelReferenceStar();
						
						htmlEditorPane.setText(setInputCatalogDataHtmlText(modelReferenceStar));
					}
				}

		);

		return coordinatesPanel;
	}
	
	/**
	 * Builds the HTML summary for the target and the given reference star. With Today it shows the
	 * corrected epoch and coordinates, with proper motions and their errors as 0.0; otherwise it
	 * shows catalog epoch, coordinates, proper motions and errors. Epochs use five decimals in the
	 * default locale, e.g. 2000.0 becomes 2000.00000.
	 */
	private String setInputCatalogDataHtmlText(ModelReferenceStar modelReferenceStar)
	{
		String eopocTarget_str;
		String alphaTarget_str;
		String deltaTarget_str;
		double alphaProperMotionTarget_mas;
		double deltaProperMotionTarget_mas;
		double alphaProperMotionTargetError_mas;
		double deltaProperMotionTargetError_mas;

		String eopocReference_str;
		String alphaReference_str;
		String deltaReference_str;
		double alphaProperMotionReference_mas;
		double deltaProperMotionReference_mas;
		double alphaProperMotionReferenceError_mas;
		double deltaProperMotionReferenceError_mas;	
		
		if (isProperMotionCorrectedForObservationDay())
		{
			// coordinates already corrected: proper motions are shown as zero
			eopocTarget_str = String.format("%.5f",modelTargetStar.getEpochPMC());
			alphaTarget_str = modelTargetStar.getFormattedAlphaPMCMilli();			
			deltaTarget_str = modelTargetStar.getFormattedDeltaPMCMilli();
			alphaProperMotionTarget_mas = 0.0;
			deltaProperMotionTarget_mas = 0.0;
			alphaProperMotionTargetError_mas = 0.0;
			deltaProperMotionTargetError_mas = 0.0;

			eopocReference_str = String.format("%.5f",modelReferenceStar.getEpochPMC());
			alphaReference_str = modelReferenceStar.getFormattedAlphaPMCMilli();			
			deltaReference_str = modelReferenceStar.getFormattedDeltaPMCMilli();
			alphaProperMotionReference_mas = 0.0;
			deltaProperMotionReference_mas = 0.0;
			alphaProperMotionReferenceError_mas = 0.0;
			deltaProperMotionReferenceError_mas = 0.0;
		}
		else // normal values
		{ 
			
			eopocTarget_str = String.format("%.5f",modelTargetStar.getEpoch());
			alphaTarget_str = modelTargetStar.getFormattedAlphaMilli();			
			deltaTarget_str = modelTargetStar.getFormattedDeltaMilli();
			alphaProperMotionTarget_mas = modelTargetStar.getAlphaPMMasPerYear();
			deltaProperMotionTarget_mas = modelTargetStar.getDeltaPMMasPerYear();
			alphaProperMotionTargetError_mas = modelTargetStar.getDoubleValue(EnumTargetStar.ALPHA_PMERROR_MAS_DBL);
			deltaProperMotionTargetError_mas = modelTargetStar.getDoubleValue(EnumTargetStar.DELTA_PMERROR_MAS_DBL);

			eopocReference_str = String.format("%.5f",modelReferenceStar.getEpoch());
			alphaReference_str = modelReferenceStar.getFormattedAlphaMilli();			
			deltaReference_str = modelReferenceStar.getFormattedDeltaMilli();
			alphaProperMotionReference_mas = modelReferenceStar.getAlphaPMMasPerYear();
			deltaProperMotionReference_mas = modelReferenceStar.getDeltaPMMasPerYear();
			alphaProperMotionReferenceError_mas = modelReferenceStar.getDoubleValue(EnumReferenceStar.ALPHA_PMERROR_MAS_DBL);
			deltaProperMotionReferenceError_mas = modelReferenceStar.getDoubleValue(EnumReferenceStar.DELTA_PMERROR_MAS_DBL);	
		}
		
		// Only the epoch, coordinate and proper-motion rows change with the Epoch option. Radial
		// velocity, parallax and magnitudes are always catalog values in Java's default double
		// text, with errors in square brackets.
		return "<html><body><big>"
				+ "<table style=\"width: 100%; text-align: left;\" border=0 cellpadding=2 cellspacing=2><tbody>"

				+ "<tr>" + "<td colspan=2 style=\"vertical-align: top;\"><span style=\"font-weight: bold;\">Target "
				+ modelTargetStar.getObjectName() + "</span><br></td>" + "</tr>"

				+ "<tr>" + "<td style=\"vertical-align: top;\"><span style=\"font-weight: bold;\">ICRS </span>coord. (ep=" + eopocTarget_str
				+ "):<br></td>" + "<td style=\"vertical-align: top;\">" + alphaTarget_str + " " + deltaTarget_str + "<br></td>" + "</tr>"

				+ "<tr>" + "<td style=\"vertical-align: top;\">Proper motions [mas/yr]:<br></td>" + "<td style=\"vertical-align: top;\">"
				+ alphaProperMotionTarget_mas + " " + deltaProperMotionTarget_mas + " [" + alphaProperMotionTargetError_mas + " "
				+ deltaProperMotionTargetError_mas + "]" + "<br></td>" + "</tr>"

				+ "<tr>" + "<td style=\"vertical-align: top;\">Radial velocity [km/s]:<br></td>" + "<td style=\"vertical-align: top;\">"
				+ modelTargetStar.getDoubleValue(EnumTargetStar.RADIALVELOCITY_KMS_DBL) + " ["
				+ modelTargetStar.getDoubleValue(EnumTargetStar.RADIALVELOCITYERROR_KMS_DBL) + "]" + "<br></td>" + "</tr>"

				+ "<tr>" + "<td style=\"vertical-align: top;\">Parallaxes [mas]:<br></td>" + "<td style=\"vertical-align: top;\">"
				+ modelTargetStar.getParallax_mas() + " [" + modelTargetStar.getDoubleValue(EnumTargetStar.PARALLAXERROR_MAS_DBL) + "]"
				+ "<br></td>" + "</tr>"

				+ "<tr>" + "<td style=\"vertical-align: top;\">Spectral type:<br></td>" + "<td style=\"vertical-align: top;\">"
				+ modelTargetStar.getStringValue(EnumTargetStar.SPECTRALTYPE_STR) + "<br></td>" + "</tr>"

				+ "<tr>" + "<td style=\"vertical-align: top;\">Fluxes:<br></td>"
				+ "<td style=\"vertical-align: top;\"><span style=\"font-weight: bold;\">V </span>"
				+ modelTargetStar.getMagV() + "<br></td>" + "</tr>" + "<tr>" + "<td style=\"vertical-align: top;\"><br></td>"
				+ "<td style=\"vertical-align: top;\"><span style=\"font-weight: bold;\">H </span><span style=\"font-weight: bold;\"></span>"
				+ modelTargetStar.getMagH() + "</td>" + "</tr>" + "<tr>" + "<td style=\"vertical-align: top;\"><br></td>"
				+ "<td style=\"vertical-align: top;\"><span style=\"font-weight: bold;\">K </span><span style=\"font-weight: bold;\"></span>"
				+ modelTargetStar.getMagK() + "</td>" + "</tr>" + "<tr>" + "<td style=\"vertical-align: top;\"><br></td>"
				+ "<td style=\"vertical-align: top;\"><br></td>" + "</tr>" +

				"<tr>" + "<td colspan=2 style=\"vertical-align: top;\"><span style=\"font-weight: bold;\">Reference "
				+ modelReferenceStar.getObjectName() + "</span><br></td>" + "</tr>"

				+ "<tr>" + "<td style=\"vertical-align: top;\"><span style=\"font-weight: bold;\">ICRS </span>coord. (ep=" + eopocReference_str
				+ "):<br></td>" + "<td style=\"vertical-align: top;\">" + alphaReference_str + " " + deltaReference_str + "<br></td>"
				+ "</tr>"

				+ "<tr>" + "<td style=\"vertical-align: top;\">Proper motions [mas/yr]:<br></td>" + "<td style=\"vertical-align: top;\">"
				+ alphaProperMotionReference_mas + " " + deltaProperMotionReference_mas + " [" + alphaProperMotionReferenceError_mas + " "
				+ deltaProperMotionReferenceError_mas + "]" + "<br></td>" + "</tr>"

				+ "<tr>" + "<td style=\"vertical-align: top;\">Radial velocity [km/s]:<br></td>" + "<td style=\"vertical-align: top;\">"
				+ modelReferenceStar.getDoubleValue(EnumReferenceStar.RADIALVELOCITY_KMS_DBL) + " ["
				+ modelReferenceStar.getDoubleValue(EnumReferenceStar.RADIALVELOCITYERROR_KMS_DBL) + "]" + "<br></td>" + "</tr>"

				+ "<tr>" + "<td style=\"vertical-align: top;\">Parallaxes [mas]:<br></td>" + "<td style=\"vertical-align: top;\">"
				+ modelReferenceStar.getParallax_mas() + " [" + modelReferenceStar.getDoubleValue(EnumReferenceStar.PARALLAXERROR_MAS_DBL)
				+ "]" + "<br></td>" + "</tr>" + "<tr>" + "<td style=\"vertical-align: top;\">Spectral type:<br></td>"
				+ "<td style=\"vertical-align: top;\">" + modelReferenceStar.getStringValue(EnumReferenceStar.SPECTRALTYPE_STR) + "<br></td>"
				+ "</tr>" +

				"<tr>" + "<td style=\"vertical-align: top;\">Fluxes:<br></td>"
				+ "<td style=\"vertical-align: top;\"><span style=\"font-weight: bold;\">V </span>" + modelReferenceStar.getMagV() + "<br></td>"
				+ "</tr>" + "<tr>" + "<td style=\"vertical-align: top;\"><br></td>"
				+ "<td style=\"vertical-align: top;\"><span style=\"font-weight: bold;\">H </span><span style=\"font-weight: bold;\"></span>"
				+ modelReferenceStar.getMagH() + "</td>" + "</tr>" + "<tr>" + "<td style=\"vertical-align: top;\"><br></td>"
				+ "<td style=\"vertical-align: top;\"><span style=\"font-weight: bold;\">K </span><span style=\"font-weight: bold;\"></span>"
				+ modelReferenceStar.getMagK() + "</td>" + "</tr>" +

				"</tbody>" + "</table>" + "<br>" + "</big>" +

				"</body>" + "</html>";
	}

	/**
	 * Returns an empty, non-editable HTML pane; the caller fixes its preferred size at 400x420.
	 */
	private JEditorPane createInputCatalogFieldsEditorPanel()
	{
		// the html text is set in makePAF and by the coordinates combo box
		JEditorPane editorPane = new JEditorPane();
		editorPane.setContentType("text/html");
		editorPane.setEditable(false);
		return editorPane;
	}

	/**
	 * Creates the read-only catalog fields and lays them out in three one-wide grid columns
	 * (labels, values, extras) of 17 rows each. The filler Labels keep the rows of the three
	 * columns aligned, because each GridLayout(0, 1) simply stacks its components.
	 */
	private JPanel createInputCatalogFieldsPanel_UNUSED()
	{
		// the labels
		JLabel targetLabel = new JLabel("Target");
		JLabel targetIdLabel = new JLabel("Id : ");
		JLabel targetCoordLabel = new JLabel("coord.: ");
		JLabel targetVLabel = new JLabel("V : ");
		JLabel targetKLabel = new JLabel("K : ");
		JLabel targetHLabel = new JLabel("H : ");

		JLabel referenceLabel = new JLabel("Reference");
		JLabel referenceIdLabel = new JLabel("Id: ");
		JLabel referenceCoordLabel = new JLabel("coord. : ");
		JLabel referenceVLabel = new JLabel("V : ");
		JLabel referenceKLabel = new JLabel("K : ");
		JLabel referenceHLabel = new JLabel("H : ");

		JLabel epochLabel = new JLabel("Epoch : ");
		JLabel equinoxLabel = new JLabel("Equinox ");
		JLabel systemLabel = new JLabel("System ");

		// Text-valued fields start as "Undefined" and later hold whatever string makePAF sets.
		targetCode_ftf = new JFormattedTextField("Undefined");
		targetCode_ftf.setColumns(10);
		targetCode_ftf.setFont(boldFont);
		targetCode_ftf.setHorizontalAlignment(JTextField.CENTER);
		targetCode_ftf.setBackground(this.readOnlyColor);
		targetCode_ftf.setEditable(false);

		targetAlphaCoordinates_ftf = new JFormattedTextField("Undefined");
		targetAlphaCoordinates_ftf.setColumns(10);
		targetAlphaCoordinates_ftf.setFont(boldFont);
		targetAlphaCoordinates_ftf.setHorizontalAlignment(JTextField.CENTER);
		targetAlphaCoordinates_ftf.setBackground(this.readOnlyColor);
		targetAlphaCoordinates_ftf.setEditable(false);

		referenceCode_ftf = new JFormattedTextField("Undefined");
		referenceCode_ftf.setColumns(10);
		referenceCode_ftf.setFont(boldFont);
		referenceCode_ftf.setHorizontalAlignment(JTextField.CENTER);
		referenceCode_ftf.setBackground(this.readOnlyColor);
		referenceCode_ftf.setEditable(false);

		referenceAlphaCoordinates_ftf = new JFormattedTextField("Undefined");
		referenceAlphaCoordinates_ftf.setColumns(10);
		referenceAlphaCoordinates_ftf.setFont(boldFont);
		referenceAlphaCoordinates_ftf.setHorizontalAlignment(JTextField.CENTER);
		referenceAlphaCoordinates_ftf.setBackground(this.readOnlyColor);
		referenceAlphaCoordinates_ftf.setEditable(false);

		targetMagV_ftf = new JFormattedTextField(numberFormat);
		targetMagV_ftf.setColumns(10);
		targetMagV_ftf.setFont(boldFont);
		targetMagV_ftf.setHorizontalAlignment(JTextField.CENTER);
		targetMagV_ftf.setBackground(this.readOnlyColor);
		targetMagV_ftf.setEditable(false);

		targetMagK_ftf = new JFormattedTextField(numberFormat);
		targetMagK_ftf.setColumns(10);
		targetMagK_ftf.setFont(boldFont);
		targetMagK_ftf.setHorizontalAlignment(JTextField.CENTER);
		targetMagK_ftf.setBackground(this.readOnlyColor);
		targetMagK_ftf.setEditable(false);

		targetMagH_ftf = new JFormattedTextField(numberFormat);
		targetMagH_ftf.setColumns(10);
		targetMagH_ftf.setFont(boldFont);
		targetMagH_ftf.setHorizontalAlignment(JTextField.CENTER);
		targetMagH_ftf.setBackground(this.readOnlyColor);
		targetMagH_ftf.setEditable(false);

		referenceMagV_ftf = new JFormattedTextField(numberFormat);
		referenceMagV_ftf.setColumns(10);
		referenceMagV_ftf.setFont(boldFont);
		referenceMagV_ftf.setHorizontalAlignment(JTextField.CENTER);
		referenceMagV_ftf.setBackground(this.readOnlyColor);
		referenceMagV_ftf.setEditable(false);

		referenceMagK_ftf = new JFormattedTextField(numberFormat);
		referenceMagK_ftf.setColumns(10);
		referenceMagK_ftf.setFont(boldFont);
		referenceMagK_ftf.setHorizontalAlignment(JTextField.CENTER);
		referenceMagK_ftf.setBackground(this.readOnlyColor);
		referenceMagK_ftf.setEditable(false);

		referenceMagH_ftf = new JFormattedTextField(numberFormat);
		referenceMagH_ftf.setColumns(10);
		referenceMagH_ftf.setFont(boldFont);
		referenceMagH_ftf.setHorizontalAlignment(JTextField.CENTER);
		referenceMagH_ftf.setBackground(this.readOnlyColor);
		referenceMagH_ftf.setEditable(false);

		// Epoch and equinox fields are not filled by makePAF; both writers take epoch and equinox
		// from the star models.
		epoch_ftf = new JFormattedTextField(numberMilliFormat);
		epoch_ftf.setColumns(10);
		epoch_ftf.setFont(boldFont);
		epoch_ftf.setHorizontalAlignment(JTextField.CENTER);
		epoch_ftf.setBackground(this.readOnlyColor);
		epoch_ftf.setEditable(false);

		equinox_ftf = new JFormattedTextField(numberFormat);
		equinox_ftf.setColumns(10);
		equinox_ftf.setFont(boldFont);
		equinox_ftf.setHorizontalAlignment(JTextField.CENTER);
		equinox_ftf.setBackground(this.readOnlyColor);
		equinox_ftf.setEditable(false);

		coordinatesSystem_ftf = new JFormattedTextField("Undefined");
		coordinatesSystem_ftf.setColumns(10);
		coordinatesSystem_ftf.setFont(boldFont);
		coordinatesSystem_ftf.setHorizontalAlignment(JTextField.CENTER);
		coordinatesSystem_ftf.setBackground(this.readOnlyColor);
		coordinatesSystem_ftf.setEditable(false);

		// delta
		targetDeltaCoordinates_ftf = new JFormattedTextField("Undefined");
		targetDeltaCoordinates_ftf.setColumns(10);
		targetDeltaCoordinates_ftf.setFont(boldFont);
		targetDeltaCoordinates_ftf.setHorizontalAlignment(JTextField.CENTER);
		targetDeltaCoordinates_ftf.setBackground(this.readOnlyColor);
		targetDeltaCoordinates_ftf.setEditable(false);
		referenceDeltaCoordinates_ftf = new JFormattedTextField("Undefined");
		referenceDeltaCoordinates_ftf.setColumns(10);
		referenceDeltaCoordinates_ftf.setFont(boldFont);
		referenceDeltaCoordinates_ftf.setHorizontalAlignment(JTextField.CENTER);
		referenceDeltaCoordinates_ftf.setBackground(this.readOnlyColor);
		referenceDeltaCoordinates_ftf.setEditable(false);

		// labels, values and extras columns
		JPanel labelsPanel = new JPanel(new GridLayout(0, 1));
		// A row lines up across the three panels only if every column gets exactly one component
		// for it.
		JPanel valuesPanel = new JPanel(new GridLayout(0, 1));
		JPanel extrasPanel = new JPanel(new GridLayout(0, 1));
		// Sets the label column's preferred width to 220 pixels, the same as in
		// createApesFieldsPanel.
		labelsPanel.setPreferredSize(new Dimension(this.labelWidthPixels, 10));

		labelsPanel.add(new Label(""));
		valuesPanel.add(targetLabel);
		extrasPanel.add(new Label(""));
		labelsPanel.add(targetIdLabel);
		valuesPanel.add(targetCode_ftf);
		extrasPanel.add(new Label(""));
		labelsPanel.add(targetCoordLabel);
		valuesPanel.add(targetAlphaCoordinates_ftf);
		extrasPanel.add(targetDeltaCoordinates_ftf);
		labelsPanel.add(targetVLabel);
		valuesPanel.add(targetMagV_ftf);
		extrasPanel.add(new Label(""));
		labelsPanel.add(targetKLabel);
		valuesPanel.add(targetMagK_ftf);
		extrasPanel.add(new Label(""));
		labelsPanel.add(targetHLabel);
		valuesPanel.add(targetMagH_ftf);
		extrasPanel.add(new Label(""));
		labelsPanel.add(new Label(""));
		valuesPanel.add(new Label(""));
		extrasPanel.add(new Label(""));
		labelsPanel.add(new Label(""));
		valuesPanel.add(referenceLabel);
		extrasPanel.add(new Label(""));
		labelsPanel.add(referenceIdLabel);
		valuesPanel.add(referenceCode_ftf);
		extrasPanel.add(new Label(""));
		labelsPanel.add(referenceCoordLabel);
		valuesPanel.add(referenceAlphaCoordinates_ftf);
		extrasPanel.add(referenceDeltaCoordinates_ftf);
		labelsPanel.add(referenceVLabel);
		valuesPanel.add(referenceMagV_ftf);
		extrasPanel.add(new Label(""));
		labelsPanel.add(referenceKLabel);
		valuesPanel.add(referenceMagK_ftf);
		extrasPanel.add(new Label(""));
		labelsPanel.add(referenceHLabel);
		valuesPanel.add(referenceMagH_ftf);
		extrasPanel.add(new Label(""));
		labelsPanel.add(new Label(""));
		valuesPanel.add(new Label(""));
		extrasPanel.add(new Label(""));
		labelsPanel.add(epochLabel);
		valuesPanel.add(epoch_ftf);
		extrasPanel.add(new Label(""));
		labelsPanel.add(equinoxLabel);
		valuesPanel.add(equinox_ftf);
		extrasPanel.add(new Label(""));
		labelsPanel.add(systemLabel);
		valuesPanel.add(coordinatesSystem_ftf);
		extrasPanel.add(new Label(""));

		JPanel rawAdvancedCatalogPanel = new JPanel();
		rawAdvancedCatalogPanel.setBorder(BorderFactory.createTitledBorder(""));
		rawAdvancedCatalogPanel.setLayout(new BoxLayout(rawAdvancedCatalogPanel, BoxLayout.X_AXIS));
		rawAdvancedCatalogPanel.add(labelsPanel);
		rawAdvancedCatalogPanel.add(valuesPanel);
		rawAdvancedCatalogPanel.add(extrasPanel);

		return rawAdvancedCatalogPanel;
	}

	/**
	 * @return a JPanel with the base line.
	 */
	private JPanel createBaseLinePanel()
	{
		JPanel baseLinePanel = new JPanel();
		baseLinePanel.setBorder(BorderFactory.createTitledBorder("Base Line (readonly)"));
		baseLinePanel.setLayout(new BoxLayout(baseLinePanel, BoxLayout.X_AXIS));

		// ----------------- Labels -----------------
		JLabel baseLineLabel = new JLabel("Base Line");

		// ----------------- Values ----------------------------
		baseLine_ftf = new JFormattedTextField("Undefined");
		baseLine_ftf.setColumns(10);
		baseLine_ftf.setFont(boldFont);
		baseLine_ftf.setHorizontalAlignment(JTextField.CENTER);
		baseLine_ftf.setBackground(this.readOnlyColor);
		baseLine_ftf.setEditable(false);

		// add
		baseLinePanel.add(baseLineLabel);
		baseLinePanel.add(baseLine_ftf);
		return baseLinePanel;
	}
	
	/**
	 * @return a JPanel with the users fields.
	 */
	private JPanel createApesFieldsPanel()
	{
		// The DIT speed names must stay in this order: selectNewDit treats index 2 (Normal) as no
		// change and each step away from it as one slot in its DIT table.
		String[] ditListString = { "Very Slow", "Slow", "Normal", "Fast", "Very Fast" };
		// The item texts are written verbatim as sky_transparency in the .obx file, so changing a
		// label changes the output.
		String[] skyTransparencyStringList = { "Photometric", "Clear", "Variable, thin cirrus", "Variable, thick cirrus" };

		JLabel dphAvgLabel = new JLabel("Differential Phase Averaging Time [s]: ");
		JLabel targetIntegrationLabel = new JLabel("Target Integration Time [s]: ");
		JLabel referenceIntegrationLabel = new JLabel("Reference Integration Time [s]: ");
		JLabel observationDateLabel = new JLabel("Observation Date Range: ");
		JLabel lstLabel = new JLabel("Tstart (SidT)  Range: ");
		JLabel skyTransparencyLabel = new JLabel("Acceptable Sky Transparency: ");

		// ----------------- Values ----------------------------
		dateTU_ftf = new JFormattedTextField(numberFormat);
		dateTU_ftf.setColumns(10);
		dateTU_ftf.setFont(boldFont);
		dateTU_ftf.setHorizontalAlignment(JTextField.CENTER);
		dateTU_ftf.setBackground(Color.white);
		dateTU_ftf.setEditable(true);

		// ftf
		differentialPhaseAveragingTime_ftf = new JFormattedTextField(numberFormat);
		// Editable. The value committed here, not the ETC value, is what createPafFile writes as
		// OCS.DPAVGT and passes to the scheduler as the box duration.
		differentialPhaseAveragingTime_ftf.setColumns(10);
		differentialPhaseAveragingTime_ftf.setFont(boldFont);
		differentialPhaseAveragingTime_ftf.setHorizontalAlignment(JTextField.CENTER);
		differentialPhaseAveragingTime_ftf.setBackground(Color.white);
		differentialPhaseAveragingTime_ftf.setEditable(true);

		// Three-decimal DIT fields; their text is written both to the .obx DIT lines and to the
		// .paf integration-time lines.
		targetIntegrationTime_ftf = new JFormattedTextField(numberMilliFormat);
		targetIntegrationTime_ftf.setColumns(10);
		targetIntegrationTime_ftf.setFont(boldFont);
		targetIntegrationTime_ftf.setHorizontalAlignment(JTextField.CENTER);
		targetIntegrationTime_ftf.setBackground(Color.white);
		targetIntegrationTime_ftf.setEditable(true);

		referenceIntegrationTime_ftf = new JFormattedTextField(numberMilliFormat);
		referenceIntegrationTime_ftf.setColumns(10);
		referenceIntegrationTime_ftf.setFont(boldFont);
		referenceIntegrationTime_ftf.setHorizontalAlignment(JTextField.CENTER);
		referenceIntegrationTime_ftf.setBackground(Color.white);
		referenceIntegrationTime_ftf.setEditable(true);

		// the dates
		dateObservationMini_ftf = new JFormattedTextField("Undefined");
		dateObservationMini_ftf.setColumns(10);
		dateObservationMini_ftf.setFont(boldFont);
		dateObservationMini_ftf.setHorizontalAlignment(JTextField.CENTER);
		dateObservationMini_ftf.setBackground(Color.white);
		dateObservationMini_ftf.setEditable(true);

		dateObservationMaxi_ftf = new JFormattedTextField("Undefined");
		dateObservationMaxi_ftf.setColumns(10);
		dateObservationMaxi_ftf.setFont(boldFont);
		dateObservationMaxi_ftf.setHorizontalAlignment(JTextField.CENTER);
		dateObservationMaxi_ftf.setBackground(Color.white);
		dateObservationMaxi_ftf.setEditable(true);

		// the time interval in sidereal time
		lstMini_ftf = new JFormattedTextField("Undefined");
		lstMini_ftf.setColumns(10);
		lstMini_ftf.setFont(boldFont);
		lstMini_ftf.setHorizontalAlignment(JTextField.CENTER);
		lstMini_ftf.setBackground(Color.white);
		lstMini_ftf.setEditable(true);

		lstMaxi_ftf = new JFormattedTextField("Undefined");
		lstMaxi_ftf.setColumns(10);
		lstMaxi_ftf.setFont(boldFont);
		lstMaxi_ftf.setHorizontalAlignment(JTextField.CENTER);
		lstMaxi_ftf.setBackground(Color.white);
		lstMaxi_ftf.setEditable(true);

		// ----------------- Labels ----------------------------
		JPanel labelsPanel = new JPanel(new GridLayout(0, 1));
		labelsPanel.setPreferredSize(new Dimension(this.labelWidthPixels, 10));

		JPanel valuesPanel = new JPanel(new GridLayout(0, 1));
		JPanel extrasPanel = new JPanel(new GridLayout(0, 1));

		// Rows are added across the three columns in step; the DIT combo boxes take the extras
		// cells of the two integration-time rows.
		labelsPanel.add(dphAvgLabel);
		valuesPanel.add(differentialPhaseAveragingTime_ftf);
		extrasPanel.add(new Label(""));

		labelsPanel.add(targetIntegrationLabel);
		valuesPanel.add(targetIntegrationTime_ftf);

		ditTarget_ComboBox = new JComboBox(ditListString);
		ditTarget_ComboBox.setSelectedIndex(2);
		extrasPanel.add(ditTarget_ComboBox);
		// Recomputes the target DIT from the ETC result of the group's current reference star each
		// time the speed changes, so choosing Normal restores the ETC value.
		ditTarget_ComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int refStarIndex = GroupModelReferenceStar.getInstance().getReferenceStarIndex();				
				ModelEtcResult modelEtcResult = GroupModelEtcResult.getInstance().getModelEtcResult(refStarIndex);
				double targetDITSec = modelEtcResult.getTargetDITSec();
				targetIntegrationTime_ftf.setValue(selectNewDit(ditTarget_ComboBox,targetDITSec));
			}
		}
		);
		

		labelsPanel.add(referenceIntegrationLabel);
		valuesPanel.add(referenceIntegrationTime_ftf);
		ditRef_ComboBox = new JComboBox(ditListString);
		ditRef_ComboBox.setSelectedIndex(2);
		extrasPanel.add(ditRef_ComboBox);
		// Same as the target selector, but for the reference star's ETC DIT and field.
		ditRef_ComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int refStarIndex = GroupModelReferenceStar.getInstance().getReferenceStarIndex();				
				ModelEtcResult modelEtcResult = GroupModelEtcResult.getInstance().getModelEtcResult(refStarIndex);
				double referenceStarDITSec = modelEtcResult.getReferenceStarDITSec();
				referenceIntegrationTime_ftf.setValue(selectNewDit(ditRef_ComboBox,referenceStarDITSec));
			}
		}
		);
		
		
		labelsPanel.add(observationDateLabel);
		valuesPanel.add(dateObservationMini_ftf);
		extrasPanel.add(dateObservationMaxi_ftf);
		labelsPanel.add(lstLabel);
		valuesPanel.add(lstMini_ftf);
		extrasPanel.add(lstMaxi_ftf);
		labelsPanel.add(skyTransparencyLabel);

		skyTransparencyComboBox = new JComboBox(skyTransparencyStringList);
		// Defaults are Variable, thin cirrus, 0.8 arcsec seeing, airmass 2.0, moon illumination
		// 1.0 and 30 degrees moon distance. makePAF does not reset these, so user edits persist
		// between pairs.
		skyTransparencyComboBox.setSelectedIndex(2);
		valuesPanel.add(skyTransparencyComboBox);
		extrasPanel.add(new JLabel(""));

		JLabel seeingLabel = new JLabel("Max Seeing [asec]:");
		seeing_ftf = new JFormattedTextField(numberMilliFormat);
		seeing_ftf.setColumns(10);
		seeing_ftf.setFont(boldFont);
		seeing_ftf.setHorizontalAlignment(JTextField.CENTER);
		seeing_ftf.setBackground(Color.white);
		seeing_ftf.setEditable(true);
		seeing_ftf.setValue(0.8);
		labelsPanel.add(seeingLabel);
		valuesPanel.add(seeing_ftf);
		extrasPanel.add(new Label(""));

		JLabel airmassLabel = new JLabel("Max Airmass: ");
		airmass_ftf = new JFormattedTextField(numberMilliFormat);
		airmass_ftf.setColumns(10);
		airmass_ftf.setFont(boldFont);
		airmass_ftf.setHorizontalAlignment(JTextField.CENTER);
		airmass_ftf.setBackground(Color.white);
		airmass_ftf.setEditable(true);
		airmass_ftf.setValue(2.0);
		labelsPanel.add(airmassLabel);
		valuesPanel.add(airmass_ftf);
		extrasPanel.add(new Label(""));

		JLabel moonIlluminationLabel = new JLabel("Max Moon Illumination [0...1]: ");
		moonIllumination_ftf = new JFormattedTextField(numberMilliFormat);
		moonIllumination_ftf.setColumns(10);
		moonIllumination_ftf.setFont(boldFont);
		moonIllumination_ftf.setHorizontalAlignment(JTextField.CENTER);
		moonIllumination_ftf.setBackground(Color.white);
		moonIllumination_ftf.setEditable(true);
		moonIllumination_ftf.setValue(1.0);
		labelsPanel.add(moonIlluminationLabel);
		valuesPanel.add(moonIllumination_ftf);
		extrasPanel.add(new Label(""));

		JLabel moonDistanceLabel = new JLabel("Max Moon Angular Distance [d]: ");
		moonDistance_ftf = new JFormattedTextField(integerFormat);
		moonDistance_ftf.setColumns(10);
		moonDistance_ftf.setFont(boldFont);
		moonDistance_ftf.setHorizontalAlignment(JTextField.CENTER);
		moonDistance_ftf.setBackground(Color.white);
		moonDistance_ftf.setEditable(true);
		// setValue(30) stores an Integer; the .obx writer uses only the displayed text.
		moonDistance_ftf.setValue(30);
		labelsPanel.add(moonDistanceLabel);
		valuesPanel.add(moonDistance_ftf);
		extrasPanel.add(new Label(""));

		JPanel rawApesPanel = new JPanel();
		rawApesPanel.setBorder(BorderFactory.createTitledBorder("APES Fields (editable)"));
		rawApesPanel.setLayout(new BoxLayout(rawApesPanel, BoxLayout.X_AXIS));
		rawApesPanel.add(labelsPanel);
		rawApesPanel.add(valuesPanel);
		rawApesPanel.add(extrasPanel);

		return rawApesPanel;
	}

	/**
	 * Required by the ActionListener interface; every listener in this class is an anonymous
	 * class, so the body is empty.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
	}

	/**
	 * Shifts an ETC DIT along a table that runs from slowest (0.1 s) to fastest (0.001 s), by the
	 * distance of the selected speed from Normal. For example, an ETC DIT of 0.004 s (slot 3) with
	 * Fast selected gives step -1, so slot 4 and 0.002 s; with Very Slow, step 2 gives slot 1 and
	 * 0.02 s.
	 */
	private double selectNewDit(JComboBox comboBox, double initialDIT)
	{
		// DITs Lists
		final double DIT_VERY_FAST_SEC = 0.001;
		final double DIT_FAST_SEC = 0.002;
		final double DIT_NORMAL_SEC = 0.004;
		final double DIT_SLOW_SEC = 0.01;
		final double DIT_VERY_SLOW_SEC = 0.02;
		final double DIT_SUPERLENT_SEC = 0.1;
		double[] ditArray_sec =
			{ DIT_SUPERLENT_SEC, DIT_VERY_SLOW_SEC, DIT_SLOW_SEC, DIT_NORMAL_SEC, DIT_FAST_SEC, DIT_VERY_FAST_SEC };

		// an unknown initial DIT is kept unchanged
		double newDIT = initialDIT;
		for (int i=0; i<ditArray_sec.length;i++)
		{
			// Exact double comparison: the ETC value must equal a table entry, so for example
			// 0.0040001 matches nothing and is returned unchanged whatever speed is chosen.
			if (initialDIT == ditArray_sec[i])
			{
				// "Normal" is at index 2 of the combo box
				int step = 2 - comboBox.getSelectedIndex();
				// The slot is clamped to the table. For example, 0.1 s (slot 0) with Very Slow
				// gives slot -2, clamped to 0, so 0.1 s; 0.001 s with Very Fast gives slot 7,
				// clamped to 5, so it stays 0.001 s.
				newDIT = ditArray_sec[Math.max(Math.min(i-step, ditArray_sec.length-1),0)];
				break;
			}
		}
		return newDIT;
	}

	/**
	 * @return a JPanel with the ETC warning message.
	 */
	private JPanel createETCWarningMessagepanel()
	{
		// The text field shows "nothing" until makePAF sets it or clears it.
		JPanel etcWarningMessagePanel = new JPanel(new GridLayout(0, 1));
		etcWarningMessagePanel.setBorder(BorderFactory.createTitledBorder("ETC Warning Message"));
		etcWarningMessage_tf = new JTextField();
		etcWarningMessage_tf.setText("nothing");
		etcWarningMessagePanel.add(etcWarningMessage_tf);
		etcWarningMessagePanel.add(new JLabel("See \"Windows->Extended ETC\" for more information"));

		return etcWarningMessagePanel;
	}

	/**
	 * The scroll pane's own border is kept inside a titled border with a 5-pixel margin; the
	 * vertical scroll bar is always shown, and word wrapping keeps lines within the 250-pixel
	 * width.
	 */
	private JScrollPane createUsersCommentsPanel()
	{
		// Text
		textArea = new JTextArea("Comments for this observation:");
		textArea.setFont(new Font("Serif", Font.ITALIC, 16));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);

		// Scroll Pane
		JScrollPane areaScrollPane = new JScrollPane(textArea);
		areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		areaScrollPane.setPreferredSize(new Dimension(250, 150));

		areaScrollPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("User's Comments"), BorderFactory.createEmptyBorder(5, 5, 5, 5)),
				areaScrollPane.getBorder()));

		return areaScrollPane;
	}

	/**
	 * Builds the directory field and a Choose button. The chooser accepts only directories.
	 * Approving a selection writes its absolute path to the field and at once to the preferences;
	 * cancelling changes nothing.
	 */
	private JPanel createOutputDirectorySelectRunDialogPanel(String sakeOutputFilePath)
	{
		FTFOutputDirectory = new JFormattedTextField();
		FTFOutputDirectory.setFont(boldFont);
		FTFOutputDirectory.setColumns(40);
		FTFOutputDirectory.setHorizontalAlignment(JTextField.CENTER);
		FTFOutputDirectory.setText(sakeOutputFilePath);

		// The chooser is created once, so it reopens in the directory it last browsed rather than
		// following later edits of the field.
		fc = new JFileChooser(sakeOutputFilePath);
		// -l'utilisateur ne peut sectionner que des repertoires
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		// -le filtre n'accepte que les repertoires
		FileFilterForPrefixedDirectory fileFilterForPrefixedDirectory = new FileFilterForPrefixedDirectory("", "Output Directory");
		fc.setFileFilter(fileFilterForPrefixedDirectory);

		JButton openSetupFileDirectory = new JButton("Choose");
		openSetupFileDirectory.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Modal dialog with this frame as parent; only an approved selection changes the
				// field or the preferences.
				int returnVal = fc.showOpenDialog(PafMakerFrame.this);
				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					File file = fc.getSelectedFile();
					System.out.println("Opening: " + file.getName());
					System.out.println("Opening: " + file.getAbsolutePath());
					FTFOutputDirectory.setText(file.getAbsolutePath());

					ModelPreferences.getInstance().setValueRaw(EnumPreferences.WORKINGDIRECTORY_STR, file.getAbsolutePath());
				}
				else
					System.out.println("Open command cancelled by user.");
			}
		}

		);

		JPanel openSakeFrameJPanel = new JPanel();
		openSakeFrameJPanel.setLayout(new BoxLayout(openSakeFrameJPanel, BoxLayout.X_AXIS));
		openSakeFrameJPanel.add(FTFOutputDirectory);
		openSakeFrameJPanel.add(openSetupFileDirectory);

		openSakeFrameJPanel.setBorder(BorderFactory.createTitledBorder("Output Directory"));

		return openSakeFrameJPanel;
	}

	/**
	 * @return a JPanel with the parts to save or quit.
	 */
	private JPanel createValidationPanel()
	{
		// Two-column grid: Cancel on the left only hides the window, Validate on the right writes
		// the files.
		JPanel validationPanel = new JPanel(new GridLayout(0, 2));
		validationPanel.setBorder(BorderFactory.createTitledBorder("Validation"));

		// Button
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
		validationPanel.add(cancelButton);

		validationButton = new JButton("Validate P2PP's export");
		validationButton.setBackground(buttonColor);
		validationButton.addActionListener(new ActionListener()
		{
			// The order matters. The window is hidden first, then the .paf is written, and its
			// File (or null on failure) is handed to createImpexFile for the SEQ.PARAMFILE line;
			// the .obx is written even when the .paf failed.
			public void actionPerformed(ActionEvent e)
			{
				System.out.println("validationButton");
				setOutputWindowForPAFVisible(false);
				File outputFile = createPafFile();
				createImpexFile(outputFile);
			}
		});

		validationPanel.add(validationButton);

		return validationPanel;
	}

	/** Accessors */
	
	private boolean isProperMotionCorrectedForObservationDay()
	{
		// Index 1 is Today in the Epoch combo box; index 0, J2000, selects catalog values.
		return (useCoordinates_ComboBox.getSelectedIndex()==1);
	}

	/**
	 * Create the impex file from the data displayed in "Output Window"
	 * 
	 */
	private void createImpexFile(File parameterFile)
	{
		// Writes the .obx file for the group's current reference star. It writes header lines, a
		// target block, constraints read from the editable fields, then acquisition and
		// observation template keywords. targetLine and referenceLine appear only in the log.
		int targetLine = modelTargetStar.getTargetLineInRdbFile();
		int referenceLine = modelTargetStar.getReferenceStarLineInRdbFile();
		int refStarIndex = GroupModelReferenceStar.getInstance().getReferenceStarIndex();
		ModelReferenceStar modelReferenceStar = GroupModelReferenceStar.getInstance().getModelReferenceStar(refStarIndex);
		ModelObservationDate modelObservationDate = ModelObservationDate.getInstance();
		ModelObservationMoment modelObservationMoment = ModelObservationMoment.getInstance();
		System.out.println(">_>_>_>_>_>_>_CreateOutputFile=" + targetLine + " " + referenceLine + " " + refStarIndex);
		
		String epoch_t;
		String ra_t;
		String dec_t;
		String ra_ts;
		String dec_ts;
		double pma_t;
		double pmd_t;
		String epoch_r;
		String ra_r;
		String dec_r;
		double pma_r;
		double pmd_r;
		
		// With Today, the target and reference positions come from the corrected coordinates and
		// all proper motions are written as 0; otherwise catalog positions and proper motions are
		// used. Right ascensions are divided by 15 to go from degrees to hours, e.g. 180 degrees
		// becomes 12 h.
		if (isProperMotionCorrectedForObservationDay())
		{
			epoch_t = String.format("%.5f",modelTargetStar.getEpochPMC());
			ra_t = TimeConversion.convertCoordToEsoConvention(modelTargetStar.getAlphaPMCDegre() / 15.0);
			dec_t = TimeConversion.convertCoordToEsoConvention(modelTargetStar.getDeltaPMCDegre());
			// ra_ts and dec_ts are the same target position in seconds: hours times 3600 give
			// seconds of time and degrees times 3600 give arcseconds, e.g. 12 h gives 43200 and
			// -30 degrees gives -108000.
			ra_ts = TimeConversion.convertSecToFormattedSimpleHMSMilli(modelTargetStar.getAlphaPMCDegre() / 15.0 * 3600.0);
			dec_ts = TimeConversion.convertSecToFormattedSimpleDMSMilli(modelTargetStar.getDeltaPMCDegre() * 3600.0);
			pma_t = 0;
			pmd_t = 0;
			epoch_r = String.format("%.5f",modelReferenceStar.getEpochPMC());
			ra_r = TimeConversion.convertCoordToEsoConvention(modelReferenceStar.getAlphaPMCDegre() / 15.0);
			dec_r = TimeConversion.convertCoordToEsoConvention(modelReferenceStar.getDeltaPMCDegre());
			pma_r = 0;
			pmd_r = 0;
		}
		else
		{
			epoch_t = String.format("%.5f",modelTargetStar.getEpoch());
			ra_t = TimeConversion.convertCoordToEsoConvention(modelTargetStar.getAlphaDegre() / 15.0);
			dec_t = TimeConversion.convertCoordToEsoConvention(modelTargetStar.getDeltaDegre());
			ra_ts = TimeConversion.convertSecToFormattedSimpleHMSMilli(modelTargetStar.getAlphaDegre() / 15.0 * 3600.0);
			dec_ts = TimeConversion.convertSecToFormattedSimpleDMSMilli(modelTargetStar.getDeltaDegre() * 3600.0);
			pma_t = modelTargetStar.getAlphaPMMasPerYear();			
			pmd_t = modelTargetStar.getDeltaPMMasPerYear();
			epoch_r = String.format("%.5f",modelReferenceStar.getEpoch());
			ra_r = TimeConversion.convertCoordToEsoConvention(modelReferenceStar.getAlphaDegre() / 15.0);
			dec_r = TimeConversion.convertCoordToEsoConvention(modelReferenceStar.getDeltaDegre());
			pma_r = modelReferenceStar.getAlphaPMMasPerYear();			
			pmd_r = modelReferenceStar.getDeltaPMMasPerYear();
		}

		String parametersName;
		// A null parameter file, which createPafFile returns after a write failure, is written as
		// "Undefined".
		if (parameterFile == null)
		{
			parametersName = "Undefined";
		}
		else
		{
			parametersName = parameterFile.getName();
		}

		// The sidereal time in the name is the observation moment's LST formatted from seconds, so
		// two validations for the same pair, day and LST produce the same base name and rely on
		// the numbering below.
		String tst = TimeConversion.convertSecToFormattedSimpleHMS(modelObservationMoment.getIntValue(EnumObservationMoment.LOCALSIDERALTIME_SEC));
		String objectCode1 = modelTargetStar.getObjectName();
		String objectCode2 = modelReferenceStar.getObjectName();
		// Keeps only the integer part of the MJD; for a finite value Double.toString contains a
		// dot, e.g. 55000.25 gives "55000".
		String dateString = "" + modelObservationDate.getModifiedJulianDate();
		dateString = dateString.substring(0, dateString.indexOf("."));
		// spaces are replaced in the names
		String outputDirectoryText = FTFOutputDirectory.getText();
		// The name joins target, reference, day and sidereal time with underscores, and every
		// space becomes an underscore. For example, objects "Star A" and "Star B" on day 55000
		// give "Star_A_Star_B_55000_" followed by the time text.
		String nameOfTheFile = (objectCode1 + "_" + objectCode2 + "_" + dateString + "_" + tst).replaceAll(" ", "_");

		// The constraint, target and observation-description names use only the two object names,
		// so they are the same for every date of a given pair.
		String constraintsName = (objectCode1 + "_" + objectCode2).replaceAll(" ", "_");

		BufferedWriter output = null;
		try
		{
			// An existing file is not overwritten: the writer tries name.obx, then name_1.obx,
			// name_2.obx and so on until a name is free. The .paf counter runs separately, so the
			// two files from one validation can get different suffixes.
			File impexFile = new File(outputDirectoryText + "/" + nameOfTheFile + ".obx");
			int suffixe = 0;
			System.out.println("impexFile will be saved on = " + impexFile.getAbsoluteFile());
			while(impexFile.exists())
			{
				// we increment the name by one.
				suffixe = suffixe + 1;
				impexFile = new File(outputDirectoryText + "/" + nameOfTheFile + "_" + suffixe + ".obx");
				System.out.println("impexFile will be saved on (previous exists)= " + impexFile.getAbsoluteFile());
			}
			FileWriter outputFilevar = new FileWriter(impexFile);
			output = new BufferedWriter(outputFilevar);

			initialiseAllParametersToWrite();

			writeImpexLine(output, "IMPEX.VERSION           ", "\"2.0\"");
			writeImpexLine(output, "type                    ", "\"O\"");
			writeImpexLine(output, "STTimeIntervals         ", "\"\"");
			writeImpexLine(output, "calibrationReq          ", "\"\"");
			writeImpexLine(output, "InstrumentComments      ", "\"\"");
			writeImpexLine(output, "userComments            ", "\"\"");
			writeImpexLine(output, "userPriority            ", "\"1\"");
			writeImpexLine(output, "LineNumber              ", "\"0\"");
			writeImpexLine(output, "name                    ", "\"" + constraintsName + "\"");

			writeImpexLine(output, "", "");
			writeImpexLine(output, "", "");
			writeImpexLine(output, "comments                ", "\"\"");
			writeImpexLine(output, "objectClass             ", "\"IR<10mu\"");
			// The ra and dec lines take the seconds forms ra_ts and dec_ts, while the acquisition,
			// PS and SS keywords further down take the converted forms ra_t, dec_t, ra_r and
			// dec_r.
			writeImpexLine(output, "ra                      ", "\"" + ra_ts + "\" // RA of the primary star, FK5 [hms, no separators]");
			writeImpexLine(output, "dec                     ", "\"" + dec_ts + "\" // DEC of the primary star, FK5 [dms, no separators]"
					+ "leave 00 since not used");
			writeImpexLine(output, "epoch                   ", "\"" + epoch_t + "\"");
			writeImpexLine(output, "equinox                 ", "\"" + (int) modelTargetStar.getEquinox() + "\"");
			// Proper motions are divided by 1000, from mas/yr to arcsec/yr, e.g. 250 becomes 0.25;
			// with Today they are 0.0.
			writeImpexLine(output, "propDec                 ", "\"" + pmd_t / 1000 + "\"" + " //[s/yr]");
			writeImpexLine(output, "propRA                  ", "\"" + pma_t / 1000 + "\"" + " //[s/yr]");
			writeImpexLine(output, "diffRA                  ", "\"0.000000\"" + " //leave 00 since not used");
			writeImpexLine(output, "diffDec                 ", "\"0.000000\"" + " //leave 00 since not used");
			writeImpexLine(output, "LineNumber              ", "\"0\"" + " //leave 00 since not used");
			writeImpexLine(output, "TARGET.NAME             ", "\"" + constraintsName + "\"");

			writeImpexLine(output, "", "");
			writeImpexLine(output, "", "");
			// Constraint values are the fields' displayed text as formatted by the locale, e.g.
			// airmass 2.0 appears as 2.000.
			writeImpexLine(output, "air_mass                      ", "\"" + airmass_ftf.getText() + "\"");
			writeImpexLine(output, "fractional_lunar_illumination ", "\"" + moonIllumination_ftf.getText() + "\"");
			writeImpexLine(output, "moon_angular_distance         ", "\"" + moonDistance_ftf.getText() + "\"");
			writeImpexLine(output, "StrehlRatio                   ", "\"0.0\"" + " //not used but leave it that way");
			writeImpexLine(output, "CONSTRAINT.SET.NAME           ", "\"My Constraints\"");
			writeImpexLine(output, "baseline                      ", "\"" + ModelBaseLine.getInstance().getBaseLine() + "\"");
			writeImpexLine(output, "sky_transparency              ", "\"" + skyTransparencyComboBox.getSelectedItem() + "\"");
			writeImpexLine(output, "seeing                        ", "\"" + seeing_ftf.getText() + "\"");
			// The LST texts are parsed back to seconds and truncated to whole seconds, giving
			// "start:end", so an edited LST field changes the interval written here.
			int lstStart_sec = (int) TimeConversion.convertFormattedHourToSecOfTime(lstMini_ftf.getText());
			int lstEnd_sec = (int) TimeConversion.convertFormattedHourToSecOfTime(lstMaxi_ftf.getText());
			writeImpexLine(output, "STTimeIntervals               ", "\"" + lstStart_sec + ":" + lstEnd_sec + "\"");
			// The start and end dates go through two different converters on the date fields'
			// text; a field the user has edited is converted as typed.
			String dateFrom_str = TimeConversion.convertFormattedDateToEsoDate(dateObservationMini_ftf.getText());
			String dateTo_str = TimeConversion.convertFormattedDateToEsoTomorrowDate(dateObservationMaxi_ftf.getText());
			writeImpexLine(output, "absolute_times_list           ", "\"{" + dateFrom_str + " " + dateTo_str + " 1}" + "\"");

			writeImpexLine(output, "", "");
			writeImpexLine(output, "", "");
			writeImpexLine(output, "longDescription              ", "\"\"" + " //used but leave it empty");
			writeImpexLine(output, "IPVersion                    ", "\"227.0\"" + " //used. Version of the package");
			writeImpexLine(output, "instrument                   ", "\"PACMAN\"" + " //used.");
			writeImpexLine(output, "LineNumber                   ", "\"0\"" + " //used.");
			writeImpexLine(output, "OBSERVATION.DESCRIPTION.NAME ", "\"" + constraintsName + "\"");
			writeImpexLine(output, "", "");
			writeImpexLine(output, "", "");

			writeImpexLine(output, "ACQUISITION.TEMPLATE.NAME ", "\"PACMAN_acq_Preset\"");
			writeImpexLine(output, "SEQ.COU.AG.ALPHA     ", "\"" + ra_t + "\"" + " // RA of the primary star, FK5 [hms, no separators]");
			writeImpexLine(output, "SEQ.COU.AG.DELTA     ", "\"" + dec_t + "\"" + " // DEC of the primary star, FK5 [dms, no separators]");
			writeImpexLine(output, "SEQ.COU.AG.GSSOURCE  ", "\"SETUPFILE\"");
			writeImpexLine(output, "SEQ.COU.AG.OBJCNT    ", "\"F\"");
			writeImpexLine(output, "SEQ.COU.AG.OPTIMIZE  ", "\"F\"");
			writeImpexLine(output, "SEQ.COU.AG.START     ", "\"F\"");
			writeImpexLine(output, "SEQ.COU.AG.TYPE      ", "\"FIELD_STAB_TCCD\"");
			writeImpexLine(output, "SEQ.COU.GS.FWHM      ", "\"0.\"");
			writeImpexLine(output, "SEQ.COU.GS.MAG       ", "\"" + modelTargetStar.getMagV() + "\"" + " // Visible magnitude of the primary star");
			writeImpexLine(output, "SEQ.COU.GS.WAVELEN   ", "\"650\"" + " //visible wavelength of the brightest star");
			// The reference star's DIT goes to the FSUA lines and the target's DIT to the FSUB
			// lines, each taken from the field's displayed text.
			writeImpexLine(output, "SEQ.FSUA.DIT.LIST    ", "\"" + referenceIntegrationTime_ftf.getText() + "\"" + " // DIT of the SECONDARY STAR [seconds]");
			writeImpexLine(output, "SEQ.FSUA.DIT.UPDRTC  ", "\"" + referenceIntegrationTime_ftf.getText() + "\"" + " // DIT of the SECONDARY STAR [seconds]");
			writeImpexLine(output, "SEQ.FSUA.DUROF       ", "\"1\"");
			writeImpexLine(output, "SEQ.FSUA.GDR         ", "\"1\"");
			writeImpexLine(output, "SEQ.FSUA.NSAMPPIX    ", "\"14\"");
			writeImpexLine(output, "SEQ.FSUA.SHT1        ", "\"open\"");
			writeImpexLine(output, "SEQ.FSUA.SHT2        ", "\"open\"");
			writeImpexLine(output, "SEQ.FSUB.DIT.LIST    ", "\"" + targetIntegrationTime_ftf.getText() + "\"" + " // DIT of the PRIMARY STAR [seconds]");
			writeImpexLine(output, "SEQ.FSUB.DIT.UPDRTC  ", "\"" + targetIntegrationTime_ftf.getText() + "\"" + " // DIT of the PRIMARY STAR [seconds]");
			writeImpexLine(output, "SEQ.FSUB.DUROF       ", "\"1\"");
			writeImpexLine(output, "SEQ.FSUB.GDR         ", "\"1\"");
			writeImpexLine(output, "SEQ.FSUB.NSAMPPIX    ", "\"14\"");
			writeImpexLine(output, "SEQ.FSUB.SHT1        ", "\"open\"");
			writeImpexLine(output, "SEQ.FSUB.SHT2        ", "\"open\"");
			writeImpexLine(output, "SEQ.FTK.SENSOR.DDLCS ", "\"FSUA\"");
			writeImpexLine(output, "SEQ.FTK.SENSOR.DLCS  ", "\"FSUB\"");
			writeImpexLine(output, "SEQ.IAS.HMAG         ", "\"" + modelTargetStar.getMagH() + "\"" + " // H band magnitude of Guide Star (primary star)");
			writeImpexLine(output, "SEQ.IAS.HMAG2        ", "\"" + modelReferenceStar.getMagH() + "\"" + " // H band magnitude of the secondary star");
			writeImpexLine(output, "SEQ.PS.COORDTYPE     ", "\"M\"");
			writeImpexLine(output, "SEQ.PS.ALPHA         ", "\"" + ra_t + "\"" + " // ALPHA Coordinate of the primary star [hms, no separators]");
			writeImpexLine(output, "SEQ.PS.DELTA         ", "\"" + dec_t + "\"" + " // DELTA Coordinate of the primary star [dms, no separators]");
			writeImpexLine(output, "SEQ.PS.EPOCH         ", "\"" + epoch_t + "\"");
			writeImpexLine(output, "SEQ.PS.EPOCHSYSTEM   ", "\"" + modelTargetStar.getEpochSystem() + "\"");
			writeImpexLine(output, "SEQ.PS.EQUINOX       ", "\"" + (int) modelTargetStar.getEquinox() + "\"");
			// Parallax in mas is divided by 1000 to give arcsec, e.g. 25 becomes 0.025; radial
			// velocities are written as 0 whatever the catalog holds.
			writeImpexLine(output, "SEQ.PS.PARALLAX      ", "\"" + modelTargetStar.getParallax_mas() / 1000 + "\"" + "  //parallax of the primary star [arcsec]");
			writeImpexLine(output, "SEQ.PS.PMA           ", "\"" + pma_t / 1000 + "\"" + "  //alpha proper motion of the primary star[arsec/year]");
			writeImpexLine(output, "SEQ.PS.PMD           ", "\"" + pmd_t / 1000 + "\"" + "  //delta proper motion of the primary star[arsec/year]");
			writeImpexLine(output, "SEQ.PS.RADVEL        ", "\"0\"" + "  //radial velocity of the primary star [km/s]");
			writeImpexLine(output, "SEQ.PS.WLENGTH       ", "\"450\"");
			writeImpexLine(output, "SEQ.SS.COORDTYPE     ", "\"M\"");
			writeImpexLine(output, "SEQ.SS.ALPHA         ", "\"" + ra_r + "\"" + "  // ALPHA Coordinate of the secondary star [hms, no separators]");
			writeImpexLine(output, "SEQ.SS.DELTA         ", "\"" + dec_r + "\"" + "  // DELTA Coordinate  of the secondary star [dms, no separators]");
			writeImpexLine(output, "SEQ.SS.EPOCH         ", "\"" + epoch_r + "\"");
			writeImpexLine(output, "SEQ.SS.EPOCHSYSTEM   ", "\"" + modelReferenceStar.getEpochSystem() + "\"");
			writeImpexLine(output, "SEQ.SS.EQUINOX       ", "\"" + (int) modelReferenceStar.getEquinox() + "\"");
			writeImpexLine(output, "SEQ.SS.PARALLAX      ", "\"" + modelReferenceStar.getParallax_mas() / 1000 + "\"" + " //parallax  of the secondary star [arcsec]");
			writeImpexLine(output, "SEQ.SS.PMA           ", "\"" + pma_r / 1000 + "\"" + " // alpha proper motion  of the secondary star [arsec/year]");
			writeImpexLine(output, "SEQ.SS.PMD           ", "\"" + pmd_r / 1000 + "\"" + " // delta proper motion  of the secondary star [arsec/year]");
			writeImpexLine(output, "SEQ.SS.RADVEL        ", "\"0\"" + " //radial velocity of the secondary star [km/s]");
			writeImpexLine(output, "SEQ.SS.WLENGTH       ", "\"2200\"" + " //not used but could 2200");

			writeImpexLine(output, "TEL.TARG.TYPE        ", "\"COORDINATE\"");
			writeImpexLine(output, "TEL.TARG.ADDVELALPHA ", "\"0\"");
			writeImpexLine(output, "TEL.TARG.ADDVELDELTA ", "\"0\"");
			writeImpexLine(output, "TEL.TARG.COORDTYPE   ", "\"M\"");
			writeImpexLine(output, "TEL.TARG.EPOCHSYSTEM ", "\"J\"");
			writeImpexLine(output, "TEL.TARG.PARALLAX    ", "\"0\"");
			writeImpexLine(output, "TEL.TARG.RADVEL      ", "\"0\"");
			writeImpexLine(output, "TEL.TARG.WLENGTH     ", "\"450\"");

			// Only the file name, not its directory, links this .obx to its .paf.
			writeImpexLine(output, "SEQ.PARAMFILE        ", "\"" + parametersName + "\"" + "  // parameter file");

			// Three blank lines separate the acquisition block from the observation template
			// block.
			writeImpexSeparator(output);
			writeImpexSeparator(output);
			writeImpexSeparator(output);

			writeImpexLine(output, "TEMPLATE.NAME         ", "\"PACMAN_obs_Astrometry\"");
			writeImpexLine(output, "SEQ.ACU.OFFPOS        ", "\"200e-6 200e-6 200e-6 200e-6 200e-6 200e-6 200e-6 200e-6\"");
			writeImpexLine(output, "SEQ.OBS.NTIMES        ", "\"10\"" + " // number of swap-unswap sequences-");
			writeImpexLine(output, "SEQ.OBS.PCR.ASTRODIT  ", "\"300\"" + " // time you double FT");
			writeImpexLine(output, "SEQ.OBS.PCR.DARKDIT   ", "\"20\"" + " //default values. fixed");
			writeImpexLine(output, "SEQ.OBS.PCR.FLATDIT   ", "\"20\"" + " //default values. fixed");
			writeImpexLine(output, "SEQ.OBS.PCR.VNOIDIT   ", "\"20\"" + " //default values. fixed");
			writeImpexLine(output, "SEQ.PS.ID             ", "\"" + objectCode1 + "\"" + " //name of the primary star");
			writeImpexLine(output, "SEQ.SHUT.OPTION       ", "\"TEL\"");
			writeImpexLine(output, "SEQ.SKY.ASTEXP        ", "\"T\"" + " // do astrometric exposure (T|F)");
			writeImpexLine(output, "SEQ.SKY.DOGUIDE       ", "\"T\"" + " // do lab guiding (T|F)");
			writeImpexLine(output, "SEQ.SKY.DSWAP         ", "\"T\"" + " // do swap (T|F)");
			writeImpexLine(output, "SEQ.SKY.FLXCAL        ", "\"T\"" + " // do photometric calibration (T|F)");
			writeImpexLine(output, "SEQ.SKY.FLXEXP        ", "\"T\"" + " // do photometric exposure (T|F)");
			writeImpexLine(output, "SEQ.SKY.FLXQCL        ", "\"T\"" + " // do photometric quality control (T|F)");
			writeImpexLine(output, "SEQ.SKY.METRO         ", "\"T\"" + " // do reset metrology (T|F)");
			writeImpexLine(output, "SEQ.SKY.VISCAL        ", "\"T\"" + " // do visibility calibration (T|F)");
			writeImpexLine(output, "SEQ.SKY.DOTRACK       ", "\"T\"" + " // do dual feed fringe tracking (T|F)");
			writeImpexLine(output, "SEQ.SKY.RESPONSE      ", "\"NONE\"" + " // do response or astrometry ( NONE|SWAP|NORMAL)");
			writeImpexLine(output, "SEQ.SS.ID             ", "\"" + objectCode2 + "\"" + " // name of the secondary star");
			writeImpexLine(output, "SEQ.TEL.OFFPOS        ", "\"0.0 0.0 0.0\"");
			writeImpexLine(output, "", "");

			// Closing here flushes the buffer; if an IOException is thrown before this point, the
			// finally block closes the writer instead.
			output.close();

			System.out.println("PAF created in the file: " + outputDirectoryText + "/" + nameOfTheFile);
		}
		catch (IOException e)
		{
			// A failed write is logged and shown in an error dialog; the partly written file stays
			// on disk.
			System.out.println("Error during saving=" + e.toString());
			JOptionPane.showMessageDialog(null, "The OB file could not be written:\n" + e, "OB not written", JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			closeAfterAFailure(output);
		}
	}

	/**
	 * Writes the .paf file for the current target and reference star and adds a matching box to
	 * the scheduler. Returns the file it wrote, or null when writing it failed.
	 */
	private File createPafFile()
	{
		// Returned to the caller; the catch block sets it back to null so the caller can tell that
		// the write failed.
		File paramFile = null;
		BufferedWriter output = null;
		int targetLine = modelTargetStar.getTargetLineInRdbFile();
		int referenceLine = modelTargetStar.getReferenceStarLineInRdbFile();
		int refStarIndex = GroupModelReferenceStar.getInstance().getReferenceStarIndex();
		// These come from the group's current reference star, not from the index passed to
		// makePAF, and are passed with the file to the scheduler in AssociatedData.
		int numberOfReferenceStars = GroupModelReferenceStar.getInstance().getCurrentNumberOfReferenceStars();
		ModelReferenceStar modelReferenceStar = GroupModelReferenceStar.getInstance().getModelReferenceStar(refStarIndex);
		ModelObservationDate modelObservationDate = ModelObservationDate.getInstance();
		ModelObservationMoment modelObservationMoment = ModelObservationMoment.getInstance();

		System.out.println(">_>_>_>_>_>_>_CreateOutputFile=" + targetLine + " " + referenceLine + " " + refStarIndex);

		int localSiderealTime_sec = modelObservationMoment.getIntValue(EnumObservationMoment.LOCALSIDERALTIME_SEC);
		double dayFraction = modelObservationMoment.getDoubleValue(EnumObservationMoment.DAYFRACTION_DBL);
		// Middle of the exposure: the date's MJD plus the observation moment's day fraction, e.g.
		// 55000 + 0.25 = 55000.25.
		double exposureMiddleMJD = modelObservationDate.getModifiedJulianDate() + dayFraction;
		String tst = TimeConversion.convertSecToFormattedSimpleHMS(localSiderealTime_sec);
		String objectCode1 = modelTargetStar.getObjectName();
		String objectCode2 = modelReferenceStar.getObjectName();
		String dateString = "" + modelObservationDate.getModifiedJulianDate();
		dateString = dateString.substring(0, dateString.indexOf("."));
		// spaces are replaced in the file name
		String outputDirectoryText = FTFOutputDirectory.getText();
		String nameOfTheFile = (objectCode1 + "_" + objectCode2 + "_" + dateString + "_" + tst).replaceAll(" ", "_");

		// The base name matches the .obx one; only the extension and the separately counted suffix
		// differ.
		String nameOfTheParamFile_str = nameOfTheFile + ".paf";

		String outputPafFilePath = outputDirectoryText + "/" + nameOfTheParamFile_str;

		try
		{
			paramFile = new File(outputPafFilePath);
			int suffixe = 0;
			System.out.println("paf will be saved on =" + paramFile.getAbsoluteFile());
			// Adds a number to the name the same way as the .obx writer (name.paf, name_1.paf,
			// ...); PAF.NAME below records the name actually used.
			while(paramFile.exists())
			{
				// we increment the name by one.
				suffixe = suffixe + 1;
				nameOfTheParamFile_str = nameOfTheFile + "_" + suffixe + ".paf";
				outputPafFilePath = outputDirectoryText + "/" + nameOfTheParamFile_str;
				paramFile = new File(outputPafFilePath);
				System.out.println("paf will be saved on (previous exists) =" + paramFile.getAbsoluteFile());
			}			

			FileWriter outputFilevar = new FileWriter(paramFile);
			output = new BufferedWriter(outputFilevar);

			// Loads allKeys from the target model here, before the supressKey calls;
			// writePAFNoStandardParameters later walks allKeys and reads each key's content from
			// the model.
			initialiseAllParametersToWrite();

			String version = "0.1";
			String nowDate = new Date().toString();
			// One timestamp feeds both PAF.ID and PAF.CRTE.DAYTIM, while nowDate is Date.toString
			// text used only in the header comment.
			String esoDate = getEsoDate();

			writePafComment(output, "#*************************************************************");
			writePafComment(output, "# \tE.S.O. - VLT project");
			writePafComment(output, "#");
			writePafComment(output, "# \tAPES parameter file for P2PP");
			writePafComment(output, "#");
			writePafComment(output, "# \tThis file has been produced by the");
			writePafComment(output, "#\tAstrometric observation PrEparation Software (APES)");
			writePafComment(output, "#   \tversion: \t\t" + version);
			writePafComment(output, "#   \tdate   : \t\t" + nowDate);
			writePafComment(output, "#");
			writePafComment(output, "#      DO NOT MANUALLY EDIT THIS FILE");
			writePafComment(output, "#*************************************************************");
			writePafSeparator(output);

			// writePafComment writes its text unchanged, so the header markers carry their own
			// semicolons.
			writePafComment(output, "PAF.HDR.START;");
			writePafLine(output, "PAF.TYPE", "\"paramfile\"");
			writePafLine(output, "PAF.ID", "\"" + "PACMAN" + "-" + esoDate + "\"");
			writePafLine(output, "PAF.NAME", "\"" + nameOfTheParamFile_str + "\"");
			writePafLine(output, "PAF.DESC", "\"APES - P2PP Parameter File\"");
			writePafLine(output, "PAF.CRTE.NAME", "\"APES - Version " + version + "\"");
			writePafLine(output, "PAF.CRTE.DAYTIM", "\"" + esoDate + "\"");
			writePafLine(output, "PAF.LCHG.NAME", "\"" + "" + "\"");
			writePafLine(output, "PAF.LCHG.DAYTIM", "\"" + "" + "\"");
			writePafComment(output, "PAF.HDR.END;");
			writePafSeparator(output);

			writePafLine(output, "TPL.FILE.DIRNAME", "\"/data/PACMAN/INS_ROOT/SYSTEM/MISC\"");
			writePafSeparator(output);

			// Unlike the .obx, the .paf writes both catalog and corrected coordinates for each
			// star whatever the Epoch option is. Names and magnitudes come from the window's
			// fields; the other values come from the models.
			writePafLine(output, "OCS.TARG1.NAME", targetCode_ftf.getText());
			writePafLine(output, "OCS.TARG1.ALPHA", TimeConversion.convertCoordToEsoConvention(modelTargetStar.getAlphaDegre() / 15.0));
			writePafLine(output, "OCS.TARG1.DELTA", TimeConversion.convertCoordToEsoConvention(modelTargetStar.getDeltaDegre()));
			writePafLine(output, "OCS.TARG1.ALPHAPMC", TimeConversion.convertCoordToEsoConvention(modelTargetStar.getAlphaPMCDegre() / 15.0));
			writePafLine(output, "OCS.TARG1.DELTAPMC", TimeConversion.convertCoordToEsoConvention(modelTargetStar.getDeltaPMCDegre()));
			writePafLine(output, "OCS.TARG1.VMAG", targetMagV_ftf.getText());
			writePafLine(output, "OCS.TARG1.KMAG", targetMagK_ftf.getText());
			writePafLine(output, "OCS.TARG1.HMAG", targetMagH_ftf.getText());
			// Proper motions and parallax are divided by 1000, from milli-arcseconds to
			// arcseconds.
			writePafLine(output, "OCS.TARG1.PMA", "" + modelTargetStar.getAlphaPMMasPerYear() / 1000);
			writePafLine(output, "OCS.TARG1.PMD", "" + modelTargetStar.getDeltaPMMasPerYear() / 1000);
			writePafLine(output, "OCS.TARG1.PARALLAX", "" + modelTargetStar.getParallax_mas() / 1000);
			writePafLine(output, "OCS.TARG1.EQUINOX", "" + modelTargetStar.getEquinox());
			writePafLine(output, "OCS.TARG1.EPOCH", "" + modelTargetStar.getDoubleValue(EnumTargetStar.EPOCH_DBL));
			writePafLine(output, "OCS.TARG1.EPOCHPMC", "" + modelTargetStar.getDoubleValue(EnumTargetStar.EPOCHPMC_DBL));
			writePafLine(output, "OCS.TARG1.EPOCHSYSTEM", modelTargetStar.getEpochSystem());
			writePafLine(output, "OCS.TARG1.STELLAR.RADIUS", "" + modelTargetStar.getStellarRadius_RSol());
			writePafLine(output, "OCS.TARG1.COORDSYSTEM", modelTargetStar.getCoordinatesSystem());
			// spectral types
			writePafLine(output, "OCS.TARG1.SPECTRALTYPE", modelTargetStar.getStringValue(EnumTargetStar.SPECTRALTYPE_STR));
			writePafLine(output, "OCS.TARG1.RV", "" + modelTargetStar.getDoubleValue(EnumTargetStar.RADIALVELOCITY_KMS_DBL));
			// The target block ends with a fixed BCAL of 0; the reference block has no such line.
			writePafLine(output, "OCS.TARG1.BCAL", "0");
			writePafSeparator(output);
			
			writePafLine(output, "OCS.TARG2.NAME", referenceCode_ftf.getText());
			writePafLine(output, "OCS.TARG2.ALPHA", TimeConversion.convertCoordToEsoConvention(modelReferenceStar.getAlphaDegre() / 15.0));
			writePafLine(output, "OCS.TARG2.DELTA", TimeConversion.convertCoordToEsoConvention(modelReferenceStar.getDeltaDegre()));
			writePafLine(output, "OCS.TARG2.ALPHAPMC", TimeConversion.convertCoordToEsoConvention(modelReferenceStar.getAlphaPMCDegre() / 15.0));
			writePafLine(output, "OCS.TARG2.DELTAPMC", TimeConversion.convertCoordToEsoConvention(modelReferenceStar.getDeltaPMCDegre()));	
			writePafLine(output, "OCS.TARG2.VMAG", referenceMagV_ftf.getText());
			writePafLine(output, "OCS.TARG2.KMAG", referenceMagK_ftf.getText());
			writePafLine(output, "OCS.TARG2.HMAG", referenceMagH_ftf.getText());
			writePafLine(output, "OCS.TARG2.PMA", "" + modelReferenceStar.getAlphaPMMasPerYear() / 1000);
			writePafLine(output, "OCS.TARG2.PMD", "" + modelReferenceStar.getDeltaPMMasPerYear() / 1000);
			writePafLine(output, "OCS.TARG2.PARALLAX", "" + modelReferenceStar.getParallax_mas() / 1000);
			writePafLine(output, "OCS.TARG2.EQUINOX", "" + modelReferenceStar.getEquinox());
			writePafLine(output, "OCS.TARG2.EPOCH", "" + modelReferenceStar.getDoubleValue(EnumReferenceStar.EPOCH_DBL));
			writePafLine(output, "OCS.TARG2.EPOCHPMC", "" + modelReferenceStar.getDoubleValue(EnumReferenceStar.EPOCHPMC_DBL));
			writePafLine(output, "OCS.TARG2.EPOCHSYSTEM", modelReferenceStar.getEpochSystem());
			writePafLine(output, "OCS.TARG2.STELLAR.RADIUS", "" + modelReferenceStar.getStellarRadius_RSol());
			writePafLine(output, "OCS.TARG2.COORDSYSTEM", modelReferenceStar.getCoordinatesSystem());
			// spectral types
			writePafLine(output, "OCS.TARG2.SPECTRALTYPE", modelReferenceStar.getStringValue(EnumReferenceStar.SPECTRALTYPE_STR));
			writePafLine(output, "OCS.TARG2.RV", "" + modelReferenceStar.getDoubleValue(EnumReferenceStar.RADIALVELOCITY_KMS_DBL));
			writePafSeparator(output);

			// Removes from the target model's data keys the columns that the standard lines above
			// already cover.
			supressKey(EnumColumnNames.KINDOFLINE);
			supressKey(EnumColumnNames.OBJECTCODE);
			supressKey(EnumColumnNames.RIGHTASCENSION);
			supressKey(EnumColumnNames.DECLINATION);
			supressKey(EnumColumnNames.DELTAALPHA_asec);
			supressKey(EnumColumnNames.DELTADELTA_asec);
			supressKey(EnumColumnNames.ALPHAPROPERMOTION_masperyear);
			supressKey(EnumColumnNames.DELTAPROPERMOTION_masperyear);
			supressKey(EnumColumnNames.MAGK);
			supressKey(EnumColumnNames.MAGV);
			supressKey(EnumColumnNames.MAGH);
			supressKey(EnumColumnNames.PARALLAX);
			supressKey(EnumColumnNames.EQUINOXCOORDINATES_str);
			supressKey(EnumColumnNames.EPOCHCOORDINATES_dbl);
			supressKey(EnumColumnNames.COORDINATESSYSTEM);
			supressKey(EnumColumnNames.STELLARRADIUS);
			supressKey(EnumColumnNames.SPECTRALTYPE);
			supressKey(EnumColumnNames.RADIALVELOCITY);

			// The field's value, already parsed by its locale's number format: "7,200.0",
			// "7'200.0" and "7 200,0" all give 7200.0.
			String differentialPhaseAveragingTime_str = differentialPhaseAveragingTime_ftf.getText();
			double differentialPhaseAveragingTime_sec;
			differentialPhaseAveragingTime_sec = ((Number) differentialPhaseAveragingTime_ftf.getValue()).doubleValue();

			// Written with Double.toString, e.g. 7200.0; the integration times and LST values
			// below are the fields' displayed text.
			writePafLine(output, "OCS.DPAVGT", "" + differentialPhaseAveragingTime_sec);
			writePafLine(output, "OCS.TARG1.INTEGRATION.TIME", "" + targetIntegrationTime_ftf.getText());
			writePafLine(output, "OCS.TARG2.INTEGRATION.TIME", "" + referenceIntegrationTime_ftf.getText());
			writePafLine(output, "LST.RANGE.MIN", "" + lstMini_ftf.getText());
			writePafLine(output, "LST.RANGE.MAX", "" + lstMaxi_ftf.getText());
			NumberFormat numberFormat=NumberFormat.getInstance();
			numberFormat.setMinimumIntegerDigits(2);
			numberFormat.setMaximumFractionDigits(0);

			// If the Pal conversion throws, the DATE.OBSERVATION line is left out and the file
			// continues with the range lines.
			Pal pal = new Pal();
			try{
				writePafLine(output, "DATE.OBSERVATION", pal.Djcal(modelObservationDate.getModifiedJulianDate()).toString());
			}catch(palError e){
				System.out.println("*--PAL--ERREUR--*:"+e);
			}	
			
			
			writePafLine(output, "DATE.OBSERVATION.RANGE.MIN", dateObservationMini_ftf.getText());
			writePafLine(output, "DATE.OBSERVATION.RANGE.MAX", dateObservationMaxi_ftf.getText());
			writePafSeparator(output);

			// Station names come from the baseline model, not from the read-only baseline field.
			writePafLine(output, "ISS.CONF.STATION1", ModelBaseLine.getInstance().getFirstStationName());
			writePafLine(output, "ISS.CONF.STATION2", ModelBaseLine.getInstance().getSecondStationName());
			writePafSeparator(output);

			// These log lines print the values used below: the middle UT in hours, the averaging
			// time as text and as a number, and the half-averaging offsets in hours and in days.
			System.out.println("PAF: getExposureMiddleUT:" + dayFraction * 24.0);
			System.out.println("PAF: getExposureMiddleMJD:" + exposureMiddleMJD);
			System.out.println("PAF: expTimeString:" + differentialPhaseAveragingTime_str);
			System.out.println("PAF: expTimeDouble:" + differentialPhaseAveragingTime_sec);
			System.out.println("PAF: UT  offset:" + differentialPhaseAveragingTime_sec / 3600 / 2);
			System.out.println("PAF: MJD offset:" + differentialPhaseAveragingTime_sec / 3600 / 24 / 2);

			// exposure starts half of the averaging time before its middle
			double exposureStartUT = dayFraction * 24.0 - differentialPhaseAveragingTime_sec / 3600 / 2;
			if (exposureStartUT < 0)
			{
				// A negative start wraps into the range 0 to 24 h; adding 240 first keeps the
				// remainder positive for starts down to -240 h. Example: a day fraction of 0.01 is
				// 0.24 h, and a 7200 s averaging time subtracts 1 h, giving -0.76; then 239.24 %
				// 24 gives 23.24 h.
				exposureStartUT = (exposureStartUT + 240.0) % 24.0;
			}
				
			
			// The MJD start is not wrapped; half of 7200 s is 1/24 day, so a middle of 55000.25
			// gives about 55000.208333.
			double exposureStartMJD = exposureMiddleMJD - differentialPhaseAveragingTime_sec / 3600 / 24 / 2;			
			writePafLine(output, "EXPOSURE.UT.START", "" + exposureStartUT);
			writePafLine(output, "EXPOSURE.MJD.START", "" + exposureStartMJD);

			// Same shift in sidereal hours: an LST of 1800 s is 0.5 h, minus 1 h gives -0.5, which
			// wraps to 23.5 h; the middle LST on the next lines is written unwrapped.
			double lst_start_h = (double) localSiderealTime_sec / 3600 - differentialPhaseAveragingTime_sec / 2 / 3600;
			if (lst_start_h < 0)
			{
				lst_start_h = (lst_start_h + 240.0) % 24.0;
			}
			writePafLine(output, "EXPOSURE.LST.START", "" + lst_start_h);
			writePafLine(output, "EXPOSURE.LST.MIDDLE","" + (double) localSiderealTime_sec / 3600);
			writePafSeparator(output);

			
			// The comment text is written unchanged as the value, without quoting, so line breaks
			// typed by the user become separate lines in the file.
			writePafLine(output, "COMMENT.USER", textArea.getText());

			supressKey(EnumColumnNames.COMMENT);

			writePafSeparator(output);

			// Removes these plain key names from the target model's data keys before the user-data
			// lines are written.
			supressKey("dpavgt");
			supressKey("target_dit");
			supressKey("ref_dit");
			supressKey("lst_min");
			supressKey("lst_max");
			supressKey("station1");
			supressKey("station2");
			supressKey("start_ut");
			supressKey("start_mjd");
			supressKey("start_sidt");
			supressKey("middle_sidt");
			supressKey("comment");
			// Writes one ##USER.DATA line per key in allKeys, after all supressKey calls.
			writePAFNoStandardParameters(output);

			output.close();

			System.out.println("PAF created in the file: " + outputPafFilePath);

			// The scheduler box gets the .paf file, the rdb line numbers, the reference-star index
			// and count, and the middle LST. The box starts half the averaging time before that
			// middle: an LST of 36000 s with 7200 s starts at 32400 s and lasts 7200 s.
			AssociatedData associatedDataWithTheWidget = new AssociatedData(modelTargetStar.getRdbFilSymbolic(), paramFile, targetLine, referenceLine, refStarIndex,numberOfReferenceStars, localSiderealTime_sec);
			// read from the field to take account of the change by the user
			double differentialPhaseAveragingTime_sec_required = ((Number) differentialPhaseAveragingTime_ftf.getValue()).doubleValue();
			boolean silently = false;
			System.out.println("CreateOutputFile rdbFile=" + modelTargetStar.getRdbFilSymbolic());
			schedulerWidgetFrame.getSchedulerWidget().addABox(associatedDataWithTheWidget, (double) localSiderealTime_sec - differentialPhaseAveragingTime_sec_required/2, differentialPhaseAveragingTime_sec_required,
					referenceCode_ftf.getText(), silently);

		}
		catch (IOException e)
		{
			System.out.println("Error during saving=" + e.toString());
			// The dialog names the path that was tried. paramFile then becomes null, so
			// createImpexFile writes "Undefined" for the parameter file, and a write error skips
			// addABox.
			JOptionPane.showMessageDialog(null, "The PAF file could not be written:\n" + paramFile + "\n" + e, "PAF not written", JOptionPane.ERROR_MESSAGE);
			paramFile = null;
		}
		finally
		{
			closeAfterAFailure(output);
		}
		return paramFile;
	}

	/** Releases the file of a writer that a failed write left open; closing a closed writer does nothing. */
	private void closeAfterAFailure(BufferedWriter output)
	{
		// An IOException from close is only printed, so the finally blocks never replace the
		// method's result or the error already reported.
		try
		{
			if (output != null)
			{
				output.close();
			}
		}
		catch (IOException e)
		{
			System.out.println("Error during closing=" + e.toString());
		}
	}


	/**
	 * parm files (paf) for P2PP
	 */

	private void writeImpexLine(BufferedWriter output, String variable, String value) throws IOException
	{
		// No separator is added because names carry their own padding, e.g. "type" padded with
		// spaces followed by "O" in quotes gives a column-aligned line; two empty arguments give a
		// blank line.
		String text = variable + value + "\n";
		output.write(text, 0, text.length());
	}

	private void writeImpexComment(BufferedWriter output, String comment) throws IOException
	{
		String text = "// " + comment + "\n";
		output.write(text, 0, text.length());
	}

	private void writeImpexSeparator(BufferedWriter output) throws IOException
	{
		String text = "\n";
		output.write(text, 0, text.length());
	}

	private void writePafLine(BufferedWriter output, String variable, String value) throws IOException
	{
		// Writes name, two spaces, value and a semicolon, e.g. OCS.DPAVGT  7200.0; an empty value
		// still gives the name followed by two spaces and a semicolon.
		String text = variable + "  " + value + ";\n";
		output.write(text, 0, text.length());
	}

	private void writePafComment(BufferedWriter output, String comment) throws IOException
	{
		String text = comment + "\n";
		output.write(text, 0, text.length());
	}

	private void writePafSeparator(BufferedWriter output) throws IOException
	{
		// A lone "#" line separates groups of keywords.
		String text = "#\n";
		output.write(text, 0, text.length());
	}

	private void initialiseAllParametersToWrite()
	{
		// Replaces allKeys with the target model's data column list; both writers call this just
		// after opening their file.
		allKeys = modelTargetStar.getDataColumnsList();
	}

	private void supressKey(String key)
	{
		// A null key is ignored and never passed to the model.
		if (key == null)
		{
			return;
		}
		modelTargetStar.removeDataKey(key);
	}

	private void supressKey(EnumColumnNames enumColumnNames)
	{
		if (enumColumnNames == null)
		{
			return;
		}
		modelTargetStar.removeDataKey(enumColumnNames);
	}

	/**
	 * Create a line for each parameters from the Model file which has not already been treated
	 */
	private void writePAFNoStandardParameters(BufferedWriter output) throws IOException
	{
		// Each key becomes ##USER.DATA. followed by the key, two spaces, the content read from the
		// target model at write time, and a semicolon; an empty allKeys writes nothing.
		for (int index = 0; index < allKeys.size(); index++)
		{
			String extensionUser = "##USER.DATA.";
			String name = extensionUser + allKeys.elementAt(index);
			String value = modelTargetStar.getDataContent(allKeys.elementAt(index));
			writePafLine(output, name, value);
		}
	}

	/**
	 * @return the current date in the format yyyy-MM-ddTHH:mm:ss.SSS
	 */
	public static String getEsoDate()
	{
		// Every field is read from one Calendar instance in the default time zone, so all the
		// parts belong to the same instant.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1; // January is 0
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int millis = cal.get(Calendar.MILLISECOND);
		
		// The clamps keep the month within 1 to 12 and the day within 1 to 31; values coming from
		// Calendar already lie in these ranges and pass unchanged.
		if (month < 1)
			month = 1;
		if (month > 12)
			month = 12;
		if (day < 1)
			day = 1;
		if (day > 31)
			day = 31;
		// Every part except the year is zero-padded; %4d would pad a year of fewer than four
		// digits with spaces, and milliseconds always get three digits.
		return String.format("%4d-%02d-%02dT%02d:%02d:%02d.%03d", year, month, day, hour, minute, second, millis);
	}// EOF getESODate

	/**
	 * Listener callback registered with the spectral-type panel in the constructor. It writes the
	 * panel's target type to the target model and the reference type to the reference star at the
	 * refStarIndex given to makePAF, then re-enables the Validate button that makePAF disabled.
	 */
	@Override
	public void setSpectralTypeValid()
	{
		ModelTargetStar.getInstance().setValue(EnumTargetStar.SPECTRALTYPE_STR, spectralTypePanel.getTargetSpectralType());
		GroupModelReferenceStar.getInstance().getModelReferenceStar(refStarIndex).setValue(EnumReferenceStar.SPECTRALTYPE_STR, spectralTypePanel.getRefStarSpectralType());
		validationButton.setEnabled(true);
	}

}
