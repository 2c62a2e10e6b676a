package stubserver;

import java.util.Map;

/**
 * STAND-IN for the app-data upload switch of the www service (base URL url.www), written from
 * com.drarorel.dossier.http.HttpServese (ShouldUploadDb, closeUploadDb), which the start calls through
 * com.welveza.utils.UploadDataBases. Data: store("upload-state") (user id -> Boolean); a user that
 * nobody put in is not asked to upload.
 * - GET /rest/conf/getUserUploadState/{userId}: "true" when this user's databases are wanted.
 * - POST /rest/conf/appDataUploadState/{userId}: the upload is done; the switch goes off.
 */
public class UploadStateRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        Map<String, Boolean> state = s.store("upload-state");
        s.route("GET", "url.www", "/rest/conf/getUserUploadState/{userId}",
                req -> String.valueOf(Boolean.TRUE.equals(state.get(req.param("userId")))));
        s.route("POST", "url.www", "/rest/conf/appDataUploadState/{userId}", req -> {
            state.put(req.param("userId"), false);
            return "true";
        });
    }
}
