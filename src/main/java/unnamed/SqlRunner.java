package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Base64;

import com.solridex.tool.rdc.androidlibrary.Request;
import com.solridex.tool.rdc.androidlibrary.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs SQL on one database; answers carry the column names and the rows as text, or in data the
 * number of rows changed.
 */
public class SqlRunner {
    public static Response runQuery(SQLiteDatabase database, String sql, Request request) {
        return rows(database.rawQuery(sql, null));
    }

    /** The database's version in data, and its tables, indexes, views and triggers as rows. */
    public static Response getDbInfo(SQLiteDatabase database) {
        return runQuery(database, "SELECT type, name, sql FROM sqlite_master", null).setData(String.valueOf(database.getVersion()));
    }

    /** The rows of the table whose columns equal every given cell; all rows when none is given. */
    public static Response queryRows(SQLiteDatabase database, String tableName, List<Request.RowDataRequest> cells) {
        List<String> where = new ArrayList<>();
        List<String> args = new ArrayList<>();
        for (Request.RowDataRequest cell : cells) {
            where.add(cell.getTitle() + " = ?");
            args.add(cell.getValue());
        }
        return rows(database.query(tableName, null, where.isEmpty() ? null : TextUtils.join(" AND ", where),
                args.toArray(new String[0]), null, null, null));
    }

    /** Sets the cells that are not primaryKey in the rows that match the primaryKey cells. */
    public static Response updateRows(SQLiteDatabase database, String tableName, List<Request.RowDataRequest> cells) {
        ContentValues values = new ContentValues();
        List<String> where = new ArrayList<>();
        List<String> args = new ArrayList<>();
        for (Request.RowDataRequest cell : cells) {
            if (cell.isPrimaryKey()) {
                where.add(cell.getTitle() + " = ?");
                args.add(cell.getValue());
            } else {
                values.put(cell.getTitle(), cell.getValue());
            }
        }
        if (where.isEmpty()) {
            return new Response().setData("0");
        }
        int changed = database.update(tableName, values, TextUtils.join(" AND ", where), args.toArray(new String[0]));
        return new Response().setData(String.valueOf(changed));
    }

    public static Response executeSql(SQLiteDatabase database, String sql) {
        SQLiteStatement statement = database.compileStatement(sql);
        try {
            return new Response().setData(String.valueOf(statement.executeUpdateDelete()));
        } finally {
            statement.close();
        }
    }

    private static Response rows(Cursor cursor) {
        List<List<String>> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.add(cursor.getType(i) == Cursor.FIELD_TYPE_BLOB
                            ? Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP) : cursor.getString(i));
                }
                rows.add(row);
            }
            return new Response().setColumns(Arrays.asList(cursor.getColumnNames())).setRows(rows);
        } finally {
            cursor.close();
        }
    }
}
