package com.ralrolin.fst;

import com.ralrolin.fst.SRManager.SRTypesManager;
import com.ralrolin.fst.input.Flag;
import com.ralrolin.fst.input.FlagEnum;
import com.ralrolin.fst.input.Flags;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class contains the different constants we use
 * across the tool. It allows to manage different type of 
 * run through sub class, such as the class ConstantsCheckBroken.
 *
 */
public class Constants{
		
	/**
	 * Static, so every Constants instance and subclass registers flags into and reads values from
	 * this one shared set.
	 */
	public static Flags _flags = new Flags();
	
	// Some constants
	public static String _Nb_Broken_Links_Label_ = "Number of broken links";
	public static String _Type_Broken_Links_Label_ = "Type of broken links";
	public static final String _Validity_Status_ = "Validity";

	/**
	 * Starting date. To be initialised at the begining of the 
	 * job
	 */
	public static String _BATCH_START_TIME_ = TracesFst.GetNowDate();

	
	/**
	 * The define the different types of SRs. Depending 
	 * on them, this can use different mechanisms
	 */
	protected static SRTypesManager _SRTypesManager;

	public static final String _SR_2CNX_ = "to[VPLMrel/PLMConnection/V_Owner].from.";
	public static final String _Product_Ref_ = "PRODUCT/VPMReference";
	public final String _FST_CNX_ = "CATMCXAssembly/CATMCXMechanicalConnection";

	public static final String _Product_Inst_ = "PRODUCT/VPMInstance";

	/*******************************************************************************************************/
	/*******************************************************************************************************/
	
	// Choose the type of query to be used
	public enum _QueryMakerEnum_ {
		QueryBySR, QueryByMCX, QueryByCNX, TESTFstInfo
	};
	
	
	/**
	 * Default until InitSettingsFromFlagValues overwrites it with the QueryMaker flag value.
	 */
	public static _QueryMakerEnum_ _QueryMaker_ = _QueryMakerEnum_.QueryByMCX;
	
	// This variable allows to limit the number of MCXs to query on.
	// If it is equals 0, no limitation is applied.
	// Otherwise, it will parse the first MCX_LIMIT records found
	public static short _MCX_LIMIT_ = 0;
	
	// Enable/disable test mode
	private static boolean _TEST_ = false;  // Enable TEST mode
	/**
	 * Counter read and incremented only by _TEST_IS_BROKEN_, and only while test mode is on.
	 */
	private static int _IS_BROKEN_ = 0;  // This value alternates to get both invalid and valid PIDs
	
	// The CSV separator
	public static String _CSVSEPARATOR_ = ",";
	
	// The SR types
	public final String _PART_SR_TYPE_ = "Part";
	public final String _FST_SR_TYPE_ = "Fst";

	/* PLMDBRelationship related attributes */
	public static final String _FROM_ = "from";  // Define the 'from'
	public static final String _TYPE_ = "type";  // Define the 'Type' attribute
	public static final String _V_EXIST_ = "exists";  // Define the 'Exists' attribute
	
	/* SR ATTRIBUTES */
	// Construction path
	public static final String _V_ROLE_ = "attribute[VPLMatt/VPMSemanticRelation/V_Role]";  
	// General attributes
	public static final String _PID_ = "physicalid";  // PIDs related attributes
	public static final String _ID_ = "path.id";  // Relationships ID attribute
	// Targets
	public static final String _V_TARGET_PIDS = "attribute[VPLMatt/VPMSemanticRelation/V_TargetPIDs]";  
	public static final String _V_TARGET_TYPES_ = "attribute[VPLMatt/VPMSemanticRelation/V_TargetTypes]";  
	
	/* QUERING TO ALL THE SRs CONNECTED TO AN MCX */
	public static final String _TO_SR_ = "to[VPLMrel/VPMSemanticRelation]";
	public static final String _PATHS_SR_ = "paths[SemanticRelation]";
	public static final String _ROLE_ = "path.attribute[Role]";
	public static final String _TARGET_PIDS_ = "path.element.physicalid";
	public static final String _TARGET_TYPES_ = "path.element.type";
	public static final int NB_OBJECTS_IN_CHUNK = 900; // Maximum number of object to query at one time
	
	public final String _MODIFIED_ = "modified";  // The modification time of the object
	public static String _WORKSPACEID_ = "attribute[PLMEntity.workspaceid]";  // The workspace id of the object
	
