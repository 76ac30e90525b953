// Stand-in of the host platform's API: the instances (relationships) sharing each logical id.
package com.ralrolin_systemes.completionServices.queries;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import host.Model;
import matrix.db.Context;

public class QueryInstancesFromLogicalIDs {
	public static class Result {
		/** Logical id -> physical ids of its instances; a logical id with none is no key. */
		public Map<String, Set<String>> mapLogicalIdToPhysicalIds = new LinkedHashMap<>();
	}

	private final Context _ctx;
	private Set<String> _logicalIds = Set.of();

	public QueryInstancesFromLogicalIDs(Context ctx) {_ctx = ctx;}

	public QueryInstancesFromLogicalIDs from(Set<String> logicalIds) {
		_logicalIds = logicalIds;
		return this;
	}

	public Result run() {
		Result result = new Result();
		for (Model.Rel r : _ctx.model().relationships)
			if (null != r.logicalid && _logicalIds.contains(r.logicalid))
				result.mapLogicalIdToPhysicalIds.computeIfAbsent(r.logicalid, k -> new LinkedHashSet<>()).add(r.physicalid);
		return result;
	}
}
