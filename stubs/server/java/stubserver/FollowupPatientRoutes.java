package stubserver;

import static stubserver.FollowupServiceRoutes.entries;
import static stubserver.FollowupServiceRoutes.envelope;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * STAND-IN for the follow-up service's calls that add patients, list their forms and keep the
 * doctor's personal site (base URL url.follow_up + "/new-cloudfollowup-service/"), written from
 * com.drarorel.dossier.http.HttpServese and MedChartHttpService (a patient added by phone: see
 * OldFollowupRoutes' patient/checkStatusAndAdd). Replies are in the envelope of
 * http.MedChartHttpJsonResult ({@code result}, {@code obj}, {@code reason}). Patients are those of
 * FollowupServiceRoutes, store("followup-patients") (patient id -> the patient with its
 * patientName, mobile, medicalRecordUID).
 * - POST medicalRecord/checkPatient {medicalRecordUID}: the id of the patient linked to the
 *   record, "0" when there is none.
 * - POST pic/getPatientsContactListV2: the doctor's patients as contacts (patientName, mobile),
 *   those that the phone's contact list no longer offers.
 * - POST patient/initSet [contacts {patientName, mobile}] (HttpServese.initFollowupPatientSet):
 *   each contact whose mobile is new becomes a patient.
 * - POST form/patientFormListV2 {formSubmitterId}: the forms that the patient filled in,
 *   store("patient-forms") (id -> the form as domain.FollowupPatientChart reads it, with its
 *   formSubmitterId).
 * - GET form/getFormValue ?id (a form's formUrl, HttpServese.getFollowupForm): the form's page
 *   (templateURL) and the patient's answers (data) of store("patient-forms").
 * - POST userIntroduce/getUserIntroduce: the doctor's personal site, store("personal-site")
 *   "mine" ({personalInfo, visitTime}); none at first.
 * - POST userIntroduce/saveUserIntroduce (HttpServese.setPersonalSiteInfo, the basic info as
 *   JSON): kept as the site's personalInfo.
 */
public class FollowupPatientRoutes implements StandInServer.Routes {
    private static final String BASE = "url.follow_up";
    private static final String PATH = "/new-cloudfollowup-service/";

    @Override
    public void register(StandInServer s) {
        Map<String, JsonObject> patients = s.store("followup-patients");
        s.route("POST", BASE, PATH + "medicalRecord/checkPatient", req -> {
            String id = patientWith("medicalRecordUID", req.json().get("medicalRecordUID").getAsString(), patients);
            return envelope(true, id == null ? "0" : id, null);
        });
        s.route("POST", BASE, PATH + "pic/getPatientsContactListV2", req -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonObject> e : entries(patients)) {
                if (e.getValue().has("mobile")) {
                    JsonObject c = new JsonObject();
                    c.add("patientName", e.getValue().get("patientName"));
                    c.add("mobile", e.getValue().get("mobile"));
                    list.add(c);
                }
            }
            JsonObject obj = new JsonObject();
            obj.add("contact_list", list);
            return envelope(true, obj, null);
        });
        s.route("POST", BASE, PATH + "patient/initSet", req -> {
            JsonArray contacts = StandInServer.GSON.fromJson(req.body, JsonArray.class);
            if (contacts == null || contacts.size() == 0) {
                return envelope(false, null, "no contacts");
            }
            for (JsonElement c : contacts) {
                JsonObject contact = c.getAsJsonObject();
                if (patientWith("mobile", contact.get("mobile").getAsString(), patients) == null) {
                    JsonObject me = new JsonObject();
                    me.add("mobile", contact.get("mobile"));
                    JsonArray one = new JsonArray();
                    one.add(me);
                    newPatient(s, contact.get("patientName").getAsString(), one);
                }
            }
            return envelope(true, null, null);
        });
        s.route("POST", BASE, PATH + "form/patientFormListV2", req -> {
            JsonElement patient = req.json().get("formSubmitterId");
            JsonArray list = new JsonArray();
            entries(s.<JsonObject>store("patient-forms")).stream()
                    .filter(e -> patient.equals(e.getValue().get("formSubmitterId")))
                    .forEach(e -> list.add(e.getValue()));
            return envelope(true, list, null);
        });
        s.route("GET", BASE, PATH + "form/getFormValue", req -> {
            JsonObject form = s.<JsonObject>store("patient-forms").get(req.param("id"));
            if (form == null) {
                return envelope(false, null, "no such form");
            }
            JsonObject value = new JsonObject();
            value.add("templateURL", form.get("templateURL"));
            value.addProperty("viewJson", "{}");
            value.add("data", form.get("data"));
            return envelope(true, value, null);
        });
        Map<String, JsonObject> site = s.store("personal-site");
        s.route("POST", BASE, PATH + "userIntroduce/getUserIntroduce", req ->
                envelope(true, site.get("mine"), null));
        s.route("POST", BASE, PATH + "userIntroduce/saveUserIntroduce", req -> {
            JsonObject mine = site.containsKey("mine") ? site.get("mine") : new JsonObject();
            mine.add("personalInfo", req.json());
            site.put("mine", mine);
            return envelope(true, null, null);
        });
    }

    /** The id of the patient whose field has this value, or null. */
    private static String patientWith(String field, String value, Map<String, JsonObject> patients) {
        for (Map.Entry<String, JsonObject> e : entries(patients)) {
            JsonElement v = e.getValue().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** A new patient of the doctor's with these contacts (the patient's mobile is the first one given). */
    private static String newPatient(StandInServer s, String name, JsonArray contacts) {
        String id = String.valueOf(s.nextId());
        JsonObject p = new JsonObject();
        p.addProperty("patientName", name);
        for (JsonElement c : contacts) {
            JsonElement mobile = c.getAsJsonObject().get("mobile");
            if (mobile != null && !mobile.isJsonNull() && !p.has("mobile")) {
                p.add("mobile", mobile);
            }
        }
        s.<JsonObject>store("followup-patients").put(id, p);
        s.<Integer>store("followup-unread").put(id, 0);
        return id;
    }
}
