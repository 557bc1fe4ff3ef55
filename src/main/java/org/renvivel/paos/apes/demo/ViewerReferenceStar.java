/*
 * Builds the reference-star panel: nine slider-and-field controls, three bound to the related
 * model through its controller and six bound to the star model, plus a read-only block of computed
 * alpha, delta and parallax beside a small canvas that plots the star's offset. The panel itself
 * listens to the related model, the star model and the group singleton. Any change from them
 * redraws the dot, when the canvas is showing, from the related model's separation and position
 * angle, and refreshes the text fields from the group's current star. makeViewer must run before
 * those registrations, since valueChanged uses the fields and canvas it creates.
 */
package org.renvivel.paos.apes.demo;

import ch.unige.obs.skops.mvc.Controller;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;
import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;
import ch.unige.obs.skops.mvc.MvcSliderAndField;
import ch.unige.obs.skops.util.Coordinates;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.renvivel.paos.apes.modelEnums.EnumReferenceStar;
import org.renvivel.paos.apes.modelEnums.EnumReferenceStarRelated;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelReferenceStar;
import org.renvivel.paos.apes.models.ModelReferenceStarRelated;
import org.renvivel.paos.apes.util.ApesCanvas;

public class ViewerReferenceStar extends JPanel implements InterfaceMvcListener{

    private static final long serialVersionUID = -5163130164857158184L;

    /** Slider and field class for the proper motion */ 
    private MvcSliderAndField<EnumReferenceStar> alphaProperMotion;

    private MvcSliderAndField<EnumReferenceStar> deltaProperMotion;

    /** Slider and field class for the magnitudes in V, K, H */
    private MvcSliderAndField<EnumReferenceStar> magV;

    private MvcSliderAndField<EnumReferenceStar> magK;

    private MvcSliderAndField<EnumReferenceStar> magH;

    private MvcSliderAndField<EnumReferenceStar> stellarRadius;

    /**
     * Separation, angle and distance belong to the related model and its controller, not to the
     * star model.
     */
    private MvcSliderAndField<EnumReferenceStarRelated> separation;

    private MvcSliderAndField<EnumReferenceStarRelated> angle;

    private MvcSliderAndField<EnumReferenceStarRelated> distance;

    /**
     * Read-only outputs rewritten on every valueChanged; their grid order matches the labels
     * Alpha, Delta, Parallax.
     */
    private JTextField alphaJtf;
    private JTextField deltaJtf;
    private JTextField parallaxJtf;

    /**
     * Layer 1 holds the fixed cross, drawn once, and layer 2 holds only the dot, so clearing layer
     * 2 on each update leaves the cross in place.
     */
    private final int TRAJECTORYLAYER = 1;
    private final int MOVINGIMAGELAYER = 2;

    /**
     * Square canvas created in createAssociatedDataPanel; it is null until makeViewer has run.
     */
    ApesCanvas sepPhican;

    private MvcModelWithEnumAbstract<EnumReferenceStar> model;

    private MvcModelWithEnumAbstract<EnumReferenceStarRelated> modelRelated;

    private Controller<EnumReferenceStar> controller;

    private Controller<EnumReferenceStarRelated> controllerRelated;

    public ViewerReferenceStar(final Controller<EnumReferenceStar> controller, final Controller<EnumReferenceStarRelated> controllerRelated) {
        this.controller = controller;
        this.controllerRelated = controllerRelated;
        // Both models come from the controllers ahead of makeViewer, which reads them for the
        // slider start values.
        this.model = controller.getModel();
        this.modelRelated = controllerRelated.getModel();
        makeViewer();
        
        ((ModelReferenceStarRelated) modelRelated).addValueListener(this);
        // The star's own model fires once computeAlphaDelta has moved it, after the related model.
        model.addValueListener(this);
        // The group singleton also notifies this panel, so the text fields follow the star the
        // group reports as current.
        GroupModelReferenceStar.getInstance().addValueListener(this);
    }

