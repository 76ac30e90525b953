/*
 * Defines the FST SR types: the names RealizedBy, Fasten, ImpactsOn, LocalizedBy and Fsx_Fasten,
 * their role IDs, query filter strings, and the table of codes written to the CSV dump for each
 * broken-type combination. Init links names and role IDs in both directions, fills the check,
 * recover and recover-info lists through three hooks that are empty here, and chooses the dump
 * codes from an environment variable. Neither constructor calls Init, so a subclass must do so
 * after super(...); until then the dump table is empty and the Is*Type tests return false.
 */
package com.ralrolin.fst.SRManager;

import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FstSRTypesManager extends SRTypesManager{
	
	public final static String        _ROLE_REALIZED_BY_      = "236"; 
	public final static String        _ROLE_FASTEN_           = "33"; 
	public final static String        _ROLE_IMPACTS_ON_       = "166"; 
	public final static String        _ROLE_LOCALIZED_BY_     = "280"; 
	public final static String        _ROLE_FSX_FASTEN_       = "467";
	
	/**
	 * Each filter compares the V_Role attribute with one role ID, e.g. _V_Fasten_For_Query_ is
	 * attribute[VPLMatt/VPMSemanticRelation/V_Role]=='33'.
	 */
	public final static String        _V_RealizedBy_For_Query_   = "attribute[VPLMatt/VPMSemanticRelation/V_Role]" + "=='" + _ROLE_REALIZED_BY_ + "'";
	public final static String        _V_Fasten_For_Query_       = "attribute[VPLMatt/VPMSemanticRelation/V_Role]" + "=='" + _ROLE_FASTEN_ + "'";
	public final static String        _V_ImpactsOn_For_Query_    = "attribute[VPLMatt/VPMSemanticRelation/V_Role]" + "=='" + _ROLE_IMPACTS_ON_ + "'";
    public final static String        _V_Fsx_Fasten_For_Query_   = "attribute[VPLMatt/VPMSemanticRelation/V_Role]" + "=='" + _ROLE_FSX_FASTEN_ + "'";
	
	public enum _SR_TYPE_TO_CHECK_ENUM_ {Both, Fasten, RealizedBy}
	public static _SR_TYPE_TO_CHECK_ENUM_  _SR_TYPE_TO_CHECK_;
	
	/**
	 * Indices are used as fixed names across the package: 0 RealizedBy, 1 Fasten, 2 ImpactsOn, 3
	 * LocalizedBy, 4 Fsx_Fasten; _SRTypes_M1 lists the role IDs in the same order.
	 */
	public final String[]          _SRTypes_InputText   = {"RealizedBy"
		                                                 , "Fasten"
		                                                 , "ImpactsOn"
		                                                 , "LocalizedBy"
		                                                 , "Fsx_Fasten"};
	//these are the Role IDs in the M1 dynamic model
	public final String[]           _SRTypes_M1          = {_ROLE_REALIZED_BY_
	                                                         , _ROLE_FASTEN_
	                                                         , _ROLE_IMPACTS_ON_
	                                                         , _ROLE_LOCALIZED_BY_
	                                                         , _ROLE_FSX_FASTEN_};
	
	/**
	 * Has no LocalizedBy entry, so from index 3 on its positions differ from _SRTypes_InputText:
	 * index 3 here is Fsx_Fasten.
	 */
	public final String[]           _SRTypes_For_Query_  = {_V_RealizedBy_For_Query_
	                                                        , _V_Fasten_For_Query_
	                                                        , _V_ImpactsOn_For_Query_
	                                                        , _V_Fsx_Fasten_For_Query_
	                                                        };
	
	/**
	 * Built from _SRTypes_InputText, which Java initialises first because it is declared earlier;
	 * the keys are FastenRealizedBy, FastenImpactsOn, RealizedByLocalizedBy, FastenLocalizedBy and
	 * FastenRealizedByLocalizedBy.
	 */
	public String[]                _MCXTypes_Composed_ = {
			                                                   _SRTypes_InputText[1] + _SRTypes_InputText[0]
			                                                 , _SRTypes_InputText[1] + _SRTypes_InputText[2]
			                                                 , _SRTypes_InputText[0] + _SRTypes_InputText[3] 
			                                                 , _SRTypes_InputText[1] + _SRTypes_InputText[3]
			                                                 , _SRTypes_InputText[1] + _SRTypes_InputText[0] + _SRTypes_InputText[3] 
			                                                };
	
	
	
	//  key is SR type or composed SR type and value is the type written to the CSV dump
	public Map<String, String>     _MCXTypeForCSVDump_    = new HashMap<String,String>();
	
	public  FstSRTypesManager(String iSRType,  String iSRTypesToCheckInput, String iSRTypesToRecoverInfo)
	{
	  super(iSRType, iSRTypesToCheckInput, iSRTypesToRecoverInfo);
	}
	
	public  FstSRTypesManager(String iSRTypesToCheckInput)
	{
	  super(iSRTypesToCheckInput);

	}
	
	/**
	 * Reads the array fields, so it must run after field initialisation; subclass constructors
	 * call it after super(...) returns.
	 */
	protected void Init()
	{
		// The Is*Type tests and AddSrTypeToList look names up in _SRInputType_2_SRM1Type_, so
		// these maps are filled before the three hooks run.
		Util.InitHashMap(_SRTypes_InputText, _SRTypes_M1,    _SRInputType_2_SRM1Type_);
		Util.InitHashMap(_SRTypes_M1,        _SRTypes_InputText, _SRM1Type_2_SRInputType_);
		// The hooks do nothing in this class; both the check hook and the recover-info hook
		// receive _SRTypesToCheckBroken_InputText.
		InitSRTypesToRecover(this._SRTypesToRecover_InputText,          this._SR_TYPES_TO_RECOVER_);
		InitSRTypesToCheck( this._SRTypesToCheckBroken_InputText);
		InitSRTypesToRecoverInfo      ( this._SRTypesToCheckBroken_InputText);
        
		TracesFst.Trace(2, "_SRInputType_2_SRM1Type_: "  + _SRInputType_2_SRM1Type_.toString());
		TracesFst.Trace(2, "_SRM1Type_2_SRInputType_: "  + _SRM1Type_2_SRInputType_.toString());
		
	    TracesFst.Trace(2,"_SR_TYPES_TO_RECOVER_: "        + _SR_TYPES_TO_RECOVER_.toString());
	    TracesFst.Trace(2,"_SR_TYPES_TO_CHECK_BROKEN_: "   + _SR_TYPES_TO_CHECK_.toString());
		TracesFst.Trace(2,"_SR_TYPES_TO_RECOVER_INFO_: "   + _SR_TYPES_TO_RECOVER_INFO_.toString());
		
		//checking for environment Mode, if ODT mode TNR , then that dump creation must be different
		String envMode = System.getenv("FST_FASTENERANDMCX_TYPE_MIGR_TNR");
		// When the variable is set and non-empty, text labels are written instead of numbers; all
		// four two-type combinations share "Both", so they cannot be told apart in that output.
		if(envMode != null && !envMode.isEmpty()) 
		{
			System.out.println("This is ODT mode-- setting SR Types for ODT mode");
			_MCXTypeForCSVDump_.put(_SRTypes_InputText[0], "RealizedBy");//RealizedBy
			_MCXTypeForCSVDump_.put(_SRTypes_InputText[1], "Fasten");    //Fasten
	        _MCXTypeForCSVDump_.put(_SRTypes_InputText[2], "ImpactsOn"); //ImpactsOn
			_MCXTypeForCSVDump_.put(_SRTypes_InputText[3], "LocalizedBy"); //LocalizedBy
			_MCXTypeForCSVDump_.put(_MCXTypes_Composed_[0], "Both"); //Fasten & RealizedBy (Both)
			_MCXTypeForCSVDump_.put(_MCXTypes_Composed_[1], "Both"); //Fasten & ImpactsOn
			_MCXTypeForCSVDump_.put(_MCXTypes_Composed_[2], "Both"); //RealizedBy & LocalizedBy
			_MCXTypeForCSVDump_.put(_MCXTypes_Composed_[3], "Both"); //Fasten & LocalizedBy
			_MCXTypeForCSVDump_.put(_MCXTypes_Composed_[4], "All"); //Fasten, RealizedBy & LocalizedBy
		}
		else
		{
			// In the default codes each composed code is the sum of its parts' codes, e.g. 19 = 1
			// + 2 + 16 for Fasten, RealizedBy and LocalizedBy; Fsx_Fasten has no entry, so looking
			// it up gives null.
			_MCXTypeForCSVDump_.put(_SRTypes_InputText[0], "1");//RealizedBy
			_MCXTypeForCSVDump_.put(_SRTypes_InputText[1], "2");//Fasten
	        _MCXTypeForCSVDump_.put(_SRTypes_InputText[2], "4");//ImpactsOn
			_MCXTypeForCSVDump_.put(_SRTypes_InputText[3], "16"); //LocalizedBy
			_MCXTypeForCSVDump_.put(_MCXTypes_Composed_[0], "3"); //Fasten & RealizedBy (Both)
			_MCXTypeForCSVDump_.put(_MCXTypes_Composed_[1], "6"); //Fasten & ImpactsOn
			_MCXTypeForCSVDump_.put(_MCXTypes_Composed_[2], "17"); //RealizedBy & LocalizedBy
			_MCXTypeForCSVDump_.put(_MCXTypes_Composed_[3], "18"); //Fasten & LocalizedBy
			_MCXTypeForCSVDump_.put(_MCXTypes_Composed_[4], "19"); //Fasten Realized by Localized By
		}
	}
	
	protected void InitSRTypesToRecover (String iSRType_InputText, ArrayList<String> oSrTypesList)
	{

	}
	
	protected void InitSRTypesToRecoverInfo      ( String iSRType_InputText                     )
	{
		
	}
	

	
	protected void InitSRTypesToCheck            ( String iSRType_InputText                     )
	{
		
	}
	
	/**
	 * Looks up the role ID for the name and compares it case-insensitively; a null argument throws
	 * NullPointerException.
	 */
	public boolean IsSrRealizedByType  (String        iSrTypeToCheck)
	{
		return iSrTypeToCheck.equalsIgnoreCase(_SRInputType_2_SRM1Type_.get(_SRTypes_InputText[0]));
	}
	
	public boolean IsSrFastenType  (String        iSrTypeToCheck)
	{
       return iSrTypeToCheck.equalsIgnoreCase(_SRInputType_2_SRM1Type_.get(_SRTypes_InputText[1]));
	}
	
	public boolean IsSrImpactsOnType  (String        iSrTypeToCheck)
	{
		return iSrTypeToCheck.equalsIgnoreCase(_SRInputType_2_SRM1Type_.get(_SRTypes_InputText[2]));
	}
	
	public String GetForPrint_RealizedByType ()
	{
		return _SRTypes_InputText [0];
	}
	
	public String GetForPrint_FastenType ()
	{
		 return _SRTypes_InputText [1];

	}
	
	public String GetForPrint_ImpactsOnType ()
	{
		 return _SRTypes_InputText [2];
	}

	/**
	 * Same lookup as the other tests, but compared with case-sensitive equals.
	 */
	public boolean IsSrLocalizedByType (String        iSrTypeToCheck)
	{
		return iSrTypeToCheck.equals(_SRInputType_2_SRM1Type_.get(_SRTypes_InputText[3]));
	}
	
	public String GetForPrint_LocalizedByType ()
	{
		return _SRTypes_InputText[3];
	}

}
