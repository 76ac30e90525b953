/*
 * Finds fastener connections (MCXs) whose effectivities do not intersect and dumps them with extra
 * status columns. After Init maps the dump attributes, each page is handled by RecoverData, which
 * sets the SR map, and then by TreateMCXs, which groups the SRs by MCX, flags MCXs according to
 * ConstantsGarbaging._EFF_INTERSECTION_MODE_ and appends the records of the flagged MCXs to
 * _RecordsMCXInfo. Default mode sends one path report per MCX to the configuration intersection
 * service and reads back statuses. The other checking modes test the compiled expressions of the
 * connected PIDs pair by pair, and NoIntersection flags every MCX without checking it. Results,
 * fastener groupings and counters accumulate in fields across pages; Finally adds the all-invalid
 * warnings, merges the extra columns, writes the dump, prints totals and closes the output.
 */
package com.ralrolin.fst.garbaging;

import com.ralrolin.fst.ActionOnMCXs;
import com.ralrolin.fst.Constants;
import com.ralrolin.fst.DumpMCXServices;
import com.ralrolin.fst.MappingServices;
import com.ralrolin.fst.PageExtractData;
import com.ralrolin.fst.PageExtractDataInExpandedAssembly;
import com.ralrolin.fst.PageExtractDataMCXs;
import com.ralrolin.fst.Parameters;
import com.ralrolin.fst.QueryMakerServices;
import com.ralrolin.fst.SRInfo;
import com.ralrolin.fst.SRManager.FstSRTypesManager;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.TreatInputServices;
import com.ralrolin.fst.input.FlagEnum;
import com.ralrolin.fst.query.Record;
import com.ralrolin.fst.query.Records;
import com.ralrolin_systemes.vplm.config.appservices.interfaces.ConfigServicesToolbox;
import com.ralrolin_systemes.vplm.config.appservices.interfaces.IConfigExpressionAnalysisServices;
import com.ralrolin_systemes.vplm.config.appservices.interfaces.IConfigExpressionServices;
import com.ralrolin_systemes.vplm.config.nav.constants.ConfigurationConstants;
import com.ralrolin_systemes.vplm.config.nav.effectivity.EffectivityPathInformation;
import com.ralrolin_systemes.vplm.config.nav.factory.ConfigurationNavFactory;
import com.ralrolin_systemes.vplm.config.nav.interfaces.services.IConfigEffectivitiesIntersectionsServices;
import com.ralrolin_systemes.vplm.config.services.ConfigExpressionXMLServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.StringList;

// find invalid MCXs
public class ActionFindInvalidMCXs extends ActionOnMCXs 
{
	
	/**
	 * The MCX type that MappingServices receives in Init when the MCX dump attributes are mapped.
	 */
	String _MCXType = null;
	/**
	 * Dump parameters; Init splits their _Attributes into the MCX and fastener attribute lists.
	 */
	Parameters _SpecDumpParams = new Parameters();
	String _StrOutPath = null;
	
	/**
	 * Writer built in the constructor from the output path. It receives the assembly name line on
	 * the first page and the merged records in Finally, and it is closed at the end of Finally.
	 */
	DumpMCXServices _dumpMCXService = null;
	
	/**
	 * Fastener attributes mapped by Init from _FstDumpSpecs. They are passed with _MCXM1Attrs to
	 * RecoverMCXsInfoFromBrokenMCXsPIDs on each page.
	 */
	StringList _FstM1Attrs = new StringList();
	
	StringList _MCXM1Attrs = new StringList();
	/**
	 * Dump column labels, each list starting with one physical id label; the MCX labels followed
	 * by the fastener labels form the CSV header.
	 */
	StringList _MCXDumpSpecs = new StringList( "physicalid");
	StringList _FstDumpSpecs = new StringList( "Fastener.physicalid");
	/**
	 * Labels of the three extra columns, filled by the constructor in the same order in which
	 * Finally appends type, status and information to each extra record.
	 */
	StringList _ExtraDumpSpecs = new StringList();
	
	/**
	 * Cleared once the header is set, so later pages only append records.
	 */
	Boolean _bBuildHeader = true;
	int _nbPage = 1;
	
	/**
	 * SR PID to SR info of the current page, replaced by each RecoverData call. TreateMCXs reads
	 * it, so a page must be recovered before it is treated.
	 */
	Map<String,SRInfo> _SRPID2SRsInfo = null;
	
	/**
	 * Totals over all pages, printed by Finally only outside NoIntersection mode. _nbTotal_CNXs
	 * counts every report with an identifier in Default mode and every MCX key in the pairwise
	 * mode.
	 */
	int _nbTotal_InvalidCNXs  = 0;
	int _nbTotal_CNXs         = 0;
	int _nbTotal_UncheckedCNXs   = 0;
	int _nbTotal_CheckFailedCNXs = 0;
	int _nbTotal_BrokenCNXs = 0;
	
	/**
	 * Evaluated once at construction from the query filter. ComputeValidityDataForDump clears it
	 * after the first page, so the assembly line is written at most once.
	 */
	boolean _bDisplayAssemblyName = TreatInputServices.CheckAssemblyIDStatusInFilter(Constants._QUERY_FILTER_);

	
	/**
	 * CSV records of flagged MCXs accumulated over all pages. Its header is set once, and Finally
	 * merges the extra columns into a new Records object.
	 */
	Records _RecordsMCXInfo = new Records(); 
	/**
	 * Flagged MCX PID mapped to its status description, accumulated over pages; Finally turns each
	 * entry into an extra record.
	 */
	Map<String, MCXEffectivityIntersectionResult> _InvalidMCXsWithDesc = new HashMap<String, MCXEffectivityIntersectionResult>();
	/**
	 * Fastener instance PID mapped to the MCXs connected only to it, used by Finally to find
	 * fasteners whose every MCX is flagged. Example: M1 and M2 each connected only to F give F
	 * mapped to {M1, M2}.
	 */
	Map<String, Set<String>> _FstInstPID_2_MCXPIDs_ = new HashMap<String, Set<String>>();
	/**
	 * Two connected PIDs concatenated, mapped to the MCXs that share that pair; Finally uses it
	 * for the MCX-X warning.
	 */
	Map<String, Set<String>> _SecondaryMCXPID_2_MCXPIDs_ = new HashMap<String, Set<String>>();
	
	public ActionFindInvalidMCXs( Context in_Ctx, String in_MCXType, Parameters in_SpecifParams, String in_OutputPath) throws Exception
	{
		super(in_Ctx);
		
		TracesFst.Trace(2, ">ActionFindInvalidMCXs::ActionFindInvalidMCXs");
		
		_ExtraDumpSpecs.add( "Type" );
		_ExtraDumpSpecs.add( "Validity" );
		_ExtraDumpSpecs.add( "Information" );
		
		_MCXType = in_MCXType;
		_SpecDumpParams = in_SpecifParams;
		_StrOutPath = in_OutputPath;
		
		_dumpMCXService = new DumpMCXServices( _StrOutPath );
		
		TracesFst.Trace( 2, "<ActionFindInvalidMCXs::ActionFindInvalidMCXs");
	}
	
	
	/**
	 * Must run before the first TreateMCXs, because each page queries its records with the M1
	 * attribute lists filled here.
	 */
	public void Init()
	{
		TracesFst.Trace( 2, ">ActionFindInvalidMCXs::Init");
		
		TreatInputServices.SplitMCX_FastenerInputAttrs( _SpecDumpParams._Attributes , _MCXDumpSpecs , _FstDumpSpecs );
		
		MappingServices.mapMCXInputSpecsToM1Type( _Ctx , _MCXType , _MCXDumpSpecs , _MCXM1Attrs); 
		MappingServices.mapFstInputSpecsToM1Type( _Ctx , _FstDumpSpecs , _FstM1Attrs); 
		
		TracesFst.Trace( 2, "<ActionFindInvalidMCXs::Init");
	}
	
