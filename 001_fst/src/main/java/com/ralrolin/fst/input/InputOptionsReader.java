/*
 * Turns command-line arguments and a properties file into one map from lowercased flag name to raw
 * value, rejecting any name given twice across both sources. The command line is read as
 * consecutive "-name value" pairs, and "-h" prints help through Constants and ends the process.
 * Errors in flag syntax print to the screen and exit, while a missing, dash-prefixed or repeated
 * value throws IllegalArgumentException.
 */
package com.ralrolin.fst.input;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.Util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

// Read inputs (like option from command line or properties input file)
public class InputOptionsReader 
{
	Constants _consts;
	
	public InputOptionsReader(
			Constants iConsts
	)
	{
		if(iConsts == null){throw(new IllegalArgumentException("iConsts is null inside InputOptionsReader()"));}
		_consts = iConsts;
	}
	
	public void ReadCmdInputOptions(
			String[]              iArgs,
			Map<String, String>   ioInputMap
			) 
	{
		// A null map or argument array reads nothing.
		if(ioInputMap == null || iArgs == null){return;}
        int iFlagIdx = 0;
        
        while(iFlagIdx  < iArgs.length)
        {          

        	// Get next flag (must be like "-flag")
            String lFlag = iArgs[iFlagIdx].toLowerCase();
            // Exits the process with status 1 here rather than throwing.
            if(!lFlag.startsWith("-"))
            {
            	TracesFst.PrintErrorToScreen("\""+lFlag+"\" is not a flag. Flag of type \"-flag\" was expected.");
            	System.exit(1);
            }
            
            // Get flag name (without "-")
            int lFlagLength = lFlag.length();
            if(lFlagLength <= 1)
            {
            	TracesFst.PrintErrorToScreen("\""+lFlag+"\" is not a flag. Flag of type \"-flag\" was expected.");
            	System.exit(1);
            }
            // Strips the leading dash, so "-Output" becomes "output"; the whole argument was
            // lowercased above, while values keep their case.
            String lFlagName = lFlag.substring(1, lFlagLength);
            if(lFlagName.toLowerCase().equals("h"))
            {
            	PrintHelpCmd();
            	System.exit(0);
            }
            
            // A flag given as the last argument has no value to pair with.
            if(iFlagIdx + 1 == iArgs.length)
            {
            	throw(new IllegalArgumentException("Option missing for -" + lFlagName + "flag."));
            }
            else
            {
                // Get flag value
            	String lFlagValue = iArgs[iFlagIdx + 1];
            	// Any value starting with a dash is taken as a flag, so values such as "-1" cannot
            	// be passed here.
            	if(lFlagValue.startsWith("-"))
            	{
            		throw(new IllegalArgumentException(lFlagValue + " is not an option. Flag's " + lFlagName + " value was expected."));
            	}
            	
            	// Input specified only one time is allowed
            	if(ioInputMap.containsKey(lFlagName))
            	{
            		throw(new IllegalArgumentException(lFlagName + " is specified 2 times. Please remove one occurence."));
            	}
            	ioInputMap.put(lFlagName, lFlagValue);
            }    

            // Advances past the flag and its value: for {"-in","a.csv","-out","b.csv"} the index
            // goes 0, 2, 4 and the map holds in=a.csv and out=b.csv.
            iFlagIdx += 2;
        }
    }
	
	private void PrintHelpCmd()
	{
		_consts.PrintHelpCmd();
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void ReadInputProperties(
			String              iInputPropertiesPath,
			Map<String, String> ioInputMap 
	) throws FileNotFoundException, IOException
	{
		Properties lProperties = new Properties();
        // try-with-resources closes the stream even when load fails; a missing file throws
        // FileNotFoundException.
        try (FileInputStream lStream = new FileInputStream(iInputPropertiesPath)) { lProperties.load(lStream); }

        // Properties.keySet is typed as Set<Object>, hence the raw cast to read the keys as
        // strings.
        for(String lFlag : (Set<String>) (Set) lProperties.keySet())
        {
        	if(Util.isEmpty(lFlag)){continue;}
        	String lFlagName = lFlag.toLowerCase();
        	// Because keys are lowercased, a key already set on the command line, or two file keys
        	// that differ only in case, throws instead of overriding.
        	if(ioInputMap.containsKey(lFlagName))
        	{
        		throw(new IllegalArgumentException(lFlag + " specified as an input 2 times. Please remove one input value."));
        	} 
        	ioInputMap.put(lFlagName, lProperties.getProperty(lFlag));
        }
	}
}