    private void makeViewer() {

        // create the sliders

        separation = new MvcSliderAndField<EnumReferenceStarRelated>(EnumReferenceStarRelated.SEPARATION_ASEC_DBL, this.controllerRelated, 10,
                        "Separation Angle [asec]", 0, 60,
                        modelRelated.getIntValue(EnumReferenceStarRelated.SEPARATION_ASEC_DBL), "*****.***", "%1$9.3f");
        // Separation runs from 0 to 60 asec, the same 60 used as the canvas margin.
        separation.setTick(10, 20);


        angle = new MvcSliderAndField<EnumReferenceStarRelated>(EnumReferenceStarRelated.POSITIONANGLE_DEG_DBL, this.controllerRelated, 10,
                        "Angle[d]", 0, 360,
                        modelRelated.getIntValue(EnumReferenceStarRelated.POSITIONANGLE_DEG_DBL), "*****.***", "%1$9.3f");
        angle.setTick(30, 60);

        // Proper motions are symmetric, from -5000 to 5000, so the slider's zero sits at its
        // middle.
        alphaProperMotion = new MvcSliderAndField<EnumReferenceStar>(EnumReferenceStar.ALPHA_PM_MAS_DBL,
                                                                     this.controller, 10, "Alpha Proper Motion [mAsec/Year]", -5000, 5000,
                                                                     model.getIntValue(EnumReferenceStar.ALPHA_PM_MAS_DBL), "******.***", "%1$10.3f");
        alphaProperMotion.setTick(1000, 5000);

        deltaProperMotion = new MvcSliderAndField<EnumReferenceStar>(EnumReferenceStar.DELTA_PM_MAS_DBL,
                                                                     this.controller, 10, "Delta Proper Motion [mAsec/Year]", -5000, 5000,
                                                                     model.getIntValue(EnumReferenceStar.DELTA_PM_MAS_DBL), "******.***", "%1$10.3f");
        deltaProperMotion.setTick(1000, 5000);

        // The three magnitude sliders share the range -5 to 20 and ticks 1 and 5.
        magV = new MvcSliderAndField<EnumReferenceStar>(EnumReferenceStar.MAGV_DBL, this.controller, 10, "Mag V", -5, 20,
                model.getIntValue(EnumReferenceStar.MAGV_DBL), "*****.***", "%1$9.3f");
        magV.setTick(1, 5);

        magK = new MvcSliderAndField<EnumReferenceStar>(EnumReferenceStar.MAGK_DBL, this.controller, 10, "Mag K", -5, 20,
                model.getIntValue(EnumReferenceStar.MAGK_DBL), "*****.***", "%1$9.3f");
        magK.setTick(1, 5);

        magH = new MvcSliderAndField<EnumReferenceStar>(EnumReferenceStar.MAGH_DBL, this.controller, 10, "Mag H", -5, 20,
                model.getIntValue(EnumReferenceStar.MAGH_DBL), "*****.***", "%1$9.3f");
        magH.setTick(1, 5);


        // As an int slider over 0 to 2 it has only three positions, 0, 1 and 2, while the field
        // beside it shows two decimals.
        stellarRadius = new MvcSliderAndField<EnumReferenceStar>(EnumReferenceStar.STELLARRADIUS_DBL, this.controller, 10, "Stellar Radius [RSol]", 0, 2,
                model.getIntValue(EnumReferenceStar.STELLARRADIUS_DBL), "******.**", "%1$9.2f");
        stellarRadius.setTick(1, 1);

        // Distance is shown with four decimals; for example 123.4567 fills the %11.4f field.
        distance = new MvcSliderAndField<EnumReferenceStarRelated>(EnumReferenceStarRelated.DISTANCEPARSEC_DBL, this.controllerRelated, 10,
                        "Distance [parsec]", 0, 500, modelRelated.getIntValue(EnumReferenceStarRelated.DISTANCEPARSEC_DBL),
                        "******.****", "%1$11.4f");
        distance.setTick(50, 100);

        // arrange the sliders in the panel
        JPanel sliderPanel = new JPanel();
        sliderPanel.setLayout(new BoxLayout(sliderPanel, BoxLayout.Y_AXIS));

        JPanel row1 = new JPanel();
        row1.setLayout(new BoxLayout(row1, BoxLayout.X_AXIS));
        row1.add(separation);
        row1.add(angle);
        sliderPanel.add(row1);

        JPanel row2 = new JPanel();
        row2.setLayout(new BoxLayout(row2, BoxLayout.X_AXIS));
        row2.add(alphaProperMotion);
        row2.add(deltaProperMotion);
        sliderPanel.add(row2);

        JPanel row3 = new JPanel();
        row3.setLayout(new BoxLayout(row3, BoxLayout.X_AXIS));
        row3.add(magV);
        row3.add(magK);
        sliderPanel.add(row3);

        JPanel row4 = new JPanel();
        row4.setLayout(new BoxLayout(row4, BoxLayout.X_AXIS));
        row4.add(magH);
        row4.add(stellarRadius);
        sliderPanel.add(row4);

        JPanel row5 = new JPanel();
        row5.setLayout(new BoxLayout(row5, BoxLayout.X_AXIS));
        row5.add(distance);
        sliderPanel.add(row5);
        // The computed-data block comes after the five slider rows, at the bottom of the vertical
        // stack.
        sliderPanel.add(createAssociatedDataPanel());

        setLayout(new BorderLayout());
        add(sliderPanel, BorderLayout.NORTH);

        // associates the values of the model to the sliders in this class
        addListenersToModel();
    }



