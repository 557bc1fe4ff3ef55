/*
 * Lays out and paints a horizontal timeline of labelled boxes whose x positions come from
 * sidereal-time seconds at 36 seconds per pixel, measured from a left-edge time set by setStart.
 * Painting uses three stacked offscreen layers: the axis and stripe background, a copy of it with
 * all boxes drawn on top, and a copy of that with a translucent prediction band. refresh shows the
 * topmost layer that currently exists. Each box is a SchedulerBox kept in objects, paired with a
 * PolygonButton that hears clicks on the whole panel and tests its own rectangle. Boxes are spread
 * over stacked lines to keep them apart: addABox looks for a free gap per line, while redraw
 * re-lays every box left to right, and subclasses decide what a click or a removal request does.
 */
package org.renvivel.paos.apes.scheduler;

import ch.unige.obs.skops.util.OffscreenImage;
import ch.unige.obs.skops.util.TimeConversion;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.renvivel.paos.apes.main.AssociatedData;

public abstract class SchedulerPanel extends JPanel
{
    private static final long serialVersionUID = 7083327931448965836L;

    /**
     * Every seconds-to-pixel conversion in the class multiplies by this and truncates to int, so
     * 1800 s gives 50 px.
     */
    public final double ratio_pixelPerSec = 1/36.0; // == ( 1 hour == 100 pixels )
    /**
     * Canvas size in pixels, starting at 2400 x 800; the shown code only ever enlarges it, and
     * every offscreen layer is allocated at this size.
     */
    private Dimension size;
    /**
     * SchedulerBox instances in insertion order; boxes are painted in this order, which also picks
     * each colour, and every PolygonButton made here holds this same Vector.
     */
    private Vector<Object> objects;
    /**
     * One click listener per box, each registered on this panel; clean and redraw call
     * removeMouseListener on each before dropping them, otherwise a dropped button would keep
     * reacting to clicks.
     */
    private Vector<PolygonButton> pbVector;
    /**
     * Sidereal time in seconds shown at pixel x = 0; it may be negative, which drawAxe treats as
     * the same time on the previous day.
     */
    private int lstCanvasLeftSide_sec = 0;
    /**
     * Boxes are 20 px tall, so lines leave a 4 px gap, and line n starts at y = 25 + 24 n.
     */
    private final int lineHeight = 24;
    private int xCanvasSize_pixel;
    private int yCanvasSize_pixel;

    /**
     * Holds only the time axis and the stripes.
     */
    private OffscreenImage OSIBackground;
    /**
     * Holds the background plus all boxes; clean, addABox and redraw destroy it and drawAllBoxes
     * rebuilds it.
     */
    private OffscreenImage OSITrajectory;
    /**
     * Holds the box layer plus the prediction band; drawAllBoxes destroys it, so the band stays
     * hidden until drawPredictedMoment runs again.
     */
    private OffscreenImage OSIMovingImag;

    private Graphics2D gOSIBackground;
    private Graphics2D gOSITrajectory;
    private Graphics2D gOSIMovingImag;

    /**
     * Only redraw uses this, zeroing it first; its 1000 entries cap the number of lines redraw can
     * assign.
     */
    private int[] freeZoneLimit = new int[1000]; // per line: last occupied pixel

    /**
     * The given size is only the first preferred size; setStart replaces it with the internal
     * canvas size. The layers are not given a size here, only in setStart, drawAllBoxes and
     * drawPredictedMoment.
     */
    public SchedulerPanel(int xCanvasSize_pixel, int yCanvasSize_pixel)
    {
        this.xCanvasSize_pixel = xCanvasSize_pixel; // initial
        this.yCanvasSize_pixel = yCanvasSize_pixel; // initial

        setBackground(Color.white);
        setPreferredSize(new Dimension(this.xCanvasSize_pixel, this.yCanvasSize_pixel));
        size = new Dimension(0 + 2400, 0 + 800); // big egnough at initialisation (empty draw)

        objects           = new Vector<>();
        pbVector          = new Vector<PolygonButton>();   // the clickable polygons
        OSIBackground     = new OffscreenImage();          // time axis and grid
        OSITrajectory     = new OffscreenImage();
        OSIMovingImag     = new OffscreenImage();
    }