	public void TreateMCXs() throws Exception
	{
		// Relies on RecoverData having set _SRPID2SRsInfo for the page.
		ComputeValidityDataForDump();
	}

	/**
	 * Groups the SRs whose role is in in_TypeSRsOfInterests by their MCX ID, adding to any set
	 * already in the output map, so repeated calls merge. Example: SRs S1 and S2 of MCX M with
	 * roles REALIZED_BY and FASTEN, both of interest, give M mapped to {S1, S2}; an SR of any
	 * other role is skipped.
	 */
	protected void ComputeMCXInfoFromSRInfo( Map<String,SRInfo> in_SRPID2SRInfos , Set<String> in_TypeSRsOfInterests , Map<String,Set<SRInfo> > oMCXPID2SRPInfos )
	{
		TracesFst.Trace( 2, ">ComputeMCXInfoFromSRInfo");
		
		for( String pidPortedInstance : in_SRPID2SRInfos.keySet() )
		{
			SRInfo pSRPInfoImdtChild = in_SRPID2SRInfos.get(pidPortedInstance);
			
			// treat only the SR types of interest
			if( true == in_TypeSRsOfInterests.contains( pSRPInfoImdtChild._typeSR ))
			{
				Set<SRInfo> existingInfos = oMCXPID2SRPInfos.get(pSRPInfoImdtChild._MCX_ID);
				
				if( null == existingInfos ) existingInfos = new HashSet<SRInfo>();
				
				if( null != existingInfos ) existingInfos.add( pSRPInfoImdtChild );

				oMCXPID2SRPInfos.put( pSRPInfoImdtChild._MCX_ID , existingInfos ); 
			}
		}
		
		
		TracesFst.Trace( 2, "<ComputeMCXInfoFromSRInfo");
	}

	
	

	/**
	 * Builds one intersection report per MCX, identified by the MCX PID, and each SR that has
	 * pointed PIDs adds a path to it. An IMPACTS_ON SR contributes only its first pointed PID,
	 * while other roles contribute their whole pointed list. Example: REALIZED_BY pointing to [P1,
	 * P2] and IMPACTS_ON pointing to [F, S] give the paths [P1, P2] and [F].
	 */
	private List<IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport> ComputePathsInfoFromMCXInfo(Map<String,Set<SRInfo>> in_MCXPID2SRPInfos) throws Exception
	{
		TracesFst.Trace(2, ">ComputePathsInfoFromMCXInfo");
		
		List<IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport> oPathsInfos = new ArrayList<IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport>(in_MCXPID2SRPInfos.size());
		
		for( String mcxId : in_MCXPID2SRPInfos.keySet() )
		{
			Set<SRInfo> sRPInfos = in_MCXPID2SRPInfos.get( mcxId );
			
			// An MCX with an empty SR set gets no report, so the service never sees it.
			if( 0 < sRPInfos.size() )
			{
				IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport currentPath =
			        new IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport();

				currentPath.set_identifier(mcxId);

				for (SRInfo srpInfo : sRPInfos)
				{
					if( 0 < srpInfo._PointedPIDs.size() )
					{
						if( srpInfo._typeSR.equalsIgnoreCase(FstSRTypesManager._ROLE_IMPACTS_ON_) )
						{
							String [] mcxpids = new String[1];
						    // AddInfoForMCX_X records the second pointed PID of an IMPACTS_ON SR
						    // as the secondary MCX; it is left out of the path here.
						    mcxpids[0]    = srpInfo._PointedPIDs.get(0);
						    
							currentPath.addPath(mcxpids);
						}
						else
						{
							String [] mcxpids = new String[srpInfo._PointedPIDs.size()];
							srpInfo._PointedPIDs.toArray( mcxpids ); 
							currentPath.addPath(mcxpids);
						}
					}
				}

				oPathsInfos.add( currentPath );
			}
		}


		TracesFst.Trace(2, "<ComputePathsInfoFromMCXInfo");

		return oPathsInfos;   
	}

	
	
	// ============================================
	protected class MCXEffectivityIntersectionResult
	{
	   /**
	    * Status row of one flagged MCX. _mcxType stays "MCX" unless AddInfoForMCX_X finds an
	    * IMPACTS_ON SR and sets "MCX-X"; _status and _information become the Validity and
	    * Information columns of the dump.
	    */
	   public String _status = "";
	   public String _information = "";
	   public String _fastenerPID = "";
	   public String _mcxType = "MCX";
	   public String _secondaryMCXPID = "";
	   
	   public MCXEffectivityIntersectionResult() 
	   {		  
	   }
	   	   
	   /**
	    * Renders the fields as a bracketed list for traces, with the secondary MCX PID shown only
	    * for MCX-X, for example [MCX, F1, Invalid, ] or [MCX-X, F1, S1, Invalid, ]. The == test
	    * compares references; it matches because this class assigns _mcxType only from these
	    * literals, which Java interns.
	    */
	   @Override
	   public String toString()
	   {
		   ArrayList<String> values;
		   
		   if(_mcxType == "MCX-X")
		   {
			   values = new ArrayList<String>(5);
			   values.add(_mcxType);
			   values.add(_fastenerPID);
			   values.add(_secondaryMCXPID);
			   values.add(_status);
			   values.add(_information);
		   }
		   else
		   {
			   values = new ArrayList<String>(4);
			   values.add(_mcxType); 
			   values.add(_fastenerPID);
			   values.add(_status);
			   values.add(_information);		   
		   }
		   
		   return values.toString();
	   }
	};
	

