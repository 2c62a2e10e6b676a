package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * STAND-IN operations of the old peer service that finding peers calls
 * (activity.friends.SelectMobilShareActivity through service.HttpSetShare), answered inside
 * ShareRoutes' form post (url.medchart /CaseFolderSocialServletService/social, operation "m"), on
 * its data: store("share.users") (the doctors' cards), store("share.buddies") ("me:peer").
 * - SearchUser (key = packed text): the other doctors whose name, hospital or mobile holds the text,
 *   as obj.buddyUserInfoList [{passiveUser, buddyInfo when already a peer}] (JsonShare.getJsonSearchUser).
 * - RecommendUser: the other doctors of the caller's hospital, as obj.userList (the card, with
 *   "friend" set for a peer; JsonShare.getJsonFriends).
 * - UploadUserPhoneBook (json userPhonebookStoreList [{mobile, phonebookName}], the phone's contacts): the other
 *   doctors whose mobile is among them, as RecommendUser answers.
 */
final class PeerRoutes {
    private PeerRoutes() {
    }

    /** The "obj" of this operation, or null when it isn't one of these. */
    static JsonElement social(StandInServer s, String me, StandInServer.Request req) throws Exception {
        Map<String, String> users = s.store("share.users");
        Map<String, String> buddies = s.store("share.buddies");
        JsonObject mine = users.containsKey(me) ? com.google.gson.JsonParser.parseString(users.get(me)).getAsJsonObject() : new JsonObject();
        JsonArray list = new JsonArray();
        switch (String.valueOf(req.param("m"))) {
            case "SearchUser": {
                String key = ShareRoutes.unpackText(req.param("key")).trim();
                for (Map.Entry<String, String> u : users.entrySet()) {
                    JsonObject card = com.google.gson.JsonParser.parseString(u.getValue()).getAsJsonObject();
                    if (!u.getKey().equals(me) && (field(card, "truename").contains(key)
                            || field(card, "hospital").contains(key) || field(card, "mobile").contains(key))) {
                        JsonObject item = new JsonObject();
                        item.add("passiveUser", card);
                        String buddy = buddies.get(me + ":" + u.getKey());
                        if (buddy != null) {
                            item.add("buddyInfo", com.google.gson.JsonParser.parseString(buddy));
                        }
                        list.add(item);
                    }
                }
                JsonObject obj = new JsonObject();
                obj.add("buddyUserInfoList", list);
                return obj;
            }
            case "RecommendUser":
            case "UploadUserPhoneBook": {
                java.util.Set<String> book = new java.util.HashSet<>();
                if ("UploadUserPhoneBook".equals(req.param("m"))) {
                    for (JsonElement c : ShareRoutes.unpack(req.param("json")).getAsJsonArray("userPhonebookStoreList")) {
                        book.add(field(c.getAsJsonObject(), "mobile"));
                    }
                    book.remove("");
                }
                for (Map.Entry<String, String> u : users.entrySet()) {
                    JsonObject card = com.google.gson.JsonParser.parseString(u.getValue()).getAsJsonObject();
                    boolean found = "RecommendUser".equals(req.param("m")) ? !field(mine, "hospital").isEmpty()
                            && field(mine, "hospital").equals(field(card, "hospital")) : book.contains(field(card, "mobile"));
                    if (!u.getKey().equals(me) && found) {
                        if (buddies.containsKey(me + ":" + u.getKey())) {
                            card.addProperty("friend", "1");
                        }
                        list.add(card);
                    }
                }
                JsonObject obj = new JsonObject();
                obj.add("userList", list);
                return obj;
            }
            default:
                return UserPagesRoutes.social(s, me, req);   // peer messages
        }
    }

    private static String field(JsonObject card, String name) {
        return card.has(name) ? card.get(name).getAsString() : "";
    }
}
