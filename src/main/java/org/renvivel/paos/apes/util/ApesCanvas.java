/*
 * Draws plots on a Swing panel through a stack of five offscreen image layers, converting user
 * coordinates to pixels inside a rectangular plot area by a linear scale. Layer 0 holds the
 * background: the gray plot area, axes with tics, the title and the labels. initBackground builds
 * it from the tics, labels and scales set beforehand. Each drawing method reallocates one layer's
 * image, clips to the plot area and draws, and most then discard every layer above it. When Swing
 * paints, refresh copies only the highest layer from 4 down to 1 that still has an image, so
 * layers are built on one another, as clearLayer does by copying the layer below. Call
 * setViewScreenCoordinates before setUserCoordinates, because the scales are computed only in the
 * latter.
 */
package org.renvivel.paos.apes.util;

import ch.unige.obs.skops.util.Coordinates;
import ch.unige.obs.skops.util.OffscreenImage;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.JPanel;

/**
 *  ApesCanvas provides a plot area with a user defined scale and x,y pixel allocated area.
 */
public class ApesCanvas extends JPanel {
   private static final long serialVersionUID = -155634786394434078L;
   /**
    *  Localisation code of axe
    */
   public static int XBOTTOM = 1;
   /**
    *  Localisation code of axe
    */
   public static int XTOP = 2;
   /**
    *  Localisation code of axe
    */
   public static int YLEFT = 3;
   /**
    *  Localisation code of axe
    */
   public static int YRIGHT = 4;

   /**
    * Number of layers; valid layer arguments are 0 to 4, and larger ones throw
    * ArrayIndexOutOfBoundsException.
    */
   private static int NBLAYER = 5;
   private int xsize;
   private int ysize;
   /**
    * One image holder per layer, created empty by each constructor; index 0 is the background.
    */
   private OffscreenImage[] OSILayer = new OffscreenImage[NBLAYER];
   /**
    * Graphics of each layer, fetched again after every setOffscreenImage so that it draws into the
    * current image.
    */
   private Graphics2D[] gOSILayer = new Graphics2D[NBLAYER];
   /**
    * Pixel bounds of the plot area, used by every user-to-pixel conversion and by the clip
    * rectangle; the start pixel maps to the user start, so on y the user start lies at the top of
    * the panel.
    */
   private int xPixelStartUserArea = 0;
   private int yPixelStartUserArea = 100;
   private int xPixelStopUserArea = 0;
   private int yPixelStopUserArea = 100;
   private double xUserStart = 0;
   private double xUserStop = 100;
   private double yUserStart = 0;
   private double yUserStop = 100;
   /**
    * User units per pixel; these values are meaningful only after setUserCoordinates recomputes
    * both scales.
    */
   private double xScale = (xUserStop - xUserStart) / (xPixelStopUserArea - xPixelStartUserArea);
   private double yScale = (yUserStop - yUserStart) / (xPixelStopUserArea - xPixelStartUserArea);
   /**
    * Tic labels and user positions per axis, kept index-aligned by setTics and read by the axis
    * drawers.
    */
   private Vector<String> xTopTicsLabel = new Vector<String>();
   private Vector<String> xBottomTicsLabel = new Vector<String>();
   private Vector<String> yLeftTicsLabel = new Vector<String>();
   private Vector<String> yRightTicsLabel = new Vector<String>();
   private Vector<Double> xTopTicsLocation = new Vector<Double>();
   private Vector<Double> xBottomTicsLocation = new Vector<Double>();
   private Vector<Double> yLeftTicsLocation = new Vector<Double>();
   private Vector<Double> yRightTicsLocation = new Vector<Double>();
   private String title;
   private String xLabel;
   private String yLabel;
   /**
    * True once initBackground has drawn layer 0; reported by getInitDone.
    */
   private boolean initDone = false;


   /**
    *  Uses a fixed margin of 40 pixels horizontally and 15 pixels vertically around the plot area
    */
   public ApesCanvas(int xsize, int ysize) {
      this.xsize = xsize;
      this.ysize = ysize;

      // Fixed margins inset the plot area 40 pixels left and right and 15 top and bottom, so a
      // 400x300 panel gives x 40..360 and y 15..285.
      this.xPixelStartUserArea = 40;
      this.xPixelStopUserArea = this.xsize - 40;
      this.yPixelStartUserArea = 15;
      this.yPixelStopUserArea = this.ysize - 15;
      
      // Swing double buffering is off and the panel is opaque; the picture shown comes from the
      // layer images.
      this.setDoubleBuffered(false);
      this.setOpaque(true);

      for (int i = 0; i < OSILayer.length; i++) {
         this.OSILayer[i] = new OffscreenImage();
      }
   }


   /**
    *  reserves space for Y axe with tics on left and right side
    */
   public ApesCanvas(int xsize, int ysize, int yAxeWidth, int xAxeHeight) {
      this.xsize = xsize;
      this.ysize = ysize;
      // yAxeWidth is reserved on both the left and right sides and xAxeHeight on top and bottom,
      // so 400x300 with 50 and 20 gives x 50..350 and y 20..280.
      this.xPixelStartUserArea = yAxeWidth;
      this.xPixelStopUserArea = this.xsize - yAxeWidth;
      this.yPixelStartUserArea = xAxeHeight;
      this.yPixelStopUserArea = this.ysize - xAxeHeight;
      
      this.setDoubleBuffered(false);
      this.setOpaque(true);

      for (int i = 0; i < OSILayer.length; i++) {
         this.OSILayer[i] = new OffscreenImage();
      }
   }


