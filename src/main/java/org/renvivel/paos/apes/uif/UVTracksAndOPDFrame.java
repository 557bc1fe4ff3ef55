/*
 * Shows three ApesCanvas plots in one window: optical path difference against hour angle, UV
 * tracks, and baseline orientation against hour angle. A single shared instance listens to the
 * observation moment, observatory, target star and baseline models. While the window is visible,
 * each change runs update(). update() either clears the current-time points when the sidereal time
 * is -1, or redraws the full tracks on layer 1 and the current-time points on layer 2. Track data
 * come from the projected baseline group, with one entry for the target and one per reference
 * star. The private constructor builds the canvases before registering for events, so every plot
 * method finds them present.
 */
package org.renvivel.paos.apes.uif;

import ch.unige.obs.skops.models.ModelObservatoryPosition;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;
import ch.unige.obs.skops.util.ApplicationColors;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.renvivel.paos.apes.baseline.GroupProjectedBaseLineAndDelay;
import org.renvivel.paos.apes.baseline.ModelBaseLine;
import org.renvivel.paos.apes.baseline.ModelProjectedBaseLineAndDelay;
import org.renvivel.paos.apes.modelEnums.EnumObservationMoment;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelObservationMoment;
import org.renvivel.paos.apes.models.ModelTargetStar;
import org.renvivel.paos.apes.util.ApesCanvas;

public class UVTracksAndOPDFrame extends JFrame implements InterfaceMvcListener {
	private static final long serialVersionUID = -6114955680625985846L;
	/**
	 * Layer that holds the full tracks. Only plotUVTracksAndOPD clears and redraws it, so the
	 * tracks stay put while the current-time points on the other layer move.
	 */
	private static final int TRAJECTORYLAYER = 1;   // ApesCanvas Layers
	private ApesCanvas UVcan;
	/**
	 * Stays null in the shown code, so every use of it sits behind a null check.
	 */
	private ApesCanvas BpHaCan;
	private ApesCanvas ThetaHaCan;
	private ApesCanvas OPDHaCan;
	/**
	 * Layer that holds the points for the current sidereal time. It is cleared on every point
	 * update and whenever the time is -1, and layer 1 is left untouched.
	 */
	private final int MOVINGIMAGELAYER = 2;   // ApesCanvas Layer

    //==========================================================================================
    // ATTRIBUTES
    //==========================================================================================
    //Singleton
    //==========================================================================================
    
    private static UVTracksAndOPDFrame instance;
    /**
     * The first call builds the frame, which also registers it with the four models; every later
     * call returns that same frame.
     */
    public static UVTracksAndOPDFrame getInstance() {
    	if (null == instance)
    		instance = new UVTracksAndOPDFrame();
    	return instance;
    }

