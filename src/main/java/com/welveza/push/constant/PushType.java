/*
 * Gives each of the three push channels a fixed integer code, read through getType.
 */
package com.welveza.push.constant;

public enum PushType {
    XIAOMI(0),
    XINGE(1),
    HUAWEI(2);

    private int type;

    PushType(int type){
        this.type = type;
    }

    public int getType(){
        return type;
    }
}
