/*
 * Builds a single, lazily created window with four tabs (target, reference stars, planets,
 * observatory), each showing viewers bound to shared singleton models through new Controllers. For
 * reference stars and planets, a row of radio buttons numbered 0 to the configured maximum sets
 * how many are in use. The radio listener writes that count into the group model and enables tabs
 * 1..count, or only the placeholder tab 0 when the count is zero. In the other direction, events
 * from the group models select the matching radio button quietly, refresh the read-only count
 * field and re-enable tabs. Events from the observation date model hide the frame once observation
 * mode is on. Arrays must be sized before components are built, and listeners are attached only
 * after every button and tab exists.
 */
package org.renvivel.paos.apes.demo;

import ch.unige.obs.skops.modelEnums.EnumObservationDate;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.models.ModelObservatoryPosition;
import ch.unige.obs.skops.mvc.Controller;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.renvivel.paos.apes.models.GroupModelOrbitalParams;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelGlobals;
import org.renvivel.paos.apes.models.ModelTargetStar;
import org.renvivel.paos.apes.models.ModelTargetStarRelated;

public class ApesDemonstrationFrame extends JFrame implements InterfaceMvcListener {
	private static final long serialVersionUID = -5593834739709480860L;
	
	/**
	 * Highest selectable counts. Each radio array and tabbed pane has count+1 entries because 0 is
	 * also a choice. The planet count is read in the constructor, and the reference-star count is
	 * read at field initialisation.
	 */
	private int demoNumberOfPlanets;
	private int demoNumberOfRefstars = ModelGlobals.getInstance().getMaxNumberOfReferencesStars();

	private JRadioButton[] nbPlanetsRadioButton;
	private JRadioButton[] nbRefStarsRadioButton;
	private JTabbedPane planetTabbedPane;
	private JTabbedPane referenceStarTabbedPane;
	private JPanel observatoryPositionPane;
	private JPanel orbitalParamsPane;
	private JPanel targetStarPane;
	private JPanel referenceStarPane;
	private JTabbedPane tabbedPane;

    /**
     * Read-only fields showing the counts most recently reported by the group models in
     * valueChanged.
     */
    JTextField nbPlanetsTextField;
    JTextField nbReferenceStarTextField;

	private static ApesDemonstrationFrame instance = null;

	/**
	 * Creates the frame on the first call and returns that same instance afterwards; the frame
	 * starts hidden.
	 */
	public static ApesDemonstrationFrame getInstance() {
		if (instance == null) {
			instance = new ApesDemonstrationFrame();
		}
		return instance;
	}

