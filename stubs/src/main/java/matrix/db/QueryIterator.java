// Stand-in of the host platform's API: the result rows of a query, read one at a time.
package matrix.db;

import java.util.Iterator;
import java.util.List;

public class QueryIterator {
	private final Iterator<? extends BusinessObjectWithSelect> _rows;

	QueryIterator(List<? extends BusinessObjectWithSelect> rows) {_rows = rows.iterator();}

	public boolean hasNext() {return _rows.hasNext();}

	public Object next() {return _rows.next();}

	public void close() {}
}