	/**
	 * Turns the service reports into status entries keyed by MCX PID. A report with a null
	 * identifier is ignored. A succeeded report adds an entry only if its validity under the
	 * chosen view is Unvalid, while failed and not computed reports always add one. Only the
	 * Unvalid entries get a fastener PID, taken from in_MCXPID_To_FstInstPIDMap, which holds none
	 * for an MCX with no single or double connection. Reports are read only when
	 * in_bUsesCalculusResults is true, but each one still counts as a connection.
	 */
	private void RetrieveInvalidMCXs( List<IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport> in_IntersectionResults , 									  
			                          Map<String, MCXEffectivityIntersectionResult> oInvalidMCXs, 
									  boolean in_bUsesCalculusResults,
									  Map<String, String> in_MCXPID_To_FstInstPIDMap)
	{
		TracesFst.Trace( 2, ">RetrieveInvalidMCXs");
		
		String strValidityStatus  = "";
		String strUnvalidityStatus = "";
		String strInformation     = "";
		String errorMsg = "";

		ConfigurationConstants.ExpressionView pView = ConfigurationConstants.ExpressionView.CFG_EXPRVIEW_CURRENT;
		
		// The view mode picks the view whose validity is read and the status text: Current and
		// Source give "Invalid", Projected gives "Currently not used". Any other mode sets
		// errorMsg, so no report is read and the failure is printed.
		if( ConstantsGarbaging._EFF_VIEW_MODE_.equalsIgnoreCase("Current") )
		{
			pView = ConfigurationConstants.ExpressionView.CFG_EXPRVIEW_CURRENT;
			strUnvalidityStatus = "Invalid";
		}
		else if(ConstantsGarbaging._EFF_VIEW_MODE_.equalsIgnoreCase("Source"))
		{
			pView = ConfigurationConstants.ExpressionView.CFG_EXPRVIEW_SOURCE;
			strUnvalidityStatus = "Invalid";
		}
		else if(ConstantsGarbaging._EFF_VIEW_MODE_.equalsIgnoreCase("Projected"))
		{		      		
			pView = ConfigurationConstants.ExpressionView.CFG_EXPRVIEW_PROJECTED;
			strUnvalidityStatus = "Currently not used";
		}
		else
		{
			errorMsg = "Invalid view mode: '" + ConstantsGarbaging._EFF_VIEW_MODE_ + "'";
		}		      	

		if( true == errorMsg.isEmpty() )
		{
			for( IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport oReportPath : in_IntersectionResults)
			{
				String mcxPID = oReportPath.get_identifier();
				if(null != mcxPID)
				{
					_nbTotal_CNXs++;
					
					if(true == in_bUsesCalculusResults)
					{
						EffectivityPathInformation.CfgEffectivityIntersectionCalculusResult pCalculusResult = oReportPath.get_calculusResult();

						if( EffectivityPathInformation.CfgEffectivityIntersectionCalculusResult.Succeeded == pCalculusResult)
						{						
							EffectivityPathInformation.CfgEffectivityValidity pStatusEff = oReportPath.get_statusMultiModelEff(pView);

							// A succeeded report that is valid adds nothing, so its MCX neither
							// appears in the dump nor counts as invalid.
							if(EffectivityPathInformation.CfgEffectivityValidity.Unvalid == pStatusEff)
							{
								strValidityStatus = strUnvalidityStatus;
								oReportPath.get_xmlEffectivityOfIntersection( pView );
								
								strInformation = "";

								MCXEffectivityIntersectionResult mcxResult = new MCXEffectivityIntersectionResult();
								mcxResult._status = strValidityStatus;
								mcxResult._information = strInformation;
								mcxResult._fastenerPID = in_MCXPID_To_FstInstPIDMap.get(mcxPID);
								
								oInvalidMCXs.put( mcxPID, mcxResult );
								_nbTotal_InvalidCNXs++;
							}
						}
						else if( EffectivityPathInformation.CfgEffectivityIntersectionCalculusResult.Failed == pCalculusResult )
						{
							// Failed and not computed entries keep the default empty fastener PID.
							// They still go into the flagged map, so their MCXs are dumped and
							// count as flagged when Finally checks whether all MCXs of a fastener
							// are flagged.
							strValidityStatus = "Check failed";
							strInformation    = "";
							
							MCXEffectivityIntersectionResult mcxResult = new MCXEffectivityIntersectionResult();
							mcxResult._status = strValidityStatus;
							mcxResult._information = strInformation;
							
							oInvalidMCXs.put( mcxPID, mcxResult );
							_nbTotal_CheckFailedCNXs++;
						
						} // if CfgEffectivityIntersectionCalculusResult.Failed == pCalculusResult
						else if( EffectivityPathInformation.CfgEffectivityIntersectionCalculusResult.NotComputed == pCalculusResult)
						{
							strValidityStatus = "Not checked";
							strInformation    = "";
															
							MCXEffectivityIntersectionResult mcxResult = new MCXEffectivityIntersectionResult();
							mcxResult._status = strValidityStatus;
							mcxResult._information = strInformation;
						
							oInvalidMCXs.put( mcxPID, mcxResult );
							_nbTotal_UncheckedCNXs++;
						}
					}
				}
			}
		} 
		else
		{
			TracesFst.output(" Retrieve invalid connections failed! (" + errorMsg + ")");
		}
		
		TracesFst.Trace( 2, "<RetrieveInvalidMCXs");
	}

	
	/**
	 * Runs the configuration service on the reports inside the "EffIntersections" frame context,
	 * with the application taken from the context application flag, and returns the reports it
	 * gives back. Current and Source both request the current view, and Projected the projected
	 * one. Any other view mode skips the call and returns the empty list created at the start. The
	 * role flag is only traced.
	 */
	protected List<IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport> ComputeIntersectionsValidities(List<IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport> in_SRsData) throws Exception
	{
		TracesFst.Trace( 2, ">ComputeIntersectionsValidities");
		List<IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport> oIntersectionResult = new ArrayList<IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport>(in_SRsData.size());
	
		long oStartTime = System.currentTimeMillis();
	
		String errorMsg = "";
		
		// Build the constraints for the intersection verification
		IConfigEffectivitiesIntersectionsServices.CfgViewsToCompute pViewsToCompute = IConfigEffectivitiesIntersectionsServices.CfgViewsToCompute.CfgProjectedAndCurrentView;
		
		if( ConstantsGarbaging._EFF_VIEW_MODE_.equalsIgnoreCase("Current") )
			pViewsToCompute = IConfigEffectivitiesIntersectionsServices.CfgViewsToCompute.CfgCurrentView;
		else if(ConstantsGarbaging._EFF_VIEW_MODE_.equalsIgnoreCase("Source"))
			pViewsToCompute = IConfigEffectivitiesIntersectionsServices.CfgViewsToCompute.CfgCurrentView;// the source mode also uses the current view
		else if(ConstantsGarbaging._EFF_VIEW_MODE_.equalsIgnoreCase("Projected"))
			pViewsToCompute = IConfigEffectivitiesIntersectionsServices.CfgViewsToCompute.CfgProjectedView;
		else
		{
			errorMsg = "Invalid view mode: '" + ConstantsGarbaging._EFF_VIEW_MODE_ + "'";
		}

		if( true == errorMsg.isEmpty() )
		{		
			Context pCtxForIntersect = null;
			try
			{
				IConfigEffectivitiesIntersectionsServices pCfgEffServices = new ConfigurationNavFactory().getConfigEffectivitiesIntersectionsServices();

				pCtxForIntersect = _Ctx.getFrameContext("EffIntersections");
				TracesFst.Trace( 4, "Dump CtxForIntersect");
				TracesFst.Trace( 4, pCtxForIntersect.toString());
			    TracesFst.Trace( 4, "Role = " + pCtxForIntersect.getRole().toString());

				String ctxApplication = Constants._flags.GetFlag( FlagEnum._CTX_APPLICATION_FLAG_).Value();
				String ctxRole = Constants._flags.GetFlag( FlagEnum._CTX_ROLE_FLAG_).Value();

				TracesFst.Trace( 4, "ctxApplication = " + ctxApplication);
				TracesFst.Trace( 4, "ctxRole = " + ctxRole);

				pCtxForIntersect.setApplication(ctxApplication);

				TracesFst.Trace( 4, "Role = " + pCtxForIntersect.getRole().toString());

				// A transaction is started only when none is active, and the abort after the call
				// ends it without committing, so the check writes nothing.
				if( false == pCtxForIntersect.isTransactionActive() ) pCtxForIntersect.start(false);

				oIntersectionResult = pCfgEffServices.computeIntersectionsValidities(pCtxForIntersect, in_SRsData, pViewsToCompute, false);

				pCtxForIntersect.abort();
			}
			catch (Exception e) 
			{
				// The frame context's transaction is aborted and the run fails, as no MCX of the
				// page could be checked.
				e.printStackTrace();
				if( null != pCtxForIntersect && pCtxForIntersect.isTransactionActive() ) pCtxForIntersect.abort();
				throw e;
			}

			TracesFst.outputTime( oStartTime, System.currentTimeMillis(), "QUERY 3: Check effectivities intersections (Intersection mode :'" + ConstantsGarbaging._EFF_INTERSECTION_MODE_ + "' - View mode :'" + ConstantsGarbaging._EFF_VIEW_MODE_ + "')");
		}
		else
		{
			TracesFst.outputTime( oStartTime, System.currentTimeMillis(), "QUERY 3: Check effectivities intersections failed! (" + errorMsg + ")");
		}
		TracesFst.Trace( 2, "<ComputeIntersectionsValidities");

		return oIntersectionResult;
	}
	

