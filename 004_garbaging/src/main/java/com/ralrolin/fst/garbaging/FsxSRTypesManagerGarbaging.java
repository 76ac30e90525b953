/*
 * Customises FstSRTypesManager's SR type lists for the connection-based garbaging run, which
 * ConstantsGarbaging selects when _MCXType is "PLMFsx_CNX". Each constructor calls the base
 * constructor and then Init. The three hook-named methods fill the recover, recover-info and check
 * lists from fixed positions of _SRTypes_InputText, mapped through _SRInputType_2_SRM1Type_. Index
 * 4 takes the place that index 1 has in the fastener manager. The recover list draws only on index
 * 4.
 */
package com.ralrolin.fst.garbaging;

import com.ralrolin.fst.SRManager.FstSRTypesManager;
import com.ralrolin.fst.TracesFst;

import java.util.ArrayList;

public class FsxSRTypesManagerGarbaging extends FstSRTypesManager {

	public FsxSRTypesManagerGarbaging( String iSRType_InputText_Recover, String iSRType_InputText_Check, String iSRType_InputText_Info ) {
		super( iSRType_InputText_Recover, iSRType_InputText_Check, iSRType_InputText_Info );
		Init();
	}
	
	public FsxSRTypesManagerGarbaging( String iSRType_InputText ) {
		super( iSRType_InputText );
		Init();
	}

	/**
	 * The input text is only traced. The single recover entry comes from _SRTypes_InputText, not
	 * from this argument.
	 */
	protected void InitSRTypesToRecover( String iSRType_InputText, ArrayList<String> oSrTypesList ) {
		TracesFst.Trace(3, "->FsxSRTypesManagerGarbaging::InitSRTypesToRecover()");
		TracesFst.Trace(3, "iSRType_InputText: " + iSRType_InputText);
		
		// Index 4 is the only source for the recover list; the fastener manager uses index 1 at
		// this point.
		String g_FSXSRPreSetType	= _SRTypes_InputText[4];

		AddSrTypeToList( g_FSXSRPreSetType,	_SRInputType_2_SRM1Type_, oSrTypesList );
		TracesFst.Trace(3, "oSrTypesList: " + oSrTypesList.toString());
		TracesFst.Trace(3, "<-FsxSRTypesManagerGarbaging::InitSRTypesToRecover()");
	}
	
	 /**
	  * Entries are added in the order 0, 2, 4, 3, so index 4 fills the third place, where the
	  * fastener manager puts index 1.
	  */
	 protected void InitSRTypesToRecoverInfo(String iSRType_InputText) {
	        String g_CATFSRType		            = _SRTypes_InputText[0];
	        String g_FSXSRPreSetType	    	= _SRTypes_InputText[4];
	        String g_CATFSRDia2Type				= _SRTypes_InputText[2];
	        String g_CATFSRDia2InternalType		= _SRTypes_InputText[3];
	        
	        AddSrTypeToList( g_CATFSRType,						    _SRInputType_2_SRM1Type_, _SR_TYPES_TO_RECOVER_INFO_ );
	        AddSrTypeToList( g_CATFSRDia2Type,					    _SRInputType_2_SRM1Type_, _SR_TYPES_TO_RECOVER_INFO_ );
	        AddSrTypeToList( g_FSXSRPreSetType,	                    _SRInputType_2_SRM1Type_, _SR_TYPES_TO_RECOVER_INFO_ );
	        AddSrTypeToList( g_CATFSRDia2InternalType,	            _SRInputType_2_SRM1Type_, _SR_TYPES_TO_RECOVER_INFO_ );
	    }
	
	 /**
	  * Adds the same four positions in the same order as the recover-info list, but into
	  * _SR_TYPES_TO_CHECK_.
	  */
	 protected void     InitSRTypesToCheck ( String iSRType_InputText ) {
	        
	        String g_CATFSRType		            = _SRTypes_InputText[0];
	        String g_FSXSRPreSetType	    	= _SRTypes_InputText[4];
	        String g_CATFSRDia2Type				= _SRTypes_InputText[2];
	        String g_CATFSRDia2InternalType		= _SRTypes_InputText[3];

	        AddSrTypeToList( g_CATFSRType,						    _SRInputType_2_SRM1Type_, _SR_TYPES_TO_CHECK_ );
	        AddSrTypeToList( g_CATFSRDia2Type,					    _SRInputType_2_SRM1Type_, _SR_TYPES_TO_CHECK_ );
	        AddSrTypeToList( g_FSXSRPreSetType,	                    _SRInputType_2_SRM1Type_, _SR_TYPES_TO_CHECK_ );
	        AddSrTypeToList( g_CATFSRDia2InternalType,	            _SRInputType_2_SRM1Type_, _SR_TYPES_TO_CHECK_ );
	    }

}
