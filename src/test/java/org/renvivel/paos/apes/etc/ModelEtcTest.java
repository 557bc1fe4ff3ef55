package org.renvivel.paos.apes.etc;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ch.unige.obs.skops.mvc.MvcChangeEvent;

/**
 * Sets an over-limit integration time on the shared ETC model and checks that it is stored capped
 * at 7200 s and fires exactly one event, whose id is the key's ordinal and whose source is the
 * model.
 */
public class ModelEtcTest {

	@Test
	public void integrationTimeIsCappedAndFiredWithItsKey() {
		ModelEtc model = ModelEtc.getInstance();
		List<MvcChangeEvent> events = new ArrayList<MvcChangeEvent>();
		// The listener stays on the singleton after the test; the list records every event fired
		// from here on.
		model.addValueListener(events::add);

		// 9000 s is above the 7200 s cap, so the stored value must differ from what was set.
		model.setValue(EnumEtc.INTEGRATIONTIME, 9000.0);

		assertEquals(1, events.size());
		assertEquals(EnumEtc.INTEGRATIONTIME.ordinal(), events.get(0).getId());
		assertEquals(model, events.get(0).getSource());
		assertEquals(7200.0, model.getDoubleValue(EnumEtc.INTEGRATIONTIME), 0.0);
		// stored as an Integer, read as a double as PrimaETC does
		assertEquals(2.0, model.getDoubleValue(EnumEtc.NUMBEROFTELESCOPES_DBL), 0.0);
	}
}
