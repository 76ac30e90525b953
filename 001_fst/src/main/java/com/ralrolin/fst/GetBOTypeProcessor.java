package com.ralrolin.fst;

import matrix.db.BusinessObjectWithSelect;

/** Processor reading the type of the queried business objects. */
public class GetBOTypeProcessor implements IQueryProcessor {
	//=========================================================================================
	String _BOType;
	//-----------------------------------------------------------------------------------------
	@Override
	public void process(BusinessObjectWithSelect iBOWSel) {

		// *******************************************
		// Read the type.
		// *******************************************

		_BOType = iBOWSel.getSelectData("type");
	}
}
