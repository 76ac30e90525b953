package com.ralrolin.fst.coverage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import host.Model;

/** The rules FstCoverage rests on: which stackings are missing, and which connections serve as templates. */
public class FstCoverageRulesTest {
	/**
	 * C1 of FI1 stacks Ia1 and Ib1; Ia2, Ia3 and Ia4 share Ia1's logical id. Ia3 has Ia1's major id
	 * and Ia4 an effectivity apart from Ib1's: only Ia2 is missing. X1 (an MCX-X from FI1 to FS) stacks
	 * Ia1 within C1's stacking, so it follows C1. C2 realizes FI2 by an SR of two targets: no template.
	 */
	@Test
	public void onlyOtherMajorIdsWithEffectivityAreMissingAndMCXXsFollowTheirMCX() throws Exception {
		CoverageDB db = new CoverageDB("rules.json");
		db.ok("-QueryFilter", "physicalid matchlist 'FI1,FI2' ','", "-ExecutionMode", "Commit");
		assertEquals(Set.of("FI1 , C1-1 , Ia2;Ib1 , C1 , Ia1;Ib1 , PLMFst_MCX , Creation_Succeeded , ",
			"FI1 , X1-1 , Ia2 , X1 , Ia1 , PLMFst_MCX_X , Creation_Succeeded , "), new HashSet<>(db.rows()));
		assertEquals(Set.of(List.of("Ia2"), List.of("Ib1")), new HashSet<>(db.paths("C1-1", "33")));
		assertEquals(List.of(List.of("Ia2")), db.paths("X1-1", "33"));
		assertEquals(List.of(List.of("FI1", "FS")), db.paths("X1-1", "166"));
	}

	/**
	 * C3 of FI3 stacks Id0, an instance since deleted, so its stacking has no logical stacking: C4,
	 * whose Id1 has the variant Id2, serves as the template.
	 */
	@Test
	public void aConnectionWhoseStackingHasNoLogicalIdIsNoTemplate() throws Exception {
		CoverageDB db = new CoverageDB("rules.json");
		db.ok("-QueryFilter", "physicalid=='FI3'");
		assertEquals(List.of("FI3 , N/A , Id2 , C4 , Id1 , PLMFst_MCX , Simulation_Succeeded , "), db.rows());
	}

	/**
	 * C1 stacks the path Is1/Ia1 and Ib1; La and Lb have two variants each. Every Commit run clones
	 * one of the missing combinations until each of the four has its connection.
	 */
	@Test
	public void everyPhysicalVariantOfTheLogicalStackingGetsItsConnection() throws Exception {
		CoverageDB db = new CoverageDB("expansion.json");
		List<String> created = new ArrayList<>();
		for (int run = 0; run < 4; run++) {
			db.ok("-QueryFilter", "physicalid=='FI1'", "-ExecutionMode", "Commit");
			created.addAll(db.rows());
		}
		assertEquals(created.toString(), 3, created.size());
		assertTrue(created.toString(), created.get(0).contains(" , C1 , Ib1;Is1/Ia1 , PLMFst_MCX , Creation_Succeeded"));
		List<Set<List<String>>> stackings = new ArrayList<>();
		for (Model.SR sr : db.model().srs)
			if ("236".equals(sr.role)) stackings.add(new HashSet<>(db.paths(sr.owner, "33")));
		assertEquals(4, stackings.size());
		assertEquals(Set.of(Set.of(List.of("Is1", "Ia1"), List.of("Ib1")), Set.of(List.of("Is1", "Ia2"), List.of("Ib1")),
			Set.of(List.of("Is1", "Ia1"), List.of("Ib2")), Set.of(List.of("Is1", "Ia2"), List.of("Ib2"))), new HashSet<>(stackings));
	}
}
