package unnamed;

import android.content.Context;

import com.solridex.httpserver.HttpRequest;
import com.solridex.httpserver.HttpResponse;
import com.solridex.tool.rdc.androidlibrary.Request;
import com.solridex.tool.rdc.androidlibrary.onLocalServerListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The data inspector's HTTP server on a local port (loopback only; from a computer: adb forward).
 * A request's path picks its handler, its JSON body is the Request (read by the listener), and
 * every request, answer and error is reported to the listener. Paths that no handler serves get
 * the disabled answer.
 */
public class LocalServer extends NanoHTTPD {
    private static final Map<String, RequestHandler> HANDLERS = new HashMap<>();

    static {
        HANDLERS.put("/dbList", new DbListHandler());
        HANDLERS.put("/dbInfo", new DbInfoHandler());
        HANDLERS.put("/tableColumns", new TableColumnsHandler());
        HANDLERS.put("/tablePage", new TablePageHandler());
        HANDLERS.put("/tableRowQuery", new TableRowQueryHandler());
        HANDLERS.put("/tableQuery", new TableQueryHandler());
        HANDLERS.put("/sqlExecute", new SqlExecuteHandler());
        HANDLERS.put("/spList", new SpListHandler());
        HANDLERS.put("/spFile", new SpFileHandler());
        HANDLERS.put("/spRowQuery", new SpRowQueryHandler());
        HANDLERS.put("/spRowWrite", new SpRowWriteHandler());
        HANDLERS.put("/sharedPrefsQuery", new SharedPrefsQueryHandler());
        HANDLERS.put("/fileDelete", new FileDeleteHandler());
        HANDLERS.put("/fileRename", new FileRenameHandler());
        HANDLERS.put("/directoryCreate", new DirectoryCreateHandler());
    }

    private final Context context;
    private final onLocalServerListener listener;

    private LocalServer(Context context, int port, onLocalServerListener listener) {
        super("127.0.0.1", port);
        this.context = context;
        this.listener = listener;
    }

    /** Starts the server on the port (0: any free port, see getListeningPort) and returns it. */
    public static LocalServer start(Context context, int port, onLocalServerListener listener) throws IOException {
        com.solridex.tool.rdc.androidlibrary.Response.converter = listener;
        LocalServer server = new LocalServer(context.getApplicationContext(), port, listener);
        server.start(SOCKET_READ_TIMEOUT, true);
        listener.onServerStared("local server on port " + server.getListeningPort(), server.getListeningPort(), "LocalServer");
        return server;
    }

    @Override
    public Response serve(IHTTPSession session) {
        RequestHandler handler = HANDLERS.get(session.getUri());
        try {
            HttpRequest httpRequest = new HttpRequest(session);
            listener.onGetRequest(httpRequest.getBody(), httpRequest);
            Request request = httpRequest.getBody().isEmpty() ? new Request()
                    : listener.onJsonStringToObject(httpRequest.getBody(), Request.class);
            HttpResponse httpResponse = new HttpResponse();
            com.solridex.tool.rdc.androidlibrary.Response result = (handler != null ? handler : new DisabledHandler())
                    .handle(context, request, httpRequest, httpResponse);
            if (result != null) {
                listener.onResponse(result.toJson());
            }
            return httpResponse.getSent();
        } catch (Exception e) {
            listener.onError(session.getUri(), e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    @Override
    public void stop() {
        super.stop();
        listener.onServerStop();
    }
}
