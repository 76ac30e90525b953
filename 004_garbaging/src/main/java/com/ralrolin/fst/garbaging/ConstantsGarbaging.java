/*
 * Extends the shared Constants with the command-line flags and settings of the garbaging run. The
 * constructor registers seven flags on the shared _flags registry, but only when the base
 * constructor has created it. InitSettingsFromFlagValues runs the base initialisation first. It
 * then copies flag values into static fields and the _SpecDumpParams instance. It also picks the
 * SR types manager from the MCX type. The status and information strings are fixed labels; nothing
 * in this class reads them.
 */
package com.ralrolin.fst.garbaging;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.Parameters;
import com.ralrolin.fst.SRManager.SRTypesManager;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.TreatInputServices;
import com.ralrolin.fst.input.Flag;
import com.ralrolin.fst.input.FlagEnum;

public class ConstantsGarbaging extends Constants {
	/**
	 * These are static, so every instance sees the values from the most recent
	 * InitSettingsFromFlagValues call.
	 */
	public static String	_EFF_INTERSECTION_MODE_	= "";
	public static String	_EFF_VIEW_MODE_			= "";
	
	/**
	 * Filled by TreatInputServices.SplitAttributes from the Attributes flag. mxMain reads it from
	 * the instance it created.
	 */
	public Parameters		_SpecDumpParams			= new Parameters();

	public static final String _Information_ = "Information";
	public static final String _Type_ = "Type";
	
	public static final String _Invalid_Status_ = "Invalid";
	public static final String _CurrentlyNotUsed_Status_ = "Currently not used";
	public static final String _Broken_Status_ = "Broken";
	public static final String _NotChecked_Status_ = "Not checked";
	public static final String _CheckFailed_Status_ = "Check failed";
	
	public static final String _WithoutAnyValid_Status_ = "Warning";
	public static final String _WithoutAnyValid_Info_ = "Warning: All MCXs of the fastener instance are invalid!";
	public static final String _WithoutAnyValidMCXX_Info_ = "Warning: All MCX-Xs of the secondary fastener instance are invalid!";
	public static final String _WithoutAnyValidCNX_Info_ = "Warning: None of the fastener bundle connection is valid!";
	public static final String _BrokenValidCNX_Info_ = "Unreachable Instance";
	public static final String _BrokenInvalidCNX_Info_ = "Unreachable Instance";
	public static final String _FailedToAccessModel_Info_ = "Config Model not found";
	
	public static final String _MCXX_Type_ = "MCX-X";
	public static final String _MCX_Type_ = "MCX";

	public ConstantsGarbaging(SRTypesManager srTypesManager) {
		super(srTypesManager);
		// When the base class leaves _flags null, no garbaging flags are registered. Later GetFlag
		// lookups for them then depend on the base registry alone.
		if(_flags == null)
			return;
		
		 _flags.addFlag( new Flag       (FlagEnum._ATTRIBUTES_FLAG_,
        		 							"Attributes",
        		 							"MCXs attributes to dump inside the CSV",
        		 							false,
        		 							true,
        		 							true) );
		 
		 _flags.addFlag( new Flag       (FlagEnum._QUERY_FILTER_FLAG_,
        		 							"QueryFilter",
        		 							"Criteria to define the MCXs to be taken into account",
        		 							false,
        		 							true,
        		 							true) );
		 
		 // The String array lists the three intersection mode names that go with this flag.
		 _flags.addFlag( new Flag       (FlagEnum._EFF_INTERSECTION_MODE_FLAG_,
									        "EffectivityIntersectionMode",
									        	new String[] {"Default","History","NoIntersection"},
									        "Configuration axis to be taken into account for effectivity intersection",
									        false,
									        true,
									        false) );
		 
		 _flags.addFlag(new Flag        (FlagEnum._EFF_VIEW_MODE__FLAG_,
							        		"EffectivityViewMode",
							        			new String[] {"Current","Source","Projected"},
							        		"Configuration view to be taken into account for effectivity intersection",
							        		false,
							        		true,
							        		false) );
		 
		 // The "1" given here matches mxMain, which also uses a recursion level of 1 when this
		 // flag's value is empty.
		 _flags.addFlag( new Flag        ( FlagEnum._RECURSE_TO_LEVEL_FLAG_,
				 							"ExpansionLevel",
				 							"1",
				 							"Levels to which assembly expanded to search invalid MCX",
				 							false,
				 							true,
				 							false) );
         
         _flags.addFlag(new Flag        (FlagEnum._CTX_APPLICATION_FLAG_,
							                "ContextApplication",
							                "VPLM",
							                "Context Application",
							                false,
							                true,
							                false) );
         
         _flags.addFlag( new Flag       (FlagEnum._CTX_ROLE_FLAG_,
							                 "ContextRole",
							                 "Integration Administrator",
							                 "Context Role",
							                 false,
							                 true,
							                 false) );
	}
	
	@Override
	protected void InitSettingsFromFlagValues() throws Exception
    {
        TracesFst.Trace( 2, "->ConstantsGarbaging::InitSettingsFromFlagValues()");
        
        // Base settings are initialised first. _MCXType, read below, is not assigned in this
        // class, so it must already hold its value at that point.
        super.InitSettingsFromFlagValues();
        
        // The semicolon-separated Attributes value is split into _SpecDumpParams, for example
        // "physicalid;PLM_ExternalID" gives two entries.
        TreatInputServices.SplitAttributes(_flags.GetFlag(FlagEnum._ATTRIBUTES_FLAG_).Value(), _SpecDumpParams );
        
        _QUERY_FILTER_ = _flags.GetFlag(FlagEnum._QUERY_FILTER_FLAG_).Value();
        
        _EFF_INTERSECTION_MODE_ = _flags.GetFlag(FlagEnum._EFF_INTERSECTION_MODE_FLAG_).Value();
        
        _EFF_VIEW_MODE_ = _flags.GetFlag(FlagEnum._EFF_VIEW_MODE__FLAG_).Value();
        
        // This replaces any SR types manager passed to the constructor; mxMain passes null.
        // "PLMFsx_CNX" selects the manager that recovers the type at index 4. Any other value
        // selects the one that recovers index 1. Both are built with an empty input text.
        if( _MCXType.equals("PLMFsx_CNX") )
                _SRTypesManager = new FsxSRTypesManagerGarbaging("");
        else
                _SRTypesManager = new FstSRTypesManagerGarbaging("");
        
        TracesFst.Trace( 2, "<-ConstantsGarbaging::InitSettingsFromFlagValues()");
    }
}
