// Stand-in of the host platform's API: the identifier of an instance (type, physical, logical and major ids).
package com.matrixone.plmql.cmd;

public class PLMID {
	private final String _type, _pid, _logicalId, _majorId;

	public PLMID(String type, String pid, String logicalId, String majorId) {
		_type = type;
		_pid = pid;
		_logicalId = logicalId;
		_majorId = majorId;
	}

	public String getPid() {return _pid;}

	@Override
	public String toString() {return _type + " " + _pid + " (" + _logicalId + ", " + _majorId + ")";}
}
