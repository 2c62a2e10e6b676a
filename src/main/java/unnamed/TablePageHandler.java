/*
 * Returns one page, or all, of a table's rows. It validates the table name, opens the database and
 * builds a SELECT with an optional SQLite "limit offset,count" clause from the page fields, then
 * sends SqlRunner.runQuery's Response as JSON with status 200.
 */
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

public class TablePageHandler implements RequestHandler {
    @Override
    @SneakyThrows
    public Response handle(Context context, Request request, HttpRequest httpRequest, HttpResponse httpResponse) {
        Response result = new Response();
        if (request.getTableName() != null && request.getTableName().length() >= 1) {
            SQLiteDatabase database = DatabaseProvider.openDatabase(context, request.getDatabase());
            if (database != null) {
                String sql = "SELECT * FROM " + request.getTableName();
                // page index starts at 1
                if (request.getPageIndex() != null && request.getPageSize() != null) {
                    // The offset is the number of rows on earlier pages: pageIndex 3 with pageSize
                    // 20 gives (3-1)*20 = 40, so the clause is limit 40,20 and rows 41 to 60 come
                    // back. If either field is null, the whole table is read.
                    int index = (request.getPageIndex() - 1) * request.getPageSize();
                    sql += " limit " + index + "," + request.getPageSize();
                }
                result = SqlRunner.runQuery(database, sql, request);
            } else {
                result.setCode(204).setMsg("数据库文件不存在，请检查是否做了删除操作");
            }
        } else {
            result.setCode(201).setMsg("tableName不能为null");
        }
        httpResponse.addHeader(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON);
        httpResponse.addHeader(HttpHeaderNames.ACCESS_CONTROL_ALLOW_ORIGIN, "*");
        httpResponse.setData(result.toJson()).sendData(HttpStatus.OK);
        return result;
    }
}
