/*
 * Runs an ActionOnMCXs over the result of a built query, one page at a time. It calls Init, builds
 * the query, and then for each page extracts data, hands it to RecoverData and runs TreateMCXs.
 * The iterator is always closed and Finally is always called.
 */
package com.ralrolin.fst;

import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;

public class ActionLauncherOnMCXs
{
	ActionOnMCXs _actionOnMCXs;
	PageExtractData _pageExtractData;
	QueryBuilder _queryBuilder ;
	Context _Ctx;
	short _PageSize = 0;

	public ActionLauncherOnMCXs(QueryBuilder queryBuilder, PageExtractData pageExtractData, ActionOnMCXs actionOnMCXs)
	{
		TracesFst.Trace(2, ">ActionLauncherOnMCXs::ActionLauncherOnMCXs");
	
		_actionOnMCXs = actionOnMCXs;
		_pageExtractData = pageExtractData;
				
		_queryBuilder = queryBuilder;
		
		_Ctx = pageExtractData.GetContext();	
	
		TracesFst.Trace(2, "<ActionLauncherOnMCXs::ActionLauncherOnMCXs");
	}
	
	public void LaunchActionOnMCXs() throws Exception
	{
		TracesFst.Trace(2, ">ActionLauncherOnMCXs::LaunchActionOnMCXs");
			
		QueryIterator queryIterator = null;   		
   		try 
   		{  
   			// Init runs before the query so the action's attribute mappings are ready for the
   			// first page.
   			_actionOnMCXs.Init();
   			
   			queryIterator = _queryBuilder.BuildQuery(_Ctx) ;
   			
   			int i = 1;
   			// A null iterator gives no pages and no warning; only an empty one is reported.
   			if (queryIterator != null)
			{
				if (queryIterator.hasNext())
				{
					
					while (queryIterator.hasNext())
					{
				    	TracesFst.output("\n========== PAGE " + String.valueOf(i) + " ==========");
				    	
				    	
				    	long StartTime = System.currentTimeMillis();				    	
						// Each pass depends on ExtractData advancing the iterator, otherwise
						// hasNext stays true.
						_pageExtractData.ExtractData(queryIterator);			


						_actionOnMCXs.RecoverData(_pageExtractData);										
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
	   		// Matrix errors are printed and rethrown; other exceptions pass straight through to
	   		// the finally block.
	   		throw e;
	   	}
		finally
		{
			// This runs after success or failure, so the iterator is released and Finally reports
			// totals even after a partial run.
			M1IteratorServices.closeIterator(queryIterator);
	    	_actionOnMCXs.Finally();
		}
	
	    TracesFst.Trace(2, "<ActionLauncherOnMCXs::LaunchActionOnMCXs");
	}

	
}
