/*
 * Gates an Rx stream on record capacity. Each upstream item starts an asynchronous count of
 * medical records. The item goes downstream as null only when a user is logged in or fewer than
 * five records exist. Otherwise the activity shows the reached-limit login dialog, and upstream
 * errors take the same path.
 */
package com.welveza.medchart.trial;

import androidx.fragment.app.FragmentActivity;

import com.drarorel.dossier.model.LoginAccessDialog;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.utils.RxUtils;

import rx.Observable;
import rx.Subscriber;

public class OperatorCheckTrialCapacity implements Observable.Operator<Void, Void> {

    private final FragmentActivity activity;

    public OperatorCheckTrialCapacity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns a new operator bound to the given activity, so its dialogs appear in that activity.
     */
    public static Observable.Operator<Void, ? super Void> checkMaxRecordsCreated(FragmentActivity activity) {
        return new OperatorCheckTrialCapacity(activity);
    }

    @Override
    public Subscriber<? super Void> call(Subscriber<? super Void> subscriber) {
        return new Subscriber<Void>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                DialogUtil.showLoginDialog(activity, LoginAccessDialog.REACHED_LIMIT);
            }

            @Override
            public void onNext(Void aVoid) {
                // The item is forwarded only from inside the count callback, so it arrives after
                // the query finishes. With no login, a count of 4 passes, while 5 calls onError
                // and emits nothing.
                MedicalRecord.count()
                        .compose(RxUtils.<Integer>applySchedulers())
                        .subscribe(integer -> {
                            // users who are not logged in may keep at most 5 records
                            if (!UserSystemUtil.hasUserLogin() && integer >= 5) {
                                onError(null);
                                return;
                            }
                            subscriber.onNext(null);
                        });
            }
        };
    }
}