   /**
    * Returns the constructor size until the first paint, after which paintComponent has replaced
    * it with the actual size.
    */
   public Dimension getPreferredSize() {
      return new Dimension(xsize, ysize);
   }


   public Dimension getMinimumSize() {
      return getPreferredSize();
   }


   public Dimension getMaximumSize() {
      return getPreferredSize();
   }


   public void paintComponent(Graphics g) {
      super.paintComponent(g);

      // The actual size is stored because drawXLabel places its baseline from ysize.
      xsize = getSize().width;
      ysize = getSize().height;
      refresh(g);
   }


   /**
    * Rebuilds layer 0 from the current scales, tics, title and labels; these are drawn only here,
    * so call it again after changing any of them.
    */
   public void initBackground(Graphics g) {
      drawBackground();
      initDone = true;
   }


   public boolean getInitDone() {
      return initDone;
   }


   /**
    * Scans from layer 4 down to 1, draws the first layer that has an image and stops; layer 0 is
    * never drawn here, and if layers 1 to 4 are all empty nothing appears beyond the panel cleared
    * by super.paintComponent.
    */
   public void refresh(Graphics g) {
      for (int i = this.OSILayer.length - 1; i >= 1; i--) {
         if (this.OSILayer[i].getOffscreenImage() != null) {
             
             // Paint mode makes the copy overwrite the panel instead of XOR-ing with it.
             g.setPaintMode();
            g.drawImage(this.OSILayer[i].getOffscreenImage(), 0, 0, null);
            return;
         }
      }
   }


   /**
    * Only stores the bounds; the scales are not recomputed, so setUserCoordinates must follow for
    * conversions to use the new area.
    */
   public void setViewScreenCoordinates(int xPixelStartUserArea, int xPixelStopUserArea,
         int yPixelStartUserArea, int yPixelStopUserArea) {
      this.xPixelStartUserArea = xPixelStartUserArea;
      this.xPixelStopUserArea = xPixelStopUserArea;
      this.yPixelStartUserArea = yPixelStartUserArea;
      this.yPixelStopUserArea = yPixelStopUserArea;
   }


   /**
    * Each scale is user span over pixel span: x -1..1 over pixels 40..360 gives 2/320 = 0.00625,
    * and y 1..-1 over 15..285 gives -2/270, negative so that larger y values land higher up.
    */
   public void setUserCoordinates(double xUserStart, double xUserStop, double yUserStart, double yUserStop) {
      this.xUserStart = xUserStart;
      this.xUserStop = xUserStop;
      this.yUserStart = yUserStart;
      this.yUserStop = yUserStop;
      this.xScale = (this.xUserStop - this.xUserStart) / (this.xPixelStopUserArea - this.xPixelStartUserArea);
      this.yScale = (this.yUserStop - this.yUserStart) / (this.yPixelStopUserArea - this.yPixelStartUserArea);
   }


   public void setTitle(String t) {
      title = t;
   }


   public void setXLabel(String t) {
      xLabel = t;
   }


   public void setYLabel(String t) {
      yLabel = t;
   }


   /**
    * axe takes the values 1 to 4 of XBOTTOM, XTOP, YLEFT and YRIGHT, and any other value stores
    * nothing. The axis's previous tics are replaced, not added to. label needs at least as many
    * entries as location, or ArrayIndexOutOfBoundsException is thrown after the old tics are
    * already cleared.
    */
   public void setTics(int axe, double[] location, String[] label) {
      switch (axe) {
         case 1:
            this.xBottomTicsLabel.clear();
            this.xBottomTicsLocation.clear();
            break;
         case 2:
            this.xTopTicsLabel.clear();
            this.xTopTicsLocation.clear();
            break;
         case 3:
            this.yLeftTicsLabel.clear();
            this.yLeftTicsLocation.clear();
            break;
         case 4:
            this.yRightTicsLabel.clear();
            this.yRightTicsLocation.clear();
            break;
      }
      for (int i = 0; i < location.length; i++) {
         switch (axe) {
            case 1:
               xBottomTicsLabel.add(label[i]);
               xBottomTicsLocation.add(new Double(location[i]));
               break;
            case 2:
               xTopTicsLabel.add(label[i]);
               xTopTicsLocation.add(new Double(location[i]));
               break;
            case 3:
               yLeftTicsLabel.add(label[i]);
               yLeftTicsLocation.add(new Double(location[i]));
               break;
            case 4:
               yRightTicsLabel.add(label[i]);
               yRightTicsLocation.add(new Double(location[i]));
               break;
         }
      }
   }


   /**
    * Converts a user length along x to pixels with no offset; with xScale 0.00625, a length of 0.5
    * gives 80.
    */
   public double scaleItDouble(double user) {
      return user / xScale;
   }

   /**
    * Source-over blending at the given opacity; AlphaComposite.getInstance throws
    * IllegalArgumentException for alpha outside 0..1.
    */
   private AlphaComposite makeComposite(float alpha) {
      int type = AlphaComposite.SRC_OVER;
      return (AlphaComposite.getInstance(type, alpha));
   }


