/*
 * Lets a chunking driver hand each chunk of relationship identifiers to
 * QueryMakerServices.RecoverEffectivityInformationFromRels. The context, instance PID set and
 * PID-to-compiled-effectivity map given at construction go to every call as the same objects. The
 * caller therefore sees, through its own references, whatever the calls leave in them.
 */
package com.ralrolin.fst;

import com.ralrolin.fst.chunk.IProcessor;

import java.util.Map;
import java.util.Set;

public class RelEffectivityProcessor implements IProcessor  
{
    public final Map<String,String>         _oInstPID_2_EffCompiledForm;
    public final Set<String> 	    _InstPIDs;
    public final matrix.db.Context _Ctx;


    public RelEffectivityProcessor (final  matrix.db.Context ctx, final Set<String> oInstPIDs, final Map<String,String>  oInstPID_2_EffCompiledForm)
    {
    	this._oInstPID_2_EffCompiledForm    =  oInstPID_2_EffCompiledForm;
        this._InstPIDs                      = oInstPIDs;
        this._Ctx                           = ctx;
    }

	@Override
	public boolean process(String[] sRelIdentifiers) throws Exception 
	{
		// Returns false after every chunk; exceptions from the service propagate.
		QueryMakerServices.RecoverEffectivityInformationFromRels(  this._Ctx, sRelIdentifiers, this._InstPIDs, this._oInstPID_2_EffCompiledForm);
		return false;
	}
}
