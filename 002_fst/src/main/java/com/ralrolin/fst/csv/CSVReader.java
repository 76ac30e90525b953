package com.ralrolin.fst.csv;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.query.Record;
import com.ralrolin.fst.query.Records;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Reads back a CSV written by DumpMCXServices: cells joined by the CSV separator, no quoting, the
 * header on the first line, after an optional Root Assembly ID line.
 */
public class CSVReader {

	/**
	 * The first line read becomes the header of oRecords and every other line a row, its cells
	 * trimmed. Blank lines are skipped. Each row is made as wide as the header: a short row gets
	 * empty cells, the extra cells of a wide row are dropped with a warning.
	 */
	public static void readFromCSV(File iCSVFile, Records oRecords) throws Exception {
		// Same default charset as the FileWriter of DumpMCXServices
		try (BufferedReader reader = new BufferedReader(new FileReader(iCSVFile))) {
			int nbColumn = -1;
			String line;
			while (null != (line = reader.readLine())) {
				if (line.trim().isEmpty()) continue;
				if (nbColumn < 0 && line.startsWith(Constants._ASSEMBLY_HEADER)) continue;
				Record row = new Record(Arrays.asList(line.split(Pattern.quote(Constants._CSVSEPARATOR_), -1)));
				row.trim();
				if (nbColumn < 0) {
					nbColumn = row.getSize();
				} else if (row.getSize() > nbColumn) {
					TracesFst.Trace(0, "WARNING: " + iCSVFile + ": cells past the header's " + nbColumn + " columns dropped from: " + line);
					row.getRecordList().subList(nbColumn, row.getSize()).clear();
				}
				while (row.getSize() < nbColumn) row.append("");
				oRecords.appendRecord(row);
			}
		}
	}
}
