package stubserver;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * STAND-IN for the web pages that the app's web screens load from its own hosts, written from
 * the addresses of util.AppUrls that the callers hand them:
 * - url.med_admin GET /CloudFollowUpAdminService/admin?m=buildResourceJsp&resourceID=R (AppUrls.BLOOD_GLUCOSE,
 *   opened in webview.BannerContentActivity): the resource page R;
 * - url.medical_circle GET / (AppUrls.NEW_MEDICAL_CIRCLE, "/?temp=/index.html"), /group/{id}
 *   (NEW_MEDICAL_CIRCLE_GROUP) and /doc/{id} (NEW_MEDICAL_CIRCLE_DISCUSS): the discussion circle's pages
 *   (discover.SocialWebViewActivity, discover.CircleActivity);
 * - url.form GET /uformfe/{id}: a form that a record's note holds (its file path, opened in
 *   webview.plus.UmbrellaWebViewActivity by the record page's note list).
 * A page is the HTML put into store("web-pages") under its prefix and path ("url.medical_circle/group/7",
 * "url.med_admin/resource/R", "url.form/uformfe/9"); a page that nobody put in is 404.
 */
public class WebPageRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        Map<String, String> pages = s.store("web-pages");
        s.route("GET", "url.med_admin", "/CloudFollowUpAdminService/admin",
                req -> page(pages.get("url.med_admin/resource/" + req.param("resourceID"))));
        s.route("GET", "url.medical_circle", "/", req -> page(pages.get("url.medical_circle/")));
        s.route("GET", "url.form", "/uformfe/{id}", req -> page(pages.get("url.form/uformfe/" + req.param("id"))));
        for (String kind : new String[] {"group", "doc"}) {
            s.route("GET", "url.medical_circle", "/" + kind + "/{id}",
                    req -> page(pages.get("url.medical_circle/" + kind + "/" + req.param("id"))));
        }
    }

    private static MockResponse page(String html) {
        return html == null ? new MockResponse().setResponseCode(404)
                : new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }
}
