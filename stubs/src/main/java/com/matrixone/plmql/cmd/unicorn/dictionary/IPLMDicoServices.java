// Stand-in of the host platform's API: whether a PLM type is stored as a relationship.
package com.matrixone.plmql.cmd.unicorn.dictionary;

import matrix.db.Context;

public interface IPLMDicoServices {
	static boolean isPLMTypeMappedOnRel(Context ctx, String plmType) {
		return null != plmType && ctx.model().dictionary.relTypes.contains(plmType.substring(plmType.indexOf('/') + 1));
	}
}
