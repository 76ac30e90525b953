/*
 * Holds one named configuration option: its lowercase lookup key, its help text, an optional set
 * of allowed values and its current value. The value starts as a default and is replaced through
 * SetFlagValueFromUser after being checked against that set. Unless case keeping is on, the
 * default, every allowed value and every user value are lowercased, so matching ignores case.
 * Print and PrintHelp write to the trace only when the flag is not a debug flag or the test-mode
 * string passed in is "true". AddGeneratedDate rewrites the value into a dated path.
 */
package com.ralrolin.fst.input;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.Util;

import java.util.HashSet;
import java.util.Set;

public class Flag 
{
	private FlagEnum _flagEnum;
	private String _flagName;
	private String _flagKey;
	private String _help;
	
	/**
	 * Allowed values; when empty, ValidateValueFromUser accepts any value.
	 */
	private Set<String> _flagDefinitionDomain = new HashSet<String>();
	/**
	 * Current value; it stays an empty string when no default or domain is given, which
	 * FinalFlagValueValidation rejects.
	 */
	private String _flagValueFromUser = new String();
	
	private boolean _bDebugFlag = true;
	private boolean _bKeepUserCaseForFlagValue = false;
	private boolean _bObligatoryFlag      = false;
	
	/**
	 * Builds a flag with no default and no allowed-value set, so any non-null value is accepted
	 * later.
	 */
	public Flag(
			FlagEnum iFlagEnum,
			String iFlagName,
			String iHelp,
			boolean iBDebugFlag,
			boolean iBKeepUserCase,
			boolean iBObligatoryFlag)
	{
		if(Util.isEmpty(iFlagName))
		{
			throw(new IllegalAccessError("Trying to create an empty flag"));
		}
		_flagEnum = iFlagEnum;
		_flagName = iFlagName;
		_flagKey = _flagName.toLowerCase();
		_help = iHelp;
		
		_bDebugFlag = iBDebugFlag;
		
		_bKeepUserCaseForFlagValue = iBKeepUserCase;
		_bObligatoryFlag           = iBObligatoryFlag;
	}
	
	/**
	 * Builds a flag restricted to the given values; InitFlagDefinitionDomain makes the first of
	 * them the default.
	 */
	public Flag(
			FlagEnum    iFlagEnum,
			String      iFlagName,
			String[]    iFlagDefinitionDomain,
			String      iHelp,
			boolean     iBDebugFlag,
			boolean     iBKeepUserCase,
			boolean     iBObligatoryFlag
	) 
	{
		if(Util.isEmpty(iFlagName))
		{
			throw(new IllegalAccessError("Trying to create an empty flag"));
		}
		
		_flagEnum = iFlagEnum;
		
		_flagName = iFlagName;
		_flagKey = _flagName.toLowerCase();
		
		_help = iHelp;
		
		_bDebugFlag        = iBDebugFlag;
		_bKeepUserCaseForFlagValue = iBKeepUserCase;
		
		_bObligatoryFlag = iBObligatoryFlag;
		
		InitFlagDefinitionDomain(iFlagDefinitionDomain);
	}
	
	/**
	 * Builds a flag with a free value that starts as iFlagDefaultValue, lowercased unless case is
	 * kept; a null default throws.
	 */
	public Flag(
			FlagEnum    iFlagEnum,
			String      iFlagName,
			String      iFlagDefaultValue,
			String      iHelp,
			boolean     iBDebugFlag,
			boolean     iBKeepUserCase,
			boolean     iBObligatoryFlag
	)
	{
		if(Util.isEmpty(iFlagName))
		{
			throw(new IllegalAccessError("Trying to create an empty flag"));
		}
		
		_flagEnum = iFlagEnum;
		
		_flagName = iFlagName;
		_flagKey = _flagName.toLowerCase();
		
		_help = iHelp;
		
		_bDebugFlag = iBDebugFlag;
		_bKeepUserCaseForFlagValue = iBKeepUserCase;
		_bObligatoryFlag = iBObligatoryFlag;
		
		if(iFlagDefaultValue == null) {throw(new IllegalArgumentException("Trying to initiate flag's default value with a null string set"));}
		
		_flagValueFromUser = iFlagDefaultValue;
		if(!_bKeepUserCaseForFlagValue){_flagValueFromUser = _flagValueFromUser.toLowerCase();}
	}
	
	public void InitFlagDefinitionDomain(
			String[] iDefinitionDomain
	)
	{
		if(iDefinitionDomain == null || iDefinitionDomain.length == 0) {throw(new IllegalArgumentException("Trying to initiate flag's definition domain with a null string set or an empty one"));}
		
		// Only the first element becomes the default, after case folding: for {"Yes","No"} without
		// case keeping the set is {"yes","no"} and the value is "yes". A second call adds to the
		// existing set and resets the default to its own first element.
		boolean bFirstValue = true;
   		for(String lStringInDomain : iDefinitionDomain)
   		{
   			// Folding before both the default and the set keeps them comparable with the
   			// lowercased user values.
   			if(!_bKeepUserCaseForFlagValue){lStringInDomain = lStringInDomain.toLowerCase();}
   			if(bFirstValue == true)
   			{
   				_flagValueFromUser = lStringInDomain;
   				bFirstValue = false;
   			}
   			_flagDefinitionDomain.add(lStringInDomain);
   		}
	}
	
