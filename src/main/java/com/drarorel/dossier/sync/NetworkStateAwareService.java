/*
 * Base for sync IntentServices: on its worker thread it ends the run early when no user is logged
 * in or the network state check returns 0, then hands off to a subclass hook. Manual runs always
 * call onSynchronization. Automatic runs call it only on Wi-Fi or with save-data mode off, and
 * otherwise call onSynchronizationInSaveDataMode. Each hook receives one of two label strings, one
 * for manual runs and one for automatic runs.
 */
package com.drarorel.dossier.sync;

import android.app.IntentService;
import android.content.Intent;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.utils.NetworkUtil;

import java.util.Date;

public abstract class NetworkStateAwareService extends IntentService {

    public NetworkStateAwareService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.i(getClass().getSimpleName(), "Sync started @ " + new Date());
        if (!UserSystemUtil.hasUserLogin()) {
            return;
        }
        // A network state of 0 ends the run before any hook is called.
        if (NetworkUtil.getInstance(XSLApplicationLike.getInstance
                ()).JudgeCurrentNetState() == 0) {
            return;
        }

        // if it is triggered by user, then do the synchronization, regardless of the save data mode
        if (isManual()) {
            onSynchronization("\u624b\u52a8");
            LogUtil.i(getClass().getSimpleName(), "Sync finished @ " + new Date());
            return;
        }

        // Either condition is enough; only mobile data with save-data mode on takes the restricted
        // hook.
        if (NetworkUtils.isWifi() || AppUseStateShareService.getInstance().isSaveDataModeOff()) {
            onSynchronization("\u81ea\u52a8");
        } else {
            onSynchronizationInSaveDataMode("\u81ea\u52a8");
        }

        LogUtil.i(getClass().getSimpleName(), "Sync finished @ " + new Date());
    }

    protected abstract void onSynchronizationInSaveDataMode(String type);

    protected abstract boolean isManual();

    protected abstract void onSynchronization(String type);
}
