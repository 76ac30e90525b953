/*
 * Provides static tracing shared by the whole program. The output stream, the numeric level
 * threshold and the query-trace switch are static fields, set through initTrace, Set_TRACE_LEVEL_
 * and Set_QUERY_TRACES_. A message prints when its level is at or below the threshold, which
 * starts at 0, so only level 0 prints by default. Query traces also need the switch. Level 0
 * counts as an error and is echoed to System.out when the output is a file.
 */
package com.ralrolin.fst;

import com.ralrolin.fst.query.QueryServices;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import matrix.util.StringList;

public final class TracesFst
{
	private static PrintStream _Output = null;
	private static boolean 	   _QUERY_TRACES_ = false;
	
	private static int _TRACE_LEVEL_ = 0;
	
	public static void initTrace()
	{
		_Output = System.out;
	}
	/**
	 * Ignores the threshold: prints whenever also is true.
	 */
	public final static void Trace(final int level, final Object trace, Boolean also)
	{
		boolean err = level == 0;
		if(also)
			internalTrace(trace, err);
	}
	
	public final static void Trace(final int level, final Object trace)
	{
		boolean err = level == 0;
		// With the threshold at 2, levels 0, 1 and 2 print and 3 does not.
		if(level <= _TRACE_LEVEL_)
			internalTrace(trace, err);
	}
	
	public static final void Trace(final int level, final SRInfo oSRInfo)
	{
		Trace( level, oSRInfo.toString());
	}
	
	public final static void TraceQuery(final int level, final Object trace)
	{
		boolean err = level == 0;
		if((Get_QUERY_TRACES_() && level <= _TRACE_LEVEL_))
			internalTrace(trace, err);
	}
	
	public static void TraceMQLRelQueryForCmd(final int level, final String srType, final String mcxType,
										   final StringList pids, final StringList types)
	{

		StringBuilder sbSRQuery = QueryServices.buildMQLRelQueryForCmd(srType, mcxType, pids, types);	
		TracesFst.Trace (level, "SRs query: " + sbSRQuery.toString());
	}
	
	/**
	 * A file is opened only while no stream is set yet, so a path given after the first stream is
	 * in place has no effect. An empty path, or a file that cannot be opened, falls back to
	 * System.out.
	 */
	public static synchronized void initTrace(String tracePath) 
						throws Exception
	{
		if(!Util.isEmpty(tracePath))
		{
			try
			{
				if(_Output == null)
					_Output = new PrintStream(tracePath);
			}
			catch(Exception e)
			{
				System.err.println("Unable to write to " + tracePath + " redirecting output to err");
				initTrace();
			}
		}
		else
		{
			initTrace();
		}
	}
	
	public final static void internalTrace(final Exception trace) 
	{
		trace.printStackTrace(_Output);
	}
	
	/**
	 * An error goes to the configured stream, and again to System.out when that stream is not
	 * System.out, so it also reaches the console.
	 */
	private final static void internalTrace(final Object trace, boolean isError)
	{
		PrintStream out = getOutput();

		out.println(trace);
		
		if(isError)
			if(out != System.out)
				System.out.println(trace);
	}
	
	/**
	 * Falls back to System.out when no stream has been set yet.
	 */
	private static PrintStream getOutput()
	{
		if(!Util.isEmpty(_Output))
			return _Output;
		
		return System.out;
	}
	
	public final static void output(final Object trace)
	{
		Trace(0,trace);
	}
	
	public static void outputTime(final long oldMillis, final long newMillis, final String message)
	{
		output(GetTime(newMillis - oldMillis) + "-->" +  message);	
	}
	
	/**
	 * Splits millis into parts that each stay below their unit. For example, 3723004 gives
	 * "01h02m03s04ms". The milliseconds use %02d, so 250 prints as "250".
	 */
	public static String GetTime(final long millis)
	{
		String time =  new String();

		long hours = TimeUnit.MILLISECONDS.toHours(millis);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
		long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
		long miliseconds = millis - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(millis));
		
		time = String.format(  "%02dh%02dm%02ds%02dms", hours, minutes, seconds, miliseconds);
		
