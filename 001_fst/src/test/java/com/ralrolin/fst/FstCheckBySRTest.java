package com.ralrolin.fst;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.Test;

import matrix.db.Context;

/** FstCheck QueryBySR streams the SRs and finds the connection with a deleted part. */
public class FstCheckBySRTest {
	@Test
	public void findsBrokenConnectionsFromSRs() throws Exception {
		File csv = new File(SampleDB.DIR, "bysr.csv");
		assertEquals(0, FstCheck_JPOIMPL.mxMain(SampleDB.context(),
			SampleDB.args("-OutputCSVPath", csv.getAbsolutePath(), "-QueryMaker", "QueryBySR")));
		// M5, read last, is checked too: its SRs point at existing objects.
		assertEquals(List.of("physicalid , PLM_ExternalID , Owner[VPMReference].PLM_ExternalID , Fastener.physicalid",
			"M2 , MCX-2 , Assy-A , ", "M4 , MCX-4 , Assy-A , "), sorted(SampleDB.lines(csv)));
	}

	@Test
	public void checksTheConnectionReadLast() throws Exception {
		// M5, read last, gets a Fasten SR to a deleted instance; pages of 2 carry SRs over.
		Context ctx = SampleDB.context("\"M5\", \"role\": \"33\", \"targets\": [\"I2\"]", "\"M5\", \"role\": \"33\", \"targets\": [\"I9\"]");
		File csv = new File(SampleDB.DIR, "bysr-last.csv");
		assertEquals(0, FstCheck_JPOIMPL.mxMain(ctx, SampleDB.args("-OutputCSVPath", csv.getAbsolutePath(),
			"-QueryMaker", "QueryBySR", "-PageSize", "2")));
		assertEquals(List.of("physicalid , PLM_ExternalID , Owner[VPMReference].PLM_ExternalID , Fastener.physicalid",
			"M2 , MCX-2 , Assy-A , ", "M4 , MCX-4 , Assy-A , ", "M5 , MCX-5 , Assy-A , "), sorted(SampleDB.lines(csv)));
		// The same through the query by MCX of QueryMakerServices (no job calls it).
		Parameters params = new Parameters();
		params._Attributes = new String[] {"physicalid", "PLM_ExternalID", "Owner[VPMReference].PLM_ExternalID", "Fastener.physicalid"};
		QueryMakerServices.findAndDumpBrokenMCXsQueryByMCX(ctx, "CATMCXAssembly/CATMCXMechanicalConnection", params, csv.getAbsolutePath());
		assertEquals(List.of("physicalid , PLM_ExternalID , Owner[VPMReference].PLM_ExternalID , Fastener.physicalid",
			"M2 , MCX-2 , Assy-A , F2", "M3 , MCX-3 , Assy-A , ", "M4 , MCX-4 , Assy-A , ",
			"M5 , MCX-5 , Assy-A , 0EE48BE00000200453207D0C000299E6"), sorted(SampleDB.lines(csv)));
	}

	private static List<String> sorted(List<String> lines) {
		lines.subList(1, lines.size()).sort(null);
		return lines;
	}
}
