package com.ralrolin.fst.garbaging;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import host.Database;
import matrix.db.Context;

/**
 * A context on a copy of the garbaging test data, FstGarbaging runs on it, the CSV lines they
 * wrote and what they printed (stdout is caught from the first use of this class on, before the
 * tool binds its traces to it).
 */
public class GarbagingDB {
	public static final File DIR = new File("target/test-out");
	public static final String MCX_ATTRIBUTES = "physicalid;PLM_ExternalID;Owner[VPMReference].PLM_ExternalID;Fastener.PLM_ExternalID";
	public static final String CNX_ATTRIBUTES = "physicalid;Owner[VPMReference].PLM_ExternalID;Owner[VPMReference].physicalid;Fastener.PLM_ExternalID";
	public static final String ROOT_FILTER = "RootAssembly[VPMReference].physicalid=='A1'";
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

	static {
		System.setOut(new PrintStream(OUT, true));
	}

	public static Context context() throws Exception {
		DIR.mkdirs();
		File copy = new File(DIR, "garbaging.json");
		Files.copy(new File("src/test/resources/garbaging.json").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		OUT.reset();
		return new Context(new Database(copy));
	}

	/** Runs FstGarbaging writing the CSV (no dated path); gives what it printed. */
	public static String run(File csv, String... args) throws Exception {
		List<String> all = new ArrayList<>(List.of("-GenerateDate", "false", "-OutputCSVPath", csv.getAbsolutePath()));
		all.addAll(List.of(args));
		assertEquals(0, FstGarbaging_JPOIMPL.mxMain(context(), all.toArray(new String[0])));
		return printed();
	}

	public static String printed() {return OUT.toString();}

	/** The non-blank lines of a written CSV. */
	public static List<String> lines(File csv) throws Exception {
		List<String> lines = new ArrayList<>(Files.readAllLines(csv.toPath()));
		lines.removeIf(String::isBlank);
		return lines;
	}

	/** Checks a written CSV: the Root Assembly ID line when the run had a root, the header, then the rows in any order. */
	public static void assertCSV(File csv, boolean root, String header, Set<String> rows) throws Exception {
		List<String> lines = lines(csv);
		List<String> head = root ? List.of("Root Assembly ID = A1 (Assy-A)", header) : List.of(header);
		assertEquals(head, lines.subList(0, head.size()));
		assertEquals(rows, new HashSet<>(lines.subList(head.size(), lines.size())));
	}
}