   /**
    * Follows the sequence shared by the drawing methods: reallocate the layer image at the current
    * panel size, take its graphics, set paint mode, clip to the plot area, draw, remove the clip,
    * then discard higher layers so that refresh shows this one.
    */
   public void drawUserLine(int layer, Coordinates origin, Coordinates endPoint, Color color) {
      this.OSILayer[layer].setOffscreenImage(getSize().width, getSize().height);
      this.gOSILayer[layer] = this.OSILayer[layer].getOffscreenGraphics();
      gOSILayer[layer].setPaintMode();
      setClipping(gOSILayer[layer]);
      int startPix[] = new int[2];
      int endPix[] = new int[2];

      // Endpoints are truncated to integer pixels by xScaleIt and yScaleIt.
      startPix[0] = xScaleIt(origin.getX());
      startPix[1] = yScaleIt(origin.getY());
      endPix[0] = xScaleIt(endPoint.getX());
      endPix[1] = yScaleIt(endPoint.getY());

      gOSILayer[layer].setColor(color);

      gOSILayer[layer].drawLine(startPix[0], startPix[1], endPix[0], endPix[1]);
      unsetClipping(gOSILayer[layer]);
      destroyUpperLayers(layer);
   }


   public void drawUserDot(int layer, Coordinates edge, int width, Color color) {
      this.OSILayer[layer].setOffscreenImage(getSize().width, getSize().height);
      this.gOSILayer[layer] = this.OSILayer[layer].getOffscreenGraphics();
      gOSILayer[layer].setPaintMode();
      setClipping(gOSILayer[layer]);
      int edgePix[] = new int[2];

      edgePix[0] = xScaleIt(edge.getX());
      edgePix[1] = yScaleIt(edge.getY());

      gOSILayer[layer].setColor(color);

      // edge is the center: the oval's box starts width/2 pixels up and left, so width 5 covers
      // offsets -2 to +2.
      gOSILayer[layer].fillOval(edgePix[0] - width / 2, edgePix[1] - width / 2, width, width);
      unsetClipping(gOSILayer[layer]);
      destroyUpperLayers(layer);
   }


   /**
    * Draws all numberPoints points at full opacity with a 1-pixel line.
    */
   public void drawConnectedUserPolyLine(int layer, double[] x, double[] y, int numberPoints, Color color) {
      drawConnectedUserPolyLine(layer, x, y, numberPoints, 1.0f, 1, color);
   }


   public void drawConnectedUserPolyLine(int layer, double[] x, double[] y, int numberPoints, float alpha,
         int lineWidth, Color color) {
      // Draws indices 0 to numberPoints-1.
      drawConnectedUserPolyLine(layer, x, y, numberPoints, 0, numberPoints - 1, alpha, lineWidth, color);
   }


   /**
    * draws a polyline between xs[fp] and xs[lp]
    * 
    * @param numberPoints
    *           number of point of vector xs,ys
    * @param fp
    *           index of first point in vector x,y to draw
    * @param lp
    *           index of last point in vector x,y to draw
    */
   public void drawConnectedUserPolyLine(int layer, double[] xs, double[] ys, int numberPoints, int fp, int lp,
         float alpha, int lineWidth, Color color) {
      // With no points the method returns before the layer is touched, so the layer and the layers
      // above it keep their images.
      if (numberPoints <= 0)
         return;
      this.OSILayer[layer].setOffscreenImage(getSize().width, getSize().height);
      this.gOSILayer[layer] = this.OSILayer[layer].getOffscreenGraphics();
      this.gOSILayer[layer].setPaintMode();

      setClipping(gOSILayer[layer]);

      gOSILayer[layer].setColor(color);

      // Butt-capped stroke of lineWidth pixels; the stroke and composite are restored near the end
      // so that later drawing on this graphics starts plain.
      gOSILayer[layer].setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
      Composite originalComposite = gOSILayer[layer].getComposite();

      gOSILayer[layer].setComposite(makeComposite(alpha));

      // If lp is before fp nothing is drawn, but clipping and the discarding of higher layers
      // still happen.
      if ((lp - fp + 1) > 0) {
         int xPix[] = new int[lp - fp + 1];
         int yPix[] = new int[lp - fp + 1];
         // index is the last filled slot of the current run, and -1 means the run is empty.
         int index = -1;
         // Each point is tested against the point before it; the first point is compared with
         // ys[0], not ys[fp].
         double yNext = ys[0];
         for (int i = fp; i <= lp; i++) {
            // a jump of more than 80% of the y range ends the current polyline and starts a new one
            if (Math.abs(ys[i] - yNext) > Math.abs(yUserStart - yUserStop) * 0.8) {
               // With a y range of 0..100 the threshold is 80; going from 10 to 95 is a jump of
               // 85, so the run so far is drawn and 95 starts a new run.
               gOSILayer[layer].drawPolyline(xPix, yPix, index + 1);
               index = -1;
            }
            index++;
            xPix[index] = xScaleIt(xs[i]);
            yPix[index] = yScaleIt(ys[i]);
            // a point on the same pixel column as the previous one is dropped
            if (index > 0 && xPix[index] == xPix[index - 1]) {
               // Decrementing lets the next point overwrite this slot, so the first point in each
               // pixel column is kept; yNext still takes the dropped point's y.
               index--;
            }
            yNext = ys[i];
         }
         // Draws the last run if it holds any point.
         if (index != -1) {
            gOSILayer[layer].drawPolyline(xPix, yPix, index + 1);
            gOSILayer[layer].setStroke(new BasicStroke(1.0f));
         }
      }

      unsetClipping(gOSILayer[layer]);

      gOSILayer[layer].setStroke(new BasicStroke(1f));
      gOSILayer[layer].setComposite(originalComposite);

      destroyUpperLayers(layer);
   }


