/*
 * Carries one month label string, set and read as given.
 */
package com.drarorel.dossier.followup.domain;

/**
 * 历史随访月记录头部model
 */
public class ListMonthTitle {

    private String monthStr;

    public String getMonthStr() {
        return monthStr;
    }

    public void setMonthStr(String monthStr) {
        this.monthStr = monthStr;
    }
}
