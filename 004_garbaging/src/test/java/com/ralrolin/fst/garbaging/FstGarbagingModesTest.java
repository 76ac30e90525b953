/*
 * Runs FstGarbaging on the garbaging test data in its History and NoIntersection modes, with the
 * QueryBySR query maker and with TESTFstInfo. Each run goes through GarbagingDB, which copies the
 * data anew and clears the caught output. The tests check the printed counters, the CSV rows and
 * the trace lines.
 */
package com.ralrolin.fst.garbaging;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** The History and NoIntersection modes, QueryBySR and TESTFstInfo. */
public class FstGarbagingModesTest {
	@Test
	public void historyAndNoIntersectionDumpTheirMCXs() throws Exception {
		File csv = new File(GarbagingDB.DIR, "history.csv");
		// Pairwise: F4/F5 vs Ib (G7), Ia vs Ib (G2), Ia vs Ic (G3), and G4's unreadable effectivity.
		String out = GarbagingDB.run(csv, "-Attributes", GarbagingDB.MCX_ATTRIBUTES, "-EffectivityIntersectionMode", "History");
		// History finds four invalid connections against three in the default mode checked by
		// FstGarbagingMCXTest.
		assertTrue(out, out.contains(" Number of fastener connections checked: 6\n Number of invalid fastener connections found: 4\n"));
		// G4, Check failed in the default mode, is reported here as a Warning.
		GarbagingDB.assertCSV(csv, false, FstGarbagingMCXTest.HEADER, Set.of("G2 , MCX-G2 , Assy-A , F1 , Fst-1 , MCX , Invalid , ",
			"G3 , MCX-G3 , Assy-A , F2 , Fst-2 , MCX , Warning , Warning: All MCXs of the fastener instance are invalid!",
			"G4 , MCX-G4 , Assy-A , F3 , Fst-3 , MCX , Warning , Warning: All MCXs of the fastener instance are invalid!",
			"G7 , MCX-G7 , Assy-A , F4 , Fst-4 , MCX-X , Warning , Warning: All MCX-Xs of the secondary fastener instance are invalid!"));
		// The same CSV file is written again, so the assertion below sees only this second run.
		out = GarbagingDB.run(csv, "-Attributes", GarbagingDB.MCX_ATTRIBUTES, "-EffectivityIntersectionMode", "NoIntersection");
		assertTrue(out, out.contains(" Number of fastener connections checked: None ('No Intersection' mode)\n"
			+ " Number of invalid fastener connections found: Unknown ('No Intersection' mode)\n"));
		Set<String> all = new HashSet<>();
		for (String mcx : List.of("G1 , MCX-G1 , Assy-A , F1 , Fst-1 , MCX", "G2 , MCX-G2 , Assy-A , F1 , Fst-1 , MCX",
			"G3 , MCX-G3 , Assy-A , F2 , Fst-2 , MCX", "G4 , MCX-G4 , Assy-A , F3 , Fst-3 , MCX",
			"G7 , MCX-G7 , Assy-A , F4 , Fst-4 , MCX-X", "G8 , MCX-G8 , Assy-A , F1 , Fst-1 , MCX"))
			all.add(mcx + " , Unknown ('No Intersection' mode) , ");
		// All six MCXs are listed with Unknown validity and empty Information, including the valid
		// G1 and the unreachable G8.
		GarbagingDB.assertCSV(csv, false, FstGarbagingMCXTest.HEADER, all);
	}

	@Test
	public void queryBySRListsTheConnectionsWithABrokenLink() throws Exception {
		File csv = new File(GarbagingDB.DIR, "querybysr.csv");
		// With QueryBySR the header holds only the four requested attributes, with no Type or
		// Validity columns.
		GarbagingDB.run(csv, "-Attributes", GarbagingDB.MCX_ATTRIBUTES, "-QueryMaker", "QueryBySR");
		// G8 points at a deleted part; G7's SRs, read last, are held back and never checked.
		GarbagingDB.assertCSV(csv, false, "physicalid , PLM_ExternalID , Owner[VPMReference].PLM_ExternalID , Fastener.PLM_ExternalID",
			Set.of("G8 , MCX-G8 , Assy-A , "));
	}

	@Test
	public void testFstInfoTracesTheSRsOfTheTestFastener() throws Exception {
		String out = GarbagingDB.run(new File(GarbagingDB.DIR, "testfstinfo.csv"), "-Attributes", GarbagingDB.MCX_ATTRIBUTES,
			"-QueryMaker", "TESTFstInfo", "-TraceLevel", "1");
		// Trace level 1 prints the test fastener's id, then each SR with its role, its connection
		// and the pointed object.
		assertTrue(out, out.contains("Fastener: 0EE48BE00000200453207D0C000299E6\n"));
		assertTrue(out, out.contains("236 SR PID = P51 MCX PID = G5\nPointed = 0EE48BE00000200453207D0C000299E6 SpotInstance \n"));
		assertTrue(out, out.contains("280 SR PID = P52 MCX PID = G5\nPointed = Ia VPMInstance \n"));
		// Only one SRInfo is collected for the test fastener.
		assertTrue(out, out.contains("SRInfos.size(): 1\n"));
	}
}
