package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * STAND-IN routes for the old peer-sharing service of the records app (service.HttpSetShare):
 * form posts to url.medchart /CaseFolderSocialServletService/social with the operation "m", the
 * caller's "sessionKey" (a token of store("tokens"), see PassportRoutes) and "json", the hex of the
 * gzipped JSON of the call's data; and the peer's card, GET url.user_info /peer/{id} (GetBuddyInfo; also as
 * "data" {profile, hostpitals, schools}, which InviteCooperationActivity reads). Answers
 * {"result":true,"obj":..} ({"result":false,"reason":..} on refusal); the beans in "obj" carry the
 * app's field names (json.JsonShare reads them).
 * Data in memory: "share.users" (user id -> the doctor's card: userID, truename, mobile, head,
 * username, hospital, mediacalSpeciality, university, universitySpeciality), "share.buddies"
 * ("me:peer" -> {remarkName, status}), "share.groups" (group uid -> {group, members:[{userID,
 * remarkName}]}), "share.shares" (share uid -> what Share sent, with the sender and recipients),
 * "share.files" ("share uid/file name" -> the bytes of a shared picture; Download answers its address
 * under url.medchart /share-files/). InviteBuddy keeps a request in "share.buddy-messages" (UserPagesRoutes).
 */
public class ShareRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        s.route("POST", "url.medchart", "/CaseFolderSocialServletService/social", req -> social(s, req));
        s.route("GET", "url.medchart", "/share-files/{share}/{name}", req -> {
            byte[] file = s.<byte[]>store("share.files").get(req.param("share") + "/" + req.param("name"));
            return file == null ? new okhttp3.mockwebserver.MockResponse().setResponseCode(404)
                    : new okhttp3.mockwebserver.MockResponse().setBody(new okio.Buffer().write(file));
        });
        s.route("GET", "url.user_info", "/peer/{id}", req -> {
            String me = s.<String>store("tokens").get(req.param("sessionKey"));
            JsonObject user = user(s, req.param("id"));
            if (me == null || user == null) {
                return fail(me == null ? "not logged in" : "no such user");
            }
            JsonObject passive = new JsonObject();
            String[][] keys = {{"userID", "userId"}, {"truename", "trueName"}, {"username", "userName"},
                    {"mediacalSpeciality", "medicalSpeciality"}, {"mobile", "mobile"}, {"head", "head"},
                    {"hospital", "hospital"}, {"university", "university"}, {"universitySpeciality", "universitySpeciality"}};
            for (String[] k : keys) {
                if (user.has(k[0])) {
                    passive.add(k[1], user.get(k[0]));
                }
            }
            JsonObject card = new JsonObject();
            card.add("passiveUser", passive);
            String buddy = s.<String>store("share.buddies").get(me + ":" + req.param("id"));
            if (buddy != null) {
                card.add("buddyInfo", JsonParser.parseString(buddy));
            }
            card.addProperty("joinedGroupsNumber", String.valueOf(groupsOf(s, req.param("id")).size()));
            JsonObject info = new JsonObject();   // the same doctor in the user centre's form (JsonShare.analysisBudyInfo)
            String[][] parts = {{"profile", "userId", "userID"}, {"profile", "fullName", "truename"},
                    {"hostpitals", "hospitalName", "hospital"}, {"schools", "schoolName", "university"}};
            for (String[] p : parts) {
                if (!info.has(p[0])) {
                    info.add(p[0], new JsonObject());
                }
                if (user.has(p[2])) {
                    info.getAsJsonObject(p[0]).add(p[1], user.get(p[2]));
                }
            }
            JsonObject answer = ok(card);
            answer.add("data", info);
            return answer;
        });
    }

    private Object social(StandInServer s, StandInServer.Request req) throws Exception {
        String me = s.<String>store("tokens").get(req.param("sessionKey"));
        if (me == null) {
            return fail("not logged in");
        }
        JsonObject data = req.param("json") == null ? new JsonObject() : unpack(req.param("json"));
        Map<String, String> groups = s.store("share.groups");
        switch (String.valueOf(req.param("m"))) {
            case "GetBuddyList": {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, String> e : s.<String>store("share.buddies").entrySet()) {
                    String peer = e.getKey().substring(e.getKey().indexOf(':') + 1);
                    if (e.getKey().startsWith(me + ":") && user(s, peer) != null) {
                        JsonObject item = new JsonObject();
                        item.add("buddyInfo", JsonParser.parseString(e.getValue()));
                        item.add("passiveUser", user(s, peer));
                        list.add(item);
                    }
                }
                JsonObject obj = new JsonObject();
                obj.add("buddyUserInfoList", list);
                return ok(obj);
            }
            case "GetGroupList": {
                JsonArray list = new JsonArray();
                JsonArray mine = new JsonArray();   // the caller's member row of each group, in the same order (its remark name)
                for (JsonObject g : groupsOf(s, me)) {
                    list.add(g.get("group"));
                    JsonObject row = new JsonObject();
                    for (JsonElement m : g.getAsJsonArray("members")) {
                        JsonElement id = m.getAsJsonObject().get("UserID");
                        row = id != null && me.equals(id.getAsString()) ? m.getAsJsonObject().deepCopy() : row;
                    }
                    row.add("GroupUID", g.getAsJsonObject("group").get("GroupUID"));
                    row.addProperty("UserID", me);
                    if (!row.has("GroupRemarkName")) {
                        row.addProperty("GroupRemarkName", "");
                    }
                    mine.add(row);
                }
                JsonObject obj = new JsonObject();
                obj.add("groups", list);
                obj.add("buddyGroupMembers", mine);
                return ok(obj);
            }
            case "GetGroupInfo": {
                String uid = data.has("groupUID") ? data.get("groupUID").getAsString() : null;
                if (uid == null || !groups.containsKey(uid)) {
                    return fail("no such group");
                }
                JsonObject g = JsonParser.parseString(groups.get(uid)).getAsJsonObject();
                JsonObject obj = new JsonObject();
                obj.add("group", g.get("group"));
                obj.add("buddyGroupMembers", g.get("members"));
                obj.add("friends", friends(s, me, g.getAsJsonArray("members")));
                return ok(obj);
            }
            case "CreateBuddyGroup": {
                JsonObject group = data.getAsJsonObject("group");
                group.addProperty("UserID", me);
                JsonArray members = data.has("buddyGroupMembers") ? data.getAsJsonArray("buddyGroupMembers") : new JsonArray();
                group.addProperty("MemberCount", String.valueOf(members.size()));
                JsonObject g = new JsonObject();
                g.add("group", group);
                g.add("members", members);
                groups.put(group.get("GroupUID").getAsString(), g.toString());
                return ok(group);
            }
            case "UpdateBuddyGroupMember": {
                JsonObject member = data.getAsJsonObject("buddyGroupMember");
                String uid = member.get("GroupUID").getAsString();
                if (!groups.containsKey(uid)) {
                    return fail("no such group");
                }
                JsonObject g = JsonParser.parseString(groups.get(uid)).getAsJsonObject();
                g.add("members", data.getAsJsonArray("buddyGroupMembers"));
                g.getAsJsonObject("group").addProperty("MemberCount", String.valueOf(g.getAsJsonArray("members").size()));
                groups.put(uid, g.toString());
                return ok(g.get("group"));
            }
            case "Share": {
                JsonObject share = data.deepCopy();
                String uid = share.getAsJsonObject("shareInfo").get("ShareUID").getAsString();
                share.addProperty("sender", me);
                s.<String>store("share.shares").put(uid, share.toString());
                JsonObject obj = new JsonObject();
                obj.addProperty("shareUID", uid);
                return ok(obj);
            }
            case "GetTalkMember": {
                String shares = s.<String>store("share.shares").get(data.get("shareUID").getAsString());
                if (shares == null) {
                    return fail("no such share");
                }
                JsonObject share = JsonParser.parseString(shares).getAsJsonObject();
                JsonArray members = new JsonArray();
                for (JsonElement id : share.getAsJsonArray("userIDs")) {
                    JsonObject m = new JsonObject();
                    m.add("UserID", id);
                    members.add(m);
                }
                JsonArray talkGroups = new JsonArray();
                for (JsonElement id : share.getAsJsonArray("groupUIDs")) {
                    if (groups.containsKey(id.getAsString())) {
                        JsonObject g = JsonParser.parseString(groups.get(id.getAsString())).getAsJsonObject();
                        JsonObject item = new JsonObject();
                        item.add("group", g.get("group"));
                        item.add("buddyGroupMembers", g.get("members"));
                        item.add("friends", friends(s, me, g.getAsJsonArray("members")));
                        talkGroups.add(item);
                    }
                }
                JsonObject obj = new JsonObject();
                obj.add("friends", friends(s, me, members));
                obj.add("jsonBuddyGroups", talkGroups);
                return ok(obj);
            }
            case "UpdateBuddyRemarkName": {
                JsonObject info = data.getAsJsonObject("buddyInfo");
                String key = me + ":" + info.get("passiveUserID").getAsString();
                String buddy = s.<String>store("share.buddies").get(key);
                if (buddy == null) {
                    return fail("not a peer");
                }
                JsonObject b = JsonParser.parseString(buddy).getAsJsonObject();
                b.add("remarkName", info.get("remarkName"));
                s.<String>store("share.buddies").put(key, b.toString());
                return ok(b);
            }
            case "Download": {
                String file = data.get("shareUID").getAsString() + "/" + data.get("fileName").getAsString();
                if (!s.<byte[]>store("share.files").containsKey(file)) {
                    return fail("no such file");
                }
                JsonObject obj = new JsonObject();
                obj.addProperty("url", s.baseUrl("url.medchart") + "share-files/" + file);
                return ok(obj);
            }
            case "InviteBuddy": {   // a request to that doctor, kept where GetUnReadBuddyMessageList (UserPagesRoutes) reads it
                JsonObject m = data.getAsJsonObject("buddyMessage");
                if (user(s, m.get("passiveUserID").getAsString()) == null) {
                    return fail("no such doctor");
                }
                m.addProperty("activeUserID", me);
                m.addProperty("status", "2");
                s.<String>store("share.buddy-messages").put(m.get("buddyMessageUID").getAsString(), m.toString());
                return ok(m);
            }
            default:
                JsonElement peers = PeerRoutes.social(s, me, req);   // [P] finding peers
                return peers != null ? ok(peers) : fail("unknown operation " + req.param("m"));
        }
    }

    /**
     * The doctors of these member rows ({UserID} or {userID}), as the app's Friends beans, with
     * the caller's remark and FriendStatus "2" for the caller's peers, "1" for the others.
     */
    private static JsonArray friends(StandInServer s, String me, JsonArray members) {
        JsonArray list = new JsonArray();
        for (JsonElement m : members) {
            JsonObject row = m.getAsJsonObject();
            String id = (row.has("UserID") ? row.get("UserID") : row.get("userID")).getAsString();
            JsonObject user = user(s, id);
            if (user != null) {
                JsonObject f = new JsonObject();
                f.addProperty("userID", id);
                f.add("Truename", user.get("truename"));
                f.add("FriendMobile", user.get("mobile"));
                f.add("FriendPic", user.get("head"));
                f.add("username", user.get("username"));
                f.add("hospital", user.get("hospital"));
                f.add("mediacalSpeciality", user.get("mediacalSpeciality"));
                String buddy = s.<String>store("share.buddies").get(me + ":" + id);
                f.addProperty("FriendStatus", buddy == null ? "1" : "2");
                if (buddy != null) {
                    f.add("RemarkName", JsonParser.parseString(buddy).getAsJsonObject().get("remarkName"));
                }
                list.add(f);
            }
        }
        return list;
    }

    private static java.util.List<JsonObject> groupsOf(StandInServer s, String userId) {
        java.util.List<JsonObject> mine = new java.util.ArrayList<>();
        for (String json : s.<String>store("share.groups").values()) {
            JsonObject g = JsonParser.parseString(json).getAsJsonObject();
            boolean member = userId.equals(g.getAsJsonObject("group").get("UserID").getAsString());
            for (JsonElement m : g.getAsJsonArray("members")) {
                JsonElement id = m.getAsJsonObject().get("UserID");
                member |= id != null && userId.equals(id.getAsString());
            }
            if (member) {
                mine.add(g);
            }
        }
        return mine;
    }

    private static JsonObject user(StandInServer s, String id) {
        String json = s.<String>store("share.users").get(id);
        return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
    }

    /** The JSON of a call: hex of gzip, as HttpSetShare packs it. */
    static JsonObject unpack(String hex) throws Exception {
        return JsonParser.parseString(unpackText(hex)).getAsJsonObject();
    }

    /** The text of a call's packed parameter (hex of gzip). */
    static String unpackText(String hex) throws Exception {
        byte[] zipped = new byte[hex.length() / 2];
        for (int i = 0; i < zipped.length; i++) {
            zipped[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toString("utf-8");
    }

    private static JsonObject ok(JsonElement obj) {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("obj", obj);
        return o;
    }

    private static JsonObject fail(String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("result", false);
        o.addProperty("reason", reason);
        return o;
    }
}
