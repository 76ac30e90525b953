package com.ralrolin.fst;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import host.Database;
import matrix.db.Context;

/** A context on a copy of the shipped FstCheck sample data, and the CSV rows a job wrote. */
public class SampleDB {
	public static final File DIR = new File("target/test-out");

	public static Context context() throws Exception {
		DIR.mkdirs();
		File copy = new File(DIR, "data.json");
		Files.copy(new File("../samples/fstcheck/data.json").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return new Context(new Database(copy));
	}

	/** The same, with one text of the sample data replaced in the copy. */
	public static Context context(String text, String replacement) throws Exception {
		context();
		File copy = new File(DIR, "data.json");
		Files.writeString(copy.toPath(), Files.readString(copy.toPath()).replace(text, replacement));
		return new Context(new Database(copy));
	}

	/** The non-blank lines of a written CSV. */
	public static List<String> lines(File csv) throws Exception {
		List<String> lines = new ArrayList<>(Files.readAllLines(csv.toPath()));
		lines.removeIf(String::isBlank);
		return lines;
	}

	public static String[] args(String... args) {
		List<String> all = new ArrayList<>(List.of("-GenerateDate", "false", "-Attributes",
			"physicalid;PLM_ExternalID;Owner[VPMReference].PLM_ExternalID;Fastener.physicalid"));
		all.addAll(List.of(args));
		return all.toArray(new String[0]);
	}
}
