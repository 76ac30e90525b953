// Stand-in of the host platform's API: the selected values of one object (or of one relationship
// or SR, for the rows of a relationship query). A key that was not selected gives null.
package matrix.db;

import java.util.List;

import host.Model;
import matrix.util.StringList;

public class BusinessObjectWithSelect {
	final Model _model;
	final Object _entity;
	private final List<String> _selects;

	BusinessObjectWithSelect(Model model, Object entity, List<String> selects) {
		_model = model;
		_entity = entity;
		_selects = (null == selects) ? java.util.List.of() : selects;
	}

	/** An indexed key such as path.element[1].type counts as selected when path.element.type is. */
	private boolean selected(String key) {
		return _selects.contains(key) || _selects.contains(key.replaceAll("\\[\\d+\\]", ""));
	}

	/** The values of the key as one text, joined by ","; "" when it has none. */
	public String getSelectData(String key) {
		if (!selected(key)) return null;
		return String.join(",", _model.select(_entity, key));
	}

	/** Every value of the key; null past the last element of an indexed key. */
	public StringList getSelectDataList(String key) {
		if (!selected(key)) return null;
		List<String> values = _model.select(_entity, key);
		if (values.isEmpty() && !key.equals(key.replaceAll("\\[\\d+\\]", ""))) return null;
		return new StringList(values);
	}
}
