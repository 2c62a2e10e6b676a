/*
 * Result of one event sent back to the server: the event uid, a result code from the constants
 * below and optional text, under an id of its own.
 */
package com.welveza.ralphlib.module;

import java.util.UUID;

public class Report {
    public static final int RESULT_WAIT = 0;//等待
    public static final int RESULT_SUCCESS = 1;//成功
    public static final int RESULT_FAILED = -1;//失败
    public static final int RESULT_CANCEL = -2;//取消
    /**
     * Each new Report gets a fresh random UUID string unless setUid overrides it.
     */
    private String uid = UUID.randomUUID().toString();
    private String eventUid;
    /**
     * No range check is made; any int is stored as given.
     */
    private int result;//1 success. 0 wait. -1 failed. -2 canceled.
    private String resultStr;

    public Report(String eventUid, int result) {
        this.eventUid = eventUid;
        this.result = result;
    }

    public String getResultStr() {
        return resultStr;
    }

    public Report setResultStr(String resultStr) {
        this.resultStr = resultStr;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public Report setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getEventUid() {
        return eventUid;
    }

    public Report setEventUid(String eventUid) {
        this.eventUid = eventUid;
        return this;
    }

    public int getResult() {
        return result;
    }

    public Report setResult(int result) {
        this.result = result;
        return this;
    }

    @Override
    public String toString() {
        // Prints only eventUid and result; uid and resultStr are left out.
        return "Report{" +
                "eventUid='" + eventUid + '\'' +
                ", result=" + result +
                '}';
    }
}
