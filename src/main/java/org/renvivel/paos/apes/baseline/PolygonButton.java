/*
 * Builds a Swing component shaped like a station marker. UT stations get a 30×30 square and AT
 * stations get a diamond reaching 14 px from the centre. The component's bounds are set from the
 * outline, and the outline is then moved into the component's own coordinates.
 */
package org.renvivel.paos.apes.baseline;

import java.awt.Polygon;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Component displaying a baseline station button
 */
class PolygonButton extends JComponent
{
	private static final long serialVersionUID = -154609952460346075L;
	
	protected BaseLineSelectionPanel parent;
	
	protected Polygon polygon;
	protected String stationName;
	protected boolean 	type;			// Type UT = true, AT = false
	protected Rectangle rc;
	protected boolean inUse;
	protected int index;
	protected int x, y;
		    
    public PolygonButton(BaseLineSelectionPanel parent, int index, boolean uT_yes_type_no, int x1, int y1, String sName, boolean use) 
    {
    	this.parent = parent;
    	this.index = index;
    	this.stationName = sName;
    	this.type = uT_yes_type_no;
    	this.x = x1;
    	this.y = y1;
    	this.inUse = use;
    	
        // The first point is added again at the end, so the outline is explicitly closed.
        Polygon polygon = new Polygon();
        if ( uT_yes_type_no )
        {
            polygon.addPoint(x1 - 15, y1 - 15);
            polygon.addPoint(x1 + 15, y1 - 15);
            polygon.addPoint(x1 + 15, y1 + 15);
            polygon.addPoint(x1 - 15, y1 + 15);
            polygon.addPoint(x1 - 15, y1 - 15);
        }
        else
        {
            polygon.addPoint(x1,      y1 - 14);
            polygon.addPoint(x1 + 14, y1);
            polygon.addPoint(x1,      y1 + 14);
            polygon.addPoint(x1 - 14, y1);
            polygon.addPoint(x1,      y1 - 14);
        }
        this.polygon = polygon;
        
        // The bounds are grown by 1 on every side and then the polygon is shifted by -rc.x, -rc.y.
        // For a UT station at (100, 50), the corners span 85..115 by 35..65 and rc becomes (84,
        // 34, 32, 32). The square then lies from (1, 1) to (31, 31) inside the component.
        rc = new Rectangle(this.polygon.getBounds());
        rc.grow(1, 1);
        setBounds(rc);
        this.polygon.translate(-rc.x, -rc.y);
        
    }
    
    public void setInUse(boolean use){inUse = use;}

    public Rectangle getRc(){return rc;}
	/** The station centre in the panel; getX and getY stay the component's location. */
	public int getXCenter() {return x;}
	/**
	 * Returns the centre passed to the constructor, in panel coordinates.
	 */
	public int getYCenter() {return y;}
    
}
