/*
 * Runs the predelete action with the filter Number of broken links==1 and the frozen policy
 * PolicyFrozen. Old policy, old state and new policy are filled only for the rows passing the
 * filter. The script lists their ids with one policy per id.
 */
package com.ralrolin.fst.deleteMCX;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/** Policy and state read from the database, a script moving the rows passing the filter to FrozenPolicy. */
public class PredeleteTest {
	@Test
	public void freezesTheRowsPassingTheFilter() throws Exception {
		List<String> csv = TestRun.run("broken.csv", "predelete",
			"-CSVFilter", "Number of broken links==\"1\"", "-ActionToTake", "predelete", "-FrozenPolicy", "PolicyFrozen");
		assertEquals(List.of(
			"physicalid , PLM_ExternalID , Owner[VPMReference].PLM_ExternalID , Fastener.physicalid , Type of broken links , Number of broken links , Old policy , Old state policy , New policy , Status",
			"M2 , MCX-2 , Assy-A , F2 , 2 , 1 , PolicyA , IN_WORK , PolicyFrozen , Will be predeleted",
			"M3 , MCX-3 , Assy-A ,  , 1 , 1 , PolicyA , FROZEN , PolicyFrozen , Will be predeleted",
			"M4 , MCX-4 , Assy-A ,  , 3 , 2 ,  ,  ,  , "), csv);
		// PolicyFrozen appears once per kept id, M2 and M3.
		assertEquals(List.of("set listPhysicalIDs \" M2 M3\"", "set deleteOption \"predelete\"", "set policy \" PolicyFrozen PolicyFrozen\""),
			TestRun.sets("predelete"));
	}

	@Test
	public void aConnectionNoLongerInTheDatabaseGetsItsStatusUnderStatus() throws Exception {
		List<String> csv = TestRun.run("gone.csv", "gone",
			"-CSVFilter", "Number of broken links==\"1\"", "-ActionToTake", "predelete", "-FrozenPolicy", "PolicyFrozen");
		// M9 passes the filter but gets a failed status and empty policy columns.
		assertEquals("M9 , MCX-9 , Assy-A ,  , 1 , 1 ,  ,  ,  , Failed will be predeleted", csv.get(2));
	}
}
