/*
 * Singleton listener that subscribes to the observation, atmosphere, target star, projected
 * baseline, reference star, orbital and ETC models, and reruns the Prima exposure time calculator
 * whenever any of them reports a change. A change event that carries the same non-null UUID as the
 * previous event is skipped, so one burst of changes sharing a UUID triggers only a single
 * recomputation.
 */
package org.renvivel.paos.apes.etc;

import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;

import java.util.UUID;

import org.renvivel.paos.apes.atmosphere.ModelAtmosphericParameters;
import org.renvivel.paos.apes.baseline.GroupProjectedBaseLineAndDelay;
import org.renvivel.paos.apes.models.GroupModelOrbitalParams;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelGlobals;
import org.renvivel.paos.apes.models.ModelObservationMoment;
import org.renvivel.paos.apes.models.ModelTargetStar;

public class PrimaEtcListener implements InterfaceMvcListener {

	// Don't run twice for events carrying the same UUID
	private UUID lastUUID = null;
	
	/**
	 * Created lazily on the first getInstance call; because the constructor registers the
	 * listeners, registration happens once per instance.
	 */
	private static PrimaEtcListener instance;
	public static PrimaEtcListener getInstance(){
		if (null == instance){
			instance = new PrimaEtcListener();
		}
		return instance;
	}
	
	private PrimaEtcListener(){
		// Constructeur
		int maxNumberOfReferencesStars = ModelGlobals.getInstance().getMaxNumberOfReferencesStars();
		
		// Listen All Variables
		ModelObservationMoment.getInstance().addValueListener(this);
		ModelObservationDate.getInstance().addValueListener(this);
		ModelAtmosphericParameters.getInstance().addValueListener(this);
		
		ModelTargetStar.getInstance().addValueListener(this);
		GroupProjectedBaseLineAndDelay.getInstance().getPblTargetStar().addValueListener(this);
		// Registers on the baseline slots 0 to max-1; when the global maximum is zero, only the
		// target baseline is watched.
		for (int i=0; i<maxNumberOfReferencesStars;i++){
			GroupProjectedBaseLineAndDelay.getInstance().getPblReferenceStar(i).addValueListener(this);
		}
		GroupModelReferenceStar.getInstance().addValueListener(this);
		
		GroupModelOrbitalParams.getInstance().addValueListener(this);
		ModelEtc.getInstance().addValueListener(this);
	}
	
	public void valueChanged(MvcChangeEvent event) {

		if (event.getDebug()) {
			System.out.println("---------------> " + this.getClass() + 
					".valueChanged(event)" + 
					"  from = " + event.getSource() +
					" enumId = " + event.getId() +
					" UUID = " + event.getUUID());
		}
	
		// Only the immediately preceding UUID is remembered, so the sequence A, A, B, A runs the
		// calculator three times. A null UUID never matches, so untagged events always rerun it.
		if ((event.getUUID() != null)  && (event.getUUID().equals(lastUUID))){
			if (event.getDebug()) {
				System.out.println("---------------> Do Nothing because UUID == lastUUID (lastUUID=" + lastUUID + ")");
			}
			return;
		}
		
		// Recorded before the calculator runs, so a repeat of this UUID raised during the run is
		// skipped.
		lastUUID = event.getUUID();
		PrimaETC.getInstance().runPrimaExposureTimeCalculator();
	}
}
