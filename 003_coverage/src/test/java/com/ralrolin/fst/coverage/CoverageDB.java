package com.ralrolin.fst.coverage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import host.Database;
import host.Model;
import matrix.db.Context;

/** A database on a copy of a test data file, and FstCoverage runs on it as the host starts them. */
public class CoverageDB {
	static final File DIR = new File("target/test-out");
	static final String HEADER = "Fastener.physicalid , Missing.Connection.physicalid , Missing.Stacking.physicalid , "
		+ "From.Connection.physicalid , From.Stacking.physicalid , Type , Status , Information";

	final Database _db;
	/** What the last run wrote: the CSV lines (blank ones left out) and the console. */
	List<String> _csv;
	String _console;

	CoverageDB(String resource) throws Exception {
		DIR.mkdirs();
		File copy = new File(DIR, resource);
		Files.copy(new File("src/test/resources/" + resource).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		_db = new Database(copy);
		new File(DIR, "Input.properties").createNewFile();
	}

	/** Runs mxMain with these flags on a new context; returns its return code. */
	int run(String... flags) throws Exception {
		File csv = new File(DIR, "out.csv");
		csv.delete();
		List<String> args = new ArrayList<>(List.of("-InputPropertiesPath", new File(DIR, "Input.properties").getAbsolutePath(),
			"-GenerateDate", "false", "-OutputCSVPath", csv.getAbsolutePath()));
		args.addAll(Arrays.asList(flags));
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setOut(new PrintStream(console, true));
		System.setErr(new PrintStream(console, true));
		try {
			return FstCoverage_JPOIMPL.mxMain(new Context(_db), args.toArray(new String[0]));
		} finally {
			System.setOut(out);
			System.setErr(err);
			_console = console.toString();
			_csv = new ArrayList<>(Files.readAllLines(csv.toPath()));
			_csv.removeIf(String::isBlank);
		}
	}

	/** Runs mxMain and checks it returned 0. */
	void ok(String... flags) throws Exception {
		int rc = run(flags);
		assertEquals(_console, 0, rc);
	}

	/** The rows after the header of the last run, with the paths of each stacking cell sorted (their order is a set's). */
	List<String> rows() {
		int header = _csv.indexOf(HEADER);
		assertTrue(_csv.toString(), 0 <= header);
		List<String> rows = new ArrayList<>();
		for (String line : _csv.subList(header + 1, _csv.size())) {
			String[] cells = line.split(" , ", -1);
			for (int i = 0; i < cells.length; i++) cells[i] = String.join(";", new TreeSet<>(Arrays.asList(cells[i].split(";"))));
			rows.add(String.join(" , ", cells));
		}
		return rows;
	}

	Model model() {return _db.committed();}

	/** The targets of the SRs of a role owned by a connection, one path per SR. */
	List<List<String>> paths(String connection, String role) {
		List<List<String>> paths = new ArrayList<>();
		for (Model.SR sr : model().srsOf(connection)) if (role.equals(sr.role)) paths.add(sr.targets);
		return paths;
	}
}
