package com.ralrolin.fst.csv;

import com.ralrolin.fst.query.Records;

import java.util.HashMap;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Keeps the rows respecting every checker: each checker keeps the rows respecting one of its
 * criteria.
 */
public class RecordsCriteriaCheckerEngine {

	private final Set<RecordsCriteriaChecker> _Checkers;

	public RecordsCriteriaCheckerEngine(Set<RecordsCriteriaChecker> iCheckers) {
		_Checkers = iCheckers;
	}

	/**
	 * Removes the other rows from ioRecords' own list. The header and the rows themselves are left
	 * as they are, so a container sharing them through Records.Copy keeps every row. A checker with
	 * no usable criterion filters nothing.
	 */
	public void GetRecordsRespectingCriteria(Records ioRecords) throws Exception {
		for (RecordsCriteriaChecker checker : _Checkers) {
			if (!checker.HasCriteria()) continue;
			HashMap<String, Records> mapColumnValue_vs_Records = new HashMap<String, Records>();
			ioRecords.GetMapColumn_vs_Record(checker._ColumnHeaderToCheck, mapColumnValue_vs_Records);
			checker._RecordsRespectingCriteria.clear();
			checker.Check(mapColumnValue_vs_Records, ioRecords);

			SortedSet<Integer> rowsToRemove = new TreeSet<Integer>();
			for (int i = 0; i < ioRecords.getNbRecords(); i++) {
				if (!checker._RecordsRespectingCriteria.contains(ioRecords.get(i))) rowsToRemove.add(i);
			}
			ioRecords.removeRows(rowsToRemove);
		}
	}
}
