/*
 * Moves the MCXs listed for deletion to a frozen policy, which the input properties must supply,
 * and records the policy data to dump for each MCX. Process runs a policy query, a page extractor
 * and a policy-change action over one PID set through ActionLauncherOnMCXs. It then copies the
 * extractor's per-PID policy cells into the extra-data map and takes the PID and policy lists that
 * the action built for TCL.
 */
package com.ralrolin.fst.deleteMCX;

import com.ralrolin.fst.ActionLauncherOnMCXs;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.Util;
import com.ralrolin.fst.input.Flag;
import com.ralrolin.fst.input.FlagEnum;
import com.ralrolin.fst.queryMCXDelete.ActionOnMCXsPolicyChange;
import com.ralrolin.fst.queryMCXDelete.PageExtractDataForMCXsPolicy;
import com.ralrolin.fst.queryMCXDelete.QueryBuilderForMCXsPolicy;

import java.io.FileNotFoundException;
import java.util.Properties;

import matrix.db.Context;

public class PredeleteFstMCXs extends DeleteMCXsMechanism {

	/**
	 * Set by the constructor to the non-empty frozen policy and handed to the policy-change
	 * action.
	 */
	private String _frozenPolicy = new String();

	public PredeleteFstMCXs(Context context, Properties inputProperties) throws FileNotFoundException {
		super(context, inputProperties);
		
		// The frozen policy is mandatory here. An empty value ends the JVM with status 1 before
		// any change is made.
		Flag predeleteFrozenPolicy = ConstantsDeleteFstMCXs._flags.GetFlag(FlagEnum._FROZEN_POLICY_FLAG_);
		String sPredeleteFrozenPolicy = (String) inputProperties.get(predeleteFrozenPolicy.FlagName());
		if (Util.isEmpty(sPredeleteFrozenPolicy)) {
			TracesFst.PrintErrorToScreen(predeleteFrozenPolicy.FlagName() + " is empty. Please specify it.");
			System.exit(1);
		}
		this._frozenPolicy = sPredeleteFrozenPolicy;
		
		// Status texts for MCXs that succeed or fail in this mode.
		_statusToDump  = new BiStatusToDump("Will be predeleted", "Failed will be predeleted");
	}

	
	public String get_frozenPolicy() {
		return this._frozenPolicy;
	}

	@Override
	public void Process() throws Exception {
		Predelete();
	}

	/**
	 * Update the policy of all the MCXs of _mCXsPIDsToDelete table.
	 */
	private void Predelete() throws Exception {

		TracesFst.Trace(3, "->PredeleteFstMCXs.Predelete()");

		QueryBuilderForMCXsPolicy olpQuery = new QueryBuilderForMCXsPolicy(this._mCXsPIDsToDelete);
		PageExtractDataForMCXsPolicy pageExtractMCXsMechanicalConnectionPolicy = new PageExtractDataForMCXsPolicy(this._Ctx, this._mCXsPIDsToDelete);

		// The query builder, the extractor and the action all receive the same _mCXsPIDsToDelete,
		// so the launcher works on a single PID set.
		ActionOnMCXsPolicyChange action = new ActionOnMCXsPolicyChange(_frozenPolicy, this, _mCXsPIDsToDelete);

		ActionLauncherOnMCXs launcher = new ActionLauncherOnMCXs(olpQuery, pageExtractMCXsMechanicalConnectionPolicy, action);
		launcher.LaunchActionOnMCXs();

		// Copied before the gap fill below, so an MCX that was found keeps its real policy cells.
		this._oAllMCXPIDs_vs_ExtraData.putAll(pageExtractMCXsMechanicalConnectionPolicy.get_mapMCXPID_2_Policy());
		// An MCX the query did not find gets empty policy cells, so its status stays under Status.
		for (String strPID : this._mCXsPIDsToDelete) {
			if (!this._oAllMCXPIDs_vs_ExtraData.containsKey(strPID))
				this._oAllMCXPIDs_vs_ExtraData.put(strPID, new com.ralrolin.fst.query.Record(3, ""));
		}
		this._listPIDsForTCL = action.get_listMCXsPIDsForTCL();
		// Appends the action's policy list wrapped in double quotes, so a list A B adds "A B" with
		// its quotes.
		_setPolicyForTCL+="\""+action.get_listPoliciesPerPIDForTCL()+"\"";

		TracesFst.Trace(3, "\n_oMCXPIDs_vs_DeleteStatus: " + this._oMCXPIDs_vs_DeleteStatus.toString());
		TracesFst.Trace(3, "<-PredeleteFstMCXs.Predelete()");
	}


}
