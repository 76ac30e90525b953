/*
 * Holds a table as one title row plus a list of data rows, each a Record, and offers ways to add,
 * remove, copy, group and search rows and columns. Columns are found by title through
 * computeIdxInHeader, and the column count comes from the header, checked only against the first
 * row by getNbColumn. Several adders (appendRecord, setHeader, the two-argument constructor,
 * GetMapColumn_vs_Record) keep the given Record objects rather than copies, so changes to them
 * show up in every container that holds them. Copies are made only where dup is called: setRecord,
 * subRecords and the Records-taking appendRecord overloads.
 */
package com.ralrolin.fst.query;

import com.ralrolin.fst.TracesFst;
import com.ralrolin.fst.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;

public class Records implements Iterable<Record>, Serializable {
   private static final long serialVersionUID = -1499921696672447223L;
   /**
    * Row list; only its first element is compared with the header width in getNbColumn and
    * setHeader.
    */
   public List<Record> _Data;
   /**
    * Column titles; getHeader throws when this is null, and appendRecord treats a header of size 0
    * as not yet set.
    */
   protected Record	  _Header=null;
   
   /**
    * Finds a column by title with all spaces removed from both sides, so "First Name" matches
    * "FirstName"; returns -1 when no title matches, and throws when there is no header or every
    * title is empty by Util.isEmpty.
    */
   public int computeIdxInHeader(String strHeader) {
   		if (HeaderIsEmpty()) throw new RuntimeException("No header");
   		final Record rec = getHeader();
		final int nbColumn = rec.getSize();

		TracesFst.Trace(3,
			"ComputeIdx:\n \"" + strHeader + "\" searching : " + rec.toString());

		for (int i = 0; i < nbColumn; i++) {
			String strColumn = rec.get(i);
			if (strHeader.replace(" ", "").equals(strColumn.replace(" ", "")))
				return i;
		}
		return -1;
	}

  public List<Record> getRecords() {return _Data;}
  
  public void Copy (Records src) {
  	if (src == null) return;
  	//TODO: no deep copy
  	// Only the list is new: adding or removing rows here leaves src's list alone, but the Record
  	// objects and the header stay shared with src.
  	_Data = new ArrayList<Record>(src.getRecords());
  	_Header = new Record();
  	_Header = src.getHeader();
  }
   
  public Records(int size) {
     _Data   = new ArrayList<Record>(size);
     _Header = new Record(size);
   }

  /**
   * The given header is kept as is, not copied; size only sets the initial capacity of the row
   * list.
   */
  public Records(Record _Header,int size) {
    _Data   = new ArrayList<Record>(size);
    this._Header = new Record(size);
    this._Header = _Header;
  }

   /**
    * Swaps in a fresh list, so a list obtained earlier from getRecords keeps the old rows.
    */
   public void clear(int size){
   	_Data   = new ArrayList<Record>(size);
   	_Header = new Record(size);
   }
  
   public Record getHeader(){
   	if ( _Header == null )throw new RuntimeException("No header");

    return _Header;
   }
  
   /**
    * Stores a copy of r; a negative index is not checked here and fails in List.set.
    */
   public void setRecord(int index,Record r){
     if (  index >= getNbRecords() ) throw new IllegalArgumentException("Index " + index + " out of bounds");
     _Data.set(index, r.dup());
   }

   public Records(){
     _Data   = new ArrayList<Record>();
     _Header = new Record();
   }


   /**
    * The same sorted set is applied to the header and to each row, so all of them lose the same
    * positions.
    */
   public void removeColumns(SortedSet<Integer> sortedIndex){
      _Header.RemoveElements(sortedIndex);
      for(int i=0;i<_Data.size();i++){
         _Data.get(i).RemoveElements(sortedIndex);
       }
   }
   
