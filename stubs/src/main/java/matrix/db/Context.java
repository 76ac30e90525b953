// Stand-in of the host platform's API: a session on the database. Reads see the committed model,
// or the transaction's own copy while one is open; commit keeps that copy's writes, abort drops them.
// A start inside an open transaction joins it; a commit or abort with none open does nothing.
package matrix.db;

import host.Database;
import host.Model;
import matrix.util.MatrixException;

public class Context {
	private final Database _db;
	private final String _name;
	private Model _work;
	private String _started;
	private String _application = "VPLM";

	public Context(Database db) {this(db, "main");}

	private Context(Database db, String name) {
		_db = db;
		_name = name;
	}

	/** The model this context reads and writes. */
	public Model model() {return (null != _work) ? _work : _db.committed();}

	public boolean isTransactionActive() {return null != _work;}

	public void start(boolean update) throws MatrixException {
		if (null != _work) return;
		_work = _db.committed().copy();
		_started = _work.toJson();
	}

	/** Keeps the transaction's writes; a transaction that wrote nothing leaves the database as it is. */
	public void commit() throws MatrixException {
		if (null != _work && !_work.toJson().equals(_started)) _db.commit(_work);
		_work = null;
	}

	public void abort() throws MatrixException {
		_work = null;
	}

	public void shutdown() throws MatrixException {_work = null;}

	/** Another context on the same database, with a transaction of its own. */
	public Context getFrameContext(String name) throws MatrixException {return new Context(_db, name);}

	public String getRole() {return "ctx::VPLMProjectLeader";}

	public void setApplication(String application) {_application = application;}

	public String getTransactionInfo() {return "context " + _name + (isTransactionActive() ? ": transaction active" : ": no transaction");}

	@Override
	public String toString() {return "Context " + _name + " (application " + _application + ")";}
}
