package com.ralrolin.fst.deleteMCX;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/** A script putting back the old policy of the predeleted rows; a row with no old policy fails. */
public class RestoreTest {
	@Test
	public void restoresTheOldPolicies() throws Exception {
		List<String> csv = TestRun.run("predeleted.csv", "restore",
			"-CSVFilter", "Status==\"Will be predeleted\"", "-ActionToTake", "restore");
		assertEquals(List.of(
			"physicalid , PLM_ExternalID , Number of broken links , Old state policy , Old policy , New state policy , New policy , Status",
			"M2 , MCX-2 , 1 , IN_WORK , PolicyFrozen , IN_WORK , PolicyA , Will be restored",
			"M3 , MCX-3 , 1 ,  , PolicyFrozen , DEFAULT ,  , Failed will be restored",
			"M4 , MCX-4 , 2 ,  ,  ,  ,  , "), csv);
		assertEquals(List.of("set listPhysicalIDs \" M2\"", "set deleteOption \"restore\"", "set policy \" PolicyA\""), TestRun.sets("restore"));
	}
}
