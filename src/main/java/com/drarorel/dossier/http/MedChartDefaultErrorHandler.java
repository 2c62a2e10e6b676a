/*
 * Default error callback for requests: it closes the loading dialog, then either runs a
 * caller-supplied action or shows a toast chosen by the error type.
 */
package com.drarorel.dossier.http;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;

import java.security.cert.CertificateNotYetValidException;

import rx.functions.Action1;

public class MedChartDefaultErrorHandler implements Action1<Throwable> {

    public interface OnErrorAction {
        public void onRequestError();
    }

    private OnErrorAction callBack;

    public MedChartDefaultErrorHandler() {
        this(null);
    }

    public MedChartDefaultErrorHandler(OnErrorAction action) {
        this.callBack = action;
    }

    @Override
    public void call(Throwable e) {
        try {
            ProgressDialogWrapper.dismissLoading();

            if (callBack != null) {
                callBack.onRequestError();
                // A given action replaces the toast entirely. If dismissing the dialog or the
                // action throws, the exception is printed and the toast is shown instead.
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (e instanceof IllegalArgumentException) {
            // The response operators in this package throw IllegalArgumentException with the
            // server's reason, so its message is shown as is.
            ToastWrapper.showText(e.getMessage());
        } else if (e instanceof CertificateNotYetValidException) {
            ToastWrapper.showText(XSLApplicationLike.getInstance().getString(R.string.user_center_ssl_validation_warning));
        } else {
            ToastWrapper.showText(XSLApplicationLike.getInstance().getString(R.string.user_center_network_error_warning));
        }
    }
}
