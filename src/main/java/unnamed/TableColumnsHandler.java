/*
 * Reports a table's columns without fetching its data. After checking the table name and opening
 * the named database, it runs an empty SELECT through SqlRunner.runQuery and sends the result as
 * JSON. Problems surface only as Response codes, since every branch sends status 200.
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

public class TableColumnsHandler implements RequestHandler {
    @Override
    @SneakyThrows
    public Response handle(Context context, Request request, HttpRequest httpRequest, HttpResponse httpResponse) {

        Response result = new Response();
        if (request.getTableName() != null && request.getTableName().length() >= 1) {
            SQLiteDatabase database = DatabaseProvider.openDatabase(context, request.getDatabase());
            // A null handle from DatabaseProvider is taken to mean the database file is gone and
            // is answered with code 204.
            if (database != null) {
                // "limit 0" returns no rows, only the table's columns
                result = SqlRunner.runQuery(database, "SELECT * FROM " + request.getTableName() + " limit 0", request);
            } else {
                result.setCode(204).setMsg("数据库文件不存在，请检查是否做了删除操作");
            }
        } else {
            // Only the table name is validated; the database name goes to openDatabase as given.
            result.setCode(201).setMsg("tableName不能为null");
        }
        httpResponse.addHeader(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON);
        httpResponse.addHeader(HttpHeaderNames.ACCESS_CONTROL_ALLOW_ORIGIN, "*");
        httpResponse.setData(result.toJson()).sendData(HttpStatus.OK);
        return result;

    }
}
