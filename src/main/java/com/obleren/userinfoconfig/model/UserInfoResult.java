/*
 * Holds one page of a paged list response: the total item count across all pages plus the items on
 * this page.
 */
package com.obleren.userinfoconfig.model;

import java.util.List;

public class UserInfoResult {

    private int totalCount;

    /**
     * Stays null when the response has no list, so callers must check it before iterating.
     */
    private List<UserInfoResultBean> list;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<UserInfoResultBean> getList() {
        return list;
    }

    public void setList(List<UserInfoResultBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UserInfoResult{");
        sb.append("totalCount=").append(totalCount);
        sb.append(", list=").append(list);
        sb.append('}');
        return sb.toString();
    }

}
