package org.renvivel.paos.apes.baseline;

import ch.unige.obs.skops.elevationPlot.InterfaceElevationPlotListener;
import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import javax.swing.event.EventListenerList;

import org.renvivel.paos.apes.preferences.EnumPreferences;
import org.renvivel.paos.apes.preferences.ModelPreferences;

public class ModelBaseLine extends MvcModelWithEnumAbstract<EnumBaseLine> {

  private EventListenerList baseLineListenerList;

  // vecteur baseline en repere ENU
  private double[] bvect = {0.0, 0.0, 0.0};

  // Il y a 528 combinaisons d'ao telescope differents pour le VLTI
  private BaseLine[] baseLineArray = new BaseLine[528];

  private int indexMaxOfAuthorisedBaseLines;
  private int indexBaseLineArrayCrt = -1; // no baseline chosen yet
  private ModelStations modelStations;
  private boolean isEnabledToPropagateChange = false;

  private static ModelBaseLine instance = null;

  public static ModelBaseLine getInstance() {
    if (null == instance) {
      instance = new ModelBaseLine();
    }

    return instance;
  }

  /**
   * Order matters: the station model must exist before the list is built, the list must be sorted
   * before the preferred name is looked up, and the propagation flag is set last so nothing is
   * propagated during construction.
   */
  private ModelBaseLine() {
    baseLineListenerList = new EventListenerList();

    BaseLine.setCurrentTypeOfSorting(BaseLine.SortMode.BY_ANGLE);

    values = new Object[EnumBaseLine.values().length];

    // the Raw method allow to set without event, open to a possible future listener
    setValueRaw(EnumBaseLine.BASELINE_STR, "A0-J4");
    setValueRaw(EnumBaseLine.MAPCHANGE_BOOL, Boolean.valueOf(false));

    modelStations = ModelStations.getInstance();

    generateBaseLineArrayForAllAuthorisedBaseLines();

    // Sort for angles
    sortBaseLineSelection();

    // Mise a jour du vecteur bvect
    String prefStrValue = ModelPreferences.getInstance().getPrefStrValue(EnumPreferences.PREFBASELINE_STR);
    // If the stored preference names a pair that is not in the list, the index becomes -1, a
    // warning is printed and bvect stays at zero.
    setValueRaw(EnumBaseLine.BASELINE_STR, prefStrValue);
    indexBaseLineArrayCrt = getBaseLineArrayIndexesFromBaseLineName(prefStrValue);
    assignBvectFromIndexBaseLineArray(indexBaseLineArrayCrt);

    isEnabledToPropagateChange = true;
  }

  // ===================================================================================================================
  // ===================================================================================================================
  //
  // USEFUL METHODS
  //
  // ===================================================================================================================
  // ===================================================================================================================
  //
  // Assign baseline corresponding to a given index of the BaseLineArray
  //
  public void setBaseLineFromBaseLineArrayIndex(int inBaseLineArrayIndex) {
    // An index past the last authorised entry is clamped to it; for example 600 with a last index
    // of 20 selects entry 20.
    int baseIndex = Math.min(inBaseLineArrayIndex, indexMaxOfAuthorisedBaseLines);
    indexBaseLineArrayCrt = baseIndex;
    if (baseIndex < 0) {
      if (indexBaseLineArrayCrt == 0) {
        setBaseLineFromBaseLineArrayIndex(0);
      } else {
        // A negative index clears the current baseline name.
        setBaseLine("");
      }
    } else {
      setBaseLine(baseLineArray[indexBaseLineArrayCrt].getBaseLineName());
    }
  }

  // ===================================================================================================================
  // ===================================================================================================================
  //
  // Find indexes in the StationList from a given BaseLineName
  //
  public int getStartStationIndexFromBaseLineName(String inBaseLineName) {
    return getStationIndexFromStationName(BaseLineNameUtilities.getOrderedFirstNameBaseLine(inBaseLineName));
  }

  // ===================================================================================================================
  // ===================================================================================================================
  //
  // Find indexes in the StationList from a given BaseLineName
  //
  public int getStopStationIndexFromBaseLineName(String inBaseLineName) {
    return getStationIndexFromStationName(BaseLineNameUtilities.getOrderedSecondNameBaseLine(inBaseLineName));
  }

