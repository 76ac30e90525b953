package com.ralrolin.fst.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;

/**
 * One row of string cells, a header or a data row of Records. The cells live in a plain list that
 * getRecordList hands out as is, so a caller that removes from it changes the record.
 */
public class Record implements Serializable {
	private static final long serialVersionUID = 2516307386453384907L;
	private final List<String> _Cells;

	public Record() {
		_Cells = new ArrayList<String>();
	}

	/** Only reserves room: the record starts empty and its cells are appended. */
	public Record(int capacity) {
		_Cells = new ArrayList<String>(capacity);
	}

	public Record(int size, String fill) {
		_Cells = new ArrayList<String>(Collections.nCopies(size, fill));
	}

	public Record(String[] cells) {
		this(java.util.Arrays.asList(cells));
	}

	public Record(Collection<String> cells) {
		_Cells = new ArrayList<String>(cells);
	}

	public int getSize() {return _Cells.size();}

	/** A cell past the end, or a null one, reads as "" so that a short row still dumps. */
	public String get(int i) {
		if (i >= _Cells.size()) return "";
		String cell = _Cells.get(i);
		return (null == cell) ? "" : cell;
	}

	public void append(String value) {_Cells.add(value);}

	/** Copies the cells of r at the end of this record; a null r appends nothing. */
	public void appendAsColumn(Record r) {
		if (null != r) _Cells.addAll(r._Cells);
	}

	public List<String> getRecordList() {return _Cells;}

	/** Removes the given positions, the highest first so that the lower ones do not move. */
	public void RemoveElements(SortedSet<Integer> sortedIndex) {
		List<Integer> indexes = new ArrayList<Integer>(sortedIndex);
		for (int i = indexes.size() - 1; i >= 0; i--) {
			int idx = indexes.get(i).intValue();
			if (idx < _Cells.size()) _Cells.remove(idx);
		}
	}

	public Record dup() {return new Record(_Cells);}

	public void trim() {
		for (int i = 0; i < _Cells.size(); i++) {
			String cell = _Cells.get(i);
			if (null != cell) _Cells.set(i, cell.trim());
		}
	}

	public void Clear() {_Cells.clear();}

	public String[] toArray(String[] a) {return _Cells.toArray(a);}

	/** The cells joined by ", "; an empty record gives "". */
	@Override
	public String toString() {return String.join(", ", _Cells);}
}
