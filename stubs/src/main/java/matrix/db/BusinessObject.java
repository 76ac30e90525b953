// Stand-in of the host platform's API: a business object of the model, by physical id.
package matrix.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
		return new BusinessObjectWithSelect(model, existing(model, _id), selects);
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
		existing(model, _id);
		List<Model.Obj> ofType = model.objectsOfType(typePattern);
		List<RelationshipWithSelect> rows = new ArrayList<>();
		List<String> level = List.of(_id);
		for (int depth = 1; !level.isEmpty() && (recurseLevel <= 0 || depth <= recurseLevel); depth++) {
			List<String> next = new ArrayList<>();
			for (String id : level)
				for (Model.Rel r : model.relationships) {
					String far = (getFrom && id.equals(r.from)) ? r.to : (getTo && id.equals(r.to)) ? r.from : null;
					Model.Obj o = model.object(far);
					if (null == o || !model.isKindOf(r.type, relPattern) || !ofType.contains(o)
						|| !model.where(r, relWhere) || !model.where(o, busWhere)) continue;
					if (limit > 0 && rows.size() >= limit) break;
					rows.add(new RelationshipWithSelect(model, r, relSelects, new BusinessObjectWithSelect(model, o, busSelects)));
					next.add(far);
				}
			level = next;
		}
		return new ExpansionIterator(rows);
	}

	// ---------------------------------------------------------------------------------- coverage: clone and edit

	/** The owner of an object: a user, by name. */
	public interface Owner {
		String getName();
	}

	/** One clone request: the object to clone, what the clone keeps, and the relationship from its composer. */
	public static class CloneReviseInput {
		final String _id, _newName, _relType;
		final boolean _keepLogicalId, _copyPaths;

		public CloneReviseInput(String id, CloneParameters parameters, ComposeeProperty property, String relType) {
			_id = id;
			_newName = parameters._newName;
			_keepLogicalId = parameters._keepLogicalId;
			_copyPaths = parameters._copyPaths;
			_relType = relType;
		}
	}

	private Model.Obj _opened;

	private static Model.Obj existing(Model model, String id) throws MatrixException {
		Model.Obj o = model.object(id);
		if (null == o) throw new MatrixException("Business object " + id + " does not exist");
		return o;
	}

	/** base-1, base-2, ...: the first that is no physical id of the model yet. */
	private static String newId(Model model, String base) {
		int n = 1;
		while (null != model.entity(base + "-" + n)) n++;
		return base + "-" + n;
	}

	/**
	 * Clones each object under the composer: a copy with a new physical id and the requested name, a
	 * new relationship of the input's type from the composer to it and, when paths are copied, copies
	 * of its SRs. Returns original id -> clone id, each given as the platform gives object ids: 'B'
	 * followed by the physical id.
	 */
	public static Map<String, String> cloneUnderComposer(Context ctx, CloneReviseInput[] inputs, String composerId) throws MatrixException {
		Model model = ctx.model();
		existing(model, composerId);
		Map<String, String> clones = new LinkedHashMap<>();
		for (CloneReviseInput input : inputs) {
			Model.Obj clone = Model.GSON.fromJson(Model.GSON.toJson(existing(model, input._id)), Model.Obj.class);
			clone.physicalid = newId(model, input._id);
			clone.name = input._newName;
			clone.majorid = clone.physicalid;
			if (!input._keepLogicalId) clone.logicalid = clone.physicalid;
			model.objects.add(clone);
			Model.Rel link = new Model.Rel();
			link.physicalid = newId(model, "V_Owner");
			link.type = input._relType;
			link.from = composerId;
			link.to = clone.physicalid;
			model.relationships.add(link);
			if (input._copyPaths)
				for (Model.SR sr : model.srsOf(input._id)) {
					Model.SR copy = Model.GSON.fromJson(Model.GSON.toJson(sr), Model.SR.class);
					copy.physicalid = newId(model, sr.physicalid);
					copy.owner = clone.physicalid;
					model.srs.add(copy);
				}
			clones.put("B" + input._id, "B" + clone.physicalid);
		}
		return clones;
	}

	/** Reads the basics of the object for getTypeName, getRevision and getVault. */
	public void open(Context ctx) throws MatrixException {_opened = existing(ctx.model(), _id);}

	public void close(Context ctx) throws MatrixException {_opened = null;}

	public String getTypeName() {return _opened.type;}

	public String getRevision() {return _opened.revision;}

	public String getVault() {return _opened.vault;}

	public String getPolicy(Context ctx) throws MatrixException {return existing(ctx.model(), _id).policy;}

	public void change(Context ctx, String type, String name, String revision, String vault, String policy) throws MatrixException {
		Model.Obj o = existing(ctx.model(), _id);
		o.type = type;
		o.name = name;
		o.revision = revision;
		o.vault = vault;
		o.policy = policy;
	}

	public String getDescription(Context ctx) throws MatrixException {
		String description = existing(ctx.model(), _id).description;
		return (null == description) ? "" : description;
	}

	public void setDescription(Context ctx, String description) throws MatrixException {existing(ctx.model(), _id).description = description;}

	public Owner getOwner(Context ctx) throws MatrixException {
		String owner = existing(ctx.model(), _id).owner;
		return () -> owner;
	}

	public void setOwner(Context ctx, String owner) throws MatrixException {existing(ctx.model(), _id).owner = owner;}

	/** The setters above already wrote to the context's model: its transaction keeps or drops them. */
	public void update(Context ctx) throws MatrixException {existing(ctx.model(), _id);}
}
