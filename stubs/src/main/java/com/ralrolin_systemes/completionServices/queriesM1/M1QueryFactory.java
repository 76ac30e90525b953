// Stand-in of the host platform's API: the completion queries run on the database (the model).
package com.ralrolin_systemes.completionServices.queriesM1;

import com.ralrolin_systemes.completionServices.queries.QueryFactory;
import com.ralrolin_systemes.completionServices.queries.QueryInstancesFromLogicalIDs;

import matrix.db.Context;

public class M1QueryFactory extends QueryFactory {
	public M1QueryFactory(Context ctx) {super(ctx);}

	public QueryInstancesFromLogicalIDs queryInstancesFromLogicalIDs() {return new QueryInstancesFromLogicalIDs(_ctx);}
}
