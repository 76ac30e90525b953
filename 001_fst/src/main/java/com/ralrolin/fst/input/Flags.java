/*
 * Collects Flag objects in a map keyed by their FlagEnum and runs operations across all of them.
 * These cover printing values or help with the test-mode value read from the test-mode flag,
 * putting dates onto the output paths, and lookup by name or by enum. Adding a second flag with
 * the same enum replaces the first. The map is a HashMap, so the order in which flags are printed
 * is not fixed.
 */
package com.ralrolin.fst.input;

import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.Util;

import java.util.HashMap;
import java.util.Map;

// Contains the configuration flags
public class Flags 
{
	Map<FlagEnum, Flag> _flags = new HashMap<FlagEnum, Flag>();
	public Flags()
	{
		
	}
	
	public void addFlag(Flag iFlag)
	{
		if(iFlag == null || _flags == null)
		{
			return;
		}
		_flags.put(iFlag.getFlagEnum(), iFlag);
	}
	
	/**
	 * Acts only when the generate-date flag exists and its value equals "true" ignoring case; then
	 * the CSV, trace and MQL output paths each get the date if they are registered.
	 */
	public void AddGeneratedDateIfNeeded()
	{
		Flag lGenerateDateFlag = _flags.get(FlagEnum._GENERATE_DATE_FLAG_);
		if(lGenerateDateFlag == null){return;}
		String lGenerateData = lGenerateDateFlag.GetFlagValue();
		if(Util.isEmpty(lGenerateData) ||  !lGenerateData.equalsIgnoreCase("true"))
		{return;}
		
		Flag lOuput = _flags.get(FlagEnum._OUTPUT_CSV_PATH_FLAG_);
		if(lOuput != null)
		{
			lOuput.AddGeneratedDate();
		}
		
		Flag lTrace = _flags.get(FlagEnum._OUTPUT_TRACES_PATH_FLAG_);
		if(lTrace != null)
		{
			lTrace.AddGeneratedDate();
		}
		
		Flag lOuputMQL = _flags.get(FlagEnum._OUTPUT_MQL_PATH_FLAG_);
		if(lOuputMQL != null)
		{
			TracesFst.Trace(3, "MQLPath flag exisits");
			lOuputMQL.AddGeneratedDate();
		}
		else
		{
			TracesFst.Trace(3, "MQLPath flag is null");
		}
	}
	
	public void Print()
	{
		if(_flags==null){return;}
		
		Flag lTestMode = _flags.get(FlagEnum._TEST_MODE_FLAG_);
		// Defaults to "false" when no test-mode flag is registered, which hides debug flags in
		// Flag.Print.
		String lTestModeValue = "false";
		if(lTestMode != null)
		{
			lTestModeValue = lTestMode.GetFlagValue();
		}
		
		for(FlagEnum lFlagEnum : _flags.keySet())
		{
			Flag lFlag = _flags.get(lFlagEnum);
			if(lFlag == null){continue;}
			
			lFlag.Print(lTestModeValue);
		}
	}
	
	public void PrintHelp()
	{
		Flag lTestMode = _flags.get(FlagEnum._TEST_MODE_FLAG_);
		String   lTestModeValue = "false";
		if(lTestMode != null)
		{
			lTestModeValue = lTestMode.GetFlagValue();
		}
		
		if(_flags==null){return;}
		for(FlagEnum lFlagEnum : _flags.keySet())
		{
			Flag lFlag = _flags.get(lFlagEnum);
			if(lFlag == null){continue;}
			
			lFlag.PrintHelp(lTestModeValue);
		}
	}
	
	public void PrintDebugMode()
	{
		if(_flags==null){return;}
		for(FlagEnum lFlagEnum : _flags.keySet())
		{
			Flag lFlag = _flags.get(lFlagEnum);
			if(lFlag == null){continue;}
			lFlag.PrintInDebugMode();
		}
	}

	/**
	 * Scans every flag and matches FlagName ignoring case; returns null when none matches, unlike
	 * the enum overload, which throws.
	 */
	public Flag GetFlag(
			String iFlagName
	)
	{
		if(_flags==null){return null;}
		for(FlagEnum lFlagEnum : _flags.keySet())
		{
			Flag lFlag = _flags.get(lFlagEnum);
			if(lFlag == null){continue;}
			if(lFlag.FlagName().equalsIgnoreCase(iFlagName))
			{
				return lFlag;
			}
		}
		return null;
	}
	
	public Flag GetFlag(
			FlagEnum iFlagE
	)
	{
		if(_flags==null){return null;}
		for(FlagEnum lFlagEnum : _flags.keySet())
		{
			Flag lFlag = _flags.get(lFlagEnum);
			if(lFlag == null){continue;}
			if(lFlag.getFlagEnum().equals(iFlagE))
			{
				return lFlag;
			}
		}
		throw(new IllegalArgumentException("Flag "+iFlagE + " does not exist"));
	}
}
