package org.renvivel.paos.apes.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ch.unige.obs.skops.mvc.MvcChangeEvent;

/** File > Open a Past Data catalog: the rows of the .rdb file become the past measurements. */
public class ModelApesPastDataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadPastDataFileReadsEveryRowAndNotifies() throws Exception {
		File file = folder.newFile("past_measurements.rdb");
		Files.write(file.toPath(), ("# past measurements\n"
				+ "target\treference\tmjd\tBeast_m\tBnorth_m\tBup_m\terrDphi_microarcsec\n"
				+ "------\t---------\t---\t-------\t--------\t-----\t-------------------\n"
				+ "HD_0001\tREF_0001a\t55123.1234\t-50.412\t30.205\t0.110\t50.0\n"
				+ "HD_0001\tREF_0001a\t55125.0871\t-61.006\t12.730\t0.098\t45.0\n"
				+ "HD_0002\tREF_0002a\t55130.2000\t40.100\t-20.300\t0.050\t60.0\n").getBytes(StandardCharsets.ISO_8859_1));
		ModelApesPastData model = ModelApesPastData.getInstance();
		List<MvcChangeEvent> events = new ArrayList<MvcChangeEvent>();
		model.addValueListener(events::add);

		model.loadPastDataFile(file.getAbsolutePath());

		assertEquals(1, events.size());
		assertTrue((Boolean) field(model, "usePastData"));
		List<?> rows = (List<?>) field(model, "pastDataArray");
		assertEquals(3, rows.size());
		assertEquals("HD_0001", get(rows.get(1), "getTarget"));
		assertEquals("REF_0001a", get(rows.get(1), "getReference"));
		assertEquals(55125.0871, (Double) get(rows.get(1), "getMjd"), 0.0);
		assertEquals(-61.006, (Double) get(rows.get(1), "getBeast_m"), 0.0);
		assertEquals(12.730, (Double) get(rows.get(1), "getBnorth_m"), 0.0);
		assertEquals(0.098, (Double) get(rows.get(1), "getBup_m"), 0.0);
		assertEquals(45.0, (Double) get(rows.get(1), "getErrDphi_microarcsec"), 0.0);
		assertEquals("HD_0002", get(rows.get(2), "getTarget"));
		assertEquals(-20.3, (Double) get(rows.get(2), "getBnorth_m"), 0.0);
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static Object get(Object row, String getter) throws Exception {
		Method m = row.getClass().getDeclaredMethod(getter);
		m.setAccessible(true);
		return m.invoke(row);
	}
}
