// Stand-in of the host platform's API: a timer of a labelled step for the platform's debug log.
// The stand-in keeps no such log, so it records nothing.
package com.ralrolin_systemes.completionServices.base;

import matrix.db.Context;

public class DebugTimer {
	public DebugTimer(Context ctx, int level, String label, boolean start) {}

	public void complete() {}
}