    /**
     * Called by a PolygonButton when its box is clicked without the meta modifier, with the data
     * that was passed to addABox.
     */
    protected abstract void actionOnSelectedSchedulerBox(Object associatedData);

    /**
     * Called by removeSelectedPaf with the selected box's data; the box is removed only when this
     * returns JOptionPane.YES_OPTION.
     */
    protected abstract int actionOnRemoveSelectedSchedulerBox(Object associatedData);

    /**
     * Stores the left-edge time, rebuilds the background, copies it into a box layer without boxes
     * and paints at once. Boxes already in objects keep their old pixel positions; SchedulerWidget
     * calls clean before this. The prediction layer is left untouched, and refresh shows it in
     * preference while it exists.
     */
    public void setStart(int lstCanvasLeftSide_sec)
    {
        System.out.println("SchedulerPanel:setStart at lstStart_sec=" + lstCanvasLeftSide_sec);
        this.lstCanvasLeftSide_sec = lstCanvasLeftSide_sec;
        setPreferredSize(size);

        drawBackground();

        OSITrajectory.setOffscreenImage(size.width, size.height);
        gOSITrajectory = OSITrajectory.getOffscreenGraphics();
        gOSITrajectory.setPaintMode();
        gOSITrajectory.drawImage(OSIBackground.getOffscreenImage(), 0, 0, null); // clone img Background <-> g

        refresh(getGraphics());
        this.revalidate();
    }

    /**
     * Drops every box with its listener and destroys the box and prediction layers; drawAllBoxes
     * then rebuilds the background and an empty box layer. Canvas size and left-edge time are
     * kept.
     */
    public void clean()
    {
        PolygonButton pb;
        for (int i = 0; i < pbVector.size(); i++)
        {
            pb = pbVector.elementAt(i);
            pb.removeMouseListener();
        }
        pbVector.removeAllElements();
        objects.removeAllElements();

        OSITrajectory.destroyOffscreenImage();
        OSIMovingImag.destroyOffscreenImage();
        drawAllBoxes();
        this.revalidate();
    }

    /**
     * Converts a sidereal start and a duration into pixels, then places the box. A start before
     * the left edge counts as the next day: with the left edge at 72000 s, a start of 3600 s
     * becomes 90000 s, so x = 18000 / 36 = 500 px, and a width of 1800 s becomes 50 px. With
     * silently true the box is only recorded, and nothing shows until drawAllBoxes or redraw runs.
     */
    public void addABox(Object associatedData, double lstStart_sec, double width_sec, String nsName, boolean silently)
    {
        System.out.println("addABox : lstStart_sec=" + lstStart_sec + "  width_sec=" + width_sec);
        if (lstStart_sec < lstCanvasLeftSide_sec) lstStart_sec = lstStart_sec + 24 * 3600;

        int xStart_pixel = (int) ((lstStart_sec - lstCanvasLeftSide_sec) * ratio_pixelPerSec);
        int width_pixel  = (int) (width_sec * ratio_pixelPerSec);

        System.out.println
        (
            "addABox lstStart_sec=" + lstStart_sec +
            " xStart_pixel=" + xStart_pixel + " width_sec=" +  width_sec + " width_pixel=" + width_pixel +
            " ratio_pixelPerSec=" + ratio_pixelPerSec
        );

        addABox(associatedData, xStart_pixel, width_pixel, nsName, silently);
    }

