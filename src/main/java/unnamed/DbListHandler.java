/*
 * Lists the app's database files as JSON. DatabaseProvider.listDatabases supplies a name-to-File
 * map, and the loop keeps the usable entries as FileData records; the Response carrying them is
 * sent with status 200.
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public class DbListHandler implements RequestHandler {
    @Override
    @SneakyThrows
    public Response handle(Context context, Request request, HttpRequest httpRequest, HttpResponse httpResponse) {
        HashMap<String, File> databases = DatabaseProvider.listDatabases(context);
        Response result = new Response();
        // When the provider returns null, setDbList is never called, so the client gets a Response
        // with no database list rather than an error.
        if (databases != null) {
            List<Response.FileList.FileData> strings = new ArrayList<>();
            // skip journal files and anything that is not a regular file
            for (Map.Entry<String, File> filePath : databases.entrySet()) {
                // The key is checked for the substring, so a file such as app.db-journal is
                // dropped while app.db is kept; directories and missing files fail isFile.
                if (!filePath.getKey().contains("-journal") && filePath.getValue().isFile()) {
                    strings.add(new Response.FileList.FileData().setFileName(filePath.getKey()).setPath(filePath.getValue().getPath()));
                }
            }
            result.setDbList(strings);
        }
        httpResponse.addHeader(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON);
        httpResponse.addHeader(HttpHeaderNames.ACCESS_CONTROL_ALLOW_ORIGIN, "*");
        httpResponse.setData(result.toJson()).sendData(HttpStatus.OK);
        return result;
    }
}
