package com.ralrolin.fst;

/**
 * To manage information about plugs, fasteners, parts.
 */
public class PIDInfo  {
	//---------------------------------------------------------------------------------------------------------------------------------
	// ********************************************************************************
	// Member data.
	// ********************************************************************************
	/** PID. */
	final public String   _PID;
	/** PID of the type. */
	final public String   _typePID;
	
	// -----------------------------------------------------------------------------------------
	public PIDInfo(final String iPID, final String iTypePID){
		_PID = iPID;
		_typePID = iTypePID;
		// Both values must be non-empty. They are checked after assignment, and failure throws a
		// bare RuntimeException.
		if(Util.isEmpty(_PID) || Util.isEmpty(iTypePID)) throw new RuntimeException();
	}
	
	// -----------------------------------------------------------------------------------------
	@Override public String toString() {
		return _PID + " (" + _typePID + ")";
	}
	
	// -----------------------------------------------------------------------------------------
	/**
	 * Implement {@link #equals(Object)} and {@link #hashCode()} to make this object a key in  hash map or set.
	 */
	@Override public boolean equals(Object iobj) {
		// Only _PID counts: two infos with the same PID but different types are equal. The
		// argument must be a PIDInfo, otherwise the cast throws.
		PIDInfo obj = (PIDInfo)iobj;
		return _PID.equals(obj._PID);
	}

	// -----------------------------------------------------------------------------------------
	@Override public int hashCode() {
		// Hashes _PID alone to stay consistent with equals.
		return _PID.hashCode();
	}

	//---------------------------------------------------------------------------------------------------------------------------------
}
