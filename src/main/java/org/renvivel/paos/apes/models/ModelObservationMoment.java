/*
 * Holds the shared observation moment: a local sidereal time in seconds, plus the mouse position,
 * canvas size, day fraction and night flag last reported by an elevation plot. As an
 * InterfaceTargetDraggedListener, it copies every field of each drag event into its store. Of
 * those fields, only a change of sidereal time is passed on, to the listeners registered through
 * addSideralTimeChangedListener. The other fields are written with setValueRaw and have no
 * listeners of their own here.
 */
package org.renvivel.paos.apes.models;

import static org.renvivel.paos.apes.modelEnums.EnumObservationMoment.*;

import ch.unige.obs.skops.elevationPlot.InterfaceElevationPlotListener;
import ch.unige.obs.skops.elevationPlot.InterfaceTargetDraggedListener;
import ch.unige.obs.skops.elevationPlot.TargetEvent;
import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;

import javax.swing.event.EventListenerList;

import org.renvivel.paos.apes.modelEnums.EnumObservationMoment;

public class ModelObservationMoment extends
        MvcModelWithEnumAbstract<EnumObservationMoment> implements
        InterfaceTargetDraggedListener {
    /**
     * Holds only InterfaceElevationPlotListener entries and is kept apart from whatever listener
     * handling the base class has.
     */
    private EventListenerList elevationPlotListenerList;

    private static ModelObservationMoment instance = null;

    /**
     * Get the only instance of this class
     */
    public static ModelObservationMoment getInstance() {
        // The instance is created on the first call, and every later call returns that same
        // object.
        if (null == instance) {
            instance = new ModelObservationMoment();
        }
        return instance;
    }

    /**
     * Constructor
     */
    private ModelObservationMoment() {
        // Creates one storage cell per enum constant, which must exist before the setValueRaw
        // calls below fill it.
        values = new Object[EnumObservationMoment.values().length];
        // Moment of observation
        setValueRaw(LOCALSIDERALTIME_SEC, 1);
        // mouse position in target group
        setValueRaw(XMOUSEPOSITION, 0);
        setValueRaw(YMOUSEPOSITION, 0);
        setValueRaw(CANVASWIDTH, 0);
        setValueRaw(CANVASHEIGTH, 0);
        // result of the xy position calculation (cf TargetEvent)
        setValueRaw(DAYFRACTION_DBL, 0.);
        setValueRaw(ONNIGHT_BOOL, false);
        elevationPlotListenerList = new EventListenerList();
    }

    //////////////////////////
    // SideralTime management
    //////////////////////////

    /**
     * Add a Listener
     */
    public void addSideralTimeChangedListener(InterfaceElevationPlotListener l) {
        elevationPlotListenerList.add(InterfaceElevationPlotListener.class, l);
    }

    /**
     * Remove a Listener
     */
    public void removeSideralTimeChangedListener(
            InterfaceElevationPlotListener l) {
        elevationPlotListenerList.remove(InterfaceElevationPlotListener.class,
                l);
    }

    /**
     * Send notification to all registered Listeners
     */
    private void fireSideralTimeChanged() {
        // Flux rouge
        InterfaceElevationPlotListener[] listeners = elevationPlotListenerList
                .getListeners(InterfaceElevationPlotListener.class);
        for (InterfaceElevationPlotListener l : listeners) {
            // Each listener receives the value read back from the store, which
            // setLocalSideralTime_sec has just updated.
            l.sideralTimeChanged(getLocalSideralTime_sec());
        }
    }

    public void setLocalSideralTime_sec(int sideralTime) {
        // An equal value is neither stored nor announced. For example, two drags that both land at
        // 3600 s notify listeners only once.
        if (sideralTime != getLocalSideralTime_sec()) {
            // Flux rouge
            setValue(LOCALSIDERALTIME_SEC, sideralTime);
            fireSideralTimeChanged();
        }
    }

    //////////////////////////
    // Setter and getter
    //////////////////////////
    public void setxMousePosition(int xMousePosition) {
        setValueRaw(XMOUSEPOSITION, xMousePosition);
    }

    public void setCanvasWidth(int canvasWidth) {
        setValueRaw(CANVASWIDTH, canvasWidth);
    }

    public void setyMousePosition(int yMousePosition) {
        setValueRaw(YMOUSEPOSITION, yMousePosition);
    }

    public void setCanvasHeight(int canvasHeight) {
        setValueRaw(CANVASHEIGTH, canvasHeight);
    }

    public void setOnNight(boolean onNight) {
        setValueRaw(ONNIGHT_BOOL, onNight);
    }

    public void setDayFraction(double dayFraction) {
        setValueRaw(DAYFRACTION_DBL, dayFraction);
    }

    public int getLocalSideralTime_sec() {
        return getIntValue(LOCALSIDERALTIME_SEC);
    }

    public int getxMousePosition() {
        return getIntValue(XMOUSEPOSITION);
    }

    public int getyMousePosition() {
        return getIntValue(YMOUSEPOSITION);
    }

    public int getCanvasWidth() {
        return getIntValue(CANVASWIDTH);
    }

    public int getCanvasHeight() {
        return getIntValue(CANVASHEIGTH);
    }

    public boolean isOnNight() {
        return getBooleanValue(ONNIGHT_BOOL);
    }

    public double getDayFraction() {
        return getDoubleValue(DAYFRACTION_DBL);
    }

    ///////////////////////////////////
    // interface InterfaceTargetDraggedListener
    ///////////////////////////////////
    public void targetDragged(TargetEvent event) {
        setDayFraction(event.getDayFraction());
        setCanvasWidth(event.getCanvasWidth());
        setCanvasHeight(event.getCanvasHeight());
        setxMousePosition(event.getxMousePosition());
        setyMousePosition(event.getyMousePosition());
        setOnNight(event.isOnNight());
        // Set last so that, by the time listeners are notified, the day fraction, canvas size,
        // mouse position and night flag already hold this event's values for anyone reading them
        // back from the model.
        setLocalSideralTime_sec(event.getLocalSideralTime_sec());
    }
}