  // ===================================================================================================================
  // ===================================================================================================================
  //
  // Find the indexes of the current combination of variable index times in BaseLineArray from a BaseLineName
  //
  public int getBaseLineArrayIndexesFromBaseLineName(String inBaseLineName) {
    return getIndexBaseLineArrayFromIndexes(getStartStationIndexFromBaseLineName(inBaseLineName),
        getStopStationIndexFromBaseLineName(inBaseLineName));
  }

  // ===================================================================================================================
  // ===================================================================================================================
  //
  // Return an ID of the station corresponding to a given Name thanks to the ModelStations
  //
  public int getStationIndexFromStationName(String inStationName) {
    // When the same name occurs more than once, the last matching station index wins; -1 means no
    // station has that name.
    int returnIndex = -1;

    // to avoid exception in debug mode
    if (inStationName.trim().length() == 0) {
      return returnIndex;
    }

    // Comparaison of both station names
    for (int i = 0; i <= modelStations.getNumberOfStations(); i++) {
      if (modelStations.getStationName(i).compareTo(inStationName) == 0) {
        returnIndex = i;
      }
    }
    return returnIndex;
  }

  // ===================================================================================================================
  // ===================================================================================================================
  //
  // Load a file with a subset of available base lines
  //
  public void readConfigFileWithAvailableBaseLines() {
    String str_vec;

    // Reset the state of the stations
    for (int i = 0; i <= modelStations.getNumberOfStations(); i++) {
      modelStations.setStationInUse(i, false);
    }

    try {

      InputStream in = this.getClass().getResourceAsStream("cf/AvailableBaselines.cf");

      BufferedReader buf_in = new BufferedReader(new InputStreamReader(in));

      // Reading the file story the baseline that are allowed
      indexMaxOfAuthorisedBaseLines = -1;
      while ((str_vec = buf_in.readLine()) != null) {
        // Only take the niot comment line
        if (str_vec.startsWith("#") || str_vec.trim().length() == 0 || str_vec.startsWith(" ")) {
          continue;
        }
        indexMaxOfAuthorisedBaseLines++;
        baseLineArray[indexMaxOfAuthorisedBaseLines] = new BaseLine(str_vec, indexMaxOfAuthorisedBaseLines);
        System.out.println("On stocke >" + str_vec + "< dans position " + indexMaxOfAuthorisedBaseLines);

        // activate the stations used
        modelStations.setStationInUse(baseLineArray[indexMaxOfAuthorisedBaseLines].getStartIndex(), true);
        modelStations.setStationInUse(baseLineArray[indexMaxOfAuthorisedBaseLines].getStopIndex(), true);

      }
      buf_in.close();
      setStationMvcSendEvent();
    }

    catch (IOException err) {
      System.out.println("readConfigFileWithAvailableBaseLines: Error during reading config file=" + err.toString());
    }

    System.out
        .println("readConfigFileWithAvailableBaseLines end, indexMaxOfAuthorisedBaseLines=" + indexMaxOfAuthorisedBaseLines);
  }

  // set a given baseline
  public void setSingleBaseLine(String inBaseLineName) {
    // Reset the state of the stations
    for (int i = 0; i <= modelStations.getNumberOfStations(); i++) {
      modelStations.setStationInUse(i, false);
    }

    int startIndex = getStartStationIndexFromBaseLineName(inBaseLineName);
    int stopIndex = getStopStationIndexFromBaseLineName(inBaseLineName);

    indexMaxOfAuthorisedBaseLines = 0;

    // This single entry is overwritten by the regeneration below, which pairs the only two
    // stations in use; the list ends up with that pair if isBaseAllowed accepts it, or empty
    // otherwise.
    baseLineArray[indexMaxOfAuthorisedBaseLines] = new BaseLine(startIndex, stopIndex, indexMaxOfAuthorisedBaseLines);

    // activate the stations used
    modelStations.setStationInUse(baseLineArray[indexMaxOfAuthorisedBaseLines].getStartIndex(), true);
    modelStations.setStationInUse(baseLineArray[indexMaxOfAuthorisedBaseLines].getStopIndex(), true);

    generateBaseLineArrayForAllAuthorisedBaseLines();
    setBaseLine(inBaseLineName);

    setStationMvcSendEvent();
  }

