package com.ralrolin.fst.query;

/**
 * Gives, for one row of a Records, the cells to append to it, and the header of those cells.
 */
public interface IRecordMapper {
	Record getRecord(Record r);

	Record getHeader();

	void setHeader(Record header);
}
