package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solridex.httpserver.HttpHeaderNames;
import com.solridex.httpserver.HttpHeaderValues;
import com.solridex.httpserver.HttpRequest;
import com.solridex.httpserver.HttpResponse;
import com.solridex.httpserver.HttpStatus;
import com.solridex.tool.rdc.androidlibrary.Request;
import com.solridex.tool.rdc.androidlibrary.Response;

import lombok.SneakyThrows;

public class SqlExecuteHandler implements RequestHandler {
    @Override
    @SneakyThrows
    public Response handle(Context context, Request request, HttpRequest httpRequest, HttpResponse httpResponse) {
        Response result = new Response();

        try {
            SQLiteDatabase database = DatabaseProvider.openDatabase(context, request.getDatabase());
            // Both the SQL text and an opened database are required; if either is missing, code
            // 203 is set with a message naming the requested database.
            if (request.getData() != null && database != null) {
                // Statements that return rows are run as queries, everything else is executed directly
                String command = request.getData().trim().split("\\s+")[0].toLowerCase();
                // For example, "  SELECT * FROM t" trims and splits to "select", while an empty
                // string splits to "" and goes to executeSql.
                if (command.equals("select") || command.equals("pragma")) {
                    result = SqlRunner.runQuery(database, request.getData(), (Request)null);
                } else {
                    result = SqlRunner.executeSql(database, request.getData());
                }
            } else {
                result.setCode(203).setMsg("找不到数据库：" + request.getDatabase());
            }
        } catch (Exception e) {
            // Exceptions from opening the database or running the SQL are caught here, so
            // @SneakyThrows only affects the response-sending calls below.
            e.printStackTrace();
            result.setCode(203).setMsg(e.getLocalizedMessage());
        }

        // Either runner may hand back null; this guard keeps toJson below from being called on
        // null.
        if (result == null) {
            result = new Response();
            result.setCode(203).setMsg("找不到数据或者SQL语句错误");
        }

        httpResponse.addHeader(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON);
        httpResponse.addHeader(HttpHeaderNames.ACCESS_CONTROL_ALLOW_ORIGIN, "*");
        httpResponse.setData(result.toJson()).sendData(HttpStatus.OK);
        return result;
    }
}
