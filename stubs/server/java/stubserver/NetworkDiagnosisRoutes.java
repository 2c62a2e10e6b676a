package stubserver;

import java.util.Collections;

/**
 * STAND-IN routes of the network diagnosis: url.diagnosis_test GET / answers 200, the host that the network
 * diagnosis screen (com.welveza.diagnosis_network) checks first.
 */
public class NetworkDiagnosisRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        s.route("GET", "url.diagnosis_test", "/", req -> Collections.singletonMap("ok", true));
    }
}
