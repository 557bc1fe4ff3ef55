/*
 * Builds a paged PDF observing schedule from an RDB table. It first checks that the required
 * columns exist, then asks the user where to save the file. Each page gets a six-hour
 * sidereal-time grid and a target list, with one box per target row drawn over the grid. The page
 * loop calls computeStartHour to pick the window, then createGrid and initGrid to lay out and
 * measure the grid, then fillTable, which adds rows through addExposure and places each box in a
 * free lane. All layout state lives in static fields that initGrid sets and the drawing helpers
 * read, so initGrid must run before fillTable on every page.
 */
package org.renvivel.paos.apes.scheduler;

import ch.unige.obs.skops.gui.LogMessagesFrame;
import ch.unige.obs.skops.ioCatalog.RdbFile;
import ch.unige.obs.skops.util.FileFilterGeneral;
import ch.unige.obs.skops.util.TimeConversion;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.renvivel.paos.apes.uif.ApesUif;

public class SchedulerPDF {

  //Attributes 

  private static BaseFont bf;

  //position in PDF coordinates system
  private static float areaWidth;
  private static float areaHeight;
  /**
   * Top-left corner of the drawing area in PDF points; y grows upward, so yStart is the top edge.
   */
  private static double xStart, yStart;
  /**
   * Points per displayed hour, set by initGrid as areaWidth / hours.
   */
  private static double xScale;
  /**
   * yScale is the vertical pitch of one lane: rowHeight plus rowSeparator, 12 points in all.
   */
  private static int yScale, rowHeight, rowSeparator;

  //hours position
  private static int startHour=-1, displayedHours;
  /**
   * Right-hand x end of the last box placed in each lane, reset to xStart by initGrid on every
   * page.
   */
  private static int[] freeZoneLimit=new int[100];

   //mandatory column list
   private static String[] mandatoryColumnsNames={"stype", "date", "star_id", "paf_name", "dpavgt", "start_sidt", "lst_min","lst_max"};
  /**
   * Set when any target row lacks a required value; it stays set across pages and decides whether
   * the final warning dialog appears.
   */
  private static boolean fillTableError;


  public SchedulerPDF(){
  }

