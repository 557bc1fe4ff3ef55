package org.renvivel.paos.apes.ApesJunit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JUnit tests for the methods in the ProjectedAngle
 * 
 */
public class ProjectedAngleTest {

	/**
	 * Initialization of the ProjectedAngle
	 * 
	 * @exception Exception
	 *                if anything wrong happened
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// Both arrays are local to this method, so the test methods below cannot read them.
		double[] angles = new double[2];
		double[] computed = new double[2];

		// 0.7853981... is pi/4 (45 degrees), and 0.6283185... is pi/5 (36 degrees).
		angles[0] = 0.7853981633974483d;
		angles[1] = 0.6283185307179586d;

		// 0.5235987... is pi/6 (30 degrees), and 0.4487989... is pi/7, about 25.71 degrees.
		computed[0] = 0.5235987755982988d;
		computed[1] = 0.4487989505128276d;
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
	 * Test computation method
	 */
	@Test
	public void testComputeProjectedAngle() {

	}
}
