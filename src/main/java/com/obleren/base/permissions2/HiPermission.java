package com.obleren.base.permissions2;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions and asks for the missing ones. With the dialog on, the missing
 * permissions are first listed with a title and a message; the user either goes on to the system
 * request or closes the dialog. The request runs in PermissionRequestActivity; afterwards each
 * asked permission is reported granted or refused, then onFinish.
 */
public class HiPermission {

    private final Context context;
    private boolean showDialog = true;
    private List<PermissionItem> items = new ArrayList<>();
    private String title;
    private String msg;

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public static boolean checkPermission(Context context, String permission) {
        return PermissionUtil.hasPermission(context, permission);
    }

    public HiPermission setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
        return this;
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    public HiPermission title(String title) {
        this.title = title;
        return this;
    }

    public HiPermission msg(String msg) {
        this.msg = msg;
        return this;
    }

    /**
     * The dialog's theme; the plain dialog here keeps the app's theme.
     */
    public HiPermission style(int style) {
        return this;
    }

    public void checkSinglePermission(String permission, PermissionCallback callback) {
        request(new String[]{permission}, callback);
    }

    public void checkMutiPermission(String[] permissions, PermissionCallback callback) {
        items = new ArrayList<>();
        for (String permission : permissions) {
            items.add(new PermissionItem(permission, permission, 0));
        }
        checkMutiPermission(callback);
    }

    /**
     * Asks for the missing permissions of the list, explaining them first when the dialog is on.
     */
    public void checkMutiPermission(final PermissionCallback callback) {
        final List<String> missing = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        for (PermissionItem item : items) {
            if (!checkPermission(context, item.permission)) {
                missing.add(item.permission);
                names.append(names.length() == 0 ? "" : "\n").append(item.permissionName);
            }
        }
        final String[] asked = missing.toArray(new String[0]);
        if (missing.isEmpty() || !showDialog) {
            request(asked, callback);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage((msg == null ? "" : msg + "\n") + names)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> request(asked, callback))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onClose();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void request(final String[] permissions, final PermissionCallback callback) {
        PermissionUtil.onPermissionListener report = new PermissionUtil.onPermissionListener() {
            @Override
            public void onGranted() {
                reportEach(permissions, callback);
            }

            @Override
            public void onDenied() {
                reportEach(permissions, callback);
            }
        };
        boolean allHeld = true;
        for (String permission : permissions) {
            allHeld &= checkPermission(context, permission);
        }
        if (allHeld) {
            report.onGranted();
        } else {
            PermissionRequestActivity.request(context, permissions, report);
        }
    }

    private void reportEach(String[] permissions, PermissionCallback callback) {
        if (callback == null) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (checkPermission(context, permissions[i])) {
                callback.onGuarantee(permissions[i], i);
            } else {
                callback.onDeny(permissions[i], i);
            }
        }
        callback.onFinish();
    }
}
