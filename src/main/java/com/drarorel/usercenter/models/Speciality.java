/*
 * Plain model holding an id, a specialty name and a status, whose accessors box the two int fields
 * as Integer.
 */
package com.drarorel.usercenter.models;

import com.welveza.zeus.Hack;

public class Speciality {
    int id;
    String specialtyName;
    int myStatus;

    public Speciality() {
        Class<Hack> c = Hack.class;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Passing null here, or to setMyStatus, throws NullPointerException when the Integer is
     * unboxed into the int field.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMyStatus() {
        return myStatus;
    }

    public void setMyStatus(Integer myStatus) {
        this.myStatus = myStatus;
    }

    public String getSpecialtyName() {
        return specialtyName;
    }

    public void setSpecialtyName(String specialtyName) {
        this.specialtyName = specialtyName;
    }
}
