/*
 * Chunk callback for DeleteMCXsMechanism.Process. It drops empty IDs, removes duplicates through a
 * set, and hands the rest to DumpInFile, which writes one Tcl block per chunk. It returns false on
 * every path, and a null or empty chunk writes nothing.
 */
package com.ralrolin.fst.deleteMCX;

import com.ralrolin.fst.Util;
import com.ralrolin.fst.chunk.IProcessor;

import java.util.HashSet;
import java.util.Set;

public class DeleteGeneralProcessor implements IProcessor
{
	public DeleteMCXsMechanism _deleteMCXsMechanism=null;
	
	public DeleteGeneralProcessor(DeleteMCXsMechanism iDeleteMCXsMechanism)
	{
		_deleteMCXsMechanism=iDeleteMCXsMechanism;
	}
	
	public boolean process(String[] iPIDs) throws Exception   { 
		
		if(iPIDs==null)
			return false;
		
		if(iPIDs.length==0)
			return false;
		
		Set<String> setMCXPIDs=new HashSet<String>();
		
		for (String strMCXPID:iPIDs)
		{
			if ((Util.isEmpty(strMCXPID)==false))
				setMCXPIDs.add(strMCXPID);
		}
		
		_deleteMCXsMechanism.DumpInFile(setMCXPIDs);
		return false;
	}
}
