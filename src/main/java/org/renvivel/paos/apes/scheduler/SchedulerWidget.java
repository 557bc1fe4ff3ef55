/*
 * Connects the scheduler canvas to the observation date and moment models. A date change clears
 * all boxes and moves the left edge to a whole hour before the nautical night begins. Any other
 * event redraws the prediction band centred on the current sidereal time, sized by the averaging
 * time of the reference star's ETC result. A box click is passed to the importer, and a removal
 * asks for confirmation and deletes the box's PAF file.
 */
package org.renvivel.paos.apes.scheduler;

import ch.unige.obs.skops.astro.AstronomicalData;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;

import java.awt.Color;
import java.io.File;

import javax.swing.JOptionPane;

import org.renvivel.paos.apes.etc.GroupModelEtcResult;
import org.renvivel.paos.apes.ioUser.ApesImportation;
import org.renvivel.paos.apes.main.AssociatedData;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelObservationMoment;

public class SchedulerWidget extends SchedulerPanel implements InterfaceMvcListener
{
    private static final long serialVersionUID = 3451967965364158135L;

    /**
     * Last date and run range acted on; -1 marks that no date event has been handled yet.
     */
    private double lastMjd = -1;
    private double lastMjdRunStart = -1;
    private double lastMjdRunStop = -1;

    public SchedulerWidget(int xCanvasSize_pixel, int yCanvasSize_pixel)
    {
        super(xCanvasSize_pixel, yCanvasSize_pixel);
        this.addListener();
    }

    protected void addListener()
    {
        // Both model singletons notify this widget, and valueChanged tells their events apart by
        // source.
        ModelObservationMoment.getInstance().addValueListener(this);
        ModelObservationDate.getInstance().addValueListener(this);
    }

    public void valueChanged(MvcChangeEvent event)
    {
        if (event.getDebug())
            System.out.println(
                "---------------> " + this.getClass() + ".valueChanged(event)  " +
                "from = " + event.getSource() +
                " enumId = " + event.getId()
            );

        ModelObservationDate modelObservationDate = ModelObservationDate.getInstance();
        if (event.getSource() == modelObservationDate)
        {
            double mjdRunStart = modelObservationDate.getMjdRunStart();
            double mjdRunStop = modelObservationDate.getMjdRunStop();
            double mjd = modelObservationDate.getModifiedJulianDate();

            // For a single date only the MJD is compared, and for a run only its start and stop,
            // so a new date inside an unchanged run is ignored.
            if (mjdRunStart == mjdRunStop) // single date
            {
                if (lastMjd == mjd) return; // no change
            }
            else // run range
            {
                if
                (
                    (mjdRunStart == lastMjdRunStart) &&
                    (mjdRunStop  == lastMjdRunStop)
                ) return; // no change
            }
            lastMjd = mjd;
            lastMjdRunStart = mjdRunStart;
            lastMjdRunStop = mjdRunStop;

            this.clean();

            System.out.println("scheduler: AstronomicalData.getLstBeginNauticNight_sec()=" + AstronomicalData.getLstBegNauticNight_sec());

            // canvas starts on the full hour at least one hour before the begin of the nautic night
            int lstCanvasLeftSide_sec = (int)(Math.floor( ((double)AstronomicalData.getLstBegNauticNight_sec()-3600D)/3600D )*3600D);
            // Example: a night starting at 70200 s gives floor(18.5) = 18, so 64800 s; a night
            // starting at 3000 s gives -3600 s, which drawAxe treats as 82800 s.
            this.setStart(lstCanvasLeftSide_sec);
        }
        else
        {
            // Reached by any event whose source is not the date model.
            int lst_now_sec = ModelObservationMoment.getInstance().getLocalSideralTime_sec();
            double lstGateNet_sec = this.getIntegrationTime();
            double predictedTime_sec;
            Color color;
            predictedTime_sec = lstGateNet_sec;
            if (lstGateNet_sec >= 2 * 3600D)
            {
                color = Color.red;
                predictedTime_sec = 2 * 3600D; // bar width is capped at two hours
            }
            else color = Color.green;
            // The band is centred on now: with now at 75600 s and 1800 s of averaging, it starts
            // at 74700 s and lasts 1800 s, in green; 10800 s of averaging gives a red band 7200 s
            // wide, still labelled 10800.
            this.drawPredictedMoment(lst_now_sec - predictedTime_sec / 2D, lstGateNet_sec, predictedTime_sec, color);
        }
    }

    private double getIntegrationTime()
    {
        // Reads the averaging time of the ETC result at the current reference star index.
        int idxGroup = GroupModelReferenceStar.getInstance().getReferenceStarIndex();
        return GroupModelEtcResult.getInstance().getModelEtcResult(idxGroup).getDifferentialPhaseAveragingTime_sec();
    }

    protected void actionOnSelectedSchedulerBox(Object associatedData)
    {
        // Passes the clicked box's data to the importer singleton.
        ApesImportation.getInstance().selectedFromScheduler(associatedData);
    }

    /**
     * Returns the dialog answer; the file is deleted only on YES, and closing the dialog returns a
     * different value, so the box stays.
     */
    protected int actionOnRemoveSelectedSchedulerBox(Object associatedData)
    {
        int answer = -1;
        String answerMsg = "qq";
        File file = ((AssociatedData) associatedData).getPafFile();
        String pafFileName = file.getAbsolutePath();
        System.out.println("remove de "+pafFileName);
        answer = JOptionPane.showConfirmDialog(null, "Are you sure you want to remove definitively the PAF File:\n" + pafFileName + "\n", "Ask for PAF removing", JOptionPane.YES_NO_OPTION);
        System.out.println("answer = "+answer);
        if (answer == JOptionPane.YES_OPTION) file.delete();
        return answer;
    }

}