		return time;
	}

	/**
	 * Formats the current time in the default time zone. The result has no spaces or colons.
	 */
	public static String GetNowDate()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");   
		
		String nowDate = sdf.format(new Date());
		
		return nowDate;
	}
	
	public static void Set_TRACE_LEVEL_(int traceLevel)
	{
		_TRACE_LEVEL_ = traceLevel;
	}
	
	public static void Set_QUERY_TRACES_(boolean bQueryTracesFast)
	{
		_QUERY_TRACES_ = bQueryTracesFast;
	}
	
	private static boolean Get_QUERY_TRACES_()
	{
		return _QUERY_TRACES_;
	}
	
	/**
	 * Prints the list of SR types to recover, taken from Constants._SRTypesManager.
	 */
	public static void TraceSRsStatistics(final int iTraceLevel, Set<String> fastIDs, Map<String, SRInfo> srInfos)
	{
        TracesFst.Trace(iTraceLevel, "strEnumSRTypes: " + Constants._SRTypesManager.getForPrint_SR_TYPES_TO_RECOVER_());

        for (String fastID : fastIDs)
        {
            final SRInfo oSRInfo = srInfos.get(fastID);
            if (oSRInfo != null)
            {
            }
        }
    }

	/**
	 * Builds the query text only when query traces are on, and the level threshold still applies
	 * when printing.
	 */
	public static void TraceMQLBOQueryForCmd(final int level, final String srType, final String mcxType,
									   final StringList fastenerChunk) 
	{
		if( Get_QUERY_TRACES_() )
		{
			StringBuilder sMQLBOQueryForCmd = QueryServices.buildMQLBOQueryForCmd(srType, mcxType, fastenerChunk);
			TracesFst.Trace (level, "MCXs query: " + sMQLBOQueryForCmd.toString());  
		}
	}

	/**
	 * A null stream is ignored.
	 */
	public static void DumpInFile(PrintStream oFileStream, final String buffToDump)  throws FileNotFoundException
	{
		if (null != oFileStream)
		{
			oFileStream.println(buffToDump);
		}
	}
	
	/**
	 * Inserts "_" + datePref before the file name's extension, or at the end when it has none. For
	 * example, "out.txt" with "D" gives "out_D.txt" and "out" gives "out_D".
	 */
	public static String GetDatedPathWithDateAtEnd(final String inPath, final String datePref)
	{
		int pos = inPath.lastIndexOf('.' );

		CharSequence subPath = new String();

		int len = inPath.length();

		// A dot counts as an extension only after the last '/'. So "a.b/c" with "D" gives
		// "a.b/c_D".
		if (pos > inPath.lastIndexOf('/') && pos < len  ) { subPath = inPath.subSequence(pos, len ); }
		
		String out = inPath.substring(0, len - subPath.length()) + "_" + datePref + subPath;

		return out;
	}
	
	public static String GetDatedPathWithDateAtBegining(final String inPath, final String datePref)
	{
		if (Util.isEmpty(inPath))
		{
			TracesFst.output ("ERROR: Impossible to get a dated path: the file path is missing. \nPlease check your specified paths.");
			return inPath;
		}
		
		// 47 is the char code of '/'. For example, "dir/log.txt" with "D" gives "dir/D_log.txt",
		// and "log.txt" gives "D_log.txt". An empty path is reported and returned unchanged.
		int pos = inPath.lastIndexOf( 47 );

		CharSequence 	subPath 	= inPath;
		int 						len 	= inPath.length();

		if (pos >= 0 && pos < len  )
		{
			subPath = inPath.subSequence(pos + 1, len);
		}

		// Without a '/', pos is -1, so the prefix is empty and the date goes at the very start.
		String out = inPath.substring(0, pos + 1) + datePref + "_" + subPath;

		return out;
	}

	/**
	 * Always writes to System.err, whatever the trace settings.
	 */
	public static void PrintErrorToScreen(final String errorLocalization)
	{
		String errorMsg = "===== ERROR: " + errorLocalization + " =====";
		
		System.err.println(errorMsg);
	}
}
