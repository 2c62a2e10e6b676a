package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.solridex.tool.rdc.androidlibrary.Request;
import com.solridex.tool.rdc.androidlibrary.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The app's SharedPreferences files: rows of key, value and type (Integer, Long, Float, Boolean,
 * String, HashSet).
 */
public class SharedPrefsReader {
    private static final String XML = ".xml";

    /** Each file under shared_prefs, by the name that getSharedPreferences takes. */
    public static List<Response.FileList.FileData> listAll(Context context) {
        List<Response.FileList.FileData> files = new ArrayList<>();
        File[] list = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.getName().endsWith(XML)) {
                    String name = file.getName().substring(0, file.getName().length() - XML.length());
                    files.add(new Response.FileList.FileData().setFileName(name).setPath(file.getPath()));
                }
            }
        }
        return files;
    }

    public static Response read(Context context, String spFileName) {
        return query(context, spFileName, null);
    }

    /** The rows of the given keys (their title), or of every key when cells is null. */
    public static Response query(Context context, String spFileName, List<Request.RowDataRequest> cells) {
        Map<String, ?> all = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE).getAll();
        List<String> keys = new ArrayList<>(all.keySet());
        if (cells != null) {
            keys.clear();
            for (Request.RowDataRequest cell : cells) {
                keys.add(cell.getTitle());
            }
        }
        List<List<String>> rows = new ArrayList<>();
        for (String key : keys) {
            Object value = all.get(key);
            if (value != null) {
                rows.add(Arrays.asList(key, String.valueOf(value), value.getClass().getSimpleName()));
            }
        }
        return new Response().setColumns(Arrays.asList("key", "value", "dataType")).setRows(rows);
    }

    /** Puts every cell, of its dataType; data tells whether the file was written. */
    public static Response write(Context context, String spFileName, List<Request.RowDataRequest> cells) {
        SharedPreferences.Editor editor = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE).edit();
        for (Request.RowDataRequest cell : cells) {
            put(editor, cell.getTitle(), cell.getValue(), cell.getDataType());
        }
        return new Response().setData(String.valueOf(editor.commit()));
    }

    /** Sets the keys that exist, keeping each one's type (a string set is put as text); data is the number set. */
    public static Response updateRows(Context context, String spFileName, List<Request.RowDataRequest> cells) {
        SharedPreferences preferences = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        Map<String, ?> all = preferences.getAll();
        SharedPreferences.Editor editor = preferences.edit();
        int changed = 0;
        for (Request.RowDataRequest cell : cells) {
            Object old = all.get(cell.getTitle());
            if (old != null) {
                put(editor, cell.getTitle(), cell.getValue(), old.getClass().getSimpleName());
                changed++;
            }
        }
        editor.commit();
        return new Response().setData(String.valueOf(changed));
    }

    private static void put(SharedPreferences.Editor editor, String key, String value, String dataType) {
        switch (dataType == null ? "String" : dataType) {
            case "Integer":
                editor.putInt(key, Integer.parseInt(value));
                break;
            case "Long":
                editor.putLong(key, Long.parseLong(value));
                break;
            case "Float":
                editor.putFloat(key, Float.parseFloat(value));
                break;
            case "Boolean":
                editor.putBoolean(key, Boolean.parseBoolean(value));
                break;
            default:
                editor.putString(key, value);
        }
    }
}