    private void addABox(Object associatedData, int xStart_pixel, int width_pixel, String nsName, boolean silently)
    {
        // A box starting left of the canvas is pinned to x = 0 and keeps its width.
        if (xStart_pixel < 0) xStart_pixel = 0;
        if (null == nsName) nsName = "UNDEFINED";
        gOSITrajectory = OSITrajectory.getOffscreenGraphics();
        // Line placement reserves room for the label when it is wider than the box, yet the box
        // itself is drawn with width_pixel only.
        int boxWithLabelWidth_pixel = Math.max
        (
            width_pixel,
            5 + gOSITrajectory.getFontMetrics(gOSITrajectory.getFont()).stringWidth(nsName) // room for text
        );

        int line = this.getFreeLineNumber(xStart_pixel, boxWithLabelWidth_pixel);
        int height_pixel = 20;
        int x_pixel = xStart_pixel;
        int y_pixel = 25 + line * lineHeight;

        // Add objects to SchedulerVector  (x,y is old value bevor all correction)
        SchedulerBox nsBox = new SchedulerBox(associatedData, line, x_pixel, y_pixel, width_pixel, height_pixel, nsName, boxWithLabelWidth_pixel);
        // The button copies the box rectangle now, so its click area follows later changes to the
        // box only after redraw rebuilds the buttons.
        PolygonButton pb = new PolygonButton(associatedData, this, nsBox, objects);
        pbVector.addElement(pb);
        objects.addElement(nsBox);

        // The canvas grows with a 100 px margin when the box reaches past it; the layers take the
        // new size the next time they are allocated.
        int xBiggerObj = xStart_pixel + width_pixel + 2;
        if (xBiggerObj > size.width) size.width = xBiggerObj + 100;
        int yBiggerObj = y_pixel + lineHeight;
        if (yBiggerObj > size.height) size.height = yBiggerObj + 100;

        if (false == silently) // silently: skip the redraw
        {
            // Both layers are discarded so drawAllBoxes rebuilds them at the possibly larger size,
            // after which the view scrolls to the new box.
            OSITrajectory.destroyOffscreenImage();
            OSIMovingImag.destroyOffscreenImage();
            drawAllBoxes();
            setPreferredSize(size);
            this.revalidate();
            this.scrollRectToVisible(nsBox.getRect());
        }
    }

    /**
     * Draws a full-height band starting at lstStart_sec and lasting width_sec, over the current
     * boxes, labelled with averagingTime_sec. Example: with the left edge at 64800 s, a start of
     * 74700 s and a width of 1800 s give a band from x = 275 to 325 px.
     */
    public void drawPredictedMoment(double lstStart_sec, double averagingTime_sec, double width_sec, Color color)
    {
        int xStart_pixel = 0;
        // lstStart_sec is on the same scale as lstCanvasLeftSide_sec, and it
        // wraps by one day like addABox.
        if (lstStart_sec < lstCanvasLeftSide_sec) xStart_pixel = (int) (((lstStart_sec + (24 * 3600)) - lstCanvasLeftSide_sec) * ratio_pixelPerSec);
        else xStart_pixel = (int) ((lstStart_sec - lstCanvasLeftSide_sec) * ratio_pixelPerSec);
        this.drawPredictedMoment(xStart_pixel, (int) (width_sec * ratio_pixelPerSec), averagingTime_sec, color);
    }

