// Stand-in of the host platform: the in-memory model of its database, loaded from one JSON data
// file. Every answer of the stand-in API is computed from it.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

public class Model {
	/** A business object: a reference, a connection (MCX, CNX), ... */
	public static class Obj {
		public String physicalid, type, name, revision, vault, policy, state, owner, description, logicalid, majorid;
		public Map<String, String> attributes = new LinkedHashMap<>();
	}

	/** A relationship between two objects: an instance, an owner link, ... */
	public static class Rel {
		public String physicalid, type, from, to, logicalid, majorid;
		public Map<String, String> attributes = new LinkedHashMap<>();
	}

	/** A semantic relation: a path of targets (instance ids) owned by a connection, with a role. */
	public static class SR {
		public String physicalid, owner, role;
		public List<String> targets = new ArrayList<>();
		/** Target types as recorded on the SR; a missing one is read from the model. */
		public List<String> types = new ArrayList<>();
	}

	public static class Dictionary {
		/** PLM attribute -> db attribute (mapping pattern 5). */
		public Map<String, String> attributes = new LinkedHashMap<>();
		/** PLM attribute -> db basic (mapping pattern 7). */
		public Map<String, String> basics = new LinkedHashMap<>();
		/** PLM types stored as relationships. */
		public List<String> relTypes = new ArrayList<>();
		/** Relationship type -> the relationship kinds it is also a kind of. */
		public Map<String, List<String>> relKinds = new LinkedHashMap<>();
	}

	public static class ChangeAction {
		public String physicalid, status;
		public List<String> impacts = new ArrayList<>();
	}

	public static final String SR_REL = "VPLMrel/VPMSemanticRelation";
	public static final Gson GSON = new Gson();

	public List<Obj> objects = new ArrayList<>();
	public List<Rel> relationships = new ArrayList<>();
	public List<SR> srs = new ArrayList<>();
	public Dictionary dictionary = new Dictionary();
	public List<ChangeAction> changeActions = new ArrayList<>();

	public String toJson() {return GSON.toJson(this);}

	public static Model fromJson(String json) {return GSON.fromJson(json, Model.class);}

	public Model copy() {return fromJson(toJson());}

	// ---------------------------------------------------------------------------------- lookups

	/** The object, relationship or SR with this physical id, else null. */
	public Object entity(String id) {
		if (null == id) return null;
		for (Obj o : objects) if (id.equals(o.physicalid)) return o;
		for (Rel r : relationships) if (id.equals(r.physicalid)) return r;
		for (SR s : srs) if (id.equals(s.physicalid)) return s;
		return null;
	}

	public Obj object(String id) {
		Object e = entity(id);
		return (e instanceof Obj) ? (Obj) e : null;
	}

	static boolean matches(String value, String commaPatterns) {
		for (String p : commaPatterns.split(","))
			if (p.trim().equals("*") || p.trim().equals(value)) return true;
		return false;
	}

	/** True when relType is one of the comma-separated patterns, or a kind of one of them. */
	public boolean isKindOf(String relType, String patterns) {
		if (matches(relType, patterns)) return true;
		for (String kind : dictionary.relKinds.getOrDefault(relType, List.of()))
			if (matches(kind, patterns)) return true;
		return false;
	}

	public List<Obj> objectsOfType(String patterns) {
		List<Obj> out = new ArrayList<>();
		for (Obj o : objects) if (matches(o.type, patterns)) out.add(o);
		return out;
	}

	/** Relationships of the given kinds; the SRs stand for the semantic-relation kind. */
	public List<Object> relsOfType(String patterns) {
		List<Object> out = new ArrayList<>();
		for (Rel r : relationships) if (isKindOf(r.type, patterns)) out.add(r);
		if (matches(SR_REL, patterns)) out.addAll(srs);
		return out;
	}

	public List<SR> srsOf(String ownerId) {
		List<SR> out = new ArrayList<>();
		for (SR s : srs) if (s.owner.equals(ownerId)) out.add(s);
		return out;
	}

	/** The relationships of that kind that end (to) or start (from) at the id; an SR ends and starts at its owner. */
	public List<Object> relsAt(String id, String patterns, boolean to) {
		List<Object> out = new ArrayList<>();
		for (Rel r : relationships)
			if (id.equals(to ? r.to : r.from) && isKindOf(r.type, patterns)) out.add(r);
		if (matches(SR_REL, patterns)) out.addAll(srsOf(id));
		return out;
	}

	public String typeOf(Object e) {
		if (e instanceof Obj) return ((Obj) e).type;
		if (e instanceof Rel) return ((Rel) e).type;
		return (e instanceof SR) ? SR_REL : "";
	}

	public static String idOf(Object e) {
		if (e instanceof Obj) return ((Obj) e).physicalid;
		if (e instanceof Rel) return ((Rel) e).physicalid;
		return (e instanceof SR) ? ((SR) e).physicalid : null;
	}

	// ---------------------------------------------------------------------------------- selects

	/** Index of the first '.' outside brackets, or -1. */
	static int split(String key) {
		int depth = 0;
		for (int i = 0; i < key.length(); i++) {
			char c = key.charAt(i);
			if (c == '[') depth++;
			else if (c == ']') depth--;
			else if (c == '.' && depth == 0) return i;
		}
		return -1;
	}

