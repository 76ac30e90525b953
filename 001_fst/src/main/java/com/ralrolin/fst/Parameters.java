/*
 * Holds the attribute names to dump for a structure object and prints them for traces.
 */
package com.ralrolin.fst;

import java.util.Arrays;

public class Parameters {
	// ---------------------------------------------------------------------------------------------------------------------------------
	/** List of attributes to dump associated with a structure object. */
	public String[] _Attributes;

	// ---------------------------------------------------------------------------------------------------------------------------------
	@Override
	public String toString() {
		// Prints "null" when no array is set, otherwise prints the names in brackets, for example
		// [a, b].
		return Arrays.toString(_Attributes);
	}

// ---------------------------------------------------------------------------------------------------------------------------------
}
