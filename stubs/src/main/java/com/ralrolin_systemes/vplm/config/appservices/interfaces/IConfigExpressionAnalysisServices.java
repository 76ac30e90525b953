// Stand-in of the host platform's API: compares two compiled effectivity expressions, in the
// stand-in's own form (year ranges, see EffectivityPathInformation). Its expressions have one view
// and are history alone, so the views and the domain change nothing.
package com.ralrolin_systemes.vplm.config.appservices.interfaces;

import java.util.Arrays;

import com.ralrolin_systemes.vplm.config.appservices.interfaces.IConfigExpressionServices.CfgDomain;
import com.ralrolin_systemes.vplm.config.appservices.interfaces.IConfigExpressionServices.CfgExpressionView;
import com.ralrolin_systemes.vplm.config.nav.effectivity.EffectivityPathInformation;

public interface IConfigExpressionAnalysisServices {
	/** True when the two expressions share a year; an expression that is not a year range throws. */
	default boolean isIntersect(String exprA, String exprB, CfgExpressionView viewA, CfgExpressionView viewB) {
		int[] years = EffectivityPathInformation.sharedYears(Arrays.asList(exprA, exprB));
		return years[0] <= years[1];
	}

	default boolean isIntersectOnDomain(CfgDomain domain, String exprA, String exprB, CfgExpressionView viewA, CfgExpressionView viewB) {
		return isIntersect(exprA, exprB, viewA, viewB);
	}
}
