/*
 * Builds a Swing panel of seven slider-and-field controls for orbital parameters, each bound to
 * one constant of EnumOrbitalParams. The panel takes its model from the controller it is given and
 * seeds every control from that model. It then registers each control as a value listener of the
 * model, so later model changes reach the controls. The controls are stacked as three rows of two,
 * with the time slider alone at the bottom.
 */
package org.renvivel.paos.apes.demo;

import ch.unige.obs.skops.mvc.Controller;
import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;
import ch.unige.obs.skops.mvc.MvcSliderAndField;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.renvivel.paos.apes.modelEnums.EnumOrbitalParams;

public class ViewerOrbitalParams extends JPanel {

    private static final long serialVersionUID = 2124297331581440810L;

    private MvcSliderAndField<EnumOrbitalParams> eccentricity;

    private MvcSliderAndField<EnumOrbitalParams> inclination;

    private MvcSliderAndField<EnumOrbitalParams> omega;

    private MvcSliderAndField<EnumOrbitalParams> OMEGA;

    private MvcSliderAndField<EnumOrbitalParams> semiMajorAxis;

    private MvcSliderAndField<EnumOrbitalParams> period;

    private MvcSliderAndField<EnumOrbitalParams> TO;

    /**
     * Taken from the controller in the constructor; the same model seeds the sliders and later
     * notifies them.
     */
    private MvcModelWithEnumAbstract<EnumOrbitalParams> model;

    private Controller<EnumOrbitalParams> controller;

    public ViewerOrbitalParams(final Controller<EnumOrbitalParams> controller) {
        this.controller = controller;
        // The model must be set before makeViewer runs, because every slider constructor reads its
        // start value from it.
        this.model = controller.getModel();
        makeViewer();
    }

    private void makeViewer() {
        // create the sliders

        eccentricity = new MvcSliderAndField<EnumOrbitalParams>(EnumOrbitalParams.ECCENTRICITY_PERCENT_DBL, this.controller, 10,
                "Eccentricity [%]", 0, 100, model.getIntValue(EnumOrbitalParams.ECCENTRICITY_PERCENT_DBL), "***.**", "%1$6.2f");
        // Each slider starts at the model value as an int; the field beside it shows two
        // decimals. The slider's ticks are 5 and 20 over 0 to 100.
        eccentricity.setTick(5, 20);

        // Same pattern as eccentricity, over 0 to 90 degrees with ticks 10 and 30.
        inclination = new MvcSliderAndField<EnumOrbitalParams>(EnumOrbitalParams.INCLINATION_DEG_DBL, this.controller, 10,
                "Inclination [degre]", 0, 90, model.getIntValue(EnumOrbitalParams.INCLINATION_DEG_DBL), "***.**", "%1$6.2f");
        inclination.setTick(10, 30);

        // omega and OMEGA are separate controls on separate enum constants, both spanning 0 to 360
        // with ticks 20 and 60.
        omega = new MvcSliderAndField<EnumOrbitalParams>(EnumOrbitalParams.OMEGA_LC_DEG_DBL, this.controller, 10, "omega [degre]",
                0, 360, model.getIntValue(EnumOrbitalParams.OMEGA_LC_DEG_DBL), "***.**", "%1$6.2f");
        omega.setTick(20, 60);

        OMEGA = new MvcSliderAndField<EnumOrbitalParams>(EnumOrbitalParams.OMEGA_UC_DEG_DBL, this.controller, 10, "OMEGA [degre]",
                0, 360, model.getIntValue(EnumOrbitalParams.OMEGA_UC_DEG_DBL), "***.**", "%1$6.2f");
        OMEGA.setTick(20, 60);

        // Larger values need seven-character formats; for example 5999.99 fills %7.2f exactly.
        semiMajorAxis = new MvcSliderAndField<EnumOrbitalParams>(EnumOrbitalParams.SEMIMAJORAXIS_MAU_DBL, this.controller, 10, "Semi-Major Axis [mau]", 0, 6000,
                model.getIntValue(EnumOrbitalParams.SEMIMAJORAXIS_MAU_DBL), "****.**", "%1$7.2f");
        semiMajorAxis.setTick(1000, 2000);

        period = new MvcSliderAndField<EnumOrbitalParams>(EnumOrbitalParams.PERIOD_DAY_DBL, this.controller, 10, "Period [day]", 0, 4000,
                model.getIntValue(EnumOrbitalParams.PERIOD_DAY_DBL), "****.**", "%1$7.2f");
        period.setTick(250, 1000);

        // The time slider spans 51000 to 61000, a width of 10000, and prints eight characters such
        // as 55000.50.
        TO = new MvcSliderAndField<EnumOrbitalParams>(EnumOrbitalParams.TO_MJD_DBL, this.controller, 10,
                "TO ( ~1998...~2025) [Modified Julian Day]", 51000, 61000, model.getIntValue(EnumOrbitalParams.TO_MJD_DBL),
                "*****.**", "%1$8.2f");
        TO.setTick(500, 2000);

        // arrange the sliders in the panel
        JPanel sliderPanel = new JPanel();
        sliderPanel.setLayout(new BoxLayout(sliderPanel, BoxLayout.Y_AXIS));

        JPanel firstRow = new JPanel();
        firstRow.setLayout(new BoxLayout(firstRow, BoxLayout.X_AXIS));
        firstRow.add(eccentricity);
        firstRow.add(inclination);
        sliderPanel.add(firstRow);

        JPanel secondRow = new JPanel();
        secondRow.setLayout(new BoxLayout(secondRow, BoxLayout.X_AXIS));
        secondRow.add(omega);
        secondRow.add(OMEGA);
        sliderPanel.add(secondRow);

        JPanel thirdRow = new JPanel();
        thirdRow.setLayout(new BoxLayout(thirdRow, BoxLayout.X_AXIS));
        thirdRow.add(semiMajorAxis);
        thirdRow.add(period);
        sliderPanel.add(thirdRow);

        // TO goes straight into the vertical stack rather than into a row panel, so it takes a row
        // alone.
        sliderPanel.add(TO);

        setLayout(new BorderLayout());
        // NORTH gives the stacked rows their preferred height at the top and leaves any extra
        // height below them.
        add(sliderPanel, BorderLayout.NORTH);

        // associates the values of the model to the sliders in this class
        addListenersToModel();
    }

    /**
     * Public, but makeViewer already calls it once every slider exists; before that point the
     * slider fields are still null.
     */
    public void addListenersToModel() {
        model.addValueListener(eccentricity);
        model.addValueListener(inclination);
        model.addValueListener(omega);
        model.addValueListener(OMEGA);
        model.addValueListener(semiMajorAxis);
        model.addValueListener(period);
        model.addValueListener(TO);
    }

}
