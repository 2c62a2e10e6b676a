/*
 * Extends a list item bean with display and tracking fields the bean lacks: item type, source
 * page, keyword, label, version, and offline, read, all-search and recommendation flags. The copy
 * constructor takes the bean's fields one by one through its setters. The no-argument constructor
 * leaves everything at its defaults.
 */
package com.obleren.userinfoconfig.model;

import android.text.TextUtils;

public class UserInfoResultViewModel extends UserInfoResultBean {

    /**
     * Fixed labels for the collect, attention, history and publish list pages.
     */
    public static final String SOURCE_COLLECT = "收藏列表页";
    public static final String SOURCE_ATTENTION = "关注列表页";
    public static final String SOURCE_HISTORY = "历史列表页";
    public static final String SOURCE_PUBLISH = "发布列表页";

    private String itemType;
    private String sourcePage;
    private String keyword;
    private boolean isOffline;
    private String label;
    private boolean isRead;
    private boolean isAllSearch;
    private String version;
    private boolean isGuideDetailRecommend;

    public UserInfoResultViewModel() {
        // default constructor
    }

    /**
     * Copies only the fields listed below, so a field later added to UserInfoResultBean is not
     * carried over until a matching line is added here. The subclass's own fields start unset.
     * Passing null throws NullPointerException at the first getter.
     */
    public UserInfoResultViewModel(UserInfoResultBean viewModel) {
        setId(viewModel.getId());
        setTitle(viewModel.getTitle());
        setStatistics(viewModel.getStatistics());
        setTime(viewModel.getTime());
        setPublisher(viewModel.getPublisher());
        setTag(viewModel.getTag());
        setUrl(viewModel.getUrl());
        setPicUrl(viewModel.getPicUrl());
        setReward(viewModel.isReward());
        setStyle(viewModel.getStyle());
        setAction(viewModel.getAction());
        setActionData(viewModel.getActionData());
        setActionType(viewModel.getActionType());
        setAuthor(viewModel.getAuthor());
        setVideoConsumeTime(viewModel.getVideoConsumeTime());
        setName(viewModel.getName());
        setCount(viewModel.getCount());
        setCollectStatus(viewModel.isCollectStatus());
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getSourcePage() {
        return sourcePage;
    }

    public void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        // Null or empty input is stored as an empty string, so after any setLabel call getLabel
        // never returns null. Before the first call it is still null.
        if (TextUtils.isEmpty(label)) {
            this.label = "";
        } else {
            this.label = label;
        }

    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isAllSearch() {
        return isAllSearch;
    }

    public void setAllSearch(boolean isAllSearch) {
        this.isAllSearch = isAllSearch;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isGuideDetailRecommend() {
        return isGuideDetailRecommend;
    }

    public void setGuideDetailRecommend(boolean isGuideDetailRecommend) {
        this.isGuideDetailRecommend = isGuideDetailRecommend;
    }
}
