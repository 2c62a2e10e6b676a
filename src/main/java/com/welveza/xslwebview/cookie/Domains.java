/*
 * Holds one process-wide, mutable set of host names, seeded with two hosts.
 */
package com.welveza.xslwebview.cookie;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Domains {
    private static final Set<String> domains =
            new HashSet<>(Arrays.asList("webview-host.example", "webview-host-cn.example"));

    /**
     * Returns the live set itself, so a caller's change is seen by every other user.
     */
    public static Set<String> getDomains() {
        return domains;
    }

    public static void addDomain(String domain) {
        domains.add(domain);
    }
}
