/*
 * Parses a filter text into criteria and checks CSV records against each one. The constructor
 * splits the text on "||". For each part it takes the column before the first operator, the
 * operator itself and the value between the first two double quotes, and adds them to three
 * parallel collections. Check walks these collections together, regroups all records by each
 * criterion's column, and passes the value, that grouping and allRecords to the method for the
 * operator.
 */
package com.ralrolin.fst.deleteMCX;

import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.csv.RecordsCriteriaChecker;
import com.ralrolin.fst.query.Records;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecordBrokenMCXChecker extends RecordsCriteriaChecker {

	// The column of each criterion, paired with its operator by position.
	private List<String> _ColumnHeadersToCheck = new ArrayList<String>();

	/**
	 * Criteria are kept in a HashSet, so identical criteria collapse into one and they need not be
	 * handled in the order of the text.
	 */
	RecordBrokenMCXChecker(String criteria) {
		Set<String> filtersCriteria = new HashSet<>();
		int beginAt = 0;
		int sepPosition = 0;
		// Example: a=="x"||b!="y" gives the parts a=="x" and b!="y". Text with no || is its own
		// only part.
		while (sepPosition != -1) {
			// filter criteria detection
			sepPosition = criteria.indexOf("||", beginAt);
			if (sepPosition != -1) {
				filtersCriteria.add((String) criteria.subSequence(beginAt, sepPosition));
				beginAt = sepPosition + 2;
			} else {// last filter criteria or just one filter criteria
				filtersCriteria.add((String) criteria.subSequence(beginAt, criteria.length()));
			}
		}

		for (String filCritToCheck : filtersCriteria) {
			TracesFst.Trace(3, "filterCriteria: " + filCritToCheck);
			// At each position the alternatives are tried left to right, so in col!~="v" the match
			// is !~= at the '!', giving column col. The column is everything before the operator,
			// spaces included.
			Matcher op_matcher = Pattern.compile("==|!=|~=|!~=").matcher(filCritToCheck);
			if (op_matcher.find()) {
				_ColumnHeaderToCheck = filCritToCheck.substring(0, op_matcher.start());
				_ColumnHeadersToCheck.add(_ColumnHeaderToCheck);
				_OperatorsToCompare.add(op_matcher.group());
				String filterValue = filCritToCheck.substring(op_matcher.end(), filCritToCheck.length());
				int firstQuote = filterValue.indexOf("\"");
				// A value is added only when two quotes are found, but the column and operator are
				// already added by then, so a missing value leaves the value collection shorter
				// than the operator collection.
				if (firstQuote >= 0) {
					int secondQuote = filterValue.indexOf("\"", firstQuote + 1);
					if (secondQuote > firstQuote) {
						String val = filterValue.substring(firstQuote + 1, secondQuote);
						_ValuesColumnHeaderToCheck.add(val);

						int thirdQuote = filterValue.indexOf("\"", secondQuote + 1);
						if (thirdQuote > secondQuote) {
							System.err.println("ERROR: More than 2 quotes. Delete one quote inside " + filterValue
									+ " inside " + filCritToCheck);
						}

					} else {
						System.err.println("ERROR: Quotes are missing. Surround the filter's value " + filterValue
								+ " by quotes inside \"" + filCritToCheck + "\"");
					}
				} else {
					System.err.println("ERROR: Quotes are missing. Surround the filter's value " + filterValue
							+ " by quotes inside \"" + filCritToCheck + "\"");
				}
				TracesFst.Trace(3, "_ColumnHeaderToCheck: " + _ColumnHeaderToCheck);
				TracesFst.Trace(3, "_OperatorToCompare: " + _OperatorsToCompare);
				TracesFst.Trace(3,
						"_ValuesColumnHeaderToCheck: " + _ValuesColumnHeaderToCheck);
			} else {
				System.err.println(filCritToCheck + " does not have a valid operator. Choose between: "
						+ _EQUAL_OPERATOR_ + ", " + _DIFFERENT_OPERATOR_ + ", " + _REGEX_EQUAL_OPERATOR_ + ", "
						+ _REGEX_DIFFERENT_OPERATOR_);
			}
		}
	}

	@Override
	protected void Check(HashMap<String, Records> mapColumnValue_vs_Records, Records allRecords) throws Exception {
		TracesFst.Trace(3, "->RecordBrokenMCXChecker.Check()");
		if (null == mapColumnValue_vs_Records) {
			return;
		}
		int nb = _ValuesColumnHeaderToCheck.size();
		// With no parsed value, or a value count that differs from the operator count, no
		// criterion is applied.
		if (nb > 0 && nb == _OperatorsToCompare.size()) {
			Iterator<String> itOp = _OperatorsToCompare.iterator();
			Iterator<String> itColHea = _ValuesColumnHeaderToCheck.iterator();
			Iterator<String> itHea = _ColumnHeadersToCheck.iterator();
			while (itColHea.hasNext() && itOp.hasNext()) {
				String op = itOp.next();
				String currVal = itColHea.next();
				TracesFst.Trace(3, "currVal: " + currVal.toString());
				// Each criterion is checked against the rows grouped by its own column.
				mapColumnValue_vs_Records = new HashMap<String, Records>();
				// Past the null test the incoming map is not used; each criterion gets a fresh
				// grouping by its own column.
				allRecords.GetMapColumn_vs_Record(itHea.next(), mapColumnValue_vs_Records);
				if (op.equals(_EQUAL_OPERATOR_)) {
					CheckEqual(currVal, mapColumnValue_vs_Records, allRecords);
				} else if (op.equals(_DIFFERENT_OPERATOR_)) {
					CheckDifferent(currVal, mapColumnValue_vs_Records, allRecords);
				} else if (op.equals(_REGEX_EQUAL_OPERATOR_)) {
					CheckRegexEqual(currVal, mapColumnValue_vs_Records, allRecords);
				} else if (op.equals(_REGEX_DIFFERENT_OPERATOR_)) {
					CheckRegexDifferent(currVal, mapColumnValue_vs_Records, allRecords);
				} else {
					System.err
							.println(op + " is not a valid operator. Choose between: " + _EQUAL_OPERATOR_ + ", "
									+ _DIFFERENT_OPERATOR_ + ", " + _REGEX_EQUAL_OPERATOR_ + ", "
									+ _REGEX_DIFFERENT_OPERATOR_);
				}
			}
		}
		TracesFst.Trace(3, "<-RecordBrokenMCXChecker.Check()");
	}
}
