/* STAND-IN for the Xiaomi push SDK (com.xiaomi.mipush, not served by a registry): only the members this app calls. No push server is reached: nothing registers, nothing arrives. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/** The result of a command of the SDK (such as the registration): its name, arguments and result code. */
public class MiPushCommandMessage implements Serializable {
    private String command;
    private List<String> commandArguments;
    private long resultCode;

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
