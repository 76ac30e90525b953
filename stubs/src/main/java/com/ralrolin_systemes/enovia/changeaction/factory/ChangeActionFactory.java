// Stand-in of the host platform's API: the change actions impacting objects, read from the
// model's changeActions list.
package com.ralrolin_systemes.enovia.changeaction.factory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Model;
import matrix.db.Context;
import matrix.util.MatrixException;

public class ChangeActionFactory {
	public static ChangeActionFactory CreateChangeActionFactory() {return new ChangeActionFactory();}

	/** For each object id: the change actions impacting it (change-action id -> status), empty when none. */
	public Map<String, Map<String, String>> getImpactsFromListObject(Context ctx, List<String> ids) throws MatrixException {
		Map<String, Map<String, String>> impacts = new LinkedHashMap<>();
		for (String id : ids) {
			Map<String, String> actions = new LinkedHashMap<>();
			for (Model.ChangeAction action : ctx.model().changeActions)
				if (action.impacts.contains(id)) actions.put(action.physicalid, action.status);
			impacts.put(id, actions);
		}
		return impacts;
	}
}
