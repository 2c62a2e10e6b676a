package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;

/**
 * STAND-IN for the static pages of the start (base URL url.wxpage_static): the privacy policy
 * (AppUrls.PRIVACYPOLICY_URL, fetched by com.drarorel.dossier.http.PrivacyHttpClient) and the user
 * agreement. A page is whatever was put into store("pages") (file name -> {@link Page}); it is
 * answered with its Last-Modified date, or 304 when the request's If-Modified-Since is not older.
 * A page that nobody put in is 404.
 */
public class PagesRoutes implements StandInServer.Routes {

    /** One page: its HTML and when it last changed. */
    public static class Page {
        final String html;
        final long modified;

        public Page(String html, long modifiedMillis) {
            this.html = html;
            this.modified = modifiedMillis / 1000 * 1000;
        }
    }

    @Override
    public void register(StandInServer s) {
        Map<String, Page> pages = s.store("pages");
        s.route("GET", "url.wxpage_static", "/{page}", req -> {
            Page page = pages.get(req.param("page"));
            if (page == null) {
                return new MockResponse().setResponseCode(404);
            }
            String since = req.header("If-Modified-Since");
            if (since != null && httpDate().parse(since).getTime() >= page.modified) {
                return new MockResponse().setResponseCode(304);
            }
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setHeader("Last-Modified", httpDate().format(new Date(page.modified)))
                    .setBody(page.html);
        });
    }

    private static SimpleDateFormat httpDate() {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }
}
