package com.ralrolin.fst.query;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * Reads the fastener instances. Fasteners are instances, so they are read as any PLM instance.
 */
public class FstQueryServices
{
	/** One row per fastener found, under a header equal to the selects. */
	public static Records queryFstFromId(Context ctx, String[] fstPids, StringList fstSelects) throws Exception
	{
		return QueryServices.queryPLMInstanceById(ctx, fstPids, fstSelects);
	}
}
