/*
 * Keeps a sampled track, in milliarcseconds, of the offset a star's planets cause in its position,
 * and recomputes it when a date, target star, orbital-parameter or preference model it listens to
 * changes. valueChanged sets a window from a chosen number of years before the current date to one
 * year after it. computeOrbitalMotion then refreshes each planet's constants A, B, F and G, and
 * sums every planet's offset at evenly spaced dates into two shared buffers. Each offset comes
 * from the mean anomaly and the eccentric anomaly, which is solved from Kepler's equation by
 * Halley iteration. Callers read copies of the filled part of the buffers and the largest absolute
 * offsets, and map dates to sample indices.
 */
package org.renvivel.paos.apes.astrometry;

import ch.unige.obs.skops.modelEnums.EnumObservationDate;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;
import ch.unige.obs.skops.mvc.MvcModelBasicAbstract;
import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;
import ch.unige.obs.skops.util.Coordinates;

import java.util.UUID;

import org.renvivel.paos.apes.modelEnums.EnumOrbitalParams;
import org.renvivel.paos.apes.models.GroupModelOrbitalParams;
import org.renvivel.paos.apes.models.ModelGlobals;
import org.renvivel.paos.apes.models.ModelOrbitalParams;
import org.renvivel.paos.apes.models.ModelTargetStar;
import org.renvivel.paos.apes.preferences.EnumPreferences;
import org.renvivel.paos.apes.preferences.ModelPreferences;

