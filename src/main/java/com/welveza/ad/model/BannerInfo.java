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

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionParam() {
        return actionParam;
    }

    public void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }

    public String getOpenId() {
        return openId;
    }
}