	public static final String _V_EFFECTIVITY_ = "attribute[PLMInstance.V_EffectivityCompiledForm]";
	public static final String _REL_PLMINSTANCE_ = "VPLMrel/PLMInstance";  // The relationship form VPLMrel/PLMInstance
	
	// This array gives the attributes to dump by default to the .CSV report
	public final String _BY_DEFAULT_ATTRS_TO_DUMP_[] = {"MCXPID", "Number of broken links", "Type of broken links"};
	
	// The page size during queries
	public static short _PAGE_SIZE_ = 10000;  // Default value is 10000
	
	public static String _STATUS_ = "Status";

	
	// The input id
	public static final String _OWNER_PID_ = "from.physicalid";
	
	public static final String _OWNER_TYPE_ = "from.type";
	
	public static String _QUERY_FILTER_ = new String();
	
	public static String _ASSEMBLY_HEADER = "Root Assembly ID";
	
	public static String _ASSEMBLY_NAME = new String();
	
	// Variable to work with former services or new ones
	
	public static String _TYPING_ = "new";
	
	public static String _PLMINSTANCE_ = "PLMInstance";

	public static String _MCXType = "CATMCXMechanicalConnection";
	
	/*******************************************************************************************************/
	/*******************************************************************************************************/
	
	// Getter
	public static SRTypesManager Get_SRTypesManager(){
		return _SRTypesManager;
	}
	
	/**
	 * Registers no flags, so ProcessInputs on an instance built this way has no flags to match any
	 * input key against.
	 */
	public Constants(){
		
	}

	/**
	 * Registers the flags shared by every kind of run. Subclass constructors call this first and
	 * then add their own flags to the same static set.
	 */
	public Constants(SRTypesManager iSRTypesManager){
		_SRTypesManager = iSRTypesManager;
		_flags.addFlag(new Flag(FlagEnum._INPUT_PROPERTIES_PATH_FLAG_, "InputPropertiesPath", "Input.properties path", 
				/*Debug*/false, true, false));
		_flags.addFlag(new Flag(FlagEnum._OUTPUT_CSV_PATH_FLAG_, "OutputCSVPath", "OutputCSV.txt path", 
				/*Debug*/false, true, /*Obligatory*/true));
		_flags.addFlag(new Flag(FlagEnum._OUTPUT_TRACES_PATH_FLAG_, "OutputTracesPath", "OutputTraces.txt path", 
				/*Debug*/false, true, false));
		_flags.addFlag(new Flag(FlagEnum._PAGE_SIZE_FLAG_, "PageSize", "30000", "Page size of the queries", 
				/*Debug*/false, false, false));
		_flags.addFlag(new Flag(FlagEnum._TRACE_LEVEL_FLAG_, "TraceLevel", "0", "Trace level", 
				/*Debug*/false, false, false));
		_flags.addFlag(new Flag(FlagEnum._GENERATE_DATE_FLAG_, "GenerateDate", new String[]{"true", "false"}, "If equals to true, the date will be added automatically to the paths.", 
				/*Debug*/false, false, false));
		_flags.addFlag(new Flag(FlagEnum._HELP_FLAG_, "h", "Show help", 
				/*Debug*/false, false, false));
		
		_flags.addFlag(new Flag(FlagEnum._TEST_MODE_FLAG_, "TestMode", new String[]{"false", "true"}, "To activate test mode", 
				/*Debug*/true, false, false));
		_flags.addFlag(new Flag(FlagEnum._CSVSEPARATOR_FLAG_, "CSVSeparator", ",", "The separator inside the CSV", 
				/*Debug*/true, false, false));
		_flags.addFlag(new Flag(FlagEnum._QUERY_MAKER_FLAG_, "QueryMaker", new String[]{_QueryMakerEnum_.QueryByMCX.toString(), _QueryMakerEnum_.QueryBySR.toString(), 
				_QueryMakerEnum_.QueryByCNX.toString(), _QueryMakerEnum_.TESTFstInfo.toString()}, "The type of query to be done",
				/*Debug*/true, true, false));
		_flags.addFlag(new Flag(FlagEnum._MCX_LIMIT_FLAG_, "MCXLimit", "0", "The number of MCXs to scan. Usefull only in debug or test mode.", 
				/*Debug*/true, false, false));
		_flags.addFlag(new Flag(FlagEnum._QUERY_TRACES_FLAG_, "QueryTraces", new String[]{"false", "true"}, "Activate the query traces", 
				/*Debug*/true, false, false));
		_flags.addFlag(new Flag(FlagEnum._TYPING_FLAG,"Typing", new String[]{"Former","new"}, "To activate Former or new Typing",
				/*Debug*/true, false, false));
		_flags.addFlag(new Flag(FlagEnum.MCXType,"MCXType", "CATMCXMechanicalConnection", "The type of MCX to search",
				/*Debug*/false, true, false));
	}
	
