/*
 * Base for the mechanisms that fill a Tcl delete or policy-change script, and owner of the
 * generated MQL file. The constructor opens the file named by the OutputMQLPath flag and writes
 * the Tcl start. Process(Records) keys the records by physicalid and splits those IDs into chunks,
 * and each chunk reaches DumpInFile through DeleteGeneralProcessor. DumpInFile resets the
 * per-chunk state, marks every ID failed, lets the subclass Process() add IDs and successes,
 * merges the statuses into the extra-data map and writes one Tcl block. Finally must be called
 * once, after all chunks.
 */
package com.ralrolin.fst.deleteMCX;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.Util;
import com.ralrolin.fst.chunk.ChunkProcessor;
import com.ralrolin.fst.input.FlagEnum;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public abstract class DeleteMCXsMechanism {
	
	/**
	 * Success and failure texts. While this is null, setToSucceeded and setToFailed record
	 * nothing, so a subclass constructor must set it.
	 */
	BiStatusToDump _statusToDump=null;
	protected matrix.db.Context _Ctx=null;
	
	/**
	 * Status for each physical ID of the current chunk only; CleanData replaces the map at the
	 * start of every DumpInFile.
	 */
	protected HashMap<String,String> _oMCXPIDs_vs_DeleteStatus=new HashMap<String,String>();
	/**
	 * Grows across chunks. Key "0" holds the header record, and every other key is a physical ID
	 * whose record gets one status value appended.
	 */
	protected HashMap<String,com.ralrolin.fst.query.Record> _oAllMCXPIDs_vs_ExtraData=new HashMap<String,com.ralrolin.fst.query.Record>();
	
	String _strMQLCmdAllMCXsToDump=new String();
			
	String _setListPIDsForTCL="set listPhysicalIDs ";
	String _listPIDsForTCL=new String();
	/**
	 * Built from the static action text at construction and again in CleanData. For example, "Pre
	 * Delete" gives set deleteOption "predelete".
	 */
	String _setDeleteOptionForTCL="set deleteOption"
			+" "+"\"" + ConstantsDeleteFstMCXs._INPUT_ACTION_TO_TAKE_.replace(" ", "").toLowerCase()+"\"";
	String _setPolicyForTCL="set policy ";
	String _listPoliciesPerPIDForTCL=new String();
	
	protected PrintStream _mqlFile=null;
	
	HashMap<String,com.ralrolin.fst.query.Records> _MCXPIDToDelete_vs_Records=new HashMap< String,com.ralrolin.fst.query.Records >();
	protected Set<String> _mCXsPIDsToDelete=new HashSet<String>();
	
	protected DeleteMCXsMechanism(matrix.db.Context iCtx, Properties iSettings) throws FileNotFoundException
	{
		_Ctx=iCtx;
		
		String strOutputMQLPath=Constants._flags.GetFlag(FlagEnum._OUTPUT_MQL_PATH_FLAG_).Value();

		_mqlFile= new PrintStream(strOutputMQLPath);
		if(_mqlFile==null)
		{
			throw new IllegalArgumentException(" MQL file path "+strOutputMQLPath+" invalid");
		}
		
		String strStartTCL=ConstantsDeleteFstMCXs.GetStartTCL();

		TracesFst.DumpInFile(_mqlFile,strStartTCL);
		
	}
	
	
	
	/**
	 * Copies only the current chunk's statuses into the caller's map, because CleanData clears the
	 * source on every DumpInFile.
	 */
	public void get_oMCXPIDs_vs_DeleteStatus(HashMap<String,String> oMCXPIDs_vs_DeleteStatus)
	{
		TracesFst.Trace(3,"->"+"DeleteMCXsMechanism.get_oMCXPIDs_vs_DeleteStatus()");
		
		if(oMCXPIDs_vs_DeleteStatus!=null && _oMCXPIDs_vs_DeleteStatus!=null)
			for (String strActionToTakePID:_oMCXPIDs_vs_DeleteStatus.keySet())
				oMCXPIDs_vs_DeleteStatus.put(strActionToTakePID,_oMCXPIDs_vs_DeleteStatus.get(strActionToTakePID));
	
		TracesFst.Trace(3,"_oMCXPIDs_vs_DeleteStatus:"+" "+_oMCXPIDs_vs_DeleteStatus.toString());
		TracesFst.Trace(3,"oMCXPIDs_vs_Status:"+" "+oMCXPIDs_vs_DeleteStatus.toString());
		
		TracesFst.Trace(3,"<-"+"DeleteMCXsMechanism.get_oMCXPIDs_vs_DeleteStatus()");
	}
	

	
	public void Process(com.ralrolin.fst.query.Records iRecsWithCriteria) throws Exception
	{
		TracesFst.Trace(3,"->"+"DeleteMCXsMechanism.Process()");

		iRecsWithCriteria.GetMapColumn_vs_Record("physicalid", _MCXPIDToDelete_vs_Records);
		TracesFst.Trace(3,"ioRecsWithCriteria:"+" "+iRecsWithCriteria.toString());
		
		
	    Set setMCXPIDsToDelete=_MCXPIDToDelete_vs_Records.keySet();
	    
	    String[] arrayPIDs=new String[setMCXPIDsToDelete.size()];
	    setMCXPIDsToDelete.toArray(arrayPIDs);

	    // Each chunk of at most _MAX_MATCHLIST_ IDs goes through DeleteGeneralProcessor into
	    // DumpInFile, so the file gets one Tcl block per chunk.
	    ChunkProcessor.processByChunk(arrayPIDs, new DeleteGeneralProcessor(this),ConstantsDeleteFstMCXs._MAX_MATCHLIST_);
		    
		TracesFst.Trace(3,"<-"+"DeleteMCXsMechanism.Process()");
	}
	
	public void DumpInFile(Set<String> MCXPIDsToDelete) throws Exception
	{

		// The reset must come first because the subclass appends to the Tcl strings. Without it, a
		// second chunk would repeat the first chunk's IDs.
		CleanData();
		
		_mCXsPIDsToDelete=MCXPIDsToDelete;
		// Every ID is marked failed before the subclass runs, so any ID it skips, such as "0",
		// reports the failure text.
		InitStatusToFalse();

		Process();
		
		AppendStatusToExtraDataMap();

		// The ID list is quoted as one Tcl string. With IDs A and B from DeleteFstMCXs this gives
		// set listPhysicalIDs " A B", and the policy line becomes set policy "".
		_setListPIDsForTCL+="\""+_listPIDsForTCL+"\"";
		
		_strMQLCmdAllMCXsToDump=
				"\n"+_setListPIDsForTCL
				+"\n"+_setDeleteOptionForTCL
				+"\n"+_setPolicyForTCL
				+ConstantsDeleteFstMCXs.GetDumpTCL();

		TracesFst.DumpInFile(_mqlFile,_strMQLCmdAllMCXsToDump);
	}
	
	private void CleanData()
	{
		_oMCXPIDs_vs_DeleteStatus=new HashMap<String,String>();
			_mCXsPIDsToDelete=new HashSet<String>();
		_strMQLCmdAllMCXsToDump=new String();
				
		_setListPIDsForTCL="set listPhysicalIDs ";
		_listPIDsForTCL=new String();
		_setDeleteOptionForTCL="set deleteOption"
				+" "+"\"" + ConstantsDeleteFstMCXs._INPUT_ACTION_TO_TAKE_.replace(" ", "").toLowerCase()+"\"";
		_setPolicyForTCL="set policy ";
		_listPoliciesPerPIDForTCL=new String();
	}

	private void InitStatusToFalse()
	{
		for (String strPID:_mCXsPIDsToDelete)
		{
			setToFailed(strPID);
		}
	}
	
	/**
	 * The status header is added to record "0" only if no existing header matches
	 * Constants._STATUS_, ignoring spaces and case. Repeated chunks therefore add it once, while
	 * each ID record still gets its own status.
	 */
	private void AppendStatusToExtraDataMap()
	{
		TracesFst.Trace(3,"->"+"DeleteMCXsMechanism.AppendStatusToExtraDataMap()");
		// key "0" holds the header record
		com.ralrolin.fst.query.Record oHeaders= new com.ralrolin.fst.query.Record();
		if (_oAllMCXPIDs_vs_ExtraData.containsKey("0"))
			oHeaders=_oAllMCXPIDs_vs_ExtraData.get("0");
		boolean isFirstTime=true;
		
		String[] oOldHeadersList=new String[oHeaders.getSize()];

		oHeaders.toArray(oOldHeadersList);

		for (String header:oOldHeadersList)
		{
			if (Util.isEmpty(header)==false && header.replace(" ", "").equalsIgnoreCase(Constants._STATUS_.replace(" ","")))
				isFirstTime=false;
		}
		
		if (isFirstTime==true)
		{
			oHeaders.append(Constants._STATUS_);
			_oAllMCXPIDs_vs_ExtraData.put("0",oHeaders);
		}

		if (_oMCXPIDs_vs_DeleteStatus!=null)
		{
			for (String mcxPID:_oMCXPIDs_vs_DeleteStatus.keySet())
			{
				com.ralrolin.fst.query.Record oData= new com.ralrolin.fst.query.Record();
				if (_oAllMCXPIDs_vs_ExtraData.containsKey(mcxPID))
					oData=_oAllMCXPIDs_vs_ExtraData.get(mcxPID);
				oData.append(_oMCXPIDs_vs_DeleteStatus.get(mcxPID));
					
				_oAllMCXPIDs_vs_ExtraData.put(mcxPID,oData);
			}
		}
		TracesFst.Trace(3,"<-"+"DeleteMCXsMechanism.AppendStatusToExtraDataMap()");
	}
	
	/**
	 * Copies every entry, the "0" header included, into the given map, replacing values under
	 * equal keys, and returns that same map.
	 */
	public HashMap<String,com.ralrolin.fst.query.Record> get_oMCXPIDs_vs_ExtraData(HashMap<String,com.ralrolin.fst.query.Record> ioAllMCXPIDs_vs_ExtraData)
	{
		for (String mcxPID:_oAllMCXPIDs_vs_ExtraData.keySet())
		{
			ioAllMCXPIDs_vs_ExtraData.put(mcxPID,_oAllMCXPIDs_vs_ExtraData.get(mcxPID));
		}

		return ioAllMCXPIDs_vs_ExtraData;
	}
	
	public abstract void Process() throws Exception;
	
	public String get_strMQLCmdAllMCXsToDump() {
		return _strMQLCmdAllMCXsToDump;
	}
	
	/**
	 * A later call for the same ID overwrites the earlier one; this is how success replaces the
	 * failure set by InitStatusToFalse.
	 */
	public void setToSucceeded(String iMCXPID)
	{
		TracesFst.Trace(3,"->"+"DeleteMCXsMechanism.setToSucceeded()");


		if(_statusToDump!=null)
		{

			String strDeleteStatus=_statusToDump.get_succeeded();
			
			_oMCXPIDs_vs_DeleteStatus.put(iMCXPID,strDeleteStatus);
		}


		TracesFst.Trace(3,"_oMCXPIDs_vs_DeleteStatus:"+" "+_oMCXPIDs_vs_DeleteStatus.toString());
		TracesFst.Trace(3,"<-"+"DeleteMCXsMechanism.setToSucceeded()");

	}
	public void setToFailed(String iMCXPID)
	{


		if(_statusToDump!=null)
		{

			String strDeleteStatus=_statusToDump.get_failed();
			
			_oMCXPIDs_vs_DeleteStatus.put(iMCXPID,strDeleteStatus);
			
		}


	}
	
	
	/**
	 * Writes the closing brace and exit after a newline, then closes the file. Without this call,
	 * the eval block opened in the constructor is never closed.
	 */
	public void Finally() throws FileNotFoundException
	{
		
		String strEndTCL=ConstantsDeleteFstMCXs.GetEndTCL();
		strEndTCL="\n"+strEndTCL;
		TracesFst.DumpInFile(_mqlFile,strEndTCL);
		
		if(_mqlFile!=null)
			_mqlFile.close();
	}

	
}
