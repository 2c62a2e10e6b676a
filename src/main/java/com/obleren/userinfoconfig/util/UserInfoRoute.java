/*
 * Maps a result item's action and source page to description strings, and routes a clicked item.
 * route returns early for a "discuss" or "video" item whose URL is empty. Every other item,
 * including unknown actions, reaches trackHistory. trackHistory reads the item's source page, id,
 * title and type, and looks up the source page description.
 */
package com.obleren.userinfoconfig.util;

import android.content.Context;
import android.text.TextUtils;

import com.obleren.userinfoconfig.model.UserInfoResultViewModel;

public class UserInfoRoute {
    public   final static  String EXTRA_ACTION="action";
    public   final static  String EXTRA_ID="groupId";

    public   final static  String EXTRA_VIEWCOUNT="viewCount";
    public   final static  String EXTRA_POSITION="position";

    /**
     * A null action makes the string switch throw NullPointerException, so every item passed here
     * needs an action.
     */
    public static void route(Context context, UserInfoResultViewModel resultViewModel,int position){
        String action=resultViewModel.getAction();
        switch (action){
            case "discuss":
            case "video":
                if (TextUtils.isEmpty(resultViewModel.getUrl())){
                    return;
                }else {
                    // Statistics may be null, so they are checked before the view count is read.
                    if (resultViewModel.getStatistics()!=null){
                        resultViewModel.getStatistics().getViewCount();
                    }
                }
                break;
            case "external":
                break;
            default:
                break;
        }
        trackHistory(resultViewModel);
    }

    /**
     * 根据来源页面返回描述
     */
    private static String getDesc(String sourcePage) {
        String desc = "";
        switch (sourcePage) {
            case "关注列表页":
                desc = sourcePage;
                break;
            case "收藏列表页":
                desc = "我的收藏界面查看详情";
                break;
            case "历史列表页":
                desc = "浏览历史界面查看详情";
                break;
            case "发布列表页":
                desc = "我的发布界面查看详情";
                break;
            default:
                break;
        }
        return desc;
    }
    /**
     * A null source page throws inside getDesc(String), so route fails for such items.
     */
    private static void trackHistory(UserInfoResultViewModel userInfoResultViewModel) {
        getDesc(userInfoResultViewModel.getSourcePage());
        userInfoResultViewModel.getId();
        userInfoResultViewModel.getTitle();
        userInfoResultViewModel.getItemType();
    }

    // 埋点的返回说明
    public static String getDesc(UserInfoResultViewModel userInfoResultViewModel) {
        String desc = "";
        if (TextUtils.isEmpty(userInfoResultViewModel.getAction())) {
            return desc;
        }
        switch (userInfoResultViewModel.getAction()) {

            case "video":
                desc = "云课堂";
                break;
            case "discuss":
                desc = "讨论帖";
                break;
            case "external":
                desc = "外链帖";
                break;
            default:
                break;
        }
        return desc;
    }



}
