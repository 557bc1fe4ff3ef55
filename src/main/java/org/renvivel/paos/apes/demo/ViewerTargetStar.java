/*
 * Builds a Swing panel of slider-and-field widgets for a target star's position, proper motions,
 * magnitudes and radius, all bound to one controller and its model, plus a distance slider bound
 * to a second, related controller and model. The constructor takes both models from their
 * controllers, builds every widget seeded with its model's current value, and registers each
 * widget on its own controller so later model changes reach it. The panel itself listens only to
 * the related model. Each change there recomputes the read-only parallax field from the distance.
 */
package org.renvivel.paos.apes.demo;

import ch.unige.obs.skops.mvc.Controller;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;
import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;
import ch.unige.obs.skops.mvc.MvcSliderAndField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.renvivel.paos.apes.modelEnums.EnumTargetStar;
import org.renvivel.paos.apes.modelEnums.EnumTargetStarRelated;
import org.renvivel.paos.apes.models.ModelTargetStarRelated;

/**
 * Listens only to the related model; changes in the star model reach the individual widgets
 * instead.
 */
public class ViewerTargetStar extends JPanel implements InterfaceMvcListener {

	private static final long serialVersionUID = -5163130164545158184L;

	/**
	 * Star-model widgets, each keyed by its own enum constant and driven through controller.
	 */
	private MvcSliderAndField<EnumTargetStar> alphaMvcSliderAndField;
	private MvcSliderAndField<EnumTargetStar> deltaMvcSliderAndField;
	private MvcSliderAndField<EnumTargetStar> alphaMvcProperMotionSliderAndField, deltaMvcProperMotionSliderAndField;
	private MvcSliderAndField<EnumTargetStar> magVMvcSliderAndField, magKMvcSliderAndField, magHMvcSliderAndField;
	private MvcSliderAndField<EnumTargetStar> stellarRadiusMvcSliderAndField;

	/**
	 * The only widget tied to controllerRelated and the related model.
	 */
	private MvcSliderAndField<EnumTargetStarRelated> distanceMvcSliderAndField;

	/**
	 * Read-only parallax display, written only by valueChanged, so it stays blank until the
	 * related model reports a change.
	 */
	private JTextField parallaxJtf;

	private Controller<EnumTargetStar> controller;
	private Controller<EnumTargetStarRelated> controllerRelated;
	/**
	 * The controllers' own models, read in makeViewer for each widget's starting value.
	 */
	private MvcModelWithEnumAbstract<EnumTargetStar> model;
	private MvcModelWithEnumAbstract<EnumTargetStarRelated> modelRelated;

	public ViewerTargetStar(Controller<EnumTargetStar> controller, Controller<EnumTargetStarRelated> controllerRelated) {
		this.controller = controller;
		this.controllerRelated = controllerRelated;

		model = controller.getModel();
		// Both models must be set before makeViewer reads them. The panel registers as listener
		// only after makeViewer, because valueChanged writes parallaxJtf, which makeViewer
		// creates. The cast throws ClassCastException if the related controller's model is not a
		// ModelTargetStarRelated.
		modelRelated = controllerRelated.getModel();
		// make the frame
		makeViewer();
		((ModelTargetStarRelated) modelRelated).addValueListener(this);
	}

