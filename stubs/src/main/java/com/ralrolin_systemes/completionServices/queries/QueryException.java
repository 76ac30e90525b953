// Stand-in of the host platform's API: the error of a completion query.
package com.ralrolin_systemes.completionServices.queries;

public class QueryException extends Exception {
	private static final long serialVersionUID = 1L;

	public QueryException(Throwable cause) {super(cause);}
}
