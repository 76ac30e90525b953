package com.ralrolin.fst.queryMCXDelete;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.PageExtractData;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.deleteMCX.ConstantsDeleteFstMCXs;

import java.util.HashMap;
import java.util.Set;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.QueryIterator;

/**
 * Maps each MCX physical id to a three-field record: old policy, old state, new policy.
 */
public class PageExtractDataForMCXsPolicy extends PageExtractData {

	private HashMap<String,com.ralrolin.fst.query.Record> 	_mapMCXPID_2_Policy 	 	= new HashMap<String,com.ralrolin.fst.query.Record>();
	
	public PageExtractDataForMCXsPolicy(Context ctx, Set<String> setMCXsToFreeze){
		super(ctx);
	} //end constructor
	

	@Override
	public void ExtractData(QueryIterator qiMCXs) throws Exception {
		// Header record stored under the "0" key
		com.ralrolin.fst.query.Record rec = new com.ralrolin.fst.query.Record();
		rec.append(ConstantsDeleteFstMCXs._OLD_POLICY_HEADER_);
		rec.append(ConstantsDeleteFstMCXs._OLD_STATE_HEADER_);
		rec.append(ConstantsDeleteFstMCXs._NEW_POLICY_HEADER_);
		// Whoever reads this map's keys must skip "0"; ActionOnMCXsPolicyChange.TreateMCXs does.
		this._mapMCXPID_2_Policy.put("0",rec);

		buildMCXsPolicyData(_Ctx, qiMCXs, Constants._PAGE_SIZE_);
 		
	} //end ExtractData


	/**
	 * buildMCXsPolicyData
	 * Fills "_mapMCXPID_2_Policy" with the old policy, old state and new policy of each MCX PID
	 * 
	 * @param ctx				:	The context
	 * @param qi					:	Query iterator
	 * @param pageSize			: 	Maximum number of objects read from the iterator
	 * @throws Exception 
	 */
	public void	buildMCXsPolicyData(Context ctx , QueryIterator qi, short pageSize) throws Exception{
		TracesFst.Trace(3, ">buildMCXsPolicyData()");
		BusinessObjectWithSelect curentMCX= null;
		
		long tt1 = System.currentTimeMillis();

		com.ralrolin.fst.query.Record recMCXPIDData = null;
		String MCXPID = new String(),
		oldPolicy = new String(),
		oldState = new String();

		int i = 0;
		// Reads at most pageSize objects per call and leaves the rest in the iterator. A PID read
		// twice keeps only its last record.
		while ( qi.hasNext() && i < pageSize ){
			curentMCX = (BusinessObjectWithSelect) qi.next();

			MCXPID 				= curentMCX.getSelectData("physicalid");
			oldState 			= curentMCX.getSelectData(ConstantsDeleteFstMCXs._STATE_);
			oldPolicy 			= curentMCX.getSelectData(ConstantsDeleteFstMCXs._POLICY_FOR_QUERY);
			
			recMCXPIDData = new com.ralrolin.fst.query.Record(3);
			recMCXPIDData.append(oldPolicy);
			recMCXPIDData.append(oldState);
			// The new policy is always the frozen-policy constant, whatever the object's old
			// policy was.
			recMCXPIDData.append(ConstantsDeleteFstMCXs._FROZEN_POLICY_);
			this._mapMCXPID_2_Policy.put(MCXPID, recMCXPIDData );


			i++;
		} //end while
		
		TracesFst.Trace(3, "_mapMCXPID_2_Policy: " + this._mapMCXPID_2_Policy.toString());

		TracesFst.outputTime(tt1, System.currentTimeMillis(), "QUERY 1: Recover policy from MCX PIDs");
	} //end buildMCXsPolicyData

	
	
	
	public HashMap<String, com.ralrolin.fst.query.Record> get_mapMCXPID_2_Policy() {
		return _mapMCXPID_2_Policy;
	}


	
} //end class