	/**
	 * Inverts an MCX to instance map into an instance to MCX set map, merging into sets already
	 * present. Example: {M1: F, M2: F} gives F mapped to {M1, M2}.
	 */
	private void StoreFstInstMCXPIDs( Map<String,String> in_MCXPID_TO_InstancesPIDs , Map<String,Set<String> > ioInstacePID_TO_MCXPIDs )
	{
		TracesFst.Trace( 2, ">StoreFstInstMCXPIDs");
		
		for( String mcxPID : in_MCXPID_TO_InstancesPIDs.keySet() )
		{
			
			String instancePID = in_MCXPID_TO_InstancesPIDs.get(mcxPID);
			
			Set<String> existingMCXPIDs = ioInstacePID_TO_MCXPIDs.get(instancePID);
			
			if( null == existingMCXPIDs ) existingMCXPIDs = new HashSet<String>();
			
			existingMCXPIDs.add( mcxPID );
			
			ioInstacePID_TO_MCXPIDs.put( instancePID , existingMCXPIDs);
		}
		
		TracesFst.Trace( 2, "<StoreFstInstMCXPIDs");
	} 
	
	/**
	 * Treats one page. It maps each MCX to its connected PIDs through its REALIZED_BY and
	 * IMPACTS_ON SRs, flags MCXs by the intersection mode, records their status entries in
	 * _InvalidMCXsWithDesc and appends their records to _RecordsMCXInfo. The local maps and sets
	 * last for one page; only the fields carry over to Finally.
	 */
	private void ComputeValidityDataForDump() throws Exception
	{
	
		Map<String, String> oInvalidsMCXPID_To_FstInstPIDMap = new HashMap<String, String>(); //connection id=>fastener id
		Set<String>      oAllMCXsPIDs               = new HashSet<String>();
		Set<String>      oInvalidsMCXsPIDs          = new HashSet<String>();
		Map<String, MCXEffectivityIntersectionResult> invalidMCXsCalculus = new HashMap<String, MCXEffectivityIntersectionResult>();
		Map<String, Set<String>> mcxPID_To_ConnectedPIDs = new HashMap<String, Set<String>>();
		
		// Find the MCX PID to Instances PID mapping
		Set<String>      inputTypeSRs = new HashSet<String>();

		inputTypeSRs.add( FstSRTypesManager._ROLE_REALIZED_BY_ );
		inputTypeSRs.add( FstSRTypesManager._ROLE_IMPACTS_ON_ );

		QueryMakerServices.buildMCXHashMapFromSRInfo(_SRPID2SRsInfo, inputTypeSRs, mcxPID_To_ConnectedPIDs);
		
		// oAllMCXsPIDs gathers every connected PID of every MCX and is passed with the flagged set
		// when the records are recovered.
		for( String pidMCX : mcxPID_To_ConnectedPIDs.keySet() )
		{
			Set<String> ids = mcxPID_To_ConnectedPIDs.get(pidMCX);
			oAllMCXsPIDs.addAll(ids); 				
			
			String [] connectedPIDs = new String[ids.size()];
			ids.toArray(connectedPIDs);
			
			// A single connected PID is taken as the fastener instance, so the MCX joins that
			// fastener's group for the all-invalid warning.
			if( 1 == connectedPIDs.length)
			{
				oInvalidsMCXPID_To_FstInstPIDMap.put( pidMCX , connectedPIDs[0] );
				Set<String> existing = _FstInstPID_2_MCXPIDs_.get(connectedPIDs[0]);
				if( null == existing )
					existing = new HashSet<String>();
				existing.add(pidMCX);
				_FstInstPID_2_MCXPIDs_.put(connectedPIDs[0], existing);
			}
			else if( 2 == connectedPIDs.length)
			{
				// In that case 2 PIDs (the fastener inst. and the secondary MCX)
				oInvalidsMCXPID_To_FstInstPIDMap.put( pidMCX , connectedPIDs[0] );
				// With two connected PIDs the first still becomes the fastener PID, and the group
				// key is both PIDs concatenated in array order.
				// CheckSecondaryMCXWithtoutAnyValidMCXX looks groups up by fastener PID followed
				// by secondary MCX PID. MCXs with zero or more than two connected PIDs get neither
				// a fastener PID nor a group.
				Set<String> existing = _SecondaryMCXPID_2_MCXPIDs_.get(connectedPIDs[0] + connectedPIDs[1]);
				if( null == existing )
					existing = new HashSet<String>();
				existing.add(pidMCX);
				_SecondaryMCXPID_2_MCXPIDs_.put(connectedPIDs[0] + connectedPIDs[1], existing );
			}
		}
		
			
		// Mode names are compared ignoring case, so "nointersection" also selects this branch,
		// which flags the MCX ID of every SR on the page.
		if (ConstantsGarbaging._EFF_INTERSECTION_MODE_.equalsIgnoreCase("NoIntersection"))
		{
			TracesFst.Trace( 3, "Intersection mode: 'NoIntersection'");
		
	    	// No validity check at all: all MCXs are put in the dump
			for( String sSRPID : _SRPID2SRsInfo.keySet() )
	    		oInvalidsMCXsPIDs.add( _SRPID2SRsInfo.get(sSRPID)._MCX_ID );
		}
		else if (ConstantsGarbaging._EFF_INTERSECTION_MODE_.equalsIgnoreCase("Default"))
		{
			// Default mode groups the REALIZED_BY, FASTEN and IMPACTS_ON SRs per MCX and turns
			// each group into a path report for the service.
			Set<String> typeSRsOfInterests = new HashSet<String>();
						
			typeSRsOfInterests.add( FstSRTypesManager._ROLE_REALIZED_BY_ );			
			typeSRsOfInterests.add( FstSRTypesManager._ROLE_FASTEN_ );			
			typeSRsOfInterests.add( FstSRTypesManager._ROLE_IMPACTS_ON_ );			

	    	Map<String,Set<SRInfo> > iMCXPID2SRPInfos = new HashMap<String,Set<SRInfo> > ();

	    	ComputeMCXInfoFromSRInfo( _SRPID2SRsInfo , typeSRsOfInterests , iMCXPID2SRPInfos );
	    	
	    	TracesFst.Trace( 4, "Dump MCXPID_2_SRPInfos");
	    	TracesFst.Trace( 4, iMCXPID2SRPInfos.toString() );

	    	List<IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport> lPathsInfo = ComputePathsInfoFromMCXInfo(iMCXPID2SRPInfos);
	    	
	    	TracesFst.Trace(4, "Dump PathsInfo");
	    	for (IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport icfgOccurrencesIntersectionValidityReport : lPathsInfo)
			{
	    		TracesFst.Trace(4, "Dump ID");
				TracesFst.Trace(4,icfgOccurrencesIntersectionValidityReport.get_identifier());
			}
	    	
	    	List<IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport> lCheckValidityResult = ComputeIntersectionsValidities(lPathsInfo);
	    	
	    	
	    	if( null != lCheckValidityResult )
	    	{
	    		TracesFst.Trace(4, "Dump ResultsInfo");
	    		
		    	for (IConfigEffectivitiesIntersectionsServices.CfgOccurrencesIntersectionValidityReport icfgOccurrencesIntersectionValidityReport : lCheckValidityResult)
				{
		    		TracesFst.Trace(4, "Dump ID");
					TracesFst.Trace(4,icfgOccurrencesIntersectionValidityReport.get_identifier());
				}
		    	// Passing true lets RetrieveInvalidMCXs read the calculus results; the fastener
		    	// map supplies the fastener PID of the invalid entries.
		    	RetrieveInvalidMCXs( lCheckValidityResult , invalidMCXsCalculus , true , oInvalidsMCXPID_To_FstInstPIDMap );
		    	
		    	// The key set also holds the failed and not computed checks, so those MCXs are
		    	// dumped too. It is a view of invalidMCXsCalculus, whose keys AddInfoForMCX_X
		    	// leaves unchanged.
		    	oInvalidsMCXsPIDs=invalidMCXsCalculus.keySet();
				AddInfoForMCX_X(invalidMCXsCalculus, iMCXPID2SRPInfos);				
				_InvalidMCXsWithDesc.putAll(invalidMCXsCalculus);
		    }
	    }
		else
		{	
			// Any mode other than NoIntersection and Default comes here.
			HashSet<String> allPointedPIDs = new HashSet<String>();   
	    	// oInputRecord is filled from the pointed PIDs, and CheckEffIntersections reads it as
	    	// the compiled expression of each connected PID.
	    	HashMap<String,String> oInputRecord = new HashMap<String,String>(); 
	    	
			QueryMakerServices.buildDataForCheckValidityStepFromSRInfo( _SRPID2SRsInfo, allPointedPIDs );
			
			QueryMakerServices.FindEffectivityInformation( _Ctx, allPointedPIDs, oInputRecord );
	    	
			Map<String,Set<String> > pMCXPID_TO_InstancesPIDs = new HashMap<String,Set<String> >();
			
			Set<String> inputTypeSRs3 = new HashSet<String>();
			
			inputTypeSRs3.add( FstSRTypesManager._ROLE_FASTEN_ );
			inputTypeSRs3.add( FstSRTypesManager._ROLE_LOCALIZED_BY_ );
			inputTypeSRs3.add( FstSRTypesManager._ROLE_REALIZED_BY_ );
			inputTypeSRs3.add( FstSRTypesManager._ROLE_IMPACTS_ON_ );

			// This grouping also receives oInputRecord and covers FASTEN and LOCALIZED_BY SRs, and
			// its connected PIDs are the ones compared pairwise.
			QueryMakerServices.buildMCXHashMapFromSRInfo(_SRPID2SRsInfo, oInputRecord, inputTypeSRs3, pMCXPID_TO_InstancesPIDs);

	    	TracesFst.Trace( 4, "Dump MCXPID_2_InstPIDs");
	    	TracesFst.Trace( 4, pMCXPID_TO_InstancesPIDs.toString() );

	    	// Perform the 2*2 intersection tests and count the invalid connections
	    	CheckEffIntersections( pMCXPID_TO_InstancesPIDs, oInputRecord, oInvalidsMCXsPIDs );
		}

		if( false == ConstantsGarbaging._EFF_INTERSECTION_MODE_.equalsIgnoreCase("Default") )
		{
			// The other modes give their MCXs to Finally's dump too (NoIntersection: all of them),
			// typed as in Default mode from the SRs of every type of the page.
			Map<String,Set<SRInfo> > iMCXPID2SRPInfos = new HashMap<String,Set<SRInfo> > ();
			// Adding every role present on the page makes ComputeMCXInfoFromSRInfo keep all SRs,
			// so AddInfoForMCX_X can find any IMPACTS_ON SR. The earlier use of inputTypeSRs is
			// finished by this point.
			for( SRInfo pSRInfo : _SRPID2SRsInfo.values() ) inputTypeSRs.add( pSRInfo._typeSR );
			ComputeMCXInfoFromSRInfo( _SRPID2SRsInfo , inputTypeSRs , iMCXPID2SRPInfos );
			// Every flagged MCX gets status "Invalid"; its fastener PID is null when it had no
			// single or double connection.
			for( String sMCXPID : oInvalidsMCXsPIDs )
			{
				MCXEffectivityIntersectionResult mcxResult = new MCXEffectivityIntersectionResult();
				mcxResult._status = "Invalid";
				mcxResult._fastenerPID = oInvalidsMCXPID_To_FstInstPIDMap.get(sMCXPID);
				invalidMCXsCalculus.put( sMCXPID, mcxResult );
			}
			AddInfoForMCX_X(invalidMCXsCalculus, iMCXPID2SRPInfos);
			_InvalidMCXsWithDesc.putAll(invalidMCXsCalculus);
		}

		// The line reads: the assembly header, " = ", the assembly ID from the query filter, then
		// the assembly name in parentheses.
		if( true == _bDisplayAssemblyName )
		{
			StringList assemblyNameData = new StringList();

			assemblyNameData.addElement(Constants._ASSEMBLY_HEADER);
			assemblyNameData.addElement(" = ");
			assemblyNameData.addElement(TreatInputServices.GetAssemblyIDFromFilter(Constants._QUERY_FILTER_));
			assemblyNameData.addElement(" (");
			assemblyNameData.addElement(Constants._ASSEMBLY_NAME);
			assemblyNameData.addElement(")");

			Record AssemblyNameRecord = new Record( assemblyNameData );

			_dumpMCXService.DumpAssemblyName( AssemblyNameRecord );
		}
		// Cleared whatever its value was, so later pages never write the line.
		_bDisplayAssemblyName = false;// no more than once
	    
		// A page with no flagged MCX adds no record and leaves the header unbuilt, so the header
		// comes from the first page that flags an MCX.
		if(null != oInvalidsMCXsPIDs && false == oInvalidsMCXsPIDs.isEmpty() )
		{
			Records pMCXRecords = QueryMakerServices.RecoverMCXsInfoFromBrokenMCXsPIDs( _Ctx , _MCXM1Attrs, _FstM1Attrs, oInvalidsMCXsPIDs , oAllMCXsPIDs , oInvalidsMCXPID_To_FstInstPIDMap ); //Mode MCX/Fastener connection
			
			if( true == _bBuildHeader )
			{
				StringList mcxLabels = new StringList(_MCXDumpSpecs);
			    mcxLabels.addAll((matrix.util.List) _FstDumpSpecs);
				Record headerRecord = new Record(mcxLabels);			   
				_RecordsMCXInfo.setHeader( headerRecord );
			}

			_bBuildHeader = false;
			 
			_RecordsMCXInfo.appendRecord( pMCXRecords ); 
			 
			TracesFst.Trace( 1, " " + pMCXRecords.getNbRecords() + " MCXs records in csv ");
		}
		TracesFst.Trace( 1 , "Page statistics:");
		// This count is the number of MCXs with one or two connected PIDs on the page, not only
		// the invalid ones.
		TracesFst.output( " Number of fastener connections: " + oInvalidsMCXPID_To_FstInstPIDMap.size() );
	}	

