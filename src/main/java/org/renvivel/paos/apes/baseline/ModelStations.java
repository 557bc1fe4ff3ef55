package org.renvivel.paos.apes.baseline;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A Model of the stations located on a grid
 * read from a "cf/StationCoordinates.cf" file using getResourceAsStream
 * UT and AT stations, at most 34.
 */
public class ModelStations 
{
	private int numberOfStations;
	
	/**
	 * Fixed at 34 slots; a file with more data lines fails with an array index error.
	 */
	private Station[] stationsList = new Station[34];
    private static ModelStations instance;
    
    /**
     * Build the OnlyInstance of this Singleton
     * 
     * @return the only instance
     */
    public static ModelStations getInstance()
    {
        if ( null == instance) instance = new ModelStations() ;
        return instance;
    }
    
    /**
     * private Constructor . Read the file and size all elements of station tables.
     */
    private ModelStations()
    {
    	initStationsConfiguration();
    }
    
    /**
     * Load the station properties 
     */
	private void initStationsConfiguration()
	{
		String[] sa = new String[6];	// Create array of n String and... 
		for (int i = 0; i < sa.length ; i++) sa[i] = new String();	// ...set each to a String
		
		// Pre-incremented before each store, so this ends as the index of the last station: 3
		// stations give 2, none give -1.
		numberOfStations = -1;
        // The reader is closed on every way out, a read or parse error included.
        try (InputStream inputStream = this.getClass().getResourceAsStream( "cf/StationCoordinates.cf");
	        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream)))
        {
            
	        String str;
            while ((str = in.readLine()) != null) 
            {
            	// Comment lines, blank lines and lines starting with a space are skipped.
            	if ( str.startsWith("#") ) continue;
            	if ( str.trim().length() == 0 ) continue;
            	if ( str.startsWith(" ") ) continue;
            	
            	// Each data line needs six comma-separated fields: name, type, then four numbers.
            	sa = str.split(",");
            	System.out.println(str + ">>>" + sa[0] + ">>>" + sa[1] + ">>>" + sa[2] + ">>>" + sa[3] + ">>>" + sa[4]);
            	numberOfStations++;
            	// Only a type field equal to exactly "UT" marks a UT station; every station starts
            	// in use.
            	stationsList[numberOfStations] = new Station(sa[0], sa[1].compareTo("UT") == 0, true, Double.valueOf(sa[2]), Double.valueOf(sa[3]), Double.valueOf(sa[4]), Double.valueOf(sa[5]));        
            }
        }
        catch (IOException e)
        {	
            System.out.println("Error during reading config file=" + e.toString());
        }	
	}

	public int getNumberOfStations() {return numberOfStations;}
    
    public double getStationLongitude_rad(int st) {return stationsList[st].getLongitude_rad();}
    public double getStationLatitude_rad(int st) {return stationsList[st].getLatitude_rad();}
    public double getStationEast(int st) {return stationsList[st].getEast();}
    public double getStationNorth(int st) {return stationsList[st].getNorth();}
    public String getStationName(int st) {return stationsList[st].getName();}
    public boolean isStationTypeUT(int st) {return stationsList[st].isTypeUT();}

    public boolean isStationInUse(int st){return stationsList[st].isInUse();}
	public void setStationInUse(int st, boolean b) {stationsList[st].setInUse(b);}
	
}
