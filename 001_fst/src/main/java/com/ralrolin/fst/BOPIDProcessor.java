/*
 * Chunk processor that checks one chunk of PIDs through the query services, which gather broken
 * ones into the shared set; process always returns false.
 */
package com.ralrolin.fst;

import com.ralrolin.fst.chunk.IProcessor;

import java.util.Set;

import matrix.db.Context;

public class BOPIDProcessor implements IProcessor {

	public final Set<String> _BrokenPID;
	public final Context _Ctx;
	
	public BOPIDProcessor(Context Ctx, Set<String> brokenPID)
	{
		_BrokenPID = brokenPID;
		_Ctx = Ctx;
	}
	
	@Override
	public boolean process(String[] items) throws Exception {
		QueryMakerServices.RecoverBrokenBOsFromBOPIDs(_Ctx,  items,  _BrokenPID);
		return false;
	}

}
