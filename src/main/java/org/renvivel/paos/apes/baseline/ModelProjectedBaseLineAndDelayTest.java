/*
 * Exercises ModelProjectedBaseLineAndDelay with JUnit 4. The working case, testComputeUVBTheta,
 * builds the model with the no-arg constructor, sets a baseline with setBVect and calls
 * computeUVBTheta directly for seven hour angles. It then prints u, v, w, the projected baseline
 * and its orientation for two baselines, without asserting on them.
 */
package org.renvivel.paos.apes.baseline;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ModelProjectedBaseLineAndDelayTest {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception 
	{
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception 
	{
	}

	@Before
	public void setUp() throws Exception
	{
	}

	@After
	public void tearDown() throws Exception 
	{
	}

	@Test
	public final void testModelProjectedBaseLineAndDelay()
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testModelProjectedBaseLineAndDelayMvcModelAbstractOfQInt() 
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetBVect()
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testComputeUVBTheta() 
	{
		double ra2000 = 1.767793093908534;		// in radian
		double dec2000 = -0.2917536010865021;		// in radian
		double latitude = -0.4297922152255092;		// in radian

		// A horizontal baseline (Bup = 0) with length sqrt(86.52² + 54.84²), about 102.43 m. So Bp
		// printed at each hour angle can be at most about 102.43.
		double Bnorth = 86.5177519776346;		//distance north component 
		double Beast  = 54.83946891315145;		//distance east component
		double Bup    = 0.0;					//normal to the Earth surface

		// Must be odd so that the middle sample falls on hour angle 0.
		int NB_SAMPLE = 7;		// an odd number
		double nbRefSpan = 3;
		double [] hourAngle = new double [NB_SAMPLE];

		// The no-arg constructor registers no listeners, so valueChanged never runs here. setBVect
		// is the only way Bnorth, Beast and Bup get values, and until it is called they are all 0.
		ModelProjectedBaseLineAndDelay u = new ModelProjectedBaseLineAndDelay();
		u.setBVect(Bnorth, Beast, Bup);	//set the baseline vector to test
		for (int i = 0; i < hourAngle.length; i++)
		{
			// (length-1)/2 is an int division, 3 for seven samples, so i/3 - 1 runs -1, -2/3, … 0,
			// … 1. Times nbRefSpan*15 this gives -45° to +45° in 15° steps, that is -3h to +3h in
			// 1h steps. For example, i = 0 gives -45°, which is -π/4 rad.
			hourAngle[i] = ( ((double) i/((hourAngle.length-1)/2) - 1)*nbRefSpan *15)/180*Math.PI;	
			u.computeUVBTheta(ra2000, dec2000, latitude, hourAngle[i]);

			double uu = u.getU();
			double vv = u.getV();
			double ww = u.getW();
			// Bp and phi are recomputed from u and v in the same way computeUVBTheta sets
			// projectedBaseline_m and baselineOrientation_deg. atan2(u, v) measures phi from the v
			// axis toward u, in the range -180° to 180°.
			double bpp = Math.sqrt( uu * uu + vv * vv );
			double phi = Math.atan2(uu, vv) / Math.PI * 180;
			
			
			// The hour angle is converted back for display as rad / 15 / π * 180. For example,
			// -π/4 prints as -3.00.
			String line =
				"ha [hours]: " + String.format("%5.2f", hourAngle[i] / 15 / Math.PI * 180) + 
				"    u [m] : " + String.format("%7.2f", uu) + 
				"    v [m] : " + String.format("%7.2f", vv) +
				"    w [m] : " + String.format("%7.2f", ww) +
				"    Bp [m] : " + String.format("%7.2f", bpp) +
				"    phi [deg] : " + String.format("%7.2f", phi);
			System.out.println(line);
		}

		
		Bnorth = 100.0;		//distance north component
		Beast  = 0.0;		//distance east component
		Bup    = 0.0;		//normal to the Earth surface
		// Declination equals latitude here, and the baseline points due north with length 100. At
		// ha = 0 the formulas reduce to u = 0, v = 100·cos(dec-lat) = 100 and w = 100·sin(dec-lat)
		// = 0. So that row should show Bp 100 and phi 0.
		dec2000 = -0.4297922152255092;		// in radian

		u.setBVect(Bnorth, Beast, Bup);	// set the baseline vector to test
		for (int i = 0; i < hourAngle.length; i++)
		{
			// Recomputes the same seven hour angles as the first loop.
			hourAngle[i] = ( ((double) i/((hourAngle.length-1)/2) - 1)*nbRefSpan *15)/180*Math.PI;	
			u.computeUVBTheta(ra2000, dec2000, latitude, hourAngle[i]);

			double uu = u.getU();
			double vv = u.getV();
			double ww = u.getW();
			double bpp = Math.sqrt( uu * uu + vv * vv );
			double phi = Math.atan2(uu, vv) / Math.PI * 180;
			
			
			String line =
				"ha [hours]: " + String.format("%5.2f", hourAngle[i] / 15 / Math.PI * 180) + 
				"    u [m] : " + String.format("%7.2f", uu) + 
				"    v [m] : " + String.format("%7.2f", vv) +
				"    w [m] : " + String.format("%7.2f", ww) +
				"    Bp [m] : " + String.format("%7.2f", bpp) +
				"    phi [deg] : " + String.format("%7.2f", phi);
			System.out.println(line);
		}
		
		// further baseline configurations, not evaluated yet
		latitude = -0.4297922152255092;
		Bnorth = 0.0; Beast = 100.0; Bup = 0.0;
		double ha = 0.0;

		latitude = -0.4297922152255092;
		Bnorth = 100.0; Beast = 0.0; Bup = 0.0;
		ha = 0.0;

		latitude = -0.4297922152255092;
		Bnorth = 0.0; Beast = 100.0; Bup = 0.0;
		ha = -Math.PI / 2;

		latitude = -0.4297922152255092;
		Bnorth = 100.0; Beast = 0.0; Bup = 0.0;
		ha = -Math.PI / 2;

		latitude = -0.4297922152255092;
		Bnorth = 0.0; Beast = 100.0; Bup = 0.0;
	}

	@Test
	public final void testGetUFromIndex() 
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetVFromIndex()
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetBaselineOrientationCoordFromIndex_deg() 
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetOPDMeterFromIndex() 
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetIndexCoordMax()
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetHaCoord() 
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetUCoord()
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetVCoord()
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetUCoordMinus()
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetVCoordMinus()
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetOPDCoord()
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetThetaCoord()
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetDeltaOPD() 
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetDeltaTheta()
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetU() 
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetV() 
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetW() 
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetBaselineOrientation_deg() 
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetHaFromSt() 
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetIndexFromSt()
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetPointTheta()
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetPointVU()
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetPointVUMinus() 
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetPointW()
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetPointDeltaOPD()
	{
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetPointDeltaTheta() 
	{
		Assert.fail("Not yet implemented");
	}

}
