// Stand-in of the host platform's API: the configuration constants the program reads (the views).
package com.ralrolin_systemes.vplm.config.nav.constants;

public class ConfigurationConstants {
	public enum ExpressionView {CFG_EXPRVIEW_CURRENT, CFG_EXPRVIEW_SOURCE, CFG_EXPRVIEW_PROJECTED}
}
