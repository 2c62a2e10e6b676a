/*
 * Retrofit interface for the notification API. Every endpoint returns an Observable of an
 * HttpResult envelope, which callers unwrap with HttpResponseListOperator. Paths begin with a
 * slash, so Retrofit resolves them from the host root of the base URL and drops any path the base
 * URL has.
 */
package com.pribelio.notification.service;

import com.pribelio.notification.bean.HttpResult;
import com.pribelio.notification.bean.MessageFlag;
import com.pribelio.notification.bean.NotificationBean;
import com.pribelio.notification.bean.NotificationFolderBean;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The same read path serves GET to fetch a message's flag and POST to mark it read.
 * getNotifications puts the folder id, the last message id and an action word into its path.
 */
public interface NotificationService {

    /**
     * 获取消息标记
     */
    @GET("/message/v2/default/read")
    Observable<HttpResult<MessageFlag>> getNotificationFlag(@Query("messageId") long messageId);

    /**
     * 获取消息文件夹
     */
    @GET("/message/v2/default/tag")
    Observable<HttpResult<List<NotificationFolderBean>>> getNotificationFolders();

    /**
     * 根据messageTagId 获取消息
     */
    @GET("/message/v2/{messageTagId}/{lastMessageId}/{action}")
    Observable<HttpResult<List<NotificationBean>>> getNotifications( @Path("messageTagId") long messageTagId
                                                              , @Path("lastMessageId") long lastMessageId
                                                              , @Path("action") String action);

    /**
     * 根据messageId 标记已读
     */
    @POST("/message/v2/default/read")
    Observable<HttpResult<Object>> readNotification(@Query("messageTagId") long messageTagId,@Query("messageComponentId") int messageComponentId,@Query("messageId") long messageId);

    /**
     * 将messageTagId 下 startMessageId 到 endMessageId 的消息标记已读
     */
    @POST("/message/v2/default/read/{messageTagId}/{startMessageId}/{endMessageId}")
    Observable<HttpResult<Object>> readNotifications(@Path("messageTagId") long messageTagId, @Path("startMessageId") long startMessageId, @Path("endMessageId") long endMessageId);

    /**
     * 获取 high_plus 未读消息
     */
    @GET("/message/v2/default/high_plus/unread")
    Observable<HttpResult<List<NotificationBean>>> getHighPlusUnRead();
}
