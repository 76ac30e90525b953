package com.ralrolin.fst.query;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.QueryRelEffProcessor;
import com.ralrolin.fst.QueryRelIDProcessor;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.TreatInputServices;
import com.ralrolin.fst.chunk.ChunkProcessor;

import java.util.ArrayList;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.ExpansionIterator;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * The queries the tools send to the database, and the where clauses and command texts they are
 * built from.
 */
public class QueryServices
{
	private static final String _SR_TARGET_PIDS_ = "attribute[VPLMatt/VPMSemanticRelation/V_TargetPIDs]";

	/**
	 * Matches any of the roles on the SR (empty prefix) or on the paths under the prefix, e.g.
	 * (paths[SemanticRelation].path.attribute[Role]=='33'). No role gives "".
	 */
	public static String buildRoleMatchListWhereClause(ArrayList<String> aRoles, String iPrefix)
	{
		final String roleKey = iPrefix.isEmpty() ? Constants._ROLE_ : iPrefix + "." + Constants._ROLE_;
		final ArrayList<String> terms = new ArrayList<String>();
		for (String role : aRoles)
			terms.add(roleKey + "=='" + role + "'");
		return terms.isEmpty() ? "" : "(" + String.join(" || ", terms) + ")";
	}

	/** The user's filter is ANDed to the where clause; an empty one leaves it as it is. */
	public static String addFilterWhereClause(String iWhere, String iFilter)
	{
		if (null == iFilter || iFilter.trim().isEmpty()) return iWhere;
		if (null == iWhere || iWhere.trim().isEmpty()) return iFilter;
		return "(" + iWhere + ") && (" + iFilter + ")";
	}

	/** Streams the semantic relations passing the where clause. */
	public static RelationshipQueryIterator querySR(Context ctx, short pageSize, short limit, String where,
	                                                StringList srSelects, StringList toSelects) throws MatrixException
	{
		final StringList selects = new StringList(srSelects);
		for (String select : toSelects)
			if (!selects.contains(select)) selects.add(select);
		RelationshipQuery query = new RelationshipQuery();
		query.setRelationshipType("VPLMrel/VPMSemanticRelation");
		query.setVaultPattern("*");
		query.setWhereExpression(where);
		query.setObjectLimit(limit);
		return query.getIterator(ctx, selects, pageSize);
	}

	/** Streams the connections of type MCXType passing the where clause. */
	public static QueryIterator queryMCX(Context ctx, short pageSize, short limit, String where,
	                                     StringList busSelects, StringList relSelects, String typing) throws MatrixException
	{
		return queryConnections(ctx, Constants._MCXType, pageSize, limit, where, busSelects, typing);
	}

	/** Streams the fastener-bundle connections passing the where clause. */
	public static QueryIterator queryFsxCNX(Context ctx, short pageSize, short limit, String where,
	                                        StringList busSelects, StringList relSelects, String typing) throws MatrixException
	{
		return queryConnections(ctx, "PLMFsx_CNX", pageSize, limit, where, busSelects, typing);
	}

	private static QueryIterator queryConnections(Context ctx, String type, short pageSize, short limit, String where,
	                                              StringList busSelects, String typing) throws MatrixException
	{
		TracesFst.TraceQuery(2, "query bus " + type + " (typing " + typing + ") where \"" + where + "\"");
		Query query = new Query();
		query.setBusinessObjectType(type);
		query.setBusinessObjectName("*");
		query.setBusinessObjectRevision("*");
		query.setOwnerPattern("*");
		query.setWhereExpression(where);
		query.setObjectLimit(limit);
		return query.getIterator(ctx, busSelects, pageSize);
	}

	/**
	 * Expands the root assembly named in the user's filter down to the given level and streams the
	 * objects passing the where clause, each under the relationship that leads to it. Also records
	 * the root's name for the Root Assembly ID line.
	 */
	public static ExpansionIterator queryMCX(Context ctx, short level, short pageSize, short limit, String busWhere,
	                                         StringList busSelects, StringList relSelects) throws MatrixException
	{
		final BusinessObject root = new BusinessObject(TreatInputServices.GetAssemblyIDFromFilter(Constants._QUERY_FILTER_));
		Constants._ASSEMBLY_NAME = root.select(ctx, new StringList("name")).getSelectData("name");
		return root.getExpansionIterator(ctx, "*", "*", busSelects, (null == relSelects) ? new StringList() : relSelects,
		                                 false, true, level, busWhere, "", limit, true, true, pageSize);
	}

	/** One row per instance found, under a header made of the selects. */
	public static Records queryPLMInstanceById(Context ctx, String[] ids, StringList selects) throws Exception
	{
		QueryRelIDProcessor processor = new QueryRelIDProcessor(ctx, Constants._REL_PLMINSTANCE_, selects);
		ChunkProcessor.processByChunk(ids, processor);
		return processor.GetRecords();
	}

	/** One row per instance found, under a header made of the selects. */
	public static Records queryPLMInstanceEffectivityById(Context ctx, String[] ids, StringList selects) throws Exception
	{
		QueryRelEffProcessor processor = new QueryRelEffProcessor(ctx, Constants._REL_PLMINSTANCE_, selects);
		ChunkProcessor.processByChunk(ids, processor);
		return processor.GetRecords();
	}

	/** A where clause restricting the selectable to the values; no value matches nothing. */
	public static String BuildMatchListForClause(String[] values, String selectable)
	{
		return selectable + " matchlist '" + String.join(",", values) + "' ','";
	}

	/** A physicalid restriction without double quotes, to embed in a quoted where. */
	public static StringBuilder buildPIDMatchList(String[] pids)
	{
		return new StringBuilder(BuildMatchListForClause(pids, "physicalid"));
	}

	/** Appends the selectables, one field each, separated by spaces. */
	public static void addSelectables(StringList selects, StringBuilder query)
	{
		query.append(String.join(" ", selects));
	}

	/** The command listing the SRs of that type that point at the pids. */
	public static StringBuilder buildMQLRelQueryForCmd(String srType, String mcxType, StringList pids, StringList types)
	{
		StringBuilder query = new StringBuilder("query connection type " + srType + " where \"from.type=='" + mcxType + "' && ");
		query.append(BuildMatchListForClause(pids.toArray(new String[0]), _SR_TARGET_PIDS_));
		query.append("\" select physicalid from.physicalid ").append(_SR_TARGET_PIDS_).append(" dump '|'");
		if (!types.isEmpty()) query.append(" (target types ").append(String.join(",", types)).append(")");
		return query;
	}

	/** The command listing the connections of that type whose SRs point at the fasteners. */
	public static StringBuilder buildMQLBOQueryForCmd(String srType, String mcxType, StringList fastenerPids)
	{
		StringBuilder query = new StringBuilder("query bus " + mcxType + " * * where \"");
		query.append(BuildMatchListForClause(fastenerPids.toArray(new String[0]), "to[" + srType + "]." + _SR_TARGET_PIDS_));
		return query.append("\" select physicalid dump '|'");
	}
}