   /**
    * Works from the highest index down so earlier removals do not shift later targets: for {1,3}
    * row 3 goes first, then row 1; indexes at or past the row count are skipped.
    */
   public void removeRows(SortedSet<Integer> sortedIndex){
	   Object[] objectArray = sortedIndex.toArray();
       for(int i=sortedIndex.size()-1;i>-1;i--){
    	   int rowIndex = ((Integer) objectArray[i]).intValue();
           if(rowIndex<_Data.size())
        	   _Data.remove(rowIndex);
       }
   }
   
  
   /**
    * Removes by position from the header's list and from each row's list; an out-of-range idx
    * throws from the list.
    */
   public void removeColumn(int idx){
      _Header.getRecordList().remove(idx);
      int nbRecs=_Data.size();
      for(int i=0;i<nbRecs;i++){
         _Data.get(i).getRecordList().remove(idx);
      }
   }
  
  
   /**
    * Each value of r becomes a new column title, with an empty value added to every row for it.
    */
   public void appendRecordAsEmptyColumns(Record r){
      int size=r.getSize();
      for(int i=0;i<size;i++)
         appendEmptyColumn(r.get(i));
   }
  
   /**
    * Returns the new column's index: with 3 columns before, the title goes to position 3 and 3 is
    * returned.
    */
   public int appendColumnWithSameValue(String title,String value){
      int nbRecs=getNbRecords();
      _Header.append(title);
      for(int i=0;i<nbRecs;i++){
         get(i).append(value);
      }
      return getNbColumn()-1;
   }

    public int appendEmptyColumn(String title){
      int nbRecs=getNbRecords();
      _Header.append(title);
      for(int i=0;i<nbRecs;i++)
         get(i).append("");
      return getNbColumn()-1;
    }

   /**
    * When there are no rows yet and the header has size 0, the record becomes the header instead
    * of a row. The width check is made only while there are no rows, and the record is stored
    * without copying.
    */
   public void appendRecord(Record record) throws Exception{
      // If it's the first case and header is empty then
      //set the header
      
      if (_Data.isEmpty()){
         if (_Header.getSize() == 0) {
             setHeader(record);
             return;
         }
         if (getNbColumn() != record.getSize())
          throw new IllegalArgumentException("Record "+_Data.size()+" is invalid");        
      }
      //TODO: WARNING!!!!! no deep copy
      _Data.add(record);
 
    }

    /**
     * Joins the two containers row by row. The other container's rows lose their first value in
     * place before it is appended, so that container is changed; its header's first title is
     * likewise left out here.
     */
    public void appendRecordsAsColumn(Records record) {
        int localNbRecords = getNbRecords();
        if (localNbRecords != record.getNbRecords()) {
            throw new IllegalArgumentException("Both records do not have the same number of records");
        }
        // The other container's titles, but its first, as its rows lose their first value below.
        _Header.appendAsColumn(new Record(record.getHeader().getRecordList().subList(1, record.getHeader().getSize())));
        for (int i = 0; i < localNbRecords; i++) {
            Record from = get(i);
            Record to = record.get(i);
            to.getRecordList().remove(0);
            from.appendAsColumn(to);
        }
    }

    /**
     * Returns without change for null input or a container with no columns; otherwise both the
     * other container's width and this header's size must match, and rows are appended through
     * appendRecord, so they are shared.
     */
    public void appendNewRows(Records records) throws Exception {
     TracesFst.Trace(3,"\n>Records.addRecords()");
     TracesFst.Trace(3,"Records before adding new records: \n" + this.toString());
     if(null == records)
     {
        return;
     }
      int nbColumn = getNbColumn();
      int _HeaderSize = _Header.getSize();
      int nbColumn2 = records.getNbColumn();
      if(nbColumn2 == 0)
    	  return;
     if ( (nbColumn2 != nbColumn)  || (_HeaderSize != nbColumn2)) 
    	     throw new IllegalArgumentException("Both records do not have the same number of columns");

     int nbRecs = records.getNbRecords();
     for (int i = 0; i < nbRecs; i++) {
        appendRecord(records.get(i));
     }
     
     TracesFst.Trace(3,"Records after adding new records: \n" + this.toString());
     TracesFst.Trace(3,"<Records.addRecords()");
   }
  

