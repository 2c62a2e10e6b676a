/*
 * Renames a file or directory in place: data holds the existing path and data1 the new name, which
 * is resolved against the source's parent directory. Blank input, a missing source and a failed
 * renameTo each set code 201, and the JSON reply is always sent with HTTP 200.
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

public class FileRenameHandler implements RequestHandler {
    @Override
    @SneakyThrows
    public Response handle(Context context, Request request, HttpRequest httpRequest, HttpResponse httpResponse) {
        Response result = new Response();
        if (request.getData() != null && request.getData().trim().length() >= 1 && request.getData1() != null && request.getData1().trim().length() >= 1) {
            File source = new File(request.getData());
            // For example, data "/sdcard/a.txt" with data1 "b.txt" gives target "/sdcard/b.txt";
            // if data has no parent, getParent is null and the target is data1 alone.
            File target = new File(source.getParent(), request.getData1());
            if (!source.exists()) {
                result.setCode(201).setMsg("文件或目录不存在");
            } else if (!source.renameTo(target)) {
                result.setCode(201).setMsg("重命名失败");
            }
        } else {
            result.setCode(201).setMsg("请求数据中文件指定非法");
        }

        httpResponse.addHeader(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON);
        httpResponse.addHeader(HttpHeaderNames.ACCESS_CONTROL_ALLOW_ORIGIN, "*");
        httpResponse.setData(result.toJson()).sendData(HttpStatus.OK);
        return result;
    }
}
