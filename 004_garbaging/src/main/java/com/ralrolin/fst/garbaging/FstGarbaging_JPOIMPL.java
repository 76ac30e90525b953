/*
 * Runs one garbaging pass and reports success as a return code. mxMain parses the arguments into
 * ConstantsGarbaging flags and starts a transaction if none is active. It then chooses a query
 * strategy from _QueryMaker_ and from whether the query filter holds an assembly ID. The chosen
 * builder, page extractor and action write their findings to the output CSV. The transaction is
 * then committed and 0 returned. Any exception inside the try block aborts an active transaction
 * and gives 1. main runs the same code with a null Context and exits with its code.
 */
package com.ralrolin.fst.garbaging;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.PageExtractDataInExpandedAssembly;
import com.ralrolin.fst.PageExtractDataInExpandedAssemblyCNX;
import com.ralrolin.fst.PageExtractDataMCXs;
import com.ralrolin.fst.Parameters;
import com.ralrolin.fst.QueryBuilderForBrokenCNXs;
import com.ralrolin.fst.QueryBuilderForBrokenMCXs;
import com.ralrolin.fst.QueryBuilderToExpandandFindBrokenMCXs;
import com.ralrolin.fst.QueryMakerServices;
import com.ralrolin.fst.SRManager.SRTypesManager;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.TreatInputServices;
import com.ralrolin.fst.fstInfo.FstInfoServices;
import com.ralrolin.fst.input.Flag;
import com.ralrolin.fst.input.FlagEnum;
import com.ralrolin.fst.input.InputReaderManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import matrix.db.Context;

public class FstGarbaging_JPOIMPL
{
    public static void main(String[] args)
        throws Exception
    {
       // With a null Context, the first isTransactionActive call throws inside the try block. The
       // abort is skipped because of the null check, so main exits with 1 once the arguments have
       // parsed.
       System.exit(mxMain(null, args));
    }

