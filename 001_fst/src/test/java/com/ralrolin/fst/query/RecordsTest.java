/*
 * Exercises Record and Records as the jobs use them. The first appended record becomes the header,
 * row counts leave it out, column operations reach header and rows alike, and Record reads short
 * or null cells as empty.
 */
package com.ralrolin.fst.query;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** The Record and Records behaviour the jobs rely on. */
public class RecordsTest {
	@Test
	public void firstRecordIsTheHeaderAndRowsKeepTheirWidth() throws Exception {
		Records records = new Records(2);
		records.appendRecord(new Record(List.of("physicalid", "A", "B")));
		records.appendRecord(new Record(List.of("M1", "a", "b")));
		// Only one data row, because the first append became the header.
		assertEquals(1, records.getNbRecords());
		// The index is looked up by header name: B is the third cell, index 2.
		assertEquals(2, records.computeIdxInHeader("B"));
		// Removing columns 0 and 2 leaves only A, in the header and in the row.
		records.removeColumns(new TreeSet<>(List.of(0, 2)));
		assertEquals("A", records.getHeader().toString());
		assertEquals("a", records.get(0).toString());
	}

	private static Records of(String header, String... rows) throws Exception {
		Records records = new Records();
		records.appendRecord(new Record(header.split(",")));
		for (String row : rows) records.appendRecord(new Record(row.split(",")));
		return records;
	}

	@Test
	public void columnsAndRangesKeepTheHeaderApartFromTheRows() throws Exception {
		Records records = of("physicalid,A", "M1,a", "M2,b", "M3,c");
		// Returns 2, the position Status takes in the header, and every row gets ok.
		assertEquals(2, records.appendColumnWithSameValue("Status", "ok"));
		assertEquals("physicalid, A, Status", records.getHeader().toString());
		assertEquals("M3, c, ok", records.get(2).toString());

		// Only B is added, since 4 columns means the other's physicalid is not repeated, and M2's
		// row receives y.
		records.appendRecordsAsColumn(of("physicalid,B", "M1,x", "M2,y", "M3,z"));
		assertEquals(4, records.getNbColumn());
		assertEquals("M2, b, ok, y", records.get(1).toString());

		// Rows 0 to 2 give M1 and M2 and carry the full header.
		Records sub = records.subRecords(0, 2);
		assertEquals(2, sub.getNbRecords());
		assertEquals("physicalid, A, Status, B", sub.getHeader().toString());
		// The column as a set includes the header cell physicalid beside M1 to M3.
		assertEquals(Set.of("physicalid", "M1", "M2", "M3"), records.getColumnAsList(0));
	}

	@Test
	public void recordToleratesShortRowsAndMissingMappings() {
		// The capacity only reserves room, so the record starts empty.
		Record r = new Record(3);
		assertEquals("", r.toString());
		r.append("x");
		// The null is stored as a cell and appendAsColumn(null) adds nothing, so the size is 2.
		r.append(null);
		r.appendAsColumn(null);
		assertEquals(2, r.getSize());
		assertEquals("", r.get(1));
		// Index 5 is past the end and also reads as empty.
		assertEquals("", r.get(5));
		Record copy = r.dup();
		// dup copies the cells, so clearing the original leaves the copy intact.
		r.Clear();
		assertEquals("x", copy.get(0));
	}
}
