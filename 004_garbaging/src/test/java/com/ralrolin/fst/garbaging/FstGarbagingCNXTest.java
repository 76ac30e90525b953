package com.ralrolin.fst.garbaging;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** FstGarbaging by CNX reports the bundle connections with no effectivity intersection, with their change actions. */
public class FstGarbagingCNXTest {
	static final String HEADER = "physicalid , Owner[VPMReference].PLM_ExternalID , Owner[VPMReference].physicalid , Validity , Information , Change PIDs , Change Status";
	// Bundle B1: X1 valid (not reported), X2 invalid, X3 points at a deleted part, X5 at a part whose
	// effectivity cannot be read. Bundle B2: X4 invalid, its only connection.
	static final Set<String> ROWS = Set.of(
		"X2 , Bundle-B1 , B1 , Invalid ,  , CA1 , In Work",
		"X3 , Bundle-B1 , B1 , Broken , Unreachable Instance ,  , ",
		"X4 , Bundle-B2 , B2 , Warning , Warning: None of the fastener bundle connection is valid! , CA2;CA3 , In Work;Complete",
		"X5 , Bundle-B1 , B1 , Check failed ,  ,  , ");
	// Bundle B3 (not under A1, frozen): X6 fastens B3's own fastener instances, which share no year.
	static final String X6 = "X6 , Bundle-B3 , B3 , Warning , Warning: None of the fastener bundle connection is valid! ,  , ";

	private String run(File csv, String... args) throws Exception {
		List<String> all = new ArrayList<>(List.of("-Attributes", GarbagingDB.CNX_ATTRIBUTES, "-MCXType", "PLMFsx_CNX",
			"-QueryMaker", "QueryByCNX", "-Typing", "new"));
		all.addAll(List.of(args));
		return GarbagingDB.run(csv, all.toArray(new String[0]));
	}

	@Test
	public void reportsInvalidBrokenCheckFailedAndWarnings() throws Exception {
		File csv = new File(GarbagingDB.DIR, "cnx.csv");
		String out = run(csv);
		Set<String> rows = new HashSet<>(ROWS);
		rows.add(X6);
		GarbagingDB.assertCSV(csv, false, HEADER, rows);
		assertTrue(out, out.contains(" Number of fastener connections checked: 6\n Number of invalid fastener connections found: 3\n"
			+ " Number of broken fastener connections found: 1\n Number of check failed fastener connections: 1\n"));
	}

	@Test
	public void expandsTheRootAssemblyOfTheFilter() throws Exception {
		File csv = new File(GarbagingDB.DIR, "cnxroot.csv");
		run(csv, "-QueryFilter", GarbagingDB.ROOT_FILTER, "-ExpansionLevel", "2");
		GarbagingDB.assertCSV(csv, true, HEADER, ROWS);
	}

	@Test
	public void historyAndNoIntersectionDumpTheirCNXs() throws Exception {
		File csv = new File(GarbagingDB.DIR, "cnxmodes.csv");
		run(csv, "-QueryFilter", "current=='FROZEN'", "-EffectivityIntersectionMode", "History");
		GarbagingDB.assertCSV(csv, false, HEADER, Set.of(X6));
		run(csv, "-EffectivityIntersectionMode", "NoIntersection");
		String unknown = " , Unknown ('No Intersection' mode) ,  , ";
		GarbagingDB.assertCSV(csv, false, HEADER, Set.of("X1 , Bundle-B1 , B1" + unknown + " , ", "X2 , Bundle-B1 , B1" + unknown + "CA1 , In Work",
			"X3 , Bundle-B1 , B1" + unknown + " , ", "X4 , Bundle-B2 , B2" + unknown + "CA2;CA3 , In Work;Complete",
			"X5 , Bundle-B1 , B1" + unknown + " , ", "X6 , Bundle-B3 , B3" + unknown + " , "));
	}
}
