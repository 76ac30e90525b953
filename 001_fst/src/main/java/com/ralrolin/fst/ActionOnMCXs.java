/*
 * Base action with empty hooks: the launchers call Init once, then RecoverData and TreateMCXs for
 * each page, then Finally.
 */
package com.ralrolin.fst;

import matrix.db.Context;

public class ActionOnMCXs 
{
	protected Context _Ctx;

	public ActionOnMCXs(Context Ctx)
	{
		_Ctx = Ctx;	
	}
	
	public void Init()
	{	
	}
			
	public void TreateMCXs() throws Exception 
	{
	}

	public void RecoverData(PageExtractData pageExtractData) 
	{
	}

	public void RecoverData(PageExtractDataInExpandedAssembly pageExtractData)
	{
	}

	public void Finally() 
	{
	}

}
