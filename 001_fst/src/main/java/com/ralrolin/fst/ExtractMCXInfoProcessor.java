package com.ralrolin.fst;

import com.ralrolin.fst.query.Record;
import com.ralrolin.fst.query.Records;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.StringList;

/**
 * Dump the info we want of a MCX into the first part of data
 *
 */
public class ExtractMCXInfoProcessor implements IQueryProcessor {

	Records _data;
	StringList _attrs;
	
	public void process(BusinessObjectWithSelect iCurrEdgeOrBO) throws Exception
	{
		// Extract the value we want from the current BO/Edge
		int size = _attrs.size();
		// The record holds the selected values in _attrs order and is then padded with empty cells
		// up to the column count of _data. For example, 3 attributes and 5 columns give 2 empty
		// cells. When _attrs is longer than the column count, nothing is padded.
		Record lExtractedInfo = new Record(size);  // Creating a record sized for the requested attributes
		// Dump the requested attributes
		for (int i = 0; i < size; i++) {
			lExtractedInfo.append(iCurrEdgeOrBO.getSelectData(_attrs.get(i)));
		}
		
		// We must add empty columns
		int lCurrentInitNbOfCol = lExtractedInfo.getSize();
		int lNbTotalCol = _data.getNbColumn();
		
		for (int i = 1; i <= (lNbTotalCol - lCurrentInitNbOfCol); i++) {
			lExtractedInfo.append("");
		}
		
		_data.appendRecord(lExtractedInfo);
	}
	
	// Constructor
	public ExtractMCXInfoProcessor(Records iData, StringList iAttrs){
		_data = iData;
		_attrs = iAttrs;
	}

}