    private void drawPredictedMoment(int xStart_pixel, int width_pixel, double averagingTime_sec, Color color)
    {
        // The prediction layer is rebuilt from the box layer on each call, so only the latest band
        // is ever visible.
        OSIMovingImag.setOffscreenImage(size.width, size.height);
        gOSIMovingImag = OSIMovingImag.getOffscreenGraphics();
        gOSIMovingImag.drawImage(OSITrajectory.getOffscreenImage(), 0, 0, null);

        // Closed outline of the band, running from the top row of the canvas to its last row.
        int[] xP = {xStart_pixel, xStart_pixel+width_pixel, xStart_pixel+width_pixel, xStart_pixel,  xStart_pixel};
        int[] yP = {0,       0,     size.height - 1, size.height - 1, 0};
        gOSIMovingImag.setColor(Color.black);

        gOSIMovingImag.setStroke(new BasicStroke(1));
        gOSIMovingImag.drawPolyline(xP, yP, xP.length);

        // Label near the lower left of the band, with the time truncated to whole seconds.
        gOSIMovingImag.drawString("" + (int) averagingTime_sec + "[s]", xStart_pixel + 20, size.height - 20);

        // The fill comes after the outline at 40% opacity, so it tints over the black edges; the
        // previous composite is put back afterwards.
        Composite c = gOSIMovingImag.getComposite();
        gOSIMovingImag.setColor(color);
        gOSIMovingImag.setComposite(this.makeComposite(0.4f));
        gOSIMovingImag.fillPolygon(xP, yP, xP.length);
        gOSIMovingImag.setComposite(c);

        this.refresh(getGraphics());
    }

    /**
     * Reallocates the background at the current canvas size and paints the axis for the current
     * left-edge time.
     */
    private void drawBackground()
    {
        OSIBackground.setOffscreenImage(size.width, size.height);
        gOSIBackground = OSIBackground.getOffscreenGraphics();
        gOSIBackground.setPaintMode();
        this.drawAxe(gOSIBackground, lstCanvasLeftSide_sec);
    }

    /**
     * Paints the most complete layer that exists: the prediction layer first, then the box layer,
     * then the background alone.
     */
    private void refresh(Graphics graphics)
    {
        if (OSIMovingImag.getOffscreenImage() != null)
        {
            graphics.setPaintMode();
            graphics.drawImage(OSIMovingImag.getOffscreenImage(), 0, 0, null);
        }
        else if (OSITrajectory.getOffscreenImage() != null)
        {
            graphics.setPaintMode();
            graphics.drawImage(OSITrajectory.getOffscreenImage(), 0, 0, null);
        }
        else
        {
            graphics.setPaintMode();
            graphics.drawImage(OSIBackground.getOffscreenImage(), 0, 0, null);
        }
    }

    private int getFreeLineNumber(int x, int width)
    {
        int i, j, k;
        int maxLine = 0;
        for (i = 0; i < objects.size(); i++)
            if (((SchedulerBox) objects.elementAt(i)).getLine() > maxLine)
                maxLine = ((SchedulerBox) objects.elementAt(i)).getLine();

        Object[] bornVector;
        Vector born = new Vector();
        Vector bornSorted = new Vector();
        for (i = 0; i <= maxLine; i++)
        {
            born.removeAllElements();
            bornSorted.removeAllElements();

            for (k = 0; k < objects.size(); k++)
                if (((SchedulerBox) objects.elementAt(k)).getLine() == i) // boxes on this line
                    born.addElement(((SchedulerBox) objects.elementAt(k)));

            bornVector = born.toArray();
            // Sorted with SchedulerBox's own ordering; the gap pairs built below assume that
            // ordering puts boxes left to right.
            Arrays.sort(bornVector);
            for (k = 0; k < bornVector.length; k++) bornSorted.addElement(bornVector[k]);

            // bs holds the free zones of the line as pairs [start, end]:
            // from the begin of the line to the first box, between the boxes,
            // and from the last box to the end of the line

            int[] bs = new int[2 * (bornSorted.size() + 1)];
            bs[0] = 0;
            for (k = 0; k < bornSorted.size(); k++)
            {
                bs[1 + 2 * k] = ((SchedulerBox) bornSorted.elementAt(k)).getRect().x;
                bs[2 + 2 * k] = bs[1 + 2 * k] + ((SchedulerBox) bornSorted.elementAt(k)).getBoxWithLabelWidth();
            }

            bs[2 * (bornSorted.size() + 1) - 1] = 9999999; // end of line

            // A gap accepts the box when the box starts at or after the gap start and its last
            // pixel lies at or before the gap end, which is the next box's x.
            int xEnd = x + width - 1;
            for (k = 0; k < bs.length; k += 2)
                if ((xEnd <= bs[k + 1]) && (x >= bs[k])) // hole in the line
                    return i;
        }

        return (maxLine + 1); // new high line
    }

