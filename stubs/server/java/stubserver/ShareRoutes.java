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
 * under url.medchart /share-files/), "share.messages" (share message uid -> the message centre's
 * notice of a share to one recipient, as model.ShareMessage with "to", the recipient: Share leaves
 * one for each doctor named and each member of the groups named, the sender aside; Status 1 unread,
 * 2 read).
 * The message centre (activity.messge.MesegeListActivity, IndrxActivity): GetShareMessageList
 * (the caller's share notices, newest first, with their senders as Friends in step; no follow-up
 * or OCR notices, as nothing here makes them), GetUnReadMessageCount (unread share notices, and
 * the peer messages that GetUnReadBuddyMessageList lists), ReadShareMessage (its "shareUID" is the
 * notice's uid), ReadFollowUpMessage and ReadOcrMessage (refused: no such notice), RemoveMessageList
 * (the caller's share notices, type 1, and peer messages, type 2, of the listed uids).
 * InviteBuddy keeps a request in "share.buddy-messages" (UserPagesRoutes).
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
                leaveMessages(s, me, share);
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
            case "GetShareMessageList": {
                JsonArray messages = new JsonArray();
                JsonArray senders = new JsonArray();
                for (JsonObject m : messagesOf(s, me)) {
                    JsonArray from = new JsonArray();
                    from.add(new JsonObject());
                    from.get(0).getAsJsonObject().add("UserID", m.get("ActiveUserID"));
                    JsonArray sender = friends(s, me, from);
                    String share = s.<String>store("share.shares").get(m.get("ShareUID").getAsString());
                    if (sender.size() == 1 && share != null) {
                        m.addProperty("CommentCount", String.valueOf(commentCount(JsonParser.parseString(share).getAsJsonObject())));
                        messages.add(m);
                        senders.add(sender.get(0));
                    }
                }
                JsonObject obj = new JsonObject();
                obj.add("shareMessages", messages);
                obj.add("friends", senders);
                obj.add("ocrMessages", new JsonArray());
                obj.add("accessMessages", new JsonArray());
                return ok(obj);
            }
            case "GetUnReadMessageCount": {
                int shares = 0;
                for (JsonObject m : messagesOf(s, me)) {
                    shares += "1".equals(m.get("Status").getAsString()) ? 1 : 0;
                }
                int buddies = 0;
                for (String json : s.<String>store("share.buddy-messages").values()) {
                    JsonObject m = JsonParser.parseString(json).getAsJsonObject();
                    String status = m.get("status").getAsString();
                    buddies += me.equals(m.get("passiveUserID").getAsString()) && ("1".equals(status) || "2".equals(status)) ? 1 : 0;
                }
                JsonObject obj = new JsonObject();
                obj.addProperty("shareCount", String.valueOf(shares));
                obj.addProperty("buddyCount", String.valueOf(buddies));
                obj.addProperty("sysCount", "0");
                obj.addProperty("ocrCount", "0");
                return ok(obj);
            }
            case "ReadShareMessage": {
                Map<String, String> messages = s.store("share.messages");
                String uid = data.get("shareUID").getAsString();
                JsonObject m = messages.containsKey(uid) ? JsonParser.parseString(messages.get(uid)).getAsJsonObject() : null;
                if (m == null || !me.equals(m.get("to").getAsString())) {
                    return fail("no such message");
                }
                m.addProperty("Status", "2");
                messages.put(uid, m.toString());
                return ok(m);
            }
            case "ReadFollowUpMessage":
            case "ReadOcrMessage":
                return fail("no such message");   // none is kept (see GetShareMessageList)
            case "RemoveMessageList": {
                int removed = 0;
                for (JsonElement e : data.getAsJsonArray("messages")) {
                    JsonObject item = e.getAsJsonObject();
                    String uid = item.has("uid") ? item.get("uid").getAsString() : "";
                    String type = item.get("type").getAsString();   // 1 a share notice, 2 a peer message
                    Map<String, String> kept = s.store("1".equals(type) ? "share.messages" : "share.buddy-messages");
                    String owner = "1".equals(type) ? "to" : "passiveUserID";
                    if (("1".equals(type) || "2".equals(type)) && kept.containsKey(uid)
                            && me.equals(JsonParser.parseString(kept.get(uid)).getAsJsonObject().get(owner).getAsString())) {
                        kept.remove(uid);
                        removed++;
                    }
                }
                JsonObject obj = new JsonObject();
                obj.addProperty("removed", removed);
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

    /**
     * Leaves the notice of this share for each of its recipients: the doctors named and the members
     * (with the owner) of the groups named, the sender aside.
     */
    private static void leaveMessages(StandInServer s, String me, JsonObject share) {
        java.util.Set<String> to = new java.util.LinkedHashSet<>();
        for (JsonElement id : share.getAsJsonArray("userIDs")) {
            to.add(id.getAsString());
        }
        for (JsonElement uid : share.getAsJsonArray("groupUIDs")) {
            String group = s.<String>store("share.groups").get(uid.getAsString());
            if (group != null) {
                JsonObject g = JsonParser.parseString(group).getAsJsonObject();
                to.add(g.getAsJsonObject("group").get("UserID").getAsString());
                for (JsonElement m : g.getAsJsonArray("members")) {
                    JsonElement id = m.getAsJsonObject().get("UserID");
                    if (id != null) {
                        to.add(id.getAsString());
                    }
                }
            }
        }
        to.remove(me);
        JsonArray details = share.getAsJsonArray("shareInfoDetails");
        JsonObject detail = details != null && details.size() > 0 ? details.get(0).getAsJsonObject() : new JsonObject();
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
        for (String id : to) {
            JsonObject m = new JsonObject();
            m.addProperty("ShareMessageUID", java.util.UUID.randomUUID().toString());
            m.add("ShareUID", share.getAsJsonObject("shareInfo").get("ShareUID"));
            m.addProperty("MedicalRecordUID", detail.has("MedicalRecordUID") ? detail.get("MedicalRecordUID").getAsString() : "");
            m.addProperty("ImagePath", detail.has("FilePath") ? detail.get("FilePath").getAsString() : "");
            m.addProperty("ActiveUserID", me);
            m.addProperty("ServerCreateTime", time);
            m.addProperty("Status", "1");
            m.addProperty("to", id);
            s.<String>store("share.messages").put(m.get("ShareMessageUID").getAsString(), m.toString());
        }
    }

    /** The share notices to this doctor, newest first. */
    private static java.util.List<JsonObject> messagesOf(StandInServer s, String userId) {
        java.util.List<JsonObject> mine = new java.util.ArrayList<>();
        for (String json : s.<String>store("share.messages").values()) {
            JsonObject m = JsonParser.parseString(json).getAsJsonObject();
            if (userId.equals(m.get("to").getAsString())) {
                mine.add(m);
            }
        }
        mine.sort((a, b) -> b.get("ServerCreateTime").getAsString().compareTo(a.get("ServerCreateTime").getAsString()));
        return mine;
    }

    /** The comments of a share: the sender's, when it wrote one. */
    private static int commentCount(JsonObject share) {
        JsonObject comment = share.getAsJsonObject("shareComment");
        return comment != null && comment.has("Comment") && !comment.get("Comment").getAsString().isEmpty() ? 1 : 0;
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
