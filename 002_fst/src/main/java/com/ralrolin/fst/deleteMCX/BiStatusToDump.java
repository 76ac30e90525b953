/*
 * Immutable pair of status texts, success first and failure second, that a delete mechanism
 * records for each physical ID.
 */
package com.ralrolin.fst.deleteMCX;

public class BiStatusToDump 
{
	private String _succeeded=null;
	private String _failed=null;
	
	public BiStatusToDump(String iStrSucceeded, String iStrFailed)
	{
		_succeeded=iStrSucceeded;
		_failed=iStrFailed;
	}
	public String get_succeeded() {
		return _succeeded;
	}
	public String get_failed() {
		return _failed;
	}
	
	
}
