/*
 * Tests RecordBrokenMCXChecker filters as RecordsCriteriaCheckerEngine applies them. Each call to
 * kept filters a fresh copy of the same header plus rows M2, M3 and M4, so every assertion starts
 * from all three rows and _all itself stays at three records. kept returns the first cell of each
 * row left in the copy.
 */
package com.ralrolin.fst.deleteMCX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.ralrolin.fst.csv.RecordsCriteriaCheckerEngine;
import com.ralrolin.fst.query.Record;
import com.ralrolin.fst.query.Records;

/** The CSVFilter: its operators, as the engine applies them to a copy of the rows. */
public class FilterTest {
	private final Records _all = new Records();

	public FilterTest() throws Exception {
		_all.appendRecord(new Record(List.of("physicalid", "Type of broken links", "Status")));
		_all.appendRecord(new Record(List.of("M2", "2", "Will be predeleted")));
		_all.appendRecord(new Record(List.of("M3", "1", "")));
		_all.appendRecord(new Record(List.of("M4", "3", "Will be predeleted")));
	}

	private List<String> kept(String filter) throws Exception {
		Records copy = new Records();
		copy.Copy(_all);
		new RecordsCriteriaCheckerEngine(Set.of(new RecordBrokenMCXChecker(filter))).GetRecordsRespectingCriteria(copy);
		// The copy must share the header object of _all, not a new one.
		assertSame(_all.getHeader(), copy.getHeader());
		List<String> ids = new ArrayList<>();
		for (Record r : copy) ids.add(r.get(0));
		return ids;
	}

	@Test
	public void keepsTheRowsRespectingOneCriterion() throws Exception {
		assertEquals(List.of("M3", "M4"), kept("Type of broken links==\"1\"||Type of broken links==\"3\""));
		assertEquals(List.of("M3", "M4"), kept("Type of broken links!=\"2\""));
		// ~= matches a regular expression: M[23] takes M2 and M3 but not M4.
		assertEquals(List.of("M2", "M3"), kept("physicalid~=\"M[23]\""));
		// Each criterion reads its own column
		assertEquals(List.of("M2", "M4"), kept("physicalid==\"M2\"||Type of broken links==\"3\""));
		assertEquals(List.of("M4"), kept("physicalid!~=\"M[23]\""));
		// Spaces do not count, in the value as in the cells
		assertEquals(List.of("M2", "M4"), kept("Status==\"Will be predeleted\""));
		// A criterion on a column absent from the header keeps no row.
		assertEquals(List.of(), kept("Unknown==\"1\""));
		assertEquals(3, _all.getNbRecords());
	}

	@Test
	public void aFilterWithNoUsableCriterionKeepsEveryRow() throws Exception {
		// A value without quotes, or no operator at all, yields no criterion, so nothing is
		// filtered out.
		assertEquals(List.of("M2", "M3", "M4"), kept("Type of broken links==2"));
		assertEquals(List.of("M2", "M3", "M4"), kept("Type of broken links"));
	}
}
