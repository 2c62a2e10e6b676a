/*
 * Fetches upload credentials from the media center service and turns each raw HttpResult into its
 * UploadCredentials payload, or into an error when the server reports failure.
 */
package com.obleren.commonservice;

import android.content.Context;

import com.welveza.cloud.domain.UploadCredentials;
import com.obleren.commonservice.module.UploadCredentialBody;
import com.obleren.commonservice.network.CommonHttpClient;
import com.obleren.commonservice.network.HttpResponseListOperator;
import com.obleren.commonservice.utils.RxUtils;

import rx.Observable;

public class CommonMediaCenterTool {

  /**
   * Posts to the single-credential endpoint, and lift unwraps the result through
   * HttpResponseListOperator before the RxUtils scheduler transformer is applied.
   */
  public static Observable<UploadCredentials> getUploadCredential(Context context, UploadCredentialBody uploadCredentialBody){
    return CommonHttpClient.getMediaCenterService(context).getUploadCredential(uploadCredentialBody)
        .lift(new HttpResponseListOperator<UploadCredentials>())
        .compose(RxUtils.applyComputationSchedulers());
  }

  /**
   * Same chain against the batch endpoint, still emitting UploadCredentials values.
   */
  public static Observable<UploadCredentials> getUploadCredentials(Context context, UploadCredentialBody uploadCredentialBody){
    return CommonHttpClient.getMediaCenterService(context).getUploadCredentials(uploadCredentialBody)
        .lift(new HttpResponseListOperator<UploadCredentials>())
        .compose(RxUtils.applyComputationSchedulers());
  }
}