  /**
   * Create PDF document and add table.
   */
  public static void createObservingSchedulePDF(RdbFile observingScheduleFile, String schedulingDirectory, String primaName) {
    
    //check for existence of mandatory columns
    try {
      // Missing columns abort before any dialog or file is created.
      observingScheduleFile.checkForExistingColumn(mandatoryColumnsNames);

    }catch (RdbFile.rdbNoExistingColumn rnec){

      LogMessagesFrame lmf=LogMessagesFrame.getInstance();
      lmf.appendQuietDate( 2, "PAF files are incompatible: ");
      lmf.appendQuiet( 4, "due to the latest improvements of APES");
      lmf.appendQuiet( 4, "your PAF files are incompatibles");
      lmf.appendQuiet( 4, "because some of them doesn't have the");
      
      lmf.appendQuiet( 4, "following column(s):");
      lmf.appendQuiet( 4, "");
      lmf.appendQuiet( 4, ""+rnec.getMessage());
      lmf.appendQuiet( 4, "");
      lmf.appendQuiet( 4, "Please remove them and restart the hardcopy");
      
      JOptionPane.showMessageDialog(null, "Incompatible PAF files:\n  more information in the \"Log Messages\" window.\n","Incompatible PAF files",JOptionPane.ERROR_MESSAGE);
      return;
    }
      JFileChooser chooser = new JFileChooser();
      FileFilterGeneral filter = new FileFilterGeneral();
      filter.addExtension("pdf");
      filter.setDescription("PDF file");
      chooser.setFileFilter(filter);
      chooser.setSelectedFile(new File(schedulingDirectory + "/ObservingSchedule.pdf"));
      //show gui for user to select path and directory.
      int returnVal = chooser.showSaveDialog(ApesUif.getInstance());
      // Nothing is written unless the user confirms the save dialog.
      if (returnVal == JFileChooser.APPROVE_OPTION) {
	File file=chooser.getSelectedFile();
      System.out.println("Saving: " + file.getName());
      System.out.println("Saving: " + file.getAbsolutePath());
      
      
      //create document
      Document document = new Document();
      
      // Each page overwrites this with computeStartHour before any drawing uses it.
      startHour= -1;
      {

	// lastLine starts at -1 so the page loop is entered even when the table has zero lines.
	int startLine= 0, lastLine=-1, page=0;
	try {
	    //create writer
	  PdfWriter writer = PdfWriter.getInstance(document,
						     new FileOutputStream(file.getAbsolutePath()));
	  document.open();
	  
	  //set page size
	  document.setPageSize(PageSize.A4);
	  
	  double documentWidth= document.getPageSize().width();
	  double documentHeight= document.getPageSize().height();
	  System.out.println("Document size = "+documentWidth+"x"+documentHeight);
	  
	  fillTableError=false;
	  displayedHours= 6;
	  
	  // fillTable returns getNbLines() once every line is consumed; otherwise it returns the first
	  // line the next page must start with.
	  while (lastLine != observingScheduleFile.getNbLines()) {
	    
	    //add content
	    page++;
	    Paragraph ph = new Paragraph("Observing Schedule for Prima "
					 +primaName
					 +"  Page "+page);
	    ph.setAlignment(Paragraph.ALIGN_RIGHT);
	    
	    document.add(ph);
	    PdfContentByte cb = writer.getDirectContent();
	    
	    // bf is read later by drawExpositionRectangle for the box labels.
	    bf= BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
	    
	    // The window is chosen from the first line of the page, so that line's start time falls
	    // inside it.
	    startHour= computeStartHour(observingScheduleFile, startLine);
		//draw grid line
	    PdfPTable table = createGrid(startHour,displayedHours);
	    table.setSpacingBefore((float)(documentHeight*0.02));
	    table.setWidthPercentage(90);
	    table.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    document.add(table);
	    // The grid must be added to the document first, because initGrid measures its width and
	    // row height.
	    initGrid(document,table, cb,startHour,displayedHours);
	    
		//draw sequence rectangle
	    PdfPTable expTable = addTable();
	    expTable.setSpacingBefore((float)(documentHeight*0.02));
	    expTable.setWidthPercentage(90);
	    expTable.setHorizontalAlignment(Element.ALIGN_RIGHT);
	    
	    // fillTable depends on the scale and lane state just set by initGrid.
	    lastLine = fillTable(expTable,cb,observingScheduleFile, startLine,startHour,displayedHours);
	    
	    document.add(expTable);
	    if (lastLine != observingScheduleFile.getNbLines() ) {
	      document.newPage();
	      startLine = lastLine;
	    }
	    
	    
	  }
	  // Shown only after all pages are written, so a partly incompatible file still produces a
	  // document.
	  if (fillTableError){
	    
	      JOptionPane.showMessageDialog(null,"Some incompatible PAF files:\n  your hardcopy is ready but incomplete\n  more information in the \"Log Messages\" window.\n","Incompatible PAF files",JOptionPane.WARNING_MESSAGE);
	  }
	}
	catch (DocumentException de) {
	  System.err.println(de.getMessage());
	  JOptionPane.showMessageDialog(null,"The hardcopy could not be written:\n  "+de.getMessage(),"Observing Schedule not written",JOptionPane.ERROR_MESSAGE);
	}
	catch (IOException ioe) {
	  System.err.println(ioe.getMessage());
	  JOptionPane.showMessageDialog(null,"The hardcopy could not be written:\n  "+ioe.getMessage(),"Observing Schedule not written",JOptionPane.ERROR_MESSAGE);
	}
	//close document
	document.close();
	
      }
      }  else {
      System.out.println("Save command cancelled by user.");
    }
    
  }
  
  /**
   * First-fit lane allocation in points: returns the lowest lane whose last box ends at or before
   * start, then records start + length - 1 as that lane's new end. For example, if lane 0 ends at
   * 200, a box at 150 of width 40 skips lane 0, takes lane 1 (still at xStart 88), and lane 1 then
   * ends at 189.
   */
  private static int getFreeLineNumber(int start, int length) {
    int i= 0;
    
    for (i= 0; i < freeZoneLimit.length; i++) {
      if (start >= freeZoneLimit[i]) {
	freeZoneLimit[i]= (start + length - 1);
	return i;
      }
    }
    // When all 100 lanes are busy it returns lane 0 without updating that lane's end.
    return 0;
  }
  
