package com.ralrolin.fst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** J1: FstCheck QueryByMCX lists exactly the broken connections, with type code and count. */
public class FstCheckByMCXTest {
	private Set<String> run(String links) throws Exception {
		File csv = new File(SampleDB.DIR, links + ".csv");
		assertEquals(0, FstCheck_JPOIMPL.mxMain(SampleDB.context(),
			SampleDB.args("-OutputCSVPath", csv.getAbsolutePath(), "-LinksToCheck", links)));
		List<String> lines = SampleDB.lines(csv);
		assertEquals("physicalid , PLM_ExternalID , Owner[VPMReference].PLM_ExternalID , Fastener.physicalid , Type of broken links , Number of broken links", lines.get(0));
		return new HashSet<>(lines.subList(1, lines.size()));
	}

	@Test
	public void listsBrokenConnectionsByLinkType() throws Exception {
		// M2: deleted part (Fasten), M3: deleted fastener (RealizedBy), M4: both; M1 points at an
		// existing instance and an existing reference.
		assertEquals(Set.of("M2 , MCX-2 , Assy-A , F2 , 2 , 1", "M3 , MCX-3 , Assy-A ,  , 1 , 1",
			"M4 , MCX-4 , Assy-A ,  , 3 , 2"), run("Both"));
		assertEquals(Set.of("M3 , MCX-3 , Assy-A ,  , 1 , 1", "M4 , MCX-4 , Assy-A ,  , 1 , 1"), run("RealizedBy"));
		assertEquals(Set.of("M2 , MCX-2 , Assy-A , F2 , 2 , 1", "M4 , MCX-4 , Assy-A ,  , 2 , 1"), run("Fasten"));
	}

	@Test
	public void refusesALinkTypeOutsideItsList() throws Exception {
		try {
			FstCheck_JPOIMPL.mxMain(SampleDB.context(), SampleDB.args("-OutputCSVPath", "/tmp/x.csv", "-LinksToCheck", "Some"));
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Some is not a valid value for LinksToCheck flag"));
			return;
		}
		throw new AssertionError("no error");
	}
}
