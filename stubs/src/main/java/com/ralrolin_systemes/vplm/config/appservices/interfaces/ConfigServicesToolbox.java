// Stand-in of the host platform's API: gives the configuration expression services.
package com.ralrolin_systemes.vplm.config.appservices.interfaces;

public class ConfigServicesToolbox {
	/** The stand-in's expressions need no schema: the path is not read. */
	public static IConfigExpressionAnalysisServices getExpressionAnalysisServices(String xsdPath) {
		return new IConfigExpressionAnalysisServices() {};
	}
}
