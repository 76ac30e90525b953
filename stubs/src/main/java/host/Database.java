// Stand-in of the host platform: the database behind every Context, the model committed so far
// and the data file it was loaded from.
package host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Database {
	private final File _file;
	private final String _loaded;
	private Model _committed;

	public Database(File file) throws IOException {
		_file = file;
		_committed = Model.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		_loaded = _committed.toJson();
	}

	public Model committed() {return _committed;}

	public void commit(Model model) {_committed = model;}

	/** Writes the model back to the data file when a committed transaction changed it. */
	public boolean saveIfChanged() throws IOException {
		String now = _committed.toJson();
		if (now.equals(_loaded)) return false;
		Files.write(_file.toPath(), new com.google.gson.GsonBuilder().setPrettyPrinting().create()
			.toJson(_committed).getBytes(StandardCharsets.UTF_8));
		return true;
	}
}
