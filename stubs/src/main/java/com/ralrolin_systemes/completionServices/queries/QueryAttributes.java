// Stand-in of the host platform's API: the values of some attributes of relationships or objects
// given by physical id. A name the dictionary maps is read where it is stored; any other name is
// read as a select key.
package com.ralrolin_systemes.completionServices.queries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.Model;
import matrix.db.Context;

public class QueryAttributes {
	/** One relationship or object: its physical id and each requested name's first value (null when none). */
	public static class Result {
		public String physicalid;
		public Map<String, String> attributes = new LinkedHashMap<>();
	}

	private final Context _ctx;
	private final List<String> _attributes;
	private Set<String> _ids = Set.of();
	private boolean _relations;

	public QueryAttributes(Context ctx, List<String> attributes) {
		_ctx = ctx;
		_attributes = attributes;
	}

	public QueryAttributes fromRelations(Set<String> ids) {
		_ids = ids;
		_relations = true;
		return this;
	}

	public QueryAttributes fromBO(Set<String> ids) {
		_ids = ids;
		_relations = false;
		return this;
	}

	public List<Result> run() {
		Model model = _ctx.model();
		List<Result> out = new ArrayList<>();
		for (String id : _ids) {
			Object e = model.entity(id);
			if (!(_relations ? e instanceof Model.Rel : e instanceof Model.Obj)) continue;
			Result r = new Result();
			r.physicalid = id;
			for (String name : _attributes) {
				String key = model.dictionary.attributes.containsKey(name) ? "attribute[" + model.dictionary.attributes.get(name) + "]"
					: model.dictionary.basics.getOrDefault(name, name);
				List<String> values = model.select(e, key);
				r.attributes.put(name, values.isEmpty() ? null : values.get(0));
			}
			out.add(r);
		}
		return out;
	}
}