	private ApesDemonstrationFrame() {
		super("APES Demonstration Mode");

		demoNumberOfPlanets = ModelGlobals.getInstance().getMaxNumberOfPlanets();
		// For example, a maximum of 3 planets gives buttons labelled 0, 1, 2 and 3.
		this.nbPlanetsRadioButton = new JRadioButton[demoNumberOfPlanets + 1];
		this.nbRefStarsRadioButton = new JRadioButton[demoNumberOfRefstars + 1];

		// Main menu
		final JMenuBar menuBar = new JMenuBar();
		this.setJMenuBar(menuBar);

		// Dismiss demo frame item
		final JMenuItem dismissItem = new JMenuItem("Dismiss");
		menuBar.add(dismissItem);
		// Dismiss only hides the frame, so a later setDemonstrationPaneVisible(true) shows the
		// same components and state again.
		dismissItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				ApesDemonstrationFrame.this.setVisible(false);
			}
		});
		tabbedPane = new JTabbedPane();
		// Must run before the addTab calls, because it is what assigns the four pane fields that
		// those calls insert.
		this.createDemonstrationComponents();
		tabbedPane.addTab("Target", null, this.targetStarPane, "Date of Observation");
		tabbedPane.addTab("Reference Stars", null, this.referenceStarPane, "References stars parameters");
		tabbedPane.addTab("Planets", null, this.orbitalParamsPane, "Orbital parameters");
		tabbedPane.addTab("Observatory", null, this.observatoryPositionPane, "Geograpfical position of the observatory");

		this.add(tabbedPane);
		// The frame is packed to its preferred size but stays hidden until
		// setDemonstrationPaneVisible is called.
		this.pack();
		this.setVisible(false);
        // Item listeners are added after the buttons are built, so the initial selection of button
        // 0 (made in its constructor) does not write a count into the model.
        this.addListenerOnDemonstrationFrame();
        // Model listeners are registered last because valueChanged indexes the radio arrays and
        // tabbed panes, which must already exist.
        GroupModelReferenceStar.getInstance().addValueListener(this);
		GroupModelOrbitalParams.getInstance().addValueListener(this);
		ModelObservationDate.getInstance().addValueListener(this);
	}

	public void setDemonstrationPaneVisible(boolean visible) {
		this.setVisible(visible);
		if (visible) {
			// Restores the frame if it was iconified, so showing it also brings it back to its
			// normal size.
			this.setExtendedState(JFrame.NORMAL);
		}
	}

	// Composite component (tabbed pane and radiobuttons selection) associated to reference stars using tabbed panel
	private JPanel createComponentsReferenceStarTabbedPanel() {

		// Create sub-panels

		// Current number of refstars
		JPanel currentNumberOfReferenceStars = new JPanel();

		// Radio bouton selection panel
		JPanel selectionNbOfRefStars = new JPanel();

		// Create individual components for the tabbed pane
		JPanel[] viewersReferenceStars = new JPanel[demoNumberOfRefstars +1];
		// The group keeps exactly one count selected; each change fires a DESELECTED then a
		// SELECTED item event, and the listeners act only on the second.
		ButtonGroup nbRefStarsButtonGroup = new ButtonGroup();
		referenceStarTabbedPane = new JTabbedPane();

		// ----------------------- fill in
		currentNumberOfReferenceStars.add(new JLabel("Current number of reference star in use:"));
        this.nbReferenceStarTextField = new JTextField();
        this.nbReferenceStarTextField.setColumns(3);
        this.nbReferenceStarTextField.setEditable(false);
        currentNumberOfReferenceStars.add(this.nbReferenceStarTextField);

		selectionNbOfRefStars.add(new JLabel("Set number of reference stars to be used:"));
		
		// Create Controller and a related controller for each sub-component
		int maxNumberOfReferencesStars = ModelGlobals.getInstance().getMaxNumberOfReferencesStars();
		// One controller per reference-star model and one per related model. Controller index i
		// backs tab i+1, because tab 0 is the "No Ref Star" placeholder.
		Controller[] contrRefStarArray = new Controller[maxNumberOfReferencesStars];
        Controller[] contrRelRefStarArray = new Controller[maxNumberOfReferencesStars]; 
        for (int i = 0; i < maxNumberOfReferencesStars; i++) {
        	contrRefStarArray[i] = new Controller(
            		GroupModelReferenceStar.getInstance().getModelReferenceStar(i));
            contrRelRefStarArray[i] = new Controller(
            		GroupModelReferenceStar.getInstance().getModelReferenceStarRelated(i));
        }

		for (int i = 0; i <= demoNumberOfRefstars; i++) {
			// Button i is labelled with the count it stands for, and only button 0 starts
			// selected.
			this.nbRefStarsRadioButton[i] = new JRadioButton("" + i, (i == 0));
			nbRefStarsButtonGroup.add(this.nbRefStarsRadioButton[i]);
			selectionNbOfRefStars.add(this.nbRefStarsRadioButton[i]);

			if (i == 0) {
				viewersReferenceStars[i] = new JPanel();
				// Big JLabel text
				JTextArea largeText = new JTextArea("\n\nNo\nReference\nStar");
				largeText.setBackground(viewersReferenceStars[i].getBackground());
				largeText.setFont(new Font("TimesRoman", Font.BOLD, 30));
				viewersReferenceStars[i].add(largeText);
				referenceStarTabbedPane.addTab("No Ref Star", null, viewersReferenceStars[i], "No Ref Star");
			} else {
				// Tab i shows reference star i-1 of the group model, so tab 1 uses controllers at
				// index 0.
				viewersReferenceStars[i] = new ViewerReferenceStar(
												contrRefStarArray[i-1], 
												contrRelRefStarArray[i-1]);
				// In this branch i is at least 1, so every viewer panel is created disabled.
				viewersReferenceStars[i].setEnabled(i == 0);
				referenceStarTabbedPane.addTab("Ref Star " + i, null, viewersReferenceStars[i], "Ref Star " + i);

			}
		}

		referenceStarTabbedPane.setEnabledAt(0, true);
		// The button array length equals the tab count, so this leaves only tab 0 enabled until a
		// count is chosen or reported.
		for (int i = 0; i < nbRefStarsRadioButton.length; i++) {
			referenceStarTabbedPane.setEnabledAt(i, i == 0); // Only first tab is enabled at this stage
		}

		// Associate an ActionListener to the tabbedPane
		referenceStarTabbedPane.addChangeListener(new TabbedPanelListener());

		// Assemble subparts into mainPanel
		JPanel conteneurTemp = new JPanel();
		conteneurTemp.setLayout(new BoxLayout(conteneurTemp, BoxLayout.Y_AXIS));

		conteneurTemp.add(currentNumberOfReferenceStars);
		conteneurTemp.add(selectionNbOfRefStars);
		conteneurTemp.add(referenceStarTabbedPane);

		// Create the main conteneur with a border
		JPanel result = new JPanel();

		//Create a titled border with the panel
		result.setBorder(BorderFactory.createTitledBorder("Reference Stars"));

		// Set the panel's layout
		result.setLayout(new BorderLayout());
		result.add(conteneurTemp, BorderLayout.NORTH);
		return result;
	}

	// Composite component (tabbed pane and radiobuttons selection) associated to orbital parameters of planets using tabbed panel
	private JPanel createComponentsOrbitalParamsTabbedPanel() {

		// Create sub-panels

		// Current number of planets
		JPanel currentNumberOfPlanets = new JPanel();

		// Radio bouton selection panel
		JPanel selectionNbOfPlanets = new JPanel();

		// Create individual components for the tabbed pane
		JPanel[] viewersOrbitalParams = new JPanel[demoNumberOfPlanets + 1];
		ButtonGroup nbPlanetsButtonGroup = new ButtonGroup();
		planetTabbedPane = new JTabbedPane();
 
		// ----------------------- fill in
		currentNumberOfPlanets.add(new JLabel("Current number of planets in use:"));
        this.nbPlanetsTextField = new JTextField();
        this.nbPlanetsTextField.setColumns(3);
        this.nbPlanetsTextField.setEditable(false); // jTextField not editable
        currentNumberOfPlanets.add(this.nbPlanetsTextField);

		selectionNbOfPlanets.add(new JLabel("Set number of planets to be used:"));
		
		// Create a controller for each sub-component
		int maxNumberOfPlanets = ModelGlobals.getInstance().getMaxNumberOfPlanets();
		// One controller per planet model; controllers[i-1] backs tab i, since tab 0 is the "No
		// Planet" placeholder.
		Controller[] controllers = new Controller[maxNumberOfPlanets];
		GroupModelOrbitalParams groupOrbitalParams = GroupModelOrbitalParams.getInstance();
		
		for (int i = 0; i < maxNumberOfPlanets; i++) {
			controllers[i] = new Controller(groupOrbitalParams.getModelOrbitalParams(i));  
		}
		
		for (int i = 0; i <= demoNumberOfPlanets; i++) {
			this.nbPlanetsRadioButton[i] = new JRadioButton("" + i, (i == 0));
			nbPlanetsButtonGroup.add(this.nbPlanetsRadioButton[i]);
			selectionNbOfPlanets.add(this.nbPlanetsRadioButton[i]);

			if (i == 0) {
				viewersOrbitalParams[i] = new JPanel();
				// Big JLabel text
				JTextArea largeText = new JTextArea("\n\nNo\nOrbital\nParameters");
				largeText.setBackground(viewersOrbitalParams[i].getBackground());
				largeText.setFont(new Font("TimesRoman", Font.BOLD, 30));
				viewersOrbitalParams[i].add(largeText);
				planetTabbedPane.addTab("No Planet", null, viewersOrbitalParams[i], "No Planet");
			} else {
				// Tab i shows planet model i-1, so "Planet 1" edits model 0.
				viewersOrbitalParams[i] = new ViewerOrbitalParams(controllers[i-1]);
				viewersOrbitalParams[i].setEnabled(i == 0);
				planetTabbedPane.addTab("Planet " + i, null, viewersOrbitalParams[i], "Planet " + i);

			}
		}

		planetTabbedPane.setEnabledAt(0, true);
		// Leaves only tab 0 enabled until the first model event or radio-button selection.
		for (int i = 0; i < this.nbPlanetsRadioButton.length; i++) {
			planetTabbedPane.setEnabledAt(i,  i == 0);
		}

		// Assemble subparts into mainPanel
		JPanel conteneurTemp = new JPanel();
		conteneurTemp.setLayout(new BoxLayout(conteneurTemp, BoxLayout.Y_AXIS));

		conteneurTemp.add(currentNumberOfPlanets);
		conteneurTemp.add(selectionNbOfPlanets);
		conteneurTemp.add(planetTabbedPane);

		// Create the main conteneur with a border
		JPanel result = new JPanel();

		//Create a titled border with the panel
		result.setBorder(BorderFactory.createTitledBorder("Orbital Parameters"));

		// Set the panel's layout
		result.setLayout(new BorderLayout());
		result.add(conteneurTemp,BorderLayout.NORTH);
		return result;
	}

	/**
	 * Builds the four tab contents. Each viewer gets its own Controller wrapping a singleton
	 * model, so several views can edit the same data. The reference-star and planet builders also
	 * fill the radio arrays and tabbed pane fields used later by the listeners.
	 */
	private void createDemonstrationComponents(){
		// Target
		// Create the Controller
		Controller controllerTS = new Controller(ModelTargetStar.getInstance());
		Controller controllerRelatedTs = new Controller(ModelTargetStarRelated.getInstance());

		// Create the viewer
		targetStarPane = new ViewerTargetStar(controllerTS, controllerRelatedTs);

		// Reference stars
		referenceStarPane = createComponentsReferenceStarTabbedPanel();
		
		// Planets
		orbitalParamsPane = createComponentsOrbitalParamsTabbedPanel();
		
		// Create the viewer
		Controller controller = new Controller(ModelObservatoryPosition.getInstance());
		observatoryPositionPane = new ViewerObservatoryPosition(controller);
	}

	private void addListenerOnDemonstrationFrame(){
		// For Planet Panel
		MakePlanetRadioButtonListener aListenerP = new MakePlanetRadioButtonListener();
		for (int i = 0; i < nbPlanetsRadioButton.length; i++) {
			this.nbPlanetsRadioButton[i].addItemListener(aListenerP);
		}
		// For Reference Stars Panel
		MakeRefStarRadioButtonListener aListener = new MakeRefStarRadioButtonListener();
		for (int i = 0; i < nbRefStarsRadioButton.length; i++) {
			this.nbRefStarsRadioButton[i].addItemListener(aListener);
        }
	}

	/**
	 * Enables tabs 1..last and disables the rest, with tab 0 enabled only when last is 0. With
	 * four tabs and last = 2, tab 0 is off, tabs 1 and 2 are on and tab 3 is off; with last = 0,
	 * only tab 0 is on.
	 */
	void setTabAccessibility(JTabbedPane tabbedPane, int last) {
		tabbedPane.setEnabledAt(0, last == 0);
		for (int i = 1; i <= last; i++) {
			tabbedPane.setEnabledAt(i, true); 
		}
		for (int i = last + 1; i < tabbedPane.getTabCount(); i++) {
			tabbedPane.setEnabledAt(i, false); 
		}
	}

	// To set value without triggering actionEvent
	private void radioButtonSetSelectedQuiet(JRadioButton jRB, boolean b){
		// Removes every item listener, changes the selection, then re-adds the listeners in their
		// original order. Model-driven updates can therefore move the button without the radio
		// listener writing the count back into the model.
		final ItemListener[] itemListeners = jRB.getItemListeners();
		for( final ItemListener actionListener : itemListeners)          
			jRB.removeItemListener(actionListener);
		jRB.setSelected(b);
		for( final ItemListener actionListener : itemListeners)          
			jRB.addItemListener(actionListener);
	}

	// To follow target when working in observation mode
	// Or follow the number of planets created out of in observation mode
	// or the number of reference stars identified 
	@Override
	public void valueChanged(final MvcChangeEvent evt) {
		if (evt.getDebug()) System.out.println("---------------> " + this.getClass() + ".valueChanged(event)  from = " + evt.getSource() + " enumId = " + evt.getId());
		// Only the observation-mode flag matters here: when it is true the frame hides itself, and
		// when it is false the frame is left as it is.
		if (evt.getSource() == ModelObservationDate.getInstance() ) {
			if (ModelObservationDate.getInstance().getBooleanValue( EnumObservationDate.WORKINGINOBSERVATIONMODE_BOOL)) {
				ApesDemonstrationFrame.this.setDemonstrationPaneVisible(false);
			}
		} else {

			GroupModelReferenceStar groupModel = GroupModelReferenceStar.getInstance();
            if( evt.getSource() == groupModel) {
            	// The count indexes the radio array directly, so it must lie between 0 and
            	// demoNumberOfRefstars.
            	int currentNumberOfRefStars = groupModel.getCurrentNumberOfReferenceStars();
            	this.radioButtonSetSelectedQuiet(nbRefStarsRadioButton[currentNumberOfRefStars], true); // No tickEvent triggered
            	nbReferenceStarTextField.setText("" + currentNumberOfRefStars);
            	if (currentNumberOfRefStars > 0) {
            		int currentIndex = groupModel.getReferenceStarIndex();
            		// Tab index is the model index plus one to skip the placeholder, so model
            		// index 0 selects tab 1. Changing the selection also fires
            		// TabbedPanelListener, which writes the same index back.
            		referenceStarTabbedPane.setSelectedIndex(currentIndex + 1);
            	} else {
            		// With no reference stars, the placeholder tab is shown.
            		referenceStarTabbedPane.setSelectedIndex(0);
            	}
            	setTabAccessibility(referenceStarTabbedPane, currentNumberOfRefStars);  
            }

            // follow number of planet change as well as current tabbed pane indes
			if (evt.getSource() == GroupModelOrbitalParams.getInstance()) {
				// A negative count is clamped to 0, so it selects button 0 and the "No Planet"
				// tab.
				int nbPl = Math.max(0, GroupModelOrbitalParams.getInstance().getCurrentNumberOfPlanets());
				// Selected quietly, as for the reference stars, so the radio listener does not write
				// the count back into the model that sent it.
				this.radioButtonSetSelectedQuiet(nbPlanetsRadioButton[nbPl], true);
				this.nbPlanetsTextField.setText("" + nbPl);
				setTabAccessibility(planetTabbedPane, nbPl);
				int currentIndex = planetTabbedPane.getSelectedIndex();
				if( nbPl > 0) {
					// Keeps the user's current tab when it is still valid and clamps it to 1..nbPl
					// otherwise. With nbPl = 3, tab 0 becomes 1, tab 5 becomes 3 and tab 2 stays
					// 2.
					planetTabbedPane.setSelectedIndex( Math.min(Math.max(1, currentIndex), nbPl));
				} else {
					this.planetTabbedPane.setSelectedIndex(0);
				}
			}
		}
	}

	// Synchronizes the group model reference star index with the selected tab
	class TabbedPanelListener implements ChangeListener {
		/**
		 * Maps a tab to a model index by subtracting one for the placeholder, with a floor of 0.
		 * Tab 3 gives index 2, and both tab 0 and tab 1 give index 0.
		 */
		public void stateChanged(final ChangeEvent e) {
			final JTabbedPane sourceTabbedPane = (JTabbedPane)e.getSource();

			int tabIndex = sourceTabbedPane.getSelectedIndex();
			System.out.println(">>>>>>> tab index = " + tabIndex + " on " + sourceTabbedPane);
			if (sourceTabbedPane == referenceStarTabbedPane) {
				GroupModelReferenceStar.getInstance().setReferenceStarIndex(Math.max(0, tabIndex - 1));
			}
		}
	}

	// Listener
	private class MakeRefStarRadioButtonListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			// Ignores the DESELECTED event that the button group fires for the previously chosen
			// button.
			if (e.getStateChange() != ItemEvent.SELECTED) {
				return;
			}
			ItemSelectable itemSelectable = e.getItemSelectable();
			int radioButtonIndexSelected = 0;
			// Every button index above the current model count and up to the clicked one has its
			// model (i-1) and related model marked changed, and then the new count is stored.
			// Growing from 1 to 3 marks models 1 and 2. Shrinking marks nothing, because the loop
			// stops at the clicked button before passing the current count.
			for (int i = 0; i < nbRefStarsRadioButton.length; i++) {
				if ( i > GroupModelReferenceStar.getInstance().getCurrentNumberOfReferenceStars()){
					GroupModelReferenceStar.getInstance().getModelReferenceStar(i-1).setModelChanged(true);
					GroupModelReferenceStar.getInstance().getModelReferenceStarRelated(i-1).setModelChanged(true);
				}
				if (itemSelectable == nbRefStarsRadioButton[i]) {
					GroupModelReferenceStar.getInstance().setCurrentNumberOfReferenceStars(i);
					radioButtonIndexSelected = i;
					System.out.println("MakeRefStarRadioButtonListener:radioButtonIndexSelected="+ i);
					break;
				}
			}
			// The index stays 0 if the source matched no button, which leaves only the placeholder
			// tab enabled.
			setTabAccessibility(referenceStarTabbedPane, radioButtonIndexSelected);
		}
	}

	// Listener
	private class MakePlanetRadioButtonListener implements ItemListener {
		@Override
		public void itemStateChanged(final ItemEvent e) {
			if (e.getStateChange() != ItemEvent.SELECTED) {
				return;
			}
			ItemSelectable itemSelectable = e.getItemSelectable();
			int radioButtonIndexSelected = 0;

			// The loop scans every button without breaking. When growing, only the model behind
			// the clicked button is marked changed: going from 1 to 3 planets marks only model 2.
			// Choosing 0 marks nothing.
			for (int i = 0; i < ApesDemonstrationFrame.this.nbPlanetsRadioButton.length; i++) {
				if (itemSelectable == ApesDemonstrationFrame.this.nbPlanetsRadioButton[i]) {
					if ( i > 0) {
						GroupModelOrbitalParams.getInstance().getModelOrbitalParams(i-1).setModelChanged(true);
					}
					GroupModelOrbitalParams.getInstance().setCurrentNumberOfPlanets(i);
					radioButtonIndexSelected = i;
					System.out.println("MakePlanetRadioButtonListener:" + i);
				}
			}
			// Repeats the setTabAccessibility rule, bounded by the button count, which equals the
			// planet tab count.
			planetTabbedPane.setEnabledAt(0, radioButtonIndexSelected == 0);
			for (int i = 1; i <= radioButtonIndexSelected ; i++) {
				planetTabbedPane.setEnabledAt(i, true); 
				System.out.println ("+++++++++-------- setEnabledAt at:" + i);
			}
			for (int i = radioButtonIndexSelected + 1; i < nbPlanetsRadioButton.length; i++) {
				planetTabbedPane.setEnabledAt(i, false); 
				System.out.println ("+++++++++-------- setDisabledIconAt at:" + i);
			}
		}

	}

}
