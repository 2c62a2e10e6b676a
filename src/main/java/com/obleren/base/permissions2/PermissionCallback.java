package com.obleren.base.permissions2;

/**
 * Answers of a HiPermission check: each permission granted (onGuarantee) or refused (onDeny)
 * with its place in the asked list, then onFinish; onClose when the user closes the explanation
 * dialog without asking.
 */
public interface PermissionCallback {
    void onClose();

    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
