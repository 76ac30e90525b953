/*
 * Runs FstCheck in its TESTFstInfo mode on the sample data with trace level 1, then reads the
 * traces file and checks for the fastener line and for one line per SR of connection M5, each
 * giving a role, the SR id and the connection id.
 */
package com.ralrolin.fst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** FstCheck TESTFstInfo traces the SRs of the connection realizing a fixed fastener id. */
public class FstCheckFstInfoTest {
	@Test
	public void tracesTheSRsOfTheRealizingConnection() throws Exception {
		File traces = new File(SampleDB.DIR, "info.txt");
		// Only the traces file is read back; the CSV path is passed but no CSV is checked.
		assertEquals(0, FstCheck_JPOIMPL.mxMain(SampleDB.context(), SampleDB.args("-OutputCSVPath", "/tmp/unused.csv",
			"-QueryMaker", "TESTFstInfo", "-TraceLevel", "1", "-OutputTracesPath", traces.getAbsolutePath())));
		String text = new String(Files.readAllBytes(traces.toPath()));
		assertTrue(text, text.contains("Fastener: 0EE48BE00000200453207D0C000299E6"));
		assertTrue(text, text.contains("236 SR PID = S51 MCX PID = M5"));
		// The newline ties the S52 line to the next line, which names what that SR points at, I2,
		// with its type.
		assertTrue(text, text.contains("33 SR PID = S52 MCX PID = M5\nPointed = I2 VPMInstance"));
	}
}
