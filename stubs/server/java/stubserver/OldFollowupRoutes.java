package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * STAND-IN for the services of the older follow-up screens (followup.* of the root package), written
 * from com.drarorel.dossier.http.HttpServese as those screens call it. Replies are in the envelope of
 * followup.domain.HttpJsonResult / BaseJsonResult ({@code result}, {@code obj}, {@code reason}).
 * - url.follow_up /new-cloudfollowup-service/registration/: request list and count, pass (the request
 *   becomes an appointment of the details list), refuse, details list, slot list, extra-registration
 *   settings (fee, remark, switch). Stores "registration-requests", "registration-details",
 *   "registration-refused", "registration-nums", "registration-setting".
 * - url.follow_up .../patient/checkStatusAndAdd: a record's patient is added to follow-up with its
 *   contacts (a new patient group id), once per record (without a record, once per phone); again,
 *   the answer says it exists. Store "followup-added-patients" (record uid or phone -> patient group
 *   id); the patient joins the doctor's patients, store "followup-patients".
 * - url.follow_up .../patient/contacts/{id} (GET, POST), .../patient/detail/{id} (the contacts under
 *   "contacts"): store "followup-contacts" (patient id -> array of contacts).
 * - url.follow_up .../solution/store: the doctor's solutions, store "followup-old-solutions";
 *   .../solution/baseDate: a patient's solution and its base date, store "followup-base-dates".
 * - url.follow_up .../hidecall/patient/{p}/doctor/{d}/call/{id}: the call that rings both numbers
 *   (answers its id), store "followup-hidden-calls".
 * - url.credits /casefolder-credits/balance/: account balance, income list, withdrawal list and
 *   process, withdrawal confirm (refused beyond the balance; kept with the caller's name and its time in
 *   milliseconds, as the lists read them). Stores "wallet" ("balance"),
 *   "wallet-income", "wallet-withdrawals", "wallet-process" (record id -> stages).
 * - url.user_extend /user-extend/invitecode/: the signed-in user's invite code, and saving the code
 *   of an inviter, which must be a known code (store "invite-codes": code -> owner's user id; the
 *   user comes from the token of PassportRoutes); errorCode 40000 with the reason otherwise. Store
 *   "invited-by": user id -> the inviter's code.
 */
public class OldFollowupRoutes implements StandInServer.Routes {
    private static final String FOLLOWUP = "url.follow_up";
    private static final String SERVICE = "/new-cloudfollowup-service/";
    private static final String REGISTRATION = SERVICE + "registration/";
    private static final String BALANCE = "/casefolder-credits/balance/";