    /**
     * Rebuilds the background, copies it into a fresh box layer, paints each box in objects order,
     * drops the prediction layer and repaints. A change to objects or to a box's selection shows
     * only after this runs.
     */
    public void drawAllBoxes()
    {
        drawBackground();

        OSITrajectory.setOffscreenImage(size.width, size.height);
        gOSITrajectory = OSITrajectory.getOffscreenGraphics();
        gOSITrajectory.setPaintMode();
        gOSITrajectory.drawImage(OSIBackground.getOffscreenImage(), 0, 0, null); // clone img Background <-> g

        int i;
        Color randomColor;
        for (i = 0; i < objects.size(); i++)
        {
            SchedulerBox nsBox = (SchedulerBox) objects.elementAt(i);

            // Pastel colour from the box index, each channel in 155..254; index 1 gives (172, 202,
            // 242). Removing a box therefore changes the colour of every box after it.
            randomColor = new Color(155 + (i * 17) % 100, 155 + (i * 47) % 100, 155 + (i * 87) % 100);
            gOSITrajectory.setColor(randomColor);
            gOSITrajectory.fillRect(nsBox.getRect().x, nsBox.getRect().y, nsBox.getRect().width, nsBox.getRect().height);

            gOSITrajectory.setColor(Color.black);
            gOSITrajectory.setStroke(new BasicStroke(1));
            this.drawQuasiRect(nsBox.getRect().x, nsBox.getRect().y, nsBox.getRect().width, nsBox.getRect().height);

            // The temporary mark, set by a click, adds a 3 px outline just inside the box.
            if (nsBox.isSelectedTemporary())
            {
                System.out.println(">drawAllBoxes< selected No:" + i + "  (" + nsBox.getText() + ")");
                gOSITrajectory.setStroke(new BasicStroke(3));
                gOSITrajectory.setColor(Color.black);
                this.drawQuasiRect(nsBox.getRect().x + 1, nsBox.getRect().y + 1, nsBox.getRect().width - 2, nsBox.getRect().height - 2);
                gOSITrajectory.setStroke(new BasicStroke(1));
            }

            gOSITrajectory.setColor(Color.black);
            // Label baseline sits 5 px above the box bottom and the text starts 5 px in; a label
            // wider than the box runs past it, into the space the layout reserved.
            gOSITrajectory.drawString(nsBox.getText(), nsBox.getRect().x + 5, nsBox.getRect().y + nsBox.getRect().height - 5);
        }
        // Any band was drawn over the old box layer, so it is discarded and refresh shows this new
        // layer.
        OSIMovingImag.destroyOffscreenImage();
        this.repaint();
        this.refresh(getGraphics());
        this.revalidate();
    }

    /**
     * Draws the top, bottom and left edges in full, but only 2 px stubs at the top and bottom of
     * the right edge, leaving that side mostly open.
     */
    private void drawQuasiRect(int x, int y, int width, int height)
    {
       gOSITrajectory.drawLine(x         , y         , x + width , y     );
       gOSITrajectory.drawLine(x         , y + height, x + width , y + height );
       gOSITrajectory.drawLine(x         , y         , x         , y + height );
       gOSITrajectory.drawLine(x + width , y         , x + width , y + 2);
       gOSITrajectory.drawLine(x + width , y + height, x + width , y + height - 2);
    }

