package com.ralrolin.fst.deleteMCX;

import com.ralrolin.fst.DumpMCXServices;
import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.Util;
import com.ralrolin.fst.csv.CSVReader;
import com.ralrolin.fst.csv.RecordsCriteriaChecker;
import com.ralrolin.fst.csv.RecordsCriteriaCheckerEngine;
import com.ralrolin.fst.input.FlagEnum;
import com.ralrolin.fst.input.InputReaderManager;
import com.ralrolin.fst.query.Record;
import com.ralrolin.fst.query.Records;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Entry point: reads the input CSV, keeps the rows matching the filter, runs the delete mechanism
 * class named by the action option, then writes every input row plus that mechanism's extra
 * columns to the output CSV.
 */
public class FstDeleteMCXs_JPOIMPL {

	public static void main(String args[]) throws Exception {
		System.exit(mxMain(null, args));
    }

	/**
	 * Returns 0 on success and 1 when an Exception escapes the steps. The no-data Error is not an
	 * Exception, so it propagates instead. The commit is reached only on the success path; on
	 * either failure the transaction is aborted.
	 */
	public static int mxMain(Context context, String[] args) throws Exception {

		/**********init variable*******************************************/
		long startTimeinMillis = System.currentTimeMillis();
		ConstantsDeleteFstMCXs cstes = new ConstantsDeleteFstMCXs(null);
		InputReaderManager inputReaderManager = new InputReaderManager(cstes);
		inputReaderManager.RecoverInputs(args);

		// An already active transaction is reused rather than a new one started.
		if ((context != null) && (context.isTransactionActive() == false)) {
			context.start(false);
		}

		try {
			/*1st step: read the csv file and keep only the records
			respecting the "_CSV_FILTER_" filter*/
			Records allRecords = new Records();

			String sInputCSVPath = ConstantsDeleteFstMCXs._flags.GetFlag(FlagEnum._INPUT_CSV_PATH_FLAG_).Value();
			if (Util.isEmpty(sInputCSVPath)) {
				throw new IllegalArgumentException("InputCSVPath is empty. Please specify the input CSV path.");
			}
			CSVReader.readFromCSV(new File(sInputCSVPath), allRecords);

			RecordBrokenMCXChecker recordsChecker = new RecordBrokenMCXChecker(ConstantsDeleteFstMCXs._CSV_FILTER_);

			Set<RecordsCriteriaChecker> setRecordsChecker = new HashSet<RecordsCriteriaChecker>();
			setRecordsChecker.add(recordsChecker);

			RecordsCriteriaCheckerEngine recordsCheckerEngine = new RecordsCriteriaCheckerEngine(setRecordsChecker);
			Records recordsRespectingCriteria = new Records();
			// The engine filters the copy it is given, so allRecords still holds every input row
			// when step 4 writes the output CSV.
			recordsRespectingCriteria.Copy(allRecords);

			TracesFst.Trace(3, "allRecords: ");
			TracesFst.Trace(3, allRecords.toString());

			recordsCheckerEngine.GetRecordsRespectingCriteria(recordsRespectingCriteria);

			// An empty filter result stops the run before any delete action.
			if (recordsRespectingCriteria.getNbRecords() == 0) {
				if ((context != null) && context.isTransactionActive()) {
					context.abort();
				}
				throw new Error(
						"\nERROR: No data found with the " + ConstantsDeleteFstMCXs._CSV_FILTER_ + " filter inside the \""
								+ sInputCSVPath
								+ "\" file.\n       Correct the Filter inside the Input.properties file.");
			}
			TracesFst.Trace(3, "Records respecting criteria: ");
			TracesFst.Trace(3, recordsRespectingCriteria.toString());
			/*
			 * 2nd step: map of the MCX PIDs vs their extra data, filled by the
			 * delete mechanism
			 */
			HashMap<String, Record> mapMCXPID_vs_DeleteExtraData = new HashMap<>();

			/*
			 * 3rd step: apply the delete action option on the MCXs and fill
			 * mapMCXPID_vs_DeleteExtraData
			 */
			DeleteMCXs(recordsRespectingCriteria, cstes._ACTION_TO_TAKE_, mapMCXPID_vs_DeleteExtraData, context, cstes);

			TracesFst.Trace(3, "allRecords: ");
			TracesFst.Trace(3, allRecords.toString());
			/*
			 * 4th step: merge allRecords with mapMCXPID_vs_DeleteExtraData and dump the
			 * result in outputCSV
			 */
			DumpModificationStatusInCSV(allRecords, mapMCXPID_vs_DeleteExtraData, cstes);
		} catch (Exception e) {
			e.printStackTrace();
			if ((context != null) && context.isTransactionActive()) {
				context.abort();
			}
			return 1;
		}
		long endTime = System.currentTimeMillis();
		TracesFst.outputTime(
				startTimeinMillis, endTime,
				" To execute the program. \nProgram terminated correctly. ");
		// The commit happens only when a context was given and every step succeeded.
		if (context != null) {
			context.commit();
		}
		return 0;
	}

