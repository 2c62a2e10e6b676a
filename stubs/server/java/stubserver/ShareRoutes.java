package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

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
 * ("me:peer" -> {remarkName, status}), "share.groups" (group uid -> {group, members:[{UserID,
 * GroupUID, ...}]}), "share.shares" (share uid -> what Share sent, with the sender and recipients, its info
 * numbered (ShareID) and timed), "share.comments" (comment id -> a comment: Comment's and the share's own),
 * "share.files" ("share uid/file name" -> the bytes of a shared picture, kept by UploadEmptyFileList; Download
 * answers its address under url.medchart /share-files/, and url.attachment_download /share/{user}/{share uid}/{file}
 * serves it too), "share.messages" (share message uid -> the message centre's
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
 * The pictures of a picture share (ShareType 2) come up after it: GetEmptyFileList answers the caller's that are
 * not kept (as model.EmptyFileList: the share uid as medicalRecordUID, the zip's folder), UploadEmptyFileList keeps
 * the files of the zip (multipart part "uploadFile") that are the caller's shares' ({user}/{share uid}/{file}).
 * The forum: GetShareList (the caller's shares, sent by him, to him or to a group he is in, newest first,
 * 20 a page below the ShareID lastID), GetShareDetail, Comment and MoreComment (20 comments a page below
 * the comment id lastID); a record share carries the record as store "record-sync" (RecordsRoutes) keeps it.
 */
public class ShareRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        s.route("POST", "url.medchart", "/CaseFolderSocialServletService/social", req -> social(s, req));
        StandInServer.Handler files = req -> {
            byte[] file = s.<byte[]>store("share.files").get(req.param("share") + "/" + req.param("name"));
            return file == null ? new okhttp3.mockwebserver.MockResponse().setResponseCode(404)
                    : new okhttp3.mockwebserver.MockResponse().setBody(new okio.Buffer().write(file));
        };
        s.route("GET", "url.medchart", "/share-files/{share}/{name}", files);
        s.route("GET", "url.attachment_download", "/share/{user}/{share}/{name}", files);   // AppUrls.SHARED_ATTACHMENT_UPLOAD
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
                    mine.add(memberRow(g, me));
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
                JsonArray members = inGroup(data.has("buddyGroupMembers") ? data.getAsJsonArray("buddyGroupMembers") : new JsonArray(), group.get("GroupUID"), me, data.get("remarkName"));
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
                JsonArray members = g.getAsJsonArray("members");   // the app sends the newly picked members alone: added
                java.util.Set<String> ids = new java.util.HashSet<>();
                for (JsonElement m : members) {
                    ids.add(String.valueOf(m.getAsJsonObject().get("UserID")));
                }
                for (JsonElement m : data.getAsJsonArray("buddyGroupMembers")) {
                    if (ids.add(String.valueOf(m.getAsJsonObject().get("UserID")))) {
                        members.add(m);
                    }
                }
                inGroup(members, member.get("GroupUID"), me, member.get("GroupRemarkName"));
                g.getAsJsonObject("group").addProperty("MemberCount", String.valueOf(g.getAsJsonArray("members").size()));
                groups.put(uid, g.toString());
                return ok(g.get("group"));
            }
            case "Share": {
                JsonObject share = data.deepCopy();
                String uid = share.getAsJsonObject("shareInfo").get("ShareUID").getAsString();
                share.addProperty("sender", me);
                JsonObject info = share.getAsJsonObject("shareInfo");
                info.addProperty("ShareID", String.valueOf(s.nextId()));
                info.addProperty("UserID", me);
                String time = FollowupRoutes.createTime();
                info.addProperty("ServerCreateTime", time);
                info.addProperty("ServerUpdateTime", time);
                s.<String>store("share.shares").put(uid, share.toString());
                leaveMessages(s, me, share);
                JsonObject first = share.getAsJsonObject("shareComment");
                if (first != null && first.has("Comment") && !first.get("Comment").getAsString().isEmpty()) {
                    first.addProperty("ShareUID", uid);
                    addComment(s, me, first);
                }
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
            case "GetEmptyFileList": {   // the files of the caller's picture shares not kept yet, each in its share's folder
                JsonArray lacking = new JsonArray();
                for (String json : s.<String>store("share.shares").values()) {
                    JsonObject share = JsonParser.parseString(json).getAsJsonObject();
                    JsonObject info = share.getAsJsonObject("shareInfo");
                    String uid = info.get("ShareUID").getAsString();
                    if (!me.equals(share.get("sender").getAsString()) || !"2".equals(info.get("ShareType").getAsString())) {
                        continue;
                    }
                    for (JsonElement d : share.getAsJsonArray("shareInfoDetails")) {
                        String path = d.getAsJsonObject().get("FilePath").getAsString();
                        if (!s.<byte[]>store("share.files").containsKey(uid + "/" + path)) {
                            JsonObject file = new JsonObject();
                            file.addProperty("medicalRecordUID", uid);
                            file.addProperty("filePath", path);
                            file.addProperty("fileType", "image");
                            lacking.add(file);
                        }
                    }
                }
                return ok(lacking);
            }
            case "UploadEmptyFileList": {   // the zip (part uploadFile) of {user}/{share uid}/{file}: keeps the files of the caller's shares
                int kept = 0;
                try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(
                        new ByteArrayInputStream(QiniuRoutes.multipart(req.raw).get("uploadFile")))) {
                    for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                        String[] path = e.getName().split("/");
                        String share = path.length == 3 && me.equals(path[0]) ? s.<String>store("share.shares").get(path[1]) : null;
                        if (share != null && me.equals(JsonParser.parseString(share).getAsJsonObject().get("sender").getAsString())) {
                            s.<byte[]>store("share.files").put(path[1] + "/" + path[2], zip.readAllBytes());
                            kept++;
                        }
                    }
                }
                JsonObject obj = new JsonObject();
                obj.addProperty("kept", kept);
                return ok(obj);
            }
            case "GetShareMessageList": {
                JsonArray messages = new JsonArray();
                JsonArray senders = new JsonArray();
                for (JsonObject m : messagesOf(s, me)) {
                    JsonObject sender = friend(s, me, m.get("ActiveUserID").getAsString());
                    if (sender.has("userID") && s.<String>store("share.shares").containsKey(m.get("ShareUID").getAsString())) {
                        m.addProperty("CommentCount", String.valueOf(commentCount(s, m.get("ShareUID").getAsString())));
                        messages.add(m);
                        senders.add(sender);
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
            case "GetShareList": {
                // the caller's shares (sent, or to him or a group of his), newest first, 20 after the row lastID
                String last = data.has("lastID") ? data.get("lastID").getAsString() : "";
                java.util.List<String> uids = new java.util.ArrayList<>(s.<String>store("share.shares").keySet());
                java.util.Collections.reverse(uids);
                JsonArray page = new JsonArray();
                for (String uid : uids) {
                    JsonObject share = shareFor(s, me, uid);
                    long id = share == null || !share.getAsJsonObject("shareInfo").has("ShareID") ? 0
                            : share.getAsJsonObject("shareInfo").get("ShareID").getAsLong();
                    if (share != null && page.size() < 20 && (last.isEmpty() || id < Long.parseLong(last))) {
                        page.add(item(s, me, share));
                    }
                }
                return ok(page);
            }
            case "GetShareDetail": {
                JsonObject share = shareFor(s, me, data.get("shareUID").getAsString());
                return share == null ? fail("no such share") : ok(item(s, me, share));
            }
            case "Comment": {
                JsonObject comment = data.getAsJsonObject("shareComment");
                if (shareFor(s, me, comment.get("ShareUID").getAsString()) == null) {
                    return fail("no such share");
                }
                return ok(addComment(s, me, comment));
            }
            case "MoreComment": {
                String uid = data.get("shareUID").getAsString();
                if (shareFor(s, me, uid) == null) {
                    return fail("no such share");
                }
                return ok(comments(s, me, uid, Long.parseLong(data.get("lastID").getAsString())));
            }
            default:
                JsonElement peers = PeerRoutes.social(s, me, req);   // finding peers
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
            JsonObject f = friend(s, me, (row.has("UserID") ? row.get("UserID") : row.get("userID")).getAsString());
            if (f.has("userID")) {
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
        String time = FollowupRoutes.createTime();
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

    /** The number of comments of a share (store "share.comments": the sender's own and those sent since). */
    private static int commentCount(StandInServer s, String shareUid) {
        return commentsOf(s, shareUid, Long.MAX_VALUE).size();
    }

    /** The doctor of this id as a Friends bean of friends(); {} for no known doctor. */
    private static JsonObject friend(StandInServer s, String me, String id) {
        JsonObject user = user(s, id);
        JsonObject f = new JsonObject();
        if (user != null) {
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
        }
        return f;
    }

    /** The share of this uid if the caller sent it or is among its doctors or its groups' members, else null. */
    private static JsonObject shareFor(StandInServer s, String me, String uid) {
        String json = s.<String>store("share.shares").get(uid);
        if (json == null) {
            return null;
        }
        JsonObject share = JsonParser.parseString(json).getAsJsonObject();
        boolean mine = me.equals(share.get("sender").getAsString()) || share.getAsJsonArray("userIDs").contains(new JsonPrimitive(me));
        for (JsonObject g : groupsOf(s, me)) {
            mine |= share.getAsJsonArray("groupUIDs").contains(g.getAsJsonObject("group").get("GroupUID"));
        }
        return mine ? share : null;
    }

    /**
     * A share as json.JsonShare reads a row of the forum list or a share's details: its info with the counts,
     * the sender (friend), the newest page of comments, its groups, tags and details, and for a record share
     * the record as the sender's device synced it (store "record-sync"), under the app's field names, without the
     * patient's name and personal fields that the details show when the share hides the patient (privacy type other than "2").
     */
    private static JsonObject item(StandInServer s, String me, JsonObject share) {
        JsonObject info = share.getAsJsonObject("shareInfo");
        String uid = info.get("ShareUID").getAsString();
        JsonObject item = comments(s, me, uid, Long.MAX_VALUE);
        info.addProperty("CommentCount", String.valueOf(commentCount(s, uid)));
        info.addProperty("ImageCount", String.valueOf(share.getAsJsonArray("shareInfoDetails").size()));
        info.addProperty("ShareUserCount", String.valueOf(share.getAsJsonArray("userIDs").size()));
        item.add("shareInfo", info);
        item.add("friend", friend(s, me, share.get("sender").getAsString()));
        JsonArray shareGroups = new JsonArray();
        JsonArray members = new JsonArray();
        JsonArray buddyGroups = new JsonArray();
        for (JsonElement id : share.getAsJsonArray("groupUIDs")) {
            String json = s.<String>store("share.groups").get(id.getAsString());
            if (json != null) {
                JsonObject g = JsonParser.parseString(json).getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("ShareUID", uid);
                row.add("GroupUID", id);
                row.add("GroupName", g.getAsJsonObject("group").get("GroupName"));
                row.add("ActiveUserID", share.get("sender"));
                shareGroups.add(row);
                members.add(memberRow(g, me));
                buddyGroups.add(g.get("group"));
            }
        }
        item.add("shareGroups", shareGroups);
        item.add("buddyGroupMembers", members);
        item.add("buddyGroup", buddyGroups);
        item.add("shareInfoTags", share.get("shareInfoTags"));
        item.add("shareInfoDetails", share.get("shareInfoDetails"));
        JsonObject detail = share.getAsJsonArray("shareInfoDetails").size() == 0 ? new JsonObject()
                : share.getAsJsonArray("shareInfoDetails").get(0).getAsJsonObject();
        JsonObject record = detail.has("MedicalRecordUID")
                ? s.<JsonObject>store("record-sync").get(detail.get("MedicalRecordUID").getAsString()) : null;
        if (!"2".equals(info.get("ShareType").getAsString()) && record != null) {
            JsonObject bean = renamed(record.getAsJsonObject("medicalRecord"), false, "userId", "userID", "ageUnit", "ageunit",
                    "idCardNumber", "IDCardNumber", "patientBirthday", "birthday", "caseGroup", "groupid", "wxOpenID", "wxOpenId");
            bean.add("privacyType", detail.get("privacyType"));
            if (!new JsonPrimitive("2").equals(detail.get("privacyType"))) {   // the patient hidden (NewShare's privacy row)
                for (String personal : new String[] {"patientName", "IDCardNumber", "contactPersonName", "cell", "tel"}) {
                    bean.remove(personal);
                }
            }
            item.add("medicalRecord", bean);
            String[][] lists = {{"diagnosis", "medicalRecord_Diagnoses"}, {"timelines", "chart_Timelines"},
                    {"affixs", "medicalRecord_Affixs"}, {"eventAttachs", "event_Attach_Rs"}};
            for (String[] l : lists) {
                JsonArray beans = new JsonArray();
                for (JsonElement e : record.has(l[0]) ? record.getAsJsonArray(l[0]) : new JsonArray()) {
                    beans.add(renamed(e.getAsJsonObject(), true, "diagnosis", "diagnose"));
                }
                item.add(l[1], beans);
            }
        }
        return item;
    }

    /** A copy of a synced record's object with the keys in lower case (lower) or as they are, then the pairs renamed. */
    private static JsonObject renamed(JsonObject in, boolean lower, String... pairs) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            out.add(lower ? e.getKey().toLowerCase(java.util.Locale.ROOT) : e.getKey(), e.getValue());
        }
        for (int i = 0; i < pairs.length; i += 2) {
            if (out.has(pairs[i])) {
                out.add(pairs[i + 1], out.remove(pairs[i]));
            }
        }
        return out;
    }

    /** Keeps a comment of the caller (store "share.comments", id -> comment) with its id and time; the comment. */
    private static JsonObject addComment(StandInServer s, String me, JsonObject comment) {
        JsonObject kept = comment.deepCopy();
        kept.addProperty("id", String.valueOf(s.nextId()));
        kept.addProperty("UserID", me);
        kept.addProperty("ServerCreateTime", FollowupRoutes.createTime());
        if (!kept.has("ReplyUserID")) {
            kept.addProperty("ReplyUserID", "0");   // the share's own comment answers nobody
        }
        s.<String>store("share.comments").put(kept.get("id").getAsString(), kept.toString());
        return kept;
    }

    /** The comments of a share older than the id before, oldest first. */
    private static java.util.List<JsonObject> commentsOf(StandInServer s, String shareUid, long before) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (String json : s.<String>store("share.comments").values()) {
            JsonObject c = JsonParser.parseString(json).getAsJsonObject();
            if (shareUid.equals(c.get("ShareUID").getAsString()) && c.get("id").getAsLong() < before) {
                list.add(c);
            }
        }
        return list;
    }

    /** The newest 20 comments before that id, oldest first, with their writers (friends) and the doctors they answer (replyFriends). */
    private static JsonObject comments(StandInServer s, String me, String shareUid, long before) {
        java.util.List<JsonObject> all = commentsOf(s, shareUid, before);
        JsonArray comments = new JsonArray();
        JsonArray friends = new JsonArray();
        JsonArray replyFriends = new JsonArray();
        for (JsonObject c : all.subList(Math.max(0, all.size() - 20), all.size())) {
            comments.add(c);
            friends.add(friend(s, me, c.get("UserID").getAsString()));
            replyFriends.add(friend(s, me, c.has("ReplyUserID") ? c.get("ReplyUserID").getAsString() : "0"));
        }
        JsonObject page = new JsonObject();
        page.add("shareComment", comments);
        page.add("friends", friends);
        page.add("replyFriends", replyFriends);
        return page;
    }

    /**
     * The member rows as the app sends them (UserID, its own with another uid), each with its group's uid and a group
     * remark name: the caller's row the remark he sent (if any), a row without one "".
     */
    private static JsonArray inGroup(JsonArray members, JsonElement groupUid, String me, JsonElement remark) {
        for (JsonElement m : members) {
            JsonObject row = m.getAsJsonObject();
            row.add("GroupUID", groupUid);
            if (remark != null && row.has("UserID") && me.equals(row.get("UserID").getAsString())) {
                row.add("GroupRemarkName", remark);
            } else if (!row.has("GroupRemarkName")) {
                row.addProperty("GroupRemarkName", "");
            }
        }
        return members;
    }

    /** The caller's member row of this group (its own, else a new one) with the group's uid and a group remark name. */
    private static JsonObject memberRow(JsonObject g, String me) {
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
        return row;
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
