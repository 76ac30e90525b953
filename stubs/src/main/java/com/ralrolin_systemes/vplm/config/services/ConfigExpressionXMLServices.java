// Stand-in of the host platform's API: where the schema of the configuration expressions lies.
package com.ralrolin_systemes.vplm.config.services;

import matrix.db.Context;

public class ConfigExpressionXMLServices {
	/** The stand-in's plain expressions (year ranges) have no schema: "". */
	public static String getXSDPath(Context ctx) {return "";}
}