   /**
    * The parameters shadow the user-range fields only inside this method, while the conversions
    * read the fields. Start and stop are user coordinates, and as in drawArrow only the head is
    * drawn, beyond the stop point.
    */
   public void drawUserArrow(int layer, double xUserStart, double yUserStart, double xUserStop,
         double yUserStop, double lengthArrowHead, double widthArrowHead, Color color) {
      double xPixelArrow[] = new double[2];
      double yPixelArrow[] = new double[2];

      xPixelArrow[0] = xScaleItDouble(xUserStart);
      yPixelArrow[0] = yScaleItDouble(yUserStart);
      xPixelArrow[1] = xScaleItDouble(xUserStop);
      yPixelArrow[1] = yScaleItDouble(yUserStop);

      drawArrow(layer, xPixelArrow[0], yPixelArrow[0], xPixelArrow[1], yPixelArrow[1], lengthArrowHead,
            widthArrowHead, color);
   }

   /**
    * x and y are the pixel start of the text baseline, not user coordinates, and text outside the
    * plot area is clipped.
    */
   public void drawString(int layer, String s, int x, int y){
       this.OSILayer[layer].setOffscreenImage(getSize().width, getSize().height);
       this.gOSILayer[layer] = this.OSILayer[layer].getOffscreenGraphics();
       gOSILayer[layer].setPaintMode();
       setClipping(gOSILayer[layer]);
       gOSILayer[layer].setColor(Color.darkGray);
       Font f=new Font("TimesRoman",Font.BOLD,10);
       gOSILayer[layer].setFont(f);
       gOSILayer[layer].drawString(s, x, y);
       unsetClipping(gOSILayer[layer]);
       destroyUpperLayers(layer);
   }

   private void drawArrow(int layer, double xPixelStart, double yPixelStart, double xPixelStop,
         double yPixelStop, double lengthArrowHead, double widthArrowHead, Color color) {
      double xPixelArrow[] = new double[2];
      double yPixelArrow[] = new double[2];

      xPixelArrow[0] = xPixelStart;
      yPixelArrow[0] = yPixelStart;
      xPixelArrow[1] = xPixelStop;
      yPixelArrow[1] = yPixelStop;

      // Direction in pixel space; if start and stop coincide, atan2(0,0) is 0 and the head points
      // toward +x.
      double theta = Math.atan2(yPixelArrow[1] - yPixelArrow[0], xPixelArrow[1] - xPixelArrow[0]);

      this.OSILayer[layer].setOffscreenImage(getSize().width, getSize().height);
      this.gOSILayer[layer] = this.OSILayer[layer].getOffscreenGraphics();
      gOSILayer[layer].setPaintMode();
      setClipping(gOSILayer[layer]);
      int txPix[] = new int[4];
      int tyPix[] = new int[4];

      // These values are pixels. The head is placed
      // beyond the stop point: the tip is lengthArrowHead along the direction theta. Only the head
      // is filled; no shaft is drawn. For example, with stop (100,50), theta 0 and length 14, the
      // tip is at (114,50).
      txPix[0] = (int) Math.floor(xPixelArrow[1] + Math.cos(theta) * lengthArrowHead);
      tyPix[0] = (int) Math.floor(yPixelArrow[1] + Math.sin(theta) * lengthArrowHead);
      // widthArrowHead is the base width in pixels, split across the perpendicular. With
      // width 7 the base corners are floor(53.5)=53 and floor(46.5)=46 around y=50. Point 3
      // repeats the tip to close the triangle.
      txPix[1] = (int) Math.floor(xPixelArrow[1] + Math.cos(theta + Math.PI / 2) * widthArrowHead / 2);
      tyPix[1] = (int) Math.floor(yPixelArrow[1] + Math.sin(theta + Math.PI / 2) * widthArrowHead / 2);
      txPix[2] = (int) Math.floor(xPixelArrow[1] + Math.cos(theta - Math.PI / 2) * widthArrowHead / 2);
      tyPix[2] = (int) Math.floor(yPixelArrow[1] + Math.sin(theta - Math.PI / 2) * widthArrowHead / 2);
      txPix[3] = txPix[0];
      tyPix[3] = tyPix[0];

      gOSILayer[layer].setColor(color);
      gOSILayer[layer].fillPolygon(txPix, tyPix, 4);

      unsetClipping(gOSILayer[layer]);
      destroyUpperLayers(layer);
   }


   /**
    * Draws a fixed 5-pixel dot and leaves higher layers in place, so refresh keeps showing a
    * higher layer if one has an image.
    */
   public void drawUserPoint(int layer, Coordinates userPoint, Color color) {
      int x, y;
      x = xScaleIt(userPoint.getX());
      y = yScaleIt(userPoint.getY());

      this.OSILayer[layer].setOffscreenImage(getSize().width, getSize().height);
      this.gOSILayer[layer] = this.OSILayer[layer].getOffscreenGraphics();
      this.gOSILayer[layer].setPaintMode();
      setClipping(gOSILayer[layer]);

      int width = 5;
      this.gOSILayer[layer].setColor(color);
      this.gOSILayer[layer].fillOval(x - width / 2, y - width / 2, width, width);

      unsetClipping(gOSILayer[layer]);
   }


