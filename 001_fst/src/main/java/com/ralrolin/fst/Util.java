/*
 * Static helpers used across the program: empty tests for strings and streams, an exclusive-or,
 * conversions between sets, lists, arrays and maps, and a check for target IDs that a
 * business-object query did not return.
 */
package com.ralrolin.fst;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectItr;
import matrix.db.BusinessObjectWithSelectList;
import matrix.util.StringList;

public class Util 
{
	
	public static boolean isEmpty(final String input)
	{
		return (input == null || "".equals(input));
	}
	
	/**
	 * A PrintStream keeps Object's toString, which is never empty, so in practice only null counts
	 * as empty.
	 */
	public static boolean isEmpty(final PrintStream input)
	{
		if (input == null)
			return true;
		
		return isEmpty(input.toString());
	}
	
	static public boolean XOR(boolean x, boolean y)
	{
		 return ( ( x && !y ) || ( !x && y ) );
	 }
	
	static public String[] set2Array(Set<String> inputSet)
	{
	   if (inputSet == null)
		   return new String[0];
		   
	   String[] array = new String[inputSet.size()];
	   inputSet.toArray(array);
		   
	   return array;
	}
	
	/**
	 * The caller's array must hold at least arrayList.size() elements. Otherwise toArray fills a
	 * new array, and that array is not passed back.
	 */
	static public void ArrayList2Array(final ArrayList<String> arrayList, String[] strOutputArray)
	{
		if (arrayList == null)
			return;

		arrayList.toArray(strOutputArray);
	}
	
	public static void addAttrWithPrefix (final String prefix, 
									  final StringList attrs, 
									  StringList attrsWithPrefix)
	{
		final int len = attrs.size();

		for (int c = 0; c < len; c++)
		{
			attrsWithPrefix.add(prefix+ attrs.get(c));
		}
	}
	
	/**
	 * With keys and values of different lengths the map is left untouched and nothing is reported.
	 * A repeated key keeps its last value.
	 */
	public static void InitHashMap(final String[] keys, final String[] values, HashMap <String, String> mapToPop)
	{
		final int lenKeys = keys.length;
		final int lenVals = values.length;
		
		if( lenKeys != lenVals)
			return;
		
		for(int i = 0 ; i < lenKeys ; i++)
		{
			mapToPop.put(keys[i], values[i]);
		}
		return;
	}
	static public void Coll2ArrayList(Collection<String> oCollection, ArrayList<String> outputArrayList)
	{
		outputArrayList.addAll(oCollection);
	}

	/**
	 * Marks every target false, then true for each selected object whose physicalid matches one.
	 * Targets still false are added to the output set. For example, targets A and B with only A
	 * returned add B.
	 */
	public static void RecoverBONotFoundInDB(final String[] iTargetIDs, final BusinessObjectWithSelectList selObjectList, final Set<String> oTargetsBONotFoundInDB)
	{
		TracesFst.Trace (3, ">RecoverBONotFoundInDB()");

		Map<String, Boolean> targetsByFastQueryStatusMap = new HashMap<String, Boolean>();

		for (String currentTarget : iTargetIDs)
		{
			targetsByFastQueryStatusMap.put(currentTarget, false);
		}

		BusinessObjectWithSelectItr  objItrEff = new BusinessObjectWithSelectItr(selObjectList);
		
		while (objItrEff.next())
		{
			final BusinessObjectWithSelect  boEff = objItrEff.obj();
			final String InstPIDFrSelect           = boEff.getSelectData("physicalid");
			
			if (!Util.isEmpty(InstPIDFrSelect) && targetsByFastQueryStatusMap.containsKey(InstPIDFrSelect)) 
			{
				targetsByFastQueryStatusMap.put(InstPIDFrSelect, true);
			}
		}
		
		for (String targetID : iTargetIDs)
		{
			if (!targetsByFastQueryStatusMap.containsKey(targetID) || (!targetsByFastQueryStatusMap.get(targetID)))
			{
				oTargetsBONotFoundInDB.add(targetID);
			}
		}
		TracesFst.Trace (3, "oTargetsBONotFoundInDB: " + oTargetsBONotFoundInDB.toString());
		TracesFst.Trace (3, "<RecoverBONotFoundInDB()");
	}
}
