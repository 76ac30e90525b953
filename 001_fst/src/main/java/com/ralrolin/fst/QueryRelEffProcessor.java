/*
 * Runs one MQL connection query per chunk of PIDs and gathers the pipe-dumped rows into a single
 * Records table whose header is the select list. The constructor turns the select clause into the
 * header record. Each process call builds a where clause from the chunk with QueryServices, runs
 * "query connection type ... select ... dump '|'", reads the whole result as one string and turns
 * each line into a Record. It then adds that page to the records gathered so far, which GetRecords
 * returns.
 */
package com.ralrolin.fst;

import com.ralrolin.fst.chunk.IProcessor;
import com.ralrolin.fst.query.QueryServices;
import com.ralrolin.fst.query.Record;
import com.ralrolin.fst.query.Records;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.StringList;

public class QueryRelEffProcessor implements IProcessor
{
    private final Context     _ctx;
    private final String      _SRType;
    private final StringList  _selectClause ;
    
    private Records _oRecords = null;
    
    
    public QueryRelEffProcessor(Context  ctx, final String SRType, final StringList selectClause)
    {
        _ctx          = ctx;
        _SRType       = SRType;
        _selectClause = selectClause;
        
        // The select names, in their list order, become the header record that every later page
        // copies through getHeader.
        final String strArrayPhase[] = new String[_selectClause.size()];
        _selectClause.toArray(strArrayPhase);
        
        final Record oRecord     = new Record(strArrayPhase);
        this._oRecords   = new Records(oRecord,1);
    }
    
    public final Records GetRecords() {return this._oRecords;}
    

	@Override
	public boolean process(String[] inputPIDs) throws Exception 
	{
		TracesFst.Trace(3, ">QueryRelEffProcessor.process()");

		if (null == inputPIDs )
		{
			TracesFst.Trace(1, "No input PIDs to process.");
			return false;
		}

		if (inputPIDs.length == 0) 
		{
			TracesFst.Trace(1, "No input PIDs to process.");
			return false;
		}

		// The page is sized by the chunk length, and the header is copied before any rows are
		// added.
		final Records pageRecords = new Records(inputPIDs.length);

		pageRecords.setHeader (this._oRecords.getHeader());


		final StringBuilder   sbWhereClause     =  QueryServices.buildPIDMatchList(inputPIDs); 
		final String strWhereClause =  sbWhereClause.toString();

		int iAttributeCount = this._selectClause.size();


		TracesFst.TraceQuery(2, ">Query fastener infos: ");

		MQLCommand mqlCommand = new MQLCommand();

		StringBuilder query = new StringBuilder ("query connection type " + this._SRType + " ");
		
		query.append(" where \"" + strWhereClause + "\"" + " select ");
		QueryServices.addSelectables(this._selectClause, query);

		query.append( " dump '|'");

		TracesFst.TraceQuery(2, query);
		
		MQLCommand.executeCommand( mqlCommand, this._ctx, query.toString());
		final String res = mqlCommand.getResult();

		TracesFst.TraceQuery(2, "Query res: " + res);
		
		if (!Util.isEmpty(res))
		{
			final String[] fastIDList = res.split("\n");

			if (fastIDList != null)
			{
				for (final String current : fastIDList) 
				{
					try
					{
						// The first dumped field is skipped and the rest fill the record;
						// String.split drops trailing empty fields, so the padding loop below
						// restores them. With 3 attributes, "a|x|y" copies x and y, then adds one
						// "".
						final String[] vals = current.split("\\|");
						Record curRec = new Record (iAttributeCount);

						int iIndex = 0;

						int iMaxOneLesserIndex = vals.length -1;

						for ( ; iIndex < iMaxOneLesserIndex ; iIndex++)
						{
							curRec.append(vals[iIndex + 1]);
						}

						for ( ; iIndex < iAttributeCount ; iIndex++)
						{
							curRec.append("");
						}

						pageRecords.appendRecord(curRec);
					} 
					catch (Exception e)
					{					
						e.printStackTrace();
					}
				}
			}
		}

		
		
		int recordsSize = 0;
		Records   oldPageRec = null;
		// When rows are already held, a copy of them gets this page's rows appended; otherwise the
		// page itself becomes the table.
		if (null != this._oRecords)
		{
			recordsSize  = this._oRecords.getNbRecords();

			if (recordsSize > 0)
			{
				oldPageRec = new Records(recordsSize); 
				oldPageRec.Copy(this._oRecords);
			}
		}

		if (null != oldPageRec) 	{TracesFst.Trace(3, "oldPageRec: " + oldPageRec.toString());} 
		TracesFst.Trace(3, "pageRecords: " + pageRecords.toString());
		
		int iNbNewRows = pageRecords.getNbRecords();
		
		this._oRecords    = new Records(recordsSize + iNbNewRows);

		if (null != oldPageRec && oldPageRec.getNbRecords() > 0)
		{
			this._oRecords    = oldPageRec;
			this._oRecords.appendNewRows(pageRecords);
		}
		else
		{
			this._oRecords = pageRecords;
		}

		TracesFst.Trace(3, "_oRecords: " + this._oRecords.toString());
	
		TracesFst.TraceQuery(2, "<Query fastener infos: ");

		TracesFst.Trace(3, "<QueryRelEffProcessor.process()");

		// Returns false on every normal path; failures of the query command propagate as
		// exceptions.
		return false;
	}

}
