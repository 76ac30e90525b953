// Stand-in of the host platform's API: the selected values of several objects.
package matrix.db;

import java.util.ArrayList;

public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect> {
	private static final long serialVersionUID = 1L;

	public BusinessObjectWithSelect getElement(int i) {return get(i);}
}
