package org.renvivel.paos.apes.etc;

import ch.unige.obs.skops.elevationPlot.InterfaceElevationPlotListener;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;
import ch.unige.obs.skops.mvc.MvcModelBasicAbstract;

import javax.swing.event.EventListenerList;

import org.renvivel.paos.apes.baseline.GroupProjectedBaseLineAndDelay;
import org.renvivel.paos.apes.baseline.ModelProjectedBaseLineAndDelay;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelGlobals;
import org.renvivel.paos.apes.models.ModelObservationMoment;
import org.renvivel.paos.apes.preferences.EnumPreferences;
import org.renvivel.paos.apes.preferences.ModelPreferences;

/**
 * Contains the result of the ETC tool containing the differential phase averagging time.
 * There is one ModelEtcResult corresponding to each reference star.
 * The current modelEtcResult is the one of the reference star index given by GroupModelReferenceStar.
 * The modelEtcResult contain the result of the ETC computation.
 * Once this resuls are known (integrationTime_sec) we can compute the observation limits corresponding to +/-angleRange.
 */
public class GroupModelEtcResult extends MvcModelBasicAbstract implements InterfaceMvcListener {
    /**
     * Listeners receive the integration time, the maximum time and the LST limits through
     * expositionParametersChanged.
     */
    private EventListenerList expositionParametersListenerList;
    /**
     * Results of the ETC tool, one for each reference star.
     */
    private ModelEtcResult []   modelEtcResult ;
    /**
     * Target star ETC tool result. This result depends on the reference star we choose.
     */
    private double integrationTime_sec      = 0;
    /**
     * Maximum integration time, taken from ModelGlobals.
     */
    private double maxIntegrationTime_sec   = 0 ;

    /**
     * Stay -1 until computeObservationLimits first runs. A listener added before that receives -1.
     */
    private int lstMini_sec = -1 ;
    private int lstMaxi_sec = -1 ;
    //////////////////////////////////
    //Singleton stuff
    //Beginning
    //////////////////////////////////
    private static GroupModelEtcResult   instance;

    /**
     * Lazy creation without locking: the first call must not race with another thread.
     */
    public static GroupModelEtcResult getInstance() {
        if (null==instance) {
            instance = new GroupModelEtcResult();
        }
        return instance;
    }

    private GroupModelEtcResult() {
        expositionParametersListenerList = new EventListenerList();

        // getReferenceStarIndex() must stay below this count, or valueChanged throws
        // ArrayIndexOutOfBoundsException.
        int maxNumberOfReferencesStars = ModelGlobals.getInstance().getMaxNumberOfReferencesStars();
        // Read once; later changes in ModelGlobals are not picked up.
        maxIntegrationTime_sec = ModelGlobals.getInstance().getMaxIntegrationTime_sec();
        //Instanciate tab containing the result for each star:
        modelEtcResult = new ModelEtcResult[maxNumberOfReferencesStars];
        //Instanciate separately each modelEtcResult :
        for (int i=0; i<maxNumberOfReferencesStars; i++) {
            modelEtcResult[i]=new ModelEtcResult();
            // Every result notifies this group, but valueChanged keeps only the one for the
            // current reference star.
            modelEtcResult[i].addValueListener(this);
        }
        //Register to be notify when the user change the differential phase range
        ModelPreferences.getInstance().addValueListener(this);
    }
    //////////////////////////////////
    //Singleton stuff
    //End
    //////////////////////////////////


    /**
     * Allow external object to retrieve one of the modelEtcResult we store.
     * @param numStar index of the reference star
     * @return the ETC result of that reference star
     */
    public ModelEtcResult getModelEtcResult(int numStar) {
        // numStar must be in 0..getMaxNumberOfReferencesStars()-1.
        return modelEtcResult[numStar] ;
    }

    /**
     * Receive changes of the angle range preference or of the current reference star ETC result.
     */
    public void valueChanged(MvcChangeEvent f_event) {
        if (this.debug()) {
            System.out.println("---------------> " + this.getClass() + ".valueChanged(event)  from = " + f_event.getSource() + " enumId = " + f_event.getId() + " UUID = " + f_event.getUUID());
        }
        if (f_event.getSource() == ModelPreferences.getInstance()) {
            // Of all preference changes, only the angle range affects the limits.
            if (f_event.getId() != EnumPreferences.ANGLERANGE_DBL.ordinal()) {
                return ;
            }
        } else {
            //Check if we receive a value from the modelEtcResult of the current reference star.
            int index = GroupModelReferenceStar.getInstance().getReferenceStarIndex();
            // Results from other reference stars are dropped. The averaging time stored in the
            // current one must be a Double, or the cast below throws.
            if (f_event.getSource()!=modelEtcResult[index])
                return ;
            //C'est bien la source modelEtcResult que j'attends.
            integrationTime_sec = (Double)((ModelEtcResult)f_event.getSource()).getValue(EnumEtcResult.DIFFERENTIALPHASEAVERAGINGTIME_SEC);
        }
        // The limits are recomputed on both paths before listeners are notified.
        computeObservationLimits();
        fireExpositionParametersChangedChanged();
    }