    /**
     * Re-lays every box in sorted order with a greedy first-fit over lines, clears both selection
     * marks on every box and rebuilds the click listeners from the new rectangles. Each box keeps
     * its x; line fitting here uses the drawn width, not the label-inclusive width used by
     * addABox. The canvas grows, without margin, only when a box reaches past it.
     */
    public void redraw()
    {
        int i;
        int xBiggerObjects, yBiggerObjects;
        xBiggerObjects = yBiggerObjects = 0;

        boolean rebuidAll = false;

        Object[] objectsBak = objects.toArray();
        Arrays.sort(objectsBak); // sort by x position
        Vector objectsTmp = new Vector(); // passage par un vecteur
        for (i = 0; i < objectsBak.length; i++) objectsTmp.addElement(objectsBak[i]);

        for (i = 0; i < objectsTmp.size(); i++)
            System.out.println("    sorted:" + ((SchedulerBox)objectsTmp.elementAt(i)).getRect().x + "    orig  :" + ((SchedulerBox)objects.elementAt(i)).getRect().x);

        // Every line starts out free from pixel 0.
        for (i = 0; i < freeZoneLimit.length; i++) freeZoneLimit[i] = 0;

        PolygonButton pb;
        for (i = 0; i < pbVector.size(); i++)
        {
            pb = pbVector.elementAt(i);
            // The old listeners hold the old rectangles, so they are unregistered before new ones
            // are created.
            pb.removeMouseListener();
        }
        pbVector.removeAllElements();

        for (i = 0; i < objectsTmp.size(); i++)
        {
            int x = ((SchedulerBox) objectsTmp.elementAt(i)).getRect().x;
            int w = ((SchedulerBox) objectsTmp.elementAt(i)).getRect().width;
            Object o = ((SchedulerBox) objectsTmp.elementAt(i)).getObject();

            int lineNb = getLightFreeLineNumber(x, w);
            int yPixel = 25 + lineNb * lineHeight;
            ((SchedulerBox) objectsTmp.elementAt(i)).setSelected(false);
            ((SchedulerBox) objectsTmp.elementAt(i)).setSelectedTemporary(false);
            ((SchedulerBox) objectsTmp.elementAt(i)).setLine(lineNb);
            ((SchedulerBox) objectsTmp.elementAt(i)).setRectY(yPixel);

            PolygonButton _pb = new PolygonButton(o, this, (SchedulerBox) objectsTmp.elementAt(i), objects);
            pbVector.addElement(_pb);

            // Tracks how far the re-laid boxes reach, with a 2 px margin on the right.
            xBiggerObjects = (x + w + 2 > xBiggerObjects) ? x + w + 2 : xBiggerObjects;
            yBiggerObjects = (yPixel + lineHeight > yBiggerObjects) ? yPixel + lineHeight : yBiggerObjects;
        }
        if (xBiggerObjects > size.width)
        {
            rebuidAll = true;
            size.width = xBiggerObjects; // update scrollable area
        }
        if (yBiggerObjects > size.height)
        {
            rebuidAll = true;
            size.height = yBiggerObjects; // update scrollable area
        }

        OSITrajectory.destroyOffscreenImage();
        OSIMovingImag.destroyOffscreenImage();
        drawAllBoxes();
        // The preferred size changes only when the canvas grew; drawAllBoxes has already used the
        // new size for the layers.
        if (rebuidAll) this.setPreferredSize(this.size);
        this.revalidate();
    }

    private int getLightFreeLineNumber(int x, int width)
    {
        // first line whose last box ends before x
        for (int i = 0; i < freeZoneLimit.length; i++)
        {
            if (x >= freeZoneLimit[i])
            {
                freeZoneLimit[i] = x + width - 1;
                return i;
            }
        }
        return 0;
    }