   /**
    * True for a null header, a header of size 0, or one whose titles are all empty by
    * Util.isEmpty.
    */
   private boolean HeaderIsEmpty(){
   	if ( _Header == null ) return true;
   	final int size = _Header.getSize();
   	if ( size <= 0 ) return true;
   	for (int i=0;i<size;i++){
   		String s = _Header.get(i);
   		if ( !Util.isEmpty(s)) return false;
   	}
   	return true;
   }
  
   /**
    * src supplies only the new titles; each row's new values come from rm, looked up with that
    * row, and are appended to the row in place.
    */
   public void appendNewColumns(Records src,IRecordMapper rm) {
      int nbRecs=getNbRecords();
      Record H=getHeader();
     H.appendAsColumn(src.getHeader());
      TracesFst.Trace(3,"H="+(H));     
      for(int i=0;i< nbRecs;i++){
            Record dest=get(i);  
            Record src2=rm.getRecord(dest);
            TracesFst.Trace(3,"dest.append(src)");   
            TracesFst.Trace(3,"dest="+(dest));
            TracesFst.Trace(3,"src="+(src2));
            dest.appendAsColumn(src2);
            TracesFst.Trace(3,"dest="+(dest));     

      }           
   }
  
   /**
    * Like the two-argument form, but the new titles also come from rm.
    */
   public void appendNewColumns(IRecordMapper rm){
      int nbRecs=getNbRecords();
      Record H=getHeader();
      H.appendAsColumn(rm.getHeader());
      TracesFst.Trace(3,"H="+(H));     
      for(int i=0;i<nbRecs;i++){
            Record dest=get(i);
            Record src=rm.getRecord(dest);
            TracesFst.Trace(3,"dest.append(src)");   
            TracesFst.Trace(3,"dest="+(dest));
            TracesFst.Trace(3,"src="+(src));
            dest.appendAsColumn(src);
            TracesFst.Trace(3,"dest="+(dest));     
      }           
   }
   
   /**
    * Throws through getHeader when the header is null; null rows print as "null".
    */
   public String toString(){
      StringBuilder result=new StringBuilder();
      result.append("[\n");
      
			result.append(getHeader().toString()+"\n");
      
      if(_Data!=null){
        int nbRecs = _Data.size();
        for(int i=0;i<nbRecs;i++){
          Record elem = _Data.get(i);
          if(elem!=null)result.append(elem.toString());
          else result.append("null");
          result.append("\n");
        }
      }
      result.append("]");
      return result.toString();
   }

   /**
    * Returns the header size, but throws when the first row is non-empty and its width differs;
    * later rows are not checked.
    */
   public int getNbColumn(){
   	int headerSize = _Header.getSize();
   	if ( !_Data.isEmpty()){
   		int dataSize = _Data.get(0).getSize();
   		
   		if ( headerSize < 0 )throw new RuntimeException("Header size < 0.");
   		if ( dataSize > 0 ){
   			//Check only if both have context
   			if ( headerSize != dataSize ){
   				TracesFst.Trace(3, "Header: " + _Header);
   				TracesFst.Trace(3, "_Data: " + _Data);
   				throw new RuntimeException("_Data size is different from header size.");
   			}
   		}
   	}
   	return headerSize; 
	} 
    public int getNbRecords(){return _Data.size();}
    public Record get(int rowIndex){return _Data.get(rowIndex);}

