/*
 * Holds the settings of the delete tool. The constructor registers the CSV, output MQL, filter,
 * action and frozen policy flags on the shared flag set. After parsing, InitSettingsFromFlagValues
 * reads their values and turns ActionToTake into the class name of the matching mechanism. The
 * class also builds the Tcl text for the MQL file: GetStartTCL opens one eval block, GetDumpTCL is
 * repeated once per chunk, and GetEndTCL closes the block. Several results land in static fields,
 * so later readers such as DeleteMCXsMechanism see whatever the latest InitSettingsFromFlagValues
 * call stored.
 */
package com.ralrolin.fst.deleteMCX;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.SRManager.SRTypesManager;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.input.Flag;
import com.ralrolin.fst.input.FlagEnum;

public class ConstantsDeleteFstMCXs extends Constants{
	
		/**
		 * Fully qualified class name chosen from the action, one of the three _ACTION_TO_TAKE_
		 * names below. It stays empty until InitSettingsFromFlagValues runs.
		 */
		public String _ACTION_TO_TAKE_=new String();
		
		public static String _FROZEN_POLICY_=new String();
		
		public String _INPUT_ACTION_TO_TAKE_DELETE="delete";
		public String _INPUT_ACTION_TO_TAKE_PREDELETE="predelete";
		public String _INPUT_ACTION_TO_TAKE_RESTORE="restore";
		

		public String _ACTION_TO_TAKE_PACKAGE="com.ralrolin.fst.deleteMCX";
		
		public String _ACTION_TO_TAKE_DELETE= _ACTION_TO_TAKE_PACKAGE+".DeleteFstMCXs";
		public String _ACTION_TO_TAKE_PREDELETE=_ACTION_TO_TAKE_PACKAGE+".PredeleteFstMCXs";
		public String _ACTION_TO_TAKE_RESTORE=_ACTION_TO_TAKE_PACKAGE+".RestoreFstMCXs";
		
		public static String _CSV_FILTER_=new String();
		public static String _POLICY_FOR_QUERY="policy";
		public static String _OLD_POLICY_HEADER_="Old policy";
		public static String _NEW_POLICY_HEADER_="New policy";
		public static String _STATE_="state";
		public static String _OLD_STATE_HEADER_="Old state policy";
		public static String _DEFAULT_STATE_POLICY="DEFAULT";
		public static String _NEW_STATE_HEADER_="New state policy";
		
		/**
		 * Normalized action text, with spaces removed and lowercased. DeleteMCXsMechanism reads it
		 * to build its Tcl deleteOption line, so it must be set before that line is built.
		 */
		public static String _INPUT_ACTION_TO_TAKE_="";

		
		/**
		 * Chunk size passed to ChunkProcessor.processByChunk, so each Tcl block written by
		 * DeleteMCXsMechanism.DumpInFile covers at most 992 physical IDs.
		 */
		public static int _MAX_MATCHLIST_=992;
	
		public ConstantsDeleteFstMCXs( SRTypesManager iSRTypesManager )
		{	
			super(iSRTypesManager);
			// Without a shared flag set the constructor stops here and registers none of the five
			// flags.
			if (_flags==null)
				return;
			
			_flags.addFlag(new Flag(FlagEnum._INPUT_CSV_PATH_FLAG_,"InputCSVPath","Input.csv path",false,true,true));
			_flags.addFlag(new Flag(FlagEnum._OUTPUT_MQL_PATH_FLAG_,"OutputMQLPath","Output.mql path",false,true,true));
			_flags.addFlag(new Flag(FlagEnum._CSV_FILTER_FLAG_,"CSVFilter","The filter to choose from the Input.csv",false,true,true));
			// ActionToTake is the only flag given a list of allowed values. Its value is still
			// normalized and matched by Extract_ACTION_TO_TAKE_ before use.
			_flags.addFlag(new Flag(FlagEnum._ACTION_TO_TAKE_FLAG_,"ActionToTake",new String[]{"delete","predelete","restore"},"The action to take",false,false,true));
			_flags.addFlag(new Flag(FlagEnum._FROZEN_POLICY_FLAG_,"FrozenPolicy","The name of the policy to apply",false,true,false));

			
		}

