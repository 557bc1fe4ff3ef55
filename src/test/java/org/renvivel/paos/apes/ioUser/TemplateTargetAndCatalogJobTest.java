/*
 * Uses the two Help > Demo items: one loads a template target, with its reference star and planet,
 * and runs the ETC; the other copies a demo catalog into the working directory, opens it in a
 * catalog window and, once a row is selected, loads that row's target. Both paths end with the
 * shared models and the ETC result filled, which the tests read after menu clicks made through
 * invokeAndWait. separationArcsec gives the small-angle distance used to check the template
 * reference star.
 */
package org.renvivel.paos.apes.ioUser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.renvivel.paos.apes.ApesTestSupport;
import org.renvivel.paos.apes.etc.GroupModelEtcResult;
import org.renvivel.paos.apes.models.GroupModelOrbitalParams;
import org.renvivel.paos.apes.models.GroupModelReferenceStar;
import org.renvivel.paos.apes.models.ModelOrbitalParams;
import org.renvivel.paos.apes.models.ModelReferenceStar;
import org.renvivel.paos.apes.models.ModelTargetStar;

import ch.unige.obs.skops.ioSwing.TargetSelectionToolFrame;

/** Help > Demo: the template target, and the template catalog with a row picked. */
public class TemplateTargetAndCatalogJobTest {

	/**
	 * Starts the program if it is not running, then clicks the item on the event thread and waits
	 * for its work to finish.
	 */
	static void click(String... menuPath) throws Exception {
		ApesTestSupport.startedProgram();
		SwingUtilities.invokeAndWait(() -> ApesTestSupport.menuItem(menuPath).doClick());
	}

	/** Separation in arcsec between two positions in degrees (small angles). */
	static double separationArcsec(double a1, double d1, double a2, double d2) {
		// Right ascension difference scaled by cos of the second declination, combined with the
		// declination difference and turned into arcsec; no wrap at 0 h is made.
		double dx = (a1 - a2) * Math.cos(Math.toRadians(d2));
		return Math.hypot(dx, d1 - d2) * 3600.0;
	}

	@Test
	public void theTemplateTargetLoadsDemoStarItsNearReferenceAndPlanetAndTheEtcRuns() throws Exception {
		click("Help", "Demo", "Open a template target");

		ModelTargetStar target = ModelTargetStar.getInstance();
		assertEquals("DemoStar", target.getObjectName());
		assertEquals(2 * 15 + 4 * 0.25 + 41.58 / 240.0, target.getAlphaDegre(), 1e-9);
		assertEquals(5.8, target.getMagK(), 0.0);
		assertEquals(775.0, target.getParallax_mas(), 0.0);
		GroupModelReferenceStar references = GroupModelReferenceStar.getInstance();
		assertEquals(1, references.getCurrentNumberOfReferenceStars());
		ModelReferenceStar reference = references.getModelReferenceStar(0);
		// the template reference star is about 8 arcsec from its target
		assertEquals(8.0, separationArcsec(reference.getAlphaDegre(), reference.getDeltaDegre(),
				target.getAlphaDegre(), target.getDeltaDegre()), 0.05);
		ModelOrbitalParams planet = GroupModelOrbitalParams.getInstance().getModelOrbitalParams(0);
		// One planet, with the same period, eccentricity and semi-major axis as the template
		// target line.
		assertEquals(1, GroupModelOrbitalParams.getInstance().getCurrentNumberOfPlanets());
		assertEquals(200.0, planet.getP_day(), 0.0);
		assertEquals(0.9, planet.getEcc(), 1e-12);
		assertEquals(2.92, planet.getA_mau(), 0.0);
		// the ETC ran after the parallactic motion was computed: an error for the 1800 s given
		assertNotNull(reference.getXiDeltaParallacticCoord_Rad());
		// A positive error below 10⁴ microarcsec shows the ETC produced a finite result.
		double error = GroupModelEtcResult.getInstance().getModelEtcResult(0).getErrorOnDifferentialPhase_microarcsec();
		assertTrue("error " + error, error > 0 && error < 1e4);
	}

	@Test
	public void theTemplateCatalogIsCopiedOpenedAndARowImportsItsTarget() throws Exception {
		ApesTestSupport.startedProgram();
		// Counted first, so the check below sees exactly one new catalog window.
		int before = CatalogManagement.getInstance().getOpenedTargetSelectionToolFrameList().size();
		click("Help", "Demo", "Open a template science target catalog");
		ArrayList<?> frames = CatalogManagement.getInstance().getOpenedTargetSelectionToolFrameList();

		// the demo file is downloaded to the start directory, then opened in a catalog window
		assertArrayEquals(Files.readAllBytes(new File("demo/catalog_demo.rdb").toPath()),
				Files.readAllBytes(new File("catalog_demo.rdb").toPath()));
		assertEquals(before + 1, frames.size());
		TargetSelectionToolFrame<?> frame = (TargetSelectionToolFrame<?>) frames.get(frames.size() - 1);
		JTable table = ApesTestSupport.find(frame.getContentPane(), JTable.class).get(0);
		// The demo catalog shows 7 rows; row 4 is the one picked below.
		assertEquals(7, table.getRowCount());
		try {
			// picking HD69830's reference row: the whole program recomputes for that target
			SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(4, 4));
			ModelTargetStar target = ModelTargetStar.getInstance();
			assertEquals("HD69830", target.getObjectName());
			assertEquals(4.16, target.getMagK(), 0.0);
			assertEquals(79.8, target.getParallax_mas(), 0.0);
			assertEquals(1, GroupModelReferenceStar.getInstance().getCurrentNumberOfReferenceStars());
			ModelReferenceStar reference = GroupModelReferenceStar.getInstance().getModelReferenceStar(0);
			assertEquals("HD69830-R1", reference.getObjectName());
			assertEquals(0, GroupModelOrbitalParams.getInstance().getCurrentNumberOfPlanets());
			assertNotNull(reference.getXiDeltaParallacticCoord_Rad());
			double error = GroupModelEtcResult.getInstance().getModelEtcResult(0).getErrorOnDifferentialPhase_microarcsec();
			assertTrue("error " + error, error > 0 && error < 1e4);
		} finally {
			// In finally, so the catalog window is closed even when an assertion fails.
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
