// Stand-in of the host platform's API: the relationship rows of a relationship query.
package matrix.db;

import java.util.List;

public class RelationshipQueryIterator extends QueryIterator {
	RelationshipQueryIterator(List<RelationshipWithSelect> rows) {super(rows);}
}