	    @Override
	    protected void InitSettingsFromFlagValues() throws Exception
	    {
	    	TracesFst.Trace(2, "->ConstantsDeleteFstMCXs::InitSettingsFromFlagValues()");	     
	    	// The base class reads its own flags first; the three values below are taken only
	    	// after that.
	    	super.InitSettingsFromFlagValues();

	    	_CSV_FILTER_=_flags.GetFlag(FlagEnum._CSV_FILTER_FLAG_).Value();
	    	_ACTION_TO_TAKE_=Extract_ACTION_TO_TAKE_(_flags.GetFlag(FlagEnum._ACTION_TO_TAKE_FLAG_).Value());
	    	_FROZEN_POLICY_=_flags.GetFlag(FlagEnum._FROZEN_POLICY_FLAG_).Value();


	        TracesFst.Trace(2, "->ConstantsDeleteFstMCXs::InitSettingsFromFlagValues()");	     
	    }
	    
	    /**
	     * Strips spaces and lowercases before matching, so "Pre Delete" becomes "predelete" and
	     * maps to com.ralrolin.fst.deleteMCX.PredeleteFstMCXs. The normalized text is stored in
	     * _INPUT_ACTION_TO_TAKE_ before validation, so an invalid value is stored too. Anything
	     * other than the three actions throws. A null value throws from replaceAll.
	     */
	    private String Extract_ACTION_TO_TAKE_(String iValueTAFlag)
	    {
	    	String rACTION_TO_TAKE =iValueTAFlag;

	    	rACTION_TO_TAKE=rACTION_TO_TAKE.replaceAll(" ", "");
	    	rACTION_TO_TAKE=rACTION_TO_TAKE.toLowerCase();
	    	
	    	_INPUT_ACTION_TO_TAKE_=rACTION_TO_TAKE;

	    	
	    	if (rACTION_TO_TAKE.equals(_INPUT_ACTION_TO_TAKE_DELETE))
	    		return _ACTION_TO_TAKE_DELETE;
	    	if (rACTION_TO_TAKE.equals(_INPUT_ACTION_TO_TAKE_PREDELETE))
	    		return _ACTION_TO_TAKE_PREDELETE;
	    	if (rACTION_TO_TAKE.equals(_INPUT_ACTION_TO_TAKE_RESTORE))
	    			return  _ACTION_TO_TAKE_RESTORE;
	    	
	    	String strFlagName=_flags.GetFlag(FlagEnum._ACTION_TO_TAKE_FLAG_).FlagName();
	    	String strError=strFlagName
	      +" has an invalid value. \n"
	      +"Set "
	      +strFlagName
	      +" to Delete, Predelete or Restore value.";
	    	
	    	throw new RuntimeException(strError);
	    }

