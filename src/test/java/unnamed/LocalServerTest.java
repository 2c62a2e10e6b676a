package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solridex.tool.rdc.androidlibrary.onSimpleServerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The data inspector's jobs, each through an HTTP request to the started server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {
    static class GsonListener extends onSimpleServerListener {
        final Gson gson = new Gson();
        final List<String> log = new CopyOnWriteArrayList<>();

        @Override public String onObjectToJson(Object data) { return gson.toJson(data); }
        @Override public <T> T onJsonStringToObject(String json, Class<T> type) { return gson.fromJson(json, type); }
        @Override public void onServerStared(String log, int line, String tag) { this.log.add("started " + line); }
        @Override public void onResponse(String json) { log.add("response " + json); }
        @Override public void onError(String info, Throwable e) { log.add("error " + info); }
    }

    private final GsonListener listener = new GsonListener();
    private Context context;
    private SharedPreferences settings;
    private LocalServer server;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = context.openOrCreateDatabase("notes.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE note (id INTEGER PRIMARY KEY, title TEXT)");
        db.execSQL("INSERT INTO note (title) VALUES ('a'), ('b')");
        db.setVersion(3);
        db.close();
        new File(context.getDatabasePath("notes.db").getParent(), "old.db-journal").createNewFile();
        settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        settings.edit().putInt("count", 3).putString("name", "x").commit();
        server = LocalServer.start(context, 0, listener);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HttpURLConnection send(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getListeningPort() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.replace('\'', '"').getBytes(UTF_8));
        return connection;
    }

    private JsonObject post(String path, String json) throws IOException {
        HttpURLConnection connection = send(path, json);
        assertEquals(200, connection.getResponseCode());
        assertEquals("application/json", connection.getContentType());
        assertEquals("*", connection.getHeaderField("Access-Control-Allow-Origin"));
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject();
        }
    }

    private String rows(JsonObject answer) {
        return answer.get("rows").toString();
    }

    @Test
    public void dbListListsTheDatabasesWithoutJournalsAndReportsToTheListener() throws IOException {
        JsonObject answer = post("/dbList", "");
        assertEquals(1, answer.getAsJsonArray("dbList").size());
        assertEquals("notes.db", answer.getAsJsonArray("dbList").get(0).getAsJsonObject().get("fileName").getAsString());
        assertEquals("started " + server.getListeningPort(), listener.log.get(0));
        assertEquals("response " + answer, listener.log.get(1));
    }

    @Test
    public void dbInfoGivesTheVersionAndTables() throws IOException {
        JsonObject answer = post("/dbInfo", "{'database':'notes.db'}");
        assertEquals("3", answer.get("data").getAsString());
        assertTrue(rows(answer).contains("[\"table\",\"note\","));
    }

    @Test
    public void tableColumnsGivesColumnsOnly() throws IOException {
        JsonObject answer = post("/tableColumns", "{'database':'notes.db','tableName':'note'}");
        assertEquals("[\"id\",\"title\"]", answer.get("columns").toString());
        assertEquals("[]", rows(answer));
        assertEquals("tableName不能为null", post("/tableColumns", "{'database':'notes.db'}").get("msg").getAsString());
        assertEquals(204, post("/tableColumns", "{'database':'none.db','tableName':'note'}").get("code").getAsInt());
    }

    @Test
    public void tablePageGivesOnePage() throws IOException {
        JsonObject answer = post("/tablePage", "{'database':'notes.db','tableName':'note','pageIndex':2,'pageSize':1}");
        assertEquals("[[\"2\",\"b\"]]", rows(answer));
    }

    @Test
    public void tableRowQueryGivesTheMatchingRows() throws IOException {
        JsonObject answer = post("/tableRowQuery", "{'database':'notes.db','tableName':'note','rowDataRequests':[{'title':'title','value':'b'}]}");
        assertEquals("[[\"2\",\"b\"]]", rows(answer));
    }

    @Test
    public void tableQueryUpdatesTheRowOfThePrimaryKey() throws IOException {
        JsonObject answer = post("/tableQuery", "{'database':'notes.db','tableName':'note','rowDataRequests':"
                + "[{'title':'id','value':'1','primaryKey':true},{'title':'title','value':'z'}]}");
        assertEquals("1", answer.get("data").getAsString());
        assertEquals("[[\"1\",\"z\"],[\"2\",\"b\"]]", rows(post("/tablePage", "{'database':'notes.db','tableName':'note'}")));
    }

    @Test
    public void tableQueryWithoutPrimaryKeyCellChangesNoRow() throws IOException {
        JsonObject answer = post("/tableQuery", "{'database':'notes.db','tableName':'note','rowDataRequests':[{'title':'title','value':'z'}]}");
        assertEquals("0", answer.get("data").getAsString());
        assertEquals("[[\"1\",\"a\"],[\"2\",\"b\"]]", rows(post("/tablePage", "{'database':'notes.db','tableName':'note'}")));
    }

    @Test
    public void tablePageGivesBlobCellsAsBase64() throws IOException {
        SQLiteDatabase db = DatabaseProvider.openDatabase(context, "notes.db");
        db.execSQL("CREATE TABLE photo (data BLOB)");
        db.execSQL("INSERT INTO photo VALUES (?)", new Object[] {"hi".getBytes(UTF_8)});
        assertEquals("[[\"aGk=\"]]", rows(post("/tablePage", "{'database':'notes.db','tableName':'photo'}")));
    }

    @Test
    public void sqlExecuteQueriesSelectsAndExecutesTheRest() throws IOException {
        assertEquals("1", post("/sqlExecute", "{'database':'notes.db','data':'DELETE FROM note WHERE id = 1'}").get("data").getAsString());
        assertEquals("[[\"2\",\"b\"]]", rows(post("/sqlExecute", "{'database':'notes.db','data':'select * from note'}")));
        assertEquals(203, post("/sqlExecute", "{'database':'notes.db','data':'select * from nothing'}").get("code").getAsInt());
    }

    @Test
    public void spListListsTheFiles() throws IOException {
        JsonObject answer = post("/spList", "");
        assertEquals("settings", answer.getAsJsonArray("spList").get(0).getAsJsonObject().get("fileName").getAsString());
    }

    @Test
    public void spFileGivesEveryKeyWithItsType() throws IOException {
        String rows = rows(post("/spFile", "{'spFileName':'settings'}"));
        assertTrue(rows.contains("[\"count\",\"3\",\"Integer\"]"));
        assertTrue(rows.contains("[\"name\",\"x\",\"String\"]"));
        assertEquals(201, post("/spFile", "{}").get("code").getAsInt());
    }

    @Test
    public void spRowQueryGivesTheAskedKeys() throws IOException {
        JsonObject answer = post("/spRowQuery", "{'spFileName':'settings','rowDataRequests':[{'title':'name'}]}");
        assertEquals("[[\"name\",\"x\",\"String\"]]", rows(answer));
    }

    @Test
    public void spRowWritePutsTypedValues() throws IOException {
        JsonObject answer = post("/spRowWrite", "{'spFileName':'settings','rowDataRequests':[{'title':'age','value':'40','dataType':'Integer'}]}");
        assertEquals("true", answer.get("data").getAsString());
        assertEquals(40, settings.getInt("age", 0));
    }

    @Test
    public void sharedPrefsQueryUpdatesExistingKeysKeepingTheirType() throws IOException {
        JsonObject answer = post("/sharedPrefsQuery", "{'spFileName':'settings','rowDataRequests':[{'title':'count','value':'5'},{'title':'new','value':'1'}]}");
        assertEquals("1", answer.get("data").getAsString());
        assertEquals(5, settings.getInt("count", 0));
        assertFalse(settings.contains("new"));
    }

    @Test
    public void fileDeleteDeletesADirectoryWithItsFiles() throws IOException {
        File dir = new File(context.getFilesDir(), "logs");
        dir.mkdirs();
        new File(dir, "a.txt").createNewFile();
        assertEquals(200, post("/fileDelete", "{'data':'" + dir + "'}").get("code").getAsInt());
        assertFalse(dir.exists());
        assertEquals(204, post("/fileDelete", "{'data':'" + dir + "'}").get("code").getAsInt());
    }

    @Test
    public void fileRenameRenamesInTheSameDirectory() throws IOException {
        File file = new File(context.getFilesDir(), "a.txt");
        file.createNewFile();
        assertEquals(200, post("/fileRename", "{'data':'" + file + "','data1':'b.txt'}").get("code").getAsInt());
        assertTrue(new File(context.getFilesDir(), "b.txt").exists());
    }

    @Test
    public void directoryCreateMakesTheDirectories() throws IOException {
        File dir = new File(context.getFilesDir(), "x/y");
        assertEquals(200, post("/directoryCreate", "{'data':'" + dir + "'}").get("code").getAsInt());
        assertTrue(dir.isDirectory());
        assertEquals("创建的目录已存在", post("/directoryCreate", "{'data':'" + dir + "'}").get("msg").getAsString());
    }

    @Test
    public void pathsWithoutHandlerGetTheDisabledAnswer() throws IOException {
        assertEquals("false", post("/remote", "").get("data").getAsString());
    }

    @Test
    public void failuresAnswer500AndReachTheListener() throws IOException {
        assertEquals(500, send("/tablePage", "{'database':'notes.db','tableName':'nothing'}").getResponseCode());
        assertTrue(listener.log.contains("error /tablePage"));
        // without a database name dbInfo sends nothing back
        assertEquals(500, send("/dbInfo", "{}").getResponseCode());
    }
}
