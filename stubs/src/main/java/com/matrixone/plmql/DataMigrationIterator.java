// Stand-in of the host platform's API: the objects a data migration hands back to the framework
// (the program's migrations do their work at once and hand back none).
package com.matrixone.plmql;

import matrix.db.QueryIterator;

public class DataMigrationIterator {
	public DataMigrationIterator(QueryIterator iterator) {}
}