   /**
    * Selected points are 10-pixel white dots and others 6-pixel red dots; as in drawUserPoint,
    * higher layers are left in place.
    */
   public void drawUserpoint(int layer, Coordinates userPoint, boolean isSelected) {
      int x, y;
      x = xScaleIt(userPoint.getX());
      y = yScaleIt(userPoint.getY());

      this.OSILayer[layer].setOffscreenImage(getSize().width, getSize().height);
      this.gOSILayer[layer] = this.OSILayer[layer].getOffscreenGraphics();
      this.gOSILayer[layer].setPaintMode();
      setClipping(gOSILayer[layer]);

      int width;
      Color color;
      if (isSelected) {
         width = 10;
         color = Color.white;
      }
      else {
         width = 6;
         color = Color.red;
      }
      this.gOSILayer[layer].setColor(color);
      this.gOSILayer[layer].fillOval(x - width / 2, y - width / 2, width, width);

      unsetClipping(gOSILayer[layer]);
   }


   /**
    * draw a line oriented with direction 'angle' centered at ('cx','cy') and of length 'width'. Angle is in radian. Angle 0. correspond to
    * the Y axis.
    */
   public void drawUserOrientedLine(int layer, double cx, double cy, double angle, double width, Color color) {
      double perpendicularAngle = angle + Math.PI / 2;
      // User units per pixel are taken as 200 over the plot width: a 400-pixel area gives 0.5, so
      // width 10 becomes 20 pixels and halfWidthPixels is 10.
      double distUserCoordperPixel = 200.0 / (xPixelStopUserArea - xPixelStartUserArea);
      int cx0, cy0;
      cx0 = xScaleIt(cx);
      cy0 = yScaleIt(cy);

      this.OSILayer[layer].setOffscreenImage(getSize().width, getSize().height);
      this.gOSILayer[layer] = this.OSILayer[layer].getOffscreenGraphics();
      this.gOSILayer[layer].setPaintMode();
      setClipping(gOSILayer[layer]);

      int halfWidthPixels = (int) (width / distUserCoordperPixel / 2);
      BasicStroke bs = new BasicStroke(7, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
      this.gOSILayer[layer].setStroke(bs);

      this.gOSILayer[layer].setColor(color);

      // Endpoints lie halfWidthPixels on each side of the center along angle + pi/2, with y
      // flipped: angle 0 gives cos 0 and sin 1, so the line runs from (cx0, cy0+h) to (cx0,
      // cy0-h), which is vertical.
      this.gOSILayer[layer].drawLine((int) (cx0 - Math.cos(perpendicularAngle) * halfWidthPixels), (int) (cy0
            + Math.sin(perpendicularAngle) * halfWidthPixels), (int) (cx0 + Math.cos(perpendicularAngle)
            * halfWidthPixels), (int) (cy0 - Math.sin(perpendicularAngle) * halfWidthPixels));

      unsetClipping(gOSILayer[layer]);
   }


   /**
    *      draw a selection-line and a possible direction arrow
    */
   public void drawUserOrientedLineWithArrow(int layer, double cxByUser, double cyByUser, double angle,
         double widthByUser, Color color, boolean plusMinusArrow) {
      double perpendicularAngle = angle + Math.PI / 2;
      double distUserCoordperPixel = 200.0 / (xPixelStopUserArea - xPixelStartUserArea);
      int cx_pix, cy_pix;
      cx_pix = xScaleIt(cxByUser);
      cy_pix = yScaleIt(cyByUser);

      this.OSILayer[layer].setOffscreenImage(getSize().width, getSize().height);
      this.gOSILayer[layer] = this.OSILayer[layer].getOffscreenGraphics();
      this.gOSILayer[layer].setPaintMode();
      setClipping(gOSILayer[layer]);

      int halfWidthPixels = (int) (widthByUser / distUserCoordperPixel / 2);

      double d_pixels = 10;
      int safetyDistance = 5;

      // Debug output to standard output on every call.
      System.out.println("drawUserOrientedLineWithArrow  x y == " + cx_pix + "  " + cy_pix + "    size="
            + d_pixels + "      on layer=" + layer);

      int widthLineDraw = 7;
      int widthArrow = 2 * widthLineDraw;
      BasicStroke bs = new BasicStroke(widthLineDraw, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
      this.gOSILayer[layer].setStroke(bs);

      this.gOSILayer[layer].setColor(color);

      // The line reaches safetyDistance + widthArrow = 5 + 14 = 19 pixels on each side of the
      // center, whatever widthByUser is.
      this.gOSILayer[layer].drawLine(
            (int) Math.round(cx_pix - Math.cos(perpendicularAngle)
                  * (safetyDistance + widthArrow)),
            (int) Math.round(cy_pix + Math.sin(perpendicularAngle)
                  * (safetyDistance + widthArrow)),
            (int) Math.round(cx_pix + Math.cos(perpendicularAngle)
                  * (safetyDistance + widthArrow)),
            (int) Math.round(cy_pix - Math.sin(perpendicularAngle)
                  * (safetyDistance + widthArrow)));

      System.out.println(">>drawUserOrientedLineWithArrow  "
            + (int) Math.round(cx_pix - Math.cos(perpendicularAngle)
                  * (safetyDistance + widthArrow))
            + " "
            + (int) Math.round(cy_pix + Math.sin(perpendicularAngle)
                  * (safetyDistance + widthArrow))
            + " "
            + (int) Math.round(cx_pix + Math.cos(perpendicularAngle)
                  * (safetyDistance + widthArrow))
            + " "
            + (int) Math.round(cy_pix - Math.sin(perpendicularAngle)
                  * (safetyDistance + widthArrow)));

      if (plusMinusArrow == true) {

         // Each arrow runs from 29 pixels out (19 plus d_pixels 10) to 19 pixels out, so it points
         // inward. drawArrow puts the 14-pixel head beyond the stop point, with its tip 5 pixels
         // from the center and a 7-pixel base, and drawArrow itself reallocates the layer and
         // discards the layers above.
         drawArrow(layer, Math.round(cx_pix
               - Math.cos(perpendicularAngle)
               * (safetyDistance + widthArrow + d_pixels)), Math.round(cy_pix
               + Math.sin(perpendicularAngle)
               * (safetyDistance + widthArrow + d_pixels)), Math.round(cx_pix
               - Math.cos(perpendicularAngle)
               * (safetyDistance + widthArrow)), Math.round(cy_pix
               + Math.sin(perpendicularAngle) * (safetyDistance + widthArrow)),
               widthArrow, widthLineDraw, Color.black);

         drawArrow(layer, Math.round(cx_pix
               + Math.cos(perpendicularAngle)
               * (safetyDistance + widthArrow + d_pixels)), Math.round(cy_pix
               - Math.sin(perpendicularAngle)
               * (safetyDistance + widthArrow + d_pixels)), Math.round(cx_pix
               + Math.cos(perpendicularAngle)
               * (safetyDistance + widthArrow)), Math.round(cy_pix
               - Math.sin(perpendicularAngle) * (safetyDistance + widthArrow)),
               widthArrow, widthLineDraw, Color.black);

      }

      destroyUpperLayers(layer);
      unsetClipping(gOSILayer[layer]);
   }


   /**
    * Draws 30-point bold text centered on the horizontal middle of the plot area, with its
    * baseline vLine line heights below the panel top: with a 35-pixel line height, vLine 2 puts
    * the baseline at y 70. Parts outside the plot area are clipped.
    */
   public void drawCenteredBigText(int layer, String text, int vLine, Color color) {
      this.OSILayer[layer].setOffscreenImage(getSize().width, getSize().height);
      this.gOSILayer[layer] = this.OSILayer[layer].getOffscreenGraphics();
      this.gOSILayer[layer].setPaintMode();
      setClipping(gOSILayer[layer]);

      gOSILayer[layer].setColor(color);
      Font f = new Font("TimesRoman", Font.BOLD, 30);
      gOSILayer[layer].setFont(f);
      int width = gOSILayer[layer].getFontMetrics(f).stringWidth(text);
      int height = gOSILayer[layer].getFontMetrics(f).getHeight();
      int xMiddle = (xPixelStartUserArea + xPixelStopUserArea) / 2;
      gOSILayer[layer].drawString(text, xMiddle - width / 2, vLine * height);

      unsetClipping(gOSILayer[layer]);
      destroyUpperLayers(layer);
   }


   /**
    * After reallocation, a layer above 0 is filled with a copy of the image of the layer below, so
    * it starts as the picture beneath it; layer 0 is only reallocated. Higher layers are then
    * discarded.
    */
   public void clearLayer(int layer) {
      this.OSILayer[layer].setOffscreenImage(getSize().width, getSize().height);
      this.gOSILayer[layer] = this.OSILayer[layer].getOffscreenGraphics();
      this.gOSILayer[layer].setPaintMode();
      if (layer > 0) {
         this.gOSILayer[layer].drawImage(this.OSILayer[layer - 1].getOffscreenImage(), 0, 0, null);
      }
      destroyUpperLayers(layer);
   }


   /**
    * Maps x -1..1 from left to right and y 1..-1 from top to bottom, with tics at -1, 0 and 1 on
    * the top x axis and left y axis; call initBackground afterwards to draw them.
    */
   public void setDefaultScaleSquareCenteredCanvas() {
      if (this.OSILayer[0] == null)
         return;

      double[] indexX = { -1.0d, 0.0d, 1.0d };
      String[] labelX = { "-1", "0", "1" };

      double[] indexY = { -1.0d, 0.0d, 1.0d };
      String[] labelY = { "-1", "0", "1" };

      
      this.setUserCoordinates(-1, 1, 1, -1);
      this.setTics(this.XTOP, indexX, labelX);
      this.setTics(this.YLEFT, indexY, labelY);
   }
   
   
   public void adjustScaleSquareCenteredCanvasRadianToMas(double aRangeMas) {
      if (this.OSILayer[0] == null)
         return;
      
      //  calculate string representation
      NumberFormat numberformat = NumberFormat.getInstance();
      numberformat.setMinimumIntegerDigits(1);
      numberformat.setMaximumFractionDigits(3);
      numberformat.setMinimumFractionDigits(3);
      String  maxLabel = numberformat.format(aRangeMas);

      double[] indexX = { -aRangeMas, 0.0d, aRangeMas };
      String[] labelX = { "-"+maxLabel, "0", ""+maxLabel };

      double[] indexY = { -aRangeMas, 0.0d, aRangeMas };
      String[] labelY = { "-"+maxLabel, "0", ""+maxLabel };

      // Same square layout as setDefaultScaleSquareCenteredCanvas, with the range plus or minus
      // aRangeMas and y increasing upward.
      this.setUserCoordinates(-aRangeMas,aRangeMas,aRangeMas,-aRangeMas);
      this.setTics(this.XTOP, indexX, labelX);
      this.setTics(this.YLEFT, indexY, labelY);
   }
   

   /**
    * Each array needs at least three entries: entries 0 and 2 become the ends of the user range,
    * and the tics receive every entry.
    */
   public void adjustScaleLabelSquareCanvas(double[] indX, String[] labX, double[] indeY, String[] labY) {
      if (this.OSILayer[0] == null)
         return;
      
      this.setUserCoordinates(indX[0], indX[2], indeY[0], indeY[2]);
      this.setTics(this.XTOP, indX, labX);
      this.setTics(this.YLEFT, indeY, labY);
   }
   
   
   /**
    * Truncates toward zero before adding the offset: with yUserStart 1, yScale -2/270 and start
    * pixel 15, y 0 gives (0-1)/(-2/270) = 135, so pixel 150.
    */
   private int yScaleIt(double y) {
      return ((int) ((y - yUserStart) / yScale) + this.yPixelStartUserArea);
   }


   /**
    * With xUserStart -1, xScale 0.00625 and start 40, x 0 gives 160 + 40 = 200, while x -1.001
    * gives -0.16, which truncates to 0 and lands on pixel 40 rather than 39.
    */
   private int xScaleIt(double x) {
      return ((int) ((x - xUserStart) / xScale) + this.xPixelStartUserArea);
   }


   /**
    * Removes the clip entirely, so the next setClipping starts from the full image instead of
    * intersecting an old clip.
    */
   private void unsetClipping(Graphics2D g2) {
      g2.setClip(null);
   }


   /**
    * clipRect intersects with the current clip; pairing it with unsetClipping keeps each drawing
    * clipped to exactly the plot area.
    */
   private void setClipping(Graphics2D g2) {
      g2.clipRect(xPixelStartUserArea, yPixelStartUserArea, xPixelStopUserArea - xPixelStartUserArea,
            yPixelStopUserArea - yPixelStartUserArea);
   }


   /**
    * Draws the axis line on the left or right edge of the plot area, with a 4-pixel tic pointing
    * inward at each tic location.
    */
   private void drawYAxe(Graphics g, Vector<Double> tics, Vector<String> ticsLabel, boolean left) {
      Graphics2D g2 = (Graphics2D) g;

      g.setColor(Color.black);
      FontMetrics fm = this.getFontMetrics(g.getFont());
      if (left) {
         g2.drawLine(xPixelStartUserArea, yPixelStartUserArea, xPixelStartUserArea, yPixelStopUserArea);
      }
      else {
         g2.drawLine(xPixelStopUserArea, yPixelStartUserArea, xPixelStopUserArea, yPixelStopUserArea);
      }

      int spaceMinDigit = fm.stringWidth("8");
      int heightLabel = fm.getHeight();
      int tlx1, tly1, tlx2;
      if (left) {
         spaceMinDigit = -2 * spaceMinDigit;
         tlx1 = xPixelStartUserArea;
         tlx2 = xPixelStartUserArea + 4;
      }
      else {
         spaceMinDigit = 2;
         tlx1 = xPixelStopUserArea;
         tlx2 = xPixelStopUserArea - 4;
      }

      for (int i = 0; i < tics.size(); i++) {
         // Same conversion as yScaleIt.
         tly1 = (int) ((tics.elementAt(i) - yUserStart) / yScale) + this.yPixelStartUserArea;
         g2.drawLine(tlx1, tly1, tlx2, tly1);
         String s = ticsLabel.elementAt(i);
         int x = 3;
         if (left) {
            // Left labels end at the axis line, right-aligned by their width, and right labels
            // start 3 pixels right of it; heightLabel/2 - 3 lowers the baseline to roughly center
            // the text on the tic.
            x = -fm.stringWidth(s);
         }
         g2.drawString(s, tlx1 + x, tly1 + heightLabel / 2 - 3);
      }
   }


   /**
    * When top is true, the line and tics go on yPixelStopUserArea with label baselines font height
    * + 2 pixels below it; otherwise they go on yPixelStartUserArea with baselines 4 pixels above
    * it.
    */
   private void drawXAxe(Graphics g, Vector<Double> tics, Vector<String> ticsLabel, boolean top) {
      Graphics2D g2 = (Graphics2D) g;

      g.setColor(Color.black);
      FontMetrics fm = this.getFontMetrics(g.getFont());
      if (top) {
         g2.drawLine(xPixelStartUserArea, yPixelStopUserArea, xPixelStopUserArea, yPixelStopUserArea);
      }
      else {
         g2.drawLine(xPixelStartUserArea, yPixelStartUserArea, xPixelStopUserArea, yPixelStartUserArea);
      }

      int spaceMinDigit = fm.getHeight();
      spaceMinDigit += 2;
      int tly1, tly2, tlx1;
      if (top) {
         tly1 = yPixelStopUserArea;
         tly2 = yPixelStopUserArea - 4;
      }
      else {
         spaceMinDigit = -4;
         tly1 = yPixelStartUserArea;
         tly2 = yPixelStartUserArea + 4;
      }

      for (int i = 0; i < tics.size(); i++) {
         tlx1 = xScaleIt(tics.elementAt(i));
         g2.drawLine(tlx1, tly1, tlx1, tly2);
         String s = ticsLabel.elementAt(i);
         int x = fm.stringWidth(s);
         // Centers the label on its tic but keeps it within the plot width: a tic at 45 with a
         // 20-pixel label in area 40..360 gives 35, which is raised to 40.
         x = Math.min(Math.max(tlx1 - x / 2, xPixelStartUserArea), xPixelStopUserArea - x);
         g2.drawString(s, x, tly1 + spaceMinDigit);
      }
   }


   private void drawYLabel(Graphics g) {
      if (yLabel == null)
         return;
      Graphics2D g2 = (Graphics2D) g;

      g.setColor(Color.black);
      FontMetrics fm = this.getFontMetrics(g.getFont());

      // After rotating by -pi/2, drawing at (u, v) lands at screen (v, -u), so the label starts 10
      // pixels from the left edge at the vertical middle of the area plus half its width and reads
      // upward; rotating back leaves the layer graphics unrotated.
      g2.rotate(-Math.PI / 2);
      int voffset = 10, hoffset;
      hoffset = -((yPixelStartUserArea + yPixelStopUserArea) / 2 + fm.stringWidth(yLabel) / 2);
      g2.drawString(yLabel, hoffset, voffset);
      g2.rotate(Math.PI / 2);
   }


   private void drawXLabel(Graphics g) {
      if (xLabel == null)
         return;
      Graphics2D g2 = (Graphics2D) g;

      g.setColor(Color.black);
      FontMetrics fm = this.getFontMetrics(g.getFont());

      int hoffset, voffset;
      // Baseline 2 pixels above the panel bottom, using the height stored by the last paint, or
      // the constructor height before that.
      voffset = ysize - 2;
      hoffset = (xPixelStartUserArea + xPixelStopUserArea) / 2 - fm.stringWidth(xLabel) / 2;
      g2.drawString(xLabel, hoffset, voffset);
   }


   private void drawTitle(Graphics g) {
      if (title == null)
         return;

      int spaceToTopUserArea = 4;
      Graphics2D g2 = (Graphics2D) g;

      g.setColor(Color.black);
      FontMetrics fm = this.getFontMetrics(g.getFont());

      int hoffset, voffset;
      // Baseline 4 pixels above the plot area, centered horizontally on it.
      voffset = yPixelStartUserArea - spaceToTopUserArea;
      hoffset = (xPixelStartUserArea + xPixelStopUserArea) / 2;
      g2.drawString(title, hoffset - fm.stringWidth(title) / 2, voffset);
   }


   /**
    * Fills the whole panel with the component background, then fills in gray 220 only the pixels
    * strictly between the area's edges, where the axis lines go.
    */
   private void drawBackground() {
      this.OSILayer[0].setOffscreenImage(getSize().width, getSize().height);
      this.gOSILayer[0] = this.OSILayer[0].getOffscreenGraphics();
      this.gOSILayer[0].setPaintMode();
      this.gOSILayer[0].setColor(this.getBackground());
      this.gOSILayer[0].fillRect(0, 0, getSize().width, getSize().height);
      this.gOSILayer[0].setColor(Color.lightGray);
      this.gOSILayer[0].setColor(new Color(220, 220, 220));
      this.gOSILayer[0].fillRect(xPixelStartUserArea + 1, yPixelStartUserArea + 1, xPixelStopUserArea
            - xPixelStartUserArea - 1, yPixelStopUserArea - yPixelStartUserArea - 1);

      // The font is set before the axes are drawn so that the FontMetrics they read match the text
      // drawn.
      Font f = new Font("TimesRoman", Font.PLAIN, 12);
      this.gOSILayer[0].setFont(f);

      drawXAxe(gOSILayer[0], xTopTicsLocation, xTopTicsLabel, true);
      drawXAxe(gOSILayer[0], xBottomTicsLocation, xBottomTicsLabel, false);
      drawYAxe(gOSILayer[0], yLeftTicsLocation, yLeftTicsLabel, true);
      drawYAxe(gOSILayer[0], yRightTicsLocation, yRightTicsLabel, false);
      drawTitle(gOSILayer[0]);
      drawXLabel(gOSILayer[0]);
      drawYLabel(gOSILayer[0]);

   }


   /**
    * Unrounded versions of the scale conversions, used for the arrow geometry.
    */
   private double yScaleItDouble(double y) {
      return (((y - yUserStart) / yScale) + this.yPixelStartUserArea);
   }


   private double xScaleItDouble(double x) {
      return (((x - xUserStart) / xScale) + this.xPixelStartUserArea);
   }


   /**
    *  assuming the construction of higher layer data is always based upon
    *  a base (lower) layer, any change to a layer invalidates all further
    *  layers above 
    */
   public void destroyUpperLayers(int anyLayer) {
      // For layer 4 nothing is discarded; after a change to layer 0, layers 1 to 4 all are, and
      // refresh then shows nothing until a layer above 0 is drawn.
      for (int layer = (anyLayer + 1); layer < this.OSILayer.length; layer++) {
         this.OSILayer[layer].destroyOffscreenImage();
      }
   }


   /**
    * Debug listing of each layer's image reference on standard output.
    */
   public void printLayers() {
      for (int i = 0; i < this.OSILayer.length; i++) {
         System.out.println("ApesCanvas.printLayers -->> Layer No " + i + " image pointert="
               + this.OSILayer[i].getOffscreenImage());
      }
   }


   public void showTrace() {
      // A new Throwable captures the current call stack without being thrown.
      StackTraceElement[] ste = (new Throwable()).getStackTrace();
      System.out.println("+--------STACK------------------------------------------+");
      for (int i = 0; i < ste.length; i++) {
         // Only frames from classes under the org.renvivel.paos.apes prefix are printed.
         if (ste[i].toString().startsWith("org.renvivel.paos.apes"))
            System.out.println("| " + ste[i]);
      }
      System.out.println("+---END--STACK------------------------------------------+");
   }
}
