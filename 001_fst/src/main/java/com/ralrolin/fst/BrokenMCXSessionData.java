/*
 * Groups the targets pointed to by MCXs, split into fasteners and parts, with the target-to-SR,
 * MCX info and SR-to-MCX maps. clear empties all six collections so one instance can be reused
 * between runs.
 */
package com.ralrolin.fst;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BrokenMCXSessionData
{
	public final Set _PointedByMCX = new HashSet();
	public final Set _FstPointedByMCX = new HashSet();
	public final Set _PartsPointedByMCX = new HashSet();
	public final Map _TargetsPIDs2SRPID = new HashMap();
	public final Map MCXPID2MCXInfo = new HashMap();
	public final Map SRId2MCXId = new HashMap();
	
	
	public void clear()
	{
		_TargetsPIDs2SRPID.clear();
		_PointedByMCX.clear();
		_FstPointedByMCX.clear();
		_PartsPointedByMCX.clear();
		MCXPID2MCXInfo.clear();
		SRId2MCXId.clear();
	}
}