  public void selectVLT() {
    // Stations 0 to 3 are switched on in addition to any already in use.
    for (int i = 0; i <= 3; i++)// activate the stations used
    {
      modelStations.setStationInUse(i, true);
    }
    generateBaseLineArrayForAllAuthorisedBaseLines();

    setStationMvcSendEvent();
  }

  public void enableAllStations() {
    for (int i = 0; i <= modelStations.getNumberOfStations(); i++) {
      modelStations.setStationInUse(i, true);
    }

    generateBaseLineArrayForAllAuthorisedBaseLines();

    setStationMvcSendEvent();
  }

  public void unselectVLT() {

    // Only stations 0 to 3 are switched off; other stations keep their state.
    for (int i = 0; i <= 3; i++)// deactivate the stations
    {
      modelStations.setStationInUse(i, false);
    }
    generateBaseLineArrayForAllAuthorisedBaseLines();

    setStationMvcSendEvent();
  }

  public void disableAllStations() {
    // Reset the state of the stations
    for (int i = 0; i <= modelStations.getNumberOfStations(); i++) {
      modelStations.setStationInUse(i, false);
    }

    // With no station in use, the list becomes empty and the last index is -1.
    generateBaseLineArrayForAllAuthorisedBaseLines();

    setStationMvcSendEvent();
  }

  public void setStationMvcSendEvent() {
    if (isEnabledToPropagateChange) {
      // IMPLEMENT VERY LARGE OBSERVER PATTERN WITH BASELINE AND STATIONS
    }
  }

  // ===================================================================================================================
  // ===================================================================================================================
  //
  // Generate the selectable baseline list from a given subset of stations
  //
  public void generateBaseLineArrayForAllAuthorisedBaseLines() {
    // The list is rebuilt from slot 0, and the last authorised index is the count minus one.
    // Starting j at i + 1 yields each unordered pair once, with the lower station index as start.
    // The array size 528 is 33*32/2, one slot per pair of 33 stations.
    indexMaxOfAuthorisedBaseLines = -1;
    for (int i = 0; i <= modelStations.getNumberOfStations(); i++) {
      if (modelStations.isStationInUse(i)) {
        // baseLine a former station only if the 2nd one is also available for selection
        for (int j = i + 1; j <= modelStations.getNumberOfStations(); j++) {
          // check if i station is not the same as j station
          if (modelStations.getStationName(i).compareTo(modelStations.getStationName(j)) != 0) {
            // Check if j station is also selected
            if (modelStations.isStationInUse(j)) {
              if (isBaseAllowed(modelStations.getStationName(i), modelStations.getStationName(j))) {
                indexMaxOfAuthorisedBaseLines++;

                baseLineArray[indexMaxOfAuthorisedBaseLines] = new BaseLine(i, j, indexMaxOfAuthorisedBaseLines);
              }
            }
          }
        }
      }
    }
  }

  // ===================================================================================================================
  // ===================================================================================================================
  //
  // Test whether a baseline between two stations is allowed
  //
  public Boolean isBaseAllowed(String a, String b) {
    // check equality
    if (a.compareTo(b) == 0) {
      // Identical names never form a baseline.
      return false;// ? Une base ne doit pas etre "oui ou non autorisee" mais autorisee ou non
    }

    // Check first letter (must be a G, A or J) and it must be the same for a or b
    String first = a.substring(0, 1);
    if (!b.startsWith(first)) {
      return true;
    }
    // Two G stations are allowed only when exactly one of them is G2: G1-G2 is allowed, G1-G3 is
    // not.
    if (first.compareTo("G") == 0) {
      // If a is the G2 then b can be not a G2
      Boolean argA = (a.compareTo("G2") == 0) ? true : false;

      // If But actually b is the G2 then not so fast...
      Boolean argB = (b.compareTo("G2") != 0) ? true : false;

      if (argA ^ argB) {
        return false;
      }
    } else if (first.compareTo("J") == 0) {
      // If a and b are j1-j2 or j3-j4 or j1-j3 or j2-j4, this base is not allowed.

      // If a is the J1 or J2, then b can't be a J1 or J2
      Boolean argA = ((a.compareTo("J1") == 0) || (a.compareTo("J2") == 0)) ? true : false;
      // If not, b can not be j3 or j4

      // If But actually b is the J3 or J4 then not so fast...
      Boolean argB = ((b.compareTo("J1") != 0) && (b.compareTo("J2") != 0)) ? true : false;

      if (argA ^ argB) {
        return false;
      }
    }

    else {
      // Two stations that share any other first letter, for example two A stations, are never
      // allowed.
      return false;
    }
    return true;
  }