    /**
     * Copies rows startIndex up to finalIndex minus one: (2, 5) copies rows 2, 3 and 4. A
     * finalIndex of startIndex minus one passes the checks and yields no rows, and if the copied
     * header has size 0 the first copied row becomes the new header.
     */
    public Records subRecords(int startIndex, int finalIndex) throws Exception {
        if ((startIndex < 0) || (finalIndex + 1 < startIndex)) {
            throw new IllegalArgumentException();
        }
        if (finalIndex > getNbRecords()) {
            throw new IllegalArgumentException();
        }
        Records r = new Records(_Header.dup(), finalIndex - startIndex + 1);
        for (int i = startIndex; i < finalIndex; i++) {
            Record record = get(i);
            r.appendRecord(record.dup());
        }
        return r;
    }

    /**
     * Extract a column.
     * @param idx index
     * @return extracted data
     */
    public Set<String> getColumnAsList(int idx) {
        // Distinct values only, with the column title itself included; null values are skipped and
        // order is not kept.
        Set<String> result = new HashSet<String>();
        result.add(_Header.get(idx));
        for (int i = 0; i <= getNbRecords() - 1; i++) {
            String s = get(i).get(idx);
            if (s != null) {
                result.add(s);
            }
        }
        return result;
    }

    /**
     * Each listed row is duplicated before appending, so a repeated index adds the same row twice;
     * null or empty input adds nothing.
     */
    public void appendRecord(Records records, int[] indexes)
            throws Exception {
        if ((records == null) || (indexes == null) || (indexes.length == 0)) {
            return;
        }
        for (int i : indexes) {
            Record elem = records.get(i);
            appendRecord(elem.dup());
        }
    }

   /**
    * Reads the row count on every call, so rows appended during iteration are also visited.
    */
   class RecordsIterator implements Iterator<Record>{
      int _current=0;

      RecordsIterator(){
         _current=0;
      }

      public boolean hasNext(){
         return (_current<getNbRecords());
      }

      public Record next(){
      	if ( _current >= getNbRecords() ) 
      		throw new NoSuchElementException();
      	else
      		return get(_current++);
      }

      public void remove(){
         throw new UnsupportedOperationException();
      }

   }

   public Iterator<Record> iterator(){
      return new RecordsIterator();
   }


   public void trim(){
   	int nbRecs=getNbRecords();
      for(int i=0;i<nbRecs;i++){
         Record record=get(i);
         record.trim();
      }
   }

    /**
     * Keys each row by its value in column idx; the map holds the rows themselves, and a repeated
     * key throws IllegalArgumentException.
     */
    public Map<String, Record> buildIndex(int idx) { // Requires elements to be unique
        Map<String, Record> result = new HashMap<String, Record>();
        Iterator<Record> it = iterator();
        while (it.hasNext()) {
            Record lr = it.next();
            Record ret = result.put(lr.get(idx), lr);
            if (ret != null) {
                throw new IllegalArgumentException();
            }
        }
        return result;
    }

    /**
     * Orders by one column, case-insensitively, with null values first: "apple" comes before
     * "Banana".
     */
    class RecordComparator implements Comparator<Record> {

        public final int _idx;

        protected RecordComparator(int idx) {
            _idx = idx;
        }

        public int compare(Record r1, Record r2) {
            String str1 = r1.get(_idx);
            String str2 = r2.get(_idx);

            if (str2 == null) {
                return (str1 == null) ? 0 : 1;
            }

            if (str1 == null) {
                return -1;
            }

            return String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
        }
    }

    /**
     * Appends a copy of every row of records, in order.
     */
    public void appendRecord(Records records) throws Exception {
        int nbRecords = records.getNbRecords();
        int[] relevantRecords = new int[nbRecords];
        for (int i = 0; i < nbRecords; i++) {
            relevantRecords[i] = i;
        }
        appendRecord(records, relevantRecords);
    }

