// Stand-in of the host platform's API: the effectivity intersection of occurrence paths, computed
// from the model. A report is Valid when the effectivities (attribute
// PLMInstance.V_EffectivityCompiledForm, see EffectivityPathInformation) of every element of every
// path share a year, Unvalid when they don't; an element that is not an instance of the model makes
// it SucceededWithUnreachableInstances (validity over the other elements), a form that is not a
// year range Failed, a report with no path NotComputed. The stand-in's effectivity has one view:
// every view gets the same validity.
package com.ralrolin_systemes.vplm.config.nav.interfaces.services;

import java.util.ArrayList;
import java.util.List;

import com.ralrolin_systemes.vplm.config.nav.constants.ConfigurationConstants.ExpressionView;
import com.ralrolin_systemes.vplm.config.nav.effectivity.EffectivityPathInformation;
import com.ralrolin_systemes.vplm.config.nav.effectivity.EffectivityPathInformation.CfgEffectivityIntersectionCalculusResult;
import com.ralrolin_systemes.vplm.config.nav.effectivity.EffectivityPathInformation.CfgEffectivityValidity;

import host.Model;
import matrix.db.Context;
import matrix.util.MatrixException;

public interface IConfigEffectivitiesIntersectionsServices {
	enum CfgViewsToCompute {CfgCurrentView, CfgProjectedView, CfgProjectedAndCurrentView}

	/** One element of an occurrence path: an instance, by physical id. */
	class CfgPathElement {
		private final String _pid;

		CfgPathElement(String pid) {_pid = pid;}

		public String getInstcancePID() {return _pid;}
	}

	class CfgOccurrencesIntersectionValidityReport {
		private String _identifier;
		private final List<CfgPathElement[]> _paths = new ArrayList<>();
		private CfgEffectivityIntersectionCalculusResult _calculusResult = CfgEffectivityIntersectionCalculusResult.NotComputed;
		private CfgEffectivityValidity _validity;
		private String _intersection;

		public void addPath(String[] pids) {
			CfgPathElement[] path = new CfgPathElement[pids.length];
			for (int i = 0; i < pids.length; i++) path[i] = new CfgPathElement(pids[i]);
			_paths.add(path);
		}

		public void set_identifier(String identifier) {_identifier = identifier;}

		public String get_identifier() {return _identifier;}

		public List<CfgPathElement[]> get_occurrencesToIntersect() {return _paths;}

		public CfgEffectivityIntersectionCalculusResult get_calculusResult() {return _calculusResult;}

		public CfgEffectivityValidity get_statusMultiModelEff(ExpressionView view) {return _validity;}

		/** The years the paths share ("from-to"), "" when none; null when not computed. */
		public String get_xmlEffectivityOfIntersection(ExpressionView view) {return _intersection;}

		private void compute(Model model) {
			if (_paths.isEmpty()) return;
			boolean unreachable = false;
			List<String> forms = new ArrayList<>();
			for (CfgPathElement[] path : _paths)
				for (CfgPathElement element : path) {
					Object instance = model.entity(element._pid);
					if (model.isKindOf(model.typeOf(instance), "VPLMrel/PLMInstance"))
						forms.addAll(model.select(instance, "attribute[PLMInstance.V_EffectivityCompiledForm]"));
					else unreachable = true;
				}
			try {
				int[] years = EffectivityPathInformation.sharedYears(forms);
				_validity = (years[0] <= years[1]) ? CfgEffectivityValidity.Valid : CfgEffectivityValidity.Unvalid;
				_intersection = (years[0] <= years[1]) ? years[0] + "-" + years[1] : "";
				_calculusResult = unreachable ? CfgEffectivityIntersectionCalculusResult.SucceededWithUnreachableInstances
					: CfgEffectivityIntersectionCalculusResult.Succeeded;
			} catch (IllegalArgumentException e) {
				_calculusResult = CfgEffectivityIntersectionCalculusResult.Failed;
			}
		}
	}

	/** Fills the calculus result and the validity of each report; gives the same reports back. */
	default List<CfgOccurrencesIntersectionValidityReport> computeIntersectionsValidities(Context ctx,
		List<CfgOccurrencesIntersectionValidityReport> reports, CfgViewsToCompute views, boolean unused) throws MatrixException {
		for (CfgOccurrencesIntersectionValidityReport report : reports) report.compute(ctx.model());
		return new ArrayList<>(reports);
	}
}
