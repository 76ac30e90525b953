/*
 * Adapts the CSV record callback: process hands each Records batch, together with the context
 * stored at construction, to the static MainDeleteMCXsRecordsTreating.
 */
package com.ralrolin.fst.deleteMCX;

import com.ralrolin.fst.csv.IRecProcessor;
import com.ralrolin.fst.query.Records;

public class DeleteRecProcessor implements IRecProcessor {

	FstDeleteMCXs_JPOIMPL _FstDeleteMCXs_JPOIMPL=null;
	matrix.db.Context _Context=null;
	
	public DeleteRecProcessor(FstDeleteMCXs_JPOIMPL iFstDeleteMCXs_JPOIMPL,matrix.db.Context iContext)
	{
		_FstDeleteMCXs_JPOIMPL=iFstDeleteMCXs_JPOIMPL;
		_Context=iContext;
	}
	
	public void process(Records iRecs) throws Exception 
	{
	    MainDeleteMCXsRecordsTreating(_Context,iRecs);
	              
	}
	
    public static void MainDeleteMCXsRecordsTreating(matrix.db.Context iContext, 
    		Records ioRecs) throws Exception {
    }

}
