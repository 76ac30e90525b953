/*
 * Fills the check, recover and recover-info lists of FstSRTypesManager from input texts such as
 * "RealizedBy", "Fasten", "Both" and "All". Both constructors store their inputs through the base
 * classes and then call Init, which calls the three overrides here. In InitSRTypesToRecover an
 * unknown text throws RuntimeException, while InitSRTypesToCheck leaves its list empty.
 */
package com.ralrolin.fst.SRManager;

import com.ralrolin.fst.TracesFst;

import java.util.ArrayList;

public class FstSRTypesManagerBroken extends FstSRTypesManager{

	public  FstSRTypesManagerBroken(String iSRType,  String iSRTypesToCheck, String iSRTypesToRecoverInfo)
	{
	  super(iSRType, iSRTypesToCheck, iSRTypesToRecoverInfo);
	  
	  Init();
	}
	
	public  FstSRTypesManagerBroken(String iSRTypesToCheck)
	{
	  super(iSRTypesToCheck);
	  // Set before Init so the recover list holds only the Fasten role; the recover-info text
	  // keeps its default "All".
	  _SRTypesToRecover_InputText = "Both";
	  
	  Init();
	}
	
	@Override
	protected void InitSRTypesToRecover(String iSRType_InputText, ArrayList<String> oSrTypesList)
	 { 
		TracesFst.Trace(3,"->FstSRTypesManagerBroken::InitSRTypesToRecover()");
		TracesFst.Trace(3, "iSRType_InputText: " + iSRType_InputText);
		
		String allFastenText = _SRTypes_InputText[1];
		String allText = "Both"; 
		String allAllText = "All";
		
		// "Both" adds only "33" (Fasten); "All" copies every role ID in the name map, Fsx_Fasten
		// included; any other text must be a known name such as "ImpactsOn" or AddSrTypeToList
		// throws, and a null text throws NullPointerException.
		if (iSRType_InputText.equalsIgnoreCase(allText))
		{
			AddSrTypeToList(allFastenText, _SRInputType_2_SRM1Type_, oSrTypesList);
		}
		else if(iSRType_InputText.equalsIgnoreCase(allAllText))
		{
		   InitSrTypesListFromHashMap (_SRInputType_2_SRM1Type_, oSrTypesList);
		}
		else
			AddSrTypeToList(iSRType_InputText, _SRInputType_2_SRM1Type_, oSrTypesList);
		TracesFst.Trace(3, "oSrTypesList: " + oSrTypesList.toString());
		TracesFst.Trace(3,"<-FstSRTypesManagerBroken::InitSRTypesToRecover()");
     }
	
	@Override
	protected void InitSRTypesToRecoverInfo      ( String iSRType_InputText                     )
	{
		String RealizedByText = _SRTypes_InputText[0]; 
		String FastenText = _SRTypes_InputText[1];
		String ImpactOnText = _SRTypes_InputText[2];
		String allText = "Both";
		// RealizedBy and ImpactsOn are always added; "Both" or "Fasten" adds Fasten, and "All"
		// adds Fasten and LocalizedBy, so "All" gives 236, 166, 33, 280 with no duplicate.
		AddSrTypeToList(RealizedByText, _SRInputType_2_SRM1Type_, _SR_TYPES_TO_RECOVER_INFO_);
		AddSrTypeToList(ImpactOnText, _SRInputType_2_SRM1Type_, _SR_TYPES_TO_RECOVER_INFO_);
		if(iSRType_InputText.equalsIgnoreCase(allText) || iSRType_InputText.equalsIgnoreCase(FastenText))
		{
			AddSrTypeToList(FastenText, _SRInputType_2_SRM1Type_, _SR_TYPES_TO_RECOVER_INFO_);
		}
		
		String LocatlizedByText = _SRTypes_InputText[3];
		
		String allallText = "All";
		if(iSRType_InputText.equalsIgnoreCase(allallText))
		{
			AddSrTypeToList(FastenText, _SRInputType_2_SRM1Type_, _SR_TYPES_TO_RECOVER_INFO_);
			AddSrTypeToList(LocatlizedByText, _SRInputType_2_SRM1Type_, _SR_TYPES_TO_RECOVER_INFO_);
		}

	}
	
	@Override
	protected void InitSRTypesToCheck            ( String iSRType_InputText                     )
	{
		String RealizedByText = _SRTypes_InputText[0]; 
		String FastenText = _SRTypes_InputText[1];
		String ImpactOnText = _SRTypes_InputText[2];
		String allText = "Both";
		
		String LocatlizedByText = _SRTypes_InputText[3];
		
		String allallText = "All";
		
		// "RealizedBy" also checks ImpactsOn; a text that matches none of the four branches, such
		// as "ImpactsOn", leaves the list empty without error.
		if(iSRType_InputText.equalsIgnoreCase(RealizedByText)) 
		{
			AddSrTypeToList(RealizedByText, _SRInputType_2_SRM1Type_, _SR_TYPES_TO_CHECK_);
			AddSrTypeToList(ImpactOnText, _SRInputType_2_SRM1Type_, _SR_TYPES_TO_CHECK_);
		}else if (iSRType_InputText.equalsIgnoreCase(FastenText))
		{
			AddSrTypeToList(FastenText, _SRInputType_2_SRM1Type_, _SR_TYPES_TO_CHECK_);
		}
		else if (iSRType_InputText.equalsIgnoreCase(allText))
		{
			AddSrTypeToList(RealizedByText, _SRInputType_2_SRM1Type_, _SR_TYPES_TO_CHECK_);
			AddSrTypeToList(ImpactOnText, _SRInputType_2_SRM1Type_, _SR_TYPES_TO_CHECK_);
		    AddSrTypeToList(FastenText, _SRInputType_2_SRM1Type_, _SR_TYPES_TO_CHECK_);
		}
		else if (iSRType_InputText.equalsIgnoreCase(allallText))
		{
			AddSrTypeToList(RealizedByText, _SRInputType_2_SRM1Type_, _SR_TYPES_TO_CHECK_);
			AddSrTypeToList(ImpactOnText, _SRInputType_2_SRM1Type_, _SR_TYPES_TO_CHECK_);
		    AddSrTypeToList(FastenText, _SRInputType_2_SRM1Type_, _SR_TYPES_TO_CHECK_);
		    AddSrTypeToList(LocatlizedByText, _SRInputType_2_SRM1Type_, _SR_TYPES_TO_CHECK_);
		}

	}
	
}
