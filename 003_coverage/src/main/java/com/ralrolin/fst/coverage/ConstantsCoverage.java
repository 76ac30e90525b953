/*
 * Registers the command-line flags of a fastener coverage tool on the inherited flag set, then
 * copies their parsed values into static fields that other code reads. The constructor only
 * registers flags. InitSettingsFromFlagValues fills the settings: trace options, CSV separator,
 * execution mode, expansion, query filter, view mode, chunk and page sizes, and it sorts the extra
 * attributes into three lists by prefix. FinalInitSettingsFromFlagValues runs the parent's final
 * step first, then works out the output CSV path. Because every setting is static, all instances
 * share one set of values, and the three attribute lists are emptied at the start of each fill.
 */
package com.ralrolin.fst.coverage;

import com.ralrolin.fst.Constants;
import com.ralrolin.fst.Parameters;
import com.ralrolin.fst.SRManager.SRTypesManager;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.TreatInputServices;
import com.ralrolin.fst.Util;
import com.ralrolin.fst.input.Flag;
import com.ralrolin.fst.input.FlagEnum;

import java.util.ArrayList;
import java.util.List;

public class ConstantsCoverage extends Constants {
    //Flag values
    public static String _EXEC_MODE_ = "Simulation";
    /**
     * Defaults hold until InitSettingsFromFlagValues runs; the expansion level and chunk size keep
     * these values when their flag is empty.
     */
    public static boolean _EXPAND_FROM_ROOT_ = false;
    public static short _EXPAND_LEVEL_ = 1;
    public static String _QUERY_FILTER_ = "";
    public static String _EFF_VIEW_MODE_ = "Current";
    public static short _CHUNK_SIZE_ = 200;
    /**
     * Replaced every time InitSettingsFromFlagValues runs, because the page size flag is parsed
     * without an empty check.
     */
    public static short _PAGE_SIZE_ = 10000;
    //Retrieved/Set values
    public static String _OUTPUT_CSV_PATH_ = "";
    //CSV file
    public static String _ASSEMBLY_HEADER = "Root Assembly ID";
    /**
     * SplitAttributes fills this from the ExtraAttributes flag, and its _Attributes list is then
     * split by prefix into the three lists below.
     */
    public static Parameters _SpecDumpParams = new Parameters();
    public static List<String> _FastenerSpecDumpExtraAttrs = new ArrayList<>();
    public static List<String> _ConnectionSpecDumpExtraAttrs = new ArrayList<>();
    public static List<String> _StackingSpecDumpExtraAttrs = new ArrayList<>();
    public static String _Header_Key_Fastener = "Fastener.";
    public static String _Header_Key_MissingCnx = "Missing.Connection.";
    public static String _Header_Key_MissingStk = "Missing.Stacking.";
    public static String _Header_Key_FromCnx = "From.Connection.";
    public static String _Header_Key_FromStk = "From.Stacking.";
    public static final String _Type_ = "Type";
    public static final String _Status_ = "Status";
    public static final String _Information_ = "Information";
    public static final String _SimulationSucceeded_Status_ = "Simulation_Succeeded";
    public static final String _SimulationFailed_Status_ = "Simulation_Failed";
    public static final String _CreationSucceeded_Status_ = "Creation_Succeeded";
    public static final String _CreationFailed_Status_ = "Creation_Failed";
    //Product end product conf
    public static final String _Cloned_Prefix_ = "cloned_by_FstConfCoverage_from_";

