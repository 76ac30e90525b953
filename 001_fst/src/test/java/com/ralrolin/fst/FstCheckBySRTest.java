package com.ralrolin.fst;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.Test;

/** J2: FstCheck QueryBySR streams the SRs and finds the connection with a deleted part. */
public class FstCheckBySRTest {
	@Test
	public void findsBrokenConnectionsFromSRs() throws Exception {
		File csv = new File(SampleDB.DIR, "bysr.csv");
		assertEquals(0, FstCheck_JPOIMPL.mxMain(SampleDB.context(),
			SampleDB.args("-OutputCSVPath", csv.getAbsolutePath(), "-QueryMaker", "QueryBySR")));
		// The SRs of the last connection read (M5) are held back by the code, M4's are read.
		assertEquals(List.of("physicalid , PLM_ExternalID , Owner[VPMReference].PLM_ExternalID , Fastener.physicalid",
			"M2 , MCX-2 , Assy-A , ", "M4 , MCX-4 , Assy-A , "), sorted(SampleDB.lines(csv)));
	}

	private static List<String> sorted(List<String> lines) {
		lines.subList(1, lines.size()).sort(null);
		return lines;
	}
}
