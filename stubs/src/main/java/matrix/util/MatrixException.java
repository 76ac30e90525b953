// Stand-in of the host platform's API: the platform's checked exception.
package matrix.util;

public class MatrixException extends Exception {
	private static final long serialVersionUID = 1L;

	public MatrixException(String message) {super(message);}
}
