package org.renvivel.paos.apes.ApesJunit;

import org.renvivel.paos.apes.astrometry.ModelOrbitalMotion;
import org.renvivel.paos.apes.astrometry.ModelResultsOrbitalsParams;
import org.renvivel.paos.apes.models.GroupModelOrbitalParams;
import org.renvivel.paos.apes.models.ModelOrbitalParams;
import org.junit.After;
import org.junit.AfterClass;
import static org.junit.Assert.assertEquals;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JUnit tests for the methods in the ModelOrbitalParams
 * 
 */
public class ModelOrbitalParamsTest {
	/**
	 * Both tests share these instances, so a value set in one test (such as the eccentricity) is
	 * still present when the other runs.
	 */
	private static ModelOrbitalParams modelOrbitalParams;
	private static ModelResultsOrbitalsParams modelResultsOrbitalsParams;
	private static GroupModelOrbitalParams groupModelOrbitalParams;

	/**
	 * Initialization of the ModelOrbitalParams
	 * 
	 * @exception Exception
	 *                if anything wrong happened
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// Parameters and results are both taken at index 0 of the same group, so the coefficients
		// computed below are written into the results object read by the assertions.
		groupModelOrbitalParams = GroupModelOrbitalParams.getInstance();
		modelOrbitalParams = groupModelOrbitalParams.getModelOrbitalParams(0);
		modelResultsOrbitalsParams = groupModelOrbitalParams
				.getModelResultsOrbitalsParams(0);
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
	 * Test the computation of the Thiele-Innes coefficients
	 */
	@Test
	public void testComputeThielesInnesCoefficients() {
		ModelOrbitalMotion.getInstance().computeThielesInnesCoefficients(
				modelOrbitalParams, modelResultsOrbitalsParams, 300d);

		// -0.0033333333333333335 is -1/300, matching the 300 passed above; A and G are expected
		// equal, and B is expected to equal -F.
		assertEquals(-0.0033333333333333335d,
				modelResultsOrbitalsParams.getA_MAS_DBL(), 0.0001d);
		// 4.08E-19 is far inside the 0.0001 tolerance, so this only checks that B is close to
		// zero.
		assertEquals(4.0821559971578445E-19d,
				modelResultsOrbitalsParams.getB_MAS_DBL(), 0.0001d);
		assertEquals(-4.0821559971578445E-19d,
				modelResultsOrbitalsParams.getF_MAS_DBL(), 0.0001d);
		assertEquals(-0.0033333333333333335d,
				modelResultsOrbitalsParams.getG_MAS_DBL(), 0.0001d);
	}

	/**
	 * Test of the setter for the eccentricity
	 */
	@Test
	public void testSetEcc() {
		modelOrbitalParams.setEcc(0.32d);
		assertEquals(0.32d, modelOrbitalParams.getEcc(), 0.0001d);
	}
}
