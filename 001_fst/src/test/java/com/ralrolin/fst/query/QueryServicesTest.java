/*
 * Builds where clauses with QueryServices and checks both their exact text and, through the sample
 * model's where evaluator, which sample entities they select.
 */
package com.ralrolin.fst.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.ralrolin.fst.SampleDB;

import host.Model;

/** The where clauses the queries are built from, evaluated on the sample data. */
public class QueryServicesTest {
	@Test
	public void roleAndFilterClauses() throws Exception {
		// With a prefix, each role term reads the role attribute under prefix.path, and the two
		// terms are ORed inside one pair of parentheses.
		String where = QueryServices.buildRoleMatchListWhereClause(new ArrayList<>(List.of("33", "467")), "paths[SemanticRelation]");
		assertEquals("(paths[SemanticRelation].path.attribute[Role]=='33' || paths[SemanticRelation].path.attribute[Role]=='467')", where);
		// No roles gives an empty string rather than empty parentheses.
		assertEquals("", QueryServices.buildRoleMatchListWhereClause(new ArrayList<>(), ""));
		assertEquals(where, QueryServices.addFilterWhereClause(where, ""));
		assertEquals("(" + where + ") && (name=='M1')", QueryServices.addFilterWhereClause(where, "name=='M1'"));
		Model model = SampleDB.context().model();
		// M1 passes the combined clause, while M2 fails it, at least through the name filter.
		assertTrue(model.where(model.entity("M1"), QueryServices.addFilterWhereClause(where, "name=='M1'")));
		assertFalse(model.where(model.entity("M2"), QueryServices.addFilterWhereClause(where, "name=='M1'")));
	}

	@Test
	public void matchListMatchesTheGivenIdsOnly() throws Exception {
		Model model = SampleDB.context().model();
		assertTrue(model.where(model.entity("M2"), QueryServices.BuildMatchListForClause(new String[] {"M1", "M2"}, "physicalid")));
		assertFalse(model.where(model.entity("M3"), QueryServices.BuildMatchListForClause(new String[] {"M1", "M2"}, "physicalid")));
		// An empty id list still yields a matchlist clause, and that clause selects nothing.
		assertFalse(model.where(model.entity("M3"), QueryServices.BuildMatchListForClause(new String[0], "physicalid")));
	}
}