  /**
   * Create table.
   */
  private static PdfPTable addTable() {
    //table fonts
    Font fontTitle = new Font(Font.TIMES_ROMAN, 15);
    Font fontLabel = new Font(Font.TIMES_ROMAN, 10);
    
    //define table
    float[] columnList = { 0.04f,0.07f,0.07f,0.07f,0.07f,0.10f,0.58f };
    // Seven relative column widths summing to 1.0, with the last and widest column holding the PAF
    // name.
    PdfPTable table = new PdfPTable(columnList);
    
    //add header
    PdfPCell cell = new PdfPCell(new Phrase("Targets List", fontTitle));
    // The title spans all seven columns so the header row starts on a fresh row.
    cell.setColspan(7);
    table.addCell(cell);
    
    //add group headers
    table.addCell(new Phrase("#",fontLabel));
    table.addCell(new Phrase("Sid T",fontLabel));
    table.addCell(new Phrase("LST min",fontLabel));
    table.addCell(new Phrase("LST max",fontLabel));
    table.addCell(new Phrase("DIT",fontLabel));
    table.addCell(new Phrase("date",fontLabel));
    table.addCell(new Phrase("PAF name",fontLabel));
    
    return table;
  }
  
  /**
   * Fills one page's target list and timeline. It returns the line the next page must start from,
   * or getNbLines() once every line has been consumed, which is the value the caller's page loop
   * stops on.
   */
  private static int fillTable(PdfPTable expTable, PdfContentByte cb, RdbFile rdbFile, int beginLine,int startHour, int displayedHours){

    int exposureNumber=1;
    LogMessagesFrame lmf=LogMessagesFrame.getInstance();
    for (int line=beginLine; line < rdbFile.getNbLines(); line++) {
      // The 35-line cap counts every line from beginLine, including rows skipped by the type
      // filter.
      if (line-beginLine >= 35 )
	return line;

      // Only rows whose stype starts with T or PS become exposures; other rows are passed over.
      if (rdbFile.getContent("stype", line).startsWith("T")
	  || rdbFile.getContent("stype", line).startsWith("PS")) {
	double startSidt;
	double expoTime;
	try {
	  rdbFile.checkForNullColumn(mandatoryColumnsNames, line);
	  startSidt=0;
	  expoTime=0;
	  
	}catch (RdbFile.rdbNullColumn rnec){
	  lmf.appendQuietDate( 2, "PAF files are incompatible: ");
	  lmf.appendQuiet( 4, "due to the latest improvements of APES");
	  lmf.appendQuiet( 4, "your PAF files are incompatibles");
	  lmf.appendQuiet( 4, "because some of them doesn't have the");
	  lmf.appendQuiet( 4, "following column(s):");
	  lmf.appendQuiet( 4, "");
	  lmf.appendQuiet( 4, ""+rnec.getMessage());
	  lmf.appendQuiet( 4, "");
	  lmf.appendQuiet( 4, "Please remove them and restart the hardcopy");
	  // The level-1 summary header is logged only for the first failing row of the whole document,
	  // because fillTableError then stays true.
	  if (! fillTableError ) {
	    lmf.appendQuietDate( 1, "PAF files are incompatible: ");
	    lmf.appendQuiet( 4, "due to the latest improvements of APES");
	    lmf.appendQuiet( 4, "your PAF files are incompatibles");
	    lmf.appendQuiet( 4, "because some of them doesn't have the");
	    
	    lmf.appendQuiet( 4, "following descriptor(s):");
	    lmf.appendQuiet( 4, "");
	  }
	  lmf.appendQuiet( 4, "for: "+rdbFile.getContent("paf_name", line));
	  lmf.appendQuiet( 4, "missing descriptor: "+rnec.getMessage());
	  
	  fillTableError=true;
	  // The incomplete row is skipped; no table row or box is drawn for it.
	  continue;
	}
	try  {
	  // dpavgt is in seconds; for example, 2700 s becomes 0.75 h.
	  expoTime = rdbFile.getDoubleContent("dpavgt", line)/3600;
	  startSidt = rdbFile.getDoubleContent("start_sidt", line);
	  startSidt= (startSidt + 24) % 24;
	}catch (RdbFile.RdbNullValue rnv){ }
	
	  // Hours from the window start, wrapped over midnight. With startHour 18 and start 2.0, the
	  // shift is -16 + 24 = 8, which is at least 6, so the row moves to the next page.
	  double hShift= startSidt - startHour;
	  if (hShift < 0) {
	    hShift+= 24;
	  }
	  if (hShift >= displayedHours) {
	    return line;
	  } else {
	    
	    
	    // Lanes are allocated in points, from the box's x position and width.
	    int freeLine = getFreeLineNumber(xScaleIt(
						      startSidt), xSizeIt(
									  expoTime));
	    
	    // Only lanes 0 to 15 fit in the drawing area; a row needing lane 16 or higher starts the
	    // next page instead.
	    if (freeLine < 16 ) {
	      // The lane is passed as freeLine + 1, so boxes start one lane pitch below the top edge.
	      addExposure(expTable,cb,exposureNumber++,
			  startSidt,
			  rdbFile.getContent("lst_min", line),
			  rdbFile.getContent("lst_max", line),
			  expoTime,
			  rdbFile.getContent("date", line),
			  rdbFile.getContent("code", line),
			  rdbFile.getContent("paf_name", line),
			  freeLine+1);
	    } else {
	      return line;
	    }
	  }
      }
    }
    
    return rdbFile.getNbLines();
    
  }
  
