/*
 * Lazily creates one shared media center service per process with double-checked locking, and the
 * volatile field lets other threads see the finished instance without taking the lock.
 */
package com.obleren.commonservice.network;

import android.content.Context;

import com.obleren.base.utils.PropertyUtils;
import com.obleren.commonservice.network.service.CommonMediaCenterService;

public class CommonHttpClient {

  private static volatile CommonMediaCenterService mMediaCenterService;

  /**
   * The header interceptor keeps using the context from the first call, and contexts passed on
   * later calls are ignored.
   */
  public static CommonMediaCenterService getMediaCenterService(Context context) {
    if (mMediaCenterService == null) {
      synchronized (CommonHttpClient.class) {
        if (mMediaCenterService == null) {
          mMediaCenterService = ServiceGenerator.createRxService(context, CommonMediaCenterService.class, PropertyUtils.getMediaCenter());
        }
      }
    }

    return mMediaCenterService;
  }

}
