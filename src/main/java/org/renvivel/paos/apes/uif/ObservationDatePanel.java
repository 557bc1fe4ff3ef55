/*
 * Builds a Swing panel with three slider-and-field controls bound to an observation-date
 * controller: day of year, year and modified Julian day. The constructor takes the model from the
 * controller and then builds the controls, each seeded from that model's current value. The
 * controls are stacked vertically at the top of the panel and registered as value listeners, as is
 * the panel itself. When the ModelObservationDate singleton reports a change, valueChanged
 * rewrites the day-of-year field as a formatted date built from that singleton's year and day of
 * year.
 */
package org.renvivel.paos.apes.uif;

import ch.unige.obs.skops.modelEnums.EnumObservationDate;
import ch.unige.obs.skops.models.ModelObservationDate;
import ch.unige.obs.skops.mvc.Controller;
import ch.unige.obs.skops.mvc.Conversions;
import ch.unige.obs.skops.mvc.InterfaceMvcListener;
import ch.unige.obs.skops.mvc.MvcChangeEvent;
import ch.unige.obs.skops.mvc.MvcModelWithEnumAbstract;
import ch.unige.obs.skops.mvc.MvcSliderAndField;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class ObservationDatePanel extends JPanel implements InterfaceMvcListener {

	private static final long serialVersionUID = 1253802601624282937L;

	private MvcSliderAndField<EnumObservationDate> dayOfTheYear, year, mjd;

	private MvcModelWithEnumAbstract<EnumObservationDate> model;
	private Controller<EnumObservationDate> controller;

	
	public ObservationDatePanel(Controller<EnumObservationDate> controller) {
		super();
		this.controller = controller;
		// The model must be set before makeViewer runs, because every control reads its initial
		// value from it.
		this.model = controller.getModel();
		makeViewer();
	}

	private void makeViewer() {

		JPanel sliderAndFieldHolder = new JPanel();
		sliderAndFieldHolder.setLayout(new BoxLayout(sliderAndFieldHolder, BoxLayout.Y_AXIS));

		// The slider range is fixed at 1 to 366, the last day of a leap year.
		dayOfTheYear = new MvcSliderAndField<>(EnumObservationDate.DAYOFYEAR_INT, this.controller, 12, "Day of the year", 1, 366,
				model.getIntValue(EnumObservationDate.DAYOFYEAR_INT), "**/**/****", "");

		dayOfTheYear.setCalendarTicks(1);

		// The year slider covers 1995 to 2050, with ticks every 5 and 10 years.
		year = new MvcSliderAndField<>(EnumObservationDate.YEAR, this.controller, 10, "Year", 1995, 2050,
				model.getIntValue(EnumObservationDate.YEAR), "****", "%1$4.0f");
		year.setTick(5, 10);

		// The MJD slider spans 50000 to 70000, and its initial value is read with getIntValue.
		mjd = new MvcSliderAndField<>(EnumObservationDate.MODIFIEDJULIANDATE_DBL, this.controller, 10,
				"Modified Julian Day ( 10/10/1995...13/07/2050) ", 50000, 70000,
				model.getIntValue(EnumObservationDate.MODIFIEDJULIANDATE_DBL), "*****", "%1$5.0f");
		mjd.setTick(500, 2000);

		sliderAndFieldHolder.add(dayOfTheYear);
		sliderAndFieldHolder.add(year);
		sliderAndFieldHolder.add(mjd);

		this.setLayout(new BorderLayout());

		this.add(sliderAndFieldHolder, BorderLayout.NORTH);

		// Both registrations come after the three controls exist, so addListenersToModel never
		// registers a null field.
		addLocalListener();
		addListenersToModel();
	}

	/**
	 * The panel listens to the ModelObservationDate singleton rather than to this.model, and
	 * valueChanged reads its year and day from that same singleton.
	 */
	private void addLocalListener() {
		// local listener for changes on specific model fields
		ModelObservationDate.getInstance().addValueListener(this);
	
	}

	private void addListenersToModel() {
		model.addValueListener(dayOfTheYear);
		model.addValueListener(year);
		model.addValueListener(mjd);
	}

	@Override
	public void valueChanged(MvcChangeEvent event) {

		if (event.getDebug()) {
			System.out.println("---------------> " + this.getClass() + ".valueChanged(event)  from = " + event.getSource() + " enumId = "
					+ event.getId() + "   STRANGE");
		}

		// This runs for every event, whatever its id, so the field always shows the date form
		// rather than a bare day number.
		dayOfTheYear.getJFormattedTextField().setText(Conversions.convertDayOfYearToDateFormatted( ModelObservationDate.getInstance().getYear(),
				  ModelObservationDate.getInstance().getDayOfYear() ));
	
		}

}
