/*
 * Reads the selected attributes of business objects by key and passes each returned object to an
 * IQueryProcessor. It then adds the keys that matched no object in the database to the caller's
 * set.
 */
package com.ralrolin.fst;

import java.util.Arrays;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelectItr;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.StringList;

/** To query attributes of business objects and process them. */
public class QueryIteratorWalker {
	// -----------------------------------------------------------------------------------------
	public static void queryBOAttributes(Context ictx, String[] iKeySetStr, StringList iMCXAttrsToRecover, IQueryProcessor iQueryProcessor, Set<String> ioNotFoundInDB) throws Exception {
		TracesFst.Trace(3, ">queryBOAttributes()");
		// A null or empty key array runs no query and leaves the not-found set unchanged.
		if ((iKeySetStr == null) || (iKeySetStr.length == 0)) {
			TracesFst.Trace(3, "iKeySetStr is empty.");
		} else {
			TracesFst.Trace(3, "iKeySetStr: " + Arrays.toString(iKeySetStr) + " iMCXAttrsToRecover: " + iMCXAttrsToRecover);
			// One batched call reads every key with the requested selects.
			BusinessObjectWithSelectList businessObjectData = BusinessObject.getSelectBusinessObjectData(ictx, iKeySetStr, iMCXAttrsToRecover);
			// ------------------------
			BusinessObjectWithSelectItr boItr = new BusinessObjectWithSelectItr(businessObjectData);
			while (boItr.next()) {
				// An exception from the processor stops the walk and skips the not-found check.
				iQueryProcessor.process(boItr.obj());
			}
			// Runs after processing, so the processor has already seen every object that was
			// found.
			Util.RecoverBONotFoundInDB(iKeySetStr, businessObjectData, ioNotFoundInDB);
			TracesFst.Trace(3, "<queryBOAttributes()");
		}
	}

	// -----------------------------------------------------------------------------------------
}
