package stubserver;

import com.google.gson.JsonObject;
import com.qiniu.android.utils.Etag;
import com.qiniu.android.utils.UrlSafeBase64;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * STAND-IN for the cloud storage that the discussion circle uploads to with the Qiniu SDK
 * (com.welveza.cloud.qiniu.QiniuFileUploader), which can't be had here, written from what the SDK
 * sends:
 * - url.token_storage POST /uploadToken (form sessionKey, space; HttpServese.getUpTokenWithQiNiu):
 *   {"token": T} for a signed-in user (a token of store("tokens")), {"token": null} else. T is
 *   "ak:signature:policy" as the SDK parses it, the policy the URL-safe Base64 of {scope: space,
 *   deadline}; the tokens handed out are kept in store("qiniu.tokens") (T -> space).
 * - Qiniu's own hosts (the zone query host uc.qbox.me, the upload hosts it names), served by a
 *   second MockWebServer on 127.0.0.1 (started with the first token) over TLS, reached as an HTTP
 *   proxy (CONNECT, then TLS with a certificate made for those host names): a test routes the SDK's
 *   hosts to {@link #proxy} and trusts {@link #trustStore()}.
 *   GET /v2/query?ak=&bucket= answers the zone (its upload hosts); POST / (multipart token, key,
 *   file) keeps the file in store("qiniu.files") ("space/key" -> bytes) and answers {key, hash},
 *   hash the file's Qiniu Etag, as the uploader checks it; an unknown token gets 401.
 */
public class QiniuRoutes implements StandInServer.Routes {

    public static final String[] HOSTS = {"uc.qbox.me", "upload.qiniup.com", "up.qiniup.com"};

    /** The address of the stand-in of Qiniu's hosts that handed out the last token, an HTTP proxy for them. */
    public static volatile InetSocketAddress proxy;
    private static SSLContext tls;
    private static File trustStore;
    private MockWebServer hosts;

    @Override
    public void register(StandInServer s) {
        Map<String, String> tokens = s.store("qiniu.tokens");
        s.route("POST", "url.token_storage", "/uploadToken", req -> {
            JsonObject out = new JsonObject();
            if (s.<String>store("tokens").get(req.param("sessionKey")) != null) {
                String space = String.valueOf(req.param("space"));
                JsonObject policy = new JsonObject();
                policy.addProperty("scope", space);
                policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
                String token = "standin-ak:" + UrlSafeBase64.encodeToString(Long.toHexString(s.nextId()))
                        + ":" + UrlSafeBase64.encodeToString(policy.toString());
                tokens.put(token, space);
                out.addProperty("token", token);
                synchronized (this) {   // Qiniu's hosts, once a token can be used on them
                    if (hosts == null) {
                        hosts = startHosts(s);
                    }
                    proxy = new InetSocketAddress("127.0.0.1", hosts.getPort());
                }
            } else {
                out.add("token", null);
            }
            return out;
        });
    }

    /** A PKCS12 trust store (password "standin") that holds the certificate of the stand-in of Qiniu's hosts. */
    public static synchronized File trustStore() throws Exception {
        if (trustStore != null) {
            return trustStore;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Qiniu stand-in");
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 86_400_000L), new Date(now + 86_400_000L * 30), name, pair.getPublic());
        GeneralName[] names = new GeneralName[HOSTS.length];
        for (int i = 0; i < HOSTS.length; i++) {
            names[i] = new GeneralName(GeneralName.dNSName, HOSTS[i]);
        }
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
        X509Certificate cert = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("qiniu", pair.getPrivate(), password, new Certificate[] {cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("qiniu", cert);
        File file = File.createTempFile("qiniu-standin", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trust.store(out, password);
        }
        trustStore = file;
        return file;
    }

    private static MockWebServer startHosts(StandInServer s) throws Exception {
        trustStore();
        MockWebServer hosts = new MockWebServer();
        hosts.useHttps(tls.getSocketFactory(), true);
        hosts.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse peek() {   // each connection is a proxy's tunnel: TLS after the CONNECT
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(s, request);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
        hosts.start(InetAddress.getByName("127.0.0.1"), 0);
        return hosts;
    }

    private static MockResponse answer(StandInServer s, RecordedRequest request) throws Exception {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse();
        }
        String path = request.getRequestUrl().encodedPath();
        if ("GET".equals(request.getMethod()) && path.equals("/v2/query")) {
            JsonObject up = new JsonObject();
            for (String kind : new String[] {"acc", "src", "old_acc", "old_src"}) {
                JsonObject domains = new JsonObject();
                domains.add("main", StandInServer.GSON.toJsonTree(new String[] {HOSTS[1]}));
                domains.add("backup", StandInServer.GSON.toJsonTree(new String[] {HOSTS[2]}));
                up.add(kind, domains);
            }
            JsonObject zone = new JsonObject();
            zone.addProperty("ttl", 86400);
            zone.add("up", up);
            return json(zone);
        }
        if (!"POST".equals(request.getMethod()) || !path.equals("/")) {
            return new MockResponse().setResponseCode(404);
        }
        Map<String, byte[]> form = multipart(request);
        String space = s.<String>store("qiniu.tokens").get(text(form.get("token")));
        byte[] file = form.get("file");
        if (space == null || file == null) {
            return new MockResponse().setResponseCode(401).setHeader("X-Reqid", "standin")
                    .setBody("{\"error\":\"bad token\"}");
        }
        String key = form.containsKey("key") ? text(form.get("key")) : Etag.data(file);
        s.<byte[]>store("qiniu.files").put(space + "/" + key, file);
        JsonObject out = new JsonObject();
        out.addProperty("key", key);
        out.addProperty("hash", Etag.data(file));
        return json(out);
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setHeader("X-Reqid", "standin")
                .setBody(body.toString());
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by their field names. */
    static Map<String, byte[]> multipart(RecordedRequest request) {
        String type = String.valueOf(request.getHeader("Content-Type"));
        byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = request.getBody().clone().readByteArray();
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int at = indexOf(all, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length + 2;   // past the boundary's line end
            int next = indexOf(all, boundary, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(all, start, headersEnd - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"") + 6;
            byte[] value = new byte[next - headersEnd - 4];
            System.arraycopy(all, headersEnd + 4, value, 0, value.length);
            parts.put(headers.substring(n, headers.indexOf('"', n)), value);
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
