// Stand-in of the host platform's API: the completion queries on fastener links and attributes,
// answered from the model's SRs, objects and relationships.
package com.ralrolin_systemes.completionServices.queries;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.ralrolin_systemes.i3dx.completion.api.SRData;

import host.Model;
import matrix.db.Context;

public abstract class QueryFactory {
	public enum FastenerRoles {
		FST_Realization("236");

		final String _role;

		FastenerRoles(String role) {_role = role;}
	}

	/**
	 * The SRs whose path ends at one of the fastener instances with the given role (pointed to), or,
	 * with no role, whose path starts at one of them and goes on to another element (starting with).
	 */
	public static class FastenerLinks {
		private final Context _ctx;
		private final String _role;
		private Set<String> _fasteners = Set.of();

		FastenerLinks(Context ctx, String role) {
			_ctx = ctx;
			_role = role;
		}

		public FastenerLinks from(Set<String> fasteners) {
			_fasteners = fasteners;
			return this;
		}

		public List<SRData> run() {
			List<SRData> out = new ArrayList<>();
			for (Model.SR s : _ctx.model().srs) {
				int n = s.targets.size();
				boolean found = (null != _role) ? (0 < n && _role.equals(s.role) && _fasteners.contains(s.targets.get(n - 1)))
					: (1 < n && _fasteners.contains(s.targets.get(0)));
				if (found) out.add(new SRData(s.owner));
			}
			return out;
		}
	}

	protected final Context _ctx;

	protected QueryFactory(Context ctx) {_ctx = ctx;}

	public FastenerLinks fastenerLinkPointedToPointing(FastenerRoles role) {return new FastenerLinks(_ctx, role._role);}

	public FastenerLinks fastenerLinkStartingWith() {return new FastenerLinks(_ctx, null);}

	public QueryAttributes QueryAttributes(List<String> attributes) {return new QueryAttributes(_ctx, attributes);}
}
