// Stand-in of the host platform's API: the command interpreter, for the one command form the
// program sends: query connection type <T> where "<clause>" select <keys...> dump '<c>'.
// Each result line is the connection's id, then one field per key, joined by <c>.
package matrix.db;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Model;
import matrix.util.MatrixException;

public class MQLCommand {
	private static final Pattern QUERY_CONNECTION =
		Pattern.compile("query connection type (\\S+)\\s+where \"(.*)\" select (.*) dump '(.)'");
	private String _result = "";

	public static boolean executeCommand(MQLCommand command, Context ctx, String mql) throws MatrixException {
		command._result = run(ctx, mql);
		return true;
	}

	public String getResult() {return _result;}

	public static Reader runCommandStream(Context ctx, String mql) throws MatrixException {
		return new StringReader(run(ctx, mql));
	}

	private static String run(Context ctx, String mql) throws MatrixException {
		Matcher m = QUERY_CONNECTION.matcher(mql.trim());
		if (!m.matches()) throw new MatrixException("Unsupported command: " + mql);
		Model model = ctx.model();
		String[] keys = m.group(3).trim().split("\\s+");
		StringBuilder out = new StringBuilder();
		for (Object r : model.relsOfType(m.group(1))) {
			if (!model.where(r, m.group(2))) continue;
			List<String> fields = new ArrayList<>();
			fields.add(Model.idOf(r));
			for (String key : keys) {
				List<String> values = model.select(r, key);
				fields.add(values.isEmpty() ? "" : values.get(0));
			}
			out.append(String.join(m.group(4), fields)).append('\n');
		}
		return out.toString();
	}
}
