// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.models;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.UUID;

import javax.swing.event.EventListenerList;

import ch.unige.obs.skops.elevationPlot.InterfaceElevationPlotListener;
import ch.unige.obs.skops.modelEnums.EnumObservationDate;
import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;
import ch.unige.obs.skops.util.TimeConversion;

/**
 * The observation night: its MJD (the night that begins on the local evening of that date), its
 * calendar parts, the observing run and the observability limits around the date.
 */
public class ModelObservationDate extends MvcModelWithEnumAbstract<EnumObservationDate> {
	/** MJD of 1970-01-01, the epoch of java.time. */
	private static final long MJD_OF_EPOCH_DAY_0 = 40587L;

	private static ModelObservationDate instance;

	private final EventListenerList dateListeners = new EventListenerList();
	private double lastNotifiedMjd = Double.NaN;

	public static synchronized ModelObservationDate getInstance() {
		if (instance == null) {
			instance = new ModelObservationDate();
		}
		return instance;
	}

	private ModelObservationDate() {
		values = new Object[EnumObservationDate.values().length];
		double today = getTheMjdOfToday();
		setValueRaw(EnumObservationDate.MJDRUNSTART_DBL, today);
		setValueRaw(EnumObservationDate.MJDRUNSTOP_DBL, today);
		setValueRaw(EnumObservationDate.DAYSBEFORE_INT, 0);
		setValueRaw(EnumObservationDate.DAYSAFTER_INT, 0);
		setValueRaw(EnumObservationDate.WORKINGINOBSERVATIONMODE_BOOL, Boolean.FALSE);
		setValueRaw(EnumObservationDate.TIMEZONENAME_STR, ModelObservatoryPosition.getInstance().getTimeZoneName());
		storeDate(today);
	}

	// ------------------------------------------------------------------ derived keys

	/** Stores the whole-day MJD and everything that follows from it. */
	private void storeDate(double mjd) {
		double day = Math.floor(mjd);
		LocalDate date = toLocalDate(day);
		setValueRaw(EnumObservationDate.MODIFIEDJULIANDATE_DBL, day);
		setValueRaw(EnumObservationDate.YEAR, date.getYear());
		setValueRaw(EnumObservationDate.DAYOFYEAR_INT, date.getDayOfYear());
		storeLimits();
		storeOffset();
	}

	/** Limits = date - days before ... date + days after. */
	private void storeLimits() {
		double day = getModifiedJulianDate();
		setValueRaw(EnumObservationDate.MJDLIMITMINI_DBL, day - getIntValue(EnumObservationDate.DAYSBEFORE_INT));
		setValueRaw(EnumObservationDate.MJDLIMITMAXI_DBL, day + getIntValue(EnumObservationDate.DAYSAFTER_INT));
	}

	/** Offset of the time zone at local mean midnight of the night; an unknown zone keeps the old offset. */
	private boolean storeOffset() {
		Object old = getValue(EnumObservationDate.OFFSETTIME_HOURS);
		double offset = old == null ? 0.0 : ((Number) old).doubleValue();
		try {
			ZoneId zone = ZoneId.of(getStringValue(EnumObservationDate.TIMEZONENAME_STR));
			double longitude = ModelObservatoryPosition.getInstance().getLongitudeDegre();
			double midnight_sec = 86400.0 - longitude / 15.0 * 3600.0;
			long epochSecond = (long) Math.floor((getModifiedJulianDate() - MJD_OF_EPOCH_DAY_0) * 86400.0 + midnight_sec);
			offset = zone.getRules().getOffset(Instant.ofEpochSecond(epochSecond)).getTotalSeconds() / 3600.0;
		} catch (RuntimeException e) {
			// unknown or missing zone: keep the previous offset
		}
		setValueRaw(EnumObservationDate.OFFSETTIME_HOURS, offset);
		return old == null || offset != ((Number) old).doubleValue();
	}

	private static LocalDate toLocalDate(double mjd) {
		return LocalDate.ofEpochDay((long) Math.floor(mjd) - MJD_OF_EPOCH_DAY_0);
	}

	private static double toMjd(LocalDate date) {
		return date.toEpochDay() + MJD_OF_EPOCH_DAY_0;
	}

	/** Stores the value, keeps the derived keys consistent, then fires (while enabled). */
	@Override
	public void setValue(EnumObservationDate key, Object value) {
		switch (key) {
		case MODIFIEDJULIANDATE_DBL:
			storeDate(((Number) value).doubleValue());
			break;
		case YEAR: {
			int year = ((Number) value).intValue();
			int dayOfYear = Math.min(getDayOfYear(), LocalDate.of(year, 12, 31).getDayOfYear());
			storeDate(toMjd(LocalDate.ofYearDay(year, dayOfYear)));
			break;
		}
		case DAYOFYEAR_INT: {
			int year = getYear();
			storeDate(toMjd(LocalDate.of(year, 1, 1)) + ((Number) value).intValue() - 1);
			break;
		}
		case DAYSBEFORE_INT:
		case DAYSAFTER_INT:
			setValueRaw(key, Math.max(0, ((Number) value).intValue()));
			storeLimits();
			break;
		case MJDRUNSTART_DBL:
		case MJDRUNSTOP_DBL:
		case MJDLIMITMINI_DBL:
		case MJDLIMITMAXI_DBL:
		case OFFSETTIME_HOURS:
			setValueRaw(key, ((Number) value).doubleValue());
			break;
		case TIMEZONENAME_STR:
			setValueRaw(key, value);
			storeOffset();
			break;
		default:
			setValueRaw(key, value);
		}
		super.setValue(key, getValue(key));
	}