    /**
     * Shows a warning dialog when no box carries the selected mark; that mark is set by a click on
     * a box and cleared by redraw.
     */
    public void removeSelectedPaf()
    {
        SchedulerBox nsBox;
        int answer, i;
        // Only the first selected box is handled. It is removed from objects, with its button and
        // the button's listener, only when the answer is 0, which is JOptionPane.YES_OPTION.
        for (i = 0; i < objects.size(); i++)                                        // hunt for selected ones
        {
            nsBox = (SchedulerBox) objects.elementAt(i);
            if (nsBox.isSelected())
            {
                // The data is cast to AssociatedData here, so any box removed through this method
                // must carry that type.
                answer = this.actionOnRemoveSelectedSchedulerBox((AssociatedData)nsBox.getObject());
                if (answer == JOptionPane.YES_OPTION) { objects.removeElementAt(i); this.drawAllBoxes(); }
                // pbVector follows objects only until a redraw, which rebuilds it in x order.
                for (int k = 0; answer == JOptionPane.YES_OPTION && k < pbVector.size(); k++)
                    if (pbVector.elementAt(k).m_nsBox == nsBox) pbVector.remove(k).removeMouseListener();
                return;
            }
        }
        JOptionPane.showMessageDialog(null, "Can not remove anything:\n", "Because you don't have selection\n", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Paints alternating grey stripes between ticks and, along the top edge, tick marks with
     * hour-minute labels for the time span that fits the canvas width.
     */
    private void drawAxe(Graphics2D g, int lstStartAxe_sec)
    {
        g.setStroke(new BasicStroke(1));
        int y1 = 0;
        // A negative left edge becomes the same time a day later: -3600 s becomes 82800 s.
        if (lstStartAxe_sec < 0) lstStartAxe_sec += 24 * 3600;
        int i, x1, prevX;
        double increment;

        NumberFormat f = NumberFormat.getInstance();
        f.setMinimumIntegerDigits(1);
        f.setMaximumFractionDigits(1);

        int width  = size.width;
        int height = size.height;
        // Time at the right edge; for example 2400 px cover 86400 s.
        int end = lstStartAxe_sec + (int) (width / ratio_pixelPerSec);

        FontMetrics fm = getFontMetrics(g.getFont());
        // Tick step is the span divided by how many sample labels fit at twice their width,
        // rounded to the nearest multiple of 1800 s. Example: 2400 px with a 50 px label fits 24
        // labels over 86400 s, which is 3600 s each, or 2 half-hours, so the step is 3600 s.
        increment = 0.5D + ((double) (end - lstStartAxe_sec)) / (width / (2 * fm.stringWidth("88h 88m"))) / 1800D;
        increment = ((int) (increment)) * 1800;
        // First tick is the first multiple of the step strictly after the left edge: 72000 s with
        // a 3600 s step gives 75600 s.
        int start = (int) (lstStartAxe_sec - (lstStartAxe_sec % increment) + increment);
        int le = fm.getHeight() - 2;
        prevX = 0;

        Color[] colors = new Color[2];
        colors[0] = new Color(0.9f, 0.9f, 0.9f);
        colors[1] = new Color(0.95f, 0.95f, 0.95f);

        int idxColor = 0;
        // Each fill reaches past the next tick, but the next fill starts at that tick and paints
        // over the excess, so the colours alternate per interval; the last fill runs to the right
        // edge.
        for (i = start; i <= end; i = (int) (i + increment))
        {
            x1 = (int) ((i - lstStartAxe_sec) * ratio_pixelPerSec);

            g.setColor(colors[idxColor++ % 2]);
            g.fillRect(prevX, 0, x1, height);
            prevX = x1;
        }
        g.setColor(colors[idxColor++ % 2]);
        g.fillRect(prevX, 0, width, height);

        for (i = start; i <= end; i = (int) (i + increment))
        {
            x1 = (int) ((i - lstStartAxe_sec) * ratio_pixelPerSec);

            g.setColor(Color.black);
            g.drawLine(x1, y1, x1, y1 + 5);

            // Tick times can exceed 86400 s, and the modulo wraps them into a single day for the
            // label.
            String lstStr = "" + TimeConversion.convertSecToFormattedHM(((0 + i + 24 * 3600) % (24 * 3600)) + 0.5D);
            // The label is centred under its tick, with its baseline about one font height below
            // the 5 px tick mark.
            g.drawString(lstStr, x1 - fm.stringWidth(lstStr) / 2, y1 + 5 + le);
        }
        g.drawLine(0, y1, width - 1, y1);
    }

    /**
     * Source-over blending at the given opacity, which must lie between 0 and 1.
     */
    private AlphaComposite makeComposite(float alpha)
    {
        int type = AlphaComposite.SRC_OVER;
        return AlphaComposite.getInstance(type, alpha);
    }

    /**
     * Swing repaints reuse the stored layers and draw no boxes again.
     */
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        this.refresh(g);
    }

    /**
     * Click target for one box; it registers itself as a mouse listener on the panel, so every
     * click on the panel reaches every button, and each one checks its own rectangle.
     */
    class PolygonButton extends JComponent implements MouseListener
    {
        private static final long serialVersionUID = 3502779024633997521L;

        protected JPanel m_parent;
        protected Polygon m_polygon;
        /**
         * Hit rectangle in panel coordinates: the box bounds grown by 1 px on each side.
         */
        protected Rectangle m_rc;
        protected int m_x, m_y, m_width, m_height;
        protected SchedulerBox m_nsBox;
        protected Object m_associatedData;
        /**
         * Every button created here is given the panel's own objects Vector; clicks clear the
         * selection marks through it.
         */
        protected Vector<Object> m_objects;

        public PolygonButton(Object associatedData, JPanel parent, SchedulerBox nsBox, Vector<Object> objects)
        {
            m_parent = parent;
            m_x = nsBox.getRect().x;
            m_y = nsBox.getRect().y;
            m_width = nsBox.getRect().width;
            m_height = nsBox.getRect().height;
            m_nsBox = nsBox;
            m_associatedData = associatedData;
            m_objects = objects;

            m_polygon = new Polygon();
            m_polygon.addPoint(m_x, m_y);
            m_polygon.addPoint(m_x + m_width, m_y);
            m_polygon.addPoint(m_x + m_width, m_y + m_height);
            m_polygon.addPoint(m_x, m_y + m_height);
            m_polygon.addPoint(m_x, m_y);
            // Registered once per construction, so removeMouseListener must be called before the
            // button is dropped.
            m_parent.addMouseListener(this);

            m_rc = new Rectangle(m_polygon.getBounds());
            m_rc.grow(1, 1);
            setBounds(m_rc);
            // Only the polygon moves to local coordinates; m_rc stays in panel coordinates because
            // hit tests use the panel's event positions.
            m_polygon.translate(-m_rc.x, -m_rc.y);
        }

        public void removeMouseListener() { m_parent.removeMouseListener(this); }

        public void mouseExited(MouseEvent e)
        {
        }

        public void mouseEntered(MouseEvent e)
        {
        }

        public void mousePressed(MouseEvent e)
        {
        }

        public void mouseReleased(MouseEvent e)
        {
        }

        /**
         * Every button clears the temporary selection of its own box, and the button that was hit
         * clears it on every box, then sets it on its own, so the buttons registered after the hit
         * one leave its mark. A meta-down click marks the box without calling
         * actionOnSelectedSchedulerBox.
         */
        public void mouseClicked(MouseEvent e)
        {
            m_nsBox.setSelectedTemporary(false);

            // The test uses the grown rectangle, so a click up to 1 px outside the box still
            // counts.
            if (m_rc.contains(e.getX(), e.getY()))
            {
                for (int i = 0; i < objects.size(); i++) ((SchedulerBox) m_objects.elementAt(i)).setSelectedTemporary(false);
                if (false == e.isMetaDown()) actionOnSelectedSchedulerBox(m_associatedData);
                m_nsBox.setSelectedTemporary(true);
                // Clears the persistent mark on every box so that removeSelectedPaf finds only
                // this one.
                for (int i = 0; i < objects.size(); i++) ((SchedulerBox) m_objects.elementAt(i)).setSelected(false);

                m_nsBox.setSelected(true);
                // Each button that was hit repaints all boxes.
                drawAllBoxes();
            }
        }
    }
}