    public static int    mxMain(Context iContext, String[] iArgs) throws Exception
    {
        int    retCode = 1;
        InputReaderManager irmgr;
        
        // Built with a null SR types manager; the garbaging override of InitSettingsFromFlagValues
        // assigns the real one.
        ConstantsGarbaging oConstantsGarbaging = new ConstantsGarbaging(null);
        irmgr          = new InputReaderManager( oConstantsGarbaging );
        // Parsing happens outside the try block, so an input error propagates to the caller
        // instead of producing return code 1.
        irmgr.RecoverInputs(iArgs);
        
        try {     
                // A transaction is started only when none is active; the commit or abort at the
                // end closes it.
                if ( false == iContext.isTransactionActive() ) 
                    iContext.start(false);
 
                if ( false == iContext.isTransactionActive() ) 
                    iContext.start(false);

                final String    kOutputFile      = Constants._flags.GetFlag( FlagEnum._OUTPUT_CSV_PATH_FLAG_ ).Value();
                final String    kEffIntersection = Constants._flags.GetFlag( FlagEnum._EFF_INTERSECTION_MODE_FLAG_ ).Value();

                // Decides, for QueryByMCX and QueryByCNX, whether to expand an assembly named in
                // the filter or query connections directly.
                boolean MAIN_ASSEMBLY_ID_IS_STORED_INSIDE_THE_INPUT = TreatInputServices.CheckAssemblyIDStatusInFilter(Constants._QUERY_FILTER_);
                short RecurseToLevel = 1;
                
                Flag recurseLevelFlag = Constants._flags.GetFlag( FlagEnum._RECURSE_TO_LEVEL_FLAG_ );
                
                // An empty value keeps level 1, and "3" gives 3. A non-numeric value, or one
                // outside the short range, throws NumberFormatException, which is caught below, so
                // the method aborts and returns 1.
                if(!recurseLevelFlag.Value().isEmpty())
                	RecurseToLevel = Short.parseShort(recurseLevelFlag.Value());
                
                Constants._flags.GetFlag( FlagEnum._TYPING_FLAG );
            
                final Parameters oSpecDump           = oConstantsGarbaging._SpecDumpParams;
 
                TracesFst.output(  "Looking for fastener connexions with no effectivity intersection\n" +
                                "Effectivity intersection mode: " + kEffIntersection +"\n" +
                                "Following attributs will be dumped: " + oSpecDump + "\n" +
                                "OuputFile: " + kOutputFile );

                String cnxType = "CATMCXAssembly/CATMCXMechanicalConnection";

                long startTime = System.currentTimeMillis();
                
                if( Constants._QueryMakerEnum_.QueryBySR == Constants._QueryMaker_ ) {
                    
                    SRTypesManager oSRManager = Constants.Get_SRTypesManager();
                    // The if has no braces and governs only the call. With no manager nothing is
                    // dumped, yet the transaction is still committed and 0 returned.
                    if( oSRManager != null )
                    
                    QueryMakerServices.findAndDumpBrokenMCXsQueryBySR(  iContext,
                                                        cnxType,
                                                        oSRManager._SR_TYPES_TO_RECOVER_,
                                                        oSpecDump,
                                                        kOutputFile);
                
                } else
                    // Without an assembly ID in the filter, the connections are queried directly
                    if( ( Constants._QueryMakerEnum_.QueryByMCX != Constants._QueryMaker_
                          && Constants._QueryMakerEnum_.QueryByCNX != Constants._QueryMaker_ )
                        || (false == MAIN_ASSEMBLY_ID_IS_STORED_INSIDE_THE_INPUT) ) {
                    
                    // Reached when the maker is neither QueryByMCX nor QueryByCNX (QueryBySR was
                    // taken above), or when the filter holds no assembly ID. For example,
                    // QueryByCNX with no assembly ID uses QueryBuilderForBrokenCNXs here. A maker
                    // matching none of the three inner tests does no search but still commits.
                    if( Constants._QueryMakerEnum_.QueryByMCX == Constants._QueryMaker_ ) {
                    
                        QueryMakerServices.LaunchActionOnMCXs(  new QueryBuilderForBrokenMCXs(),
                                    new PageExtractDataMCXs(iContext),
                                    new ActionFindInvalidMCXs(  iContext,
                                                                cnxType,
                                                                oSpecDump,
                                                                kOutputFile) );
                
                    } else
                    if( Constants._QueryMakerEnum_.QueryByCNX == Constants._QueryMaker_ ) 
                    {
                                
                        QueryMakerServices.LaunchActionOnMCXs(  new QueryBuilderForBrokenCNXs(),
                                    new PageExtractDataMCXs(iContext),
                                    new ActionFindInvalidCNXs(  iContext,
                                                                cnxType,
                                                                oSpecDump,
                                                                kOutputFile) );
                
                    } else if( Constants._QueryMaker_ == Constants._QueryMakerEnum_.TESTFstInfo ) {
                
                        // The TESTFstInfo mode looks up a fixed set of fastener IDs instead of
                        // querying, then traces the information gathered for them.
                        Set<String> fastenerIDs = new HashSet<String>();
                
			            // Add the list of Fastener IDs to be tested
			            fastenerIDs.add("0EE48BE00000200453207D0C000299E6");
			            fastenerIDs.add("0EE48BE00000200453207D0C000299EE");
			            fastenerIDs.add("0EE48BE00000200453207D0C000299A2");
			            fastenerIDs.add("0EE48BE00000200453207D0C000299A6");
			            fastenerIDs.add("0EE48BE00000200453207D0C00029A1A");
			            fastenerIDs.add("0EE48BE00000200453207D0C000299BA");
			            fastenerIDs.add("0EE48BE00000200453207D0C000299E2");
			            fastenerIDs.add("0EE48BE00000200453207D0C000299DE");
			            fastenerIDs.add("0EE48BE00000200453207D0C000299DA");
			            fastenerIDs.add("0EE48BE00000200453207D0C000299B6");
			        
			            // Test list of fastener IDs
			            HashMap oSRInfos = new HashMap();
			            // getFstInfo fills oSRInfos for the given IDs, which the next two calls
			            // print and count.
			            FstInfoServices.getFstInfo(iContext, fastenerIDs, oSRInfos);
			            FstInfoServices.outputFst2ListSRInfo(1, oSRInfos);
			            TracesFst.Trace(1, "SRInfos.size(): " + oSRInfos.size());
                    }
                }
                else {
                    
                    // Reached only for QueryByMCX or QueryByCNX when the filter holds an assembly
                    // ID. QueryByCNX pairs the CNX page extractor with ActionFindInvalidCNXs, and
                    // QueryByMCX pairs the plain extractor with ActionFindInvalidMCXs. The
                    // assembly is expanded to RecurseToLevel.
                    QueryMakerServices.LaunchActionOnMCXs(  new QueryBuilderToExpandandFindBrokenMCXs(),
                            Constants._QueryMakerEnum_.QueryByCNX == Constants._QueryMaker_ ? new PageExtractDataInExpandedAssemblyCNX(iContext)
                            : new PageExtractDataInExpandedAssembly( iContext ),
                            Constants._QueryMakerEnum_.QueryByCNX == Constants._QueryMaker_  ? new ActionFindInvalidCNXs(  iContext,
                                    cnxType,
                                    oSpecDump,
                                    kOutputFile)
                                    : new ActionFindInvalidMCXs(  iContext,
                                                                  cnxType,
                                                                  oSpecDump,
                                                                  kOutputFile),
                                                                  RecurseToLevel );
                    
                }
                
                // Reached after every branch, including those that found nothing to do, so the
                // transaction is always committed on success.
                iContext.commit();
    
                TracesFst.outputTime(startTime, System.currentTimeMillis(), " To execute the program. \nProgram terminated correctly. ");
              retCode = 0;
                
        } catch ( Exception oFlagException) { 
                
                oFlagException.printStackTrace();
                // The abort is called only when a context exists and its transaction is still
                // active.
                if ( null != iContext && iContext.isTransactionActive() )
                    iContext.abort();
              retCode = 1;
        }
        return retCode;
    }

}
