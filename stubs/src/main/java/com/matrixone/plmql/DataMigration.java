// Stand-in of the host platform's API: a program that the platform's data-migration framework runs.
package com.matrixone.plmql;

import java.io.IOException;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface DataMigration {
	DataMigrationIterator getIteratorOnObjectsToTreat(Context ctx, short type, DataMigrationWriter writer) throws MatrixException, IOException;

	DataMigrationIterator getIteratorOnObjectsToTreat(Context ctx, short type, DataMigrationWriter writer, String vault) throws MatrixException, IOException;

	@SuppressWarnings("rawtypes")
	boolean process(Context ctx, DataMigrationWriter writer, java.util.List objects, int type) throws Exception;
}
