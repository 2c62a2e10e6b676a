package com.obleren.xDesign.areapicker;

/** One area of the picker (province, city or district). */
public class AreaBean {
    private String id;
    private String name;
    private boolean select;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }
}
