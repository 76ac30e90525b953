package com.ralrolin.fst;

import com.ralrolin.fst.query.IRecordMapper;

import java.util.Map;

// ############################################################################################
/**
 * A class to map the PID of the input MCX to the (M1) PIDs of the resources used in the mechanical connection.
 * <p>
 * More precisely the class provides the administrative data of the resources associated with the input MCX record.
 */
public class MCXPID2FSTPIDMapper implements IRecordMapper {
	// -----------------------------------------------------------------------------------------
	//-------------------
	/** A positive index to the column which contains the PID of the MCX. */
	private int                                           _ColumnMCXPIDIdx;
	/** The map/dico from MCX PIDs to (M1) PIDs of the plugs and fasteners. */
	private Map<String, String>                           _MCXPID2FSTPID;
	/** The map/dico from (M1) PIDs of the plugs and fasteners to their administrative data. */
	private Map<String, com.ralrolin.fst.query.Record>    _FSTPID2Data;
	/** The size of the new information to append. */
	private int                                           _nbColonesFstData;


	//-------------------
	public MCXPID2FSTPIDMapper(final int iColumnMCXPIDIdx, Map<String, String> iMCXPID2FSTPID, Map<String, com.ralrolin.fst.query.Record> iFSTPID2Data, int iNbColonesFstData) {
		// The maps are kept by reference. setHeader writes into the caller's data map.
		_ColumnMCXPIDIdx  = iColumnMCXPIDIdx ;
		_MCXPID2FSTPID    = iMCXPID2FSTPID    ;
		_FSTPID2Data      = iFSTPID2Data      ;
		_nbColonesFstData = iNbColonesFstData ;
	}

	// ********************************************
	// IRecordMapper interface.

	/** Callback. */
	@Override
	public com.ralrolin.fst.query.Record getRecord(com.ralrolin.fst.query.Record r) {
		// An MCX PID with no FST entry, or an FST PID with no data, falls through to a blank
		// record.
		String MCXPID  = r.get(_ColumnMCXPIDIdx);
		String FSTPID  = _MCXPID2FSTPID.get(MCXPID);
		com.ralrolin.fst.query.Record FSTrecord = _FSTPID2Data.get(FSTPID);
		// The blank record has _nbColonesFstData empty strings, so every output row keeps the same
		// column count.
		if(null == FSTrecord)	FSTrecord = new com.ralrolin.fst.query.Record(_nbColonesFstData, "");
		TracesFst.Trace(3, "MCXPID=" + MCXPID);
		TracesFst.Trace(3, "FSTPID=" + FSTPID);
		TracesFst.Trace(3, "FSTr=" + FSTrecord);
		return FSTrecord;
	}

	// -----------------------------------------------------------------------------------------
	/** Callback. Get the header. */
	@Override
	public com.ralrolin.fst.query.Record getHeader() {
		com.ralrolin.fst.query.Record header = null;
		// The header shares the data map under the key "0". Null until something has been stored
		// there.
		if( _FSTPID2Data.containsKey(Integer.toString(0)) ) header = _FSTPID2Data.get(Integer.toString(0));
		return header;
	}

	// -----------------------------------------------------------------------------------------
	/** Callback. Set the header for an output. */
	@Override
	public void setHeader(com.ralrolin.fst.query.Record header) {
		// Overwrites any record already stored under the key "0".
		_FSTPID2Data.put(Integer.toString(0), header);
	}

	// -----------------------------------------------------------------------------------------
}

// ############################################################################################
