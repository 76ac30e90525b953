// Stand-in of the host platform's API: a synchronisation table, the instances (targets) to replace
// by others (sources), read by SemanticRelation.LightSR.rerouteLightSR.
package com.matrixone.plmql.cmd.workspace;

import java.util.ArrayList;
import java.util.List;

import com.matrixone.plmql.cmd.PLMID;

public class WSP_InputTable {
	private final List<WSP_InputTableEntry> _entries = new ArrayList<>();

	public WSP_InputTable(String mode) {}

	public void add(PLMID source, PLMID target, String operation, Object sourceContext, Object targetContext) {
		_entries.add(new WSP_InputTableEntry(source, target));
	}

	/** The first entry whose target has this physical id, else null. */
	public WSP_InputTableEntry getEntryFromTarget(String pid) {
		for (WSP_InputTableEntry e : _entries) if (pid.equals(e.getTarget().getPid())) return e;
		return null;
	}

	public int size() {return _entries.size();}
}
