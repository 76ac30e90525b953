package com.ralrolin.fst.deleteMCX;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import host.Database;
import matrix.db.Context;

/** A context on a copy of the test data, the arguments of a run and the lines it wrote. */
public class TestRun {
	public static final File DIR = new File("target/test-out");

	public static Context context() throws Exception {
		DIR.mkdirs();
		File copy = new File(DIR, "data.json");
		Files.copy(new File("src/test/resources/data.json").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return new Context(new Database(copy));
	}

	/** Reads inputCSV, writes <name>.csv and <name>.mql under DIR. */
	public static String[] args(String inputCSV, String name, String... args) {
		DIR.mkdirs();
		List<String> all = new ArrayList<>(List.of("-GenerateDate", "false", "-InputCSVPath", "src/test/resources/" + inputCSV,
			"-OutputCSVPath", new File(DIR, name + ".csv").getAbsolutePath(), "-OutputMQLPath", new File(DIR, name + ".mql").getAbsolutePath()));
		all.addAll(List.of(args));
		return all.toArray(new String[0]);
	}

	/** Runs the job through mxMain on a fresh context; gives the lines of the CSV it wrote. */
	public static List<String> run(String inputCSV, String name, String... args) throws Exception {
		assertEquals(0, FstDeleteMCXs_JPOIMPL.mxMain(context(), args(inputCSV, name, args)));
		return lines(name + ".csv");
	}

	/** The set lines of the first block of the script: ids, action, policies. */
	public static List<String> sets(String name) throws Exception {
		return lines(name + ".mql").subList(2, 5);
	}

	public static List<String> lines(String file) throws Exception {
		List<String> lines = new ArrayList<>(Files.readAllLines(new File(DIR, file).toPath()));
		lines.removeIf(String::isBlank);
		return lines;
	}
}
