package com.drarorel.usercenter.models.credits;

/**
 * The member mall's entry: the URI it opens and whether it is shown.
 */
public class MallEntryInfo {
    private String actionUri;
    private boolean enabled;

    public String getActionUri() {
        return actionUri;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
