/*
 * Receives upload results: onSuccess once a batch fully succeeds, onFailure with a reason message.
 */
package com.welveza.cloud.callback;

public interface UploadCallback {

    void onSuccess();

    void onFailure(String message);

}
