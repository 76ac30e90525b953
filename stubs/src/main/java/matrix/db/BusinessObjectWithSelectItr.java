// Stand-in of the host platform's API: walks a BusinessObjectWithSelectList; next() moves to the
// following element and says whether there is one.
package matrix.db;

public class BusinessObjectWithSelectItr {
	private final BusinessObjectWithSelectList _list;
	private int _index = -1;

	public BusinessObjectWithSelectItr(BusinessObjectWithSelectList list) {_list = list;}

	public boolean next() {return ++_index < _list.size();}

	public BusinessObjectWithSelect obj() {return _list.get(_index);}
}
