package org.renvivel.paos.apes.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PAF Creation where the default locale groups thousands with an apostrophe, as in
 * "3'600.0". Its own class: the locale must be set before the program starts. Needs a display
 * (xvfb-run).
 */
public class PafCreationLocaleTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theAveragingTimeIsReadWhateverTheLocaleGroupsItsDigitsWith() throws Exception {
		Locale.setDefault(new Locale("de", "CH"));
		File dir = folder.getRoot();
		// 3600 as the field itself shows it once formatted: "3’600"
		PafCreationTest.exportFromCatalog(dir, NumberFormat.getNumberInstance().format(3600));

		File[] pafs = dir.listFiles((d, n) -> n.endsWith(".paf"));
		assertEquals(1, pafs.length);
		assertTrue(Files.readAllLines(pafs[0].toPath(), StandardCharsets.ISO_8859_1).contains("OCS.DPAVGT  3600.0;"));
		assertEquals(1, dir.listFiles((d, n) -> n.endsWith(".obx")).length);
	}
}
