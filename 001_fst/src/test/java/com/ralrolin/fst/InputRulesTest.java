/*
 * Checks how FstCheck handles its inputs. Some tests run it in a child JVM through the host runner
 * and read its exit status and the files left in its working folder. The others call mxMain or the
 * filter parser directly.
 */
package com.ralrolin.fst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** How FstCheck treats its inputs: flags, attribute specs, dated paths, the assembly filter. */
public class InputRulesTest {
	/** Exit status of FstCheck started by the host runner in its own JVM, in the given folder. */
	private static int runAlone(File dir, String... args) throws Exception {
		// The child reuses this JVM's java binary and class path and gets the data file as an
		// absolute path, because its working directory is dir.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
			System.getProperty("java.class.path"), "host.Runner", new File("../samples/fstcheck/data.json").getAbsolutePath(),
			"com.ralrolin.fst.FstCheck_JPOIMPL"));
		cmd.addAll(List.of(args));
		// Output and errors go to one log file, and waitFor returns the child's exit code.
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
			.redirectOutput(new File(SampleDB.DIR, "alone.log")).start().waitFor();
	}

	@Test
	public void anUnknownFlagFailsTheRun() throws Exception {
		SampleDB.DIR.mkdirs();
		assertEquals(1, runAlone(SampleDB.DIR, "-GenerateDate", "false", "-Bogus", "x"));
	}

	@Test
	public void aBareOutputFileNameGetsTheDateInFront() throws Exception {
		File dir = new File(SampleDB.DIR, "dated");
		dir.mkdirs();
		// Emptied first, so the single-file check below sees only this run's output.
		for (File f : dir.listFiles()) f.delete();
		assertEquals(0, runAlone(dir, "-GenerateDate", "true", "-OutputCSVPath", "broken.csv"));
		String[] names = dir.list();
		assertEquals(1, names.length);
		// The expected name is four digits, two dash-led pairs and four underscore-led pairs of
		// digits, then an underscore and the given name.
		assertTrue(names[0], names[0].matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d_\\d\\d_\\d\\d_broken\\.csv"));
	}

	@Test
	public void anOwnerSpecWithOneBracketIsSkipped() throws Exception {
		File csv = new File(SampleDB.DIR, "bracket.csv");
		assertEquals(0, FstCheck_JPOIMPL.mxMain(SampleDB.context(), new String[] {"-GenerateDate", "false",
			"-Attributes", "physicalid;Owner[VPMReference.PLM_ExternalID", "-OutputCSVPath", csv.getAbsolutePath()}));
		List<String> lines = SampleDB.lines(csv);
		// The malformed Owner spec is left out of the header without failing the run, and the 4
		// lines are the header plus three rows.
		assertEquals("physicalid , Fastener.physicalid , Type of broken links , Number of broken links", lines.get(0));
		assertEquals(4, lines.size());
	}

	@Test
	public void aFilterWithoutQuotesGivesNoAssemblyID() {
		assertEquals("", TreatInputServices.GetAssemblyIDFromFilter("RootAssembly[VPMReference].physicalid==A1"));
	}
}
