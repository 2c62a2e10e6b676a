/* STAND-IN for the Baidu social-share SDK (com.baidu.cloudsdk, not served by a registry): only the members this app calls. No share app or Baidu service is reachable here, so a share never succeeds: it reports an error. */
package com.baidu.cloudsdk;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IBaiduListener {
    void onComplete();

    void onComplete(JSONObject data);

    void onComplete(JSONArray data);

    void onCancel();

    void onError(BaiduException e);
}
