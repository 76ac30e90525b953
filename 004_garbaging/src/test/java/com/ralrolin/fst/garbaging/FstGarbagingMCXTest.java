package com.ralrolin.fst.garbaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Set;

import org.junit.Test;

/** FstGarbaging by MCX reports the connections whose targets share no effectivity. */
public class FstGarbagingMCXTest {
	static final String HEADER = "physicalid , PLM_ExternalID , Owner[VPMReference].PLM_ExternalID , Fastener.physicalid , Fastener.PLM_ExternalID , Type , Validity , Information";
	// G1 (valid) and G8 (its part is deleted: unreachable) are not reported; G2 is invalid beside the
	// valid G1 on F1; G3 is F2's only connection; G4's part has an effectivity that cannot be read;
	// G7 is an MCX-X (ImpactsOn F4, F5) and the only one of that pair.
	static final Set<String> ROWS = Set.of(
		"G2 , MCX-G2 , Assy-A , F1 , Fst-1 , MCX , Invalid , ",
		"G3 , MCX-G3 , Assy-A , F2 , Fst-2 , MCX , Warning , Warning: All MCXs of the fastener instance are invalid!",
		"G4 , MCX-G4 , Assy-A , F3 , Fst-3 , MCX , Check failed , ",
		"G7 , MCX-G7 , Assy-A , F4 , Fst-4 , MCX-X , Warning , Warning: All MCX-Xs of the secondary fastener instance are invalid!");

	@Test
	public void reportsInvalidCheckFailedAndWarnings() throws Exception {
		File csv = new File(GarbagingDB.DIR, "mcx.csv");
		String out = GarbagingDB.run(csv, "-Attributes", GarbagingDB.MCX_ATTRIBUTES);
		GarbagingDB.assertCSV(csv, false, HEADER, ROWS);
		assertTrue(out, out.contains(" Number of fastener connections checked: 6\n Number of invalid fastener connections found: 3\n"
			+ " Number of check failed fastener connections: 1\n"));
	}

	@Test
	public void expandsTheRootAssemblyOfTheFilter() throws Exception {
		File csv = new File(GarbagingDB.DIR, "mcxroot.csv");
		GarbagingDB.run(csv, "-Attributes", GarbagingDB.MCX_ATTRIBUTES, "-QueryFilter", GarbagingDB.ROOT_FILTER, "-ExpansionLevel", "1");
		GarbagingDB.assertCSV(csv, true, HEADER, ROWS);
	}

	@Test
	public void intersectionsRunUnderTheUsersApplicationAndRole() throws Exception {
		String out = GarbagingDB.run(new File(GarbagingDB.DIR, "app.csv"), "-Attributes", GarbagingDB.MCX_ATTRIBUTES,
			"-ContextApplication", "MyApp", "-ContextRole", "Designer", "-TraceLevel", "4");
		assertTrue(out.contains("ctxApplication = MyApp\nctxRole = Designer\n"));
	}

	@Test
	public void refusesAnIntersectionModeOutsideItsValues() throws Exception {
		try {
			GarbagingDB.run(new File(GarbagingDB.DIR, "mode.csv"), "-Attributes", "physicalid", "-EffectivityIntersectionMode", "Strict");
		} catch (IllegalArgumentException e) {
			assertEquals("Strict is not a valid value for EffectivityIntersectionMode flag", e.getMessage());
			return;
		}
		throw new AssertionError("no error");
	}
}