  /**
   * Reads start_sidt for the given line, treating null as 0, and returns the six-hour boundary
   * below it: 13.2 gives 12, and 5.9 gives 0.
   */
  private static int computeStartHour(RdbFile rdbFile, int line){
    double startSidt=0;
    
    try     {
      startSidt = rdbFile.getDoubleContent("start_sidt", line);
    } catch (RdbFile.RdbNullValue rnv){
      startSidt = 0;
    }
    // Folded as fillTable folds it, so the window holds the line: -1.5 gives 22.5 and window 18.
    startSidt= (startSidt + 24) % 24;
    System.out.println("computeStartHour "+line+"    ------------------------->"+startSidt);
    if (startSidt < 6) {
      return  0;
      
    }else if (startSidt < 12) {
      return  6;
      
    }else if (startSidt < 18) {
      return 12;
      
    }else {
      return 18;
      
    }
    
  }
  
  /**
   * Adds one seven-cell row in the target-list column order and draws its matching box. The
   * parameter code is accepted but not placed in any cell.
   */
  private static void addExposure(PdfPTable table,PdfContentByte cb,int i,double sid_t, 
				  String lstMin,
				  String lstMax,
				  double dit,
				  String date,
				  String code,
				  String pafName,int line) {
    Font fontExpoDetail = new Font(Font.TIMES_ROMAN, 8);
    
    
    
    // Sidereal hours are converted to seconds for formatting; for example, 2.5 becomes 9000 s.
    String time = TimeConversion.convertSecToFormattedHM((int)(sid_t*3600));
    // Duration is shown in whole minutes, rounded down: 0.755 h gives 45 [m].
    int  ditMn= (int)Math.floor(dit*60);
    PdfPCell cell;
    
    cell = new PdfPCell(new Phrase(""+i, fontExpoDetail));
    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
    table.addCell(cell);
    
    cell = new PdfPCell(new Phrase(time, fontExpoDetail));
    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
    table.addCell(cell);
    
    
    cell = new PdfPCell(new Phrase(lstMin, fontExpoDetail));
    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
    table.addCell(cell);
    
    cell = new PdfPCell(new Phrase(lstMax, fontExpoDetail));
    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
    table.addCell(cell);
    
    cell = new PdfPCell(new Phrase(""+ditMn+"[m]", fontExpoDetail));
    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
    table.addCell(cell);
    
    cell = new PdfPCell(new Phrase(date, fontExpoDetail));
    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
    table.addCell(cell);
        
    table.addCell(new Phrase(pafName, fontExpoDetail));
    
    
    drawExpositionRectangle(cb,i,sid_t,dit,line);
    
  }
  
