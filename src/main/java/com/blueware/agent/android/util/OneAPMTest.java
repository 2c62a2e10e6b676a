/*
 * Test helpers that produce monitoring data on demand. One pushes thirty identical FPS samples
 * into the shared FPSCollector, keeps the caller busy for about three seconds, then adds and
 * deletes fifty users through UserDao. The other registers a TestAnrReceiver for ANR_ACTION and
 * immediately broadcasts that action, so the receiver blocks its handling thread.
 */
package com.blueware.agent.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.blueware.agent.android.harvest.FPSCollectData;
import com.blueware.agent.android.harvest.FPSCollector;
import com.welveza.zeus.Hack;

public class OneAPMTest {

    public static final String ANR_ACTION = "com.oneapm.demo.test.anr";

    public OneAPMTest() {
        Class<Hack> c = Hack.class;
    }

    /**
     * Feeds simulated FPS samples, then runs test database operations.
     */
    public static void createFPSForTest(Context context) {
        for (int i = 0; i < 30; i++) {
            // Each sample uses the current time and the same second argument, 20L.
            FPSCollectData data = new FPSCollectData(System.currentTimeMillis(), 20L);
            FPSCollector.getInstance().addNewFPSCollectData(data);
        }

        // A thousand 3 ms sleeps hold the caller for at least three seconds. An interrupt is only
        // printed, and the loop continues.
        for (int j = 0; j < 1000; j++) {
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        UserDao userDBDAO = new UserDao(context);
        for (int j = 0; j < 50; j++) {
            User object = new User();
            object.setName("user" + j);
            object.setPwd("user" + j);
            userDBDAO.addUser(object);
            // Each insert is paired with a delete of the same object.
            userDBDAO.delete(object);
        }
    }

    /**
     * Registers a receiver that blocks its thread, then triggers it to provoke an ANR.
     */
    public static void createAnrForTest(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ANR_ACTION);
        TestAnrReceiver tmp = new TestAnrReceiver();
        context.registerReceiver(tmp, intentFilter);

        Intent broad = new Intent();
        broad.setAction(ANR_ACTION);
        context.sendBroadcast(broad);
        Log.d("createANR", "createANR is done ,waiting for some seconds .... ");
    }
}
