/*
 * Lets a data migration run start the fastener garbaging report and hand its failures to the
 * migration writer. The four-argument getIteratorOnObjectsToTreat builds a flag/value argument
 * array from environment variables and fixed values. It passes that array, with the caller's
 * Context, to FstGarbaging_JPOIMPL.mxMain. The three-argument overload delegates to it with "vplm"
 * as the last argument. process does no per-object work and returns false.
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

public class CATFstGarbagingMigration implements DataMigration {
	
	public CATFstGarbagingMigration() throws Exception, IOException {
		super();
		System.out.println("***************** Inside CATFstGarbagingMigration()! *****************");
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
			// Six flag/value pairs: each even index holds a flag name and the next odd index its
			// value. An unset environment variable leaves a null value in the array.
			String argsFstGarbaging[] = new String[12];
			argsFstGarbaging[0] = "-OutputCSVPath";
			argsFstGarbaging[1] = System.getenv("OutputCSVPathVar");
			argsFstGarbaging[2] = "-GenerateDate";
			argsFstGarbaging[3] = "false";
			argsFstGarbaging[4] = "-Attributes";
			argsFstGarbaging[5] = "physicalid;PLM_ExternalID;Owner[VPMReference].PLM_ExternalID;Fastener.PLM_ExternalID";
			argsFstGarbaging[6] = "-QueryFilter";
			argsFstGarbaging[7] = System.getenv("ODT_ASSEMBLY_FILTER");
			argsFstGarbaging[8] = "-ExpansionLevel";
			argsFstGarbaging[9] = System.getenv("EXPANSIONLEVEL");
			argsFstGarbaging[10] = "-PageSize";
			// ODT_PAGE_SIZE falls back to "30000" when it is not set.
			argsFstGarbaging[11] = ( null != System.getenv("ODT_PAGE_SIZE") ? System.getenv("ODT_PAGE_SIZE") : "30000" );
			
			System.out.println("Output CSV path from Env variable = " + argsFstGarbaging[1]);
			
			// mxMain returns 0 only after a commit and returns 1 when it catches an exception. A
			// nonzero code is turned into an exception so it takes the same reporting path below.
			if (FstGarbaging_JPOIMPL.mxMain(iContext, argsFstGarbaging) != 0) {
				throw new Exception("FstGarbaging_JPOIMPL failed");
			}
		}
		catch (Exception e) {
			System.out.println("Exception caught in CATFstGarbagingMigration::getIteratorOnObjectsToTreat()");
			e.printStackTrace();
			// Errors are reported through iWriter rather than rethrown, so the method still
			// returns an iterator after a failure.
			iWriter.write(e);
		}
		
		System.out.println("***************** Exiting from getIteratorOnObjectsToTreat()! *****************");
		
		// queryIterator is not assigned anywhere in this method, so the iterator wraps null
		// whether or not mxMain succeeded.
		DataMigrationIterator dmi = new DataMigrationIterator(queryIterator);
		return dmi;
	}
	
	@Override
	public DataMigrationIterator getIteratorOnObjectsToTreat(Context iContext,
			short arg1,
			DataMigrationWriter iWriter) throws MatrixException, IOException {
		
		DataMigrationIterator dmi = null;
		try {
			// The four-argument version never reads its last argument, so "vplm" has no effect on
			// the run.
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