    /**
     * @param filterValue the string to filter, in this container
     * @param filterColumnName this the column in the CSV header which
     * contains the value to filter, on which the filter will apply
     * @return true if the value to filter is finally in the container, false otherwise
     */
    public boolean ContainsInColumn(String filterValue, String filterColumnName) {
        // Init the returned value
        boolean bMatch = false;

        int recIdx = computeIdxInHeader(filterColumnName);

        // Iterate in all the records until finding a record where the column
        // filterColumnName contains the filterValue string
        // An unknown column (index -1) matches nothing.
        for (Iterator<Record> it = iterator(); recIdx >= 0 && it.hasNext();) {
            Record r = it.next();
            String value = r.get(recIdx);

            // Exact match: case and spaces count here, unlike the title lookup.
            if (value.equals(filterValue)) {
                bMatch = true;
                break;
            }
        }

        if (bMatch)
        	{
        	TracesFst.Trace(3, "Found " + filterValue);
        	}
        else
        	{
           TracesFst.Trace(3, "NOT found " + filterValue);
        	}

        return bMatch;
    }

    /**
     * Groups rows into mp by their value in matchColumn with spaces removed, so "A 1" and "A1"
     * share a group; an unknown column adds nothing.
     */
    public void GetMapColumn_vs_Record(
        String matchColumn,
        HashMap  < String, Records> mp) throws Exception 
    {
       TracesFst.Trace(3, "Records::GetMapColumn_vs_Record()");
        if (Util.isEmpty(matchColumn)) {
            throw new IllegalArgumentException("Filter to match inside CSV is empty. Please specify the Filter.");
        }

        if ( mp.equals(null)) return;
        
        int recIdx = computeIdxInHeader(matchColumn);

        // Group the non-empty records by the value of the matched column
        for (Iterator<Record> it = iterator(); it.hasNext();) {
            Record r = it.next();
            if ( recIdx < 0 ) continue;
            // Rows whose text form is empty by Util.isEmpty are left out.
            if (!Util.isEmpty(r.toString())) 
            {
            	String matchColumnValue = r.get(recIdx).replace(" ", "");
            	// Each new group shares this header object and stores the row itself, not a copy;
            	// the fresh container is dropped when the key already has one.
            	Records recValue = new Records(_Header, 0);
            	if (mp.containsKey(matchColumnValue)) 
            	{
            		recValue = mp.get(matchColumnValue);
            	}
            	recValue.appendRecord(r);
            	mp.put(matchColumnValue, recValue);
            }
        }
       TracesFst.Trace(3,mp.toString());
       TracesFst.Trace(3, "Records::GetMapColumn_vs_Record()");
    }
    
    /**
     * Clears the header object in place, so any container that holds this same header, such as a
     * group from GetMapColumn_vs_Record, sees it cleared too.
     */
    public void ClearRecordsAndHeader() throws Exception
    {
    	ClearRecords();
    	_Header.Clear();
    }

    /**
     * Only the first row's width is compared, and only when that row is non-empty; the given
     * header is kept by reference.
     */
    public void setHeader(Record header) throws Exception
    {
      final int recordSize = header.getSize();
      if (null != _Data && !_Data.isEmpty()) {
          final int dataSize = _Data.get(0).getSize();

          if (dataSize > 0) {
              if (recordSize != dataSize) {
                  throw new RuntimeException("_Data size different from new header size");
              }
          }
      }
      _Header = new Record(recordSize);
      _Header=header;
      TracesFst.Trace(3, "SetHeader: " + _Header.toString());
   }


    /**
     * Removes from the end, keeping the same list object, unlike clear(int), which replaces it.
     */
    public void ClearRecords()
    {
    	int i = getNbRecords();
    	while (i >= 1) 
    	{
    		_Data.remove(--i);
    	}
    }

    /**
     * True only when there are no rows and the header is null or has size 0.
     */
    public boolean IsEmpty()
    {
      if (!_Data.isEmpty())
      {
        return false;
      }

      if (null != _Header && 0 < _Header.getSize())
      {
        return false;
      }

      return true;
    }
    
    /**
     * Looks only at the rows; titles in the header do not count.
     */
    public boolean HasNoRecords() {
    	if(!_Data.isEmpty())
    		return false;
    	return true;
    }
}
