// Stand-in of the host platform's API: one entry of a synchronisation table (source replaces target).
package com.matrixone.plmql.cmd.workspace;

import com.matrixone.plmql.cmd.PLMID;

public class WSP_InputTableEntry {
	private final PLMID _source, _target;

	WSP_InputTableEntry(PLMID source, PLMID target) {
		_source = source;
		_target = target;
	}

	public PLMID getSource() {return _source;}

	public PLMID getTarget() {return _target;}
}