    // ======================================================================================================
    public ConstantsCoverage(SRTypesManager iSRTypesManager) {
        // When there is no flag set, nothing is registered and the object is left without flags.
        if (_flags == null) return;

        _flags.addFlag(new Flag(FlagEnum._HELP_FLAG_, "h", "Show help", false, false, false));
        _flags.addFlag(new Flag(FlagEnum._INPUT_PROPERTIES_PATH_FLAG_, "InputPropertiesPath", "Input.properties path", false, true, true));
        _flags.addFlag(new Flag(FlagEnum._OUTPUT_CSV_PATH_FLAG_ , "OutputCSVPath", "OutputCSV.txt path", false, true, false));
        _flags.addFlag(new Flag(FlagEnum._GENERATE_DATE_FLAG_, "GenerateDate", new String[]{"true", "false"}, "If equals to true, the date will be added automatically to the paths.", false, false, false));
        _flags.addFlag(new Flag(FlagEnum._EXECUTION_MODE_FLAG_, "ExecutionMode", "Simulation", "Mode for the execution of the server tool", false, true, true));
        _flags.addFlag(new Flag(FlagEnum._EXPAND_FROM_ROOT_FLAG_, "ExpansionFromRoot", new String[]{"false", "true"}, "Retrieve fastener instances from expanding a root assembly", false, true, false));
        _flags.addFlag(new Flag(FlagEnum._RECURSE_TO_LEVEL_FLAG_, "ExpansionLevel", "1", "Level at which assembly is to be expanded", false, true, false));
        _flags.addFlag(new Flag(FlagEnum._QUERY_FILTER_FLAG_, "QueryFilter", "Criteria to define the fastener instances to be taken into account", false, true, true));
        _flags.addFlag(new Flag(FlagEnum._ATTRIBUTES_FLAG_, "ExtraAttributes", "Fastener.physicalid;Connection.physicalid;Stacking.physicalid", "Additional attributes to dump inside the output CSV file", false, true, true));
        _flags.addFlag(new Flag(FlagEnum._EFF_VIEW_MODE__FLAG_, "EffectivityViewMode", new String[] {"Current","Source","Projected"}, "Configuration view to be taken into account for effectivity intersection", false, true, false));
        _flags.addFlag(new Flag(FlagEnum._CHUNK_SIZE_FLAG_, "ChunkSize", "200", "Number of fastener instances to be processed at a time", false, false, false));

        _flags.addFlag(new Flag(FlagEnum._OUTPUT_TRACES_PATH_FLAG_, "OutputTracesPath", "OutputTraces.txt path", false, true, false));
        _flags.addFlag(new Flag(FlagEnum._TRACE_LEVEL_FLAG_, "TraceLevel", "0", "Trace level", false, false, false));

        _flags.addFlag(new Flag(FlagEnum._PAGE_SIZE_FLAG_, "PageSize", "30000", "Page size of the queries", true, false, false));
        _flags.addFlag(new Flag(FlagEnum._CSVSEPARATOR_FLAG_, "CSVSeparator", ",", "The separator inside the CSV", true, false, false));
        _flags.addFlag(new Flag(FlagEnum._QUERY_TRACES_FLAG_, "QueryTraces", new String[] {"false", "true"}, "Activate the query traces", true, false, false));
        _flags.addFlag(new Flag(FlagEnum._CTX_APPLICATION_FLAG_, "ContextApplication", "VPLM", "Context Application", true, true, false));
        _flags.addFlag(new Flag(FlagEnum._CTX_ROLE_FLAG_, "ContextRole", "Integration Administrator", "Context Role", true, true, false));
    }

