package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * STAND-IN for the rest of the follow-up service (base URL url.follow_up +
 * "/new-cloudfollowup-service/", util.AppUrls.FOLLOWUP_NEW) that the screens of the patients tab
 * call, written from com.drarorel.dossier.http.MedChartHttpService; the chat's own routes are in
 * FollowupRoutes. Replies are in the envelope of http.MedChartHttpJsonResult ({@code result},
 * {@code obj}, {@code reason}). Data:
 * store("followup-patients") (patient id -> the patient as FollowupPatient reads it),
 * store("followup-unread") (patient id -> unread count).
 * - GET patient/group/list/num, and patient/list of the old list (HttpServese.getPatientList): the
 *   doctor's patients, each with its unread count.
 * - POST patient/remove/{patientId} (HttpServese.removePatient): the patient leaves the list.
 * - GET solution/getSolutions, and solution/list (HttpServese.getFollowupSolutions): the doctor's
 *   solutions, store("followup-solutions") (solution UID -> the solution as
 *   solutionJsonResult.FollowupSolution reads it).
 * - POST solution/saveSolutionSettings {patientGroupId, baseDate, solutionUID}: the patient follows
 *   the solution from that date (kept on the patient as solutionUID and baseDate).
 * - POST solution/getSolutionPatients {solutionUID}: the patients who follow it (their solutionUID,
 *   as saveSolutionSettings keeps it), as domain.FollowupPatientSolution reads them.
 * - POST solution/removeSolution {uid}: the doctor's solution is deleted.
 * - GET solution/getSolutionLibrary: the library, store("solution-library") (solution UID -> the
 *   solution), each with its solutionLibraryStatus for this doctor (1 in use once it is among
 *   the doctor's solutions, else as kept: 0 not in use, 2 applying, 4 not applied).
 * - POST solution/apply {applyType, solutionUID, applyDescription}: applyType 1 takes the library
 *   solution into the doctor's solutions; 2 asks for it (status 2, the description kept).
 * - GET quickreply/replyInfos: the doctor's quick replies, store("quick-replies") (id -> the reply
 *   as domain.QuickReplyItem reads it), in their order.
 * - POST quickreply/saveFastReply | updateFastReply {json: the reply}: a new reply gets an id, an
 *   edit replaces the reply of its id; a content that another reply has is refused (errorCode 1).
 * - POST quickreply/deleteFastReply/{id}; POST quickreply/reset [replies]: their new order.
 * - POST message/group {message: FollowupGroupNotificationMessage, patientIds} (HttpServese.
 *   sendGroupNotification): the notice reaches each patient's chat as the doctor's message
 *   (store("followup-messages"), as FollowupRoutes keeps them); refused when a patient is unknown.
 * - GET resource/list: the doctor's own patient education, store("education-mine") (id -> the
 *   resource as resource.FollowupResource reads it).
 * - POST patient/patientDetail/{patientId}: the patient's record UID, solution, forms sent and
 *   filled ("patientScaleRecyclingInfo") and contacts (the patient first: its "contacts", else the
 *   patient alone with its "mobile").
 * - POST patient/setPatientSwitch {patientGroupId, status, type}: the patient's switch of that type
 *   ("patientConsult", "messagesDoNotDisturb") is kept on the patient as 1 or 0.
 * - GET dnurse/client/bloodGlucoseValue/{patientId}: the patient's "bloodGlucose" ({link,
 *   timeStamp}), none when the patient has no meter.
 * - POST my/visitsTime: the doctor's visiting hours, store("visits-time") under "mine" (the week's
 *   rows as domain.VisitsTime reads them; none at first).
 * - POST my/saveVisitsTime {groupsSend, visitsTime: the rows' JSON}: the days (week 1 to 7) kept,
 *   not the list's header entry (type 1) that the screen sends with them; groupsSend "1" also
 *   counts a notice to every patient (store("visits-time") "groupsSend").
 * - GET patient/huarui/info (HttpServese.getHuaruiInfo): the add-patient page's project entries,
 *   store("add-patient-entries") (in the envelope succeed/data.entries).
 * - POST my/myQrCode: the address of the signed-in doctor's QR code picture (the user of the
 *   X-User-Token, store("tokens") of PassportRoutes).
 * - POST my/myQrCodeView?doctorId={user}: the address of that doctor's page for patients,
 *   qrcode/{user}.html (url.follow_up), which shows the doctor's QR code picture.
 * - GET qrcode/{user}.png (url.follow_up, as my/myQrCode names it): that picture, a PNG QR code
 *   (zxing) of the doctor's invite, the address of the doctor's page (qrcode/{user}.html).
 * - POST medicalRecord/association {medicalRecordUID, patientGroupId, operation}: links the record
 *   to the patient (status 0); a record that another patient has is only moved once confirmed
 *   (operation true), else status 2 and the question (domain.LinkRecordResult).
 * - GET resource/education/list ?parentId&childId&page&pageSize (HttpServese.
 *   getPatientEducationList): one page (from 1) of the library, store("education-library") (id ->
 *   the resource with its departmentId and childId; childId 0 takes every one of the department),
 *   each with its status for this doctor (1 in use once among the doctor's own, else 0).
 * - POST resource/apply/{resourceId}: the library resource joins the doctor's own.
 * And on url.medchart (HttpServese.searchRecordByOtherContent):
 * - POST casefolder-medical/search/searchRecordByOtherContent (form: keyword): the UIDs of the
 *   synced records whose other content holds the keyword, from store("record-contents")
 *   (record UID -> the record's text beside its patient name and diagnosis).
 */
public class FollowupServiceRoutes implements StandInServer.Routes {
    private static final String BASE = "url.follow_up";
    private static final String PATH = "/new-cloudfollowup-service/";

    @Override
    public void register(StandInServer s) {
        Map<String, JsonObject> patients = s.store("followup-patients");
        Map<String, Integer> unread = s.store("followup-unread");
        StandInServer.Handler patientList = req -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonObject> e : entries(patients)) {
                JsonObject p = e.getValue().deepCopy();
                p.addProperty("id", e.getKey());
                Integer count = unread.get(e.getKey());
                p.addProperty("noReadMsgCount", count == null ? 0 : count);
                list.add(p);
            }
            return envelope(true, list, null);
        };
        s.route("GET", BASE, PATH + "patient/group/list/num", patientList);
        s.route("GET", BASE, PATH + "patient/list", patientList);
        s.route("POST", BASE, PATH + "patient/remove/{patientId}", req -> {
            boolean known = patients.remove(req.param("patientId")) != null;
            return envelope(known, null, known ? null : "no such patient");
        });
        Map<String, JsonObject> solutions = s.store("followup-solutions");
        StandInServer.Handler solutionList = req -> {
            JsonArray list = new JsonArray();
            entries(solutions).forEach(e -> list.add(e.getValue()));
            return envelope(true, list, null);
        };
        s.route("GET", BASE, PATH + "solution/getSolutions", solutionList);
        s.route("GET", BASE, PATH + "solution/list", solutionList);
        s.route("POST", BASE, PATH + "solution/saveSolutionSettings", req -> {
            JsonObject in = req.json();
            JsonObject patient = patients.get(in.get("patientGroupId").getAsString());
            String solution = in.get("solutionUID").getAsString();
            if (patient == null || !solutions.containsKey(solution)) {
                return envelope(false, null, patient == null ? "no such patient" : "no such solution");
            }
            patient.addProperty("solutionUID", solution);
            patient.addProperty("baseDate", in.get("baseDate").getAsString());
            return envelope(true, null, null);
        });
        s.route("POST", BASE, PATH + "solution/getSolutionPatients", req -> {
            JsonElement solution = req.json().get("solutionUID");
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonObject> e : entries(patients)) {
                if (solution.equals(e.getValue().get("solutionUID"))) {
                    JsonObject p = new JsonObject();
                    p.addProperty("id", e.getKey());
                    p.add("patientName", e.getValue().get("patientName"));
                    p.add("baseDate", e.getValue().get("baseDate"));
                    list.add(p);
                }
            }
            return envelope(true, list, null);
        });
        s.route("POST", BASE, PATH + "solution/removeSolution", req -> {
            boolean known = solutions.remove(req.json().get("uid").getAsString()) != null;
            return envelope(known, null, known ? null : "no such solution");
        });
        Map<String, JsonObject> library = s.store("solution-library");
        s.route("GET", BASE, PATH + "solution/getSolutionLibrary", req -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonObject> e : entries(library)) {
                JsonObject item = e.getValue().deepCopy();
                if (solutions.containsKey(e.getKey())) {
                    item.addProperty("solutionLibraryStatus", 1);
                }
                list.add(item);
            }
            return envelope(true, list, null);
        });
        s.route("POST", BASE, PATH + "solution/apply", req -> {
            JsonObject in = req.json();
            JsonObject item = library.get(in.get("solutionUID").getAsString());
            if (item == null) {
                return envelope(false, null, "no such solution");
            }
            if ("1".equals(in.get("applyType").getAsString())) {
                JsonObject mine = item.deepCopy();
                mine.addProperty("solutionLibraryStatus", 1);
                solutions.put(in.get("solutionUID").getAsString(), mine);
            } else {
                item.addProperty("solutionLibraryStatus", 2);
                item.addProperty("applyDescription", in.get("applyDescription").getAsString());
            }
            return envelope(true, null, null);
        });
        Map<String, JsonObject> replies = s.store("quick-replies");
        s.route("GET", BASE, PATH + "quickreply/replyInfos", req -> {
            List<JsonObject> list = new ArrayList<>();
            entries(replies).forEach(e -> list.add(e.getValue()));
            list.sort((a, b) -> Integer.compare(a.get("orderNum").getAsInt(), b.get("orderNum").getAsInt()));
            return envelope(true, list, null);
        });
        s.route("POST", BASE, PATH + "quickreply/reset", req -> {
            for (JsonElement e : StandInServer.GSON.fromJson(req.body, JsonArray.class)) {
                JsonObject kept = replies.get(e.getAsJsonObject().get("iD").getAsString());
                if (kept != null) {
                    kept.add("orderNum", e.getAsJsonObject().get("orderNum"));
                }
            }
            return envelope(true, null, null);
        });
        s.route("POST", BASE, PATH + "quickreply/deleteFastReply/{id}", req -> {
            boolean known = replies.remove(req.param("id")) != null;
            return envelope(known, null, known ? null : "no such reply");
        });
        s.route("POST", BASE, PATH + "quickreply/{type}", req -> {
            JsonObject reply = StandInServer.GSON.fromJson(req.json().get("json").getAsString(), JsonObject.class);
            boolean isNew = "saveFastReply".equals(req.param("type"));
            String id = isNew ? String.valueOf(s.nextId()) : reply.get("iD").getAsString();
            for (Map.Entry<String, JsonObject> e : entries(replies)) {
                if (!e.getKey().equals(id) && e.getValue().get("content").equals(reply.get("content"))) {
                    JsonObject refused = envelope(false, null, "this reply exists already");
                    refused.addProperty("errorCode", "1");
                    return refused;
                }
            }
            reply.addProperty("iD", Integer.parseInt(id));
            replies.put(id, reply);
            JsonObject ok = envelope(true, null, null);
            ok.addProperty("errorCode", "0");
            return ok;
        });
        s.route("POST", BASE, PATH + "message/group", req -> {
            JsonObject in = req.json();
            JsonArray ids = in.getAsJsonArray("patientIds");
            for (JsonElement id : ids) {
                if (!patients.containsKey(id.getAsString())) {
                    return envelope(false, null, "no such patient: " + id.getAsString());
                }
            }
            for (JsonElement id : ids) {
                JsonObject msg = new JsonObject();
                String msgId = String.valueOf(s.nextId());
                msg.addProperty("id", msgId);
                msg.addProperty("patientGroupId", id.getAsString());
                msg.addProperty("content", in.get("message").toString());
                msg.addProperty("fromUserType", "doctor");
                msg.addProperty("createTime", FollowupRoutes.createTime());
                s.<JsonObject>store("followup-messages").put(msgId, msg);
            }
            return envelope(true, null, null);
        });
        s.route("GET", BASE, PATH + "resource/list", req -> {
            JsonArray list = new JsonArray();
            entries(s.<JsonObject>store("education-mine")).forEach(e -> list.add(e.getValue()));
            return envelope(true, list, null);
        });
        s.route("POST", BASE, PATH + "patient/patientDetail/{patientId}", req -> {
            JsonObject patient = patients.get(req.param("patientId"));
            if (patient == null) {
                return envelope(false, null, "no such patient");
            }
            JsonObject details = new JsonObject();
            details.add("medicalRecordUID", patient.get("medicalRecordUID"));
            details.add("solutionInfo", patient.get("solutionInfo"));
            details.add("patientScaleRecyclingInfo", patient.get("patientScaleRecyclingInfo"));
            JsonArray contacts = patient.has("contacts") ? patient.getAsJsonArray("contacts") : new JsonArray();
            if (contacts.size() == 0) {
                JsonObject me = new JsonObject();
                me.addProperty("patientID", req.param("patientId"));
                me.add("patientName", patient.get("patientName"));
                me.add("mobile", patient.get("mobile"));
                contacts.add(me);
            }
            details.add("contacts", contacts);
            return envelope(true, details, null);
        });
        s.route("POST", BASE, PATH + "patient/setPatientSwitch", req -> {
            JsonObject in = req.json();
            JsonObject patient = patients.get(in.get("patientGroupId").getAsString());
            if (patient == null) {
                return envelope(false, null, "no such patient");
            }
            patient.add(in.get("type").getAsString(), in.get("status"));
            return envelope(true, null, null);
        });
        s.route("GET", BASE, PATH + "dnurse/client/bloodGlucoseValue/{patientId}", req -> {
            JsonObject patient = patients.get(req.param("patientId"));
            return patient == null ? envelope(false, null, "no such patient")
                    : envelope(true, patient.has("bloodGlucose") ? patient.get("bloodGlucose") : new JsonObject(), null);
        });
        Map<String, JsonElement> visits = s.store("visits-time");
        s.route("POST", BASE, PATH + "my/visitsTime", req ->
                envelope(true, visits.containsKey("mine") ? visits.get("mine") : new JsonArray(), null));
        s.route("POST", BASE, PATH + "my/saveVisitsTime", req -> {
            JsonObject in = req.json();
            JsonArray rows = new JsonArray();
            for (JsonElement row : StandInServer.GSON.fromJson(in.get("visitsTime").getAsString(), JsonArray.class)) {
                int week = row.getAsJsonObject().get("week").getAsInt();
                if (week >= 1 && week <= 7) {
                    rows.add(row);   // a day of the week; the screen's header entry (type 1, week 0) is none
                }
            }
            visits.put("mine", rows);
            visits.put("groupsSend", in.get("groupsSend"));
            return envelope(true, null, null);
        });
        s.route("GET", BASE, PATH + "patient/huarui/info", req -> {
            JsonArray list = new JsonArray();
            entries(s.<JsonObject>store("add-patient-entries")).forEach(e -> list.add(e.getValue()));
            JsonObject data = new JsonObject();
            data.add("entries", list);
            JsonObject out = new JsonObject();
            out.addProperty("succeed", true);
            out.add("data", data);
            return out;
        });
        s.route("POST", BASE, PATH + "my/myQrCode", req -> {
            String user = s.<String>store("tokens").get(req.header("X-User-Token"));
            return user == null ? envelope(false, null, "not signed in")
                    : envelope(true, s.baseUrl(BASE) + "qrcode/" + user + ".png", null);
        });
        s.route("POST", BASE, PATH + "my/myQrCodeView", req -> {
            String doctor = req.raw.getRequestUrl().queryParameter("doctorId");
            return doctor == null ? envelope(false, null, "no doctor")
                    : envelope(true, s.baseUrl(BASE) + "qrcode/" + doctor + ".html", null);
        });
        s.route("GET", BASE, "/qrcode/{file}", req -> {
            String file = req.param("file");
            String user = file.substring(0, Math.max(0, file.lastIndexOf('.')));
            if (file.endsWith(".html")) {
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody("<html><body><img src=\"" + user + ".png\"></body></html>");
            }
            if (!file.endsWith(".png")) {
                return new MockResponse().setResponseCode(404);
            }
            String invite = s.baseUrl(BASE) + "qrcode/" + user + ".html";
            BitMatrix code = new QRCodeWriter().encode(invite, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
        });
        s.route("POST", BASE, PATH + "medicalRecord/association", req -> {
            JsonObject in = req.json();
            JsonObject patient = patients.get(in.get("patientGroupId").getAsString());
            if (patient == null) {
                return envelope(false, null, "no such patient");
            }
            String record = in.get("medicalRecordUID").getAsString();
            JsonObject result = new JsonObject();
            for (Map.Entry<String, JsonObject> e : entries(patients)) {
                JsonElement other = e.getValue().get("medicalRecordUID");
                if (other != null && !other.isJsonNull() && record.equals(other.getAsString())
                        && !e.getValue().equals(patient) && !in.get("operation").getAsBoolean()) {
                    result.addProperty("status", 2);
                    result.addProperty("errMsg", "The record belongs to " + e.getValue().get("patientName").getAsString() + ": move it?");
                    return envelope(true, result, null);
                }
            }
            for (Map.Entry<String, JsonObject> e : entries(patients)) {
                JsonElement other = e.getValue().get("medicalRecordUID");
                if (other != null && !other.isJsonNull() && record.equals(other.getAsString())) {
                    e.getValue().remove("medicalRecordUID");
                }
            }
            patient.addProperty("medicalRecordUID", record);
            result.addProperty("status", 0);
            return envelope(true, result, null);
        });
        Map<String, JsonObject> library2 = s.store("education-library");
        Map<String, JsonObject> mine = s.store("education-mine");
        s.route("GET", BASE, PATH + "resource/education/list", req -> {
            String parent = req.raw.getRequestUrl().queryParameter("parentId");
            String child = req.raw.getRequestUrl().queryParameter("childId");
            int page = Integer.parseInt(req.raw.getRequestUrl().queryParameter("page"));
            int size = Integer.parseInt(req.raw.getRequestUrl().queryParameter("pageSize"));
            List<JsonObject> found = new ArrayList<>();
            for (Map.Entry<String, JsonObject> e : entries(library2)) {
                JsonObject r = e.getValue();
                if (parent.equals(r.get("departmentId").getAsString())
                        && ("0".equals(child) || child.equals(r.get("childId").getAsString()))) {
                    JsonObject item = r.deepCopy();
                    item.addProperty("status", mine.containsKey(e.getKey()) ? 1 : 0);
                    found.add(item);
                }
            }
            List<JsonObject> onPage = found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size));
            return envelope(true, onPage, null);
        });
        s.route("POST", BASE, PATH + "resource/apply/{resourceId}", req -> {
            JsonObject r = library2.get(req.param("resourceId"));
            if (r == null) {
                return envelope(false, null, "no such resource");
            }
            JsonObject own = r.deepCopy();
            own.addProperty("status", 1);
            mine.put(req.param("resourceId"), own);
            return envelope(true, null, null);
        });
        s.route("POST", "url.medchart", "/casefolder-medical/search/searchRecordByOtherContent", req -> {
            String keyword = req.form().get("keyword");
            JsonArray uids = new JsonArray();
            for (Map.Entry<String, String> e : entries(s.<String>store("record-contents"))) {
                if (e.getValue().contains(keyword)) {
                    uids.add(e.getKey());
                }
            }
            JsonObject obj = new JsonObject();
            obj.add("recordUIDs", uids);
            return envelope(true, obj, null);
        });
    }

    static <T> List<Map.Entry<String, T>> entries(Map<String, T> store) {
        synchronized (store) {
            return new ArrayList<>(store.entrySet());
        }
    }

    static JsonObject envelope(boolean ok, Object obj, String reason) {
        JsonObject out = new JsonObject();
        out.addProperty("result", ok);
        out.add("obj", obj instanceof JsonElement ? (JsonElement) obj : StandInServer.GSON.toJsonTree(obj));
        out.addProperty("reason", reason);
        return out;
    }
}