	/**
	 * Pairwise check that ComputeValidityDataForDump calls for the modes other than NoIntersection
	 * and Default. For each MCX with at least two connected PIDs it compares the compiled
	 * expressions of pairs, starting from the last PID, and flags the MCX at the first pair that
	 * does not intersect. Results are cached per PID in two maps for the rest of the call. Every
	 * MCX key counts as a connection, and the size of oInvalidsMCXsPIDs is added to the invalid
	 * total.
	 */
	protected void CheckEffIntersections(Map<String, Set<String>> in_MCXPID_2_MCXInstPIDsMap, 
			                             Map<String, String> in_instPIDTo_Eff_CompiledFormMap, 
			                             Set<String> oInvalidsMCXsPIDs) throws Exception
	{
		TracesFst.Trace( 2, ">CheckEffIntersections()");
		
		long oStartTime = System.currentTimeMillis();

		Map<String,Set<String> > pMCXWithVailidsIntersectionPID = new HashMap<String,Set<String> >();
		Map<String,Set<String> > pMCXWithInvailidsIntersectionPID = new HashMap<String,Set<String> >();

		String errorMsg = "";
		
		IConfigExpressionAnalysisServices pExprAnalysisServicesObject = ConfigServicesToolbox.getExpressionAnalysisServices(ConfigExpressionXMLServices.getXSDPath(_Ctx));

		// When the analysis service is null, no MCX is checked or counted, and the timing line
		// still reports success.
		if( null != pExprAnalysisServicesObject )
		{	
			// Keys are the MCX PIDs
			Iterator<String> keyIter = in_MCXPID_2_MCXInstPIDsMap.keySet().iterator();
			
			while( keyIter.hasNext() )
			{
				++_nbTotal_CNXs;						
				String compoundId = keyIter.next();
				
				Set<String> connectedPIDs = in_MCXPID_2_MCXInstPIDsMap.get(compoundId);
						
				int setSize = connectedPIDs.size();
				
				// Fewer than two PIDs leave nothing to compare, so such an MCX is counted but
				// never flagged.
				if(setSize > 0 && setSize > 1)   // at least 2 MCX connected to a fastener
				{           
					boolean bInvalidFound = false;
					
					String [] connectedPIDsArray = new String[connectedPIDs.size()];
					connectedPIDs.toArray(connectedPIDsArray);

					// Both loops stop as soon as bInvalidFound is set. Example: PIDs [A, B, C] are
					// tried as (C, B), (C, A), (B, A); if (C, A) does not intersect, (B, A) is
					// skipped and the MCX is flagged.
					for( int pidMCX_i = connectedPIDsArray.length-1 ; 0 < pidMCX_i && bInvalidFound == false ; --pidMCX_i )
					{
						String pi = connectedPIDsArray[pidMCX_i]; 
						
						for( int pidMCX_j = pidMCX_i-1 ; 0 <= pidMCX_j && bInvalidFound == false ; --pidMCX_j )
						{
							boolean bPerformIntersectionTest = true;
							String pj = connectedPIDsArray[pidMCX_j];
							
							Set<String> pi_Set1InvalidConnections = pMCXWithInvailidsIntersectionPID.get(pi);
							Set<String> pi_Set2ValidsConnections  = pMCXWithVailidsIntersectionPID.get(pi);
							
							// A pair already recorded as intersecting, by this MCX or an earlier
							// one, is not tested again.
							if(    null != pi_Set2ValidsConnections
								&& false == pi_Set2ValidsConnections.isEmpty() 
								&& pi_Set2ValidsConnections.contains(pj) )
							{
								//Valid connection (pi,pj) already found
								bInvalidFound = false;
								bPerformIntersectionTest = false;
							}
							else if(   true ==  bInvalidFound 
									&& null != pi_Set1InvalidConnections
									&& false == pi_Set1InvalidConnections.isEmpty() 
									&& pi_Set1InvalidConnections.contains(pj) )
							{
								//Invalid connection (pi,pj) already found
								bInvalidFound = true;
								bPerformIntersectionTest = false;
							}
							
						    if( true == bPerformIntersectionTest )
							{
								boolean pRes = false;
								
								String in_exprCompiledForm_A = in_instPIDTo_Eff_CompiledFormMap.get(pi);
								String in_exprCompiledForm_B = in_instPIDTo_Eff_CompiledFormMap.get(pj);
								
								// A missing or empty expression on either side counts as
								// intersecting, so such a pair never flags the MCX.
								if(    null == in_exprCompiledForm_A
									|| true == in_exprCompiledForm_A.isEmpty()
									|| null == in_exprCompiledForm_B
									|| true == in_exprCompiledForm_B.isEmpty() )
							    {
							    	// ASSERT ERROR
									pRes = true;
							    }
								else
								{
									TracesFst.Trace( 4, "Dump isIntersect");
									TracesFst.Trace( 4, "in_exprCompiledForm_A: " + in_exprCompiledForm_A);
									TracesFst.Trace( 4, "in_exprCompiledForm_B: " + in_exprCompiledForm_B);

									IConfigExpressionServices.CfgExpressionView pExprViewType = IConfigExpressionServices.CfgExpressionView.CFG_EXPRVIEW_SOURCE;
									
									String exprCompiledForm_A = in_exprCompiledForm_A;
									String exprCompiledForm_B = in_exprCompiledForm_B;
									
									// The view mode picks the view for both expressions. An
									// unknown mode sets errorMsg and counts the pair as
									// intersecting, so nothing is flagged and the timing line
									// reports the failure.
									if(ConstantsGarbaging._EFF_VIEW_MODE_.equalsIgnoreCase("Source"))
									{
										pExprViewType = IConfigExpressionServices.CfgExpressionView.CFG_EXPRVIEW_SOURCE;
									}
									else if( ConstantsGarbaging._EFF_VIEW_MODE_.equalsIgnoreCase("Current") )
									{
										pExprViewType = IConfigExpressionServices.CfgExpressionView.CFG_EXPRVIEW_CURRENT;
									}
									else if(ConstantsGarbaging._EFF_VIEW_MODE_.equalsIgnoreCase("Projected"))
									{		      		
										pExprViewType = IConfigExpressionServices.CfgExpressionView.CFG_EXPRVIEW_PROJECTED;
									}							
									else
									{
										errorMsg = "Invalid view mode: '" + ConstantsGarbaging._EFF_VIEW_MODE_ + "'";
										pRes = true; 
									}		      	
	
									if( true == errorMsg.isEmpty() )
									{
										try
										{
											// Default uses the plain intersection test and History
											// tests on the history domain. Any other mode counts
											// the pair as intersecting and sets errorMsg.
											if(ConstantsGarbaging._EFF_INTERSECTION_MODE_.equalsIgnoreCase("Default"))
											{
												TracesFst.Trace( 3, "Intersection mode: 'Default'");
												
												pRes = pExprAnalysisServicesObject.isIntersect( exprCompiledForm_A, exprCompiledForm_B, pExprViewType, pExprViewType);
											} // Intersection mode: Default
											else if(ConstantsGarbaging._EFF_INTERSECTION_MODE_.equalsIgnoreCase("History"))
											{
												TracesFst.Trace( 3, "Intersection mode: 'History'");

												pRes = pExprAnalysisServicesObject.isIntersectOnDomain(IConfigExpressionServices.CfgDomain.CFG_DOMAIN_HISTORY, exprCompiledForm_A, exprCompiledForm_B , pExprViewType, pExprViewType);
											} // Intersection mode: History
											else
											{
												TracesFst.Trace( 3, "/!\\ Invalid intersection mode: '" + ConstantsGarbaging._EFF_INTERSECTION_MODE_ + "' /!\\");
												errorMsg = "Invalid intersection mode: '" + ConstantsGarbaging._EFF_INTERSECTION_MODE_ + "'";
												pRes = true;
											}
										}
										catch(Exception e)
										{
											// If the service throws, pRes keeps false, so the pair
											// is recorded as not intersecting and the MCX is
											// flagged.
											e.printStackTrace();
											TracesFst.Trace( 0 , "---" + "Dump isIntersect error");
											TracesFst.Trace( 0 , "Instance_A: " + pi);
											TracesFst.Trace( 0 , "in_exprCompiledForm_A: " + in_exprCompiledForm_A);											
											TracesFst.Trace( 0 , "Instance_B: " + pj);
											TracesFst.Trace( 0 , "in_exprCompiledForm_B: " + in_exprCompiledForm_B);
											TracesFst.Trace( 0 , "---");

										}
									} // If errorMsg.isEmpty() == true
								} // IsEmpty( In_EffectivityExpressionCompiledForms_A or In_EffectivityExpressionCompiledForms_B
							
								TracesFst.Trace(2, "--- isIntersect: "+pi+" + "+pj+" = "+Boolean.toString(pRes));
								
								// The pair is recorded in both directions, so a later test of the
								// same two PIDs in either order hits the cache.
								if( true == pRes)
								{
									// INTERSECTS		
									Set<String> pj_Set2ValidsConnections  = pMCXWithVailidsIntersectionPID.get(pj);
									
									if( null == pi_Set2ValidsConnections ) pi_Set2ValidsConnections = new HashSet<String>();
									
									pi_Set2ValidsConnections.add(pj);
									
									if( null == pj_Set2ValidsConnections ) pj_Set2ValidsConnections = new HashSet<String>();

									pj_Set2ValidsConnections.add(pi);
									
									pMCXWithVailidsIntersectionPID.put( pi , pi_Set2ValidsConnections );
									pMCXWithVailidsIntersectionPID.put( pj , pj_Set2ValidsConnections );
								}
								else
								{
									// DOESN'T INTERSECT
									Set<String> pj_Set1InvalidConnections = pMCXWithInvailidsIntersectionPID.get(pj);
									
									// The non-intersecting pair is also recorded both ways, and
									// setting bInvalidFound ends both loops for this MCX.
									if( null == pi_Set1InvalidConnections ) pi_Set1InvalidConnections = new HashSet<String>();
									
									pi_Set1InvalidConnections.add(pj);
									
									if( null == pj_Set1InvalidConnections ) pj_Set1InvalidConnections = new HashSet<String>();
									
									pj_Set1InvalidConnections.add(pi);
									
									pMCXWithInvailidsIntersectionPID.put( pi , pi_Set1InvalidConnections );
									pMCXWithInvailidsIntersectionPID.put( pj , pj_Set1InvalidConnections );
									
									bInvalidFound=true;
								}
							} // if bPerformIntersectionTest == true
						} // for pidMCX_j
					} // for pidMCX_i
					
					if(true == bInvalidFound)
						oInvalidsMCXsPIDs.add(compoundId);
				}
			} // while(keyIter.hasNext())
		}
		
		TracesFst.Trace(3, "Dump oInvalidMCXs"); 
		TracesFst.Trace(3, oInvalidsMCXsPIDs.toString() );
		

		_nbTotal_InvalidCNXs += oInvalidsMCXsPIDs.size();

		long oEndTime = System.currentTimeMillis();

		if( true == errorMsg.isEmpty() )
		{
			TracesFst.outputTime( oStartTime, oEndTime, "QUERY 4: Check effectivities intersections (Intersection mode :'" + ConstantsGarbaging._EFF_INTERSECTION_MODE_ + "' - View mode :'" + ConstantsGarbaging._EFF_VIEW_MODE_ + "')");
		}
		else
		{
			TracesFst.outputTime( oStartTime, oEndTime, "QUERY 4: Check effectivities intersections failed! (" + errorMsg + ")");
		}
	}
	