	public void SetFlagValueFromUser(String iValueFromUser)
	{
		if(iValueFromUser == null)
		{
			throw(new IllegalArgumentException(_flagName + " value is null. Please specify a valid value"));
		}
		
		String lValue = iValueFromUser;
		if(!_bKeepUserCaseForFlagValue){lValue = iValueFromUser.toLowerCase();}
		
		// Case folding happens before the domain check, so "NO" is accepted for the domain {"no"}
		// when case is not kept.
		if(ValidateValueFromUser(lValue))
		{
			_flagValueFromUser = lValue;
		}
		else
		{
			throw(new IllegalArgumentException(iValueFromUser +" is not a valid value for "+ _flagName +" flag"));
		}
		
		// Runs after the value is stored, so on an obligatory flag without a domain, an empty
		// value replaces the old value and then throws.
		if(Util.isEmpty( _flagValueFromUser) && _bObligatoryFlag == true)
		{
			throw(new IllegalArgumentException(_flagName +" must be defined. Please define " + _flagName ));
		}
	}
	
	/**
	 * An empty domain means unrestricted; otherwise the already folded value must be an exact,
	 * case-sensitive member.
	 */
	private boolean ValidateValueFromUser(
			String iValueFromUser
	)
	{
		if(_flagDefinitionDomain == null || _flagDefinitionDomain.isEmpty())
		{
			return(true);
		}
		
		if(_flagDefinitionDomain.contains(iValueFromUser))
		{
			return(true);
		}
		
		return(false);	
	}
	
	public String FlagName()
	{
		return(_flagName);
	}
	
	public String FlagKey()
	{
		return _flagKey;
	}
	
	/**
	 * Unlike SetFlagValueFromUser, checks emptiness whatever the obligatory setting is; callers
	 * decide which flags it applies to.
	 */
	public void FinalFlagValueValidation()
	{
		if(Util.isEmpty(_flagValueFromUser))
		{
			throw(new IllegalArgumentException("Flag " + _flagName + "'s value is not set. This flag is obligatory."));
		}
	}
	
	public void PrintHelp(
			String pTestMode
	)
	{
		// Debug flags stay hidden unless test mode is "true", in any case; other flags always
		// print.
		if(_bDebugFlag && !pTestMode.equalsIgnoreCase("true"))
		{return;}
		
		TracesFst.Trace(0, _flagName + ": " + _help);
		if(_flagDefinitionDomain != null && !_flagDefinitionDomain.isEmpty())
		{
			TracesFst.Trace(0, "\tValues expected: " + _flagDefinitionDomain.toString());
		}
		
		// The current value is shown as the default, so once a user value is set, that value is
		// reported instead.
		if(!Util.isEmpty(_flagValueFromUser))
		{
			TracesFst.Trace(0, "\tDefault value: " + _flagValueFromUser);
		}
		
		if(_bKeepUserCaseForFlagValue == true)
		{TracesFst.Trace(0, "\tCase sensitive");}
		
		if(_bObligatoryFlag)
		{
			TracesFst.Trace(0, "\tObligatory flag");
		}
	}
	
	public void Print(
			String pTestMode
	)
	{
		// The warning depends on this flag's own value, not on pTestMode.
		if(_flagEnum.equals(FlagEnum._TEST_MODE_FLAG_) && this.Value().equalsIgnoreCase("true"))
		{
			TracesFst.output(
					"=====================================\n" +
					"WARNING: TEST mode on: Simulating broken SRs (1 SR out of 2 is broken).\n"+
					"         You are in dev mode...\n" +
					"====================================="
			);
		}
		
		// We don't consider help flag in here
		if(_flagEnum.equals(FlagEnum._HELP_FLAG_) == true)
		{
			return;
		}
		
		// We trace all inputs in trace file in test mode
		if(_bDebugFlag && !pTestMode.equalsIgnoreCase("true"))
		{return;}
		
		TracesFst.Trace(0, _flagName  + " = " + _flagValueFromUser);
		
		// Reports a missing obligatory value on screen but, unlike SetFlagValueFromUser, does not
		// throw.
		if(_bObligatoryFlag && Util.isEmpty(_flagValueFromUser))
		{TracesFst.PrintErrorToScreen(_flagName  + " must be defined. Please define the " + _flagName);}
	}
	
	public void PrintInDebugMode()
	{
		TracesFst.Trace(0, _flagName + " = " + _flagValueFromUser);
	}
	
	public String Value()
	{
		return(_flagValueFromUser);
	}
	
	public FlagEnum getFlagEnum() 
	{
		return _flagEnum;
	}
	
	public void AddGeneratedDate()
	{
		if(Util.isEmpty(_flagValueFromUser))
		{return;}
		
		// Empty values are left alone; other values are passed to TracesFst with the batch start
		// time to get a path that begins with the date.
		_flagValueFromUser = TracesFst.GetDatedPathWithDateAtBegining(_flagValueFromUser, Constants._BATCH_START_TIME_);
	}
	
	public String GetFlagValue()
	{
		return _flagValueFromUser;
	}
}
