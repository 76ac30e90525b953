// Stand-in of the host platform's API: the selected values of one relationship row, and of the
// object at its far end for an expansion.
package matrix.db;

import java.util.List;

import host.Model;

public class RelationshipWithSelect extends BusinessObjectWithSelect {
	private final BusinessObjectWithSelect _target;

	RelationshipWithSelect(Model model, Object rel, List<String> selects, BusinessObjectWithSelect target) {
		super(model, rel, selects);
		_target = target;
	}

	public String getTypeName() throws matrix.util.MatrixException {return _model.typeOf(_entity);}

	public Object getTarget() {return _target;}
}
