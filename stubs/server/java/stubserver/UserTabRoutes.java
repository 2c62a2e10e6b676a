package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * STAND-IN routes of the "me" tab (medicalrecord.usercenter.UserCenterFragment), written from its
 * callers: HttpServese.getUserCredits / getMedicalReportData (envelope {@code result}, {@code obj} that
 * followup.domain.BaseJsonResult reads) and usercenter.network.services.CreditsServices (envelope of
 * NewBaseJsonResult). The caller is the user of its X-User-Token in store("tokens").
 * Data: store("credits") (user id -> credit count), store("wallet-balance") (user id -> balance text),
 * store("mall-entry") ("entry" -> {actionUri, enabled}: the member mall's entry as the operators set
 * it; absent means disabled).
 * - url.credits GET credits/client/getUserCredits: obj.credits of the caller.
 * - url.medchart GET casefolder-medical/statistics/summary: RecordsRoutes answers it.
 * - url.credits GET currency/balance, currency/mall/entry.
 * Push settings (activity.set.PushManageActivity), store("push-settings") (user id + "/followup" or
 * "/social" -> status; patients' messages remind (1) until set):
 * - url.follow_up POST new-cloudfollowup-service/my/msgSwitchOn: obj = the followup status;
 *   my/setMsgSwitchOn/{pushStatus} keeps it.
 * - url.medchart POST casefolder-social/push/status (form action): keeps the social status.
 * Face verification (faceDectect.util.ProjectFaceDetectUtil, through http.UasService):
 * - url.uas POST /passport/default/face/verification/prepare {scene}: a new order of the caller, kept in
 *   store("face-orders") (id -> order), with the values the face SDK is started with (FaceVerPrepareInfo).
 */
public class UserTabRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        Map<String, String> tokens = s.store("tokens");
        Map<String, Integer> credits = s.store("credits");
        Map<String, String> balances = s.store("wallet-balance");
        Map<String, JsonObject> mall = s.store("mall-entry");
        s.route("GET", "url.credits", "/casefolder-credits/credits/client/getUserCredits", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            if (user == null) {
                return RecordsRoutes.envelope(false, null);
            }
            JsonObject obj = new JsonObject();
            obj.addProperty("credits", String.valueOf(credits.getOrDefault(user, 0)));
            return RecordsRoutes.envelope(true, obj);
        });
        s.route("GET", "url.credits", "/casefolder-credits/currency/balance", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            if (user == null) {
                return PassportRoutes.fail(401, "not logged in");
            }
            JsonObject balance = new JsonObject();
            balance.addProperty("balance", balances.getOrDefault(user, "0.00"));
            return PassportRoutes.ok(balance);
        });
        s.route("GET", "url.credits", "/casefolder-credits/currency/mall/entry", req -> {
            if (tokens.get(String.valueOf(req.header("X-User-Token"))) == null) {
                return PassportRoutes.fail(401, "not logged in");
            }
            JsonObject entry = mall.get("entry");
            if (entry == null) {
                entry = new JsonObject();
                entry.addProperty("enabled", false);
            }
            return PassportRoutes.ok(entry);
        });
        Map<String, JsonObject> faceOrders = s.store("face-orders");
        s.route("POST", "url.uas", "/passport/default/face/verification/prepare", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            if (user == null || user.isEmpty()) {
                return PassportRoutes.fail(401, "not logged in");
            }
            long id = s.nextId();
            JsonObject order = new JsonObject();
            order.addProperty("id", id);
            order.addProperty("scene", req.json().get("scene").getAsInt());
            order.addProperty("faceId", java.util.UUID.randomUUID().toString());
            order.addProperty("agreementNo", "face-" + id);
            order.addProperty("openApiAppId", "stand-in");
            order.addProperty("openApiAppVersion", "1.0.0");
            order.addProperty("openApiNonce", java.util.UUID.randomUUID().toString().replace("-", ""));
            order.addProperty("openApiUserId", user);
            order.addProperty("openApiSign", Integer.toHexString(order.toString().hashCode()));
            order.addProperty("keyLicence", "");
            faceOrders.put(String.valueOf(id), order);
            return PassportRoutes.ok(order);
        });
        Map<String, Integer> push = s.store("push-settings");
        s.route("POST", "url.follow_up", "/new-cloudfollowup-service/my/msgSwitchOn", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            return user == null ? RecordsRoutes.envelope(false, null)
                    : RecordsRoutes.envelope(true, new com.google.gson.JsonPrimitive(push.getOrDefault(user + "/followup", 1)));
        });
        s.route("POST", "url.follow_up", "/new-cloudfollowup-service/my/setMsgSwitchOn/{pushStatus}", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            if (user == null) {
                return RecordsRoutes.envelope(false, null);
            }
            push.put(user + "/followup", Integer.parseInt(req.param("pushStatus")));
            return RecordsRoutes.envelope(true, null);
        });
        s.route("POST", "url.medchart", "/casefolder-social/push/status", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            if (user == null) {
                return RecordsRoutes.envelope(false, null);
            }
            push.put(user + "/social", Integer.parseInt(req.form().get("action")));
            return RecordsRoutes.envelope(true, null);
        });
    }
}
