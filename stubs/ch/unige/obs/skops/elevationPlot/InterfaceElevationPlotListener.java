// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.elevationPlot;

import java.util.EventListener;

/** What the elevation plot is told by the models it shows. */
public interface InterfaceElevationPlotListener extends EventListener {
	void targetChanged(double alpha_rad, double delta_rad);

	void sideralTimeChanged(int localSideralTime_sec);

	void baseLineChanged(String firstStationName, String secondStationName);

	/** lstMini_sec and lstMaxi_sec are -1 while not computed. */
	void expositionParametersChanged(double integrationTime_sec, double maxIntegrationTime_sec, int lstMini_sec, int lstMaxi_sec);

	/** Sent by ModelObservationDate when the observation night changes. */
	void dateChanged(double modifiedJulianDate);

	/** Sent by ModelObservatoryPosition when the site changes. */
	void observatoryLocationChanged(double longitude_deg, double latitude_deg);
}
