package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the record service's calls of the records jobs, written from
 * com.drarorel.dossier.http.HttpServese and util.AppUrls (base url.medchart + "/casefolder-medical").
 * Replies are in the envelope that followup.domain.BaseJsonResult reads ({@code result}, {@code obj}).
 * The caller is the user of its X-User-Token in store("tokens") (see PassportRoutes).
 * Data: store("record-templates") (user id -> the user's template fields, a JSON array as
 * json.JsonUtil.getJsonTemplateField writes it and JsonMedicalRecordParsing.getJsonUserTemplateField reads it).
 * - GET template/download: the caller's fields.
 * - POST template/upload (form json = all the caller's fields): keeps them in place of the old ones.
 * Record sync (dossier.sync UploadService/DownloadService, synchronize.UploadSingleRecordTask), data in
 * store("record-sync") (record uid -> the record as json.JsonUtil.getMedicalRecordJsonStr writes it:
 * medicalRecord {uid, userId, ver, status ...} and its lists) and store("record-tags") (user id -> tags):
 * - POST sync/all/upload (that JSON): merged into the kept record (lists by their items' uid), kept as uploaded
 *   (the statuses that UploadSingleRecordTask marks after an upload); pictures waiting for recognition get
 *   their result (RecordFilesRoutes.recognise).
 * - GET sync/all/download/list: obj.compareList {uid, status, version} of the caller's records.
 * - GET sync/all/download/{uid}: the kept record in obj, as JsonMedicalRecordParsing.getJsontype reads it.
 * - POST tag/upload (form json): the caller's tags.
 * The doctor's record report, from the kept records: GET statistics/summary gives obj {newCreate: the
 * caller's records, subsequentVisit: their notes (timelines)}; GET url.data_report medchart/visual/cases
 * (the page of usercenter.datareport.DataReportActivity, header sessionKey) shows the same two numbers.
 * Sharing a record (url.pc, HttpServese.getMedicalRecordShareUrl), data in store("record-shares")
 * (id -> what the doctor chose: medicalRecordUID, private, basicInformation, diagnosis, timelineUID):
 * - POST LoginAction.do?processID=share (that JSON): {succeed, data: the share's address, reason},
 *   as detail.model.HttpGetShareUrlResult reads it; a record that never came up is refused.
 * Co-managers of a record (url.medchart + "/casefolder-social/cooperation/"; the caller's peers come from
 * the old social servlet of service.HttpSetShare, which ShareRoutes serves), data in store("record-holders")
 * (record uid -> ids of its co-managers):
 * - GET cooperation/holders/{uid}: obj, the record's co-managers' ids (numbers).
 * - POST cooperation/share (form medicalRecordUid, friendIds "a,b"): they become co-managers; the
 *   record must have come up first.
 * - GET cooperation/list: obj, the caller's co-managing {medicalRecordUid, holderUserId, shareUserId (the
 *   owner), status 1}, as JsonShare.getCooperationRelationship reads it; sync/all/download/list also
 *   lists the records that the caller co-manages.
 * The records library (url.mr_library, url.mr_library_search; activity.mrlibrary), data in
 * store("mr-library-categories") (id -> category as MRLibCategory reads it, children in childCategoryVoList)
 * and store("mr-library-cases") (ID -> case as MRLibraryItem reads it, with its categoryId and summary):
 * - GET medicalCase/getMedicalCaseCategoryList: the categories.
 * - POST medicalCase/getMedicalCaseListByCategoryId {pageIndex from 1, categoryId, pageSize}: that page
 *   of the category's cases, in obj.medicalCaseVoList.
 * - GET search/case?keyword&pageIndex&pageSize: that page of the cases whose name or summary holds the
 *   keyword, as MRLibrarySearchModel reads them.
 * The records list's banners (asynctask.ActivityBannerImageTask, HttpServese.getListBanner), data in
 * store("record-banners") (id -> banner as model.ActivityBanner reads it: itemName, picUrl, intentType and
 * description, what a tap opens):
 * - GET banner/list: obj, the banners in their order, each with its id as itemId.
 */
public class RecordsRoutes implements StandInServer.Routes {
    private static final String BASE = "url.medchart";
    private static final String PATH = "/casefolder-medical/";

    @Override
    public void register(StandInServer s) {
        Map<String, String> tokens = s.store("tokens");
        Map<String, JsonArray> templates = s.store("record-templates");
        s.route("GET", BASE, PATH + "template/download", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            if (user == null || user.isEmpty()) {
                return envelope(false, null);
            }
            JsonArray fields = templates.get(user);
            return envelope(true, fields == null ? new JsonArray() : fields);
        });
        s.route("POST", BASE, PATH + "template/upload", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            if (user == null || user.isEmpty()) {
                return envelope(false, null);
            }
            templates.put(user, JsonParser.parseString(req.param("json")).getAsJsonArray());
            return envelope(true, null);
        });

        Map<String, JsonObject> records = s.store("record-sync");
        Map<String, JsonArray> holders = s.store("record-holders");
        s.route("POST", BASE, PATH + "sync/all/upload", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            JsonObject in = req.json();
            if (user == null || user.isEmpty() || !in.has("medicalRecord")) {
                return envelope(false, null);
            }
            String uid = in.getAsJsonObject("medicalRecord").get("uid").getAsString();
            synchronized (records) {
                JsonObject kept = records.containsKey(uid) ? records.get(uid) : new JsonObject();
                for (Map.Entry<String, com.google.gson.JsonElement> e : in.entrySet()) {
                    if (e.getValue().isJsonArray() && kept.has(e.getKey()) && kept.get(e.getKey()).isJsonArray()) {
                        kept.add(e.getKey(), mergeByUid(kept.getAsJsonArray(e.getKey()), e.getValue().getAsJsonArray()));
                    } else {
                        kept.add(e.getKey(), e.getValue());
                    }
                }
                kept.getAsJsonObject("medicalRecord").addProperty("userId", user);
                records.put(uid, kept);
                markUploaded(kept);
                RecordFilesRoutes.recognise(kept, s.store("oss-files"));
            }
            return envelope(true, new JsonObject());
        });
        s.route("GET", BASE, PATH + "sync/all/download/list", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            JsonArray compare = new JsonArray();
            synchronized (records) {
                for (JsonObject r : records.values()) {
                    JsonObject record = r.getAsJsonObject("medicalRecord");
                    JsonArray managers = holders.get(record.get("uid").getAsString());
                    if (record.get("userId").getAsString().equals(user)
                            || (managers != null && user != null && managers.contains(new com.google.gson.JsonPrimitive(Long.parseLong(user))))) {
                        JsonObject status = new JsonObject();
                        status.add("uid", record.get("uid"));
                        status.add("status", record.get("status"));
                        status.add("version", record.get("ver"));
                        compare.add(status);
                    }
                }
            }
            JsonObject obj = new JsonObject();
            obj.add("compareList", compare);
            return envelope(true, obj);
        });
        s.route("GET", BASE, PATH + "sync/all/download/{uid}", req -> {
            JsonObject record = records.get(req.param("uid"));
            return record == null ? envelope(false, null) : envelope(true, record);
        });
        s.route("POST", BASE, PATH + "tag/upload", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            if (user == null || user.isEmpty()) {
                return envelope(false, null);
            }
            s.<com.google.gson.JsonElement>store("record-tags").put(user, JsonParser.parseString(req.param("json")));
            return envelope(true, new JsonObject());
        });

        s.route("GET", BASE, PATH + "statistics/summary", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            return user == null || user.isEmpty() ? envelope(false, null) : envelope(true, summary(records, user));
        });
        s.route("GET", "url.data_report", "/medchart/visual/cases", req -> {
            String user = tokens.get(String.valueOf(req.header("sessionKey")));
            if (user == null || user.isEmpty()) {
                return new okhttp3.mockwebserver.MockResponse().setResponseCode(401);
            }
            JsonObject sum = summary(records, user);
            return new okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<html><body><h1>Records</h1><p>New records: " + sum.get("newCreate")
                            + "</p><p>Follow-up visits: " + sum.get("subsequentVisit") + "</p></body></html>");
        });

        s.route("POST", "url.pc", "/LoginAction.do", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            JsonObject in = req.json();
            JsonObject out = new JsonObject();
            JsonObject record = in.has("medicalRecordUID") ? records.get(in.get("medicalRecordUID").getAsString()) : null;
            if (!"share".equals(req.param("processID")) || user == null || user.isEmpty() || record == null) {
                out.addProperty("succeed", false);
                out.addProperty("reason", "the record is not on the server");
                return out;
            }
            String id = String.valueOf(s.nextId());
            s.<JsonObject>store("record-shares").put(id, in);
            out.addProperty("succeed", true);
            out.addProperty("data", s.baseUrl("url.pc") + "share/" + id);
            return out;
        });

        s.route("GET", BASE, "/casefolder-social/cooperation/holders/{uid}", req -> {
            JsonArray ids = holders.get(req.param("uid"));
            return envelope(true, ids == null ? new JsonArray() : ids);
        });
        s.route("GET", BASE, "/casefolder-social/cooperation/list", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            JsonArray out = new JsonArray();
            synchronized (records) {   // records, then holders: the order download/list takes them in
            synchronized (holders) {
                for (Map.Entry<String, JsonArray> e : holders.entrySet()) {
                    JsonObject record = records.containsKey(e.getKey()) ? records.get(e.getKey()).getAsJsonObject("medicalRecord") : null;
                    if (record == null || user == null || user.isEmpty()) {
                        continue;
                    }
                    for (com.google.gson.JsonElement holder : e.getValue()) {
                        if (holder.getAsString().equals(user) || record.get("userId").getAsString().equals(user)) {
                            JsonObject relation = new JsonObject();
                            relation.addProperty("medicalRecordUid", e.getKey());
                            relation.addProperty("holderUserId", holder.getAsString());
                            relation.add("shareUserId", record.get("userId"));
                            relation.addProperty("status", 1);
                            out.add(relation);
                        }
                    }
                }
            }
            }
            return envelope(true, out);
        });
        s.route("POST", BASE, "/casefolder-social/cooperation/share", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            String uid = req.param("medicalRecordUid");
            if (user == null || user.isEmpty() || !records.containsKey(uid)) {
                return envelope(false, null);
            }
            synchronized (holders) {
                JsonArray ids = holders.containsKey(uid) ? holders.get(uid) : new JsonArray();
                for (String id : req.param("friendIds").split(",")) {
                    if (!id.trim().isEmpty() && !ids.contains(new com.google.gson.JsonPrimitive(Long.parseLong(id.trim())))) {
                        ids.add(Long.parseLong(id.trim()));
                    }
                }
                holders.put(uid, ids);
            }
            return envelope(true, new JsonObject());
        });

        Map<String, JsonObject> categories = s.store("mr-library-categories");
        Map<String, JsonObject> cases = s.store("mr-library-cases");
        s.route("GET", "url.mr_library", "/medicalCase/getMedicalCaseCategoryList",
                req -> envelope(true, list(categories.values())));
        s.route("POST", "url.mr_library", "/medicalCase/getMedicalCaseListByCategoryId", req -> {
            JsonObject in = req.json();
            String category = in.get("categoryId").getAsString();
            List<JsonObject> found = new ArrayList<>();
            synchronized (cases) {
                for (JsonObject c : cases.values()) {
                    if (category.equals(c.get("categoryId").getAsString())) {
                        found.add(c);
                    }
                }
            }
            JsonObject obj = new JsonObject();
            obj.add("medicalCaseVoList", page(found, in.get("pageIndex").getAsInt(), in.get("pageSize").getAsInt()));
            return envelope(true, obj);
        });
        Map<String, JsonObject> banners = s.store("record-banners");
        s.route("GET", BASE, PATH + "banner/list", req -> {
            JsonArray obj = new JsonArray();
            synchronized (banners) {
                for (Map.Entry<String, JsonObject> e : banners.entrySet()) {
                    JsonObject banner = e.getValue().deepCopy();
                    banner.addProperty("itemId", Long.parseLong(e.getKey()));
                    obj.add(banner);
                }
            }
            return envelope(true, obj);
        });
        s.route("GET", "url.mr_library_search", "/search/case", req -> {
            String keyword = req.param("keyword");
            List<JsonObject> found = new ArrayList<>();
            synchronized (cases) {
                for (JsonObject c : cases.values()) {
                    String summary = c.has("summary") ? c.get("summary").getAsString() : "";
                    if (c.get("medicalName").getAsString().contains(keyword) || summary.contains(keyword)) {
                        JsonObject hit = new JsonObject();
                        hit.add("id", c.get("ID"));
                        hit.add("medicalName", c.get("medicalName"));
                        hit.add("authorInfo", c.get("authorUnit"));
                        hit.addProperty("hightSummary", summary);
                        hit.add("picUrl", c.get("picUrl"));
                        found.add(hit);
                    }
                }
            }
            return envelope(true, page(found, Integer.parseInt(req.param("pageIndex")), Integer.parseInt(req.param("pageSize"))));
        });
    }

    /** newCreate: the user's kept records that are not deleted; subsequentVisit: their notes. */
    private static JsonObject summary(Map<String, JsonObject> records, String user) {
        int created = 0;
        int visits = 0;
        synchronized (records) {
            for (JsonObject r : records.values()) {
                JsonObject record = r.getAsJsonObject("medicalRecord");
                if (record.get("userId").getAsString().equals(user) && !"0".equals(record.get("status").getAsString())) {
                    created++;
                    visits += r.has("timelines") ? r.getAsJsonArray("timelines").size() : 0;
                }
            }
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("newCreate", created);
        obj.addProperty("subsequentVisit", visits);
        return obj;
    }

    /** The kept items with those of the same uid replaced by the new ones, the other new ones added. */
    private static JsonArray mergeByUid(JsonArray kept, JsonArray changed) {
        JsonArray out = new JsonArray();
        java.util.Set<String> replaced = new java.util.HashSet<>();
        for (com.google.gson.JsonElement e : changed) {
            if (e.isJsonObject() && e.getAsJsonObject().has("uid")) {
                replaced.add(e.getAsJsonObject().get("uid").getAsString());
            }
        }
        for (com.google.gson.JsonElement e : kept) {
            if (!(e.isJsonObject() && e.getAsJsonObject().has("uid")
                    && replaced.contains(e.getAsJsonObject().get("uid").getAsString()))) {
                out.add(e);
            }
        }
        out.addAll(changed);
        return out;
    }

    private static JsonArray list(Iterable<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject item : items) {
            out.add(item);
        }
        return out;
    }

    /** Page pageIndex (from 1) of pageSize items. */
    private static JsonArray page(List<JsonObject> items, int pageIndex, int pageSize) {
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        return list(items.subList(Math.min(from, items.size()), Math.min(from + pageSize, items.size())));
    }

    /** What the service keeps is uploaded: its statuses as UploadSingleRecordTask marks them after an upload. */
    private static void markUploaded(JsonObject record) {
        record.getAsJsonObject("medicalRecord").addProperty("uploadStatus", "1");
        for (String list : new String[] {"affixs", "timelines"}) {
            for (com.google.gson.JsonElement e : record.has(list) ? record.getAsJsonArray(list) : new JsonArray()) {
                e.getAsJsonObject().addProperty("uploadStatus", list.equals("affixs") ? "21" : "1");
                if (list.equals("affixs")) {
                    e.getAsJsonObject().addProperty("editStatus", "11");
                }
            }
        }
    }

    static JsonObject envelope(boolean result, com.google.gson.JsonElement obj) {
        JsonObject out = new JsonObject();
        out.addProperty("result", result);
        if (obj != null) {
            out.add("obj", obj);
        }
        return out;
    }
}