  // ===================================================================================================================
  // ===================================================================================================================
  //
  // Extract and return baselinename for first and second station
  //
  public String getFirstStationName() {
    String baseLineCrt = getBaseLine();

    // to avoid exception in DEBUG mode
    if (baseLineCrt.trim().length() == 0) {
      return "";
    } else {
      // A non-blank baseline name must contain '-', as in "A0-J4", or substring is given -1.
      return baseLineCrt.substring(0, baseLineCrt.indexOf("-"));
    }

  }

  public String getSecondStationName() {
    String baseLineCrt = getBaseLine();

    // to avoid exception in DEBUG mode
    if (baseLineCrt.trim().length() == 0) {
      return "";
    } else {
      // Without a '-' the whole name is returned, since indexOf gives -1 and the start becomes 0.
      return baseLineCrt.substring(baseLineCrt.indexOf("-") + 1);
    }

  }

  public void sortBaseLineSelection() {
    // Sort
    Arrays.sort(baseLineArray, 0, indexMaxOfAuthorisedBaseLines + 1);
  }

  // ===================================================================================================================
  // ===================================================================================================================
  //
  // Return the index of the current baseline within the baseline list
  // thanks to the indexes of its components
  //
  public int getIndexBaseLineArrayFromStationIndexes(int inStartArrayIndex, int inStopArrayIndex) {

    int intReturn = -1;

    // Parcours des stations composant la baseline
    for (int i = 0; i <= indexMaxOfAuthorisedBaseLines; i++) {
      // A pair matches in either station order, and the first match is returned.
      if ((baseLineArray[i].getStartIndex() == inStartArrayIndex && baseLineArray[i].getStopIndex() == inStopArrayIndex)
          || (baseLineArray[i].getStartIndex() == inStopArrayIndex && baseLineArray[i].getStopIndex() == inStartArrayIndex)) {
        intReturn = i;
        break;
      }
    }
    return intReturn;
  }

  // ===================================================================================================================
  // ===================================================================================================================
  //
  // Assign the bvect vector (ENU) from the baseline at the given index
  //
  private void assignBvectFromIndexBaseLineArray(int inIndexBaseLineArray) {

    if (inIndexBaseLineArray >= 0) {
      // The vector is stored as North, East, Up in slots 0, 1 and 2.
      bvect[0] = baseLineArray[inIndexBaseLineArray].getNorth();
      bvect[1] = baseLineArray[inIndexBaseLineArray].getEast();
      bvect[2] = baseLineArray[inIndexBaseLineArray].getUp();
    } else {
      // On a negative index the previous vector is kept unchanged.
      System.out.println("ModelBaseLine:!!!!!!!WARNING negatif index in assignBvectFromIndexBaseLineArray()");
    }

  }

  // ===================================================================================================================
  // ===================================================================================================================
  //
  // Return the index of the current baseline within the baseline list
  // thanks to the indexes of its components
  //
  private int getIndexBaseLineArrayFromIndexes(int inStartArrayIndex, int inStopArrayIndex) {
    for (int i = 0; i <= indexMaxOfAuthorisedBaseLines; i++) {
      if ((baseLineArray[i].getStartIndex() == inStartArrayIndex && baseLineArray[i].getStopIndex() == inStopArrayIndex)
          || (baseLineArray[i].getStartIndex() == inStopArrayIndex && baseLineArray[i].getStopIndex() == inStartArrayIndex)) {
        return i;
      }
    }
    return -1;
  }

