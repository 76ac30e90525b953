// Stand-in of the host platform's API: what a clone keeps of its original. The model has no
// organization, project, stamps, reservation, files or history, so only the logical id, the paths
// (SRs) and the new name tell.
package matrix.db;

public class CloneParameters {
	boolean _keepLogicalId, _copyPaths;
	String _newName;

	public void setKeepLogicalId(boolean keep) {_keepLogicalId = keep;}

	public void setKeepOrganization(boolean keep) {}

	public void setKeepProject(boolean keep) {}

	public void setKeepCEStamp(boolean keep) {}

	public void setKeepReserved(boolean keep) {}

	public void setKeepUpdatestamp(boolean keep) {}

	public void setCopyFiles(boolean copy) {}

	public void setCopyHistory(boolean copy) {}

	public void setCopyPaths(boolean copy) {_copyPaths = copy;}

	public void setNewname(String name) {_newName = name;}
}