	/**
	 * The order matters. Recognised flags are first consumed from the map, then any key left over
	 * that does not start with "//" stops the run. Only after that are settings derived and the
	 * trace file opened. The caller's map is modified.
	 */
	public void ProcessInputs(Map<String, String> oServiceAndFilePropertiesMap)throws Exception{
		
		InitFlagValuesFromInputs(oServiceAndFilePropertiesMap);
		
		// parse the properties for the other Inputs present. 
		if(oServiceAndFilePropertiesMap.size() >= 1){
			
			for (String key : oServiceAndFilePropertiesMap.keySet()) {
				if(!key.startsWith("//")){
					TracesFst.PrintErrorToScreen("\"" + key + "\" is an invalid flag. Please remove it.");
					// Ends the whole JVM with status 1 on the first unknown key; the remaining
					// keys are not reported.
					System.exit(1);
				}
			}
		}

		// Runs only once every key left in the map starts with "//".
		InitSettingsFromFlagValues();
		
		// Everything is set and verified. The generation of the date is don when we want (in a single-thread env) to avoid collisions.
		FinalInitSettingsFromFlagValues();
	}
		
	
	/**
	 * Treat the Inputs/flags by identifier them in order to know where to place/store the values.
	 * It will fill the different fields within _Constants. 
	 * We cannot use it during construction of _Constants because it calls 
	 * methods that are not available into it because of the hereditary conflicts
	 * @throws Exception 
	 */
	protected void InitSettingsFromFlagValues() throws Exception{
		TracesFst.Trace(2, "->Constants::InitSettingsFromFlagValues()");

		// Integer.parseInt throws NumberFormatException on a non-numeric TraceLevel, which
		// ProcessInputs passes on.
		TracesFst.Set_TRACE_LEVEL_(Integer.parseInt(_flags.GetFlag(FlagEnum._TRACE_LEVEL_FLAG_).Value()));
		
		/****************************************************/
		/**		Now we initialise the global constants   ****/
		/****************************************************/
		// Set the CSV separator
		_CSVSEPARATOR_ = _flags.GetFlag(FlagEnum._CSVSEPARATOR_FLAG_).Value();
		
		// set the type of query
		_QueryMaker_ = _QueryMakerEnum_.valueOf(_flags.GetFlag(FlagEnum._QUERY_MAKER_FLAG_).Value());
		
		
		// Set the page size and the MCX limit
		_PAGE_SIZE_ = (short)Math.min(Integer.parseInt(_flags.GetFlag(FlagEnum._PAGE_SIZE_FLAG_).Value()), Short.MAX_VALUE);
		// Like the page size above, values over Short.MAX_VALUE are capped before the cast: 40000
		// becomes 32767, while the PageSize default "30000" is kept. Negative values are not
		// clamped.
		_MCX_LIMIT_= (short)Math.min(Integer.parseInt(_flags.GetFlag(FlagEnum._MCX_LIMIT_FLAG_).Value()), Short.MAX_VALUE);
		
		// Boolean.valueOf yields true only for "true" in any letter case; any other text gives
		// false.
		TracesFst.Set_QUERY_TRACES_(Boolean.valueOf(_flags.GetFlag(FlagEnum._QUERY_TRACES_FLAG_).Value()));
		
		Set_TEST_MODE_(Boolean.valueOf(_flags.GetFlag(FlagEnum._TEST_MODE_FLAG_).Value()));
		// Stored as given, so any text other than "Former" or "new" reaches _TYPING_ unchanged.
		_TYPING_ = _flags.GetFlag(FlagEnum._TYPING_FLAG).Value();
		_MCXType = _flags.GetFlag(FlagEnum.MCXType).Value();
		TracesFst.Trace(2, "->Constants::InitSettingsFromFlagValues()");
	}

