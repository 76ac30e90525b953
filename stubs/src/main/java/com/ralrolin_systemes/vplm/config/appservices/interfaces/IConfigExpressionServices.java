// Stand-in of the host platform's API: the configuration expression views and domains.
package com.ralrolin_systemes.vplm.config.appservices.interfaces;

public interface IConfigExpressionServices {
	enum CfgExpressionView {CFG_EXPRVIEW_SOURCE, CFG_EXPRVIEW_CURRENT, CFG_EXPRVIEW_PROJECTED}

	enum CfgDomain {CFG_DOMAIN_HISTORY}
}
