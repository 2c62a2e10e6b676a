package unnamed;

import android.content.Context;

import com.solridex.httpserver.HttpRequest;
import com.solridex.httpserver.HttpResponse;
import com.solridex.tool.rdc.androidlibrary.Request;
import com.solridex.tool.rdc.androidlibrary.Response;

/**
 * Answers the requests of one path of the local server (see LocalServer).
 */
public interface RequestHandler {
    Response handle(Context context, Request request, HttpRequest httpRequest, HttpResponse httpResponse);
}
