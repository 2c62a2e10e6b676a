package com.drarorel.dossier.update;

import android.content.Context;
import android.content.Intent;

import com.drarorel.dossier.R;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;

/**
 * The update of the user centre's check: tells whether the offered version is newer than the
 * installed one and, when it is, offers it in a dialog whose button has UpdateAppService download it
 * (a forced version's dialog can't be dismissed).
 */
public class UpdateManager {
    private final Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    /** Whether the offered version is newer than this one (its status is not LATEST_VERSION). */
    public boolean checkUpdateVersion(VersionInfo versionInfo) {
        return versionInfo != null && versionInfo.getUpdateStatus() != ForceUpdateManager.LATEST_VERSION;
    }

    public void checkUpdate(final VersionInfo versionInfo) {
        if (!checkUpdateVersion(versionInfo)) {
            return;
        }
        CommonDialogCallback callback = new CommonDialogCallback() {
            @Override
            public void onOKButtonClick() {
                Intent updateIntent = new Intent(context, UpdateAppService.class);
                updateIntent.putExtra("VersionInfo", versionInfo);
                context.startService(updateIntent);
            }

            @Override
            public void onCancelButtonClick() {
            }
        };
        if (versionInfo.getUpdateStatus() == ForceUpdateManager.FORCE_UPDATE) {
            DialogUtil.showModalDialog(context, versionInfo.getTitle(), versionInfo.getMessage(), "", "升级", callback);
        } else {
            DialogUtil.showCommonDialog(context, versionInfo.getTitle(), versionInfo.getMessage(),
                    context.getString(R.string.common_cancel), "升级", callback);
        }
    }
}
