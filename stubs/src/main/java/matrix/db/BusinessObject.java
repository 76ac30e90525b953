// Stand-in of the host platform's API: a business object of the model, by physical id.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import host.Model;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObject {
	private final String _id;

	public BusinessObject(String id) {_id = id;}

	/** One row per id that exists as a business object, in the order of the ids. */
	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context ctx, String[] ids, StringList selects) throws MatrixException {
		Model model = ctx.model();
		BusinessObjectWithSelectList list = new BusinessObjectWithSelectList();
		for (String id : ids) {
			Model.Obj o = model.object(id);
			if (null != o) list.add(new BusinessObjectWithSelect(model, o, selects));
		}
		return list;
	}

	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context ctx, String[] ids, StringList selects, boolean preserve) throws MatrixException {
		return getSelectBusinessObjectData(ctx, ids, selects);
	}

	public BusinessObjectWithSelect select(Context ctx, StringList selects) throws MatrixException {
		Model model = ctx.model();
		Model.Obj o = model.object(_id);
		if (null == o) throw new MatrixException("Business object " + _id + " does not exist");
		return new BusinessObjectWithSelect(model, o, selects);
	}

	/**
	 * Walks the relationships of relPattern from this object (its from side when getFrom, its to
	 * side when getTo) down recurseLevel levels (0: all). A row whose far object fails busWhere,
	 * or whose relationship fails relWhere, is neither returned nor expanded further.
	 */
	public ExpansionIterator getExpansionIterator(Context ctx, String relPattern, String typePattern, StringList busSelects,
		StringList relSelects, boolean getTo, boolean getFrom, short recurseLevel, String busWhere, String relWhere,
		short limit, boolean getRel, boolean getObj, short pageSize) throws MatrixException {
		Model model = ctx.model();
		if (null == model.object(_id)) throw new MatrixException("Business object " + _id + " does not exist");
		List<RelationshipWithSelect> rows = new ArrayList<>();
		List<String> level = List.of(_id);
		for (int depth = 1; !level.isEmpty() && (recurseLevel <= 0 || depth <= recurseLevel); depth++) {
			List<String> next = new ArrayList<>();
			for (String id : level)
				for (Model.Rel r : model.relationships) {
					String far = (getFrom && id.equals(r.from)) ? r.to : (getTo && id.equals(r.to)) ? r.from : null;
					Model.Obj o = model.object(far);
					if (null == o || !model.isKindOf(r.type, relPattern) || !model.objectsOfType(typePattern).contains(o)
						|| !model.where(r, relWhere) || !model.where(o, busWhere)) continue;
					if (limit > 0 && rows.size() >= limit) break;
					rows.add(new RelationshipWithSelect(model, r, relSelects, new BusinessObjectWithSelect(model, o, busSelects)));
					next.add(far);
				}
			level = next;
		}
		return new ExpansionIterator(rows);
	}
}
