package org.renvivel.paos.apes.baseline;

public class BaseLineNameUtilities {

	// Returns the alphabetically first station name of the baseline, "" if there is no separator
	public static String getOrderedFirstNameBaseLine(String baseLineName){
		String name = "";
		int separatorIndex = baseLineName.indexOf("-");
		if(separatorIndex == -1) return name;

		String firstName = baseLineName.substring(0, separatorIndex);
		// Everything after the first "-", including any further dashes.
		String secondName = baseLineName.substring(separatorIndex+1);
		firstName = localTelescopeName(firstName); // map UT names to local station names
		secondName = localTelescopeName(secondName); // map UT names to local station names
		if(firstName.compareTo(secondName)>0){
			String temp = firstName;
			firstName = secondName;
			secondName = temp;
		}
		return firstName;
	}

	// Returns the alphabetically second station name of the baseline, "" if there is no separator
	public static String getOrderedSecondNameBaseLine(String baseLineName){
		String name = "";
		int separatorIndex = baseLineName.indexOf("-");
		if(separatorIndex == -1) return name;

		String firstName = baseLineName.substring(0, separatorIndex);
		String secondName = baseLineName.substring(separatorIndex+1);
		firstName = localTelescopeName(firstName); // map UT names to local station names
		secondName = localTelescopeName(secondName); // map UT names to local station names
		if(firstName.compareTo(secondName)>0){
			String temp = firstName;
			firstName = secondName;
			secondName = temp;
		}
		return secondName;
	}
	
	// Mapping between UT telescope names and local station names:
	//	UT1:W1
	//	UT2:X1
	//	UT3:Y1
	//	UT4:Z1
	
	// returns the UT telescope name for a local station name, otherwise the input name
	public static String trueTelescopeName(String localName){
		if(localName.compareTo("W1")==0) return "UT1";
		if(localName.compareTo("X1")==0) return "UT2";
		if(localName.compareTo("Y1")==0) return "UT3";
		if(localName.compareTo("Z1")==0) return "UT4";
		return localName;
	}
	
	// returns the local station name for a UT telescope name, otherwise the input name
	public static String localTelescopeName(String trueName){
		if(trueName.compareTo("UT1")==0) return "W1";
		if(trueName.compareTo("UT2")==0) return "X1";
		if(trueName.compareTo("UT3")==0) return "Y1";
		if(trueName.compareTo("UT4")==0) return "Z1";
		return trueName;
	}
	

}
