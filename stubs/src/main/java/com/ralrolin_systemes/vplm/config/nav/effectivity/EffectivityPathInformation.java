// Stand-in of the host platform's API: the outcomes of an effectivity intersection, and the
// stand-in's own plain effectivity: a compiled form is a year range "from-to" (e.g. "2020-2030");
// an instance with none is always effective.
package com.ralrolin_systemes.vplm.config.nav.effectivity;

import java.util.Collection;

public class EffectivityPathInformation {
	public enum CfgEffectivityIntersectionCalculusResult {
		Succeeded, SucceededMultiModel, SucceededWithUnreachableInstances, Failed, FailedUnreachableInstances, FailedToAccessModel, NotComputed
	}

	public enum CfgEffectivityValidity {Valid, Unvalid, UnvalidCompositionMatrices, UnvalidMultiModel}

	/**
	 * Stand-in helper of the effectivity services: the years {first, last} the compiled forms share
	 * (first > last when they share none); null or empty forms are skipped. A form that is not a
	 * year range throws IllegalArgumentException.
	 */
	public static int[] sharedYears(Collection<String> compiledForms) {
		int[] years = {Integer.MIN_VALUE, Integer.MAX_VALUE};
		for (String form : compiledForms) {
			if (null == form || form.trim().isEmpty()) continue;
			String[] range = form.split("-");
			if (2 != range.length) throw new IllegalArgumentException("Not a year range: " + form);
			years[0] = Math.max(years[0], Integer.parseInt(range[0].trim()));
			years[1] = Math.min(years[1], Integer.parseInt(range[1].trim()));
		}
		return years;
	}
}
