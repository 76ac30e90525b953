/*
 * Builds restore data for the MCXs listed for deletion from their CSV rows, with no database
 * query. For each PID it reads the old policy, old state and new policy from the first record and
 * strips spaces, then stores a three-cell row. An MCX with an old policy is added to the PID and
 * policy lists for TCL and marked succeeded; the others are marked failed.
 */
package com.ralrolin.fst.deleteMCX;

import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.Util;
import com.ralrolin.fst.input.FlagEnum;
import com.ralrolin.fst.query.Record;
import com.ralrolin.fst.query.Records;

import java.io.FileNotFoundException;
import java.util.Properties;

import matrix.db.Context;

public class RestoreFstMCXs extends DeleteMCXsMechanism {

	/**
	 * Used as the new-policy cell when the CSV has no new-policy column; a non-empty frozen policy
	 * flag replaces it.
	 */
	private String _frozenPolicy = new String("?");

	public RestoreFstMCXs(Context context, Properties inputProperties) throws FileNotFoundException {

		super(context, inputProperties);
		
		
		String sRestoreFrozenPolicy = (String) inputProperties
				.get(ConstantsDeleteFstMCXs._flags.GetFlag(FlagEnum._FROZEN_POLICY_FLAG_).FlagName());
		if (!Util.isEmpty(sRestoreFrozenPolicy)) {
			this._frozenPolicy = sRestoreFrozenPolicy;		
		}
		
		
		this._Ctx = context;
		
		_statusToDump  = new BiStatusToDump("Will be restored", "Failed will be restored");
	}

	@Override
	public void Process() {
		Restore();
	}

	/**
	 * for each of the MCXs that had a old policy other than the NewPolicy, set
	 * its policy with its old state and with its old policy
	 */
	private void Restore() {
		Record colValForPIDZERO = new Record();
		colValForPIDZERO.append(ConstantsDeleteFstMCXs._OLD_POLICY_HEADER_);
		colValForPIDZERO.append(ConstantsDeleteFstMCXs._NEW_STATE_HEADER_);
		colValForPIDZERO.append(ConstantsDeleteFstMCXs._NEW_POLICY_HEADER_);
		// Header row under key "0", in the order of the cells stored for each MCX below.
		_oAllMCXPIDs_vs_ExtraData.put("0", colValForPIDZERO);
		for (String mcxPID : this._mCXsPIDsToDelete) {
			if (Util.isEmpty(mcxPID)) {
				continue;
			}
			if (mcxPID.equals("0")) {
				continue;
			}
			Records recs = _MCXPIDToDelete_vs_Records.get(mcxPID);
			// A PID that has no CSV records gets no row and no status.
			if (null !=recs) {
				Record firstRec = recs.get(0);
				if (firstRec != null) {
					int idxOldPol = recs.computeIdxInHeader(ConstantsDeleteFstMCXs._OLD_POLICY_HEADER_);
					String sOldPolicy = new String("");
					if (idxOldPol >= 0) {
						sOldPolicy = firstRec.get(idxOldPol).replace(" ", "");
					}
					int idxOldState = recs.computeIdxInHeader(ConstantsDeleteFstMCXs._OLD_STATE_HEADER_);
					String sOldState = "";
					if (idxOldState >= 0) {
						sOldState = firstRec.get(idxOldState).replace(" ", "");
					}
					if(Util.isEmpty(sOldState))
					{
						sOldState= ConstantsDeleteFstMCXs._DEFAULT_STATE_POLICY;
					}
					//if there is no new policy in the csv, restore 
					//with same policy of FrozenPolicy
					String sNewPolicy=this._frozenPolicy;
					int idxNewPol = recs.computeIdxInHeader(ConstantsDeleteFstMCXs._NEW_POLICY_HEADER_);
					if (idxNewPol >= 0) {
						sNewPolicy = firstRec.get(idxNewPol).replace(" ", "");
					}
					// Example: new policy P2, an empty old state and old policy P1 give the row
					// P2, the default state, P1, under the old-policy, new-state and new-policy
					// headers.
					Record finalColVal = new Record();
					finalColVal.append(sNewPolicy);
					finalColVal.append(sOldState);
					finalColVal.append(sOldPolicy);
					this._oAllMCXPIDs_vs_ExtraData.put(mcxPID, finalColVal);
					if(!Util.isEmpty(sOldPolicy))
					{
						_listPIDsForTCL += " " + mcxPID;
						_listPoliciesPerPIDForTCL += " " +sOldPolicy;
						this.setToSucceeded(mcxPID);

					}
					else
					{	
						this.setToFailed(mcxPID);
					}
				} else {
					this.setToFailed(mcxPID);
				}
			}
				else
				{
					TracesFst.Trace(0,"");
				}
			
		}
		// Appends the collected policy list wrapped in double quotes; each entry in that list is
		// preceded by a space.
		_setPolicyForTCL+="\""+_listPoliciesPerPIDForTCL+"\"";
	}
}
