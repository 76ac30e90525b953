// Stand-in of the host platform's API: the framework's log of a data migration (here stderr).
package com.matrixone.plmql;

public class DataMigrationWriter {
	private int errors = 0;

	public void write(Exception e) {
		errors++;
		System.err.println("Data migration error: " + e);
	}

	/** How many errors the migration wrote: the host runner fails the run when there is any. */
	public int getErrors() {
		return errors;
	}
}