	// set map SR PID to SR Info 
	public void RecoverData( PageExtractData in_Page )
	{		
		// The page is cast to PageExtractDataMCXs, so a page of any other runtime type throws
		// ClassCastException. Its SR map is taken as it is and replaces the previous page's map.
		PageExtractDataMCXs pExtractData = (PageExtractDataMCXs)in_Page;
		
		_SRPID2SRsInfo = new HashMap<String,SRInfo>( );

		_SRPID2SRsInfo = pExtractData.get_SRPID2SRInfo();
	}
	
	public void RecoverData( PageExtractDataInExpandedAssembly in_Page )
	{		
		// Same as the other overload, for a page of an expanded assembly.
		_SRPID2SRsInfo = new HashMap<String,SRInfo>( );

		_SRPID2SRsInfo = in_Page.get_SRPID2SRInfo();
	}
	
	// Retrieve the fastener without any valid MCX  
	protected void CheckFastenersWithtoutAnyValidMCX(Map<String, MCXEffectivityIntersectionResult> inoInvalidMCXs, Map<String,Set<String> > iFstInstPID_2_MCXPIDs)
	{
		// For each flagged entry that is not MCX-X, looks up the MCXs that share its fastener. If
		// every one of them is in the flagged map, including check failed and not checked entries,
		// it sets the status to "Warning" and replaces the information. Example: F grouped with
		// {M1, M2}, both flagged, gives both a Warning; if M2 is not flagged, M1 keeps its status.
		TracesFst.Trace(4, "Dump iFstInstPID_2_MCXPIDs");
		TracesFst.Trace(4, iFstInstPID_2_MCXPIDs.toString() );
		TracesFst.Trace(4, "Dump ioInvalidMCXsWithDesc");
		TracesFst.Trace(4, inoInvalidMCXs.toString() );
		
		for( String key : inoInvalidMCXs.keySet() )
		{
			MCXEffectivityIntersectionResult value = inoInvalidMCXs.get(key);

			if(value._mcxType != "MCX-X")
			{
				boolean bAllConnectedMCXAreInvalids = true;
				String sureAllInvalids = value._fastenerPID;

				Set<String> connectedMCXPIDs = iFstInstPID_2_MCXPIDs.get(sureAllInvalids);

				if(null != connectedMCXPIDs)
				{
					for (Iterator iterator = connectedMCXPIDs.iterator(); iterator.hasNext() && bAllConnectedMCXAreInvalids != false;)
					{
						String sMCXConnected = (String) iterator.next();
						if( inoInvalidMCXs.containsKey(sMCXConnected) == false )
						{
							bAllConnectedMCXAreInvalids = false; // skip this fastener since we found at least one valid connnection
						}
					}
					
					if( true == bAllConnectedMCXAreInvalids )
					{
						value._status ="Warning";
						value._information ="Warning: All MCXs of the fastener instance are invalid!";
						
					}
				}
			}
		}
		
		TracesFst.Trace(4, "Dump ioInvalidMCXsWithDesc");
		TracesFst.Trace(4, inoInvalidMCXs.toString() );
	}
	/**
	 * Marks a flagged MCX as MCX-X when any of its SRs has the IMPACTS_ON role, stopping at the
	 * first such SR. When that SR points to exactly two PIDs, the second becomes the secondary MCX
	 * PID. Example: IMPACTS_ON pointing to [F, S] gives MCX-X with secondary S; pointing to [F]
	 * gives MCX-X with an empty secondary.
	 */
	private void AddInfoForMCX_X(Map<String, MCXEffectivityIntersectionResult> inoInvalidMCXs,
			Map<String, Set<SRInfo>> iMCXPID2SRPInfos) 
	{		
		TracesFst.Trace(4, "Dump iMCXPID_2_SRInfos");
		TracesFst.Trace(4, iMCXPID2SRPInfos.toString());
		
		for (String sPIDMCX : inoInvalidMCXs.keySet())
		{
			MCXEffectivityIntersectionResult mcxIntersection = inoInvalidMCXs.get(sPIDMCX);
			
			Set<SRInfo> connectedInstances = iMCXPID2SRPInfos.get(sPIDMCX);
			
			boolean bIsMCX_X = false;

			// Every key of inoInvalidMCXs is expected in iMCXPID2SRPInfos, since the reports (or, in
			// the other modes, the MCXs) come from the same SRs.
			if(0 < connectedInstances.size() ) 
			{
				for (Iterator iterator = connectedInstances.iterator(); iterator.hasNext() && bIsMCX_X != true;)
				{
					SRInfo pSRInfo = (SRInfo) iterator.next();
					if( pSRInfo._typeSR.equalsIgnoreCase(FstSRTypesManager._ROLE_IMPACTS_ON_) )
					{
						bIsMCX_X = true;
						mcxIntersection._mcxType = "MCX-X";
						if(2 == pSRInfo._PointedPIDs.size() ) 
						{
							mcxIntersection._secondaryMCXPID = pSRInfo._PointedPIDs.get(1);
						}
					}
				}                          
			}
		}
		
		TracesFst.Trace(4, "Dump ioInvalidMCXsWithDesc");
		TracesFst.Trace(4, inoInvalidMCXs.toString() );
		
	}
	/**
	 * For each flagged MCX-X entry, looks up the group keyed by its fastener PID followed by its
	 * secondary MCX PID. If every MCX of that group is flagged, it sets "Warning" and appends the
	 * message to the existing information instead of replacing it.
	 */
	protected void CheckSecondaryMCXWithtoutAnyValidMCXX(Map<String, MCXEffectivityIntersectionResult> inoInvalidMCXs, Map<String,Set<String> > iSecondaryMCXPID_2_MCXPIDs)
	{
		TracesFst.Trace(4, "Dump iSecondaryMCXPID_2_MCXPIDs");
		TracesFst.Trace(4, iSecondaryMCXPID_2_MCXPIDs.toString() );
		
		for( String key : inoInvalidMCXs.keySet() )
		{
			MCXEffectivityIntersectionResult value = inoInvalidMCXs.get(key);			
		
			if ( value._mcxType == "MCX-X")
			{
				boolean bAllConnectedMCXAreInvalids = true;
				String sureAllInvalids = value._fastenerPID + value._secondaryMCXPID;

				Set<String> connectedMCXPIDs = iSecondaryMCXPID_2_MCXPIDs.get(sureAllInvalids);

				if(null != connectedMCXPIDs)
				{
					for (Iterator iterator = connectedMCXPIDs.iterator(); iterator.hasNext() && bAllConnectedMCXAreInvalids != false;)
					{
						String sMCXConnected = (String) iterator.next();
						if( inoInvalidMCXs.containsKey(sMCXConnected) == false )
						{
							bAllConnectedMCXAreInvalids = false; // skip this fastener since we found at least one valid connnection
						}
					}
					
					if( true == bAllConnectedMCXAreInvalids )
					{
						value._status ="Warning";
						value._information += "Warning: All MCX-Xs of the secondary fastener instance are invalid!";
						
					}
				}
			}
		}
		
		TracesFst.Trace(4, "Dump ioInvalidMCXsWithDesc");
		TracesFst.Trace(4, inoInvalidMCXs.toString() );
	}
	