	static String inBrackets(String head) {
		return head.substring(head.indexOf('[') + 1, head.lastIndexOf(']'));
	}

	/** All values of a select key on an object, relationship or SR. */
	public List<String> select(Object e, String key) {
		List<String> out = new ArrayList<>();
		collect(e, key, out);
		return out;
	}

	private void collect(Object e, String key, List<String> out) {
		if (null == e) return;
		int dot = split(key);
		String head = (dot < 0) ? key : key.substring(0, dot);
		String rest = (dot < 0) ? null : key.substring(dot + 1);
		if (head.equals("exists") && null == rest) {out.add("TRUE"); return;}
		if (e instanceof SR) {collectSR((SR) e, head, rest, out); return;}
		Map<String, String> attributes = (e instanceof Obj) ? ((Obj) e).attributes : ((Rel) e).attributes;
		if (head.startsWith("attribute[") && null == rest) {
			String v = attributes.get(inBrackets(head));
			if (null != v) out.add(v);
			return;
		}
		if (e instanceof Rel) {
			Rel r = (Rel) e;
			if (head.equals("from") || head.equals("to")) {
				String end = head.equals("from") ? r.from : r.to;
				if (null == rest) out.add(end);
				else collect(entity(end), rest, out);
				return;
			}
			if (null == rest) addBasic(head, r.physicalid, r.type, r.physicalid, r.logicalid, r.majorid, out);
			return;
		}
		Obj o = (Obj) e;
		if (head.startsWith("to[") || head.startsWith("from[") || head.startsWith("paths[")) {
			List<Object> rels = head.startsWith("paths[") ? new ArrayList<>(srsOf(o.physicalid))
				: relsAt(o.physicalid, inBrackets(head), head.startsWith("to["));
			if (null == rest) out.add(rels.isEmpty() ? "FALSE" : "TRUE");
			else for (Object r : rels) collect(r, rest, out);
			return;
		}
		if (null != rest) return;
		switch (head) {
			case "revision": add(o.revision, out); break;
			case "vault": add(o.vault, out); break;
			case "policy": add(o.policy, out); break;
			case "state": case "current": add(o.state, out); break;
			case "owner": add(o.owner, out); break;
			case "description": add(o.description, out); break;
			default: addBasic(head, o.physicalid, o.type, o.name, o.logicalid, o.majorid, out);
		}
	}

	private static void add(String v, List<String> out) {if (null != v) out.add(v);}

	private static void addBasic(String head, String id, String type, String name, String logicalid, String majorid, List<String> out) {
		switch (head) {
			case "physicalid": case "id": add(id, out); break;
			case "type": add(type, out); break;
			case "name": add(name, out); break;
			case "logicalid": add(logicalid, out); break;
			case "majorid": add(majorid, out); break;
			default:
		}
	}

	private void collectSR(SR s, String head, String rest, List<String> out) {
		if (head.equals("from") || head.equals("to")) {
			if (null == rest) out.add(s.owner);
			else collect(entity(s.owner), rest, out);
		} else if (head.equals("path") && null != rest) {
			int dot = split(rest);
			String h = (dot < 0) ? rest : rest.substring(0, dot);
			String r = (dot < 0) ? null : rest.substring(dot + 1);
			if (h.equals("id") && null == r) out.add(s.physicalid);
			else if (h.equals("attribute[Role]") && null == r) out.add(s.role);
			else if (h.equals("element") && null != r) {
				for (int i = 0; i < s.targets.size(); i++) collectElement(s, i, r, out);
			} else if (h.startsWith("element[") && null != r) {
				int i = Integer.parseInt(inBrackets(h));
				if (i < s.targets.size()) collectElement(s, i, r, out);
			}
		} else if (null == rest) {
			switch (head) {
				case "physicalid": case "id": case "name": out.add(s.physicalid); break;
				case "type": out.add(SR_REL); break;
				case "attribute[VPLMatt/VPMSemanticRelation/V_Role]": out.add(s.role); break;
				case "attribute[VPLMatt/VPMSemanticRelation/V_TargetPIDs]": out.add(String.join(",", s.targets)); break;
				case "attribute[VPLMatt/VPMSemanticRelation/V_TargetTypes]": out.add(String.join(",", targetTypes(s))); break;
				default:
			}
		}
	}

	public String targetType(SR s, int i) {
		if (i < s.types.size() && null != s.types.get(i)) return s.types.get(i);
		Object target = entity(s.targets.get(i));
		return (null == target) ? "" : typeOf(target);
	}

	public List<String> targetTypes(SR s) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < s.targets.size(); i++) out.add(targetType(s, i));
		return out;
	}

	private void collectElement(SR s, int i, String key, List<String> out) {
		switch (key) {
			case "physicalid": out.add(s.targets.get(i)); break;
			case "pathid": out.add(s.physicalid); break;
			case "type": out.add(targetType(s, i)); break;
			default: collect(entity(s.targets.get(i)), key, out);
		}
	}

	// ---------------------------------------------------------------------------------- where

	/** True when the entity passes the where expression; an empty expression passes everything. */
	public boolean where(Object e, String expression) {
		if (null == expression || expression.trim().isEmpty()) return true;
		return new Where(this, expression).test(e);
	}
}
