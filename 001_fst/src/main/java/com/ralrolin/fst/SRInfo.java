/*
 * Holds one SR: its PID, MCX ID, type, a broken flag, and the PIDs and types it points to. The
 * pointed PIDs and types are kept in two parallel lists, where index i of one matches index i of
 * the other. Equality and hash code use only the PID, so sets and maps treat SRInfo objects with
 * the same PID as one entry.
 */
package com.ralrolin.fst;

import matrix.util.StringList;

public class SRInfo
{
	/**
	 * Throws an unchecked exception with no message when given null.
	 */
	public static final void assertSRInfo (SRInfo oSRInfo)
	{
		if (oSRInfo == null)
			throw new RuntimeException();
	}


	public final String 			_PID;
	public final String    		  _typeSR;
	public final String 			_MCX_ID;
	public final StringList _PointedPIDs;
	public final StringList _PointedTypes;

	public boolean _bBrokenSR = false;

	/**
	 * An empty or null PID throws, because equals and hashCode rely on it. Both lists start with
	 * exactly one pointed entry.
	 */
	public SRInfo(final String PID, final String MCXPID, final String typeSR, final String pointedID, final String sPointedType)
	{
		if (Util.isEmpty(PID))
			throw new RuntimeException();
		
		
		this._PID          = PID;
		this._MCX_ID       = MCXPID;
		this._typeSR     = typeSR;
		this._PointedPIDs  = new StringList();
		this._PointedTypes = new StringList();


		this._PointedPIDs.add(pointedID);
		this._PointedTypes.add(sPointedType);

		if (this._PointedPIDs.size() !=  this._PointedTypes.size())
		{
			TracesFst.Trace(0, "Error invalid SRs:");
			TracesFst.Trace(0, pointedID);
			TracesFst.Trace(0, sPointedType);
			throw new RuntimeException();
		}
		
		return;
	}

	@Override
	public int hashCode() 
	{
		return this._PID.hashCode();
	}
	
	@Override
	public boolean equals(final Object oOtherSRInfo) 
	{

		if (this == oOtherSRInfo)
			return true;

		if (oOtherSRInfo == null)
			return false;
		
		if (getClass() != oOtherSRInfo.getClass())
			return false;

		final SRInfo compSR = (SRInfo) oOtherSRInfo;

		return this._PID.equals(compSR._PID);
	}

	/**
	 * Reads targets and sTargetsTypes by the same index, so sTargetsTypes must be at least as long
	 * as targets.
	 */
	public static String toStringSRData (String typeSR, String sr_id,  String mcx_id,  StringList targets,  StringList sTargetsTypes)
	{
		StringBuilder sb = new StringBuilder();


		sb.append(typeSR);
		sb.append(" SR PID = ");
		sb.append(sr_id);
		sb.append(" MCX PID = ");
		sb.append(mcx_id);
		sb.append("\n");
		sb.append("Pointed = ");

		for(int i = 0; i < targets.size(); i++)
		{
			sb.append(targets.get(i));
			sb.append(" ");
			sb.append(sTargetsTypes.get(i));
			sb.append(" ");
		}

		return sb.toString();
	}

	
	public String toString()
	{
		return toStringSRData (this._typeSR, this._PID, this._MCX_ID, this._PointedPIDs, this._PointedTypes);
	}

	
	public void SetBrokenSR(boolean b)
	{
		this._bBrokenSR = b;
	}

	
	public boolean IsBroken()
	{
		return this._bBrokenSR;
	}

	
	public String getType()
	{
		return this._typeSR;
	}

	
	/**
	 * Adds only while both lists have the same length, which keeps pointed PIDs and types aligned
	 * by index.
	 */
	public void AppendPointedPIDandType(final String targetPID, final String targetType)
	{
		if (this._PointedPIDs.size() ==  this._PointedTypes.size())
		{
			this._PointedPIDs.add(targetPID);
			this._PointedTypes.add(targetType);
		}

	}
}
