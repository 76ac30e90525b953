// Stand-in of the host platform's API: the framework's log of a data migration (here stderr).
package com.matrixone.plmql;

public class DataMigrationWriter {
	public void write(Exception e) {
		System.err.println("Data migration error: " + e);
	}
}
