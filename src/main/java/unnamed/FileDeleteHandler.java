/*
 * Deletes the file whose path arrives in the request's data field and reports the outcome as JSON.
 * The HTTP status is always 200, so failures are signalled only through the Response code and
 * message.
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

public class FileDeleteHandler implements RequestHandler {
    @Override
    @SneakyThrows
    public Response handle(Context context, Request request, HttpRequest httpRequest, HttpResponse httpResponse) {
        Response result = new Response();
        // Any value shorter than five characters counts as no file given, so a four-character path
        // like a.db also gets code 201.
        if (request.getData() == null || request.getData().length() < 5) {
            result.setCode(201).setMsg("没有指定文件");
        } else {
            File file = new File(request.getData());
            if (!file.exists()) {
                result.setCode(204).setMsg("文件不存在");
            } else if (!FileUtils.delete(file)) {
                result.setCode(201).setMsg("文件删除失败");
            }
        }

        httpResponse.addHeader(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON);
        httpResponse.addHeader(HttpHeaderNames.ACCESS_CONTROL_ALLOW_ORIGIN, "*");
        httpResponse.setData(result.toJson()).sendData(HttpStatus.OK);
        return result;
    }
}
