/*
 * Adapts the MCX extra-data map to IRecordMapper: each input record is matched on its MCXPID
 * column to the record built for that PID, and the header is kept in the same map under the key
 * "0".
 */
package com.ralrolin.fst.MCX;

import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.query.IRecordMapper;
import com.ralrolin.fst.query.Record;

import java.util.Map;

public class MCXPID_2_ExtraDataMapper implements IRecordMapper 
{
	
	/**
	 * Column of the input record that holds the MCXPID.
	 */
	private int                     _columnIdxOfMCXPID;
	/**
	 * The caller's map itself, not a copy, so setHeader writes into it.
	 */
	private Map<String, Record>     _MCXPID_2_ExtraData;

	public MCXPID_2_ExtraDataMapper(int columnIdxOfMCXPID, Map<String, Record> oMCXPIDToExtraDataRec) 
	{
		_columnIdxOfMCXPID   = columnIdxOfMCXPID;
		_MCXPID_2_ExtraData  = oMCXPIDToExtraDataRec;
	}

    @Override
	public Record getRecord(Record imap) 
    {
		// Spaces are removed, so a padded value such as " 123 " matches the key "123"; PIDs with
		// no extra data give null.
		String MCXPID = imap.get(_columnIdxOfMCXPID).replace(" ", "");
		Record oExtraDataRec = _MCXPID_2_ExtraData.get(MCXPID);
		if (oExtraDataRec != null) {
			TracesFst.Trace(3, "MCXPID="      + MCXPID);
			TracesFst.Trace(3, "ExtraDataRec="     + oExtraDataRec);
			return oExtraDataRec;
		}

			return null;
	}
	
	@Override
	public Record getHeader() 
	{
		TracesFst.Trace(3, ">MCXPID_2_ExtraDataMapper:getHeader()");
		Record header = null;
        String idxHeader = Integer.toString(0); 

		if (_MCXPID_2_ExtraData.containsKey(idxHeader)) 
		{
			TracesFst.Trace(3, "containsKey: " + idxHeader);
			header = _MCXPID_2_ExtraData.get(idxHeader);			
			TracesFst.Trace(3, "header: " + header);
		}
		TracesFst.Trace(3, "<MCXPID_2_ExtraDataMapper:getHeader()");
		return header;
	}
	
	@Override
	public void setHeader(Record header) 
	{
		// The key "0" shares the key space with the PIDs, so an MCXPID of "0" would collide with
		// the header.
		_MCXPID_2_ExtraData.put(Integer.toString(0), header);
	}

}
