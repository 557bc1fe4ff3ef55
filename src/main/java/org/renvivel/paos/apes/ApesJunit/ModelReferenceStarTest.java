package org.renvivel.paos.apes.ApesJunit;

import java.util.Locale;

import org.renvivel.paos.apes.models.ModelReferenceStar;
import org.renvivel.paos.apes.models.ModelTargetStar;
import org.junit.After;
import org.junit.AfterClass;
import static org.junit.Assert.assertEquals;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JUnit tests for the methods in the ModelReferenceStar
 * 
 */
public class ModelReferenceStarTest {
	/**
	 * The target comes from getInstance and is shared, while the reference star is built with
	 * index 0 for this class alone.
	 */
	private static ModelTargetStar target;

	private static ModelReferenceStar model;

	/**
	 * Initialization of the ModelTargetStar
	 * 
	 * @exception Exception
	 *                if anything wrong happened
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// Fixing the default locale keeps the formatted strings checked below, such as
		// "03h00m00.000s", independent of the host machine's locale.
		Locale usLocale = new Locale("en", "US");
		Locale.setDefault(usLocale);

		target = ModelTargetStar.getInstance();
		model = new ModelReferenceStar(0);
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
	 * test of computeAlphaDelta
	 */
	@Test
	public void testComputeAlphaDelta() {
		target.setAlphaDegre(0d);
		target.setDeltaDegre(0d);
		
		// The second call replaces the first, so only delta -1 should remain.
		model.setAlphaDeltaDegre(0.0d, 1.0d);
		model.setAlphaDeltaDegre(0.0d, -1.0d);
		
		// Setting the target again must leave the reference star's stored alpha and delta
		// unchanged.
		target.setAlphaDegre(0d);
		target.setDeltaDegre(0d);
		
		assertEquals(0d, model.getAlphaDegre(), 0.0001d);
		assertEquals(-1d, model.getDeltaDegre(), 0.0001d);	
		
		target.setAlphaDegre(0d);
		target.setDeltaDegre(0d);
		
		assertEquals(0d, model.getAlphaDegre(), 0.0001d);
		assertEquals(-1d, model.getDeltaDegre(), 0.0001d);
	}	

	/**
	 * Test of the formatting of alpha
	 */
	@Test
	public void testGetFormattedAlpha() {
		// Right ascension uses 15 degrees per hour: 45 degrees is 3h00m, and 22.5 degrees is 1.5
		// h, written 01h30m.
		model.setAlphaDeltaDegre(45.0d, 0.0d);
		assertEquals("03h00m00s", model.getFormattedAlpha());
		
		model.setAlphaDeltaDegre(22.5d, 0.0d);
		assertEquals("01h30m00s", model.getFormattedAlpha());
	}
	
	/**
	 * Test of the formatting of delta
	 */
	@Test
	public void testGetFormattedDelta() {
		// Declination keeps degrees with a sign: 22.5 degrees is +22 degrees 30 arcminutes,
		// written +22:30:00.
		model.setAlphaDeltaDegre(0.0d, 45.0d);		
		assertEquals("+45:00:00", model.getFormattedDelta());
		
		model.setAlphaDeltaDegre(0.0d, 22.5d);		
		assertEquals("+22:30:00", model.getFormattedDelta());
	}
	
	/**
	 * Test of the formatting of alpha
	 */
	@Test
	public void testGetFormattedAlphaMilli() {
		model.setAlphaDeltaDegre(45.0d, 0.0d);
		assertEquals("03h00m00.000s", model.getFormattedAlphaMilli());
		
		model.setAlphaDeltaDegre(22.5d, 0.0d);
		assertEquals("01h30m00.000s", model.getFormattedAlphaMilli());
	}
	
	/**
	 * Test of the formatting of delta
	 */
	@Test
	public void testGetFormattedDeltaMilli() {
		model.setAlphaDeltaDegre(0.0d, 45.0d);		
		assertEquals("+45:00:00.000", model.getFormattedDeltaMilli());
		
		model.setAlphaDeltaDegre(0.0d, 22.5d);		
		assertEquals("+22:30:00.000", model.getFormattedDeltaMilli());
	}
	
	/**
	 * test of the degrees conversion for alpha
	 */
	@Test
	public void testGetAlphaDegre() {
		model.setAlphaDeltaDegre(45.0d, 0.0d);
		assertEquals(45.0d, model.getAlphaDegre(), 0.0001d);
		
		model.setAlphaDeltaDegre(22.5d, 0.0d);
		assertEquals(22.5d, model.getAlphaDegre(), 0.0001d);
	}
	
	/**
	 * test of the radians conversion for alpha
	 */
	@Test
	public void testGetAlphaRadian() {
		model.setAlphaDeltaDegre(45.0d, 0.0d);
		assertEquals(Math.toRadians(45.0d), model.getAlphaRadian(), 0.0001d);
		
		model.setAlphaDeltaDegre(22.5d, 0.0d);
		assertEquals(Math.toRadians(22.5d), model.getAlphaRadian(), 0.0001d);
	}

	/**
	 * test of the radians conversion for delta
	 */
	@Test
	public void testGetDeltaRadian() {
		model.setAlphaDeltaDegre(0.0d, 45.0d);
		assertEquals(Math.toRadians(45.0d), model.getDeltaRadian(), 0.0001d);
		
		model.setAlphaDeltaDegre(0.0d, 22.5d);
		assertEquals(Math.toRadians(22.5d), model.getDeltaRadian(), 0.0001d);
	}
	
	/**
	 * test of the position return
	 */
	@Test
	public void testGetFormattedPosition() {
		// The combined position writes alpha with colons, not with the h/m/s letters used by
		// getFormattedAlpha.
		model.setAlphaDeltaDegre(45.0d, 22.5d);
		assertEquals("<03:00:00;+22:30:00>", model.getFormattedPosition());
	}

	/**
	 * test of the proper motion in alpha in radians/year conversion
	 */
	@Test
	@SuppressWarnings("boxing")
	public void testGetAlphaPMRadianPerYear() {
		// 60000 mas is 60 arcsec, or 1/60 degree (0.01667); 3600000 mas is exactly 1 degree.
		model.setAlphaProperMotionMilliArcsecPerYear(60000d);
		assertEquals(0.016666666666666666d, Math.toDegrees(model.getAlphaPMRadianPerYear()), 0.0001d);
		
		model.setAlphaProperMotionMilliArcsecPerYear(3600000d);
		assertEquals(1.0d, Math.toDegrees(model.getAlphaPMRadianPerYear()), 0.0001d);
	}
	
	/**
	 * test of the proper motion in delta in radians/year conversion
	 */
	@Test
	@SuppressWarnings("boxing")
	public void testGetDeltaPMRadianPerYear() {
		// 54000000 mas is 54000 arcsec, or 15 degrees; 81000000 mas is 22.5 degrees.
		model.setDeltaProperMotionMilliArcsecPerYear(54000000d);
		assertEquals(15d, Math.toDegrees(model.getDeltaPMRadianPerYear()), 0.0001d);
		
		model.setDeltaProperMotionMilliArcsecPerYear(81000000d);
		assertEquals(22.5d, Math.toDegrees(model.getDeltaPMRadianPerYear()), 0.0001d);
	}
}