public class ModelOrbitalMotion extends MvcModelBasicAbstract implements
      InterfaceMvcListener{


  /**
   * UUID of the last event handled, compared by reference in valueChanged so that repeats of one
   * change are dropped.
   */
  private UUID lastUUID = null;


  /**
   * Capacity of both sample buffers and upper bound on indexLimit.
   */
  private int BUFFERSIZE = 10000;

  /**
   * Number of valid samples from the last computation, from 0 to BUFFERSIZE. Before any
   * computation it is BUFFERSIZE, so the getters return that many zeros.
   */
  private int indexLimit = BUFFERSIZE;


  /**
   * Summed offset of all planets for each sample. Entries at or past indexLimit may hold values
   * from an earlier, longer run and are never copied out.
   */
  private double[] xiOrbitalCoord_mas = new double[BUFFERSIZE];

  private double[] etaOrbitalCoord_mas = new double[BUFFERSIZE];

  /**
   * Largest absolute summed offsets over the valid samples, reset to 0 at each computation.
   */
  private double xiAbsMaxDeltaOrbitalCoord_mas;

  private double etaAbsMaxDeltaOrbitalCoord_mas;



  /**
   * The window's MJD bounds are set in valueChanged and read by computeOrbitalMotion and the index
   * helpers.
   */
  private double mjdStart;

  private double mjdStop;


  private static ModelOrbitalMotion instance;



  /**
   * Created on the first call. Construction registers this object as a listener but computes
   * nothing until the first event arrives.
   */
  public static ModelOrbitalMotion getInstance(){
    if(null==instance){
      instance = new ModelOrbitalMotion();
    }
    return instance;
  }

  private ModelOrbitalMotion(){

    ModelObservationDate.getInstance().addValueListener(this);

    ModelTargetStar.getInstance().addValueListener(this);

    GroupModelOrbitalParams.getInstance().addValueListener(this);

    // Listens to every planet slot up to the maximum, not only the planets in use, so a slot that
    // becomes active later already reports its changes.
    for (int i = 0; i < ModelGlobals.getInstance().getMaxNumberOfPlanets(); i++) {
      GroupModelOrbitalParams.getInstance().getModelOrbitalParams(i).addValueListener(this);
    }

    ModelPreferences.getInstance().addValueListener(this);
  }





  public void computeOrbitalMotion( int numberOfPlanets, double distanceParsec){

    Coordinates xiEtaOrbitalCoord_mas = new Coordinates(0,0);


    xiAbsMaxDeltaOrbitalCoord_mas=0;
    etaAbsMaxDeltaOrbitalCoord_mas=0;

    System.out.println("---------------------------------------------------------------------------------");
    System.out.println("Orbital Motion:  computeOrbitalMotion");
    System.out.println("---------------------------------------------------------------------------------");


    GroupModelOrbitalParams groupOrbitalParams = GroupModelOrbitalParams.getInstance();

    // The constants must be refreshed for every planet before sampling, because
    // computeXiEtaOrbitalCoordMas reads them back from the results models.
    for(int planet=0; planet<numberOfPlanets; planet++)
      computeThielesInnesCoefficients( groupOrbitalParams.getModelOrbitalParams(planet),
                                       groupOrbitalParams.getModelResultsOrbitalsParams(planet),
                                       distanceParsec);


    // Starting from BUFFERSIZE caps the step at 100 days. Each period is truncated to whole days
    // before the minimum is taken; a period not set yet (-1 for a new planet) is skipped.
    double minPeriodDay=BUFFERSIZE;
    for(int planet=0; planet<numberOfPlanets; planet++) {
      double periodDay = groupOrbitalParams.getModelOrbitalParams(planet).getDoubleValue(EnumOrbitalParams.PERIOD_DAY_DBL);
      if (periodDay > 0)
        minPeriodDay=Math.min(minPeriodDay, (int) periodDay);
    }

    // Example: a shortest period of 365.7 days truncates to 365, which gives a 3.65-day step and
    // 100 samples per orbit of that planet.
    double stepDay = minPeriodDay/100.0;

    // Example: a two-year past limit spans 730 + 365 = 1095 days, so 1095 / 3.65 = 300 samples. A
    // span needing more is cut at BUFFERSIZE, which then covers only the start of the window.
    indexLimit = (int)(( mjdStop - mjdStart)/stepDay );

    indexLimit = Math.min(indexLimit, BUFFERSIZE);


    for(int index=0; index<indexLimit; index++){

      xiOrbitalCoord_mas[index] = 0;
      etaOrbitalCoord_mas[index] = 0;

      for(int planet=0; planet<numberOfPlanets; planet++){

        // The offsets add linearly, so each sample is the sum of each planet's own offset at that
        // date.
        xiEtaOrbitalCoord_mas =
           computeXiEtaOrbitalCoordMas(mjdStart + index*stepDay,
                                       groupOrbitalParams.getModelOrbitalParams(planet),
                                       groupOrbitalParams.getModelResultsOrbitalsParams(planet));

        xiOrbitalCoord_mas[index] += xiEtaOrbitalCoord_mas.getX();
        etaOrbitalCoord_mas[index] += xiEtaOrbitalCoord_mas.getY();

      }


      if(Math.abs(xiOrbitalCoord_mas[index]) > xiAbsMaxDeltaOrbitalCoord_mas)
        xiAbsMaxDeltaOrbitalCoord_mas = Math.abs(xiOrbitalCoord_mas[index]);

      if(Math.abs(etaOrbitalCoord_mas[index]) > etaAbsMaxDeltaOrbitalCoord_mas)
        etaAbsMaxDeltaOrbitalCoord_mas = Math.abs(etaOrbitalCoord_mas[index]);
    }
  }


  public void computeThielesInnesCoefficients( MvcModelWithEnumAbstract<EnumOrbitalParams> orbitalParams,
                                               MvcModelWithEnumAbstract<EnumResultsOrbitalsParams> resultsOrbitalsParams,
                                               double distanceParsec ) {

    // Converting a from mAU to mas
    double a_mas = orbitalParams.getDoubleValue(EnumOrbitalParams.SEMIMAJORAXIS_MAU_DBL) / distanceParsec;

    double i_rad = Math.toRadians(orbitalParams.getDoubleValue(EnumOrbitalParams.INCLINATION_DEG_DBL));
    double omegaC_rad = Math.toRadians(orbitalParams.getDoubleValue(EnumOrbitalParams.OMEGA_LC_DEG_DBL));
    double OMEGAC_rad = Math.toRadians(orbitalParams.getDoubleValue(EnumOrbitalParams.OMEGA_UC_DEG_DBL));

    // Adding π to the argument of periastron negates its sine and cosine, so each constant takes
    // the opposite sign to the one built from ω itself. Example: with Ω = ω = i = 0 this gives A =
    // G = −a and B = F = 0.
    resultsOrbitalsParams.setValueQuiet(EnumResultsOrbitalsParams.A_MAS_DBL, a_mas * (Math.cos(OMEGAC_rad) * Math.cos(omegaC_rad + Math.PI) - Math.sin(OMEGAC_rad) * Math.sin(omegaC_rad + Math.PI) * Math.cos(i_rad)) );
    resultsOrbitalsParams.setValueQuiet(EnumResultsOrbitalsParams.B_MAS_DBL, a_mas * (Math.sin(OMEGAC_rad) * Math.cos(omegaC_rad + Math.PI) + Math.cos(OMEGAC_rad) * Math.sin(omegaC_rad + Math.PI) * Math.cos(i_rad)) );
    resultsOrbitalsParams.setValueQuiet(EnumResultsOrbitalsParams.F_MAS_DBL, a_mas * (-Math.cos(OMEGAC_rad) * Math.sin(omegaC_rad + Math.PI) - Math.sin(OMEGAC_rad) * Math.cos(omegaC_rad + Math.PI) * Math.cos(i_rad)) );
    resultsOrbitalsParams.setValueQuiet(EnumResultsOrbitalsParams.G_MAS_DBL, a_mas * (-Math.sin(OMEGAC_rad) * Math.sin(omegaC_rad + Math.PI) + Math.cos(OMEGAC_rad) * Math.cos(omegaC_rad + Math.PI) * Math.cos(i_rad)) );
  }


  /**
   * Rounds the date's fraction of the window times indexLimit. Any result outside 0..indexLimit−1,
   * including exactly mjdStop, maps to 0. Example: with 300 samples the window's midpoint gives
   * 150.
   */
  public int getIndexFromMjd(double mjd){
    int index = (int) Math.round( ( mjd - mjdStart ) /
                                  ( mjdStop - mjdStart ) * indexLimit );

    if(index<0) index=0;
    if(index>=indexLimit) index=0;

    return index;
  }

  /**
   * Days per sample over the whole window. It can differ slightly from the loop step because
   * indexLimit is truncated or capped. Example: 1095 / 300 = 3.65.
   */
  public double getIndexScale(){
    return (mjdStop - mjdStart)/indexLimit;
  }



  /**
   * X' = cos E − e and Y' = √(1−e²) sin E are the orbit coordinates in units of a. xi combines
   * them with B and G, and eta with A and F.
   */
  public Coordinates computeXiEtaOrbitalCoordMas(double modifiedJulianDate,
                                                 ModelOrbitalParams modelOrbitalParams,
                                                 ModelResultsOrbitalsParams modelResultsOrbitalsParams){

    double t0 = modelOrbitalParams.getT0_day();
    double p = modelOrbitalParams.getP_day();
    double e = modelOrbitalParams.getEcc();

    double A_mas = modelResultsOrbitalsParams.getA_MAS_DBL();
    double B_mas = modelResultsOrbitalsParams.getB_MAS_DBL();
    double G_mas = modelResultsOrbitalsParams.getG_MAS_DBL();
    double F_mas = modelResultsOrbitalsParams.getF_MAS_DBL();

    double meanAnomaly_rad = computeMeanAnomaly(modifiedJulianDate, t0, p);

    double eccentricAnomaly_rad = computeEccentricAnomaly(e, meanAnomaly_rad);

    double xPrime = Math.cos(eccentricAnomaly_rad)-e;
    double yPrime = ( Math.sqrt(1.0-e*e) * Math.sin(eccentricAnomaly_rad) );

    double x_mas = B_mas * xPrime + G_mas * yPrime;
    double y_mas = A_mas * xPrime + F_mas * yPrime;

    return new Coordinates(x_mas, y_mas);
  }



  /**
   * The result is not reduced to 0..2π, because the later sine and cosine make whole turns
   * harmless. p must be non-zero.
   */
  private double computeMeanAnomaly(double modifiedJulianDate, double t0, double p){
    return 2.0 * Math.PI * (modifiedJulianDate - t0 ) / p;
  }

  // Solves Kepler's equation with Halley's method
  private double computeEccentricAnomaly(double e, double meanAnomaly){

    double eccentricAnomaly_rad;
    double previousEccentricAnomaly_rad;
    double error_rad;
    double correction_rad;

    if(e!=0){

      // The starting guess is the second-order series in e for E.
      eccentricAnomaly_rad = meanAnomaly + e * Math.sin(meanAnomaly) * ( 1.0 + e * Math.cos(meanAnomaly) );

      int iterator=0;

      do{

        previousEccentricAnomaly_rad = eccentricAnomaly_rad;

        // Here f(E) = E − e sin E − M and f'(E) = 1 − e cos E. The update below is Halley's step E
        // − 2ff' / (2f'² − f·f''), with f'' = e sin E.
        error_rad = previousEccentricAnomaly_rad - e * Math.sin(previousEccentricAnomaly_rad) - meanAnomaly;
        correction_rad = 1.0 - e * Math.cos(previousEccentricAnomaly_rad);

        eccentricAnomaly_rad = previousEccentricAnomaly_rad - 2.0 * correction_rad * error_rad /
                               ( 2.0 * correction_rad * correction_rad - error_rad * ( e * Math.sin(previousEccentricAnomaly_rad) ) );

        iterator++;

      } while( Math.abs(eccentricAnomaly_rad - previousEccentricAnomaly_rad) > 0.00000001 && iterator < 200 );

      // Returns the estimate from before the last update, which differs from it by at most 1e-8
      // rad once converged. After 200 iterations it returns whatever value was reached.
      return previousEccentricAnomaly_rad;

    } else {
        // For a circular orbit E equals M, so no iteration is needed.
        eccentricAnomaly_rad = meanAnomaly;
    }

    return eccentricAnomaly_rad;
  }







  /**
   * Periastron point: at E = 0, X' = 1 − e and Y' = 0, so only B and A contribute. Eccentricity
   * here is the percent field divided by 100.
   */
  public Coordinates computeXiEtaSemiMajorAxisBegin(MvcModelWithEnumAbstract<EnumOrbitalParams> orbitalParams,
                                                    MvcModelWithEnumAbstract<EnumResultsOrbitalsParams> resultsOrbitalsParams){
    double e = orbitalParams.getDoubleValue(EnumOrbitalParams.ECCENTRICITY_PERCENT_DBL)/100.0;
    double B = resultsOrbitalsParams.getDoubleValue(EnumResultsOrbitalsParams.B_MAS_DBL);
    double A = resultsOrbitalsParams.getDoubleValue(EnumResultsOrbitalsParams.A_MAS_DBL);
    return new Coordinates( B * ( 1.0 - e ), A * ( 1.0 - e ) );
  }

  /**
   * Apastron point: at E = π, X' = −1 − e and Y' = 0.
   */
  public Coordinates computeXiEtaSemiMajorAxisEnd(MvcModelWithEnumAbstract<EnumOrbitalParams> orbitalParams,
                                                  MvcModelWithEnumAbstract<EnumResultsOrbitalsParams> resultsOrbitalsParams){
    double e = orbitalParams.getDoubleValue(EnumOrbitalParams.ECCENTRICITY_PERCENT_DBL)/100.0;
    double B = resultsOrbitalsParams.getDoubleValue(EnumResultsOrbitalsParams.B_MAS_DBL);
    double A = resultsOrbitalsParams.getDoubleValue(EnumResultsOrbitalsParams.A_MAS_DBL);
    return new Coordinates( -B * ( 1.0 + e ), -A * ( 1.0 + e ) );
  }


  public Coordinates computeXiEtaOrbitalMotionBarycenter(MvcModelWithEnumAbstract<EnumOrbitalParams> orbitalParams,
                                                         MvcModelWithEnumAbstract<EnumResultsOrbitalsParams> resultsOrbitalsParams){
    double e = orbitalParams.getDoubleValue(EnumOrbitalParams.ECCENTRICITY_PERCENT_DBL)/100.0;
    Coordinates xiEtaSemiMajorAxisBegin = computeXiEtaSemiMajorAxisBegin(orbitalParams, resultsOrbitalsParams);
    Coordinates xiEtaSemiMajorAxisEnd = computeXiEtaSemiMajorAxisEnd(orbitalParams, resultsOrbitalsParams);

    // End minus begin is −2B on xi, so moving (1−e)/2 of it subtracts B(1−e) and lands on 0, the
    // focus where X' = Y' = 0. Eta works the same way with A, so the result is the origin up to
    // rounding.
    double xiOrbitalMotionBarycenter_mas =
          xiEtaSemiMajorAxisBegin.getX() + (xiEtaSemiMajorAxisEnd.getX()-xiEtaSemiMajorAxisBegin.getX()) * (1.0-e)/2.0;

    double etaOrbitalMotionBarycenter_mas =
          xiEtaSemiMajorAxisBegin.getY() + (xiEtaSemiMajorAxisEnd.getY()-xiEtaSemiMajorAxisBegin.getY()) * (1.0-e)/2.0;

    return new Coordinates( xiOrbitalMotionBarycenter_mas , etaOrbitalMotionBarycenter_mas );
  }



  /**
   * Returns a new array of length indexLimit, so callers cannot change the shared buffer or see
   * stale entries past the limit.
   */
  public double[] getXiOrbitalCoord_mas(){
    double[] out = new double[indexLimit];
    System.arraycopy(xiOrbitalCoord_mas, 0, out, 0, indexLimit);
    return out;
  }

  public double[] getEtaOrbitalCoord_mas(){
    double[] out = new double[indexLimit];
    System.arraycopy(etaOrbitalCoord_mas, 0, out, 0, indexLimit);
    return out;
  }


  public double getXiAbsMaxDeltaOrbitalCoord_mas(){
    return xiAbsMaxDeltaOrbitalCoord_mas;
  }

  public double getEtaAbsMaxDeltaOrbitalCoord_mas(){
    return etaAbsMaxDeltaOrbitalCoord_mas;
  }







  /**
   * Drops repeated events and unrelated preference changes, and skips recomputation while the
   * current date lies inside the observing run. Otherwise it rebuilds the window, recomputes and
   * notifies listeners.
   */
  public void valueChanged(MvcChangeEvent event){

    if(debug()){
      System.out.println("---------------> "+this.getClass()+".valueChanged(event)  from = "+event.getSource()+" enumId = "+event.getId()+" UUID = "+event.getUUID());
    }

    //  Avoid treating the same change twice
    if( null != event.getUUID() &&
        event.getUUID()==lastUUID ){
      if(debug())
        System.out.println("---------------> Do Nothing because UUID == lastUUID (lastUUID="+lastUUID+")");
      return;
    }

    // Among the preferences only the past-data limit affects the track. Other preference changes
    // return before lastUUID is updated.
    if( event.getSource() == ModelPreferences.getInstance() ){
       if(event.getId()!=EnumPreferences.PASTDATALIMIT_DBL.ordinal())
         return;     
    }

    // Recorded before the run-window test below, so a date event skipped there still counts as
    // handled.
    lastUUID = event.getUUID();

    int numberOfPlanets = GroupModelOrbitalParams.getInstance().getCurrentNumberOfPlanets();

    ModelObservationDate modelObservationDate = ModelObservationDate.getInstance();

    double modifiedJulianDateNow =
          modelObservationDate.getDoubleValue(EnumObservationDate.MODIFIEDJULIANDATE_DBL);

    // While the current date stays inside a non-empty run, there is no recomputation and no
    // notification. A run whose start equals its stop never suppresses them.
    if( event.getSource() == modelObservationDate ){
      double earlierObservationMjd = modelObservationDate.getDoubleValue(EnumObservationDate.MJDRUNSTART_DBL);
      double laterObservationMjd = modelObservationDate.getDoubleValue(EnumObservationDate.MJDRUNSTOP_DBL);

      if( ( modifiedJulianDateNow >= earlierObservationMjd && modifiedJulianDateNow <= laterObservationMjd ) &&
          earlierObservationMjd!=laterObservationMjd ){
          return;
      }
    }


    // The past limit is truncated to whole years: 2.7 gives 2, so the window starts 730 days
    // before the current date and ends 365 days after it.
    mjdStart = modifiedJulianDateNow - 365 * (int) ModelPreferences.getInstance().getDoubleValue(EnumPreferences.PASTDATALIMIT_DBL);
    mjdStop = modifiedJulianDateNow + 365;

    computeOrbitalMotion(numberOfPlanets, ModelTargetStar.getInstance().getDistance_parsec());
    if(debug())
      System.out.println("Orbital Motion fire Value with uuid="+event.getUUID());
    // Forwards the incoming UUID rather than a new one.
    fireValueChanged(event.getUUID());
  }



}
