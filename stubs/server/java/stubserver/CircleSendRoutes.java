package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * STAND-IN routes for what the discussion circle's pages send after an upload to the cloud storage
 * (discover.SocialWebViewActivity and DiscussionCircleWebViewFragment), written from their
 * callers:
 * - url.medchart POST /casefolder-social/discuss/discuss (JSON {discussVo{shareUID, description,
 *   shareType}, detailList[{filePath, fileSize}], groupUids}, header sessionKey; HttpServese.
 *   createDiscussionsForSocial): a discussion of the pictures, kept in store("circle.discussions")
 *   (shareUID -> the JSON with the sender's "userId");
 * - url.medchart POST /casefolder-social/comment/launchComment (form sessionKey, json {bizUid,
 *   commentType, comment, timeLength, fileSize, parentId}; HttpSetShare.sendComment): a comment,
 *   kept in store("circle.comments") (a new id -> the JSON with "userId").
 * Each file that they name must have been uploaded under the sender's key root (user/discussion/
 * name, space "social", QiniuRoutes' store "qiniu.files"); a signed-in user is needed (store
 * "tokens"). Answers {"result":true} or {"result":false,"reason":..}.
 */
public class CircleSendRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        s.route("POST", "url.medchart", "/casefolder-social/discuss/discuss", req -> {
            String user = s.<String>store("tokens").get(String.valueOf(req.header("sessionKey")));
            JsonObject discussion = req.json();
            String uid = discussion.getAsJsonObject("discussVo").get("shareUID").getAsString();
            for (JsonElement detail : discussion.getAsJsonArray("detailList")) {
                if (user == null || !uploaded(s, user, uid, detail.getAsJsonObject().get("filePath").getAsString())) {
                    return fail(user == null ? "not logged in" : "file not uploaded");
                }
            }
            discussion.addProperty("userId", user);
            s.<JsonObject>store("circle.discussions").put(uid, discussion);
            return "{\"result\":true}";
        });
        s.route("POST", "url.medchart", "/casefolder-social/comment/launchComment", req -> {
            String user = s.<String>store("tokens").get(String.valueOf(req.param("sessionKey")));
            JsonObject comment = JsonParser.parseString(req.param("json")).getAsJsonObject();
            String discussion = comment.get("bizUid").getAsString();
            if (user == null || !uploaded(s, user, discussion, comment.get("comment").getAsString())) {
                return fail(user == null ? "not logged in" : "file not uploaded");
            }
            comment.addProperty("userId", user);
            s.<JsonObject>store("circle.comments").put(String.valueOf(s.nextId()), comment);
            return "{\"result\":true}";
        });
    }

    private static boolean uploaded(StandInServer s, String user, String discussion, String name) {
        return s.<byte[]>store("qiniu.files").containsKey("social/" + user + "/" + discussion + "/" + name);
    }

    private static String fail(String reason) {
        JsonObject out = new JsonObject();
        out.addProperty("result", false);
        out.addProperty("reason", reason);
        return out.toString();
    }
}
