// Stand-in of the host platform's API: the platform's list type.
package matrix.util;

import java.util.ArrayList;

public class List<E> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;

	public List() {super();}

	public List(java.util.Collection<? extends E> c) {super(c);}
}