    // ======================================================================================================
    // Fill the attributes with the flag values
    protected void InitSettingsFromFlagValues() throws Exception {
        TracesFst.Trace(2, "->ConstantsCoverage::InitSettingsFromFlagValues()");
        
        // Clearing first stops a repeated call from adding attributes on top of those from an
        // earlier run.
        _FastenerSpecDumpExtraAttrs.clear();
        _ConnectionSpecDumpExtraAttrs.clear();
        _StackingSpecDumpExtraAttrs.clear();

        // Integer.parseInt throws NumberFormatException on a non-numeric trace level, which leaves
        // the method before any later setting is read.
        TracesFst.Set_TRACE_LEVEL_(Integer.parseInt(_flags.GetFlag((FlagEnum._TRACE_LEVEL_FLAG_)).Value()));
        _CSVSEPARATOR_ = _flags.GetFlag((FlagEnum._CSVSEPARATOR_FLAG_)).Value();
        TracesFst.Set_QUERY_TRACES_(Boolean.valueOf(_flags.GetFlag((FlagEnum._QUERY_TRACES_FLAG_)).Value()));
        TreatInputServices.SplitAttributes(_flags.GetFlag((FlagEnum._ATTRIBUTES_FLAG_)).Value(), _SpecDumpParams);
        // Each attribute goes to the first list whose prefix it contains, checked in the order
        // Fastener, Connection, Stacking; attributes with none of these prefixes are ignored.
        // indexOf finds the prefix anywhere, so "X.Fastener.Mass" also yields "Mass".
        for(String attribute : _SpecDumpParams._Attributes) {
            String prefix = "Fastener.";
            int index = attribute.indexOf("Fastener.");
            if (-1 < index) {
                _FastenerSpecDumpExtraAttrs.add(attribute.substring(index + prefix.length(), attribute.length()));
                // The remove comes right after each add, so "physicalid" never stays in the list;
                // with the default "Fastener.physicalid;Connection.physicalid;Stacking.physicalid"
                // all three lists end up empty.
                _FastenerSpecDumpExtraAttrs.remove("physicalid");
            } else {
                prefix = "Connection.";
                index = attribute.indexOf("Connection.");
                if (-1 < index) {
                    _ConnectionSpecDumpExtraAttrs.add(attribute.substring(index + prefix.length(), attribute.length()));
                    _ConnectionSpecDumpExtraAttrs.remove("physicalid");
                } else {
                    prefix = "Stacking.";
                    index = attribute.indexOf("Stacking.");
                    if (-1 < index) {
                        _StackingSpecDumpExtraAttrs.add(attribute.substring(index + prefix.length(), attribute.length()));
                        _StackingSpecDumpExtraAttrs.remove("physicalid");
                    }
                }
            }
        }

        // Stored as given; no check against allowed modes happens here.
        _EXEC_MODE_ = _flags.GetFlag((FlagEnum._EXECUTION_MODE_FLAG_)).Value();

        // Boolean.valueOf gives true only for "true" in any letter case; any other text, including
        // an empty value, gives false.
        _EXPAND_FROM_ROOT_ = Boolean.valueOf(_flags.GetFlag((FlagEnum._EXPAND_FROM_ROOT_FLAG_)).Value());
        Flag flag = _flags.GetFlag((FlagEnum._RECURSE_TO_LEVEL_FLAG_));
        // An empty value keeps the current level. A value outside the short range, such as
        // "40000", makes parseShort throw.
        if(flag.Value().isEmpty() == false) {
            _EXPAND_LEVEL_ = Short.parseShort(flag.Value());
        }

        _QUERY_FILTER_ = _flags.GetFlag((FlagEnum._QUERY_FILTER_FLAG_)).Value();

        _EFF_VIEW_MODE_ = _flags.GetFlag((FlagEnum._EFF_VIEW_MODE__FLAG_)).Value();

        flag = _flags.GetFlag((FlagEnum._CHUNK_SIZE_FLAG_));
        if(flag.Value().isEmpty() == false) {
            // Same rule as the expansion level: an empty value keeps the previous chunk size, such
            // as the default 200.
            _CHUNK_SIZE_ = Short.parseShort(flag.Value());
        }               
        
        // With no empty check, an empty value throws here. The registered default "30000" fits,
        // because a short holds at most 32767.
        _PAGE_SIZE_ = Short.parseShort(_flags.GetFlag((FlagEnum._PAGE_SIZE_FLAG_)).Value());
        TracesFst.Trace(2, "->ConstantsCoverage::InitSettingsFromFlagValues()");
    }

    // ======================================================================================================
    @Override
    public void FinalInitSettingsFromFlagValues() throws Exception {
        TracesFst.Trace(2, "->ConstantsCoverage::FinalInitSettingsFromFlagValues()");
        
        // Input
        super.FinalInitSettingsFromFlagValues();

        // Properties
        _OUTPUT_CSV_PATH_ = _flags.GetFlag((FlagEnum._OUTPUT_CSV_PATH_FLAG_)).GetFlagValue();
        // The path is derived from the input properties path only when no output CSV path was
        // given.
        if (_OUTPUT_CSV_PATH_.isEmpty()) {
            _OUTPUT_CSV_PATH_ = _flags.GetFlag((FlagEnum._INPUT_PROPERTIES_PATH_FLAG_)).Value();
            // lastIndexOf returns -1 when the path has no "/", so the whole string is taken as the
            // name and the result is just "Output.csv".
            String name = _OUTPUT_CSV_PATH_.substring(_OUTPUT_CSV_PATH_.lastIndexOf("/") + 1, _OUTPUT_CSV_PATH_.length());
            // Only the name after the last "/" is replaced, for example "/a/b/Input.properties"
            // becomes "/a/b/Output.csv".
            _OUTPUT_CSV_PATH_ = _OUTPUT_CSV_PATH_.substring(0, _OUTPUT_CSV_PATH_.length() - name.length()) + "Output.csv";
            
            // The generate-date flag is read only on this derived-path branch, so a path given
            // explicitly is never dated here.
            Flag flag = _flags.GetFlag((FlagEnum._GENERATE_DATE_FLAG_));
            if (null != flag) {
                String generateDate = flag.GetFlagValue();
                if (Util.isEmpty(generateDate) == false) {
                    if (generateDate.equalsIgnoreCase("true")) {
                        // The date comes from the inherited _BATCH_START_TIME_, so every path
                        // dated in one run gets the same value.
                        _OUTPUT_CSV_PATH_ = TracesFst.GetDatedPathWithDateAtBegining(_OUTPUT_CSV_PATH_, _BATCH_START_TIME_);
                    }
                }
            }
        }
        TracesFst.Trace(2, "->ConstantsCoverage::FinalInitSettingsFromFlagValues()");
    }
}