    /**
     * Create the panel containing the computed values:  Alpha Delta Parallax with the sepPhi canvas
     * @return the panel with the computed data and the sepPhi canvas
     */
    private JPanel createAssociatedDataPanel() {
        // GridLayout(0, 1) gives one column with as many rows as components, so labels and fields
        // line up row by row while both panels get three entries.
        JPanel labelsPanel = new JPanel(new GridLayout(0, 1));
        JPanel fieldsPanel = new JPanel(new GridLayout(0, 1));

        labelsPanel.add(new JLabel("Alpha"));
        labelsPanel.add(new JLabel("Delta"));
        labelsPanel.add(new JLabel("Parallax"));

        // initField appends to fieldsPanel, so this call order decides which row each field fills.
        alphaJtf = initField(fieldsPanel);
        deltaJtf = initField(fieldsPanel);
        parallaxJtf = initField(fieldsPanel);

        // Widths are fixed here, before the preferred size is read below for the canvas.
        setWidth(labelsPanel, fieldsPanel);

        JPanel computedPanel = new JPanel();
        computedPanel.setLayout(new BorderLayout());
        computedPanel.add(labelsPanel, BorderLayout.CENTER);
        computedPanel.add(fieldsPanel, BorderLayout.LINE_END);
        computedPanel.setBorder(BorderFactory.createTitledBorder("Computed Data"));

        // Both canvas sides equal the computed panel's preferred height, title border included, so
        // the plot is square and as tall as the text block.
        sepPhican = new ApesCanvas(computedPanel.getPreferredSize().height, computedPanel.getPreferredSize().height, 1, 1);
        double marge = 60;
        // The margin of 60 matches the separation slider's maximum of 60 asec.
        sepPhican.setUserCoordinates(marge, -marge, marge, -marge);

        // create a panel containing the computed data and the sepPhi canvas
        JPanel outerPanel = new JPanel();
        outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.X_AXIS));
        outerPanel.add(computedPanel);
        outerPanel.add(sepPhican);
        return outerPanel;
    }

    private JTextField initField(JPanel panel) {
        // Fields are not editable; they only show values written by valueChanged.
        Color color = new Color(0.98f, 0.921f, 0.843f);
        JTextField field = new JTextField();
        field.setHorizontalAlignment(SwingConstants.CENTER);
        field.setBackground(color);
        field.setEditable(false);
        panel.add(field);
        return field;
    }

    /**
     * Only the widths change, to 100 for labels and 120 for fields; each panel keeps its own
     * preferred height.
     */
    private void setWidth(JPanel labelsPanel, JPanel fieldsPanel) {
        int labelsWidth = 100;
        int fieldsWidth = 120;

        Dimension labelsDimension = new Dimension(labelsPanel.getPreferredSize());
        labelsDimension.width = labelsWidth;
        labelsPanel.setPreferredSize(labelsDimension);

        Dimension fieldsDimension = new Dimension(fieldsPanel.getPreferredSize());
        fieldsDimension.width = fieldsWidth;
        fieldsPanel.setPreferredSize(fieldsDimension);
    }

    /**
     * Binds each slider to the model whose enum it uses; the panel itself is registered separately
     * in the constructor.
     */
    public void addListenersToModel() {
        modelRelated.addValueListener(separation);
        modelRelated.addValueListener(angle);
        modelRelated.addValueListener(distance);

        model.addValueListener(alphaProperMotion);
        model.addValueListener(deltaProperMotion);
        model.addValueListener(magV);
        model.addValueListener(magK);
        model.addValueListener(magH);
        model.addValueListener(stellarRadius);
    }


    public void setDotOnSepPhiCanvas() {
        // first, draw the fix scale
        if (!sepPhican.getInitDone()) {
            // The points trace a cross with arms of 10 around the origin: from (-10,0) to (10,0),
            // back to (0,0), up to (0,10), then down to (0,-10).
            double[] xs = {-10.,10.,0.,0.,0.};
            double[] ys = {0.,0.,0.,10.,-10.};
            // Background and cross are drawn only while getInitDone reports false.
            sepPhican.initBackground(sepPhican.getGraphics());
            sepPhican.clearLayer(TRAJECTORYLAYER);
            sepPhican.drawConnectedUserPolyLine(TRAJECTORYLAYER, xs, ys, xs.length, Color.black);
        }

        // The dot is drawn only while the canvas is showing and visible; the cross block above
        // does not check this.
        if (sepPhican.isShowing() && sepPhican.isVisible()) {
            // N.B. As the axis angle is measured on positive y axis direction, while cos is on x positive, add an angle of 90deg
            double rad = Math.toRadians((((ModelReferenceStarRelated)modelRelated).getPositionAngle_deg()+90.) % 360. );  // angle of the line starting from origin to the point
            // Trace: a position angle of 90 with separation 10 gives 180 degrees, so the dot lands
            // at (-10, 0); an angle of 0 gives (0, 10).
            double xRef = Math.cos(rad) * ((ModelReferenceStarRelated) modelRelated).getSeparationArcsec();
            double yRef = Math.sin(rad) * ((ModelReferenceStarRelated) modelRelated).getSeparationArcsec();

            Coordinates pt = new Coordinates(xRef,yRef);
            // Clearing layer 2 first leaves a single dot, the latest one.
            sepPhican.clearLayer(MOVINGIMAGELAYER);
            sepPhican.drawUserpoint(MOVINGIMAGELAYER, pt, true);
            sepPhican.refresh(sepPhican.getGraphics());
        }
    }

    /**
     * Called for every event from the three sources the constructor registered with, whatever the
     * enum id; each event redraws the dot and rewrites all three fields.
     */
    @Override
    public void valueChanged(MvcChangeEvent event) {
        if (event.getDebug())
            System.out.println(
                "---------------> " + this.getClass() +
                ".valueChanged(event)  from = "+event.getSource()+" enumId = "+event.getId() +" UUID = "+event.getUUID());

        setDotOnSepPhiCanvas();
        // Values are read through the group singleton's current star rather than through the model
        // field.
        ModelReferenceStar currentModelReferenceStar = GroupModelReferenceStar.getInstance().getCurrentModelReferenceStar();
        alphaJtf.setText(currentModelReferenceStar.getFormattedAlpha());
        deltaJtf.setText(currentModelReferenceStar.getFormattedDelta());
        // Parallax in mas with two decimals, in the default locale; for example 3.14159 shows as
        // 3.14.
        parallaxJtf.setText(String.format("%.2f", currentModelReferenceStar.getParallax_mas()));

    }

}
