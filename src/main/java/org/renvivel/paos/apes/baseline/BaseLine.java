/*
 * Represents a baseline between two stations held in ModelStations, built either from a text line
 * naming the stations and dates or from two station indices. Its angle, east and north offsets and
 * horizontal length are derived once at construction through setParameters. Instances are ordered
 * by compareTo according to a single static SortMode shared by every BaseLine, so calling
 * setCurrentTypeOfSorting changes how any later sort orders all baselines.
 */
package org.renvivel.paos.apes.baseline;

public class BaseLine implements Comparable<Object>{
	
	// Global parameter to set the type of sorting used by compareTo: by angle or by baseline length
	private static SortMode currentTypeOfSorting = SortMode.BY_ANGLE;
	
	private int startIndex;
	private int stopIndex;
	private String beginDate;
	private String endDate;
	private String baseLineName = "" ; // Warning: not necessarily the name defined in the ModelStations.
	private double angle;
	private double length;
	private double east;
	private double north;
	private double up;
	/**
	 * Caller-supplied position, stored unchanged and not used by compareTo, so a sorted baseline
	 * can be traced back to where it came from.
	 */
	private int originalIndex;

	// Builds a baseline from a line of the form "name beginDate endDate"
	public BaseLine(String s, int index){
		ModelBaseLine modelBaseLine = ModelBaseLine.getInstance();
		// Parsing of s:
		String[] tokens = s.split(" +");
		// The split treats one or more spaces as a single separator, so a line with fewer than
		// three tokens fails here with ArrayIndexOutOfBoundsException before the name is assigned.
		System.out.println("BaseLine:constructor:"+s+">>>"
				+tokens[0]+">>>"
				+tokens[1]+">>>"
				+tokens[2]);
		baseLineName = tokens[0];
		// Both names are mapped from UT names and put in alphabetical order before lookup, so
		// "B-A" and "A-B" both make startIndex point to A. The signs of east and north therefore
		// follow alphabetical order, not text order. With no "-", both lookups receive an empty
		// name.
		startIndex = modelBaseLine.getStationIndexFromStationName(BaseLineNameUtilities.getOrderedFirstNameBaseLine(baseLineName));
		stopIndex = modelBaseLine.getStationIndexFromStationName(BaseLineNameUtilities.getOrderedSecondNameBaseLine(baseLineName));
		originalIndex = index;
		beginDate = tokens[1];
		endDate = tokens[2];
		setParameters();
		
	}
	
	// Builds a baseline from two station indices of ModelStations
	public BaseLine(int firstStationIndex, int secondStationIndex, int index){
		ModelStations modelStations = ModelStations.getInstance();
		// Unlike the text constructor, the indices are used in the given order, so swapping the
		// arguments flips the signs of east and north.
		startIndex = firstStationIndex;
		stopIndex = secondStationIndex;
		// baseLineName is built as stationName-stationName
		baseLineName = modelStations.getStationName(firstStationIndex) +"-"+modelStations.getStationName(secondStationIndex);
		originalIndex = index;
		beginDate = "undefined";
		endDate = "undefined";
		setParameters();
	}
	
	private void setParameters(){
		ModelStations modelStation = ModelStations.getInstance();
		angle = Math.atan2(modelStation.getStationLatitude_rad(startIndex)-modelStation.getStationLatitude_rad(stopIndex),
				modelStation.getStationLongitude_rad(startIndex)-modelStation.getStationLongitude_rad(stopIndex));
		// The result is in radians within [0, π). For example, an atan2 result of -π/4 becomes
		// 7π/4 % π = 3π/4, the same value as the opposite direction gives, so A-B and B-A share
		// one angle.
		angle = (angle+(2*Math.PI))%(Math.PI); // angle varies between 0 and 180d
		// Offsets are always start minus stop, so the order of the two indices sets their signs.
		north = modelStation.getStationNorth(startIndex) - modelStation.getStationNorth(stopIndex);
		east = modelStation.getStationEast(startIndex) - modelStation.getStationEast(stopIndex);
		up = 0; // TODO: setup up parameter!
		// Only east and north enter the length, so it stays a horizontal distance whatever up
		// holds.
		length = Math.sqrt(Math.pow(east,2)+Math.pow(north,2));
	}
	
  public int compareTo(Object object) throws ClassCastException {
    if (!(object instanceof BaseLine)){
      throw new ClassCastException("A BaseLine object expected.");
    }
    if(currentTypeOfSorting.equals(SortMode.BY_ANGLE)){
	    double otherAngle = ((BaseLine) object).getAngle();
	    // Exact double equality gives 0 and any other difference gives 1 or -1. The static mode is
	    // read on each call, so it must not change while a sort is running.
	    if(this.getAngle() == otherAngle) return 0;
	    else if (this.getAngle() > otherAngle) return 1;
	    else return -1;
    }
    else{
	    double otherLength = ((BaseLine) object).getBaseLineLength();
	    if(this.getBaseLineLength() == otherLength) return 0;
	    else if (this.getBaseLineLength() > otherLength) return 1;
	    else return -1;
    }
  }
	
	public String getBeginDate(){
		return beginDate;
	}
	public String getEndDate(){
		return endDate;
	}
	public int getStartIndex() {
		return startIndex;
	}
	
	public int getStopIndex() {
		return stopIndex;
	}
	
	public double getEast(){
		return east;
	}
	
	public double getNorth(){
		return north;
	}
	
	public double getUp(){
		return up;
	}
	
	public double getBaseLineLength(){
		return length;
	}
	
	public double getAngle(){
		return angle;
	}
	
	public int getOriginalIndex(){
		return originalIndex;
	}

	public String getBaseLineName(){
		return baseLineName;
	}
	
	public static SortMode getCurrentTypeOfSorting(){
		return currentTypeOfSorting;
	}
	public static void setCurrentTypeOfSorting(SortMode typeOfSort){
		currentTypeOfSorting = typeOfSort;
	}
	
	public enum SortMode {
		BY_ANGLE, BY_BASELINELENGTH
	}
}
