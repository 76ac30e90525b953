/*
 * Same migration hook as the fastener variant, but it runs the garbaging report in its
 * connection-based form. getIteratorOnObjectsToTreat builds a twenty-element flag/value array and
 * calls FstGarbaging_JPOIMPL.mxMain with the caller's Context. A nonzero return code, or any
 * exception, is written to iWriter instead of being thrown. The three-argument overload forwards
 * with "vplm", and process returns false without acting.
 */
package com.ralrolin.fst.garbaging;

import com.matrixone.plmql.DataMigration;
import com.matrixone.plmql.DataMigrationIterator;
import com.matrixone.plmql.DataMigrationWriter;

import java.io.IOException;
import java.util.List;

import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;

public class CATFsxGarbagingMigration implements DataMigration {
	
	public CATFsxGarbagingMigration() throws Exception, IOException {
		super();
		System.out.println("***************** Inside CATFsxGarbagingMigration()! *****************");
	}
	
	@Override
	public DataMigrationIterator getIteratorOnObjectsToTreat(Context iContext,
			short arg1,
			DataMigrationWriter iWriter,
			String arg2) throws MatrixException, IOException {
		System.out.println("***************** Inside getIteratorOnObjectsToTreat()! *****************");
		QueryIterator queryIterator = null;
		
		try {
			if( null != iContext ) {
				System.out.println("iContext is not null");
			}
			
			System.out.println("***************** Generating arguments! *****************");
			// Ten flag/value pairs: the first six match the fastener variant except for the
			// attribute list, and four more are added at indexes 12 to 19. Even indexes hold flag
			// names and odd indexes hold their values.
			String argsFstGarbaging[] = new String[20];
			argsFstGarbaging[0] = "-OutputCSVPath";
			argsFstGarbaging[1] = System.getenv("OutputCSVPathVar");
			argsFstGarbaging[2] = "-GenerateDate";
			argsFstGarbaging[3] = "false";
			argsFstGarbaging[4] = "-Attributes";
			// The second and third columns are the owner reference's external ID and physical ID,
			// where the fastener variant dumps the connection's own external ID.
			argsFstGarbaging[5] = "physicalid;Owner[VPMReference].PLM_ExternalID;Owner[VPMReference].physicalid;Fastener.PLM_ExternalID";
			argsFstGarbaging[6] = "-QueryFilter";
			argsFstGarbaging[7] = System.getenv("ODT_ASSEMBLY_FILTER");
			argsFstGarbaging[8] = "-ExpansionLevel";
			argsFstGarbaging[9] = System.getenv("EXPANSIONLEVEL");
			argsFstGarbaging[10] = "-PageSize";
			argsFstGarbaging[11] = ( null != System.getenv("ODT_PAGE_SIZE") ? System.getenv("ODT_PAGE_SIZE") : "30000" );
			
			argsFstGarbaging[12] = "-MCXType";
			// "PLMFsx_CNX" is the exact string that ConstantsGarbaging.InitSettingsFromFlagValues
			// compares _MCXType against when it chooses FsxSRTypesManagerGarbaging.
			argsFstGarbaging[13] = "PLMFsx_CNX";
			argsFstGarbaging[14] = "-QueryMaker";
			// QueryByCNX has the name of the query-maker value that mxMain tests to choose the
			// connection query builder, page extractor and action.
			argsFstGarbaging[15] = "QueryByCNX";
			
			argsFstGarbaging[16] = "-Typing";
			argsFstGarbaging[17] = "new";
			
			argsFstGarbaging[18] = "-TraceLevel";
			// The trace level defaults to "0" when ODT_TRACE_LEVEL is not set. Its value is used
			// only when the variable is present.
			argsFstGarbaging[19] = ( null != System.getenv("ODT_TRACE_LEVEL") ? System.getenv("ODT_TRACE_LEVEL") : "0" );
			
			System.out.println("Output CSV path from Env variable = " + argsFstGarbaging[1]);
			
			// A nonzero code from mxMain becomes an exception, so it is reported through iWriter
			// like any other failure.
			if (FstGarbaging_JPOIMPL.mxMain(iContext, argsFstGarbaging) != 0) {
				throw new Exception("FstGarbaging_JPOIMPL failed");
			}
		}
		catch (Exception e) {
			System.out.println("Exception caught in CATFsxGarbagingMigration::getIteratorOnObjectsToTreat()");
			e.printStackTrace();
			iWriter.write(e);
		}
		
		System.out.println("***************** Exiting from getIteratorOnObjectsToTreat()! *****************");
		
		// queryIterator stays null, so the returned iterator wraps null in every case.
		DataMigrationIterator dmi = new DataMigrationIterator(queryIterator);
		return dmi;
	}
	
	@Override
	public DataMigrationIterator getIteratorOnObjectsToTreat(Context iContext,
			short arg1,
			DataMigrationWriter iWriter) throws MatrixException, IOException {
		
		DataMigrationIterator dmi = null;
		try {
			dmi = getIteratorOnObjectsToTreat(iContext, arg1, iWriter, "vplm");
		} catch (Exception e) {
			iWriter.write(e);
		}
		
		return dmi;
	}
	
	@Override
	public boolean process(Context arg0,
			DataMigrationWriter arg1,
			List arg2,
			int arg3) throws Exception, IOException {
		
		return false;
	}


}
