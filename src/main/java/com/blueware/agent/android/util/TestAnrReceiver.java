/*
 * Broadcast receiver that, on delivery, unregisters itself and then sleeps fifty times for six
 * seconds each. This holds its thread for about five minutes.
 */
package com.blueware.agent.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welveza.zeus.Hack;

public class TestAnrReceiver extends BroadcastReceiver {
    public TestAnrReceiver() {
        Class<Hack> c = Hack.class;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering first means a repeated ANR_ACTION broadcast does not start a second
        // blocking run.
        context.unregisterReceiver(this);
        for (int i = 0; i < 50; i++) {
            try {
                Thread.sleep(6000);
                Log.d("TestAnrReceiver", " test anr wait 5 second for  " + i + " times,is ANR occured !!! ");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