	private static void DeleteMCXs(Records records, String sActionToDoOption,
			HashMap<String, Record> mapMCXPID_vs_ExtraDeleteData, Context context,
			ConstantsDeleteFstMCXs cste) throws Exception {

		TracesFst.Trace(3, "->" + sActionToDoOption + ":DeleteMCXs()");

		DeleteMCXsMechanism actionOnMCXs;

		// Order matters: the extra data is read only after Process has run on the records, and
		// before Finally.
		actionOnMCXs = NewDeleteInstance(sActionToDoOption, context, cste);
		actionOnMCXs.Process(records);
		actionOnMCXs.get_oMCXPIDs_vs_ExtraData(mapMCXPID_vs_ExtraDeleteData);
		actionOnMCXs.Finally();

		TracesFst.Trace(3, "<-" + sActionToDoOption + ":DeleteMCXs()");
	}

	/**
	 * sClassName must be the fully qualified name of a DeleteMCXsMechanism subclass with a public
	 * (Context, Properties) constructor, such as PredeleteFstMCXs or RestoreFstMCXs. Class or
	 * constructor lookup failures propagate, while an exception thrown by the constructor is
	 * printed and rethrown.
	 */
	private static DeleteMCXsMechanism NewDeleteInstance(String sClassName, Context context,
														 ConstantsDeleteFstMCXs cste)
			throws Exception {
		try {
			TracesFst.Trace(3, "Delete Action Option Class:" + sClassName);

			Class<?> cl = Class.forName(sClassName);

			Constructor<?> rt = cl.getConstructor(new Class[]{Context.class, Properties.class});

			Properties sCmdLineParams = new Properties();
			// Properties are keyed by flag name, the same key the mechanisms use to read them
			// back.
			String mqlOutputPathFlagName = ConstantsDeleteFstMCXs._flags.GetFlag(FlagEnum._OUTPUT_MQL_PATH_FLAG_).FlagName();
			String frozenPolicyFlagName = ConstantsDeleteFstMCXs._flags.GetFlag(FlagEnum._FROZEN_POLICY_FLAG_).FlagName();

			sCmdLineParams.put(mqlOutputPathFlagName,
					ConstantsDeleteFstMCXs._flags.GetFlag(FlagEnum._OUTPUT_MQL_PATH_FLAG_).Value());
			sCmdLineParams.put(frozenPolicyFlagName,
					ConstantsDeleteFstMCXs._FROZEN_POLICY_);

			return (DeleteMCXsMechanism) rt.newInstance(new Object[]{context, sCmdLineParams});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			System.err.format("%n%nCaught exception: %s%n", e.getCause());
			throw e;
		}
	}

