// Stand-in of the host platform's API: a PLM attribute stored as a database attribute (pattern 5).
package com.matrixone.vplm.m1mapping;

import matrix.db.Context;

public class Mapping_VPLM_SIMPLE extends Mapping {
	public interface M1Attribute {
		String getName();
	}

	private final String _m1Attribute;

	Mapping_VPLM_SIMPLE(String m1Attribute) {
		super(5, "VPLM_SIMPLE");
		_m1Attribute = m1Attribute;
	}

	public M1Attribute getM1Attribute(Context ctx) {return () -> _m1Attribute;}
}
