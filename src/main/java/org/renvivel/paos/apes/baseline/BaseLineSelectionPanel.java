/*
 * Shows the site map as a Swing panel where stations appear as green (in use) or red dots, lets
 * the user pick a two-station baseline and switch stations on or off, and draws the chosen
 * baseline with an azimuth dial at each end. Station coordinates in radians are projected to
 * pixels (longitude offset times xScale times cos of latitude, latitude offset times yScale) and
 * then turned by rotateXScreen/rotateYScreen. Two offscreen images are kept: the background holds
 * the map, station dots and VST marker, and the moving image is a fresh copy of it with the
 * baseline, dials and XOR-drawn azimuth text on top. Left clicks go through selectStation to the
 * baseline model, right clicks flip a station's in-use state and run updateMapState, and model
 * events come back through valueChanged to redraw.
 */
package org.renvivel.paos.apes.baseline;

import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;
import ch.unige.obs.skops.util.OffscreenImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class BaseLineSelectionPanel extends JPanel implements MouseListener, InterfaceMvcListener {
	private static final long serialVersionUID = -3382647483473987448L;
	
	private ModelBaseLine		modelBaseLine;			//Singleton pattern
	private ModelStations		modelStations;		//Singleton pattern
	
	/**
	 * Pixels per radian; xScale is set equal to yScale so both axes share one scale, and longitude
	 * offsets are multiplied by cos(latitude) wherever they are used.
	 */
	private double				xScale, yScale;
	/**
	 * Bounds of the mapped area, widened in the constructor; the mini values are the origin
	 * subtracted before scaling.
	 */
	private double				longitudeMini_rad, longitudeMaxi_rad, latitudeMini_rad, latitudeMaxi_rad;
	private double				longitudeWidth_rad, latitudeWidth_rad;
	
	/**
	 * Map image size in pixels, reset by every drawBackground call.
	 */
	private int					xsize,ysize;

	/**
	 * Used both by the rotate methods and to turn the azimuth dial ticks, so the dial follows the
	 * rotated map.
	 */
	private final double 				mapOrientation_rad = Math.toRadians(-18.984); 
											//angle in radian to rotate the site
											
	public PolygonButton[] pb = new PolygonButton[34];

	private int[] xBaseLine = {-1, -1}; 	// Screen positions of the two stations of the selected baseline
	private int[] yBaseLine = {-1, -1};
	/**
	 * Station indexes and names of the two ends; -1 and the empty string mean that end is not
	 * chosen.
	 */
	private int[] indexBaseLine = {-1, -1};
	private String[] nameBaseLine = {"", ""};
	/**
	 * Slot (0 or 1) of the station placed most recently; selectStation pairs a click with this
	 * station and replaces the other slot.
	 */
	private int positionPtr	 = 0;
	
	private OffscreenImage		OSIBackground, OSIMovingImag ;		//Double buffer management
	/**
	 * gOSIMovingImag stays null until the first drawBaseLine, which mouseMoved checks for.
	 */
	private Graphics2D			gOSIBackground,gOSIMovingImag;
	
	private String 				lastXMessage, lastYMessage;	//Last azimuth messages drawn (in XOR mode)
															//updated on mouse movement
														 
	public BaseLineSelectionPanel() {
		super();
	
		//Get the singletons
		modelBaseLine = ModelBaseLine.getInstance();
		modelStations = ModelStations.getInstance();
		
		//Create double buffer
		OSIBackground = new OffscreenImage();
		OSIMovingImag = new OffscreenImage();
	    // This call sets xsize and ysize, which the yScale computation below depends on, so it
	    // must come first. It is called again once the scales are set, to place the stations.
	    drawBackground();
	    
		//Compute Mouse -> radian conversion
		longitudeMini_rad = 1.2288012;
		longitudeMaxi_rad = 1.228777714;
		latitudeMini_rad  = -0.429814741;
		latitudeMaxi_rad  = -0.429845361;
		// Each span is maxi minus mini; mini is then pushed back and maxi forward by 10% of that
		// span, so the recomputed span is 1.2 times the first.
		longitudeWidth_rad = ( longitudeMaxi_rad - longitudeMini_rad);
		latitudeWidth_rad = (latitudeMaxi_rad - latitudeMini_rad);
		longitudeMini_rad -= longitudeWidth_rad * 0.10;
		longitudeMaxi_rad += longitudeWidth_rad * 0.10;
		latitudeMini_rad  -= latitudeWidth_rad  * 0.10;
		latitudeMaxi_rad  += latitudeWidth_rad  * 0.10;
		longitudeWidth_rad = ( longitudeMaxi_rad - longitudeMini_rad);
		latitudeWidth_rad  = latitudeMaxi_rad - latitudeMini_rad;
		// The latitude span is spread over ysize times the constant factor; xScale reuses this
		// value so both axes keep the same pixels per radian.
		yScale = 1.0979079 * ysize / latitudeWidth_rad;
		xScale = yScale;
		drawBackground();
		
		//Create PolygonButton and add them on this panel
		for(int i = 0; i<= modelStations.getNumberOfStations(); i++) {
			// Each button is placed where drawBackground draws the matching station dot, by the
			// same projection and rotation; i runs from 0 up to and including
			// getNumberOfStations() and fills the same slot of pb.
			int tmpx = (int)((modelStations.getStationLongitude_rad(i) - longitudeMini_rad)
											* xScale * Math.cos(modelStations.getStationLatitude_rad(i)));
			int tmpy = (int)((modelStations.getStationLatitude_rad(i) - latitudeMini_rad)
											* yScale);								
			int xtmp = rotateXScreen(tmpx, tmpy);
			int ytmp = rotateYScreen(tmpx, tmpy);
			pb[i] = new PolygonButton(this, i,
									modelStations.isStationTypeUT(i),
									xtmp,
									ytmp,
									modelStations.getStationName(i),
									modelStations.isStationInUse(i));					
			add(pb[i]);
		}
		
		// Listeners are added last, once pb, the scales and the images exist, since every handler
		// reads them.
		addMouseListener(this);
		addAzimuthMouseListener();
		modelBaseLine.addValueListener(this);
	}
	
	//Keeps only the two stations of the given baseline in use
	public void setOnlyOneBaseLine(String baseLineName) {
		// Every button is cleared first, so only the two ends of the named baseline end up marked
		// in use; updateMapState then rebuilds the authorised baselines and redraws.
		for(int i = 0; i<= modelStations.getNumberOfStations(); i++) {
			pb[i].setInUse(false);
		}
		int indexFirst = modelBaseLine.getStartStationIndexFromBaseLineName(baseLineName);
		int indexSecond = modelBaseLine.getStopStationIndexFromBaseLineName(baseLineName);
		pb[indexFirst].setInUse(true);
		pb[indexSecond].setInUse(true);
		updateMapState();
	}
	
	public void selectVLT() {
		// Only buttons 0 to 3 are changed; all other stations keep their state.
		for(int i = 0; i<= 3; i++) {
			pb[i].setInUse(true);
		}
		updateMapState();
	}
	
	public void enableAllStations() {
		for(int i = 0; i<= modelStations.getNumberOfStations(); i++) {
			pb[i].setInUse(true);
		}
		updateMapState();
	}
	
	public void unselectVLT() {
		for(int i = 0; i<= 3; i++) {
			pb[i].setInUse(false);
		}
		updateMapState();
	}
	
	public void disableAllStations() {
		for(int i = 0; i<= modelStations.getNumberOfStations(); i++) {
			pb[i].setInUse(false);
		}
		updateMapState();
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		refresh(g) ;
	}
		
	/**
	 * The moving image already contains the background plus the baseline, so it is preferred;
	 * before the first drawBaseLine only the background exists to paint.
	 */
	private void refresh(Graphics g)  {
	    if (OSIMovingImag.getOffscreenImage() != null)  {
			g.setPaintMode() ;
			g.drawImage(OSIMovingImag.getOffscreenImage() , 0, 0,	null);
	    } else {
			g.setPaintMode() ;
			g.drawImage(OSIBackground.getOffscreenImage() , 0, 0,	null);
	    }
	}
	
	/**
	 * Rebuilds the background from scratch: reloads the map, resizes the offscreen image to it and
	 * redraws each station dot in its current in-use colour plus the VST marker, so calling it
	 * again is how colour changes reach the screen.
	 */
	private void drawBackground() {
		//Site picture 
		URL url = BaseLineSelectionWidget.class.getResource("images/site.png");
		ImageIcon mapImg = new ImageIcon(url); 

		xsize = mapImg.getIconWidth();
		ysize = mapImg.getIconHeight();
			
		setPreferredSize(new Dimension(xsize,ysize)); 	//set the PreferredSize of the component
														//necessary for the layout
		OSIBackground.setOffscreenImage(mapImg.getIconWidth(),mapImg.getIconHeight());
		gOSIBackground = OSIBackground.getOffscreenGraphics();
		gOSIBackground.setPaintMode();
		gOSIBackground.drawImage(mapImg.getImage(), 0, 0, null, null);
		gOSIBackground.setColor(Color.black);
		gOSIBackground.drawRect(0, 0, getSize().width-1, getSize().height-1);
			
		int xtmp,ytmp; 
		//Add Stations
		for(int i = 0; i<= modelStations.getNumberOfStations(); i++) {
			// Same projection as the buttons: longitude offset times xScale times cos(latitude),
			// latitude offset times yScale, then rotated into screen pixels.
			int tmpx = (int)((modelStations.getStationLongitude_rad(i) - longitudeMini_rad)
											* xScale * Math.cos(modelStations.getStationLatitude_rad(i)));
			int tmpy = (int)((modelStations.getStationLatitude_rad(i) - latitudeMini_rad)
											* yScale);								
			xtmp = rotateXScreen(tmpx, tmpy);
			ytmp = rotateYScreen(tmpx, tmpy);
			drawStation(gOSIBackground,
										modelStations.isStationTypeUT(i),
										xtmp,
										ytmp,
										modelStations.isStationInUse(i));					
		}
		
		//Add Vst
		double vstLongitude_rad = 1.228783; 
		double vstLatitude_rad  =-0.429814;
		int tmpx = (int)((vstLongitude_rad - longitudeMini_rad) * xScale * Math.cos(vstLatitude_rad));
		int tmpy = (int)((vstLatitude_rad - latitudeMini_rad) * yScale);								
		xtmp = rotateXScreen(tmpx, tmpy);
		ytmp = rotateYScreen(tmpx, tmpy);
		drawVst(gOSIBackground, xtmp, ytmp);					
	}
	
	/**
	 * Draws a pink dial of radius 50 around the centre with a thick tick from radius 50 to 55
	 * every 30 degrees and a label near radius 70; tick angles start 90 degrees round and are
	 * turned against mapOrientation_rad.
	 */
	private void drawAzimuth(Graphics2D g, int xCenter, int yCenter) {
		// draw the azimuth circle
		int xstart = 50 ;
		int ystart = 50 ;
		int xdim   = 50  * 2 ;
		int ydim   = 50  * 2 ;
		g.setPaintMode();
		g.setColor(Color.pink);
	
		g.setStroke(new BasicStroke(1));
		g.drawOval(xCenter - xstart, yCenter - ystart, xdim, ydim);
		// draw a tick and its label every 30 degrees, north labelled 0
		for(int i = 0; i < 360; i+= 30){
			g.setStroke(new BasicStroke(3f));
			// angle compute
			double	angle = Math.toRadians(90 + i) - mapOrientation_rad;
				        				
			// Worked case: i = 30 gives an angle of 120 + 18.984 = 138.984 degrees and the label
			// 360 - 30 = 330, so labels count down as i grows.
			int	x1 = (int)(xCenter + xstart * Math.cos(angle)),
						y1 = (int)(yCenter + ystart * Math.sin(angle));
			int	x2 = (int)(xCenter + Math.cos(angle) * 1.10 * xstart),
						y2 = (int)(yCenter + Math.sin(angle) * 1.10 * ystart);
		
			// The label anchor is 70 pixels out, then shifted 10 pixels left and 5 down.
			int   xlow = (int)(xCenter + Math.cos(angle) * 1.40 * xstart) - 10;
			int   ylow = (int)(yCenter + Math.sin(angle) * 1.40 * ystart) + 5; // text outside the circle
			if(i == 0){
				g.drawString("0", xlow, ylow);
			}else{
				g.drawString("" + (360-i), xlow, ylow);
			}
			g.drawLine(x1, y1, x2, y2); // draw the tick mark
		}
	}
	
	/**
	 * Replaces the moving image with a panel-sized copy of the background, so any earlier line,
	 * dials and azimuth text vanish at once before the new ones are drawn.
	 */
	private void drawBaseLine( ){
		//Clear Offscreen from previous Baseline
		OSIMovingImag.setOffscreenImage(getSize().width,getSize().height);
		gOSIMovingImag = OSIMovingImag.getOffscreenGraphics();
		gOSIMovingImag.setPaintMode();
		gOSIMovingImag.drawImage(OSIBackground.getOffscreenImage(),  0, 0, null);
		// The green line needs both ends placed; the dials below are drawn even for an end still
		// at -1.
		if ((xBaseLine[0] > -1) && (xBaseLine[1] > -1)) {
				gOSIMovingImag.setStroke(new BasicStroke(3f));
				gOSIMovingImag.setColor(Color.green);
				gOSIMovingImag.drawLine(xBaseLine[0], yBaseLine[0], xBaseLine[1], yBaseLine[1]);
		}
		//Draw azimuth handle ...
		drawAzimuth(gOSIMovingImag, xBaseLine[0], yBaseLine[0]);
		drawAzimuth(gOSIMovingImag, xBaseLine[1], yBaseLine[1]);
		// The fresh image holds no azimuth text, so the remembered messages are dropped; otherwise
		// the next mouseMoved would XOR them onto the clean image instead of erasing them.
		lastXMessage = null;
		lastYMessage = null;

		// Paints straight onto the panel's current graphics rather than waiting for a repaint.
		refresh(getGraphics());		
	}
	
	/**
	 * Copies the model's current baseline into the end arrays: names from the model, indexes
	 * looked up by name, and screen positions from the start and stop stations of the current
	 * array entry, rotated like the dots.
	 */
	private void updateBaselineParameters() {			//MVC
		int baseLineArrayIndex = modelBaseLine.getIndexBaseLineArrayCrt();

		// -1 means the model has no current baseline; all ends are cleared and positionPtr goes
		// back to 0, whose empty name selectStation reads as nothing chosen.
		if (baseLineArrayIndex == -1) {
			nameBaseLine[0] = "";
			nameBaseLine[1] = "";
			indexBaseLine[0] = -1;
			indexBaseLine[1] = -1;
			xBaseLine[0] = -1;
			yBaseLine[0] = -1;
			xBaseLine[1] = -1;
			yBaseLine[1] = -1;
			positionPtr = 0;
		}
		else {
			// Read before the names are overwritten so positionPtr can follow that station.
			// Example: ends A (slot 0) and B (slot 1) with positionPtr 1; if the model now lists B
			// first, positionPtr becomes 0.
			String lastStationName = nameBaseLine[positionPtr];
			nameBaseLine[0] = modelBaseLine.getFirstStationName();
			nameBaseLine[1] = modelBaseLine.getSecondStationName();
			indexBaseLine[0] = modelBaseLine.getStationIndexFromStationName(nameBaseLine[0]);
			indexBaseLine[1] = modelBaseLine.getStationIndexFromStationName(nameBaseLine[1]);	
			int xTmp, yTmp;
		
			xTmp = getXPosStartFromIndexBLA(baseLineArrayIndex);
			yTmp = getYPosStartFromIndexBLA(baseLineArrayIndex);
			xBaseLine[0] = rotateXScreen(xTmp, yTmp);
			yBaseLine[0] = rotateYScreen(xTmp, yTmp);

			xTmp = getXPosStopFromIndexBLA(baseLineArrayIndex);
			yTmp = getYPosStopFromIndexBLA(baseLineArrayIndex);
			xBaseLine[1] = rotateXScreen(xTmp, yTmp);
			yBaseLine[1] = rotateYScreen(xTmp, yTmp);
			
			//Set the position pointer in order to reflect the order of the baseline in the array
			if (nameBaseLine[0].equals(lastStationName)==true)
				positionPtr = 0;
			else
				positionPtr = 1;
		}
	}
	
	/**
	 * Regenerate and sort the authorised baselines, then
	 * - if a station of the current baseline is not in use, take the next baseline
	 * - redraw the map
	 */
	private void updateMapState() {					
		String baseLineName;

		// Read before the array is regenerated, so the in-use check below applies to the baseline
		// chosen before the change.
		baseLineName = modelBaseLine.getBaseLine();
		modelBaseLine.generateBaseLineArrayForAllAuthorisedBaseLines();
		modelBaseLine.sortBaseLineSelection();
		// When the maximum authorised index is 0, entry 0 becomes the current baseline and its
		// name replaces the one saved above.
		if (modelBaseLine.getIndexMaxOfAuthorisedBaseLines() == 0) {
			baseLineName = modelBaseLine.getBaseLine(0).getBaseLineName();
			modelBaseLine.setBaseLine(baseLineName);
		}

		// An empty name means no baseline, so the in-use check is skipped.
		if (baseLineName.length() != 0) {
			nameBaseLine[0] = BaseLineNameUtilities.getOrderedFirstNameBaseLine(baseLineName);
			nameBaseLine[1] = BaseLineNameUtilities.getOrderedSecondNameBaseLine(baseLineName);
			indexBaseLine[0] = modelBaseLine.getStationIndexFromStationName(nameBaseLine[0]);
			indexBaseLine[1] = modelBaseLine.getStationIndexFromStationName(nameBaseLine[1]);
			//if not authorised, take a new baseline authorised
			if (modelStations.isStationInUse(indexBaseLine[0]) != true 
						|| modelStations.isStationInUse(indexBaseLine[1]) != true) {		
				// If either station of the current baseline is no longer in use, the model moves
				// on to the next entry of the sorted array: the first one that does not sort before
				// the current baseline, which is no longer in it.
				int next = 0;
				// Worked case: with sorted entries E0, E1, E2 and maximum index 2, a current
				// baseline sorting between E0 and E1 stops the scan at next = 1, and one sorting
				// after all of them stops at 2, the loop bound.
				BaseLine current = new BaseLine(indexBaseLine[0], indexBaseLine[1], -1);
				while (next < modelBaseLine.getIndexMaxOfAuthorisedBaseLines() && modelBaseLine.getBaseLine(next).compareTo(current) < 0) next++;
				modelBaseLine.setBaseLineFromBaseLineArrayIndex(next);
			}	
		}
		// The current array index is looked up again by name because regenerating and sorting can
		// change entry positions.
		modelBaseLine.setIndexBaseLineArrayCrtFromBaseLineName(modelBaseLine.getBaseLine());
		updateBaselineParameters();
		// The background is redrawn first so the station dots show their new colours before
		// drawBaseLine copies it.
		drawBackground();
		drawBaseLine();
	}
	
	
	/**
	 * UT stations get a 20-pixel disc and others a 10-pixel one, both centred on (x, y); the
	 * stroke is set back to 1 afterwards.
	 */
	private void drawStation(Graphics2D g, boolean UT, int x, int y, boolean InUse) {
		g.setPaintMode();
		if (InUse ==true)
			g.setColor(Color.green);
		else
			g.setColor(Color.red);
	
		g.setStroke(new BasicStroke(2f));
		if (UT == true)
			g.fillOval(x-10, y-10, 20, 20);
		else
			g.fillOval(x-5, y-5, 10, 10);
		g.setStroke(new BasicStroke(1f));
	}
	
	/**
	 * The marker is a 15-pixel blue disc with its label 24 pixels below the centre.
	 */
	private void drawVst(Graphics2D g, int x, int y) {
		g.setPaintMode();
		g.setColor(Color.blue);
	
		g.setStroke(new BasicStroke(2f));
		g.fillOval(x-7, y-7, 15, 15);
		g.setStroke(new BasicStroke(1f));
		g.drawString("VST", x-5, y+24);
	}
	
	/**
	 * Projects the start station of an array entry to unrotated pixel x; a negative index gives
	 * -1. The three methods below do the same for start y and stop x and y, and callers pass the
	 * results through the rotate methods.
	 */
	private int getXPosStartFromIndexBLA(int baseLineArrayIndex){
		if (baseLineArrayIndex < 0) 
			return -1;
		else
			return (int)((modelStations.getStationLongitude_rad(
													modelBaseLine.getBaseLine(baseLineArrayIndex).getStartIndex())
													- longitudeMini_rad) 
											* xScale 
											* Math.cos(modelStations.getStationLatitude_rad(
													modelBaseLine.getBaseLine(baseLineArrayIndex).getStartIndex())));						
	}
	
	private int getYPosStartFromIndexBLA(int baseLineArrayIndex){
		if (baseLineArrayIndex < 0) 
			return -1;
		else
			return (int)((modelStations.getStationLatitude_rad(
													modelBaseLine.getBaseLine(baseLineArrayIndex).getStartIndex())
													- latitudeMini_rad) * yScale);
	}
	
	private int getXPosStopFromIndexBLA(int baseLineArrayIndex){
		if (baseLineArrayIndex < 0) 
			return -1;
		else 
			return (int)((modelStations.getStationLongitude_rad(
													modelBaseLine.getBaseLine(baseLineArrayIndex).getStopIndex())
													- longitudeMini_rad) 
											* xScale 
											* Math.cos(modelStations.getStationLatitude_rad(
													modelBaseLine.getBaseLine(baseLineArrayIndex).getStopIndex())));
	}

	private int getYPosStopFromIndexBLA(int baseLineArrayIndex){
		if (baseLineArrayIndex < 0) 
			return -1;
		else 
			return (int)((modelStations.getStationLatitude_rad(
													modelBaseLine.getBaseLine(baseLineArrayIndex).getStopIndex())
													- latitudeMini_rad) * yScale);
	}
	
	/**
	 * Rotates a projected point by mapOrientation_rad and adds fixed offsets (158 in x, -78 in y).
	 * Worked case: (100, 0) gives x = (int)94.56 + 158 = 252, and rotateYScreen gives y =
	 * (int)32.53 - 78 = -46.
	 */
	private int rotateXScreen(int xPos, int yPos) {
		return	 (int) (xPos * Math.cos(mapOrientation_rad) + 
			      (yPos * Math.sin(mapOrientation_rad))) + 158;
	}
	
	private int rotateYScreen(int xPos, int yPos) {
		return	 (int) (- xPos * Math.sin(mapOrientation_rad) + 
			      (yPos * Math.cos(mapOrientation_rad))) - 78;
	}
	
	//Methods of the interface MouseListener
	//Detect click on a PolygonButton  
	public void mouseClicked(MouseEvent e) {
		// Tests the click against every button's area; the right button flips that station's
		// in-use state unless observation mode is on, the left button tries to add an in-use
		// station to the baseline.
		for (int i = 0; i<pb.length; i++) {
			if (pb[i].getRc().contains(e.getX(),e.getY())) {
				if (e.isMetaDown()) {		//If it was right button
					System.out.println("PolygonButton-mouseClicked right");
					
					//Verify current mode
					if (ModelObservationDate.getInstance().isWorkingInObservationMode() == true) {
						//We are in observation mode; you cannot modify the list of EnableStation
						//Do nothing right now.
						return;
					}
					
					//Invert state of the station in this baseLine
					modelStations.setStationInUse(i, ! modelStations.isStationInUse(i) );
					
					//Refresh the visual state of the associated PolygonButton
					pb[i].setInUse(modelStations.isStationInUse(i));
					
					// updateMapState runs before setStationMvcSendEvent, so the baseline has
					// already been reselected when that call is made.
					updateMapState();
					modelBaseLine.setStationMvcSendEvent();
					
				} else {
					//"Normal" left button
					System.out.println("PolygonButton-mouseClicked " + modelStations.getStationName(i));
					
					if (modelStations.isStationInUse(i) == false)
						return;
					
					// The button centre, already in screen pixels, is passed instead of the click
					// point, so the line ends on the station.
					selectStation(modelStations.getStationName(i), pb[i].getXCenter(), pb[i].getYCenter(), i);
				}
			}
		}
	}
	
	public void mouseReleased(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	//Erase the azimuth messages when the mouse leaves the panel
	public void mouseExited(MouseEvent e) {
		if (lastXMessage != null) {
			// Drawing the same strings again in XOR mode with the same colours restores the pixels
			// under them, which erases the text.
			gOSIMovingImag.setColor(Color.pink);
			gOSIMovingImag.setXORMode(getBackground());
			gOSIMovingImag.drawString(lastXMessage, 10,20);
			gOSIMovingImag.drawString(lastYMessage, 10, 35);
			lastXMessage = null;
			lastYMessage = null;
			gOSIMovingImag.setPaintMode();
			refresh(getGraphics());			
		}		
	}
	public void mouseEntered(MouseEvent e) {}
	
	
	//Action of the mouse mouvements on the screen: 
	private void addAzimuthMouseListener(){
		// Each move erases the previous azimuth text by XOR-drawing it again, computes the azimuth
		// from each end to the pointer, and XOR-draws the new text.
		addMouseMotionListener(new MouseMotionListener(){
			public void mouseDragged(MouseEvent e) {};

			public void mouseMoved(MouseEvent e) {
				double	azimuth;
				// The moving image is made by the first baseline redraw, which is done here if none
				// has been yet.
				if (gOSIMovingImag == null) {
					updateBaselineParameters();
					drawBaseLine();
				}
		
				// remove old message
				gOSIMovingImag.setColor(Color.pink);
				gOSIMovingImag.setXORMode(getBackground());
				gOSIMovingImag.setStroke(new BasicStroke(1));
				if (lastXMessage != null) {	
					gOSIMovingImag.drawString(lastXMessage, 10,20);
					gOSIMovingImag.drawString(lastYMessage, 10, 35);
				}

				// This is 109 minus the pointer's screen angle from end 0 in degrees, with atan2
				// in (-180, 180]; adding 360 to negatives keeps it in [0, 360). Example: pointer
				// straight right gives 109, straight below gives 19; the int cast truncates.
				azimuth  = (+289.0)-(180.0 + Math.toDegrees(Math.atan2(e.getY()-yBaseLine[0],e.getX()-xBaseLine[0])));
				if (azimuth < 0) azimuth = 360 + azimuth;
				lastXMessage = "Azimuth from " + nameBaseLine[0] + " = " + (int)azimuth;

				azimuth  = (+289.0)-(180.0 + Math.toDegrees(Math.atan2(e.getY()-yBaseLine[1],e.getX()-xBaseLine[1])));
				if (azimuth < 0) azimuth = 360 + azimuth;
				lastYMessage = "Azimuth from " + nameBaseLine[1] + " = " + (int)azimuth;

				gOSIMovingImag.drawString(lastXMessage, 10,20);
				gOSIMovingImag.drawString(lastYMessage, 10, 35);
				// Paint mode is restored so later drawing on the moving image is not XORed.
				gOSIMovingImag.setPaintMode() ;
				Graphics g = getGraphics();
				refresh(g);
				g.dispose();
			};
		});
	}
	
	/**
	 * Builds a baseline from the kept end (slot positionPtr) and the clicked station. With no end
	 * chosen yet, the click only fills slot positionPtr. If that pair is not allowed, the other
	 * end is tried as the kept one; if neither is allowed the click does nothing. On success
	 * positionPtr flips, the clicked station fills that slot and the model is set to the array
	 * entry of the two station indexes.
	 */
	private void selectStation(String name, int x, int y, int index) {
		String currentTelescopeName;
		String clickedTelescopeName;
		currentTelescopeName = BaseLineNameUtilities.localTelescopeName(nameBaseLine[positionPtr]);
		clickedTelescopeName = BaseLineNameUtilities.localTelescopeName(name);
		if (currentTelescopeName.trim().length() == 0) {
			if (ModelStations.getInstance().isStationInUse(index) == true) {
				xBaseLine[positionPtr] = x;
				yBaseLine[positionPtr] = y;
				nameBaseLine[positionPtr] = name;
				indexBaseLine[positionPtr] = index;
			}
			return;
		} 
		if (modelBaseLine.isBaseAllowed(currentTelescopeName, clickedTelescopeName) == false) {
				positionPtr = (positionPtr + 1) % 2;
				currentTelescopeName = BaseLineNameUtilities.localTelescopeName(nameBaseLine[positionPtr]);
				if (modelBaseLine.isBaseAllowed(currentTelescopeName, clickedTelescopeName) == false) {
						return;
				}		
		} 
		// Example: ends A (slot 0) and B (slot 1) with positionPtr 1; clicking C with B-C allowed
		// sets positionPtr to 0 and gives ends C and B, so the next click pairs with C.
		positionPtr = (positionPtr + 1) % 2;
		xBaseLine[positionPtr] = x;
		yBaseLine[positionPtr] = y;
		nameBaseLine[positionPtr] = name;
		indexBaseLine[positionPtr] = index;
		modelBaseLine.setBaseLineFromBaseLineArrayIndex
									(modelBaseLine.getIndexBaseLineArrayFromStationIndexes(indexBaseLine[0], indexBaseLine[1]));		
	}	

	//Methods of the interface InterfaceMvcListener
	
	/**
	 * Refresh the selected baseline and redraw it when the model changes
	 */
	public void valueChanged(MvcChangeEvent event) { 	//implements InterfaceMvcListener
		if (event.getDebug()== true)
				System.out.println("---------------> " + this.getClass() + ".valueChanged(event)  from = " + event.getSource() + " enumId = " + event.getId() + " UUID = " + event.getUUID());
		// Only the ends and the moving image are refreshed here; station colours in the background
		// are redrawn by updateMapState.
		updateBaselineParameters();
		drawBaseLine();
	}

	/**
	 * Print the current stack frames belonging to the org.renvivel.paos.apes packages
	 */
	public void showTrace()  {
		// A new Throwable captures the current call stack with showTrace as its first frame; only
		// frames whose text starts with the package prefix are printed.
		StackTraceElement[] stackEle = new Throwable().getStackTrace();
		System.out.println("+--------STACK------------------------------------------+");
		for (int j=0;j<stackEle.length;j++)  {
			if (stackEle[j].toString().startsWith("org.renvivel.paos.apes") == true && stackEle[j].toString().startsWith("org.renvivel.paos.apes") == true)  {
				System.out.println("| " + stackEle[j]);
			}
		}
		System.out.println("+---END--STACK------------------------------------------+");
	}
}