	/**
	 * Writes the dump after all pages. Flagged entries first get the secondary and fastener
	 * warnings. Each then becomes an extra record of type, status and information, or of type and
	 * "Unknown" in NoIntersection mode, keyed by MCX PID. Totals are printed only in the checking
	 * modes, and the dump service is closed in every case.
	 */
	public void Finally()
	{
		TracesFst.output( "\n============================");
	  	
		if (ConstantsGarbaging._EFF_INTERSECTION_MODE_.equalsIgnoreCase("NoIntersection"))
		{
			TracesFst.output( " Number of fastener connections checked: None ('No Intersection' mode)");
			TracesFst.output( " Number of invalid fastener connections found: Unknown ('No Intersection' mode)");		}
		// Every mode dumps the MCXs of its description map; only the checking modes have counters.
		{
			if( 0 < _InvalidMCXsWithDesc.size() )
			{
				try
				{
					Map<String,Record> oExtraRecords = new HashMap<String,Record>();
					// The secondary check runs first. The fastener check skips MCX-X entries, so
					// each entry gets at most one of the two warnings.
					CheckSecondaryMCXWithtoutAnyValidMCXX(_InvalidMCXsWithDesc, _SecondaryMCXPID_2_MCXPIDs_);
					CheckFastenersWithtoutAnyValidMCX(_InvalidMCXsWithDesc,_FstInstPID_2_MCXPIDs_);
					if (ConstantsGarbaging._EFF_INTERSECTION_MODE_.equalsIgnoreCase("NoIntersection"))
					{
						// No results for No Intersection mode
						for( String pidMCX : _InvalidMCXsWithDesc.keySet() )
						{
							Record pExtraRecord = new Record();
							pExtraRecord.append(_InvalidMCXsWithDesc.get(pidMCX)._mcxType); //Type
							pExtraRecord.append("Unknown ('No Intersection' mode)");
							pExtraRecord.append("");
							oExtraRecords.put( pidMCX , pExtraRecord );
						}
					}
					else
					{
						for( String pidMCX : _InvalidMCXsWithDesc.keySet() )
						{
							String mcxType="";
							String status = "";
							String information="";
							 mcxType = _InvalidMCXsWithDesc.get(pidMCX)._mcxType;
							 status = _InvalidMCXsWithDesc.get(pidMCX)._status;
							 information =  _InvalidMCXsWithDesc.get(pidMCX)._information;
							Record pExtraRecord = new Record();
							pExtraRecord.append(mcxType); //Type
							pExtraRecord.append(status);
							pExtraRecord.append(information);
							
							oExtraRecords.put( pidMCX , pExtraRecord );
						}
					}

					Record headerExtraData = new Record(_ExtraDumpSpecs);
					
					TracesFst.Trace( 3, "headerExtraData: " + headerExtraData );
					
					// The header of the extra columns goes in under the key "0", next to the
					// per-MCX records keyed by PID.
					oExtraRecords.put( Integer.toString(0), headerExtraData);
					
				    // The merged set is sized for both column groups; for example, 3 MCX and
				    // fastener columns plus 3 extra columns give 6.
				    int nbColumnsMCXsInfos = _RecordsMCXInfo.getNbColumn();
				    int nbColumnsExtraData = headerExtraData.getSize();
				    
				    Records recordsMCXInfoWithExtraData = new Records( nbColumnsMCXsInfos + nbColumnsExtraData );
					 
				    DumpMCXServices.MergeMCXRecordsWithExtraAttributes( _RecordsMCXInfo , oExtraRecords , recordsMCXInfoWithExtraData  );
					 
					TracesFst.Trace( 3, "recordsMCXInfoWithExtraData: " + recordsMCXInfoWithExtraData.toString() );
					
					// Dump all MCXs found invalid with their information
					_dumpMCXService.DumpAllMCXsInfo( recordsMCXInfoWithExtraData, true );
				}
				catch(Exception e)
				{
					// An error while merging or writing is printed and not rethrown, so the totals
					// are still printed and the service is still closed.
					e.printStackTrace();
				}
			}
			if( false == ConstantsGarbaging._EFF_INTERSECTION_MODE_.equalsIgnoreCase("NoIntersection") )
			{
				TracesFst.output( " Number of fastener connections checked: " + _nbTotal_CNXs);
				TracesFst.output( " Number of invalid fastener connections found: " + _nbTotal_InvalidCNXs);
				if( 0 < _nbTotal_UncheckedCNXs)
					TracesFst.output( " Number of unchecked fastener connections: " + _nbTotal_UncheckedCNXs);
				if( 0 < _nbTotal_CheckFailedCNXs )
					TracesFst.output( " Number of check failed fastener connections: " + _nbTotal_CheckFailedCNXs);
			}
		}

		try
		{
			// Closed in its own try, so a failure on close is only printed.
			_dumpMCXService.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
