/*
 * Creates a directory at the path in the request's data field and sends the result as JSON with
 * HTTP 200, so success or failure shows only in the Response code and message in the body.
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

import lombok.SneakyThrows;

public class DirectoryCreateHandler implements RequestHandler {
    @Override
    @SneakyThrows
    public Response handle(Context context, Request request, HttpRequest httpRequest, HttpResponse httpResponse) {
        Response result = new Response();
        // A null, empty or whitespace-only path such as "  " gets code 201 before the file system
        // is touched.
        if (request.getData() == null || request.getData().trim().length() < 1) {
            result.setCode(201).setMsg("请求数据中目录指定非法");
        } else {
            File directory = new File(request.getData());
            if (directory.exists()) {
                result.setCode(201).setMsg("创建的目录已存在");
            } else if (!directory.mkdirs()) {
                result.setCode(201).setMsg("目录创建失败");
            }
        }

        httpResponse.addHeader(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON);
        httpResponse.addHeader(HttpHeaderNames.ACCESS_CONTROL_ALLOW_ORIGIN, "*");
        httpResponse.setData(result.toJson()).sendData(HttpStatus.OK);
        return result;
    }
}
