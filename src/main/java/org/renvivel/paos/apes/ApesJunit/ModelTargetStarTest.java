package org.renvivel.paos.apes.ApesJunit;

import org.renvivel.paos.apes.models.ModelTargetStar;
import org.junit.After;
import org.junit.AfterClass;
import static org.junit.Assert.assertEquals;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JUnit tests for the methods in the ModelTargetStar
 * 
 */
public class ModelTargetStarTest {
	/**
	 * This is the shared instance from getInstance; each test sets the value it reads.
	 */
	private static ModelTargetStar model;

	/**
	 * Initialization of the ModelTargetStar
	 * 
	 * @exception Exception
	 *                if anything wrong happened
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		model = ModelTargetStar.getInstance();
	}

	/**
	 * Release of the allocated resources
	 * 
	 * @exception Exception
	 *                if anything wrong happened
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	/**
	 * Initialization executed before each test.
	 * 
	 * @exception Exception
	 *                if anything wrong happened.
	 */
	@Before
	public void setUp() throws Exception {
	}

	/**
	 * Action to be taken after the execution of each test.
	 * 
	 * @exception Exception
	 *                if anything wrong happened.
	 */
	@After
	public void tearDown() throws Exception {
	}

	/**
	 * test the comportement of the model when set a double alpha value
	 */
	@Test
	@SuppressWarnings("boxing")
	public void testSetAlphaDegreDouble() {
		double expected = 90d;
		model.setAlphaDegre(expected);
		assertEquals(expected, Math.toDegrees(model.getAlphaRadian()), 0.00001d);
		assertEquals(expected, model.getAlphaDegre(), 0.00001d);
		// positions are wrapped between 0 and 2 pi
		model.setAlphaDegre(361d);
		// Alpha wraps modulo 360: 361 reads back as 1.
		assertEquals(1d, Math.toDegrees(model.getAlphaRadian()), 0.00001d);
		assertEquals(1d, model.getAlphaDegre(), 0.00001d);
		model.setAlphaDegre(-1d);
		// A negative alpha wraps upward: -1 reads back as 359.
		assertEquals(359d, Math.toDegrees(model.getAlphaRadian()), 0.00001d);
		assertEquals(359d, model.getAlphaDegre(), 0.00001d);
	}

	/**
	 * test the comportement of the model when set a double delta value
	 */
	@Test
	@SuppressWarnings("boxing")
	public void testSetDeltaDegreDouble() {
		double expected = 90d;
		model.setDeltaDegre(expected);
		assertEquals(expected, Math.toDegrees(model.getDeltaRadian()), 0.00001d);
		assertEquals(expected, model.getDeltaDegre(), 0.00001d);
		// Delta past a pole folds back: 91 reads back as 89, and -91 as -89.
		model.setDeltaDegre(91d);
		assertEquals(89d, Math.toDegrees(model.getDeltaRadian()), 0.00001d);
		assertEquals(89d, model.getDeltaDegre(), 0.00001d);
		model.setDeltaDegre(-91d);
		assertEquals(-89d, Math.toDegrees(model.getDeltaRadian()), 0.00001d);
		assertEquals(-89d, model.getDeltaDegre(), 0.00001d);
	}

	/**
	 * test the comportement of the model when set an alpha string value
	 */
	@Test
	@SuppressWarnings("boxing")
	public void testSetAlphaDegreString() {
		// A string alpha is read as hours: 12 h times 15 degrees per hour gives 180 degrees.
		model.setAlphaDegre("12:00:00");
		assertEquals(180d, Math.toDegrees(model.getAlphaRadian()), 0.00001d);
		assertEquals(180d, model.getAlphaDegre(), 0.00001d);
	}

	/**
	 * test the comportement of the model when set a delta string value
	 */
	@Test
	@SuppressWarnings("boxing")
	public void testSetDeltaDegreString() {
		// A string delta is read as degrees, so "90:00:00" gives 90 degrees.
		model.setDeltaDegre("90:00:00");
		assertEquals(90d, Math.toDegrees(model.getDeltaRadian()), 0.00001d);
		assertEquals(90d, model.getDeltaDegre(), 0.00001d);
	}

	/**
	 * test of the alpha conversion in degrees
	 */
	@Test
	public void testGetAlphaDegre() {
		model.setAlphaDegre(90.0d);
		assertEquals(90.0d, model.getAlphaDegre(), 0.0001d);
	}

	/**
	 * test of the delta conversion in degrees
	 */
	@Test
	public void testGetDeltaDegre() {
		model.setDeltaDegre(45.0d);
		assertEquals(45.0d, model.getDeltaDegre(), 0.0001d);
	}

	/**
	 * test of the alpha conversion in radians
	 */
	@Test
	public void testGetAlphaRadian() {
		model.setAlphaDegre(90.0d);
		assertEquals(Math.toRadians(90d), model.getAlphaRadian(), 0.0001d);
	}

	/**
	 * test of the delta conversion in radians
	 */
	@Test
	public void testGetDeltaRadian() {
		model.setDeltaDegre(45.0d);
		assertEquals(Math.toRadians(45d), model.getDeltaRadian(), 0.0001d);
	}

	/**
	 * test of the alpha proper motion in mas/year
	 */
	@Test
	public void testGetAlphaPMMasPerYear() {
		model.setAlphaProperMotionMilliArcsecPerYear(5000d);
		assertEquals(5000d, model.getAlphaPMMasPerYear(), 0.0001d);
	}

	/**
	 * test of the delta proper motion in mas/year
	 */
	@Test
	public void testGetDeltaPMMasPerYear() {
		model.setDeltaProperMotionMilliArcsecPerYear(5000d);
		assertEquals(5000d, model.getDeltaPMMasPerYear(), 0.0001d);
	}
}
