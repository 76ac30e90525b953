package com.ralrolin.fst;

import com.ralrolin.fst.MCX.MCXPID_2_ExtraDataMapper;
import com.ralrolin.fst.query.Record;
import com.ralrolin.fst.query.Records;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import matrix.util.StringList;

public class DumpMCXServices {
	
	String _outputPath;
		
	BufferedWriter _ow;  // The buffer writer
	
	/**
	 * FileWriter truncates an existing file at this path and throws IOException when the file
	 * cannot be opened.
	 */
	public DumpMCXServices(String iOutputPath) throws IOException{
		// init the output path
		_outputPath = iOutputPath;
		
		// init the output stream
		FileWriter fstream = new FileWriter(_outputPath);
		_ow = new BufferedWriter(fstream);
	}
	
	public void close() throws IOException{
		_ow.close();
	}
	
	/**
	 * For a BufferedWriter, closing one that is already closed has no effect, so an earlier
	 * explicit close() is harmless here.
	 */
	protected void finalize() throws Exception{
		close();
	}
	
	/**
	 * Dump extra info of the MCX to the output csv file (typically in case of query by MCX. 
	 * Note that we could also dump them in case of query by CNX (in this case the attributes
	 * of the MCXs are querried)).
	 * If iDumpHeader is true, the header is also dumped (comma separated)
	 * @param iMCXsData
	 * @param iDumpHeader
	 * @throws Exception 
	 */
	public void DumpAllMCXsInfo(Records iMCXsData, boolean iDumpHeader) throws Exception{
		TracesFst.Trace(2, ">DumpMCXInfo");
		
		if(iDumpHeader){
			DumpHeader(iMCXsData);
		}
		
		DumpAllMCXsInfo(iMCXsData);

		TracesFst.Trace(2, "<DumpMCXInfo");
	}

	
	/**
	 * Writes every record as a CSV row with no header line.
	 */
	private void DumpAllMCXsInfo(Records iMCXsData) throws Exception{
		TracesFst.Trace(2, ">DumpMCXInfo");
		
		// Access the MCXs data
		Iterator<Record> lMCXsIte = iMCXsData.iterator();
		// the number of column of the record
		int lNbCol = iMCXsData.getNbColumn();
		
		Record lCurrentMCX;
		while (lMCXsIte.hasNext()) {  // For each edge, we dump its MCX
			lCurrentMCX = lMCXsIte.next();
			dumpRecord(lNbCol, lCurrentMCX);
		}
		
		
		TracesFst.Trace(2, "<DumpMCXInfo");
	}

	/**
	 * Writes exactly lNbCol cells whatever the record's own size. With lNbCol of 0 the loop is
	 * skipped but column 0 is still read.
	 */
	private void dumpRecord(int lNbCol, Record lCurrentMCX) throws IOException {
		
		int lIdxCurrCol = 0;
		
		// A size mismatch is only traced. The row is still written using lNbCol.
		if (lNbCol != lCurrentMCX.getSize()){
			// this case can be encountered in case of query of MCX Edges with relationships
			// the edges are inside a list rather than being their own records.
			// To get their number inside the extra information, we must duplicate the Record.
			// This must be done by applying one of the design pattern

			TracesFst.Trace(0, "ERROR: " + "Record " + lCurrentMCX.toString() + " has a different length from the previous records inside the csv.\n\tThis might be caused by wrong merge with a new page of records. Contact dev team for this error." );

		}
		
		// Dump the entities inside this MCX (as a column to the current row)
		for (; lIdxCurrCol < lNbCol-1; lIdxCurrCol++) {
			_ow.write(lCurrentMCX.get(lIdxCurrCol));
			// The separator is padded with spaces. With "," a row is written as "a , b , c".
			_ow.write(" " + Constants._CSVSEPARATOR_ + " ");  // CSV separator
		}
		// avoids the last comma when finishing the row
		_ow.write(lCurrentMCX.get(lIdxCurrCol));
		
		// End of line separator
		_ow.append("\n");
	}
	
	// Filling on columns at the first row by the header
	public void DumpHeader(StringList iColMCXExtraAttrsHeader) throws Exception{

		// Load the extra attributes csv as a first page
		Records lMCXAttrsHeaderData = new Records(1 /*number of pages*/);
		// The names are wrapped in a one-record Records so the header row goes through the same
		// row writer and uses the same separators.
		int lNbMCXAttrs = iColMCXExtraAttrsHeader.size();
		
		// Buffer the header into a list before constructing the Record
		ArrayList<String> arrayHearder =  new ArrayList<String>();
		for (int i = 0; i < lNbMCXAttrs; i++) {
			arrayHearder.add(iColMCXExtraAttrsHeader.get(i));
		}
		
		TracesFst.Trace(2, arrayHearder.toString());
		
		lMCXAttrsHeaderData.appendRecordAsEmptyColumns(new Record(arrayHearder));
		
		TracesFst.Trace(1, "HeaderData in csv: " + lMCXAttrsHeaderData._Data.toString());
		
		DumpAllMCXsInfo(lMCXAttrsHeaderData);
		
	}

