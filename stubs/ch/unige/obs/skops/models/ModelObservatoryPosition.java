// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.models;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

import javax.swing.event.EventListenerList;

import ch.unige.obs.skops.elevationPlot.InterfaceElevationPlotListener;
import ch.unige.obs.skops.modelEnums.EnumObservatoryPosition;
import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;

/** The observatory site: longitude (+East), latitude and time zone, chosen among predefined sites or set freely. */
public class ModelObservatoryPosition extends MvcModelWithEnumAbstract<EnumObservatoryPosition> {
	/** Name given to coordinates that match no predefined site. */
	public static final String UNDEFINED = "Undefined";
	private static final String PREFERENTIAL_SITE = "Paranal";

	private static ModelObservatoryPosition instance;

	/** Predefined sites: {longitude (+East) deg, latitude deg}. */
	private final LinkedHashMap<String, double[]> sites = new LinkedHashMap<String, double[]>();
	private final LinkedHashMap<String, String> timeZones = new LinkedHashMap<String, String>();
	private final EventListenerList locationListeners = new EventListenerList();
	private double[] lastNotified;

	public static synchronized ModelObservatoryPosition getInstance() {
		if (instance == null) {
			instance = new ModelObservatoryPosition();
		}
		return instance;
	}

	private ModelObservatoryPosition() {
		addSite("Paranal", -70.4045, -24.6268, "America/Santiago");
		addSite("La Silla", -70.7345, -29.2584, "America/Santiago");
		addSite("Mauna Kea", -155.4681, 19.8207, "Pacific/Honolulu");
		addSite("Roque de los Muchachos", -17.8792, 28.7606, "Atlantic/Canary");
		addSite("Sauverny", 6.1364, 46.3064, "Europe/Zurich");
		values = new Object[EnumObservatoryPosition.values().length];
		copySite(PREFERENTIAL_SITE);
	}

	private void addSite(String name, double longitude_deg, double latitude_deg, String timeZone) {
		sites.put(name, new double[] { longitude_deg, latitude_deg });
		timeZones.put(name, timeZone);
	}

	private void copySite(String site) {
		double[] position = sites.get(site);
		setValueRaw(EnumObservatoryPosition.LONGITUDE_DEG, position[0]);
		setValueRaw(EnumObservatoryPosition.LATITUDE_DEG, position[1]);
		setValueRaw(EnumObservatoryPosition.SITENAME_STR, site);
		setValueRaw(EnumObservatoryPosition.TIMEZONENAME_STR, timeZones.get(site));
	}

	/** Selects a predefined site and fires if anything changed; an unknown name (e.g. "Undefined") keeps the coordinates. */
	public void setSiteName(String site) {
		String before = getSiteName();
		double longitude = getLongitudeDegre();
		double latitude = getLatitudeDegre();
		if (site != null && sites.containsKey(site)) {
			copySite(site);
		} else {
			setValueRaw(EnumObservatoryPosition.SITENAME_STR, UNDEFINED);
		}
		if (!getSiteName().equals(before) || longitude != getLongitudeDegre() || latitude != getLatitudeDegre()) {
			setModelChanged(true);
			if (fireValueEnabled) {
				fire(-1, UUID.randomUUID());
			}
		}
	}

	/** Stores the value; a coordinate change renames the site after the predefined site it matches, or "Undefined". */
	@Override
	public void setValue(EnumObservatoryPosition key, Object value) {
		if (key == EnumObservatoryPosition.LONGITUDE_DEG || key == EnumObservatoryPosition.LATITUDE_DEG) {
			values[key.ordinal()] = Double.valueOf(((Number) value).doubleValue());
			setValueRaw(EnumObservatoryPosition.SITENAME_STR, findSite(getLongitudeDegre(), getLatitudeDegre()));
			String site = getSiteName();
			if (timeZones.containsKey(site)) {
				setValueRaw(EnumObservatoryPosition.TIMEZONENAME_STR, timeZones.get(site));
			}
			value = values[key.ordinal()];
		}
		super.setValue(key, value);
	}

	private String findSite(double longitude_deg, double latitude_deg) {
		for (String site : sites.keySet()) {
			double[] position = sites.get(site);
			if (position[0] == longitude_deg && position[1] == latitude_deg) {
				return site;
			}
		}
		return UNDEFINED;
	}

	/** Tells the elevation plot of a new location (or of any whole-model fire), then the value listeners. */
	@Override
	protected void fire(int id, UUID uuid) {
		double[] location = { getLongitudeDegre(), getLatitudeDegre() };
		if (id == -1 || lastNotified == null || lastNotified[0] != location[0] || lastNotified[1] != location[1]) {
			lastNotified = location;
			for (InterfaceElevationPlotListener listener : locationListeners.getListeners(InterfaceElevationPlotListener.class)) {
				listener.observatoryLocationChanged(location[0], location[1]);
			}
		}
		super.fire(id, uuid);
	}

	/** Registers the elevation plot; it is told the current location at once. */
	public void addObservatoryLocationChangedListener(InterfaceElevationPlotListener listener) {
		locationListeners.add(InterfaceElevationPlotListener.class, listener);
		listener.observatoryLocationChanged(getLongitudeDegre(), getLatitudeDegre());
	}

	public String getSiteName() {
		return getStringValue(EnumObservatoryPosition.SITENAME_STR);
	}

	public String getPreferentialSiteName() {
		return PREFERENTIAL_SITE;
	}

	public String getTimeZoneName() {
		return getStringValue(EnumObservatoryPosition.TIMEZONENAME_STR);
	}

	/** Longitude in degrees, east positive. */
	public double getLongitudeDegre() {
		return getDoubleValue(EnumObservatoryPosition.LONGITUDE_DEG);
	}

	public double getLatitudeDegre() {
		return getDoubleValue(EnumObservatoryPosition.LATITUDE_DEG);
	}

	public double getLatitudeRadian() {
		return Math.toRadians(getLatitudeDegre());
	}

	/** The names of the predefined sites. */
	public ArrayList<String> getObservatoryListName() {
		return new ArrayList<String>(sites.keySet());
	}

	/** Longitude (+East) of a predefined site, NaN if unknown. */
	public double getObservatoryLongitudeDegre(String site) {
		double[] position = sites.get(site);
		return position == null ? Double.NaN : position[0];
	}

	/** Latitude of a predefined site, NaN if unknown. */
	public double getObservatoryLatitudeDegre(String site) {
		double[] position = sites.get(site);
		return position == null ? Double.NaN : position[1];
	}
}