	/**
	 * A MatrixException is printed and rethrown, and the output writer is closed in every
	 * case.
	 */
	private static void DumpModificationStatusInCSV(Records records,
			HashMap<String, Record> mapMCXPIDPaths_vs_FinalLastColumn, ConstantsDeleteFstMCXs cste)
			throws Exception {
		/*
			 * 1st step: Merge records with the extra columns of the MCXs.
			 * 2nd step: Dump the merged records to the output CSV
			 */
		String outputCSV = ConstantsDeleteFstMCXs._flags.GetFlag(FlagEnum._OUTPUT_CSV_PATH_FLAG_)
				.Value();
		DumpMCXServices outputCSVIt = new DumpMCXServices(outputCSV);
		try {
			HashMap<String, Record> mapMCXPID_vs_LastColumn = new HashMap<>();

			BuildStateForMCXs(records, mapMCXPIDPaths_vs_FinalLastColumn, mapMCXPID_vs_LastColumn);

			Records allRecordsCSVData= new Records();
			DumpMCXServices.MergeMCXRecordsWithExtraAttributes(records, mapMCXPID_vs_LastColumn, allRecordsCSVData, true);

			outputCSVIt.DumpAllMCXsInfo(allRecordsCSVData, true);
		}
		catch(MatrixException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			outputCSVIt.close();
		}
	}

	/**
	 * @param records                               Records generated from the
	 *                                              user csv file
	 * @param mapMCXPIDPaths_vs_FinalLastColumn     MCX PIDs vs respective
	 *                                              additionnal columns (from
	 *                                              a csv file) ready to be
	 *                                              dumped in an output csv
	 *                                              file
	 * @param mapMCXPID_vs_LastColumn               MCX PIDs vs respective
	 *                                              additionnal columns (from
	 *                                              a csv file) ready to be
	 *                                              dumped in an output csv
	 *                                              file
	 */
	private static void BuildStateForMCXs(Records records,
			HashMap<String, Record> mapMCXPIDPaths_vs_FinalLastColumn,
			Map<String, Record> mapMCXPID_vs_LastColumn) throws Exception {
		// With null or empty input the output map stays empty.
		if ((null == records) || (null == mapMCXPIDPaths_vs_FinalLastColumn)) {
			return;
		}
		if ((0 == records.getNbRecords()) || (0 == mapMCXPIDPaths_vs_FinalLastColumn.size())) {
			return;
		}
		HashMap<String, Records> mapMCXsPIDs_vs_Records = new HashMap<>();
		records.GetMapColumn_vs_Record("physicalid",
				mapMCXsPIDs_vs_Records);

		// Key "0" holds the header row of the extra columns, and its size sets how many cells each
		// row must get. Example: a 3-column header gives unmatched PIDs {"", "", ""}.
		Record additionnalColumnModelToRespect= mapMCXPIDPaths_vs_FinalLastColumn.get("0");
		int nbAdditionnalColumn=additionnalColumnModelToRespect.getSize();

		Record emptyAdditionnalColumn= new Record(nbAdditionnalColumn);
		// The post-decrement makes this loop run exactly nbAdditionnalColumn times.
		while (nbAdditionnalColumn-->0)
		{
			emptyAdditionnalColumn.append("");
		}

		// Every physicalid of the input rows gets an entry, so rows the mechanism did not touch
		// still get blank cells. All such rows share the same empty Record.
		for (String sCurrentMCXPID : mapMCXsPIDs_vs_Records.keySet()) {
			Record LastColumnToDump = new Record();
			if(mapMCXPIDPaths_vs_FinalLastColumn.containsKey(sCurrentMCXPID))
			{
				LastColumnToDump = mapMCXPIDPaths_vs_FinalLastColumn.get(sCurrentMCXPID);
			}
			else
			{
				LastColumnToDump=emptyAdditionnalColumn;
			}
			mapMCXPID_vs_LastColumn.put(sCurrentMCXPID, LastColumnToDump);
		}

		// The header is put last, so it takes key "0" even if a row's physicalid is "0".
		mapMCXPID_vs_LastColumn.put("0",additionnalColumnModelToRespect);
	}
}
