/*
 * Base record of an event-flow step, holding the script uid, a step number and a step description;
 * its setters return this so calls can be chained.
 */
package com.welveza.ralphlib.eventflow;

public class FlowProcess {
    private String uid;//事件对应脚本uid
    private Integer step;//epStart(1) , epProcess(2) , epEnd(3);
    private String stepdesc;


    public FlowProcess(String uid, String stepdesc) {
        this.uid = uid;
        // The two-argument form always means a middle step (2); FlowStart and FlowEnd call it and
        // then overwrite the step with 1 and 3.
        this.step = 2;
        this.stepdesc = stepdesc;
    }

    public FlowProcess() {
    }

    public String getUid() {
        return uid;
    }

    public FlowProcess setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public Integer getStep() {
        return step;
    }

    public FlowProcess setStep(Integer step) {
        this.step = step;
        return this;
    }

    public String getStepdesc() {
        return stepdesc;
    }

    public FlowProcess setStepdesc(String stepdesc) {
        this.stepdesc = stepdesc;
        return this;
    }
}
