/*
 * Caches one upload token in a static field and returns it while its token is non-blank and it is
 * not expired. Otherwise it fetches a new token through HttpServese, parses it and stamps the
 * current time. The method is synchronized, so concurrent callers reuse a single fetch.
 */
package com.drarorel.dossier.http;

import com.drarorel.dossier.discover.domain.UploadToken;
import com.drarorel.dossier.util.StringUtils;

public class UploadTokenService {
    private static UploadToken uploadToken;

    public static synchronized UploadToken getUploadToken() {
        if (uploadToken != null && StringUtils.isNotBlank(uploadToken.getToken()) && !uploadToken.isExpired()) {
            return uploadToken;
        }
        String upToken = HttpServese.getUpTokenWithQiNiu("medical");
        try {
            uploadToken = UploadToken.parse(upToken);
            uploadToken.setCreateTime(System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            // If parsing fails, the cache is cleared so the check below throws instead of
            // returning a stale token.
            uploadToken = null;
        }
        if (uploadToken == null || StringUtils.isBlank(uploadToken.getToken())) {
            throw new RuntimeException("token is null :"+upToken);
        }
        return uploadToken;
    }
}
