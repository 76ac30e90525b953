package com.ralrolin.fst.garbaging;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import com.matrixone.plmql.DataMigrationWriter;

/**
 * The migrations run FstGarbaging from the environment the pom gives the tests
 * (OutputCSVPathVar, ODT_ASSEMBLY_FILTER on root A1, EXPANSIONLEVEL 2).
 */
public class GarbagingMigrationTest {
	private static final File CSV = new File(System.getenv("OutputCSVPathVar"));

	@Test
	public void findsTheInvalidMCXsUnderTheRoot() throws Exception {
		new CATFstGarbagingMigration().getIteratorOnObjectsToTreat(GarbagingDB.context(), (short) 0, new DataMigrationWriter());
		GarbagingDB.assertCSV(CSV, true, FstGarbagingMCXTest.HEADER, FstGarbagingMCXTest.ROWS);
	}

	@Test
	public void findsTheInvalidCNXsUnderTheRoot() throws Exception {
		new CATFsxGarbagingMigration().getIteratorOnObjectsToTreat(GarbagingDB.context(), (short) 0, new DataMigrationWriter());
		GarbagingDB.assertCSV(CSV, true, FstGarbagingCNXTest.HEADER, FstGarbagingCNXTest.ROWS);
	}

	@Test
	public void handsAFailedRunToTheWriter() throws Exception {
		// A folder in place of the CSV: the report cannot be written.
		CSV.delete();
		CSV.mkdirs();
		try {
			DataMigrationWriter writer = new DataMigrationWriter();
			new CATFsxGarbagingMigration().getIteratorOnObjectsToTreat(GarbagingDB.context(), (short) 0, writer);
			assertEquals(1, writer.getErrors());
		} finally {
			CSV.delete();
		}
	}
}