  //*************  rectangle  ************************************************************************
  private static PdfPTable createGrid(int startHour, int hours) {
    // The first row holds the hour labels, wrapped modulo 24, so startHour 18 gives 18:00 to
    // 23:00. The second row holds empty 220-point cells that form the area where boxes are drawn.
    PdfPTable table = new PdfPTable(hours);
    
    int h;
    for (int i= 0; i < hours; i++) {
      h= (i + startHour) % 24;
      table.addCell("" + h + ":00");
    }
    
    PdfPCell cell = new PdfPCell();
    for (int i= 0; i < hours; i++) {
      cell.setFixedHeight(220);
      table.addCell(cell);
    }
    return table;
  }
  /**
   * initial definition of grid.
   * first must draw the grid table
   */
  private static void initGrid(Document document, PdfPTable table, PdfContentByte cb,int startHour, int hours) {
    // areaHeight comes from row 1, the tall empty row, not from the label row.
    areaWidth= table.getTotalWidth();
    areaHeight= table.getRowHeight(1);
    xStart= 88;
    yStart= 536 + Math.round(areaHeight);
    // Only this assignment takes effect; with a 220-point row, yStart becomes 738.
    yStart= 518+Math.round(areaHeight);
    
    // For example, an areaWidth of 480 over 6 hours gives 80 points per hour.
    xScale= areaWidth / hours;
    
    rowHeight= 10;
    rowSeparator= 2;
    yScale= rowHeight + rowSeparator;
    // Every lane is reset to the left edge, so each page starts with empty lanes.
    for (int i= 0; i < freeZoneLimit.length; i++) {
      freeZoneLimit[i]= (int)xStart;
    }
  }
  
  /**
   * Strokes the computed drawing area in red, then restores black as the stroke color.
   */
  private static void checkArea(PdfContentByte cb) {
    cb.setLineWidth(1f);
    cb.setColorStroke(Color.red);
    cb.rectangle((int)xStart, (int)yStart - Math.round(
						       areaHeight), Math.round(
									       areaWidth), Math.round(
												      areaHeight));
    cb.stroke();
    
    cb.setColorStroke(Color.black);
    
  }
  
  /**
   * Here startHour is the exposure's start time, while xScaleIt still uses the static window
   * start. The box is filled white first so it hides whatever lies beneath it, then outlined in
   * black.
   */
  private static void drawExpositionRectangle(PdfContentByte cb,int i,double startHour, double hours, int line) {
    cb.setLineWidth(1f);
    
    int xScaleIt= xScaleIt(startHour);
    int xSizeIt= xSizeIt(hours);
    
    // Boxes are clipped at the right edge. With xStart 88, width 480, 80 points per hour and
    // window 18, a start of 23.5 lasting 1 h gives x 528 and width 80; since 608 exceeds 568, the
    // width is cut to 40.
    if ((xScaleIt + xSizeIt) > (xStart + areaWidth)) {
      xSizeIt= (int)(xStart + areaWidth - xScaleIt);
    }
    cb.setColorStroke(Color.black);
    cb.setColorFill(Color.white);
    cb.rectangle(xScaleIt(startHour), yScaleIt(line), xSizeIt, rowHeight);
    cb.fill();
    
    cb.setColorStroke(Color.black);
    cb.setColorFill(Color.black);
    cb.rectangle(xScaleIt(startHour), yScaleIt(line), xSizeIt, rowHeight);
    cb.stroke();
    
    //set label font
    cb.setFontAndSize(bf, rowHeight-2);
    cb.beginText();
    cb.showTextAligned(Element.ALIGN_LEFT, ""+i, xScaleIt(
							  startHour) + 4, yScaleIt(
										   line) + 2, 0);
    cb.endText();
    
    // The test uses the unclipped width, so a clipped box gets a ">" marker 8 points inside the
    // right edge.
    if (((xScaleIt + xSizeIt(hours)) > (xStart + areaWidth))) {
      cb.beginText();
      cb.showTextAligned(Element.ALIGN_LEFT, ">", (float)(xStart + areaWidth - 8),yScaleIt(line) + 2, 0);
      cb.endText();
    }
  }
  
  private static int xSizeIt(double hours) {
    // For example, 0.75 h at 80 points per hour gives 60.
    return (int)Math.round(xScale * hours);
  }
  
  private static int xScaleIt(double dat) {
    // Times earlier than the window start are moved into the next day. For example, with window
    // 18, 20.0 maps to 88 + 160 = 248.
    if (dat < startHour) {
      dat+= 24;
    }
    
    return (int)(xStart + Math.round(xScale * (dat - startHour)));
  }
  
  /**
   * Convert to the correct y value (from top) according to line number.
   */
  private static int yScaleIt(int linea) {
    // Each lane sits yScale points lower than the one above. With yStart 738, lane 1 gives 738 -
    // 12 - 5 = 721, and its 10-point box spans 721 to 731.
    return (int)(yStart - yScale * linea - 5);
  }
}
