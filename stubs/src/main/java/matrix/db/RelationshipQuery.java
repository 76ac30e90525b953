// Stand-in of the host platform's API: a query of relationships by type and where clause.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import host.Model;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class RelationshipQuery {
	private String _type = "*";
	private String _where = "";
	private short _limit = 0;

	public void setRelationshipType(String type) {_type = type;}

	/**
	 * This stub ignores the vault pattern, which the platform uses to limit the query.
	 */
	public void setVaultPattern(String vault) {}

	public void setWhereExpression(String where) {_where = where;}

	/** 0 means no limit. */
	public void setObjectLimit(short limit) {_limit = limit;}

	public RelationshipQueryIterator getIterator(Context ctx, StringList selects, short pageSize) throws MatrixException {
		Model model = ctx.model();
		List<RelationshipWithSelect> rows = new ArrayList<>();
		for (Object r : model.relsOfType(_type))
			if ((_limit <= 0 || rows.size() < _limit) && model.where(r, _where))
				rows.add(new RelationshipWithSelect(model, r, selects, null));
		return new RelationshipQueryIterator(rows);
	}
}
