package com.ralrolin.fst;

import java.util.HashSet;
import java.util.Set;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.StringList;

/**
 * Extract the info we want from the BOs we found in the DB
 *
 */
public class ExtractBrokenBOsFromDBProcessor implements IQueryProcessor {
	
	/**
	 * The selectables every BO handed to this processor must carry. CheckIfBrokenTarget reads
	 * exists, physicalid and type by these same keys.
	 */
	private static final StringList _attrsNames = new StringList();

	static{
		  _attrsNames.add(Constants._V_EXIST_);
		  _attrsNames.add(Constants._PID_);
		  _attrsNames.add(Constants._TYPE_);
	  };
	  
	  // getter
	  public static StringList get_attrsNames() {
		// Returns the static list itself, so changes made by a caller affect every later use.
		return _attrsNames;
	}
	  
	  Set<String> _oBrokenTargetPID = new HashSet<String>();
	
	  
	public ExtractBrokenBOsFromDBProcessor(Set<String> iBrokenTargetPID){
		// The caller's set is kept and filled in place, so broken PIDs are visible to the caller
		// without a getter.
		_oBrokenTargetPID = iBrokenTargetPID;
	}
	
	public void process(BusinessObjectWithSelect iCurrEdgeOrBO)
	{
		CheckIfBrokenTarget(iCurrEdgeOrBO);
	}
	  
	  /**
	   * Check if the input BO represent a broken target (not found or disconnected etc).
	   * If it is the case, we add the PID of the current given BO into the broken target
	   * @param iTargetBO
	   */
	  private void CheckIfBrokenTarget(BusinessObjectWithSelect iTargetBO){
		  // A target counts as broken only when its PID is non-empty and "exists" is exactly
		  // "FALSE". Any other value, including lower case, leaves it out.
		  String lTargetPID = iTargetBO.getSelectData(Constants._PID_);
		  String lTargetExists = iTargetBO.getSelectData(Constants._V_EXIST_);
		  String lTargetType = iTargetBO.getSelectData(Constants._TYPE_);
		  
		  // Note that we must be careful with the enum value we write inside Constants._V_TARGET_TYPES_ or Constants._V_TARGET_PIDS
		  // in order to be able to extract the associated value from it in the getSelectData("Target_PIDs|Target_Attr_Value")
		  if(!Util.isEmpty(lTargetPID) && "FALSE".equals(lTargetExists)){
			  _oBrokenTargetPID.add(lTargetPID);
		  }
	  }
	  
	  /**
	   * Complete _oBrokenTargetPID
	   * @param iTargetsBONotFoundInDB
	   */
	  public void AppendBrokenPIDs(Set<String> iTargetsBONotFoundInDB){
		  TracesFst.Trace(3, ">AppendBrokenPIDs()");
		  TracesFst.Trace(3, "iTargetsBONotFoundInDB: " + iTargetsBONotFoundInDB.toString());
		  
		  for (String lBrokenTargetPID : iTargetsBONotFoundInDB) {
			  // Being a set, a PID already recorded is not added twice.
			  _oBrokenTargetPID.add(lBrokenTargetPID);
		  }
		  
		  TracesFst.Trace(3, "_oBrokenTargetPID: " + _oBrokenTargetPID.toString());
		  TracesFst.Trace(3, "<AppendBrokenPIDs()");
	  }

}
