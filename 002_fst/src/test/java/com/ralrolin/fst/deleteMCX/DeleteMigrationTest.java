package com.ralrolin.fst.deleteMCX;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.matrixone.plmql.DataMigrationWriter;

/** CATFstDeleteMCXMigration runs the job of the properties file named by the environment (set by the pom). */
public class DeleteMigrationTest {
	@Test
	public void runsTheJobOfItsPropertiesFile() throws Exception {
		new CATFstDeleteMCXMigration().getIteratorOnObjectsToTreat(TestRun.context(), (short) 0, new DataMigrationWriter());
		assertEquals("M3 , MCX-3 , Assy-A ,  , 1 , 1 , Will be deleted", TestRun.lines("migration.csv").get(2));
		assertEquals("set listPhysicalIDs \" M3\"", TestRun.lines("migration.mql").get(2));
	}
}
