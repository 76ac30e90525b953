// Stand-in of the host platform's API: a PLM attribute stored as a database basic (pattern 7).
package com.matrixone.vplm.m1mapping;

import matrix.db.Context;

public class Mapping_VPLM_SIMPLE_BASIC extends Mapping {
	private final String _m1Basic;

	Mapping_VPLM_SIMPLE_BASIC(String m1Basic) {
		super(7, "VPLM_SIMPLE_BASIC");
		_m1Basic = m1Basic;
	}

	public String getM1Basic(Context ctx) {return _m1Basic;}
}
