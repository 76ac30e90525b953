// Stand-in of the host platform's part in starting a program: loads the data file, makes a
// Context on it, then runs either a JPO's mxMain or a data migration as the platform would
// (a migration that wrote an error to its writer fails the run).
// Usage: host.Runner <data.json> <class> [program arguments...]
package host;

import java.io.File;
import java.util.Arrays;

import com.matrixone.plmql.DataMigration;
import com.matrixone.plmql.DataMigrationWriter;

import matrix.db.Context;

public class Runner {
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: host.Runner <data.json> <class> [arguments...]");
			System.exit(2);
		}
		Database db = new Database(new File(args[0]));
		Context ctx = new Context(db);
		Class<?> program = Class.forName(args[1]);
		int rc = 0;
		if (DataMigration.class.isAssignableFrom(program)) {
			DataMigration migration = (DataMigration) program.getConstructor().newInstance();
			DataMigrationWriter writer = new DataMigrationWriter();
			migration.getIteratorOnObjectsToTreat(ctx, (short) 0, writer);
			rc = writer.getErrors() > 0 ? 1 : 0;
		} else {
			String[] programArgs = Arrays.copyOfRange(args, 2, args.length);
			rc = (Integer) program.getMethod("mxMain", Context.class, String[].class).invoke(null, ctx, programArgs);
		}
		if (db.saveIfChanged()) System.out.println("Data file updated: " + args[0]);
		System.exit(rc);
	}
}
