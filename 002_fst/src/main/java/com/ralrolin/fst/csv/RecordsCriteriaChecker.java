package com.ralrolin.fst.csv;

import com.ralrolin.fst.query.Record;
import com.ralrolin.fst.query.Records;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Criteria on CSV columns: operators and values, paired by position. A subclass parses them and
 * its Check calls the Check* method of each operator; those add the rows respecting the criterion
 * to the rows the engine keeps.
 */
public abstract class RecordsCriteriaChecker {

	public static final String _EQUAL_OPERATOR_ = "==";
	public static final String _DIFFERENT_OPERATOR_ = "!=";
	public static final String _REGEX_EQUAL_OPERATOR_ = "~=";
	public static final String _REGEX_DIFFERENT_OPERATOR_ = "!~=";

	protected String _ColumnHeaderToCheck = new String();
	protected List<String> _OperatorsToCompare = new ArrayList<String>();
	protected List<String> _ValuesColumnHeaderToCheck = new ArrayList<String>();

	/** Rows respecting at least one criterion, by identity: rows equal in value stay distinct. */
	final Set<Record> _RecordsRespectingCriteria = Collections.newSetFromMap(new IdentityHashMap<Record, Boolean>());

	/**
	 * @param mapColumnValue_vs_Records the rows of allRecords grouped by their value in
	 *                                  _ColumnHeaderToCheck, spaces removed
	 */
	protected abstract void Check(HashMap<String, Records> mapColumnValue_vs_Records, Records allRecords) throws Exception;

	/** True when there are values, as many as operators. */
	boolean HasCriteria() {
		return !_ValuesColumnHeaderToCheck.isEmpty() && _ValuesColumnHeaderToCheck.size() == _OperatorsToCompare.size();
	}

	// The value is compared without its spaces, as the keys of the map are, and case-sensitively.
	protected void CheckEqual(String iValue, HashMap<String, Records> mapColumnValue_vs_Records, Records allRecords) {
		String value = iValue.replace(" ", "");
		KeepRecords(mapColumnValue_vs_Records, key -> key.equals(value));
	}

	protected void CheckDifferent(String iValue, HashMap<String, Records> mapColumnValue_vs_Records, Records allRecords) {
		String value = iValue.replace(" ", "");
		KeepRecords(mapColumnValue_vs_Records, key -> !key.equals(value));
	}

	// A Java regular expression that must match the whole value; spaces are removed from both.
	protected void CheckRegexEqual(String iValue, HashMap<String, Records> mapColumnValue_vs_Records, Records allRecords) {
		Pattern regex = Pattern.compile(iValue.replace(" ", ""));
		KeepRecords(mapColumnValue_vs_Records, key -> regex.matcher(key).matches());
	}

	protected void CheckRegexDifferent(String iValue, HashMap<String, Records> mapColumnValue_vs_Records, Records allRecords) {
		Pattern regex = Pattern.compile(iValue.replace(" ", ""));
		KeepRecords(mapColumnValue_vs_Records, key -> !regex.matcher(key).matches());
	}

	private void KeepRecords(HashMap<String, Records> mapColumnValue_vs_Records, Predicate<String> keyRespectsCriterion) {
		for (Map.Entry<String, Records> entry : mapColumnValue_vs_Records.entrySet()) {
			if (keyRespectsCriterion.test(entry.getKey())) _RecordsRespectingCriteria.addAll(entry.getValue().getRecords());
		}
	}
}
