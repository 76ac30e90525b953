/*
 * Delete mechanism. For each chunk it lists every usable physical ID for the Tcl delete loop and
 * marks it "Will be deleted"; any ID it skips keeps the failure text set beforehand.
 */
package com.ralrolin.fst.deleteMCX;

import com.ralrolin.fst.Util;

import java.io.FileNotFoundException;
import java.util.Properties;

import matrix.db.Context;

public class DeleteFstMCXs extends DeleteMCXsMechanism
{
	
	
	public DeleteFstMCXs(Context iCtx, Properties iSettings) throws FileNotFoundException 
	{
		super(iCtx,iSettings);
		_statusToDump=new BiStatusToDump("Will be deleted","Failed will be deleted");
	}

	@Override
	public void Process()
	{

		Delete();
	
	}
	
	private void Delete()
	{

		// deletion needs no policy, so an empty one is set
		_setPolicyForTCL+="\"\"";

		for (String mcxPID : _mCXsPIDsToDelete) {
			// Empty IDs are skipped, and so is "0", the key of the header record.
			if (Util.isEmpty(mcxPID) || mcxPID.equals("0"))
				continue;
			_listPIDsForTCL+=" "+mcxPID;
				
				setToSucceeded(mcxPID);	
			}
		}
}
