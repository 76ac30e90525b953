// Stand-in of the host platform's API: a query of business objects by type and where clause.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import host.Model;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class Query {
	private String _type = "*";
	private String _where = "";
	private short _limit = 0;

	public void setBusinessObjectType(String type) {_type = type;}

	/**
	 * This stub ignores the name, so any name matches, unlike the platform, whose query filters by
	 * it.
	 */
	public void setBusinessObjectName(String name) {}

	public void setBusinessObjectRevision(String revision) {}

	public void setOwnerPattern(String owner) {}

	public void setWhereExpression(String where) {_where = where;}

	/** 0 means no limit. */
	public void setObjectLimit(short limit) {_limit = limit;}

	public QueryIterator getIterator(Context ctx, StringList selects, short pageSize) throws MatrixException {
		Model model = ctx.model();
		List<BusinessObjectWithSelect> rows = new ArrayList<>();
		for (Model.Obj o : model.objectsOfType(_type))
			if ((_limit <= 0 || rows.size() < _limit) && model.where(o, _where))
				rows.add(new BusinessObjectWithSelect(model, o, selects));
		return new QueryIterator(rows);
	}
}
