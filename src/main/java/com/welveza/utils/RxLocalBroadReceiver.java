package com.welveza.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

/**
 * The app's local broadcasts of the given actions as an Observable: registered on subscribe,
 * unregistered on unsubscribe.
 */
public class RxLocalBroadReceiver {

    /**
     * A received intent with the context it was received in.
     */
    public static class IntentWithContext {
        private final Context context;
        private final Intent intent;

        public IntentWithContext(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        public Context getContext() {
            return context;
        }

        public Intent getIntent() {
            return intent;
        }
    }

    public static Observable<IntentWithContext> fromBroadcast(Context context, String... actions) {
        final IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        return Observable.<IntentWithContext>create(subscriber -> {
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receivedContext, Intent intent) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(new IntentWithContext(receivedContext, intent));
                    }
                }
            };
            manager.registerReceiver(receiver, filter);
            subscriber.add(Subscriptions.create(() -> manager.unregisterReceiver(receiver)));
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
