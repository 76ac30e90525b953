package com.ralrolin.fst;

import com.ralrolin.fst.fstInfo.FstInfoServices;
import com.ralrolin.fst.input.FlagEnum;
import com.ralrolin.fst.input.InputReaderManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import matrix.db.Context;

/** main class */
public class FstCheck_JPOIMPL {
	// -----------------------------------------------------------------------------------------
	/**
	 * To program entry in test mode.
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// Runs the same entry point with no database context, and exits with its status.
		System.exit(mxMain(null, args));
	}

	// -----------------------------------------------------------------------------------------
	/**
	 * To query all mechanical connections of a specified type which are broken and output the broken
	 * connections in a CSV file
	 * @param ictx
	 * @param iParameters
	 * @return
	 * @throws Exception
	 */
	static public int mxMain(Context ictx, String[] iParameters) throws Exception {
		// *******************************************
		// Initialization
		// *******************************************

		ConstantsCheckBroken constantsBroken = new ConstantsCheckBroken(null);
		InputReaderManager inputReaderManager = new InputReaderManager(constantsBroken);

		// Inputs are read before the try block, so a failure here escapes as an exception instead
		// of returning 1.
		inputReaderManager.RecoverInputs(iParameters);
		try {
			// Reuses a transaction the caller already opened; the commit below runs in both cases.
			if (ictx.isTransactionActive() == false) {
				ictx.start(false);
			}

			// Read only after RecoverInputs(iParameters) above.
			final String outputCsvPath = ConstantsCheckBroken._flags.GetFlag(FlagEnum._OUTPUT_CSV_PATH_FLAG_).Value();
			final String linkTypeToCheckName = ConstantsCheckBroken._flags.GetFlag(FlagEnum._LINK_TYPE_TO_CHECK_FLAG_).Value();
			ConstantsCheckBroken._flags.GetFlag(FlagEnum._TYPING_FLAG);

			// ******************************
			final Parameters _SpecDumpParams = constantsBroken._SpecDumpParams;
			//-----------------------
			// Query that give all SR.
			TracesFst.output("Looking for FSR CNX with broken SRs of type " + linkTypeToCheckName + "\n");
			final String CATMCXMechanicalConnectionTypeName = "CATMCXAssembly/CATMCXMechanicalConnection";
			// Start time for the duration traced after the commit.
			long t0 = System.currentTimeMillis();
			// At most one strategy runs. Any other _QueryMaker_ value runs no query but still
			// commits and returns 0.
			if (Constants._QueryMakerEnum_.QueryBySR == ConstantsCheckBroken._QueryMaker_) {
				QueryMakerServices.findAndDumpBrokenMCXsQueryBySR(ictx, CATMCXMechanicalConnectionTypeName, ConstantsCheckBroken._SRTypesManager._SR_TYPES_TO_RECOVER_, _SpecDumpParams, outputCsvPath);
			}
			else if (Constants._QueryMakerEnum_.QueryByMCX == ConstantsCheckBroken._QueryMaker_) {
				QueryMakerServices.LaunchActionOnMCXs(new QueryBuilderForBrokenMCXs(), new PageExtractDataMCXs(ictx), new ActionFindBrokenMCXs(ictx, CATMCXMechanicalConnectionTypeName, _SpecDumpParams, outputCsvPath));
			}
			else if (ConstantsCheckBroken._QueryMaker_ == Constants._QueryMakerEnum_.TESTFstInfo) {
				// Fixed PIDs used only by the TESTFstInfo mode.
				Set<String> Fstpids = new HashSet<>();
				Fstpids.add("0EE48BE00000200453207D0C000299E6");
				Fstpids.add("0EE48BE00000200453207D0C000299EE");
				Fstpids.add("0EE48BE00000200453207D0C000299A2");
				Fstpids.add("0EE48BE00000200453207D0C000299A6");
				Fstpids.add("0EE48BE00000200453207D0C00029A1A");
				Fstpids.add("0EE48BE00000200453207D0C000299BA");
				Fstpids.add("0EE48BE00000200453207D0C000299E2");
				Fstpids.add("0EE48BE00000200453207D0C000299DE");
				Fstpids.add("0EE48BE00000200453207D0C000299DA");
				Fstpids.add("0EE48BE00000200453207D0C000299B6");
				HashMap SRInfos = new HashMap<>();
				FstInfoServices.getFstInfo(ictx, Fstpids, SRInfos);
				FstInfoServices.outputFst2ListSRInfo(1, SRInfos);
				TracesFst.Trace(1, "SRInfos.size(): " + SRInfos.size());
			}
			// ******************************
			ictx.commit();
			TracesFst.outputTime(t0, System.currentTimeMillis(), " To execute the program. \nProgram terminated correctly. ");
		} catch (Exception ex) {
			// Any exception skips the commit, aborts the open transaction and ends the run with
			// status 1.
			ex.printStackTrace();
			if (ictx != null && ictx.isTransactionActive()) {
				ictx.abort();
			}
			return 1;
		}
		// 0 is returned only when the commit succeeded.
		return 0;
	}
}
