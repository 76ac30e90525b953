// Stand-in of the host platform's API: an ordered list of strings.
package matrix.util;

public class StringList extends List<String> {
	private static final long serialVersionUID = 1L;

	public StringList() {super();}

	public StringList(String value) {super(); add(value);}

	public StringList(java.util.Collection<String> values) {super(values);}

	public void addElement(String value) {add(value);}
}