    @Override
    public void register(StandInServer s) {
        Map<String, JsonObject> requests = s.store("registration-requests");
        Map<String, JsonObject> details = s.store("registration-details");
        s.route("GET", FOLLOWUP, REGISTRATION + "request/list", req -> envelope(true, list(requests), null));
        s.route("GET", FOLLOWUP, REGISTRATION + "request/count", req -> {
            JsonObject num = new JsonObject();
            num.addProperty("num", String.valueOf(requests.size()));
            return envelope(true, num, null);
        });
        s.route("POST", FOLLOWUP, REGISTRATION + "request/pass", req -> {
            Map<String, String> form = req.form();
            JsonObject request = requests.remove(form.get("requestId"));
            if (request == null) {
                return envelope(false, null, "no such request");
            }
            JsonObject appointment = request.deepCopy();
            appointment.addProperty("day", form.get("date"));
            appointment.addProperty("period", form.get("when"));
            appointment.addProperty("where", form.get("where"));
            appointment.addProperty("remark", form.get("remark"));
            details.put(form.get("requestId"), appointment);
            return envelope(true, null, null);
        });
        s.route("POST", FOLLOWUP, REGISTRATION + "request/refuse", req -> {
            Map<String, String> form = req.form();
            if (requests.remove(form.get("requestId")) == null) {
                return envelope(false, null, "no such request");
            }
            s.<String>store("registration-refused").put(form.get("requestId"), form.get("reason"));
            return envelope(true, null, null);
        });
        s.route("GET", FOLLOWUP, REGISTRATION + "details/list", req -> envelope(true, list(details), null));
        s.route("GET", FOLLOWUP, REGISTRATION + "num/list",
                req -> envelope(true, list(s.<JsonObject>store("registration-nums")), null));
        s.route("GET", FOLLOWUP, REGISTRATION + "extraSwitch",
                req -> envelope(true, s.store("registration-setting").get("setting"), null));
        s.route("POST", FOLLOWUP, REGISTRATION + "extraSwitch", req -> {
            Map<String, String> form = req.form();
            JsonObject setting = new JsonObject();
            setting.addProperty("switchStatus", form.get("on"));
            setting.addProperty("fee", form.get("count"));
            setting.addProperty("remark", form.get("note"));
            s.<JsonObject>store("registration-setting").put("setting", setting);
            return envelope(true, null, null);
        });

        Map<String, JsonArray> contacts = s.store("followup-contacts");
        s.route("GET", FOLLOWUP, SERVICE + "patient/contacts/{id}", req -> {
            JsonArray found = contacts.get(req.param("id"));
            return found == null ? envelope(false, null, "no such patient") : envelope(true, found, null);
        });
        s.route("POST", FOLLOWUP, SERVICE + "patient/contacts/{id}", req -> {
            contacts.put(req.param("id"), StandInServer.GSON.fromJson(req.body, JsonArray.class));
            return envelope(true, null, null);
        });
        s.route("POST", FOLLOWUP, SERVICE + "patient/checkStatusAndAdd", req -> {
            JsonObject in = req.json();
            String record = in.get("medicalRecordUid").getAsString();
            JsonObject first = in.getAsJsonArray("contacts").get(0).getAsJsonObject();
            JsonObject withPhone = in.getAsJsonArray("contacts").get(in.getAsJsonArray("contacts").size() - 1).getAsJsonObject();
            String key = record.isEmpty() ? withPhone.get("mobile").getAsString() : record;   // no record: the phone
            Map<String, String> added = s.store("followup-added-patients");
            JsonObject result = new JsonObject();
            synchronized (added) {
                String existing = added.get(key);
                result.addProperty("result", existing == null);
                result.addProperty("patientGroupId", existing == null ? String.valueOf(s.nextId()) : existing);
                result.addProperty("hasMedical", record.isEmpty() ? 0 : 1);
                if (existing == null) {
                    added.put(key, result.get("patientGroupId").getAsString());
                    contacts.put(result.get("patientGroupId").getAsString(), in.getAsJsonArray("contacts"));
                    JsonObject patient = new JsonObject();   // one of the doctor's patients (FollowupServiceRoutes)
                    patient.add("patientName", first.get("name"));
                    patient.add("mobile", withPhone.get("mobile"));
                    patient.addProperty("medicalRecordUID", record.isEmpty() ? null : record);
                    s.<JsonObject>store("followup-patients").put(result.get("patientGroupId").getAsString(), patient);
                }
            }
            return envelope(true, result, null);
        });
        s.route("GET", FOLLOWUP, SERVICE + "patient/detail/{id}", req -> {
            JsonArray found = contacts.get(req.param("id"));
            if (found == null) {
                return envelope(false, null, "no such patient");
            }
            JsonObject detail = new JsonObject();
            detail.add("contacts", found);
            return envelope(true, detail, null);
        });
        s.route("POST", FOLLOWUP, SERVICE + "solution/baseDate", req -> {
            Map<String, String> form = req.form();
            JsonObject plan = StandInServer.GSON.fromJson(form.get("json"), JsonObject.class);
            plan.addProperty("solutionUID", form.get("solutionUid"));
            s.<JsonObject>store("followup-base-dates").put(form.get("patientId"), plan);
            return envelope(true, null, null);
        });
        s.route("GET", FOLLOWUP, SERVICE + "solution/store",
                req -> envelope(true, list(s.<JsonObject>store("followup-old-solutions")), null));
        s.route("POST", FOLLOWUP, SERVICE + "hidecall/patient/{patient}/doctor/{doctor}/call/{id}", req -> {
            JsonObject call = new JsonObject();
            call.addProperty("patientPhone", req.param("patient"));
            call.addProperty("doctorPhone", req.param("doctor"));
            String id = String.valueOf(s.nextId());
            call.addProperty("patientId", req.param("id"));
            s.<JsonObject>store("followup-hidden-calls").put(id, call);
            return envelope(true, id, null);
        });

        Map<String, Double> wallet = s.store("wallet");
        s.route("GET", "url.credits", BALANCE + "account", req -> {
            JsonObject balance = new JsonObject();
            balance.addProperty("accountBalance", String.valueOf(wallet.getOrDefault("balance", 0d)));
            return envelope(true, balance, null);
        });
        s.route("GET", "url.credits", BALANCE + "income/list",
                req -> envelope(true, list(s.<JsonObject>store("wallet-income")), null));
        s.route("GET", "url.credits", BALANCE + "withdraw/list",
                req -> envelope(true, list(s.<JsonObject>store("wallet-withdrawals")), null));
        s.route("GET", "url.credits", BALANCE + "withdraw/process/{id}", req -> {
            JsonArray stages = s.<JsonArray>store("wallet-process").get(req.param("id"));
            return stages == null ? envelope(false, null, "no such withdrawal") : envelope(true, stages, null);
        });
        s.route("POST", "url.credits", BALANCE + "withdraw/confirm", req -> {
            double amount = Double.parseDouble(req.form().get("amount"));
            synchronized (wallet) {
                double balance = wallet.getOrDefault("balance", 0d);
                if (amount > balance) {
                    return envelope(false, null, "insufficient balance");
                }
                wallet.put("balance", balance - amount);
            }
            String id = String.valueOf(s.nextId());
            JsonObject record = new JsonObject();
            record.addProperty("id", id);
            record.addProperty("costs", String.valueOf(amount));
            record.addProperty("processStatus", 1);
            JsonObject profile = s.<JsonObject>store("profiles").get(s.<String>store("tokens").get(String.valueOf(req.header("X-User-Token"))));
            record.addProperty("name", profile == null || !profile.has("fullName") ? "" : profile.get("fullName").getAsString());
            record.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
            s.<JsonObject>store("wallet-withdrawals").put(id, record);
            JsonObject stage = new JsonObject();
            stage.addProperty("withdrawStage", "submitted");
            stage.addProperty("stageStatus", "1");
            stage.addProperty("withdrawDescription", "提现申请已提交");
            stage.addProperty("processTime", String.valueOf(System.currentTimeMillis()));
            JsonArray stages = new JsonArray();
            stages.add(stage);
            s.<JsonArray>store("wallet-process").put(id, stages);
            JsonObject result = new JsonObject();
            result.addProperty("recordId", id);
            return envelope(true, result, null);
        });

        Map<String, String> inviteCodes = s.store("invite-codes");
        s.route("GET", "url.user_extend", "/user-extend/invitecode/getInviteCode", req -> {
            for (Map.Entry<String, String> code : inviteCodes.entrySet()) {
                if (code.getValue().equals(s.<String>store("tokens").get(String.valueOf(req.header("X-User-Token"))))) {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("inviteCode", code.getKey());
                    return envelope(true, obj, null);
                }
            }
            return envelope(false, null, "no invite code");
        });
        s.route("POST", "url.user_extend", "/user-extend/invitecode/saveInviteInfo", req -> {
            String code = req.form().get("inviteCode");
            if (!inviteCodes.containsKey(code)) {
                JsonObject out = envelope(false, null, "invalid invite code");
                out.addProperty("errorCode", "40000");
                return out;
            }
            s.<String>store("invited-by").put(s.<String>store("tokens").get(String.valueOf(req.header("X-User-Token"))), code);
            return envelope(true, null, null);
        });
    }

    private static <T> ArrayList<T> list(Map<String, T> store) {
        synchronized (store) {
            return new ArrayList<>(store.values());
        }
    }

    private static JsonObject envelope(boolean ok, Object obj, String reason) {
        JsonObject out = new JsonObject();
        out.addProperty("result", ok);
        out.add("obj", StandInServer.GSON.toJsonTree(obj));
        out.addProperty("reason", reason);
        return out;
    }
}