	/** Tells the elevation plot of a new date (or of any whole-model fire), then the value listeners. */
	@Override
	protected void fire(int id, UUID uuid) {
		double mjd = getModifiedJulianDate();
		if (id == -1 || mjd != lastNotifiedMjd) {
			lastNotifiedMjd = mjd;
			for (InterfaceElevationPlotListener listener : dateListeners.getListeners(InterfaceElevationPlotListener.class)) {
				listener.dateChanged(mjd);
			}
		}
		super.fire(id, uuid);
	}

	/** Registers the elevation plot; it is told the current date at once. */
	public void addDateChangedListener(InterfaceElevationPlotListener listener) {
		dateListeners.add(InterfaceElevationPlotListener.class, listener);
		listener.dateChanged(getModifiedJulianDate());
	}

	// ------------------------------------------------------------------ date

	/** The MJD of today's date on the system clock. */
	public double getTheMjdOfToday() {
		return toMjd(LocalDate.now());
	}

	public double getModifiedJulianDate() {
		return getDoubleValue(EnumObservationDate.MODIFIEDJULIANDATE_DBL);
	}

	public void setModifiedJulianDay(double mjd) {
		setValue(EnumObservationDate.MODIFIEDJULIANDATE_DBL, mjd);
	}

	public void resetToday() {
		setModifiedJulianDay(getTheMjdOfToday());
	}

	/** Moves the date by a number of days. */
	public void setDayOffset(int days) {
		setModifiedJulianDay(getModifiedJulianDate() + days);
	}

	public int getYear() {
		return getIntValue(EnumObservationDate.YEAR);
	}

	public int getMonth() {
		return toLocalDate(getModifiedJulianDate()).getMonthValue();
	}

	public int getDay() {
		return toLocalDate(getModifiedJulianDate()).getDayOfMonth();
	}

	public int getDayOfYear() {
		return getIntValue(EnumObservationDate.DAYOFYEAR_INT);
	}

	/** Sets the time zone id (e.g. "America/Santiago") that gives OFFSETTIME_HOURS; fires if the offset changes. */
	public void setTimeZoneName(String timeZoneName) {
		setValueRaw(EnumObservationDate.TIMEZONENAME_STR, timeZoneName);
		if (storeOffset()) {
			super.setValue(EnumObservationDate.OFFSETTIME_HOURS, getValue(EnumObservationDate.OFFSETTIME_HOURS));
		}
	}

	// ------------------------------------------------------------------ run and limits

	public double getMjdRunStart() {
		return getDoubleValue(EnumObservationDate.MJDRUNSTART_DBL);
	}

	public double getMjdRunStop() {
		return getDoubleValue(EnumObservationDate.MJDRUNSTOP_DBL);
	}

	public void setMjdRunStart(double mjd) {
		setValue(EnumObservationDate.MJDRUNSTART_DBL, mjd);
	}

	public void setMjdRunStop(double mjd) {
		setValue(EnumObservationDate.MJDRUNSTOP_DBL, mjd);
	}

	public double getMjdLimitMini() {
		return getDoubleValue(EnumObservationDate.MJDLIMITMINI_DBL);
	}

	public double getMjdLimitMaxi() {
		return getDoubleValue(EnumObservationDate.MJDLIMITMAXI_DBL);
	}

	/** Stores the limit as is; the next date change recomputes it from the days before. */
	public void setMjdLimitMini(double mjd) {
		setValue(EnumObservationDate.MJDLIMITMINI_DBL, mjd);
	}

	/** Stores the limit as is; the next date change recomputes it from the days after. */
	public void setMjdLimitMaxi(double mjd) {
		setValue(EnumObservationDate.MJDLIMITMAXI_DBL, mjd);
	}

	/** MJDLIMITMINI as "dd/mm/yyyy". */
	public String getLimitMiniFormatted() {
		return TimeConversion.convertMjdToFormattedDate(getMjdLimitMini());
	}

	/** MJDLIMITMAXI as "dd/mm/yyyy". */
	public String getLimitMaxiFormatted() {
		return TimeConversion.convertMjdToFormattedDate(getMjdLimitMaxi());
	}

	/** The day after MJDLIMITMINI as "dd/mm/yyyy". */
	public String getLimitMiniDayFaterFormatted() {
		return TimeConversion.convertMjdToFormattedDate(getMjdLimitMini() + 1);
	}

	public boolean isWorkingInObservationMode() {
		return getBooleanValue(EnumObservationDate.WORKINGINOBSERVATIONMODE_BOOL);
	}

	/** Back to a single date: run start = stop = date, no days before/after; fires once. */
	public void resetToOneDay() {
		double day = getModifiedJulianDate();
		setValueRaw(EnumObservationDate.MJDRUNSTART_DBL, day);
		setValueRaw(EnumObservationDate.MJDRUNSTOP_DBL, day);
		setValueRaw(EnumObservationDate.DAYSBEFORE_INT, 0);
		setValueRaw(EnumObservationDate.DAYSAFTER_INT, 0);
		storeLimits();
		setModelChanged(true);
		if (fireValueEnabled) {
			fire(-1, UUID.randomUUID());
		}
	}
}
