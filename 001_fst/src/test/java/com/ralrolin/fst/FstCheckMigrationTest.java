package com.ralrolin.fst;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.Test;

import com.matrixone.plmql.DataMigrationWriter;

/** FstCheckMigration runs FstCheck with the migration's attributes (env set by the pom). */
public class FstCheckMigrationTest {
	@Test
	public void writesTheBrokenConnections() throws Exception {
		File csv = new File(System.getenv("OutputCSVPathVar"));
		csv.delete();
		new FstCheckMigration().getIteratorOnObjectsToTreat(SampleDB.context(), (short) 0, new DataMigrationWriter());
		List<String> lines = SampleDB.lines(csv);
		assertEquals(4, lines.size());
		assertEquals("M4 , MCX-4 , Assy-A ,  , 3 , 2", lines.stream().filter(l -> l.startsWith("M4")).findFirst().get());
	}

	@Test
	public void handsAFailedCheckToTheWriter() throws Exception {
		// The output path is a folder, so the check cannot write its CSV and ends with status 1.
		File csv = new File(System.getenv("OutputCSVPathVar"));
		csv.delete();
		csv.mkdirs();
		try {
			DataMigrationWriter writer = new DataMigrationWriter();
			new FstCheckMigration().getIteratorOnObjectsToTreat(SampleDB.context(), (short) 0, writer);
			assertEquals(1, writer.getErrors());
		} finally {
			csv.delete();
		}
	}
}
