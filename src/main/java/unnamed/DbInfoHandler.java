/*
 * Answers a request for information about one named database: it opens that database through
 * DatabaseProvider, lets SqlRunner.getDbInfo build the Response, and writes it back as JSON with
 * status 200 and an allow-any-origin header.
 */
package unnamed;

import android.content.Context;

import com.solridex.httpserver.HttpHeaderNames;
import com.solridex.httpserver.HttpHeaderValues;
import com.solridex.httpserver.HttpRequest;
import com.solridex.httpserver.HttpResponse;
import com.solridex.httpserver.HttpStatus;
import com.solridex.tool.rdc.androidlibrary.Request;
import com.solridex.tool.rdc.androidlibrary.Response;

import lombok.SneakyThrows;

public class DbInfoHandler implements RequestHandler {
    @Override
    @SneakyThrows
    public Response handle(Context context, Request request, HttpRequest httpRequest, HttpResponse httpResponse) {
        // without a database name nothing is sent back
        if (request.getDatabase() == null || request.getDatabase().length() < 1) {
            return null;
        }
        // Whatever DatabaseProvider returns is handed straight to SqlRunner.getDbInfo, whose
        // Response becomes both the HTTP body and the method's return value.
        Response result = SqlRunner.getDbInfo(DatabaseProvider.openDatabase(context, request.getDatabase()));
        httpResponse.addHeader(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON);
        httpResponse.addHeader(HttpHeaderNames.ACCESS_CONTROL_ALLOW_ORIGIN, "*");
        httpResponse.setData(result.toJson()).sendData(HttpStatus.OK);
        return result;
    }
}
