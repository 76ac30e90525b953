/*
 * Collects, for a set of fastener ids, the SRInfos of the MCXs that realize them. It builds a
 * query builder, an extractor and an action manager from the same context and id set, then hands
 * them to a launcher whose LaunchActionOnMCXs call runs the query. Afterwards it reads the results
 * from the extractor's field, copies them into the caller's map and traces them.
 */
package com.ralrolin.fst.fstInfo;

import com.ralrolin.fst.ActionLauncherOnMCXs;
import com.ralrolin.fst.ActionOnMCXs;
import com.ralrolin.fst.SRInfo;
import com.ralrolin.fst.TracesFst;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

public class FstInfoServices {
	
   public static void getFstInfo(Context iCtx,Set<String> iFstIds,HashMap<String,Set<SRInfo>> oFstID2SRInfo) throws Exception
    {
        assert oFstID2SRInfo != null;
        TracesFst.Trace(3,">FstInfoServices::getFstInfo");
        QueryBuilderForMCXsFromFstIDs  lQueryBuilderForMCXsFromFstIDs = new QueryBuilderForMCXsFromFstIDs(iFstIds);
        PageExtractDataForFstInfo Extractor = new PageExtractDataForFstInfo(iCtx, iFstIds);
        ActionOnMCXs action_manager = new ActionOnMCXs(iCtx);
        ActionLauncherOnMCXs lActionLauncherMCX = new ActionLauncherOnMCXs(lQueryBuilderForMCXsFromFstIDs, Extractor, action_manager);
        lActionLauncherMCX.LaunchActionOnMCXs();
        
        // The same iFstIds set feeds both the where clause and the extractor's realized-by check,
        // so both use the same ids.
        Map<String, Set<SRInfo>> lMap = Extractor._oFstID2SRInfo;
        //convert to Map to HashMap
        for(String lFstID : lMap.keySet()){
        	// put replaces any existing caller entry for this id rather than merging the sets.
        	oFstID2SRInfo.put(lFstID, lMap.get(lFstID));
        }
        TracesFst.Trace(1,"oFstID2ListSRInfo.size(): " + oFstID2SRInfo.size());
        outputFst2ListSRInfo(1,oFstID2SRInfo);
        TracesFst.Trace(3,"<FstInfoServices::getFstInfo");
    }
   
	  

	
	

      /**
       * Each fastener and its SRInfos are traced at trace_lvl, while the entry and exit markers
       * always use level 3.
       */
      public static void outputFst2ListSRInfo(int trace_lvl,HashMap<String, Set<SRInfo>> oFstID2SRInfo)
      {
        TracesFst.Trace(3,">FstInfoServices::TracesFst2ListSRInfo()");
        for(String fstPID : oFstID2SRInfo.keySet()){
        	Set<SRInfo> list_srinfo = oFstID2SRInfo.get(fstPID);
        	TracesFst.Trace(trace_lvl, "\nFastener: " + fstPID + "\n\tSRInfos:");
        	Iterator<SRInfo> iter = list_srinfo.iterator();
        	while(iter.hasNext()){
        		TracesFst.Trace(trace_lvl, "\t" + iter.next().toString());
        	}
        }
        TracesFst.Trace(3,"<FstInfoServices::TracesFst2ListSRInfo()");
      }
}
