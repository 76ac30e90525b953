/*
 * Each test builds a CoverageDB on a fresh copy of coverage.json and runs FstCoverage on FI1 or on
 * the root A1. Runs without Commit, including a misspelled mode, only report the missing stacking
 * of Ia2. Commit creates the clone C1-1 pointing at Ia2. A Commit failing midway and a ChunkSize
 * below one both return 1. Comparing the model JSON before and after a run shows whether the run
 * kept anything.
 */
package com.ralrolin.fst.coverage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import host.Model;

/**
 * Runs by query filter and from a root: the connection C1 of the fastener instance FI1 uses the part
 * instance Ia1, and Ia2 is another physical variant of it (same logical id, other major id).
 */
public class FstCoverageTest {
	/**
	 * The first %s is the created connection, N/A when none is made; the second is the status.
	 */
	static final String ROW_IA2 = "FI1 , %s , Ia2 , C1 , Ia1 , PLMFst_MCX , %s , ";

	@Test
	public void simulationAndUnknownModesReportTheMissingStackingAndKeepNothing() throws Exception {
		CoverageDB db = new CoverageDB("coverage.json");
		String before = db.model().toJson();
		db.ok("-QueryFilter", "physicalid=='FI1'");
		assertEquals(List.of(String.format(ROW_IA2, "N/A", "Simulation_Succeeded")), db.rows());
		assertTrue(db._console, db._console.contains(" Number of fastener connections missing: 1"));
		// Identical JSON shows a simulation changes nothing in the model.
		assertEquals(before, db.model().toJson());

		// An unknown mode still returns 0; it is reported as aborted and the row falls back to the
		// simulation status.
		db.ok("-QueryFilter", "physicalid=='FI1'", "-ExecutionMode", "Comit");
		assertTrue(db._console, db._console.contains(" Server tool execution aborted! (Invalid execution mode: 'Comit')"));
		assertEquals(List.of(String.format(ROW_IA2, "N/A", "Simulation_Succeeded")), db.rows());
		assertEquals(before, db.model().toJson());
	}

	@Test
	public void commitKeepsTheCloneReroutedToTheMissingVariant() throws Exception {
		CoverageDB db = new CoverageDB("coverage.json");
		db.ok("-QueryFilter", "physicalid=='FI1'", "-ExecutionMode", "Commit");
		assertEquals(List.of(String.format(ROW_IA2, "C1-1", "Creation_Succeeded")), db.rows());
		assertTrue(db._console, db._console.contains(" Total number of fastener connections created: 1"));

		Model.Obj clone = db.model().object("C1-1");
		assertEquals("C1-1", clone.name);
		assertEquals("[cloned_by_FstConfCoverage_from_C1]weld", clone.description);
		assertEquals("u2", clone.owner);
		// The clone's V_Owner relationship comes from A1.
		assertEquals(List.of("A1"), db.model().select(clone, "to[VPLMrel/PLMConnection/V_Owner].from.physicalid"));
		// The clone keeps the 236 target FI1 while its 33 target is moved to Ia2; C1's own 33
		// target stays Ia1.
		assertEquals(List.of(List.of("FI1")), db.paths("C1-1", "236"));
		assertEquals(List.of(List.of("Ia2")), db.paths("C1-1", "33"));
		assertEquals(List.of(List.of("Ia1")), db.paths("C1", "33"));

		// Both variants have their connection now.
		db.ok("-QueryFilter", "physicalid=='FI1'", "-ExecutionMode", "Commit");
		// With both variants covered, the second Commit finds nothing missing and makes no C1-2.
		assertEquals(List.of(), db.rows());
		assertNull(db.model().object("C1-2"));
	}

	@Test
	public void aCommitThatFailsMidwayKeepsNothing() throws Exception {
		CoverageDB db = new CoverageDB("coverage.json");
		// C1 has no policy: the rename of its clone throws after the clone was made.
		db.model().object("C1").policy = null;
		String before = db.model().toJson();
		// Return code 1 with an unchanged model: the clone made before the failure is not kept.
		assertEquals(1, db.run("-QueryFilter", "physicalid=='FI1'", "-ExecutionMode", "Commit"));
		assertEquals(before, db.model().toJson());
	}

	@Test
	public void fromARootTakesTheFastenerInstancesOfItsExpansion() throws Exception {
		CoverageDB db = new CoverageDB("coverage.json");
		db.ok("-QueryFilter", "physicalid=='A1'", "-ExpansionFromRoot", "true");
		// With ExpansionFromRoot the CSV starts with the root line before the header.
		assertEquals("Root Assembly ID = A1 (A1)", db._csv.get(0));
		assertEquals(List.of(String.format(ROW_IA2, "N/A", "Simulation_Succeeded")), db.rows());
	}

	@Test
	public void aChunkSizeBelowOneStopsTheRunAfterTheHeader() throws Exception {
		CoverageDB db = new CoverageDB("coverage.json");
		assertEquals(1, db.run("-QueryFilter", "physicalid=='FI1'", "-ChunkSize", "0"));
		assertTrue(db._console, db._console.contains("java.lang.Exception: ChunkSize cannot be less than 1"));
		// Only the header is written; the chunk check stops the run before any row.
		assertEquals(List.of(CoverageDB.HEADER), db._csv);
	}
}