    //==========================================================================================
    // CONSTRUCTORS
    //==========================================================================================
    private UVTracksAndOPDFrame() {
    	// The title is shown in the window's title bar; the panel border repeats it.
    	super ("UV-Tracks & OPD");

    	// Creation of the menu bar:
    	JMenuBar JBar = new JMenuBar();
    	setJMenuBar(JBar);

    	// Creation of the items of the menu:
    	JMenuItem Ditem = new JMenuItem("Dismiss");
    	// The item is added straight to the menu bar, so it acts as a one-click button rather than
    	// an entry in a drop-down menu.
    	JBar.add(Ditem);
        Ditem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
	    			// Only hides the frame. The instance and its model registrations remain, and
	    			// valueChanged ignores events until the frame is shown again.
	    			UVTracksAndOPDFrame.this.setVisible(false);
			}
    	});

        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

        // Building the components assigns the three canvas fields; the initBackground calls below
        // need them set first.
        p.add(createComponentsUVTracksAndOPD());
     	this.getContentPane().add (p);

        // Sizes the window from the canvases' preferred sizes. For example, the OPD canvas asks
        // for 35+160+45 = 240 by 15+160+15 = 190 pixels.
        pack(); // redimensionne la fenetre

        setVisible(false);
        
        // Backgrounds are drawn once here, after pack; showPannelUVTracksAndOPD repeats this while
        // UVcan reports getInitDone() false.
        UVcan.initBackground(UVcan.getGraphics());
        ThetaHaCan.initBackground(ThetaHaCan.getGraphics());
        OPDHaCan.initBackground(OPDHaCan.getGraphics());
        
        
        // Registration comes after every canvas exists, so no event reaching valueChanged finds a
        // null canvas field.
        ModelObservationMoment.getInstance().addValueListener(this);
        ModelObservatoryPosition.getInstance().addValueListener(this);
        ModelTargetStar.getInstance().addValueListener(this);
        ModelBaseLine.getInstance().addValueListener(this);

    }

    //==========================================================================================
    // METHODS InterfaceController
    //==========================================================================================

    public void valueChanged(MvcChangeEvent event) {
    	if (event.getDebug())
    		System.out.println("---------------> "+getClass()+".valueChanged(event)  from = " + event.getSource() + " enumId = " + event.getId());
    	// While the frame is hidden, model changes are dropped. Showing it again through
    	// showPannelUVTracksAndOPD calls update(), so the plots follow what changed meanwhile.
    	if (isVisible() == false)
    		return;
    	update();
    }

    public void update() {
	
		// The count is read fresh on each update, so a change in the number of reference stars
		// shows at the next redraw.
		int numberOfReferenceStars = GroupModelReferenceStar.getInstance().getCurrentNumberOfReferenceStars();
		
		// A sidereal time of -1 means no current time. Only the moving layer is cleared and the
		// tracks already drawn stay; clearMovingImageLayers does its own refresh.
		if ( ModelObservationMoment.getInstance().getLocalSideralTime_sec() == -1 )
		{
			clearMovingImageLayers();
		} else
		{
			plotUVTracksAndOPD(numberOfReferenceStars);
		}
	}

    //==========================================================================================
    // METHODS plot 
    //==========================================================================================
    private void plotUVTracksAndOPD(int numberOfReferenceStars) {
		// Written to the console on every redraw.
		System.out.println("Plot UV-Tracks and OPD Pane");
    	
		// Layer 1 is cleared before redrawing so tracks from a previous target or baseline do not
		// pile up. Layer 2 is left alone here and is redrawn below.
		OPDHaCan.clearLayer(TRAJECTORYLAYER);
		UVcan.clearLayer(TRAJECTORYLAYER);
		ThetaHaCan.clearLayer(TRAJECTORYLAYER);
		
		// The target entry is fetched once and reused for the OPD, UV and orientation tracks
		// below.
		ModelProjectedBaseLineAndDelay objAPBACT = GroupProjectedBaseLineAndDelay.getInstance().getPblTargetStar();
		
		// Reference star i is drawn with ApplicationColors.getColor(i), here and in the OPD loop,
		// so each star keeps one color across the plots; the target always uses getTargetColor().
		for (int i = 0; i < numberOfReferenceStars; i++) {
		    //plot baseline orientation difference per each Ref. Star
			ModelProjectedBaseLineAndDelay objAPBACTREF = GroupProjectedBaseLineAndDelay.getInstance().getPblReferenceStar(i);
		 	// Plots getDeltaTheta against getHaCoord. Every polyline call passes its own object's
		 	// getIndexCoordMax as the bound.
		 	ThetaHaCan.drawConnectedUserPolyLine(TRAJECTORYLAYER, objAPBACTREF.getHaCoord(), objAPBACTREF.getDeltaTheta(), objAPBACTREF.getIndexCoordMax(), ApplicationColors.getColor(i));
		}

		//plot OPD of the target star
		OPDHaCan.drawConnectedUserPolyLine(TRAJECTORYLAYER, objAPBACT.getHaCoord(), objAPBACT.getOPDCoord(), objAPBACT.getIndexCoordMax(),ApplicationColors.getTargetColor());
		
		for (int i = 0; i < numberOfReferenceStars; i++) {
		    //plot OPD per each Ref. Star
			ModelProjectedBaseLineAndDelay objAPBACTREF = GroupProjectedBaseLineAndDelay.getInstance().getPblReferenceStar(i);
		    // Reference stars are plotted with getDeltaOPD on the same axes as the target's
		    // getOPDCoord, so both share the ±200 scale.
		    OPDHaCan.drawConnectedUserPolyLine(TRAJECTORYLAYER, objAPBACTREF.getHaCoord(), objAPBACTREF.getDeltaOPD(), objAPBACTREF.getIndexCoordMax(), ApplicationColors.getColor(i));
		}		
		
		// The UV plane gets two target-colored curves: (U, V) here and (UCoordMinus, VCoordMinus)
		// on the next line.
		UVcan.drawConnectedUserPolyLine(TRAJECTORYLAYER, objAPBACT.getUCoord(), objAPBACT.getVCoord(), objAPBACT.getIndexCoordMax(), ApplicationColors.getTargetColor());
        UVcan.drawConnectedUserPolyLine(TRAJECTORYLAYER, objAPBACT.getUCoordMinus(), objAPBACT.getVCoordMinus(), objAPBACT.getIndexCoordMax(), ApplicationColors.getTargetColor());
        
        ThetaHaCan.drawConnectedUserPolyLine(TRAJECTORYLAYER, objAPBACT.getHaCoord(), objAPBACT.getThetaCoord(), objAPBACT.getIndexCoordMax(), ApplicationColors.getTargetColor());

        // This is where layer 2 is redrawn, after the tracks, for the current sidereal time.
        updateAdditionalsParametersPane(ModelObservationMoment.getInstance().getLocalSideralTime_sec());
        // A single refresh at the end pushes both layers to screen;
        // updateAdditionalsParametersPane does not refresh by itself.
        refresh();
    }
	//==========================================================================================
    // METHODS update
    //==========================================================================================
    /**
     * Draws the points of the given sidereal time on the OPD, UV and baseline orientation canvases.
     */    
	public void updateAdditionalsParametersPane(int lstTime) {
		
		int numberOfReferenceStars = GroupModelReferenceStar.getInstance().getCurrentNumberOfReferenceStars();
		
        ModelProjectedBaseLineAndDelay apblTargetStar = GroupProjectedBaseLineAndDelay.getInstance().getPblTargetStar();
        // The index comes from the target entry and is reused unchanged for every reference star.
        // The reference series must therefore share the target's indexing.
        int indexAssociated = apblTargetStar.getIndexFromSt(lstTime);
       	// The same flag goes to every drawUserpoint call below, so all points of one update share
       	// it.
       	Boolean flagOnNight = ModelObservationMoment.getInstance().getBooleanValue(EnumObservationMoment.ONNIGHT_BOOL);
       	
       	//Clear of the moving images layers
       	OPDHaCan.clearLayer(MOVINGIMAGELAYER);
       	OPDHaCan.drawUserpoint(MOVINGIMAGELAYER, apblTargetStar.getPointW(indexAssociated), flagOnNight);
       	
       	UVcan.clearLayer(MOVINGIMAGELAYER);
       	ThetaHaCan.clearLayer(MOVINGIMAGELAYER);
       	// Two UV points are drawn, one on each of the two UV tracks drawn by plotUVTracksAndOPD.
       	UVcan.drawUserpoint(MOVINGIMAGELAYER, apblTargetStar.getPointVU(indexAssociated), flagOnNight);
       	
       	UVcan.drawUserpoint(MOVINGIMAGELAYER, apblTargetStar.getPointVUMinus(indexAssociated), flagOnNight);
       	ThetaHaCan.drawUserpoint(MOVINGIMAGELAYER, apblTargetStar.getPointTheta(indexAssociated), flagOnNight);

       	//Image generation, for each Reference star
       	for (int i = 0; i < numberOfReferenceStars; i++) {
       		ModelProjectedBaseLineAndDelay apblReference = GroupProjectedBaseLineAndDelay.getInstance().getPblReferenceStar(i);
           	// Each reference star adds one orientation point and one OPD point on top of the
           	// target's points.
           	ThetaHaCan.drawUserpoint(MOVINGIMAGELAYER, apblReference.getPointDeltaTheta(indexAssociated), flagOnNight);
       		OPDHaCan.drawUserpoint(MOVINGIMAGELAYER, apblReference.getPointDeltaOPD(indexAssociated), flagOnNight);
       	}   
       	
	}

    /**
     * Show / Hide the frame.
     */
    public void setUVTracksAndOPDPanelVisible(boolean b) {
        setVisible(b);
        if (b) {
            // Restores the window if it was iconified, so showing it also brings it back from the
            // task bar.
            setExtendedState (Frame.NORMAL);
        }
    }

	//==========================================================================================
    // METHODS CREATION OF components
    //==========================================================================================
    private JPanel createComponentsUVTracksAndOPD(){
        // The panels are added without constraints, so GridBagLayout places them side by side in
        // the order they are added: OPD, UV, orientation.
        GridBagLayout   gbl = new GridBagLayout();
        JPanel p= new JPanel();
        p.setLayout(gbl);

        p.setBorder(BorderFactory.createTitledBorder("UV-Tracks & OPD"));

		// These assignments fill the fields that every later method reads without null checks.
		OPDHaCan = createOPDHaCanvas();
		UVcan = createUVCanvas();
		ThetaHaCan = createThetaHaCanvas();
		
		p.add(putABorderOnMyCanvas(OPDHaCan));
		p.add(putABorderOnMyCanvas(UVcan));
		p.add(putABorderOnMyCanvas(ThetaHaCan));
		
        return p;
    }

    /**
     * The x axis is in seconds of hour angle: ±43200 s is labeled ±12h, which is 3600 s per hour.
     */
    private ApesCanvas createOPDHaCanvas(){
        final int WCONST=160;
        final int HCONST=160;
		final int MLefft = 35;
		final int MRight = 45;
		final int MV = 15;		
		
		final double[] xtics = { -43200.0, 0.0, +43200.0 };
        final String[] xlabels = { "-12h", "0h", "12h" };
        final double[] yLeftTics  = { -200.0, 0.0, 200.0 };
        final String[] yLeftlabels = { "-200m", "0m", "+200m" };
        final double[] yRightTics  = { -200.0, -100.0, 0.0, 100.0, 200.0 };
        // Tic and label arrays pair by index and must have equal length. The right axis puts five
        // labels on the same -200..200 range as the left axis.
        final String[] yRightlabels = { "-6mm", "-3", "0", "+3", "+6mm" };

        // Total size is 35+160+45 = 240 by 15+160+15 = 190 pixels. The plot area runs x 35..195
        // and y 15..175, inside the margins.
        ApesCanvas ac = new ApesCanvas(MLefft+WCONST+MRight, MV+HCONST+MV);
		ac.setViewScreenCoordinates(MLefft, MLefft+WCONST, MV, MV+HCONST);
		// The y limits are given as +200 then -200, in the same order as the screen rows 15 and
		// 175 passed just above.
		ac.setUserCoordinates(-43200.0, +43200.0, +200.0, -200.0);
		ac.setTitle("Optical Path Difference [meter]");
		ac.setTics(ApesCanvas.XTOP, xtics, xlabels);
		ac.setTics(ApesCanvas.YLEFT, yLeftTics, yLeftlabels);
		ac.setTics(ApesCanvas.YRIGHT, yRightTics, yRightlabels);

        return ac;
    }

    /**
     * The square ±200 range over a 160 by 160 area gives 400/160 = 2.5 m per pixel on both axes,
     * so track shapes keep their proportions.
     */
    private ApesCanvas createUVCanvas(){
        final int WCONST=160;
        final int HCONST=160;
		final int MLefft = 25;
		final int MRight = 30;
		final int MV = 15;
		
        final double[] xtics = { -200.0, 0.0, 200.0 };
        final String[] xlabels = { "-200", "0", "200" };
        final double[] yLeftTics  = { -200.0, 0.0, 200.0 };
        // The middle tic label carries the axis name, "V".
        final String[] yLeftlabels = { "-200", "V  0", "+200" };
        final double[] yRightTics  = { -200.0, 0.0, +200.0 };
        final String[] yRightlabels = { "-200", "0", "+200" };

        ApesCanvas ac = new ApesCanvas(MLefft+WCONST+MRight, MV+HCONST+MV);
		ac.setViewScreenCoordinates(MLefft, MLefft+WCONST, MV, MV+HCONST);
		ac.setUserCoordinates(-200.0, +200.0, 200.0, -200.0);
		ac.setTitle("UV-Tracks [meter]");
		ac.setTics(ApesCanvas.XTOP, xtics, xlabels);
		ac.setTics(ApesCanvas.YLEFT, yLeftTics, yLeftlabels);
		ac.setTics(ApesCanvas.YRIGHT, yRightTics, yRightlabels);

        return ac;
    }

    /**
     * This canvas has no right axis, so its right margin is 10 and its total width is 40+160+10 =
     * 210 pixels; ±180 over 160 pixels is 2.25 degrees per pixel.
     */
    private ApesCanvas createThetaHaCanvas(){
        final int WCONST=160;
        final int HCONST=160;
		final int MLefft = 40;
		final int MRight = 10;
		final int MV = 15;
		
        final double[] xtics = { -43200.0, 0.0, +43200.0 };
        final String[] xlabels = { "-12h", "0h", "12h" };
        final double[] yLeftTics  = { -180.0, 0.0, 180.0 };
        final String[] yLeftlabels = { "-180", "Theta 0", "+180" };
        
        ApesCanvas ac = new ApesCanvas(MLefft+WCONST+MRight, MV+HCONST+MV);
		ac.setViewScreenCoordinates(MLefft, MLefft+WCONST, MV, MV+HCONST);
		ac.setUserCoordinates(-43200.0, +43200.0, +180.0, -180.0);
		ac.setTitle("Baseline orientation [deg]");
		ac.setTics(ApesCanvas.XTOP, xtics, xlabels);
		ac.setTics(ApesCanvas.YLEFT, yLeftTics, yLeftlabels);

        return ac;
    }

    private ApesCanvas createBpHaCanvas(){
        final int WCONST=160;
        final int HCONST=160;
		final int MLefft = 40;
		final int MRight = 10;
		final int MV = 15;
		
        final double[] xtics = { -43200.0, 0.0, 43200.0 };
        final String[] xlabels = { "-12h", "0h", "12h" };
        final double[] yLeftTics  = { 0.0, 100.0, 200.0 };
        final String[] yLeftlabels = { "0", "Bp 100", "200" };

        ApesCanvas ac = new ApesCanvas(MLefft+WCONST+MRight, MV+HCONST+MV);
		ac.setViewScreenCoordinates(MLefft, MLefft+WCONST, MV, MV+HCONST);
		ac.setUserCoordinates(-43200.0, +43200.0, +180.0, -180.0);
		ac.setTitle("Projected baseline [m]");
		ac.setTics(ApesCanvas.XTOP, xtics, xlabels);
		ac.setTics(ApesCanvas.YLEFT, yLeftTics, yLeftlabels);
        return ac;
    }	
    
	private JPanel putABorderOnMyCanvas(ApesCanvas ac) {
        JPanel pApesCanvas = new JPanel();
		pApesCanvas.setLayout(new BoxLayout(pApesCanvas, BoxLayout.Y_AXIS));
		pApesCanvas.add(ac);
		Border border = BorderFactory.createRaisedBevelBorder();
		pApesCanvas.setBorder(border);
		border = pApesCanvas.getBorder();
		// The bevel is the outer border and the 5-pixel empty border is the inner one, so the
		// padding sits between the bevel and the canvas.
		border = BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(5,5,5,5));
		pApesCanvas.setBorder(border);
		return pApesCanvas;
	}
	
    //==========================================================================================
    // METHODS clear & Refresh Moving images for Representation (movingImageCan)
    //==========================================================================================

	public void clearMovingImageLayers() {
		// Clears only the moving layer and keeps the tracks, then refresh() repaints right away.
		OPDHaCan.clearLayer(MOVINGIMAGELAYER);
		// the projected baseline canvas is never created
		if (BpHaCan != null)
			BpHaCan.clearLayer(MOVINGIMAGELAYER);
		UVcan.clearLayer(MOVINGIMAGELAYER);
		ThetaHaCan.clearLayer(MOVINGIMAGELAYER);
		refresh();
	}
	
	/**
	 * Each canvas gets its own Graphics from getGraphics(), which is disposed after its refresh.
	 */
	public void refresh() {
		Graphics g = OPDHaCan.getGraphics();
		OPDHaCan.refresh(g);
		g.dispose();
		if (BpHaCan != null) {
			g = BpHaCan.getGraphics();
			BpHaCan.refresh(g);
			g.dispose();
		}
		g = UVcan.getGraphics();
		UVcan.refresh(g);
		g.dispose();
		g = ThetaHaCan.getGraphics();
		ThetaHaCan.refresh(g);
		g.dispose();
	}

	/**
	 * Shows or hides the window and repacks it; on show it also brings the plots up to date with
	 * update().
	 */
	public void showPannelUVTracksAndOPD(boolean b) {
        if (b) {          
			setUVTracksAndOPDPanelVisible(true);
			pack();			
            // UVcan's flag alone decides whether all canvases get their backgrounds drawn again.
            if ( UVcan.getInitDone() == false ) {
            	System.out.println("----------------CREATION DES CANVAS ADDITIONNELS---------------");
        		UVcan.initBackground(UVcan.getGraphics());
        		ThetaHaCan.initBackground(ThetaHaCan.getGraphics());
        		if (BpHaCan != null)
        			BpHaCan.initBackground(BpHaCan.getGraphics());
        		OPDHaCan.initBackground(OPDHaCan.getGraphics());
            }
            // Needed because valueChanged ignored every event while the window was hidden.
            update();
        }
        else {
			setUVTracksAndOPDPanelVisible(false);
			pack();
        }	
	}
}
