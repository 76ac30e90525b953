package com.ralrolin.fst.csv;

import com.ralrolin.fst.query.Records;

/**
 * Consumer of a batch of CSV rows.
 */
public interface IRecProcessor {
	void process(Records iRecs) throws Exception;
}