  // ===================================================================================================================
  // ===================================================================================================================
  //
  // GETTER BLOC
  //

  public double[] getBVect() {
    // This returns the internal array, so changes made by a caller alter the model's vector.
    return bvect;
  }

  public int getIndexBaseLineArrayCrt() {
    return indexBaseLineArrayCrt;
  }

  public int getIndexMaxOfAuthorisedBaseLines() {
    return indexMaxOfAuthorisedBaseLines;
  }

  public String getBaseLine() {
    return getStringValue(EnumBaseLine.BASELINE_STR);
  }

  public BaseLine getBaseLine(int inIndexBaseLine) {
    // The index is not checked against the authorised range, so slots past it may hold entries
    // from an earlier, longer list, or null.
    return baseLineArray[inIndexBaseLine];
  }

  public BaseLine[] getBaseLineArray() {
    return baseLineArray;
  }
  // ===================================================================================================================
  // ===================================================================================================================
  //
  // SETTER BLOC
  //

  public void setIndexBaseLineArrayCrt(int inIndexBaseLineArrayCrt) {
    // Only the index changes; the name and bvect are not updated.
    indexBaseLineArrayCrt = inIndexBaseLineArrayCrt;
  }

  // A revoir parce que la methode suivante fait la meme chose
  public void setIndexBaseLineArrayCrtFromBaseLineName(String inBaseLineName) {
    indexBaseLineArrayCrt = getBaseLineArrayIndexesFromBaseLineName(inBaseLineName);
  }

  public void setBaseLine(String inBaseLineName) {
    // The index and bvect are updated before setValue fires the event, so anything reading the
    // model during the event sees the new vector. The preference is saved even when the name is
    // unchanged.
    indexBaseLineArrayCrt = getBaseLineArrayIndexesFromBaseLineName(inBaseLineName);
    assignBvectFromIndexBaseLineArray(indexBaseLineArrayCrt);
    setValue(EnumBaseLine.BASELINE_STR, inBaseLineName);
    ModelPreferences.getInstance().setBaseLine(inBaseLineName);
  }

  @Override
  public void setValue(EnumBaseLine inKey, Object inValue) {
    // The stored value must be non-null. The constructor's raw assignments guarantee this, and
    // listeners are notified only when the value actually differs.
    if (!(values[inKey.ordinal()].equals(inValue))) {
      super.setValue(inKey, inValue);
      fireBaseLineChangedChanged();
    }
  }

  // ===================================================================================================================
  // ===================================================================================================================
  //
  // M V C
  //
  public void addBaseLineChangedListener(InterfaceElevationPlotListener inBaseLineListener) {
    // The new listener is called at once with the current station names, so it starts in step with
    // the model.
    baseLineListenerList.add(InterfaceElevationPlotListener.class, inBaseLineListener);
    System.out.println("-------addBaseLineChangedListener listener = " + inBaseLineListener);
    // Force to send an update
    inBaseLineListener.baseLineChanged(getFirstStationName(), getSecondStationName());
  }

  public void removeBaseLineChangedListener(InterfaceElevationPlotListener inBaseLineListener) {
    baseLineListenerList.remove(InterfaceElevationPlotListener.class, inBaseLineListener);
  }

  public void fireBaseLineChangedChanged() {
    // getListeners returns a copy of the array, so adding or removing listeners during the loop
    // does not affect this notification.
    Object[] listeners = baseLineListenerList.getListeners(InterfaceElevationPlotListener.class);
    System.out.println("--------fireBaseLineChangedChanged");
    showTrace();
    InterfaceElevationPlotListener listener;
    for (int i = 0; i < listeners.length; i++) {
      listener = (InterfaceElevationPlotListener) listeners[i];
      System.out.println("-------fireBaseLineChangedChanged listener = " + listener);
      listener.baseLineChanged(getFirstStationName(), getSecondStationName());
    }
  }

}
