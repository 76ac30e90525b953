// Stand-in of the host platform's API: the relationship rows of an expansion.
package matrix.db;

import java.util.Iterator;
import java.util.List;

import matrix.util.MatrixException;

public class ExpansionIterator {
	private final Iterator<RelationshipWithSelect> _rows;

	ExpansionIterator(List<RelationshipWithSelect> rows) {_rows = rows.iterator();}

	public boolean hasNext() throws MatrixException {return _rows.hasNext();}

	public Object next() throws MatrixException {return _rows.next();}

	public void close() throws MatrixException {}
}
