// Stand-in of the host platform's API: how one PLM attribute is stored in the database.
package com.matrixone.vplm.m1mapping;

import matrix.db.Context;

public abstract class Mapping {
	private final int _pattern;
	private final String _patternName;

	Mapping(int pattern, String patternName) {
		_pattern = pattern;
		_patternName = patternName;
	}

	public int getPattern(Context ctx) {return _pattern;}

	public String getPatternName(Context ctx) {return _patternName;}
}
