/*
 * Sets the shared target's right ascension and declination from sexagesimal text, then checks the
 * decimal degrees and the millisecond-formatted text read back. Example: 2h04m41.580s = 30 + 1 +
 * 41.58·15/3600 = 31.17325 degrees.
 */
package org.renvivel.paos.apes.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ModelTargetStarCoordinatesTest {

	@Test
	public void sexagesimalTextIsReadAndWrittenBack() {
		ModelTargetStar target = ModelTargetStar.getInstance();
		target.setAlphaDegre("12:00:00");
		target.setDeltaDegre("-04:13:15.01");

		assertEquals(180.0, target.getAlphaDegre(), 1e-9);
		assertEquals(-(4 + 13 / 60.0 + 15.01 / 3600.0), target.getDeltaDegre(), 1e-9);
		assertEquals("12h00m00.000s", target.getFormattedAlphaMilli());
		assertEquals("-04:13:15.010", target.getFormattedDeltaMilli());

		target.setAlphaDegre("2h04m41.580s");
		assertEquals(31.17325, target.getAlphaDegre(), 1e-9);
	}
}
