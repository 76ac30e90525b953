/*
 * Runs the delete job through TestRun and checks three outcomes. A filter writes the CSV with a
 * Status column and an MQL script. A filter matching no row throws an Error. A failed mxMain
 * leaves no transaction active on the context.
 */
package com.ralrolin.fst.deleteMCX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import matrix.db.Context;

/** The delete script and the CSV with a Status column, for the rows passing the filter. */
public class DeleteTest {
	@Test
	public void deletesTheRowsPassingTheFilter() throws Exception {
		// Only M2 (type 2) and M4 (type 3) pass; M3 (type 1) keeps an empty Status.
		List<String> csv = TestRun.run("broken.csv", "delete", "-CSVFilter", "Type of broken links==\"2\"||Type of broken links==\"3\"");
		assertEquals(List.of(
			"physicalid , PLM_ExternalID , Owner[VPMReference].PLM_ExternalID , Fastener.physicalid , Type of broken links , Number of broken links , Status",
			"M2 , MCX-2 , Assy-A , F2 , 2 , 1 , Will be deleted",
			"M3 , MCX-3 , Assy-A ,  , 1 , 1 , ",
			"M4 , MCX-4 , Assy-A ,  , 3 , 2 , Will be deleted"), csv);
		// Each kept id is preceded by a space in the set line, and the policy set stays empty for
		// a delete.
		assertEquals(List.of("set listPhysicalIDs \" M2 M4\"", "set deleteOption \"delete\"", "set policy \"\""), TestRun.sets("delete"));
		List<String> mql = TestRun.lines("delete.mql");
		assertEquals(List.of("tcl;", "eval {"), mql.subList(0, 2));
		assertEquals(List.of("}", "exit;"), mql.subList(mql.size() - 2, mql.size()));
	}

	@Test
	public void stopsWhenTheFilterKeepsNoRow() throws Exception {
		try {
			FstDeleteMCXs_JPOIMPL.main(TestRun.args("broken.csv", "none", "-CSVFilter", "physicalid==\"M9\""));
		} catch (Error e) {
			assertTrue(e.getMessage(), e.getMessage().contains("No data found with the physicalid==\"M9\" filter inside the \"src/test/resources/broken.csv\" file."));
			return;
		}
		throw new AssertionError("no error");
	}

	@Test
	public void aFailedRunLeavesNoTransactionOpen() throws Exception {
		Context context = TestRun.context();
		// A missing input file makes mxMain return 1 rather than throw; the filter matching no row
		// throws the Error caught below.
		assertEquals(1, FstDeleteMCXs_JPOIMPL.mxMain(context, TestRun.args("missing.csv", "none")));
		assertFalse(context.isTransactionActive());
		try {
			FstDeleteMCXs_JPOIMPL.mxMain(context, TestRun.args("broken.csv", "none", "-CSVFilter", "physicalid==\"M9\""));
		} catch (Error e) {
			assertFalse(context.isTransactionActive());
			return;
		}
		throw new AssertionError("no error");
	}
}
