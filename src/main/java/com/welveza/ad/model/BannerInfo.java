package com.welveza.ad.model;

/**
 * One ad of an ad location: its picture and title, what a tap does (action with its parameter, see
 * AdService.ActionType) and how often it pops up (openId, see AdService.OpenId).
 */
public class BannerInfo {

    private int bannerId;
    private String title;
    private String picUrl;
    private String action;
    private String actionParam;
    private String openId;

    public int getBannerId() {
        return bannerId;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getAction() {
        return action;
    }

    public String getActionParam() {
        return actionParam;
    }

    public String getOpenId() {
        return openId;
    }
}