	/**
	 * Called last by ProcessInputs, once every flag is set and checked. The date is added to the
	 * paths before initTrace, so the trace file opens under the dated name.
	 */
	public void FinalInitSettingsFromFlagValues() throws Exception{
		/////////////////////////////////////////
		/***** Other basic initialisations  ****/
		// Set the generation date to the output path if the generation of date is set to true
		// Do it before initialising the traces to have the modified output trace name
		_flags.AddGeneratedDateIfNeeded();

		// Init the traces
		TracesFst.initTrace(_flags.GetFlag(FlagEnum._OUTPUT_TRACES_PATH_FLAG_).Value());
		
		// Outputing the input parameters
		outputInputParams();
	}

	/**
	 * Init the class field representing the value of the different flags
	 * @param iMapFlagOption
	 */
	protected void InitFlagValuesFromInputs(Map<String, String> iMapFlagOption)
	{
		// A null map is rejected before any flag is touched.
		if((iMapFlagOption == null)
				){
			throw new IllegalArgumentException("iMapFlagOption or oFlagsNotFound is null inside InitFlagValuesFromInputs()");
		}
		
		///////////////////////////////////////////////////////
		/***** 1st STEP: we set the (global) class fields ****/
		////////////////////////////////////////////////////
		/*
		 * Identify the option within the inputs
		 */
		// Get the options
		Set<String> lColSetOptions = iMapFlagOption.keySet();
		// Iterate over the saved options/flags in order to update their value when found.
		Set<String> lOptionsFound = new TreeSet<String>();
		// Matches are only recorded here and removed after the loop. Removing from the map while
		// iterating its keySet would throw ConcurrentModificationException.
		for (String optionIdx : lColSetOptions) {
			// Check if valid option
			Flag lFlagCurrOption = _flags.GetFlag(optionIdx);
			
			// Keys with no matching flag stay in the map, so ProcessInputs can reject them
			// afterwards.
			if(lFlagCurrOption != null){
				/*
				 *  Set its value
				 */
				lFlagCurrOption.SetFlagValueFromUser(iMapFlagOption.get(optionIdx));
				/*
				 *  Keep track of the options parsed to delete them from the map
				 */
				lOptionsFound.add(optionIdx);
			}
		}
		
		/*
		 * Remove the options found from  iMapFlagOption
		 */
		// Get them the keys to remove
		for (String optionFound : lOptionsFound) {
			
			// Removing the key also removes it from the caller's map, because the map is modified
			// in place.
			iMapFlagOption.remove(optionFound);
		}
	}
	
	/**
	 * Returns null when the InputPropertiesPath key is absent. The key is left in the map.
	 */
	public String RecoverInputPropertiesPath(Map<String, String> iFlagOptions)
	{
		String lInputPropertiesPath = null;
		
		String lInputPropertiesFlag = _flags.GetFlag(FlagEnum._INPUT_PROPERTIES_PATH_FLAG_).FlagKey();
		
		if(iFlagOptions.containsKey(lInputPropertiesFlag)){
			lInputPropertiesPath = iFlagOptions.get(lInputPropertiesFlag);
		}
		
		return lInputPropertiesPath;
	}
	
	public void PrintHelpCmd()
	{
		_flags.PrintHelp();
	}
	
	/**
	 * In test mode successive calls return false, true, false, true and so on. The first call sees
	 * 0 and returns false. Outside test mode the result is always false and the counter does not
	 * move.
	 */
	public static final boolean _TEST_IS_BROKEN_(){
		if(_TEST_){
			return _IS_BROKEN_++%2 == 1;  // Return true each second time
		}else{
			return false;
		}
	}
	
	public static short limit(){
		return _MCX_LIMIT_;
	}
	
	/**
	 * Instance method, but it writes the static field, so every user of Constants sees the change.
	 */
	public final void Set_QueryMaker(_QueryMakerEnum_ iQueryMaker){
		_QueryMaker_ = iQueryMaker;
	}
	
	protected void outputInputParams(){
		TracesFst.output("Input properties:");
		_flags.Print();
	}
	
	/**
	 * Writes the static test flag, so the change applies to every instance.
	 */
	public void Set_TEST_MODE_(boolean iActivateTestMode){
		Constants._TEST_ = iActivateTestMode;
	}
}
