package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the ad service (base URL url.ad), written from
 * com.welveza.ad.network.service.AdSystemService. Data: store("ads") (banner id -> a banner as
 * com.welveza.ad.model.BannerInfo reads it, plus "location" and, for the interest call,
 * "departments" [ids]); clicks land in store("ad-clicks") (n -> {bannerId, rank, itemType, keyword}).
 * - GET /api/app/ad?location=L: the banners of that location.
 * - GET /api/app/interest/ad?location=L&department=[ids]: those with one of the departments.
 * - POST /api/app/ad/click/{bannerId}/{rank} (form itemType, keyword): records the click.
 * Envelope {succeed, reason, data} (AdSystemBaseResult).
 */
public class AdRoutes implements StandInServer.Routes {

    static final String AD = "url.ad";

    @Override
    public void register(StandInServer s) {
        Map<String, JsonObject> ads = s.store("ads");
        Map<String, JsonObject> clicks = s.store("ad-clicks");
        s.route("GET", AD, "/api/app/ad", req -> ok(of(ads, req.param("location"), null)));
        s.route("GET", AD, "/api/app/interest/ad", req -> {
            String depts = req.param("department");
            List<String> wanted = Arrays.asList(depts.replaceAll("[\\[\\] ]", "").split(","));
            return ok(of(ads, req.param("location"), wanted));
        });
        s.route("POST", AD, "/api/app/ad/click/{bannerId}/{rank}", req -> {
            if (!ads.containsKey(req.param("bannerId"))) {
                JsonObject e = new JsonObject();
                e.addProperty("succeed", false);
                e.addProperty("reason", "no such banner");
                return e;
            }
            JsonObject click = new JsonObject();
            click.addProperty("bannerId", Integer.parseInt(req.param("bannerId")));
            click.addProperty("rank", Integer.parseInt(req.param("rank")));
            click.addProperty("itemType", req.param("itemType"));
            click.addProperty("keyword", req.param("keyword"));
            clicks.put(String.valueOf(clicks.size() + 1), click);
            return ok(null);
        });
    }

    private static JsonArray of(Map<String, JsonObject> ads, String location, List<String> departments) {
        JsonArray out = new JsonArray();
        for (JsonObject ad : new ArrayList<>(ads.values())) {
            if (!ad.get("location").getAsString().equals(location)) {
                continue;
            }
            if (departments != null) {
                boolean match = false;
                if (ad.has("departments")) {
                    for (com.google.gson.JsonElement d : ad.getAsJsonArray("departments")) {
                        match |= departments.contains(d.getAsString());
                    }
                }
                if (!match) {
                    continue;
                }
            }
            out.add(ad);
        }
        return out;
    }

    private static JsonObject ok(JsonArray data) {
        JsonObject e = new JsonObject();
        e.addProperty("succeed", true);
        e.addProperty("reason", "");
        e.add("data", data);
        return e;
    }
}
