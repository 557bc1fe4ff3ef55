/*
 * Checks the exposure time calculator three ways: the thermal photon rate against a Simpson's rule
 * integral of the Planck law done here, the photon and atmospheric phase errors published after
 * the template target is loaded, and a parameter field of the preference panel writing both
 * ModelEtc and the user preferences. The last two tests run on the singletons of the program
 * started once per run.
 */
package org.renvivel.paos.apes.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.prefs.Preferences;

import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.renvivel.paos.apes.ApesTestSupport;

/** The ETC: its thermal background, the error terms it publishes, its parameter fields. */
public class PrimaEtcTest {

	@Test
	public void theThermalBackgroundIsThePlanckIntegralOverTheWholeBand() {
		// arguments by position, as PrimaETC passes them
		double lambda_micron = 2.19, lambdaWidth_micron = 0.4, laboratoryTemperature_K = 288.5;
		double FSUTransmission = 0.46, detectorQuantumEfficiency = 0.63, numberOfTelescopes = 2;
		double NPixABCD = 4, FSUNumberOfspectralChannels = 3;
		// The same eight values in the order PrimaETC passes them.
		double n = ThermalPhotoEventsCalculator.computeNThermalPerSecPerPix(lambda_micron, lambdaWidth_micron, laboratoryTemperature_K,
				FSUTransmission, detectorQuantumEfficiency, numberOfTelescopes, NPixABCD, FSUNumberOfspectralChannels);

		double h = PhysicalConstants.getHpla(), c = PhysicalConstants.getCvel(), k = PhysicalConstants.getKbol();
		// Simpson's rule for the Planck radiance from 1.99 to 2.39 microns
		int steps = 2000;
		double from = (lambda_micron - lambdaWidth_micron / 2) * 1e-6, step = lambdaWidth_micron * 1e-6 / steps, integral = 0;
		for (int i = 0; i <= steps; i++) {
			double l = from + i * step;
			double b = 2 * h * c * c / Math.pow(l, 5) / (Math.exp(h * c / (l * k * laboratoryTemperature_K)) - 1);
			// Simpson weights: 1 at both ends, 4 at odd points and 2 at even inner points, all
			// times step / 3.
			integral += b * (i == 0 || i == steps ? 1 : i % 2 == 1 ? 4 : 2) * step / 3;
		}
		double lambda = lambda_micron * 1e-6;
		// The radiance integral is multiplied by λ² and divided by the photon energy hc/λ at the
		// band centre, then scaled by transmission, efficiency and telescope count and shared over
		// the pixels and spectral channels.
		double expected = integral * lambda * lambda / (h * c / lambda) * FSUTransmission * detectorQuantumEfficiency * numberOfTelescopes
				/ NPixABCD / FSUNumberOfspectralChannels;
		// A relative tolerance of 0.1 %, since the two sides integrate differently.
		assertEquals(expected, n, expected * 1e-3);
	}

	@Test
	public void thePhotonAndAtmosphericErrorsArePublishedForTheReferenceStar() throws Exception {
		ApesTestSupport.startedProgram();
		SwingUtilities.invokeAndWait(() -> {
			// COMPUTETIME_BOOL off puts the ETC in the error mode the quadrature check relies on;
			// it is set before the template loads, so the recompute uses it.
			ModelEtc.getInstance().setValue(EnumEtc.COMPUTETIME_BOOL, false);
			ApesTestSupport.menuItem("Help", "Demo", "Open a template target").doClick();
		});
		// Result 0 is the one for the first reference star.
		ModelEtcResult result = GroupModelEtcResult.getInstance().getModelEtcResult(0);
		double photon = result.getDoubleValue(EnumEtcResult.ERRORONDIFFERENTIALPHASEPHOTONNOISE_MICROARCSEC);
		double atmosphere = result.getErrorOnDifferentialPhaseAtmosphericalNoise_microarcsec();
		double total = result.getErrorOnDifferentialPhase_microarcsec();
		// Exact: the result stores the very value PrimaETC computed.
		assertEquals(PrimaETC.getInstance().getErrorOnDifferentialPhasePhotonNoise_microarcsec(), photon, 0.0);
		assertTrue(photon > 0 && atmosphere > 0);
		// in error mode the total is the two terms in quadrature
		assertEquals(total * total, photon * photon + atmosphere * atmosphere, total * total * 1e-9);
	}

	@Test
	public void aParameterFieldTakesTheNumberItsFormatCommits() throws Exception {
		ApesTestSupport.startedProgram();
		// A new panel bound to the shared ModelEtc; the first editable field is taken to be the
		// overheads one.
		EtcPreferencePanel panel = new EtcPreferencePanel();
		JFormattedTextField overheads = null;
		for (JFormattedTextField field : ApesTestSupport.find(panel, JFormattedTextField.class)) {
			if (overheads == null && field.isEditable()) {
				overheads = field;
			}
		}
		// the format reads the number and leaves what is typed after it
		overheads.setText("2.5 x");
		overheads.commitEdit();
		assertEquals(2.5, ModelEtc.getInstance().getDoubleValue(EnumEtc.OVERHEAD_DBL), 0.0);
		// The committed value also goes to the user preferences under OVERHEAD_DBL, which persist
		// after the run.
		assertEquals(2.5, Preferences.userNodeForPackage(ModelEtc.class).getDouble("OVERHEAD_DBL", 0), 0.0);
		// Puts back 2.0 so the persistent preference and the shared model do not keep 2.5.
		overheads.setText("2.0");
		overheads.commitEdit();
	}
}
