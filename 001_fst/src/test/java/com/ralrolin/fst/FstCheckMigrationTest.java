package com.ralrolin.fst;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.Test;

import com.matrixone.plmql.DataMigrationWriter;

/** J5: FstCheckMigration runs J1 with the migration's attributes (env set by the pom). */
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
}
