// Stand-in of the host platform's API: semantic relations (SRs) as light records, read from and
// rerouted in the model of the context.
package com.matrixone.vplm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.matrixone.plmql.cmd.workspace.WSP_InputTable;
import com.matrixone.plmql.cmd.workspace.WSP_InputTableEntry;

import host.Model;
import matrix.db.Context;
import matrix.util.MatrixException;

public class SemanticRelation {
	/** One SR: its role and its path of targets as physical, logical and major ids. */
	public static class LightSR {
		public String _role;
		public String[] _TargetPhyIds, _TargetLoIds, _TargetMajIds;
		private final String _physicalid;

		LightSR(Model model, Model.SR sr) {
			_physicalid = sr.physicalid;
			_role = sr.role;
			_TargetPhyIds = sr.targets.toArray(new String[0]);
			_TargetLoIds = new String[_TargetPhyIds.length];
			_TargetMajIds = new String[_TargetPhyIds.length];
			for (int i = 0; i < _TargetPhyIds.length; i++) {
				_TargetLoIds[i] = first(model, _TargetPhyIds[i], "logicalid");
				_TargetMajIds[i] = first(model, _TargetPhyIds[i], "majorid");
			}
		}

		private static String first(Model model, String id, String key) {
			List<String> values = model.select(model.entity(id), key);
			return values.isEmpty() ? null : values.get(0);
		}

		/** Fills oParam: owner (connection) id -> its SRs, for each owner that has some. */
		public static void getLightSRsFromOwnerIds(Context ctx, String[] ownerIds, Map<String, List<LightSR>> oParam) throws MatrixException {
			Model model = ctx.model();
			for (String owner : ownerIds) {
				List<LightSR> srs = new ArrayList<>();
				for (Model.SR sr : model.srsOf(owner)) srs.add(new LightSR(model, sr));
				if (!srs.isEmpty()) oParam.put(owner, srs);
			}
		}

		/** Replaces each target of the SR found as a target of the table by that entry's source. */
		public static void rerouteLightSR(Context ctx, LightSR sr, WSP_InputTable table) throws MatrixException {
			Model.SR stored = (Model.SR) ctx.model().entity(sr._physicalid);
			if (null == stored) throw new MatrixException("Semantic relation " + sr._physicalid + " does not exist");
			for (int i = 0; i < stored.targets.size(); i++) {
				WSP_InputTableEntry entry = table.getEntryFromTarget(stored.targets.get(i));
				if (null != entry) stored.targets.set(i, entry.getSource().getPid());
			}
		}
	}
}
