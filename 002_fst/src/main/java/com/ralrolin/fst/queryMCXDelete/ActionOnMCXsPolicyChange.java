/*
 * Gathers a set of MCX physical ids, builds from it two space-separated strings, and marks each
 * kept id as succeeded in the given delete mechanism. The first string lists the ids. The second
 * repeats the one frozen policy once per id, so both strings line up position by position. The set
 * comes from the constructor or is replaced by RecoverData before TreateMCXs walks it.
 * get_oMCXPIDs_vs_DeleteStatus then reads the statuses back from the mechanism.
 */
package com.ralrolin.fst.queryMCXDelete;

import com.ralrolin.fst.ActionOnMCXs;
import com.ralrolin.fst.PageExtractData;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.Util;
import com.ralrolin.fst.deleteMCX.DeleteMCXsMechanism;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ActionOnMCXsPolicyChange extends ActionOnMCXs {

	private String _frozenPolicy = new String();
	private Set<String> _MCXsPIDsToFreeze = null;							
	private String _listMCXsPIDsForTCL = new String();
	private DeleteMCXsMechanism _deleteMCXsMec = null;
private String _listPoliciesPerPIDForTCL = new String();

public String get_listPoliciesPerPIDForTCL() {
	return _listPoliciesPerPIDForTCL;
}

	public ActionOnMCXsPolicyChange(String frozenPolicy, DeleteMCXsMechanism deleteMCXsMec, Set<String> mcxPIDsToFreeze ){
		super(null);
		TracesFst.Trace(3, "->ActionOnMCXsPolicyChange.ActionOnMCXsPolicyChange()");
		this._frozenPolicy = frozenPolicy;
		this._deleteMCXsMec = deleteMCXsMec;
		_MCXsPIDsToFreeze = mcxPIDsToFreeze;
		TracesFst.Trace(3, "_MCXsPIDsToFreeze: " + _MCXsPIDsToFreeze.toString());
		TracesFst.Trace(3, "<-ActionOnMCXsPolicyChange.ActionOnMCXsPolicyChange()");
	} //end constructor
	
	public void TreateMCXs() throws Exception{
		TracesFst.Trace(3, "->ActionOnMCXsPolicyChange.TreateMCXs()");
		
		// A null set leaves both strings unchanged.
		if ( _MCXsPIDsToFreeze != null ){
			TracesFst.Trace(3, "_MCXsPIDsToFreeze: " + _MCXsPIDsToFreeze);
			Iterator<String> iterMCXPIDsToDelete = _MCXsPIDsToFreeze.iterator();
			while( iterMCXPIDsToDelete.hasNext() ) {
				String curentMCXPID = iterMCXPIDsToDelete.next();
				TracesFst.Trace(3, "MCXPID: " + curentMCXPID);
				// Skips empty ids and the "0" key, which PageExtractDataForMCXsPolicy uses for its
				// header record rather than a real MCX.
				if ( !Util.isEmpty( curentMCXPID ) && !curentMCXPID.equals( "0" ) ) {
					TracesFst.Trace(3, "MCXPID not null: " + curentMCXPID);
					// Each kept id adds a leading space, so ids a and b with policy P give " a b"
					// and " P P". Nothing resets these strings, so a second call appends again.
					_listMCXsPIDsForTCL = _listMCXsPIDsForTCL +" "+ curentMCXPID;
					_listPoliciesPerPIDForTCL = _listPoliciesPerPIDForTCL +" "+ this._frozenPolicy;
					this._deleteMCXsMec.setToSucceeded( curentMCXPID );
				}
			}
		}
			
		TracesFst.Trace(3, "<-ActionOnMCXsPolicyChange.TreateMCXs()");
	} //end method TreateMCXs()


	@Override
	public void RecoverData(PageExtractData eData) {
		
		// Takes the key set of the extractor's map, which includes the "0" header key filtered out
		// in TreateMCXs. A PageExtractData of any other subtype fails the cast.
		this._MCXsPIDsToFreeze = ( ( PageExtractDataForMCXsPolicy ) eData ).get_mapMCXPID_2_Policy().keySet();
		
	}

	
	/**
	 * Returns a new map filled by the delete mechanism, or null when no mechanism was given.
	 */
	public HashMap<String, String>		get_oMCXPIDs_vs_DeleteStatus(){

		HashMap<String, String> oMCXPIDs_vs_DeleteStatus = new HashMap<String, String>();
		if ( this._deleteMCXsMec != null ){
			this._deleteMCXsMec.get_oMCXPIDs_vs_DeleteStatus(oMCXPIDs_vs_DeleteStatus);
			return oMCXPIDs_vs_DeleteStatus;
		}
		return null;
	} //end get_oMCXPIDs_vs_DeleteStatus

	
	
	
	public String get_listMCXsPIDsForTCL() {
		return this._listMCXsPIDsForTCL;
	}

	
} //end class
