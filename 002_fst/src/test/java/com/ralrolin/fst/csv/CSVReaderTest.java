/*
 * Checks that CSVReader reads back a file written by DumpMCXServices, and how it reads a
 * hand-written ragged file. Both tests compare Records.toString output, and read fills a fresh
 * Records from the file.
 */
package com.ralrolin.fst.csv;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.DumpMCXServices;
import com.ralrolin.fst.query.Record;
import com.ralrolin.fst.query.Records;

/** CSVReader reads back what DumpMCXServices writes. */
public class CSVReaderTest {
	private static final File DIR = new File("target/test-out");

	private static String read(File csv) throws Exception {
		Records read = new Records();
		CSVReader.readFromCSV(csv, read);
		return read.toString();
	}

	@Test
	public void readsBackAWrittenCSVAfterItsAssemblyLine() throws Exception {
		Records written = new Records();
		written.appendRecord(new Record(List.of("physicalid", "PLM_ExternalID", "Fastener.physicalid")));
		written.appendRecord(new Record(List.of("M2", "MCX 2", "F2")));
		written.appendRecord(new Record(List.of("M3", "MCX-3", "")));
		DIR.mkdirs();
		File csv = new File(DIR, "roundtrip.csv");
		DumpMCXServices dump = new DumpMCXServices(csv.getPath());
		// The assembly line goes out before the rows, yet the assertion below expects only the
		// three appended records back.
		dump.DumpAssemblyName(new Record(List.of(Constants._ASSEMBLY_HEADER, " = A1 (Assy-A)")));
		dump.DumpAllMCXsInfo(written, true);
		dump.close();
		assertEquals(written.toString(), read(csv));
	}

	@Test
	public void makesEveryRowAsWideAsTheHeader() throws Exception {
		DIR.mkdirs();
		File csv = new File(DIR, "ragged.csv");
		Files.writeString(csv.toPath(), "a , b , c\nx\n\ny , z , w , extra\n");
		// Expected: the short row "x" gets two empty cells to reach the header's three, the blank
		// line gives no row, and "extra" is dropped.
		assertEquals("[\na, b, c\nx, , \ny, z, w\n]", read(csv));
	}
}
