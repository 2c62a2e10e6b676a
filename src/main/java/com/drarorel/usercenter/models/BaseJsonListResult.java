package com.drarorel.usercenter.models;

import java.util.List;

/**
 * A page of a dictionary list: its entries and the total count on the server.
 */
public class BaseJsonListResult<T> {
    private List<T> data;
    private int total;

    public List<T> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
