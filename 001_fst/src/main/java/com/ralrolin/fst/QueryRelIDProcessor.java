/*
 * Runs one MQL connection query per chunk of PIDs and streams the pipe-dumped rows into a single
 * Records table whose header is the select list. Unlike QueryRelEffProcessor, the query runs in a
 * separate frame context that is started before the command and ended in finally. Its output is
 * read line by line rather than as one string. Each line becomes a Record, and the page is added
 * to the records gathered so far. GetRecords returns the result between or after calls.
 */
package com.ralrolin.fst;

import com.ralrolin.fst.chunk.IProcessor;
import com.ralrolin.fst.query.QueryServices;
import com.ralrolin.fst.query.Record;
import com.ralrolin.fst.query.Records;

import java.io.BufferedReader;
import java.io.IOException;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class QueryRelIDProcessor  implements IProcessor 
{
	private final Context 	  _ctx;
	private final String 	  _SRType;
	private final StringList  _selectClause ;

	private Records _oRecords = null;


	public QueryRelIDProcessor(final  Context  ctx, final String SRType, final StringList selectClause)
	{
		this._ctx          = ctx;
		this._SRType       = SRType;
		this._selectClause = selectClause;

		final String strArrayPhase[] = new String[_selectClause.size()];
		_selectClause.toArray(strArrayPhase);

		// The header record holds the select names in list order, and each page copies it through
		// getHeader.
		final Record oRecord     = new Record(strArrayPhase);
		this._oRecords   = new Records(oRecord,1);
	}

	public final Records GetRecords() {return this._oRecords;}


	@Override
	public boolean process (String[] inputPIDs) throws Exception 
	{
		TracesFst.Trace(3, ">QueryRelIDProcessor.process()");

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

		final StringBuilder queryBuilder = new StringBuilder ("query connection type " + this._SRType + " ");
		queryBuilder.append(" where \"" + strWhereClause + "\"" + " select ");
		QueryServices.addSelectables(this._selectClause, queryBuilder);
		queryBuilder.append( " dump '|'");

		TracesFst.TraceQuery(2, "cmdText: " + queryBuilder);
		TracesFst.TraceQuery(2, "_SRType: " + this._SRType);
		TracesFst.TraceQuery(2, "whereClause: " + strWhereClause);
		TracesFst.TraceQuery(2, "_selectClause: " + this._selectClause.toString());


		Context queryCtx = null;

		try
		{
			// Once obtained, the frame context is aborted and shut down in finally on every path, so
			// nothing done through it is committed.
			queryCtx = this._ctx.getFrameContext("FstGarbagingSubContext_MQL");

			// The frame context must be started before runCommandStream uses it.
			queryCtx.start(false);

			// The reader is opened on the command's output stream, so rows are handled as they
			// arrive.
			final BufferedReader br = new 	BufferedReader(MQLCommand.runCommandStream(queryCtx, queryBuilder.toString()));

			String curLine = null;

			try
			{
				while ((curLine = br.readLine()) != null)
				{
					TracesFst.Trace(3, "line: " + curLine);

					try
					{
						// The first dumped field is skipped. String.split drops trailing empty
						// fields, so the second loop pads up to iAttributeCount. With 3
						// attributes, "a|x" gives len 2, copies x, then adds "" for 2 and 3, which
						// makes 3 fields.
						final String[] vals = curLine.split("\\|");


						Record curRec = new Record (iAttributeCount);

						final int len = vals.length;
						
						int iOneGreater = 1;
						
						for ( ; iOneGreater < len ; iOneGreater++) 
						{
							curRec.append(vals[iOneGreater]);
						}

						for (iOneGreater = len ; iOneGreater <= iAttributeCount ; iOneGreater++)
						{
							curRec.append("");
						}

					
						TracesFst.Trace(3, "current : " + curRec.toString());
						TracesFst.Trace(3, "pageRecords : " + pageRecords.toString());
						
						pageRecords.appendRecord(curRec);
					} 
					catch (Exception e)
					{
						// A line that fails to parse is traced and dropped, and reading goes on
						// with the next line.
						TracesFst.TraceQuery(2, "Query error: " + e.toString());
						e.printStackTrace();
					}
				}
			}
			catch (IOException e)
			{
				TracesFst.TraceQuery(2, "Query error: " + e.toString());
				e.printStackTrace();
				throw e;
			}
			finally
			{
				// The reader is closed before the outer finally ends the frame context.
				br.close();
			}
		}
		catch (MatrixException e) 
		{
			TracesFst.TraceQuery(2, "Query error: " + e.toString());
			e.printStackTrace();
			throw e;
		}
		finally 
		{ 

			try 
			{
				// Errors from abort or shutdown are only traced, so they never replace an
				// exception already thrown from the query.
				if (null != queryCtx)
				{
					queryCtx.abort();
					queryCtx.shutdown();
				}
			}
			catch (MatrixException e) 
			{
				TracesFst.TraceQuery(2, "Query error: " + e.toString());
				e.printStackTrace();
			} 
		}

		int recordsSize = 0;
		Records oldPageRec = null;
		if (null != this._oRecords)
		{
			recordsSize  = this._oRecords.getNbRecords();

			if (recordsSize > 0)
			{
				oldPageRec = new Records(recordsSize); 
				oldPageRec.Copy(this._oRecords);
			}
		}

		if (null != oldPageRec) {TracesFst.Trace(3, "oldPageRec: " + oldPageRec.toString());}

		if (null != pageRecords) {TracesFst.Trace(3, "pageRecords: " + pageRecords.toString());}

		
		int iNbNewRows = pageRecords.getNbRecords();
		
		this._oRecords    = new Records(recordsSize + iNbNewRows);

		// When rows are already held, a copy of them gets this page's rows appended; otherwise the
		// page becomes the table.
		if (null != oldPageRec && oldPageRec.getNbRecords() > 0)
		{
			this._oRecords    = oldPageRec;
			this._oRecords.appendNewRows(pageRecords);
		}
		else
		{
			this._oRecords = pageRecords;
		}

		if (null != this._oRecords) {TracesFst.Trace(3, "_oRecords: " + this._oRecords.toString());}

		TracesFst.TraceQuery(2, "<Query fastener infos: ");
		
		TracesFst.Trace(3, "<QueryRelIDProcessor.process()");

		return false;
	}

}
