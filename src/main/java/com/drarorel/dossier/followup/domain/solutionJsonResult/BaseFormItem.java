package com.drarorel.dossier.followup.domain.solutionJsonResult;

import java.io.Serializable;

/**
 * The common part of an item (row) of an old-style follow-up solution: id, name, the remind date
 * as JSON, status ("1" on, "0" off), order and item type (1 user-defined).
 */
public class BaseFormItem implements Serializable {
    private int itemId;
    private String name;
    private String json;
    private String status;
    private int orderNum;
    private int solutionItemType;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getSolutionItemType() {
        return solutionItemType;
    }

    public void setSolutionItemType(int solutionItemType) {
        this.solutionItemType = solutionItemType;
    }
}