		/**
		 * Returns a Tcl loop that expects listPhysicalIDs, deleteOption and policy to be set just
		 * before it, as DeleteMCXsMechanism.DumpInFile does. For each ID it reads the reserved
		 * line. A line of exactly seven words is treated as well formed, with its last word as the
		 * lock flag; any other line prints an ERROR. An unlocked object whose workspace id line
		 * has fewer than seven words is deleted when deleteOption is "delete", and otherwise gets
		 * the policy at the same index in the policy list. Every other object gets a WARNING.
		 */
		public static String GetDumpTCL()
		{
			String rStrTCL=new String();

			rStrTCL+="\n"+"#puts listPhysicalIDs:$listPhysicalIDs"+"\n";
			rStrTCL+="set size [llength $listPhysicalIDs]"+"\n";
			rStrTCL+="set sizeOneAttrLine 7"+"\n";
			rStrTCL+="\n";
			rStrTCL+="for {set i 0} {$i<$size} {incr i 1} {"+"\n";
		rStrTCL+="	set physicalID [lindex $listPhysicalIDs $i]"+"\n";
		rStrTCL+="	#puts "+'$'+"physicalID"+"\n";
		rStrTCL+="	set lockedLine [mql print bus "+'$'+"physicalID select reserved;]"+"\n";
		rStrTCL+="	#puts "+'$'+"lockedLine"+"\n";
		rStrTCL+="	set sizeLockedLine [llength $lockedLine]"+"\n";
		rStrTCL+="	if { $sizeLockedLine == $sizeOneAttrLine } {"+"\n";
		rStrTCL+="	set locked [lindex $lockedLine "+'$'+"sizeLockedLine-1]"+"\n";
		rStrTCL+="	#puts -nonewline \"Locked: \""+"\n";
		rStrTCL+="	#puts "+'$'+"locked"+"\n";
		// The doubled backslash leaves \[ and \] in the Tcl text. The brackets therefore reach mql
		// literally instead of starting a Tcl command substitution.
		rStrTCL+="	set dwsIDLine [mql print bus "+'$'+"physicalID select attribute\\[VPLMatt/PLMEntity/workspaceid\\];]"+"\n";
		rStrTCL+="	#puts "+'$'+"dwsIDLine"+"\n";
		rStrTCL+="	set sizeDwsIDLine [llength $dwsIDLine]"+"\n";
		rStrTCL+="	if { [string equal $locked \"FALSE\"] == 1 } {"+"\n";
		rStrTCL+="		if { $sizeDwsIDLine < $sizeOneAttrLine } {"+"\n";
		rStrTCL+="			if { [string equal $deleteOption \"delete\"] == 1 } {"+"\n";
		rStrTCL+="				puts -nonewline ${physicalID}"+"\n";
		rStrTCL+="				puts  \" deleted\""+"\n";
		rStrTCL+="				#puts \"mql delete bus ${physicalID};\""+"\n";
		rStrTCL+="				mql delete bus ${physicalID};"+"\n";
		rStrTCL+="			} else {"+"\n";
		// Policies are matched to IDs by position i, so whenever deleteOption is not "delete" both
		// lists must have the same order and length.
		rStrTCL+="				set policyPerPID [lindex $policy "+'$'+"i ]"+"\n";
		rStrTCL+="				puts -nonewline ${physicalID}"+"\n";
		rStrTCL+="				puts -nonewline \" changed policy to \""+"\n";
		rStrTCL+="				puts ${policyPerPID}"+"\n";
		rStrTCL+="				#puts \"mql modify businessobject \"${physicalID}\" policy \"${policyPerPID}\";\""+"\n";
		rStrTCL+="				mql modify businessobject \"${physicalID}\" policy \"${policyPerPID}\";"+"\n";
		rStrTCL+="			}"+"\n";
		rStrTCL+="		} else {"+"\n";
		rStrTCL+="			puts -nonewline \"WARNING: \""+"\n";
		rStrTCL+="			puts -nonewline ${physicalID}"+"\n";
		rStrTCL+="			puts -nonewline \" not processed because it is inside \""+"\n";
		rStrTCL+="			puts -nonewline [lindex $dwsIDLine "+'$'+"sizeDwsIDLine-1]"+"\n";
		rStrTCL+="			puts \" DWS\""+"\n";
		rStrTCL+="		}"+"\n";
		rStrTCL+="	} else {"+"\n";
		rStrTCL+="		puts -nonewline \"WARNING: \""+"\n";
		rStrTCL+="		puts -nonewline ${physicalID}"+"\n";
		rStrTCL+="		if { $sizeDwsIDLine < $sizeOneAttrLine } {"+"\n";
		rStrTCL+="			puts \" not processed because it is locked\""+"\n";
		rStrTCL+="		} else {"+"\n";
		rStrTCL+="			puts -nonewline \" not processed because it is locked inside \""+"\n";
		rStrTCL+="			puts -nonewline [lindex $dwsIDLine "+'$'+"sizeDwsIDLine-1]"+"\n";
		rStrTCL+="			puts \" DWS\""+"\n";
		rStrTCL+="		}"+"\n";
		rStrTCL+="	} "+"\n";
		rStrTCL+="	} else {"+"\n";
		rStrTCL+="		puts -nonewline \"ERROR: reserve attribute missing from \""+"\n";
		rStrTCL+="		puts "+'$'+"physicalID"+"\n";
		rStrTCL+="	}"+"\n";
		rStrTCL+="}";

			return rStrTCL;
		}
		/**
		 * Opens the Tcl block with tcl; and eval {. The brace stays open until GetEndTCL, so every
		 * chunk written in between runs inside one eval.
		 */
		public static String GetStartTCL()
		{
			String rStrTCL=new String();
			rStrTCL+="tcl;"+"\n";
			rStrTCL+="eval {";

			return rStrTCL;
		}
		/**
		 * Closes the brace opened by GetStartTCL and exits. DeleteMCXsMechanism.Finally writes
		 * this once, after the last chunk.
		 */
		public static String GetEndTCL()
		{
			String rStrTCL=new String();
			rStrTCL+="}"+"\n";
			rStrTCL+="exit;";

			return rStrTCL;
		}

		
}