    public void addExpositionParametersChangedListener(InterfaceElevationPlotListener f_elevationPlotListener ) {
            expositionParametersListenerList.add(InterfaceElevationPlotListener.class, f_elevationPlotListener);
            //Un coup d'initialisation ici, ca evitera quelques events
            System.out.println("-------addExpositionParametersChangedListener listener = "+f_elevationPlotListener);
            // A new listener gets the current values at once instead of waiting for the next
            // change.
            f_elevationPlotListener.expositionParametersChanged(integrationTime_sec, maxIntegrationTime_sec, lstMini_sec, lstMaxi_sec);
    }

    public void removeExpositionParametersChangedListener(InterfaceElevationPlotListener f_elevationPlotListener) {
             expositionParametersListenerList.remove(InterfaceElevationPlotListener.class, f_elevationPlotListener);
    }

    public void fireExpositionParametersChangedChanged() {
        // getListeners returns a fresh array, so a listener may unregister while notification
        // runs.
        InterfaceElevationPlotListener listeners[] = expositionParametersListenerList.getListeners(InterfaceElevationPlotListener.class);
        System.out.println("--------fireExpositionParametersChangedChanged");
            for (InterfaceElevationPlotListener listener : listeners) {
                System.out.println("-------fireExpositionParametersChangedChanged listener = "+listener);
                listener.expositionParametersChanged(integrationTime_sec, maxIntegrationTime_sec, lstMini_sec, lstMaxi_sec);
            }

    }


     /**
      * Search, in steps of 10 seconds of sidereal time around the current one, the limits where
      * the target star baseline angle differs by more than the angle range.
      */
     public void computeObservationLimits() {
        // Each scan takes up to 3600 steps of 10 s, so it reaches at most st ± 35990 s. The angles
        // are compared in radians, as f_angleRange_rad is.
        ModelProjectedBaseLineAndDelay pblTargetStar = GroupProjectedBaseLineAndDelay.getInstance().getPblTargetStar();
        double f_angleRange_rad =  Math.toRadians(ModelPreferences.getInstance().getDoubleValue(EnumPreferences.ANGLERANGE_DBL));
        int sidereal_sec = 0 ;
        double upSt_rad ;
        double downSt_rad;
        double st_sec = ModelObservationMoment.getInstance().getLocalSideralTime_sec();
        // The absolute value is used, so an angle that only flips sign counts as unchanged.
        double centralSt_rad = Math.abs(Math.toRadians(pblTargetStar.getPointTheta(pblTargetStar.getIndexFromSt((int)st_sec)).getY()));
         //Looking for maximum value
         for(int i=0; i<3600 ; i++) {
             // No wrap at 86400 s: getIndexFromSt receives raw seconds. Example: st = 3600 makes
             // the downward scan reach 3600 - 35990 = -32390.
             sidereal_sec =(int) st_sec+(i*10) ;
             downSt_rad = Math.abs(Math.toRadians(pblTargetStar.getPointTheta(pblTargetStar.getIndexFromSt(sidereal_sec)).getY()));
             // Set before the test, so after break the limit is the first sample outside the
             // range, not the last one inside it.
             lstMaxi_sec = sidereal_sec;
             if (Math.abs(centralSt_rad-downSt_rad)>f_angleRange_rad) {
                 break ;
             }
         }
         //Looking for minimum value
         for(int i=0; i<3600 ; i++) {
             // Same scan backwards in time; step i = 0 is the current time and never breaks for a
             // non-negative range.
             sidereal_sec =(int) st_sec-(i*10) ;
             upSt_rad = Math.abs(Math.toRadians(pblTargetStar.getPointTheta(pblTargetStar.getIndexFromSt(sidereal_sec)).getY()));
             lstMini_sec = sidereal_sec ;
             if (Math.abs(centralSt_rad-upSt_rad)>f_angleRange_rad) {
                 break ;
             }
         }
         System.out.println("GroupModelEtcResult:computeObservationLimits() lstMini_sec:"+ lstMini_sec +"  lstMaxi_sec:"+lstMaxi_sec);
    }

	public int getLstMini_sec() {
	    return lstMini_sec;
	}
	public int getLstMaxi_sec() {
	    return lstMaxi_sec;
	}

}
