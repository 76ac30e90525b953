/*
 * Works like the query-based launcher, but pages through an assembly expansion run inside a
 * separate frame sub-context, down to the given recursion level. The sub-context is started before
 * Init and the expansion. In the finally block it is aborted and shut down after the iterator is
 * closed, and then the action's Finally is called.
 */
package com.ralrolin.fst;

import matrix.db.Context;
import matrix.db.ExpansionIterator;
import matrix.util.MatrixException;

public class ActionLauncherOnMCXsInExpandedAssembly
{
	ActionOnMCXs _actionOnMCXs;
	PageExtractDataInExpandedAssembly _PageExtractDataInExpandedAssembly;
	QueryBuilderToExpandandFindBrokenMCXs _queryBuilderForBrokenMCXs ;
	Context _Ctx;
	short _PageSize = 0;
	short _RecurseToLevel = 0;
	
	
	public ActionLauncherOnMCXsInExpandedAssembly(QueryBuilderToExpandandFindBrokenMCXs queryBuilderExpand, PageExtractDataInExpandedAssembly pageExtractDataInExpandedAssembly, ActionOnMCXs actionOnMCXs, short RecurseToLevel)
	{
		TracesFst.Trace(2, ">ActionLauncherOnMCXsInExpandedAssembly::ActionLauncherOnMCXsInExpandedAssembly");
	
		_actionOnMCXs = actionOnMCXs;
		_PageExtractDataInExpandedAssembly = pageExtractDataInExpandedAssembly;
				
		_queryBuilderForBrokenMCXs = queryBuilderExpand;
		
		_Ctx = pageExtractDataInExpandedAssembly.GetContext();	
	
		_RecurseToLevel = RecurseToLevel;
		
		TracesFst.Trace(2, "<ActionLauncherOnMCXsInExpandedAssembly::ActionLauncherOnMCXsInExpandedAssembly");
	}
	
	public void LaunchActionOnMCXs() throws Exception
	{
		TracesFst.Trace(2, ">ActionLauncherOnMCXsInExpandedAssembly::LaunchActionOnMCXs");
			
		ExpansionIterator expansionIterator = null;   
		Context SubContext = null;
   		try 
   		{  
			// The expansion runs in this sub-context rather than in the main context.
			SubContext = _Ctx.getFrameContext("FstGarbagingSubContext_Expand");
			SubContext.start(false);
			
   			_actionOnMCXs.Init();
   			
   			// The recursion level from the constructor limits how deep the expansion goes.
   			expansionIterator = _queryBuilderForBrokenMCXs.BuildQuery(SubContext, _RecurseToLevel);
   			
   			int i = 1;
   			if (expansionIterator != null)
			{
				if (expansionIterator.hasNext())
				{
					
					while (expansionIterator.hasNext())
					{
				    	TracesFst.output("\n========== PAGE " + String.valueOf(i) + " ==========");
				    	
				    	
				    	long StartTime = System.currentTimeMillis();				    	
						// ExtractData must advance the expansion iterator, or the loop does not
						// end.
						_PageExtractDataInExpandedAssembly.ExtractData(expansionIterator);			

						_actionOnMCXs.RecoverData(_PageExtractDataInExpandedAssembly);										
						_actionOnMCXs.TreateMCXs();
						
						long EndTime = System.currentTimeMillis();    	   		   		
						TracesFst.outputTime(StartTime, EndTime, "to execute " + "PAGE " + String.valueOf(i));
						
						TracesFst.Trace(1, "END PAGE " + String.valueOf(i));
						
						i++;
					}					 			
				}
				else
				{
					TracesFst.Trace(0, "------------------------------------------------------\nWARNING: The query returned no results.\n" + "------------------------------------------------------");
				}
			}
   		}
	   	catch(MatrixException e)
	   	{
	   		e.printStackTrace();
	   		// Matrix errors are printed and rethrown after cleanup; other exceptions go only
	   		// through the finally block.
	   		throw e;
	   	}
		finally
		{
			// The iterator is closed before the sub-context that produced it is ended.
			if(expansionIterator != null)
			{
				expansionIterator.close();
			}
			if(SubContext != null)
			{
				try 
				{
					// The sub-context is aborted, not committed, then shut down; errors here are
					// printed only, so Finally still runs.
					SubContext.abort();
					SubContext.shutdown();
				} catch (MatrixException e) 
				{
					e.printStackTrace();
				}
			}
	    	_actionOnMCXs.Finally();
		}
	
	    TracesFst.Trace(2, "<ActionLauncherOnMCXsInExpandedAssembly::LaunchActionOnMCXs");
	}

}
