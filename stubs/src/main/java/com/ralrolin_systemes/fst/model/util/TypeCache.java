// Stand-in of the host platform's API: type hierarchy tests, read from the model's dictionary.
package com.ralrolin_systemes.fst.model.util;

import matrix.db.Context;

public class TypeCache {
	private static final TypeCache INSTANCE = new TypeCache();

	public static TypeCache getInstance() {return INSTANCE;}

	public boolean isRelKindOf(Context ctx, String relType, String parentType) {return ctx.model().isKindOf(relType, parentType);}
}
