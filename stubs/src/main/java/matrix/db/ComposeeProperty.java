// Stand-in of the host platform's API: the ownership rules of a clone under its composer. A clone
// of the model keeps its original's owner; the model has no organization, project or stamps.
package matrix.db;

public class ComposeeProperty {
	public enum BooleanRule {TRUE}

	public enum OwnershipRule {ORIGINAL}

	public void setKeepCEStampFlag(BooleanRule rule) {}

	public void setOrganizationFlag(OwnershipRule rule) {}

	public void setProjectFlag(OwnershipRule rule) {}

	public void setOwnerFlag(OwnershipRule rule) {}
}
