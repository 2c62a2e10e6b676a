package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * STAND-IN for the record files' services, written from their callers:
 * <ul>
 * <li>The storage redirect of util.AppUrls.getRedirectUrl (url.media_center
 * GET /oss/client/available_url_redirect?scene&sourceUrl), through which util.CacheUtil.getRealDownloadUrl,
 * the record page's AttachmentView, the picture viewer and sync.DownloadFileTask fetch a record's files that
 * are not on the device. The source is a file kept in store("oss-files") (what the app uploaded with the media
 * center's credentials, see MediaCenterRoutes and WelvezaLowerRoutes): its storage path ({@code scene/id/name},
 * as the record keeps it after its upload), or the record's key {@code userId/recordUid/name} (CacheUtil.getFileDownloadUrl),
 * found by the file's name; a thumbnail's query ({@code ?imageView2/...}) is left aside. The answer is a 302 to
 * where this server serves the file (url.media_center /files/...); an address (http...) is redirected to as it is;
 * an unknown source gets 404.</li>
 * <li>OCR (HttpServese, AppUrls.OCR_PERMISSION = url.medchart /casefolder-medical/ocr/permission), the caller is
 * the user of its X-User-Token in store("tokens"); data in store("ocr-permissions") (user id -> true once applied):
 * GET ocr/permission: obj, whether the caller may have pictures recognised; POST ocr/permission/apply: grants it.
 * The recognition itself (an engine, not rebuilt here) runs as a record comes up (RecordsRoutes' sync/all/upload,
 * {@link #recognise}): a picture whose recognition was asked for (ocrType 1, ocrStatus 1) gets its result at once,
 * ocrStatus 4 (failed) with the reason that no text was read (its file uploaded) or that its file never came up,
 * and the record a new version, so that the app's next download brings the result.</li>
 * </ul>
 */
public class RecordFilesRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        Map<String, byte[]> files = s.store("oss-files");
        s.route("GET", MediaCenterRoutes.MEDIA, "/oss/client/available_url_redirect", req -> {
            String source = req.param("sourceUrl");
            if (source == null || source.isEmpty()) {
                return new MockResponse().setResponseCode(400);
            }
            if (source.startsWith("http://") || source.startsWith("https://")) {
                return new MockResponse().setResponseCode(302).setHeader("Location", source);
            }
            String key = source.contains("?") ? source.substring(0, source.indexOf('?')) : source;
            key = key.startsWith("/") ? key.substring(1) : key;
            if (!files.containsKey(key)) {
                String name = "/" + key.substring(key.lastIndexOf('/') + 1);
                List<String> kept;
                synchronized (files) {
                    kept = new ArrayList<>(files.keySet());
                }
                key = null;
                for (String k : kept) {
                    if (k.endsWith(name)) {
                        key = k;
                    }
                }
            }
            return key == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setResponseCode(302).setHeader("Location", s.baseUrl(MediaCenterRoutes.MEDIA) + "files/" + key);
        });

        Map<String, String> tokens = s.store("tokens");
        Map<String, Boolean> permitted = s.store("ocr-permissions");
        s.route("GET", "url.medchart", "/casefolder-medical/ocr/permission", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            return RecordsRoutes.envelope(user != null, new JsonPrimitive(user != null && Boolean.TRUE.equals(permitted.get(user))));
        });
        s.route("POST", "url.medchart", "/casefolder-medical/ocr/permission/apply", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            if (user != null) {
                permitted.put(user, true);
            }
            return RecordsRoutes.envelope(user != null, new JsonPrimitive(user != null));
        });
    }

    /** The stand-in recognition of the record's pictures that wait for it (see the class comment). */
    static void recognise(JsonObject record, Map<String, byte[]> files) {
        if (!record.has("affixs")) {
            return;
        }
        boolean done = false;
        for (JsonElement e : record.getAsJsonArray("affixs")) {
            JsonObject affix = e.getAsJsonObject();
            if ("image".equals(text(affix, "fileType")) && "1".equals(text(affix, "ocrType")) && "1".equals(text(affix, "ocrStatus"))) {
                affix.addProperty("ocrStatus", "4");
                affix.addProperty("ocrReason", files.containsKey(text(affix, "filePath"))
                        ? "No text was read from the picture (stand-in recognition)" : "The picture never came up");
                done = true;
            }
        }
        JsonObject head = record.getAsJsonObject("medicalRecord");
        if (done) {
            head.addProperty("ver", String.valueOf(Integer.parseInt(text(head, "ver").isEmpty() ? "0" : text(head, "ver")) + 1));
        }
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
