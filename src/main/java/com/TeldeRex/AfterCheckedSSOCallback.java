package com.TeldeRex;

/**
 * @ClassName: AfterCheckedSSOCallback
 * @Description: 检查单点登录之后的回调接口
 *
 */
public interface AfterCheckedSSOCallback {
    /**
     * Invoked only after a failed SSO check, once the stored SSO info has been cleared.
     */
    void afterCheckedSSO();
}
