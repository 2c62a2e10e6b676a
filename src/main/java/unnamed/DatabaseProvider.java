package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's own SQLite databases (the files under its databases folder).
 */
public class DatabaseProvider {
    private static final Map<String, SQLiteDatabase> OPEN = new HashMap<>();

    /** Each file of the databases folder by name, journals included. */
    public static HashMap<String, File> listDatabases(Context context) {
        HashMap<String, File> databases = new HashMap<>();
        for (String name : context.databaseList()) {
            databases.put(name, context.getDatabasePath(name));
        }
        return databases;
    }

    /**
     * The named database, open for reading and writing (kept open for the next requests), or null
     * when its file is missing.
     */
    public static synchronized SQLiteDatabase openDatabase(Context context, String name) {
        File file = context.getDatabasePath(name);
        if (!file.exists()) {
            return null;
        }
        SQLiteDatabase database = OPEN.get(file.getPath());
        if (database == null || !database.isOpen()) {
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            OPEN.put(file.getPath(), database);
        }
        return database;
    }
}