	private void makeViewer() {

		// The slider runs from 0 to 24 and starts at the model value read through getIntValue; %tT
		// formats the field as hours:minutes:seconds.
		alphaMvcSliderAndField = new MvcSliderAndField<EnumTargetStar>(EnumTargetStar.ALPHA_HOUR_DBL, controller, 24, "Alpha", 0,
				24, model.getIntValue(EnumTargetStar.ALPHA_HOUR_DBL), "**:**:**", "%tT");
		alphaMvcSliderAndField.setTick(1, 4);

		deltaMvcSliderAndField = new MvcSliderAndField<EnumTargetStar>(EnumTargetStar.DELTA_DEG_DBL, controller, 90, "Delta",
				-90, 90, model.getIntValue(EnumTargetStar.DELTA_DEG_DBL), "***:**:**", "");
		deltaMvcSliderAndField.setTick(10, 30);

		// Proper-motion sliders span -5000 to 5000 and show three decimals in a ten-character
		// field.
		alphaMvcProperMotionSliderAndField = new MvcSliderAndField<EnumTargetStar>(EnumTargetStar.ALPHA_PM_MAS_DBL,
				controller, 10, "Alpha Proper Motion [mAsec/Year]", -5000, 5000,
				model.getIntValue(EnumTargetStar.ALPHA_PM_MAS_DBL), "******.***", "%1$10.3f");
		alphaMvcProperMotionSliderAndField.setTick(1000, 5000);

		deltaMvcProperMotionSliderAndField = new MvcSliderAndField<EnumTargetStar>(EnumTargetStar.DELTA_PM_MAS_DBL,
				controller, 10, "Delta Proper Motion [mAsec/Year]", -5000, 5000,
				model.getIntValue(EnumTargetStar.DELTA_PM_MAS_DBL), "******.***", "%1$10.3f");
		deltaMvcProperMotionSliderAndField.setTick(1000, 5000);

		magVMvcSliderAndField = new MvcSliderAndField<EnumTargetStar>(EnumTargetStar.MAGV_DBL, controller, 10, "Mag V", -5,
				20, model.getIntValue(EnumTargetStar.MAGV_DBL), "*****.***", "%1$9.3f");
		magVMvcSliderAndField.setTick(1, 5);

		magKMvcSliderAndField = new MvcSliderAndField<EnumTargetStar>(EnumTargetStar.MAGK_DBL, controller, 10, "Mag K", -5,
				20, model.getIntValue(EnumTargetStar.MAGK_DBL), "*****.***", "%1$9.3f");
		magKMvcSliderAndField.setTick(1, 5);

		magHMvcSliderAndField = new MvcSliderAndField<EnumTargetStar>(EnumTargetStar.MAGH_DBL, controller, 10, "Mag H", -5,
				20, model.getIntValue(EnumTargetStar.MAGH_DBL), "*****.***", "%1$9.3f");
		magHMvcSliderAndField.setTick(1, 5);

		stellarRadiusMvcSliderAndField = new MvcSliderAndField<EnumTargetStar>(EnumTargetStar.STELLARRADIUS_DBL, controller,
				10, "Stellar Radius [RSol]", 0, 2, model.getIntValue(EnumTargetStar.STELLARRADIUS_DBL), "******.**", "%1$9.2f");

		stellarRadiusMvcSliderAndField.setTick(1, 1);

		// Seeded from the related model, not from model, since the distance lives there.
		distanceMvcSliderAndField = new MvcSliderAndField<EnumTargetStarRelated>(EnumTargetStarRelated.DISTANCEPARSEC_DBL,
				controllerRelated, 10, "Distance [parsec]", 0, 500,
				modelRelated.getIntValue(EnumTargetStarRelated.DISTANCEPARSEC_DBL), "******.****", "%1$11.4f");

		distanceMvcSliderAndField.setTick(50, 100);
		// Rows stack top to bottom, and each row is a horizontal pair: position, proper motion, V
		// and K, H with radius, then distance alone, then the computed-data box.
		JPanel leftPane1 = new JPanel();
		leftPane1.setLayout(new BoxLayout(leftPane1, BoxLayout.Y_AXIS));

		JPanel leftAlphaPanel = new JPanel();
		leftAlphaPanel.setLayout(new BoxLayout(leftAlphaPanel, BoxLayout.X_AXIS));
		leftAlphaPanel.add(alphaMvcSliderAndField);
		leftAlphaPanel.add(deltaMvcSliderAndField);
		leftPane1.add(leftAlphaPanel);

		JPanel leftPMVPanel = new JPanel();
		leftPMVPanel.setLayout(new BoxLayout(leftPMVPanel, BoxLayout.X_AXIS));
		leftPMVPanel.add(alphaMvcProperMotionSliderAndField);
		leftPMVPanel.add(deltaMvcProperMotionSliderAndField);
		leftPane1.add(leftPMVPanel);

		JPanel leftDeltaPanel = new JPanel();
		leftDeltaPanel.setLayout(new BoxLayout(leftDeltaPanel, BoxLayout.X_AXIS));
		leftDeltaPanel.add(magVMvcSliderAndField);
		leftDeltaPanel.add(magKMvcSliderAndField);
		leftPane1.add(leftDeltaPanel);

		JPanel leftMagPanel = new JPanel();
		leftMagPanel.setLayout(new BoxLayout(leftMagPanel, BoxLayout.X_AXIS));
		leftMagPanel.add(magHMvcSliderAndField);
		leftMagPanel.add(stellarRadiusMvcSliderAndField);
		leftPane1.add(leftMagPanel);

		JPanel leftPane2 = new JPanel();
		leftPane2.setLayout(new BoxLayout(leftPane2, BoxLayout.X_AXIS));
		leftPane2.add(distanceMvcSliderAndField);
		leftPane1.add(leftPane2);
		// ----------------------------------------
		// label panel
		// ----------------------------------------

		leftPane1.add(createAssociatedDataPanel());

		// ----------------------------------------
		// setup viewer
		// ----------------------------------------

		setLayout(new BorderLayout());
		// At NORTH the stack keeps its preferred height instead of stretching over the panel's
		// full height.
		add(leftPane1, BorderLayout.NORTH);

		// Runs last, because every widget handed to a controller must already exist.
		addListenersToModel();

	}

