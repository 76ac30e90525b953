/*
 * Parses the user's attribute and filter input. A ';'-separated attribute string is split into
 * Parameters._Attributes. Dotted attribute specs are sorted into an MCX list and a fastener list,
 * and invalid ones are skipped with a warning. The root assembly physical ID is taken out of a
 * filter string.
 */
package com.ralrolin.fst;

import java.util.Arrays;

import matrix.util.StringList;

public class TreatInputServices 
{
	/**
	 * Empty or null input leaves params._Attributes as it was.
	 */
	public static void SplitAttributes(final String inputAttributes, Parameters params)
	{
		if (Util.isEmpty(inputAttributes))
		{
			return;
		}
		else
		{
			params._Attributes = inputAttributes.split(";");
		}
	}

	/**
	 * One-part specs go to the MCX list, without duplicates. Two-part specs starting with "Owner"
	 * are gathered and added after all one-part names, and those starting with "Fastener" go to
	 * the fastener list, without duplicates. Other prefixes, and specs with three or more parts,
	 * are skipped.
	 */
	public static void SplitMCX_FastenerInputAttrs(	final String[] 	inputAttrs,
											   	final StringList  	appendToMCXAttrsList,
											   	final StringList 	appendToFastenerAttrsList)
	{
		TracesFst.Trace (3, ">SeparateMCX_FastenerInputAttrs");

		if (null == inputAttrs)
		{
			return;
		}
		
		TracesFst.Trace (3, "Input attrs=" + Arrays.toString (inputAttrs));

		int iParmsLen                  =0;
		final int iTabSize             = inputAttrs.length;
		final StringList ownerAttrsLst = new StringList();

		for (int i = 0 ; i < iTabSize ; i++)
		{
			final String currSpecAttr =  inputAttrs[i];
			TracesFst.Trace (3, "currSpecAttr: " +  currSpecAttr);
			// Splits on a literal dot, and trailing empty parts are dropped, so "Owner." becomes
			// one part and lands in the MCX list as "Owner".
			String[] parmList =  currSpecAttr.split("\\.");
			iParmsLen         =  parmList.length;

			if (1 == iParmsLen)
			{
				final String objectToRedirectAttr     =  parmList[0];

				if (!appendToMCXAttrsList.contains(objectToRedirectAttr))
				{
					appendToMCXAttrsList.add(objectToRedirectAttr); 
				}
			}
			else
			{
				if (2 == iParmsLen)
				{
					final String objectToRedirectAttr     =  parmList[0];
					final String attrToRecover            =  parmList[1];

					TracesFst.Trace (3, "objectToRedirectAttr: " +  objectToRedirectAttr + " attrToRecover: " +  attrToRecover);

					final int indexOfKartChar        = objectToRedirectAttr.indexOf("[");
					final int indexOfClosingKartChar = objectToRedirectAttr.indexOf("]");

					// The prefix is tested before the bracket check, so a spec with unbalanced
					// brackets is added here and then removed below.
					if (objectToRedirectAttr.startsWith("Owner"))  {ownerAttrsLst.add(currSpecAttr);}
					else if (objectToRedirectAttr.startsWith("Fastener"))
					{
						if (!appendToFastenerAttrsList.contains(currSpecAttr))
						{
							appendToFastenerAttrsList.add(currSpecAttr); 
						}
					}	
					else 
					{
						TracesFst.Trace (0, "WARNING: skipping invalid attribute spec: " + currSpecAttr);
						continue;	
					}

					// A spec with only one of '[' and ']' is skipped: the Owner or Fastener entry
					// added above is taken out again.
					if (Util.XOR( (-1 == indexOfKartChar), (-1 == indexOfClosingKartChar) ))
					{
						TracesFst.Trace (0, "WARNING: skipping invalid attribute spec: " + currSpecAttr);
						ownerAttrsLst.remove(currSpecAttr);
						appendToFastenerAttrsList.remove(currSpecAttr);
						continue;	
					}

					else if(-1 != indexOfKartChar)
					{
						final String chunkIDStr =   objectToRedirectAttr.substring(indexOfKartChar + 1, indexOfClosingKartChar);	
					}

					if (Util.isEmpty(objectToRedirectAttr) || Util.isEmpty(attrToRecover))
					{
						TracesFst.Trace (0, "WARNING: skipping invalid attribute spec: " + currSpecAttr);
						continue;	
					}
				} 
				else
				{
					TracesFst.Trace (0, "WARNING: skipping invalid attribute spec: " + currSpecAttr);
					continue;	
				}
			}
		}

		// Owner specs are added last, after every one-part name.
		appendToMCXAttrsList.addAll(ownerAttrsLst);

		TracesFst.Trace(2, "MCX Input attrs=" +  appendToMCXAttrsList.toString());
		TracesFst.Trace(2, "Fst Input attrs=" +  appendToFastenerAttrsList.toString());
		TracesFst.Trace (3, "<SeparateMCX_FastenerInputAttrs");
	}
	
	/**
	 * Returns the text between the first pair of single quotes after "==" that follows the marker.
	 * For example, "RootAssembly[VPMReference].physicalid=='A1'" gives "A1". Returns "" when the
	 * filter is null or lacks the marker, "==" or the quotes.
	 */
	static public String GetAssemblyIDFromFilter(final String inputFilter)
	{
		String assemblyID = "";
		
		if (null != inputFilter)
		{
			int startIndex = inputFilter.indexOf("RootAssembly[VPMReference].physicalid");
			
			if (-1 != startIndex)
			{
				int beginAssemblyID = inputFilter.indexOf("==", startIndex);
				
				if (-1 != beginAssemblyID)
				{
					int begin1stQuote = inputFilter.indexOf("'", beginAssemblyID);
					// If the first quote is missing, the second search starts at index 0, but the
					// check below still leaves the result as "".
					int begin2ndQuote = inputFilter.indexOf("'", begin1stQuote + 1);
					
					if (-1 != begin1stQuote && -1 != begin2ndQuote)
						assemblyID = inputFilter.substring(begin1stQuote + 1, begin2ndQuote);
				}
			}
		}
		
		return assemblyID;
	}

	/**
	 * Returns true only when the filter contains the root assembly marker; a null filter gives
	 * false.
	 */
	static public boolean CheckAssemblyIDStatusInFilter(final String inputFilter)
	{
		boolean isValid = false;
		
		if (null != inputFilter)
		{
			int existsAssemblyID = inputFilter.indexOf("RootAssembly[VPMReference].physicalid");
			
			if (-1 == existsAssemblyID)
			{
				isValid = false;
			}
			else
			{
				isValid = true;
			}
		}
		
		return isValid;
	}
}
