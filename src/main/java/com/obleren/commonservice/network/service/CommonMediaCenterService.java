/*
 * Retrofit interface for the single and batch credential endpoints, where each posts its body as
 * JSON and returns an Observable of the wrapped HttpResult. The leading slash in each path makes
 * Retrofit resolve it from the host root, which drops any path in the base URL.
 */
package com.obleren.commonservice.network.service;

import com.welveza.cloud.domain.UploadCredentials;
import com.obleren.commonservice.module.UploadCredentialBody;
import com.obleren.commonservice.network.HttpResult;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface CommonMediaCenterService {

  /**
   * 获取单个凭证接口
   * @param uploadCredentialBody request
   */
  @POST("/oss/client/credentials/single")
  Observable<HttpResult<UploadCredentials>> getUploadCredential(@Body UploadCredentialBody uploadCredentialBody);

  /**
   * 获取批量凭证接口
   * @param uploadCredentialBody request
   */
  @POST("/oss/client/credentials/batch")
  Observable<HttpResult<UploadCredentials>> getUploadCredentials(@Body UploadCredentialBody uploadCredentialBody);
}
