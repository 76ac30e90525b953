package com.ralrolin.fst.query;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

/** The Record and Records behaviour the jobs rely on. */
public class RecordsTest {
	@Test
	public void firstRecordIsTheHeaderAndRowsKeepTheirWidth() throws Exception {
		Records records = new Records(2);
		records.appendRecord(new Record(List.of("physicalid", "A", "B")));
		records.appendRecord(new Record(List.of("M1", "a", "b")));
		assertEquals(1, records.getNbRecords());
		assertEquals(2, records.computeIdxInHeader("B"));
		records.removeColumns(new TreeSet<>(List.of(0, 2)));
		assertEquals("A", records.getHeader().toString());
		assertEquals("a", records.get(0).toString());
	}

	@Test
	public void recordToleratesShortRowsAndMissingMappings() {
		Record r = new Record(3);
		assertEquals("", r.toString());
		r.append("x");
		r.append(null);
		r.appendAsColumn(null);
		assertEquals(2, r.getSize());
		assertEquals("", r.get(1));
		assertEquals("", r.get(5));
		Record copy = r.dup();
		r.Clear();
		assertEquals("x", copy.get(0));
	}
}
