// Stand-in of the host platform's API: one SR link found by a completion query.
package com.ralrolin_systemes.i3dx.completion.api;

public class SRData {
	private final String _connectionPhysicalid;

	public SRData(String connectionPhysicalid) {_connectionPhysicalid = connectionPhysicalid;}

	/** The connection owning the SR. */
	public String getConnectionPhysicalid() {return _connectionPhysicalid;}
}