	/**
	 * Merge iMCXsData and iColAttribute in the third parameter that will be emptied first.
	 * iMCXsData is not modified but as we use it in the call to method appendNewColumns, the iteration index range 
	 * is constraint by iMCXsData size!!!
	 * @param iMCXsData
	 * @param iColAttribute: this collection must sorted
	 * @param iMerger
	 */

	static public void MergeMCXRecordsWithExtraAttributes(Records iMCXsData, Map<String, Record> iColAttribute, Records iMerger){
		
		TracesFst.Trace(3, ">DumpMCXServices::MergeMCXRecordsWithExtraAttributes()");

		// iMerger is overwritten by the copy. The PID column index is looked up in iMCXsData, so
		// it refers to the copied layout.
		iMerger.Copy(iMCXsData);
		
		// Get the index of the column of PID inside iMCXsData
		int lIdxMCXPIDColumn = iMCXsData.computeIdxInHeader(Constants._PID_);
		
		// Now that we create the merge, we can append the new columns
		MCXPID_2_ExtraDataMapper lMCXPIDExtraColumnsMapper = new MCXPID_2_ExtraDataMapper(lIdxMCXPIDColumn, iColAttribute);
			
		// Now we add all the new columns to it
		// set the mapper to the data we are going to append: 
		// iMCXsData is an implmentation of Iterable<T>. Threfore, Records must implements it!!
		iMerger.appendNewColumns(lMCXPIDExtraColumnsMapper);
				
		TracesFst.Trace(3, "<DumpMCXServices::MergeMCXRecordsWithExtraAttributes()");
	}
	
	/**
	 * Construct on iMerger the MCX Records with their extra attributes contained into DerivedMCXsAttributes.
	 * As we do  not dump the hearder with this overloading version, we first remove those supposed to be dumped
	 * from their DerivedMCXsAttributes to avoid possible header duplication. Furthermore, for MCXInstances from CATFsts services
	 * new information may have been set up so we copy those new information inside the mapper in order to have them available
	 * during their merge with the DerivedMCXsAttributes
	 * @param iMCXsDataOrig
	 * @param iColExtraAttributes
	 * @param iMerger
	 * @param hasExtraAttributes
	 */
	static public void MergeMCXRecordsWithExtraAttributes(Records iMCXsDataOrig, Map<String, Record> iColExtraAttributes, Records iMerger, Boolean hasExtraAttributes){
		
		// This boolean is true when specifying al ist of attributes to dump
		if(!hasExtraAttributes){
			// Without an attribute list, the plain merge is used and any "0" entry gets no special
			// handling.
			MergeMCXRecordsWithExtraAttributes(iMCXsDataOrig, iColExtraAttributes, iMerger);
			return;
		}

		iMerger.Copy(iMCXsDataOrig);
		
		// Get the index of the column of PID inside iMCXsData
		int lIdxMCXPIDColumn = iMCXsDataOrig.computeIdxInHeader(Constants._PID_);
		
		// Now that we create the merge, we can append the new columns
		MCXPID_2_ExtraDataMapper lMapperMCXPIDExtraColumns = new MCXPID_2_ExtraDataMapper(lIdxMCXPIDColumn, iColExtraAttributes);
		// Overwrite with the new info in case we are from the case of Instance
		Record lUpdatedExtraInfo = iColExtraAttributes.get("0");
		// The "0" entry lists column names. Those names already in the original header are dropped
		// from iMerger before the extra columns are appended. Names not found (index -1) are
		// skipped. Without a "0" entry, iMerger keeps only the copy and no columns are appended.
		if(lUpdatedExtraInfo != null){
			// Sort all the indexes to remove and in reverse order to avoid changing the position of the elements to remove
			SortedSet<Integer> indexesToRemove = new TreeSet<Integer>();
			int size = lUpdatedExtraInfo.getSize();
			Integer indexToRemove;
			for (int i = 0; i < size; i++) {
				// Columns missing from the header are skipped
				indexToRemove = iMCXsDataOrig.computeIdxInHeader(lUpdatedExtraInfo.get(i));
				if(indexToRemove >= 0)  // must be different from -1
					indexesToRemove.add(indexToRemove);
			}
			
			// The set drops repeated indexes and hands them over in ascending order.
			iMerger.removeColumns(indexesToRemove);
			iMerger.appendNewColumns(lMapperMCXPIDExtraColumns);
		}
	}

	// Dump only the header
	public void DumpHeader(Records iMCXsData) throws IOException{
		 
		// the number of column of the record
		int lNbCol = iMCXsData.getNbColumn();
		
		// Get the header that is right now inside as the data.
		Record lOnlyRowsMCXsData = iMCXsData.getHeader();
		
		// Records without a header write nothing.
		if(lOnlyRowsMCXsData == null){
			return;
		}
		
		dumpRecord(lNbCol, lOnlyRowsMCXsData);
	}
	
	public void DumpAssemblyName(Record iAssemblyName) throws IOException{
		
		int lNbCol = iAssemblyName.getSize();
		// Cells are written with no separator between them, so ["A", "B"] produces the line "AB".
		for (int idxCol = 0; idxCol < lNbCol; idxCol++) {
			_ow.write(iAssemblyName.get(idxCol));
		}
		
		// End of line separator
		_ow.append("\n");
	}
}
