package com.ralrolin.fst;

import com.ralrolin.fst.SRManager.FstSRTypesManagerBroken;
import com.ralrolin.fst.SRManager.SRTypesManager;
import com.ralrolin.fst.input.Flag;
import com.ralrolin.fst.input.FlagEnum;

public class ConstantsCheckBroken extends Constants{

	public Parameters _SpecDumpParams = new Parameters();
	
	/**
	 * super registers the common flags first. The Attributes and LinksToCheck flags are then added
	 * to the same static set.
	 */
	ConstantsCheckBroken(SRTypesManager iSRTypesManager){
		super(iSRTypesManager);

		if(_flags == null){
			return;
		}
		_flags.addFlag(new Flag(FlagEnum._ATTRIBUTES_FLAG_, "Attributes", "MCXs attributes to dump inside the CSV", 
		/*Debug*/false, true, false));
		_flags.addFlag(new Flag(FlagEnum._LINK_TYPE_TO_CHECK_FLAG_, "LinksToCheck", new String[]{"Both", "RealizedBy", "Fasten"}, "Links type to check", 
		/*Debug*/false, false, true));
	}
	
	/**
	 * Treat the Inputs/flags by identifier them in order to know where to place/store the values.
	 * It will fill the different fields within _Constants. 
	 * We cannot use it during construction of _Constants because it calls 
	 * methods that are not available into it because of the hereditary conflicts
	 * @throws Exception 
	 */
	@Override
	protected void InitSettingsFromFlagValues() throws Exception{
		TracesFst.Trace(2, "->::InitSettingsFromFlagValues()");

		// Initialise the Constants flag
		super.InitSettingsFromFlagValues();
		
		/****************************************************/
		/**		Now we initialise the global constants   ****/
		/****************************************************/
		// Set the link to check (Overwrite the default SRManager created after having calling Constants)
		String linkTypeToCheck = _flags.GetFlag(FlagEnum._LINK_TYPE_TO_CHECK_FLAG_).Value();
		// Replaces the static manager for every Constants user. It needs the flag values, so it
		// has to run after super.InitSettingsFromFlagValues().
		_SRTypesManager = new FstSRTypesManagerBroken(linkTypeToCheck);
	
		// Set the dump param
		TreatInputServices.SplitAttributes(_flags.GetFlag(FlagEnum._ATTRIBUTES_FLAG_).Value(), _SpecDumpParams);

		TracesFst.Trace(2, "->::InitSettingsFromFlagValues()");
	}

}