	/**
	 * Builds the titled computed-data box from two one-column grids, labels and values, that pair
	 * rows by position. Any new value needs its label added to labelPan and its initField call on
	 * dataPan in the same order.
	 */
	private JPanel createAssociatedDataPanel() {
		// create panel for labels and fields
		JPanel labelPan = new JPanel(new GridLayout(0, 1));
		JPanel dataPan = new JPanel(new GridLayout(0, 1));

		labelPan.add(new JLabel("Parallax"));
		parallaxJtf = initField(dataPan);

		// Called after the rows are added, because it keeps each panel's current preferred height
		// and only replaces the width.
		setWidth(labelPan, dataPan);

		JPanel retVal = new JPanel();
		// note: layouts can be nested. This panel uses a BorderLayout, which
		// allows neater positioning of the labels and data panel
		retVal.setLayout(new BorderLayout());
		retVal.add(labelPan, BorderLayout.CENTER);
		retVal.add(dataPan, BorderLayout.LINE_END);
		retVal.setBorder(BorderFactory.createTitledBorder("Computed Data"));

		// add this panel to another BoxLayout aligning on the x axis so that we
		// can fill the space
		JPanel retVal2 = new JPanel();
		retVal2.setLayout(new BoxLayout(retVal2, BoxLayout.X_AXIS));
		retVal2.add(retVal);
		return retVal2;
	}

	/**
	 * Adds a centred, tinted, read-only field to holderPanel and returns it so the caller can keep
	 * it for later setText calls.
	 */
	private JTextField initField(JPanel holderPanel) {
		final Color bg = new Color(.98f, .921f, .843f);
		// create data field and add to panel
		JTextField jtf = new JTextField();
		jtf.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jtf.setBackground(bg);
		jtf.setEditable(false);
		holderPanel.add(jtf);
		return jtf;
	}

	/**
	 * Fixes preferred widths at 100 pixels for the label column and 120 for the data column. Each
	 * size is copied first and only its width changed, so the height still follows the contents.
	 */
	private void setWidth(JPanel label, JPanel panel) {
		int widthLabel = 100;
		int widthDataField = 120;

		Dimension d = new Dimension(label.getPreferredSize());
		d.width = widthLabel;
		label.setPreferredSize(d);
		d = new Dimension(panel.getPreferredSize());
		d.width = widthDataField;
		panel.setPreferredSize(d);
	}

	/**
	 * Registers the slider widgets on their controllers so they follow later model changes; the
	 * distance slider on the related model's.
	 */
	public void addListenersToModel() {
		controller.addListenerToModel(alphaMvcSliderAndField);

		controller.addListenerToModel(deltaMvcSliderAndField);
		controller.addListenerToModel(alphaMvcProperMotionSliderAndField);
		controller.addListenerToModel(deltaMvcProperMotionSliderAndField);

		controller.addListenerToModel(magVMvcSliderAndField);
		controller.addListenerToModel(magKMvcSliderAndField);
		controller.addListenerToModel(magHMvcSliderAndField);
		controller.addListenerToModel(stellarRadiusMvcSliderAndField);

		controllerRelated.addListenerToModel(distanceMvcSliderAndField);

	}

	/**
	 * Called when the data in the related model has been modified; updates the
	 * parallax computed from the distance.
	 * 
	 * @param event
	 *            The event that describes the changed data.
	 */
	@Override
	public void valueChanged(MvcChangeEvent event) {
		if (event.getDebug())
			System.out.println("---------------> " + this.getClass() + ".valueChanged(event)  from = " + event.getSource()
					+ " enumId = " + event.getId() + " UUID = " + event.getUUID());
		System.out.println("---------------> " + this.getClass() + ".valueChanged(event)  from = " + event.getSource()
				+ " enumId = " + event.getId() + " UUID = " + event.getUUID());

		// 1000 divided by the distance in parsecs gives the parallax in milliarcseconds, e.g. 50
		// pc gives 20.00. The distance is read from ModelTargetStarRelated.getInstance(), not from
		// the event. A distance of 0 shows Infinity, since the division is done in double.
		parallaxJtf.setText(String.format("%.2f",
				1000 / ModelTargetStarRelated.getInstance().getDoubleValue(EnumTargetStarRelated.DISTANCEPARSEC_DBL)));
	}

}
