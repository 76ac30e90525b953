/*
 * Passes each chunk of relationship identifiers, with the context and a broken-target ID set given
 * at construction, to QueryMakerServices.RecoverBrokenTargetPIDsFromRels. The same set object goes
 * to every call.
 */
package com.ralrolin.fst;

import com.ralrolin.fst.chunk.IProcessor;

import java.util.Set;

public class RelPIDProcessor implements IProcessor
{
     public final Set<String> 	    _oBrokenTargetIDs;
     public final matrix.db.Context _Ctx;
   
    
    public RelPIDProcessor (final  matrix.db.Context ctx, final Set<String> oBrokenTargetIDs)
    {
    	this._oBrokenTargetIDs     = oBrokenTargetIDs;
        this._Ctx                 = ctx;
    }
    
    
	@Override
	public boolean process(String[] sRelIdentifiers) throws Exception 
	{
		QueryMakerServices.RecoverBrokenTargetPIDsFromRels (this._Ctx, sRelIdentifiers, this._oBrokenTargetIDs);
		return false;
	}
}
