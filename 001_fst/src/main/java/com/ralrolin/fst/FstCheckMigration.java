package com.ralrolin.fst;

import com.matrixone.plmql.DataMigration;
import com.matrixone.plmql.DataMigrationIterator;
import com.matrixone.plmql.DataMigrationWriter;

import java.io.IOException;
import java.util.List;

import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;

/**
 * Runs the whole FstCheck job from inside getIteratorOnObjectsToTreat, and hands no objects back
 * for process to handle.
 */
public class FstCheckMigration implements  DataMigration {
	
	/**
	 * Constructs new <code>DataMigration</code> object.
	 * 
	 * @throws Exception
	 */
	public FstCheckMigration() throws Exception, IOException {
		System.out.println("***************** Inside FstCheckMigration! *****************");
	}

	/**
	 * Calls the getIteratorOnObjectsToTreat method with the "vplm" type
	 * 
	 * @param iContext
	 *            the current context.
	 * @param maxObjects
	 *            maximum number of objects.
	 * @param m_writer
	 *            DataMigrationWriter object.
	 * @return object of type DataMigrationIterator.
	 * @throws MatrixException
	 *             if an exception happens.
	 * @throws IOException
	 *             if an exception happens.
	 */
	public DataMigrationIterator getIteratorOnObjectsToTreat(Context iContext,
			short maxObjects, DataMigrationWriter m_writer) throws MatrixException,
			IOException {
		DataMigrationIterator iterator = null;
		try {
			// Any exception is passed to the writer and null is returned instead of an iterator.
			iterator = getIteratorOnObjectsToTreat(iContext, maxObjects, m_writer, "vplm");
		} catch (Exception e) {
			m_writer.write(e);
		}
		return iterator;
	}

	/**
	 * Returns the Data Migration Iterator.
	 *
	 * @param iContext
	 *            the current context.
	 * @param maxObjects
	 *            maximum number of objects.
	 * @param writer
	 *            DataMigrationWriter object.
	 * @param pdm
	 *            type for which the query has to be executed.
	 * @return object of type DataMigrationIterator.
	 * @throws MatrixException
	 *             if an exception happens.
	 * @throws IOException
	 *             if an exception happens.
	 */
	public DataMigrationIterator getIteratorOnObjectsToTreat(Context iContext,
			short maxObjects, DataMigrationWriter writer, String pdm)
			throws MatrixException, IOException {
		System.out.println("***************** Inside getIteratorOnObjectsToTreat()! *****************");
		QueryIterator queryIterator = null;
		try {
			if (null != iContext) {
				System.out.println("iContext is not null");
			}
			System.out.println("***************** Generating arguments! *****************");
	//  Below are the arguments to be passed to the FstCheck Jpo
			String tempArgs[] = new String [8];
	        tempArgs[0]="-OutputCSVPath";
	        // System.getenv returns null when OutputCSVPathVar is unset, and that null is passed
	        // on as the flag value. The same applies to Typing below.
	        tempArgs[1]=System.getenv("OutputCSVPathVar");
	        tempArgs[2]="-GenerateDate";
	        tempArgs[3]="false";
	        tempArgs[4]="-Attributes";
	        // A single value that names several attributes. FstCheck splits it itself.
	        tempArgs[5]="physicalid;PLM_ExternalID;Owner[VPMReference].PLM_ExternalID;Fastener.physicalid";
	        tempArgs[6]="-Typing";
	        tempArgs[7]=System.getenv("Typing");
			System.out.println("Output CSV path from Env variable = " +tempArgs[1]);
            // A failed run (status 1 or an exception) is printed and written to the writer, and
            // the method still returns an iterator.
            if (FstCheck_JPOIMPL.mxMain(iContext, tempArgs) != 0) {
                throw new Exception("FstCheck_JPOIMPL failed");
            }
		} catch (Exception e) {
			System.out.println("Exception caught in FstCheckMigration::getIteratorOnObjectsToTreat()");
			e.printStackTrace();
			writer.write(e);
		}
		System.out.println("***************** Exiting from getIteratorOnObjectsToTreat()! *****************");
		// queryIterator is never assigned after its null start, so the returned iterator always
		// wraps null.
		return new DataMigrationIterator(queryIterator);
	}

	public boolean process(Context iContext, DataMigrationWriter m_writer,
			List objects, int objectCount) throws Exception, IOException {
		// Always returns false without touching the objects.
		return false;
	}



	
}
